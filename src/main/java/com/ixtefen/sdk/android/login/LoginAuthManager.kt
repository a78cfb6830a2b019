/*
 * Runs one login authorization at a time on behalf of an AppCompatActivity. authorize raises a
 * pending flag and then, on the main dispatcher, first has the platform's un-auth handler sign out
 * when the params carry a scenario. It then asks LoginHandlersFactory for the platform's auth
 * handler and lets that handler carry the login. The pending flag is cleared when the activity is
 * destroyed.
 */
package com.ixtefen.sdk.android.login

import androidx.appcompat.app.AppCompatActivity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.activity.ActivityResultCallerCompat
import com.ixtefen.sdk.android.exts.whenDestroy
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.handler.LoginHandlersFactory
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginScenarioCarrier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class LoginAuthManager internal constructor(private val activity: AppCompatActivity) {

    /**
     * Non-null only when the activity itself implements LoginAuthOwner; otherwise a missing
     * handler produces no callback at all.
     */
    private val loginCallback: Callback<AuthToken>? =
        (activity as? LoginAuthHandler.LoginAuthOwner)

    private var pendingHandler: LoginAuthHandler? = null

    private val pendingLogin = AtomicBoolean(false)

    private val activityResultCaller = ActivityResultCallerCompat(activity)

    init {
        activity.whenDestroy {
            pendingLogin.set(false)
        }
    }

    /**
     * basically cache the created prop handler
     */
    private fun getHandler(platformType: Int): LoginAuthHandler? {
        // Each call builds a new handler and overwrites pendingHandler, so the field holds
        // whichever handler was requested last.
        pendingHandler = LoginHandlersFactory.getAuthHandler(
            activity,
            activityResultCaller,
            platformType
        )
        return pendingHandler
    }

    fun authorize(
        loginParams: LoginParams,
    ) {
        // A call made while a login is already pending is dropped with only a debug log, and no
        // callback fires for it.
        if (pendingLogin.get()) {
            Logger.d("Attempted to authorize while a request is pending.")
            return
        }
        pendingLogin.set(true)

        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val platform = loginParams.platformType
            if (loginParams is LoginScenarioCarrier) {
                LoginHandlersFactory.getUnAuthHandler(activity, platform)?.unAuthorize()
            }
            getHandler(platform)?.authorize(loginParams) ?: loginCallback?.onResult(
                Result.Failure(LoginError.LOGIN_FAILED.withCauseMessage("login auth handler not found"))
            )
        }
    }

    fun onRestoreSavedInstanceState(params: LoginParams?) {
        // After a restore, the manager is marked pending so that a fresh authorize is ignored, and
        // the handler for the saved platform is rebuilt; with null params, only the flag is set.
        pendingLogin.set(true)
        params?.apply {
            getHandler(platformType)
        }
    }
}
