/*
 * Decides whether a session's token can be reused, must be checked with the server, or must be
 * refreshed first, and reports each outcome through the listener's session status. verifyToken is
 * the entry point: it does nothing new when the last inspection is recent, inspects when enough
 * lifetime remains, and otherwise refreshes before inspecting. inspectToken calls the inspection
 * API off the main thread and handles the reply on the main dispatcher. Some inspection errors
 * route back into refreshToken, which picks a refresher by token platform and, on success, updates
 * both the session and the stored token.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginApi
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.TokenErrorReason
import com.ixtefen.sdk.android.login.handler.DefaultLoginTokenRefresher
import com.ixtefen.sdk.android.login.handler.LoginHandlersFactory
import com.ixtefen.sdk.android.login.handler.LoginTokenRefresher
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutines launched here run in the activity's lifecycle scope through delegation.
 * invalidSession is called only when a refresh attempted after an inspection error fails.
 */
class LoginTokenVerifier(
    activity: Activity,
    private val invalidSession: (LoginSession) -> Unit
) : CoroutineScope by activity.lifecycleScope {

    // Platform 3 tokens are refreshed through the Facebook refresher
    private val facebookTokenRefresher: LoginTokenRefresher? by lazy {
        LoginHandlersFactory.getTokenRefresher(activity, 3)
    }
    /**
     * Built on first use and given this verifier.
     */
    private val defaultLoginTokenRefresher: LoginTokenRefresher by lazy {
        DefaultLoginTokenRefresher(this)
    }

    internal fun handleInspectTokenError(
        error: String,
        session: LoginSession,
        params: LoginParams,
        listener: OnLoginListener
    ) {
        Logger.w("inspection error $error")
        // When toError returns null for the string, the session is closed with INVALID_TOKEN.
        val errorToReturn = TokenErrorReason.toError(error) ?: LoginError.INVALID_TOKEN
        when (error) {
            // These errors are retried with a token refresh before the session is closed
            "invalid_grant", "error_token", "error_token_session" -> {
                // A successful refresh reports TOKEN_AVAILABLE inside refreshToken, so this lambda
                // runs only on failure.
                refreshToken(session, params, listener) {
                    invalidSession(session)
                    // refreshToken passes UNSUPPORTED_OPERATION when no refresher exists for the
                    // platform; the inspection error is then reported instead.
                    val failureError = if (it.code == CommonError.UNSUPPORTED_OPERATION.code) {
                        errorToReturn
                    } else {
                        it
                    }
                    listener.onSessionStatusChanged(
                        LoginSessionStatus.CLOSED_WITH_ERROR,
                        failureError
                    )
                }
            }
            else -> {
                listener.onSessionStatusChanged(LoginSessionStatus.CLOSED_WITH_ERROR, errorToReturn)
            }
        }
    }

    private fun inspectToken(session: LoginSession, params: LoginParams, listener: OnLoginListener) {
        // Without a token, this returns without notifying the listener.
        val token = session.token ?: return
        this.launch(Dispatchers.Main.immediate) {
            // The network call runs on the IO dispatcher; the rest of the block resumes on the
            // main dispatcher.
            val inspectResult = withContext(MSDKDispatchers.IO) {
                LoginApi.inspectToken(token.accessToken)
            }
            if (inspectResult is Result.Failure) {
                listener.onSessionStatusChanged(LoginSessionStatus.CLOSED_WITH_ERROR, inspectResult.error)
                return@launch
            }
            // Any result that is not a Failure is treated as a Success carrying an
            // AuthTokenResponse.
            val result = (inspectResult as Result.Success<*>).data as AuthTokenResponse

            // A non-empty error string takes priority over all other response fields; an empty
            // string counts as no error.
            result.error?.takeIf { it.isNotEmpty() }?.let { error ->
                handleInspectTokenError(error, session, params, listener)
                return@launch
            }
            if (result.platform == 0 || result.openId.isEmpty()) {
                listener.onSessionStatusChanged(LoginSessionStatus.CLOSED_WITH_ERROR, CommonError.INVALID_PARAMETERS.withCauseMessage("platform ${result.platform} openId ${result.openId}"))
                return@launch
            }
            val openId = result.openId
            // A null stored openId compares as empty, so it never matches the non-empty openId
            // checked above.
            if (token.openId.orEmpty() != openId) {
                listener.onSessionStatusChanged(LoginSessionStatus.CLOSED_WITH_ERROR, CommonError.INVALID_PARAMETERS.withCauseMessage("open ID does not match when inspect token"))
            } else {
                // This changes the token object held by the session, so the session sees the new
                // expiry and inspection time before it is saved.
                with(token) {
                    expiryTimeInSeconds = result.expiryTimeInSeconds
                    lastInspectTimeInSeconds =
                        TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                }
                LoginSharedPref.build(params).saveToken(token)
                listener.onSessionStatusChanged(LoginSessionStatus.TOKEN_AVAILABLE)
            }

            // Logged after both the mismatch and the success path.
            Logger.i("verify the open id ${token.openId.orEmpty()} $openId")
        }
    }

    private fun refreshToken(
        session: LoginSession,
        params: LoginParams,
        listener: OnLoginListener,
        function: (MSDKError) -> Unit
    ) {
        Logger.d("refresh token")
        // Platform 3 may yield a null refresher, and unlisted platforms always do; both end in
        // UNSUPPORTED_OPERATION.
        val handler = when {
            session.matchToken(3) -> {
                facebookTokenRefresher
            }
            session.matchToken(1) || session.matchToken(4) || session.matchToken(21) -> {
                defaultLoginTokenRefresher
            }
            else -> null
        }
        if (handler != null) {
            handler.refreshToken(session, params) { result ->
                if (result is Result.Success<*>) {
                    val updatedToken = result.data as AuthToken
                    val status = LoginSessionStatus.TOKEN_AVAILABLE
                    // The token is persisted and put on the session before the listener hears
                    // TOKEN_AVAILABLE.
                    LoginSharedPref.build(params).saveToken(updatedToken)
                    session.token = updatedToken
                    session.status = status
                    listener.onSessionStatusChanged(status)
                } else {
                    function((result as Result.Failure).error)
                }
            }
        } else {
            function(CommonError.UNSUPPORTED_OPERATION)
        }
    }

    fun verifyToken(session: LoginSession, loginParams: LoginParams, listener: OnLoginListener) {
        val token = session.token ?: return
        val nowInSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        val inspectedSecondsAgo = nowInSeconds - token.lastInspectTimeInSeconds
        // Both config intervals are in milliseconds and are truncated to seconds. Example:
        // inspectTokenInterval 3,600,000 gives 3600 s, so an inspection 4000 s ago passes this
        // check.
        if (inspectedSecondsAgo > TimeUnit.MILLISECONDS.toSeconds(MSDK.configs.inspectTokenInterval)) {
            val leftTimeInSeconds = token.expiryTimeInSeconds - nowInSeconds
            // With refreshTokenInterval 7,200,000 (7200 s), a token with 10000 s left is only
            // inspected. One with 5000 s left, or one already expired (negative), is refreshed
            // first.
            if (leftTimeInSeconds >= 0
                && leftTimeInSeconds >= TimeUnit.MILLISECONDS.toSeconds(MSDK.configs.refreshTokenInterval)
            ) {
                Logger.d("${TimeUnit.SECONDS.toHours(leftTimeInSeconds)} hours until the token expires")
                inspectToken(session, loginParams, listener)
            } else {
                // Inspection of the unchanged token follows only when the refresh fails. A
                // successful refresh reports TOKEN_AVAILABLE itself, and no inspection follows.
                refreshToken(session, loginParams, listener) {
                    inspectToken(session, loginParams, listener)
                }
            }
        } else {
            Logger.d("no need for another inspection - last ${TimeUnit.SECONDS.toMinutes(inspectedSecondsAgo)} minutes ago")
            // Reports the session's current status unchanged.
            listener.onSessionStatusChanged(session.status)
        }
    }
}
