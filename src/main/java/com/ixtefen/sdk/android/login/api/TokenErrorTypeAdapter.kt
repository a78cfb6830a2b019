/*
 * Gson adapter for a string field that reads and writes the value as a plain string. It also
 * clears the login session as soon as a token-invalid code is parsed.
 */
package com.ixtefen.sdk.android.login.api

import com.ixtefen.sdk.android.login.AccountManagerInternal
import com.google.gson.TypeAdapter
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

// delegates to TypeAdapters.STRING and clears the login session on token errors
internal class TokenErrorTypeAdapter : TypeAdapter<String>() {

  private val adapter: TypeAdapter<String>
    get() = TypeAdapters.STRING

  override fun read(reader: JsonReader): String? {
    return adapter.read(reader).also {
      // Only error_token and error_token_session clear the session. Other codes and null pass
      // through unchanged.
      if (it == TokenErrorReason.ERROR_TOKEN || it == TokenErrorReason.ERROR_TOKEN_SESSION) {
        AccountManagerInternal.clearLoginSession()
      }
    }
  }

  override fun write(out: JsonWriter, value: String?) {
    adapter.write(out, value)
  }
}
