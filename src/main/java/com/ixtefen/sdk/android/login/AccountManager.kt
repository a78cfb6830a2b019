/*
 * Runs login, logout, guest-account and account-binding operations for one Activity, launching its
 * coroutines in a scope taken from that Activity. A login starts in doLogin, which checks the
 * network, builds a LoginSession from any stored token, and then either verifies that token or
 * opens the auth page through startLogin, with status changes reported through OnLoginListener.
 * The helper objects are created lazily on first use; the token verifier and the account binder
 * each get this manager through their listener objects. The companion object reads shared state,
 * the active session and the last login token, from AccountManagerInternal.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.bind.AccountBinder
import com.ixtefen.sdk.android.bind.listener.OnBindPlatformInfoListener
import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.guest.GuestAccountManager
import com.ixtefen.sdk.android.login.handler.LoginHandlersFactory
import com.ixtefen.sdk.android.login.handler.LogoutHandler
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.listener.OnLogoutListener
import com.ixtefen.sdk.android.login.model.GuestAccount
import com.ixtefen.sdk.android.login.model.LoginBindParams
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginScenarioCarrier
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.model.LoginToken
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.utils.EventBus
import com.ixtefen.sdk.android.utils.NetworkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Delegating CoroutineScope to the given scope means every launch in this class runs in that
 * scope; the constructor is private, so callers must use the Activity constructor below.
 */
