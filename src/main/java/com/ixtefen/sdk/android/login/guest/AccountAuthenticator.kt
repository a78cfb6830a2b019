/*
 * Plugs the guest credential into the Android account framework as an authenticator that supports
 * no account operations of its own. Removal defers to the framework's default answer, and the
 * token label is the token type echoed back. Every other callback returns null without using the
 * response object, so no intent or result bundle is ever supplied.
 */
package com.ixtefen.sdk.android.login.guest

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.NetworkErrorException
import android.content.Context
import android.os.Bundle
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * Account authenticator for MSDK guest credential
 */

@JacocoExcludeGenerated
class AccountAuthenticator(context: Context) : AbstractAccountAuthenticator(context) {

  @Throws(NetworkErrorException::class)
  override fun getAccountRemovalAllowed(
      response: AccountAuthenticatorResponse,
      account: Account,
  ): Bundle {
    // Uses the base class's default result, which allows the account to be removed.
    return super.getAccountRemovalAllowed(response, account)
  }

  /**
   * Property editing, adding accounts, confirming or updating credentials, token fetches and
   * feature checks all return null here.
   */
  override fun editProperties(
      response: AccountAuthenticatorResponse,
      accountType: String
  ): Bundle? = null

  @Throws(NetworkErrorException::class)
  override fun addAccount(
      response: AccountAuthenticatorResponse,
      accountType: String,
      authTokenType: String,
      requiredFeatures: Array<out String>,
      options: Bundle
  ): Bundle? = null

  @Throws(NetworkErrorException::class)
  override fun confirmCredentials(
      response: AccountAuthenticatorResponse,
      account: Account,
      options: Bundle
  ): Bundle? = null

  @Throws(NetworkErrorException::class)
  override fun updateCredentials(
      response: AccountAuthenticatorResponse,
      account: Account,
      authTokenType: String,
      options: Bundle
  ): Bundle? = null

  /**
   * Returns the type unchanged, so a type of "guest" is shown as "guest".
   */
  override fun getAuthTokenLabel(authTokenType: String): String {
    return authTokenType
  }

  @Throws(NetworkErrorException::class)
  override fun getAuthToken(
      response: AccountAuthenticatorResponse,
      account: Account,
      authTokenType: String,
      bundle: Bundle?
  ): Bundle? = null

  @Throws(NetworkErrorException::class)
  override fun hasFeatures(
      response: AccountAuthenticatorResponse,
      account: Account,
      features: Array<out String>
  ): Bundle? = null
}
