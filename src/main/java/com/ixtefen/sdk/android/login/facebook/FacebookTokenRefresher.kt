/*
 * Refreshes a login by getting a usable Facebook access token and exchanging it with the OAuth
 * server for an AuthToken, reporting the outcome through the callback. refreshToken asks the
 * Facebook SDK for a new token only when a current token exists and has expired. Otherwise it
 * hands the current token, possibly null, straight to exchangeToken. exchangeToken runs the
 * network call on MSDKDispatchers.IO inside the injected scope and delivers results from the main
 * dispatcher.
 */
package com.ixtefen.sdk.android.login.facebook

import com.facebook.AccessToken
import com.facebook.FacebookException
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.facebook.api.FacebookLoginApi
import com.ixtefen.sdk.android.login.handler.LoginTokenRefresher
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.toAuthToken
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Delegating CoroutineScope means every launch here uses the supplied scope's context, so
 * cancelling that scope also cancels pending exchanges.
 */
internal class FacebookTokenRefresher(coroutineScope: CoroutineScope) : LoginTokenRefresher,
    CoroutineScope by coroutineScope {

    /**
     * A null token fails at once with ACCESS_TOKEN_INVALID_GRANT, on the caller's thread, without
     * starting a coroutine.
     */
    private fun exchangeToken(token: AccessToken?, params: LoginParams, callback: Callback<AuthToken>) {
        if (token == null) {
            val error = LoginError.ACCESS_TOKEN_INVALID_GRANT.withCauseMessage(null)
            callback.onResult(Result.Failure(error))
            return
        }

        // Main.immediate starts the coroutine without a redispatch when the caller is already on
        // the main thread, and every callback below is invoked from this main-thread coroutine.
        launch(Dispatchers.Main.immediate) {
            // withContext suspends here, so only the scenario lookup and the API call leave the
            // main thread.
            val result = withContext(MSDKDispatchers.IO) {
                val scenario = LoginScenario.from(params)
                FacebookLoginApi.exchangeFacebookToken(
                    token.token,
                    grant = true,
                    scenario = scenario.value
                )
            }
            // API failures are forwarded with their own error before any token conversion is
            // tried.
            if (result is Result.Failure) {
                callback.onResult(Result.Failure(result.error.withCauseMessage(null)))
                return@launch
            }

            val authResult =
                (result as Result.Success).data.toAuthToken(3, LoginError.ACCESS_TOKEN_EXCHANGE_FAILED)
            if (authResult is Result.Success) {
                val newToken = authResult.data
                val currentTime = System.currentTimeMillis()
                // The inspection time is stored in whole seconds, truncated; for example, 5,999 ms
                // becomes 5 s.
                newToken.lastInspectTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(currentTime)
                callback.onResult(Result.Success(newToken))
            }

            if (authResult is Result.Failure) {
                val error = authResult.error
                // Only these three errors reach AccessToken.setCurrentAccessToken(null). Every failure is still
                // reported through the callback.
                if (error == LoginError.ACCESS_TOKEN_INVALID_GRANT || error == LoginError.INVALID_LOGIN_STATUS || error == LoginError.INVALID_TOKEN) {
                    AccessToken.setCurrentAccessToken(null)
                }

                callback.onResult(Result.Failure(error.withCauseMessage(null)))
            }
        }
    }

    override fun refreshToken(session: LoginSession, loginParams: LoginParams, callback: Callback<AuthToken>) {
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken != null && accessToken.isExpired) {
            AccessToken.refreshCurrentAccessTokenAsync(object : AccessToken.AccessTokenRefreshCallback {
                override fun OnTokenRefreshed(aToken: AccessToken?) {
                    Logger.d("facebook token refreshed")
                    exchangeToken(aToken, loginParams, callback)
                }

                override fun OnTokenRefreshFailed(e: FacebookException?) {
                    Logger.d("facebook token refresh failed:" + (e?.message ?: ""))
                    // Clearing the token means the next refreshToken call finds no current token
                    // and fails with ACCESS_TOKEN_INVALID_GRANT.
                    AccessToken.setCurrentAccessToken(null)

                    val error = LoginError.REFRESH_TOKEN_FAILED.withCauseMessage(null)
                    callback.onResult(Result.Failure(error))
                }
            })
        } else {
            // This path covers both a token that has not expired and a missing token.
            exchangeToken(accessToken, loginParams, callback)
        }
    }
}