class AccountManager private constructor(private val activity: Activity, scope: CoroutineScope) :
    CoroutineScope by scope {

    constructor(activity: Activity) : this(activity, activity.lifecycleScope)

    private val loginAuthLauncher by lazy { LoginAuthLauncher(activity) }

    private val loginTokenVerifier by lazy { LoginTokenVerifier(activity, LoginTokenVerifierListener(this)) }

    private val guestAccountManager by lazy { GuestAccountManager(activity) }

    private val accountBinder by lazy { AccountBinder(this, AccountBinderListener(this)) }

    /**
     * The logout handler takes accountBinder, so the first use of logoutHandler also creates the
     * binder.
     */
    private val logoutHandler by lazy { LogoutHandler(activity, accountBinder) }

    // region inner methods
    internal fun doLogin(params: LoginParams, listener: OnLoginListener) {
        // With no connection, the listener gets CLOSED_WITH_ERROR with NETWORK_EXCEPTION, and no
        // session is created or made active.
        if (!NetworkUtils.isNetworkConnected()) {
            listener.onSessionStatusChanged(LoginSessionStatus.CLOSED_WITH_ERROR, CommonError.NETWORK_EXCEPTION)
            return
        }

        // The preference store depends on params, so the token read in createSession is the one
        // stored for these params.
        val pref = LoginSharedPref.build(params)

        // in the account swap scenario, clear the stored token
        if (params is LoginScenarioCarrier && params.loginScenario == LoginScenario.ACCOUNT_SWAP) {
            // Clearing the token before createSession means an account swap finds no stored token
            // to reuse.
            pref.saveToken(null)
        }

        // create session
        val session = createSession(pref, params)
        // set active session unless the params carry a login scenario
        if (params !is LoginScenarioCarrier) {
            // Scenario logins (swaps and binds) leave the current active session in place, so they
            // do not change what isLoggedIn reports.
            AccountManagerInternal.activeSession = session
        }

        // Only TOKEN_AVAILABLE goes to token verification; every other status goes to startLogin,
        // which decides for itself whether to open the auth page.
        when (session.status) {
            LoginSessionStatus.TOKEN_AVAILABLE -> {
                loginTokenVerifier.verifyToken(session, params, listener)
            }
            else -> {
                startLogin(session, params, listener)
            }
        }
    }

    private fun createSession(pref: LoginSharedPref, params: LoginParams): LoginSession {
        //pre verify token
        val token = pref.getToken()
        // A stored token is reused only if it matches the requested platform and passes isValid.
        // For example, a token stored for platform 2 during a login to platform 3 gives null.
        val validatedToken =
            token?.takeIf { it.loginPlatform == params.platformType && token.isValid() }

        return LoginSession(validatedToken)
    }

    /** 本地登出并使会话失效 */
    internal fun invalidSession(session: LoginSession) {
        logoutHandler.logoutLocally()
        session.invalid()
    }

    /**
     * login flow state changed:
     * -> CREATED -> OPENING "open login page" -> ...state
     *
     * 直接开启一条登录的流程
     */
    private fun startLogin(session: LoginSession, params: LoginParams, listener: OnLoginListener) {
        // Only CREATED is moved to OPENING. Any other status is reported to the listener as it is,
        // and the method then returns without launching the auth page.
        val resolvedStatus =
            if (session.status == LoginSessionStatus.CREATED) {
                LoginSessionStatus.OPENING
            } else session.status
        listener.onSessionStatusChanged(resolvedStatus)

        // Wraps the caller's listener together with the session and this manager, so auth results
        // are reported through the wrapper.
        val delegateListener = StartLoginDelegateListener(session, this, listener)
        if (resolvedStatus == LoginSessionStatus.OPENING) {
            loginAuthLauncher.startLogin(session, params, delegateListener)
        } else {
            return
        }
    }
    // endregion inner methods

    // region app internal methods
    /*app内部方法*/
    fun backupGuest(callback: Callback<GuestAccount>) {
        guestAccountManager.backupAccount(callback)
    }

    fun deleteGuest(): String {
        // 4: guest login platform
        if (loginPlatformType == 4) {
            logoutDirectly()
        }
        return guestAccountManager.deleteAccount()
    }

    fun findBackGuest(callback: Callback<GuestAccount>) {
        val uid = getGuestUID()
        val password = getGuestPassword()
        // A local result is returned only when both the UID and the password are non-empty;
        // otherwise recovery is left to guestAccountManager.findBackAccount.
        if (uid.isNotEmpty() && password.isNotEmpty()) {
            Logger.d("find back guest via cloud")
            callback.onResult(Result.Success(GuestAccount(uid, password)))
        } else {
            guestAccountManager.findBackAccount(callback)
        }
    }

    fun getAvailableLoginPlatforms(callback: Callback<List<Int>>) {
        AccountManagerInternal.getAvailableLoginPlatforms(activity, callback)
    }

    fun getGuestBindingTokenV2(platformType: Int, callback: Callback<LoginToken>) {
        // This uses the same binder call as getPlatformBindingToken, but with the GUEST_SWAP
        // scenario instead of APP_PLATFORM_BIND.
        accountBinder.getBindingToken(LoginBindParams(platformType, LoginScenario.GUEST_SWAP), callback)
    }

    fun getGuestPassword(): String {
        return guestAccountManager.password
    }

    fun getGuestUID(): String {
        return guestAccountManager.UID
    }

    fun getPlatformAccessToken(platformType: Int): String {
        val tokenOwner = LoginHandlersFactory.getTokenOwner(activity, platformType)
        // Returns an empty string when the platform has no token owner or the owner's accessToken
        // is null.
        return tokenOwner?.accessToken ?: ""
    }

    fun getPlatformBindingInfo(listener: OnBindPlatformInfoListener) {
        accountBinder.getPlatformBindingInfo(listener)
    }

    fun getPlatformBindingToken(platformType: Int, callback: Callback<LoginToken>) {
        accountBinder.getBindingToken(LoginBindParams(platformType, LoginScenario.APP_PLATFORM_BIND), callback)
    }

    fun hasGuestAccount(): Boolean {
        return guestAccountManager.hasGuestAccount()
    }

    // 可用户自由指定平台类型进行登录
    fun login(platformType: Int, listener: OnLoginListener) {
        login(LoginParams(platformType), listener)
    }

    fun login(loginParams: LoginParams, listener: OnLoginListener) {
        // The caller's listener is wrapped so that a TOKEN_AVAILABLE status also sends event 1 on
        // EventBus before it is forwarded; all other statuses pass straight through.
        doLogin(loginParams, object : OnLoginListener{
            override fun onSessionStatusChanged(status: LoginSessionStatus, error: MSDKError?) {
                if (status == LoginSessionStatus.TOKEN_AVAILABLE) {
                    EventBus.sendEvent(1)
                }
                listener.onSessionStatusChanged(status,error)
            }
        })
    }

    fun logout(listener: OnLogoutListener) {
        // logout passes the caller's listener and false as the flag, while logoutDirectly passes
        // no listener and true.
        logoutHandler.logout(listener, false)
    }

    fun logoutDirectly() {
        logoutHandler.logout(null, true)
    }

    fun onBindGuestFailure() {
        // A failed guest bind discards the pending guest bind session and then signs out of
        // third-party platforms.
        accountBinder.clearGuestBindSession()
        logoutHandler.logoutThirdPartyPlatforms()
    }

    fun onBindGuestSuccess(listener: OnLoginListener) {
        // Dispatchers.Main.immediate runs the coroutine at once when the caller is already on the
        // main thread; the binder's result is read inside the coroutine.
        launch(Dispatchers.Main.immediate) {
            when (val result = accountBinder.onBindGuestSuccess()) {
                is Result.Success -> {
                    val session = result.data
                    // 如果是GUEST_SWAP成功，则删除游客账号
                    guestAccountManager.deleteAccount()
                    listener.onSessionStatusChanged(LoginSessionStatus.TOKEN_AVAILABLE, null)
                }
                is Result.Failure -> {
                    listener.onSessionStatusChanged(LoginSessionStatus.CLOSED_WITH_ERROR, result.error)
                }
            }
        }
    }

    fun onBindPlatformCompleted() {
        accountBinder.clearPlatformBindSession()
    }

    @JvmOverloads
    fun restoreLogin(callback: Callback<String> = Callback { }) {
        launch(Dispatchers.Main.immediate) {
            // The device id is refreshed before the last login record is read.
            DeviceIdManager.refreshDeviceId()
            val lastTokenRecord = lastLoginRecord
            if (lastTokenRecord != null) {
                // The restore goes through the public login with the platform of the last valid
                // token, so a successful restore also sends the EventBus event.
                login(lastTokenRecord.loginPlatform, object : OnLoginListener {
                    override fun onSessionStatusChanged(status: LoginSessionStatus, error: MSDKError?) {
                        when (status) {
                            // Intermediate states are ignored, so the callback fires only on a
                            // terminal status.
                            LoginSessionStatus.CREATED, LoginSessionStatus.OPENING -> {

                            }
                            LoginSessionStatus.CLOSED,
                            LoginSessionStatus.CLOSED_WITH_ERROR, LoginSessionStatus.INSPECTION_WITH_ERROR -> {
                                // If error is null, LOGIN_FAILED is reported with an empty cause
                                // message; otherwise the error itself is reported with its own
                                // message as the cause.
                                callback.onResult(Result.Failure(
                                    (error ?: LoginError.LOGIN_FAILED).withCauseMessage(error?.message ?: "")))
                            }
                            LoginSessionStatus.TOKEN_AVAILABLE -> {
                                callback.onResult(Result.SUCCESS)
                            }
                        }
                    }
                })
            } else {
                // If there is no valid last token, the callback fails with INVALID_TOKEN without
                // trying a login.
                callback.onResult(Result.Failure(
                    LoginError.INVALID_TOKEN.withCauseMessage("There is no last login record")))
            }
        }
    }

    // endregion app internal methods

    companion object {
        @JvmStatic
        val lastLoginRecord: LoginToken?
            get() = AccountManagerInternal.getLastLoginToken()?.takeIf { it.isValid() }

        @JvmStatic
        val loginPlatformType: Int
            get() {
                val token = getActiveToken()
                // The value is 0 when there is no active token.
                return token?.loginPlatform ?: 0
            }

        @JvmStatic
        val isLoggedIn: Boolean
            get() {
                val session = AccountManagerInternal.activeSession
                // This is true only when an active session exists and its status is
                // TOKEN_AVAILABLE; a null session gives false.
                return session?.status == LoginSessionStatus.TOKEN_AVAILABLE
            }
    }
}
