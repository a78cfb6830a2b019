/*
 * Logs the user out, optionally asking the server first, and clears the local session and binding
 * state. logout stores the listener and watches the activity so that destroying it drops the
 * listener. It then launches the server request on the main dispatcher, and the outcome flows into
 * notifyListener. notifyListener clears local state only when that outcome is true, then notifies
 * and releases the listener and the lifecycle monitor. logoutLocally can also be called on its own
 * to clear state and broadcast success without contacting the server.
 */
package com.ixtefen.sdk.android.login.handler

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.bind.AccountBinder
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.coroutineScope
import com.ixtefen.sdk.android.exts.whenDestroy
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycleCompat
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.AccountManagerInternal
import com.ixtefen.sdk.android.login.ThirdPartyUnAuthManager
import com.ixtefen.sdk.android.login.api.LoginApi
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.listener.OnLogoutListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LogoutHandler(
    private val activity: Activity,
    private val accountBinder: AccountBinder
) : CoroutineScope by activity.coroutineScope {

    private var activityMonitor: ActivityLifecycleCompat.ActivityLifecycleRegister? = null
    private var listenerRef: OnLogoutListener? = null

    private suspend fun requestServerLogout(): Result<String> {
        // Prefers the active session's token and falls back to the last stored login token; a
        // missing or invalid token, or one with an empty access token, yields INVALID_TOKEN
        // without a network call.
        val token = AccountManagerInternal.activeSession?.token
            ?: AccountManagerInternal.getLastLoginToken()
        return if (token != null && token.isValid()) {
            val accessToken = token.accessToken
            if (accessToken.isEmpty()) return Result.Failure(LoginError.INVALID_TOKEN)
            withContext(MSDKDispatchers.IO) {
                // A null refresh token is sent as an empty string.
                LoginApi.logout(accessToken, token.refreshToken ?: "").also {
                    Logger.i("logging out with server: $it")
                }
            }
        } else Result.Failure(LoginError.INVALID_TOKEN)
    }

    fun logout(
        listenerRef: OnLogoutListener?,
        ignoreServerError: Boolean
    ) {
        this.listenerRef = listenerRef
        // Clearing the reference on destroy keeps a request that outlives the activity from
        // calling back into that activity's listener.
        activityMonitor = activity.whenDestroy {
            Logger.i("${it::class.simpleName.orEmpty()}:${it.hashCode()} is destroying, clearing logout listener")
            this.listenerRef = null
        }
        GlobalScope.launch(Dispatchers.Main) {
            runCatching {
                // The outcome is true when server errors are ignored or the server reported
                // success; for example, ignoreServerError=false with a Failure gives false, so
                // local state is kept.
                requestServerLogout().let {
                    ignoreServerError || it is Result.Success<String>
                }
            }.onFailure {
                Logger.e(it)
                notifyListener(ignoreServerError)
            }.onSuccess {
                Logger.i("Handling logout result: $it, if listener exists: ${this@LogoutHandler.listenerRef != null}")
                notifyListener(it)
            }
        }
    }

    private fun clearLocalLoginSession() {
        logoutThirdPartyPlatforms()
        AccountManagerInternal.clearLoginSession()
        accountBinder.clearGuestBindSession()
        accountBinder.clearPlatformBindSession()
    }

    fun logoutLocally() {
        clearLocalLoginSession()
        AccountManagerInternal.notifyLogoutSuccess()
    }

    fun logoutThirdPartyPlatforms() {
        GlobalScope.launch(Dispatchers.Main.immediate) {
            val result = ThirdPartyUnAuthManager(activity).unAuthorize()
            Logger.i("logging out third-party platforms, result: $result")
        }
    }

    private fun notifyListener(ignoreServerError: Boolean) {
        if (ignoreServerError) logoutLocally()
        listenerRef?.onLogout(ignoreServerError)
        listenerRef = null
        activityMonitor?.unregister()
        activityMonitor = null
    }

}
