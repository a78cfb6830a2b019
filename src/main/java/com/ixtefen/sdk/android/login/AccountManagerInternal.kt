/*
 * Holds the process-wide login state: the current session in a volatile field, plus tokens
 * persisted through LoginSharedPref under the default and account-swap scenarios. Clearing the
 * login session invalidates the in-memory session and erases the stored default token and the
 * guest cookies, but leaves the swap token alone. getAvailableLoginPlatforms fetches the platform
 * list on the IO dispatcher and then, back on the main thread, keeps only the platforms that some
 * loaded LoginComponent matches. An empty list is turned into a failure before the callback
 * receives the result.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.component.ComponentLoader
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginApi
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.guest.storage.GuestCookieStorage
import com.ixtefen.sdk.android.login.guest.storage.GuestSharedPrefStorage
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.utils.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object AccountManagerInternal {

    /**
     * Volatile, so a session assigned on one thread is seen by reads on any other thread without
     * locking.
     */
    @Volatile
    var activeSession: LoginSession? = null

    internal fun clearLoginSession() {
        // The old session object is told to invalidate before the reference is dropped, so code
        // still holding that object is not left with a live session.
        activeSession?.invalid()
        activeSession = null
        saveLastLoginToken(null)
        GuestCookieStorage().clearCookies()
    }

    /**
     * Touches only the account-swap token; the active session and the default-scenario token stay
     * as they are.
     */
    fun clearSwapSession() {
        LoginSharedPref.build(LoginScenario.ACCOUNT_SWAP).saveToken(null)
    }

    internal fun getLastLoginToken(): AuthToken? =
        LoginSharedPref.build().getToken()

    /**
     * Read from storage on every access, with nothing cached here.
     */
    val swapToken: AuthToken?
        get() = LoginSharedPref.build(LoginScenario.ACCOUNT_SWAP).getToken()

    // platform type 4 is the guest login
    val guestUIDIfLogin: String?
        get() = if (AccountManager.loginPlatformType == 4) {
            GuestSharedPrefStorage().UID
        } else {
            null
        }

    internal fun notifyLogoutSuccess() {
        EventBus.sendEvent(2)
    }

    fun saveLastLoginToken(token: AuthToken?) {
        LoginSharedPref.build().saveToken(token)
    }

    fun getAvailableLoginPlatforms(
        activity: Activity,
        callback: Callback<List<Int>>
    ) {
        // Main.immediate starts without a redispatch when already on the main thread, so the
        // callback below runs on main; only the network call moves to IO.
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val result = withContext(MSDKDispatchers.IO) {
                LoginApi.getAvailableLoginPlatforms()
            }
            // keep only the platforms that a loaded login component supports
            val filtered: Result<List<Int>> = when (result) {
                is Result.Success -> {
                    Logger.i("fetched platform list ${result.data}")
                    // Example: if the server returns [1, 4, 7] and the loaded components match
                    // only 1 and 4, the result is [1, 4]; if none match, the list becomes empty.
                    val components = ComponentLoader.getComponents(LoginComponent::class)
                    Result.Success(
                        result.data.filter { platformType ->
                            components.any { component ->
                                component.match(platform = platformType)
                            }
                        }
                    )
                }
                is Result.Failure -> result
            }
            // A fetch failure passes through unchanged, while an empty filtered list becomes
            // INVALID_PARAMETERS.
            val checked: Result<List<Int>> = when (filtered) {
                is Result.Success -> {
                    Logger.i("filtered platform list ${filtered.data}")
                    if (filtered.data.isEmpty()) {
                        Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage("platform list is empty"))
                    } else {
                        Result.Success(filtered.data)
                    }
                }
                is Result.Failure -> filtered
            }
            callback.onResult(checked)
        }
    }
}
