package com.ixtefen.sdk.android.login.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.ixtefen.sdk.android.login.api.TokenErrorTypeAdapter

/**
 * A response whose "error" ends the login session when it names a bad token.
 */
open class HandleErrorResponse {
    @SerializedName("error")
    @JsonAdapter(TokenErrorTypeAdapter::class)
    var error: String? = null
}
