/*
 * Facebook login handler for platform type 3 that plugs FacebookAuthManager into the shared
 * ThirdPartyAuthHandler flow. authorize starts the Facebook sign-in. The callback wired in init
 * turns the resulting Facebook access token into a token exchange, and requestExchangeToken
 * performs that exchange through FacebookLoginApi.
 */
package com.ixtefen.sdk.android.login.facebook

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.facebook.FacebookSdk
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.facebook.api.FacebookLoginApi
import com.ixtefen.sdk.android.login.handler.ThirdPartyAuthHandler
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.LoginParams

internal class FacebookAuthHandler(
  activity: Activity,
  activityResultCaller: ActivityResultCaller
) : ThirdPartyAuthHandler(activity) {

  override val platformType: Int = 3

  /**
   * This is declared above the init block, so it is already built when init registers the
   * callback. If it were moved below init, init would see it uninitialized.
   */
  private val facebookAuthManager = FacebookAuthManager(activity, activityResultCaller)

  override fun authorize(loginParams: LoginParams) {
    Logger.i("FB graph api version: ${FacebookSdk.getGraphApiVersion()}")
    facebookAuthManager.login(loginParams)
  }

  override suspend fun clearThirdPartySession(): Boolean {
    return FacebookUnAuthHandler().unAuthorize()
  }

  override suspend fun requestExchangeToken(
    params: StringTokenParams,
    isRefresh: Boolean,
    scenario: LoginScenario
  ): Result<AuthTokenResponse> {
    return FacebookLoginApi.exchangeFacebookToken(params.token, isRefresh, scenario.value)
  }

  init {
    facebookAuthManager.setCallback {
      when (it) {
        is Result.Success -> exchangeToken(it.data.token)
        is Result.Failure -> callback?.onResult(it)
      }
    }
  }

}
