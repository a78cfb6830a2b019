/*
 * Refreshes a session's auth token through `LoginApi` using the stored refresh token, reporting
 * every outcome through the given callback. A missing token, or an empty, null or expired refresh
 * token, fails with REFRESH_TOKEN_FAILED before any request is made. The request runs on the IO
 * dispatcher inside the supplied scope, and its response is converted with the login params'
 * platform type. On success the new token is stamped with the current time in seconds before
 * delivery.
 */
package com.ixtefen.sdk.android.login.handler

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.login.api.LoginApi
import com.ixtefen.sdk.android.login.api.LoginError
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
 * Work launched here belongs to the supplied scope and is cancelled along with it.
 */
internal class DefaultLoginTokenRefresher(
    coroutineScope: CoroutineScope
) : LoginTokenRefresher, CoroutineScope by coroutineScope {

    override fun refreshToken(
        session: LoginSession,
        loginParams: LoginParams,
        callback: Callback<AuthToken>
    ) {

        val token = session.token
        if (token == null) {
            val finalError = LoginError.REFRESH_TOKEN_FAILED.withCauseMessage(null)
            callback.onResult(Result.Failure(finalError))
            return
        }

        val refreshToken = token.refreshToken

        // Both null and "" count as empty, so neither reaches the network.
        if (refreshToken.isNullOrEmpty() || token.isRefreshTokenExpired()) {
            val finalError = LoginError.REFRESH_TOKEN_FAILED.withCauseMessage("Refresh token is empty or expired")
                .withCauseMessage(null)
            callback.onResult(Result.Failure(finalError))
            return
        }

        launch(Dispatchers.Main.immediate) {
            // The API call runs on IO, and the coroutine resumes on the main thread for the
            // callback.
            val refreshResponse = withContext(MSDKDispatchers.IO) { LoginApi.refreshToken(refreshToken) }
            if (refreshResponse is Result.Failure) {
                // The API's own error is dropped and replaced by REFRESH_TOKEN_FAILED.
                val finalError = LoginError.REFRESH_TOKEN_FAILED.withCauseMessage(null)
                callback.onResult(Result.Failure(finalError))
                return@launch
            }

            when (val authResponse = (refreshResponse as Result.Success).data.toAuthToken(
                loginParams.platformType, LoginError.REFRESH_TOKEN_FAILED
            )) {
                is Result.Success -> {
                    val authToken = authResponse.data
                    // Truncates milliseconds to whole seconds, so 1,700,000,000,999 ms becomes
                    // 1,700,000,000 s.
                    val inspectTimeInSeconds = TimeUnit.MILLISECONDS
                        .toSeconds(System.currentTimeMillis())
                    authToken.lastInspectTimeInSeconds = inspectTimeInSeconds
                    callback.onResult(Result.Success(authToken))
                }

                is Result.Failure -> {
                    val finalError = authResponse.error.withCauseMessage(null)
                    callback.onResult(Result.Failure(finalError))
                }
            }
        }
    }
}
