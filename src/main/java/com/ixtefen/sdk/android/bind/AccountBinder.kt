/*
 * Handles account binding. It clears cached binding sessions, which are kept per login scenario.
 * It requests a binding token through the injected login function and fetches platform binding
 * info from the server. It also completes a guest bind by exchanging the stored guest session and
 * the current session for a new one. The class delegates CoroutineScope to the supplied scope, so
 * launched work follows that scope's lifetime. On a successful exchange it updates
 * AccountManagerInternal's active session and last login token.
 */
package com.ixtefen.sdk.android.bind

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.bind.api.BindApi
import com.ixtefen.sdk.android.bind.listener.OnBindPlatformInfoListener
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.login.AccountManager
import com.ixtefen.sdk.android.login.AccountManagerInternal
import com.ixtefen.sdk.android.flatMap
import com.ixtefen.sdk.android.login.getActiveToken
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.model.LoginBindParams
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.LoginToken
import com.ixtefen.sdk.android.login.model.toAuthToken
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import com.ixtefen.sdk.android.model.CommonError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The login function is injected, so binding reuses the caller's login flow instead of calling
 * login APIs directly.
 */
class AccountBinder internal constructor(
    coroutineScope: CoroutineScope,
    private val login: (LoginParams, OnLoginListener) -> Unit
) : CoroutineScope by coroutineScope {

    /**
     * Clears the cached guest binding session.
     */
    fun clearGuestBindSession() {
        LoginSharedPref.build(LoginScenario.GUEST_SWAP).saveToken(null)
    }

    /**
     * Clears the cached platform binding session.
     */
    fun clearPlatformBindSession() {
        LoginSharedPref.build(LoginScenario.APP_PLATFORM_BIND).saveToken(null)
    }

    fun getBindingToken(params: LoginBindParams, callback: Callback<LoginToken>) {
        // A platformType of 0 is rejected before any login starts, and the failure reaches the
        // callback synchronously on the calling thread.
        if (params.platformType == 0) {
            callback.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
            return
        }
        login(params, BindingTokenListener(params, callback))
    }

    fun getPlatformBindingInfo(listener: OnBindPlatformInfoListener) {
        // Login platform types 0 and 4 cannot query platform binding info.
        val loginPlatformType = AccountManager.loginPlatformType
        if (loginPlatformType == 0 || loginPlatformType == 4) {
            listener.onFailure(LoginError.INVALID_LOGIN_STATUS)
            return
        }

        val accessToken = getActiveToken()?.accessToken
        // A null active token and an empty access token are treated alike, both as an invalid
        // login status.
        if (accessToken.isNullOrEmpty()) {
            listener.onFailure(LoginError.INVALID_LOGIN_STATUS)
            return
        }

        launch(MSDKDispatchers.IO) {
            val result = BindApi.getPlatformBindingInfo(accessToken)
            // The request runs on the IO dispatcher, but listener callbacks are always delivered
            // on the main thread.
            withContext(Dispatchers.Main) {
                when (result) {
                    is Result.Failure -> listener.onFailure(result.error)
                    is Result.Success -> {
                        val info = result.data
                        // A successful transport result can still carry an error string in its
                        // body. A non-empty string is reported as SERVER_ERROR with that message
                        // attached.
                        if (!info.error.isNullOrEmpty())
                            listener.onFailure(CommonError.SERVER_ERROR.withCauseMessage(info.error))
                        else
                            listener.onSuccess(info.boundedAccounts, info.availablePlatforms)
                    }
                }
            }
        }
    }

    /**
     * Exchanges the stored guest binding session together with the current session for a new
     * login session.
     */
    suspend fun onBindGuestSuccess(): Result<LoginSession> {
        // 1. Retrieve the locally stored old guest session.
        val guestSession = LoginSharedPref.build(LoginScenario.GUEST_SWAP).getToken()
        // An unusable guest binding session is removed so that later calls do not read it again.
        if (guestSession == null || !guestSession.isValid()) {
            clearGuestBindSession()
            return Result.Failure(LoginError.INVALID_TOKEN.withCauseMessage("invalid guest binding session"))
        }

        // 2. Get the swapped guest session.
        val localStore = LoginSharedPref.build()
        val session = localStore.getToken()
        if (session == null || !session.isValid()) {
            // The default store is cleared when its session is missing or invalid. When valid, it
            // is re-saved with its last inspect time reset before the exchange.
            localStore.saveToken(null)
            return Result.Failure(LoginError.INVALID_TOKEN.withCauseMessage("invalid guest session"))
        }
        localStore.saveToken(session.resetLastInspectTime())

        // 3. Exchange the old guest session, together with the swapped one.
        val response = withContext(MSDKDispatchers.IO) {
            // Each flatMap step runs only if the previous one succeeded. The token is built with
            // the old guest session's login platform and must be valid before it is wrapped in a
            // LoginSession.
            BindApi.exchangeGuestToken(guestSession, session)
        }.flatMap {
            it.toAuthToken(guestSession.loginPlatform, LoginError.LOGIN_FAILED)
        }.flatMap {
            if (it.isValid()) Result.Success(LoginSession(it))
            else Result.Failure(LoginError.INVALID_TOKEN.withCauseMessage("invalid response"))
        }

        // State changes only on success. If the exchange fails, the guest binding session stays
        // stored and the active session is unchanged.
        if (response is Result.Success) {
            AccountManagerInternal.activeSession = response.data
            AccountManagerInternal.saveLastLoginToken(response.data.token)
            clearGuestBindSession()
        }
        return response
    }
}
