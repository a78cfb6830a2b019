/*
 * Runs a third-party login's token exchange on the activity's lifecycle scope and reports the
 * outcome through the inherited callback. `exchangeToken` checks the params and the inherited
 * `loginParams`, then shows a loading dialog. It then calls the subclass's `requestExchangeToken`
 * on the IO dispatcher and converts the response into an auth token. For a few token errors it
 * waits for `clearThirdPartySession` to finish before dismissing the dialog and delivering the
 * result. Subclasses supply the platform type, the network request and the session clearing.
 */
package com.ixtefen.sdk.android.login.handler

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.toAuthToken
import com.ixtefen.sdk.android.widget.LoadingDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseThirdPartyAuthHandler<T : BaseThirdPartyAuthHandler.TokenParams>(
    activity: Activity
) : LoginAuthHandler(activity), CoroutineScope by activity.lifecycleScope {

    /**
     * Lazy, so the dialog is built on first use inside the launched coroutine rather than when the
     * handler is constructed.
     */
    internal val loadingDialog by lazy { LoadingDialog(activity) }

    abstract val platformType: Int

    abstract suspend fun requestExchangeToken(
        params: T,
        grant: Boolean,
        scenario: LoginScenario
    ): Result<AuthTokenResponse>

    abstract suspend fun clearThirdPartySession(): Boolean

    fun exchangeToken(tokenParams: T) {
        Logger.d("Starting Token Exchange for type $platformType")

        // Invalid params are reported at once, before any coroutine, dialog or network call.
        if (!tokenParams.isValid()) {
            val finalError = LoginError.INVALID_TOKEN.withCauseMessage(null)
            callback?.onResult(Result.Failure(finalError))
            return
        }

        // With no login params the method returns without invoking the callback.
        val loginParams = loginParams ?: return

        // `Main.immediate` runs on the main thread without redispatching if already there, which
        // the dialog calls need.
        launch(Dispatchers.Main.immediate) {
            val scenario = LoginScenario.from(loginParams)
            // Only the NORMAL scenario requests a grant; any other scenario passes `false`.
            val grant = scenario == LoginScenario.NORMAL
            loadingDialog.showSafely(true)
            val tokenResponse = withContext(MSDKDispatchers.IO) {
                Logger.d("Type $platformType login exchange token")
                requestExchangeToken(tokenParams, grant, scenario)
            }

            // The dialog is dismissed before the failure is reported, so the callback never runs
            // with the dialog still showing.
            if (tokenResponse is Result.Failure) {
                loadingDialog.dismiss()
                val finalError = tokenResponse.error.withCauseMessage(null)
                callback?.onResult(Result.Failure(finalError))
                return@launch
            }

            // Only a Success reaches this cast, because a Failure returned above.
            val authToken = (tokenResponse as Result.Success).data.toAuthToken(
                platformType, LoginError.ACCESS_TOKEN_EXCHANGE_FAILED
            )
            // Drop the third-party session when the token can no longer be used
            if (authToken is Result.Failure
                && authToken.error in listOf(
                    LoginError.ACCESS_TOKEN_INVALID_GRANT,
                    LoginError.INVALID_LOGIN_STATUS,
                    LoginError.INVALID_TOKEN
                )
            ) {
                // The clear finishes on IO before the dialog is dismissed and the callback runs,
                // so the caller sees the result only after the session is dropped.
                withContext(MSDKDispatchers.IO) {
                    clearThirdPartySession()
                }
            }
            loadingDialog.dismiss()
            callback?.onResult(authToken)
        }
    }

    /**
     * Checked by `exchangeToken` before any network request is made.
     */
    interface TokenParams {
        fun isValid(): Boolean
    }

}
