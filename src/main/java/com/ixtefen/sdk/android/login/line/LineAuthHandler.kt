/*
 * Runs LINE login for platform type 6 and turns the returned access token into the shared exchange
 * flow. authorize builds a LINE login intent for the configured channel with the profile scope and
 * launches it through the registered launcher. The outcome comes back in onActivityResult. A
 * non-empty token there goes to exchangeToken, and every other outcome becomes a Failure result on
 * the callback. requestExchangeToken passes the token, profile flag and scenario value to
 * LineLoginApi.exchangeLineToken, and clearing the session delegates to LineUnAuthHandler.
 */
package com.ixtefen.sdk.android.login.line

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.handler.ThirdPartyAuthHandler
import com.ixtefen.sdk.android.login.line.api.LineLoginApi
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.LineCredential
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginResult

internal class LineAuthHandler(private val activity: Activity, activityResultCaller: ActivityResultCaller) :
    ThirdPartyAuthHandler(activity), ActivityResultCallback<ActivityResult> {
    /**
     * AndroidX requires registerForActivityResult before the caller reaches STARTED, so this
     * handler must be constructed early in the caller's lifecycle.
     */
    private val launcher =
        activityResultCaller.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this)

    override val platformType: Int = 6

    override fun authorize(loginParams: LoginParams) {
        // Fully qualified because the project's own LineLoginApi is imported under the same simple
        // name.
        val intent = com.linecorp.linesdk.auth.LineLoginApi.getLoginIntent(
            activity,
            MetaDataProvider.lineChannelId,
            LineAuthenticationParams.Builder()
                .scopes(listOf(Scope.PROFILE))
                .build()
        )
        // Only a launch failure is reported here; a successful launch reports later through
        // onActivityResult.
        val result = launcher.launchSafely(intent)
        if (result is Result.Failure) {
            callback?.onResult(result)
        }
    }

    override suspend fun clearThirdPartySession(): Boolean {
        // A new LineUnAuthHandler, and with it a new LINE API client, is built on each call.
        return LineUnAuthHandler().unAuthorize()
    }

    override fun onActivityResult(activityResult: ActivityResult) {
        val loginResult: LineLoginResult =
            com.linecorp.linesdk.auth.LineLoginApi.getLoginResultFromIntent(activityResult.data)

        when (loginResult.responseCode) {
            LineApiResponseCode.SUCCESS -> {
                val credential: LineCredential? = loginResult.lineCredential
                if (credential != null) {
                    val token: String = credential.accessToken.tokenString
                    // An empty token falls through to the INVALID_TOKEN failure below.
                    if (token.isNotEmpty()) {
                        Logger.d("line login success")
                        exchangeToken(token)
                        // Returning skips the failure report that follows, so success produces
                        // only the exchange.
                        return
                    }
                }
                Logger.d("Line access token is null or empty")
                callback?.onResult(
                    Result.Failure(
                        LoginError.INVALID_TOKEN.withCauseMessage("Line access token is null or empty")
                    )
                )
            }

            // An authentication agent error is reported the same way as a user cancel, as
            // USER_CANCELLED.
            LineApiResponseCode.CANCEL,
            LineApiResponseCode.AUTHENTICATION_AGENT_ERROR -> {
                Logger.d("Line login canceled")
                callback?.onResult(Result.Failure(CommonError.USER_CANCELLED.withCauseMessage(null)))
            }

            else -> {
                // The LINE error data's string form becomes the cause message of LOGIN_FAILED.
                val error = loginResult.errorData.toString()
                Logger.d("Line login failed: $error")
                callback?.onResult(
                    Result.Failure(LoginError.LOGIN_FAILED.withCauseMessage(error))
                )
            }
        }
    }


    override suspend fun requestExchangeToken(
        params: StringTokenParams,
        needProfile: Boolean,
        scenario: LoginScenario,
    ): Result<AuthTokenResponse> {
        return LineLoginApi.exchangeLineToken(params.token, needProfile, scenario.value)
    }

}
