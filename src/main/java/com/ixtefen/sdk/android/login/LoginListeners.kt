package com.ixtefen.sdk.android.login

import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.model.MSDKError

/** Runs a binder's login through the account manager. */
internal class AccountBinderListener(private val accountManager: AccountManager) : (LoginParams, OnLoginListener) -> Unit {
    override fun invoke(params: LoginParams, listener: OnLoginListener) = accountManager.doLogin(params, listener)
}

/** Ends a session whose token the server no longer takes. */
internal class LoginTokenVerifierListener(private val accountManager: AccountManager) : (LoginSession) -> Unit {
    override fun invoke(session: LoginSession) = accountManager.invalidSession(session)
}

/**
 * Keeps the session's status with the login's; a failed login ends the session, and the app's
 * login only when it is the active session (a failed bind leaves the player logged in).
 */
internal class StartLoginDelegateListener(
    private val session: LoginSession,
    private val accountManager: AccountManager,
    private val listener: OnLoginListener,
) : OnLoginListener {
    override fun onSessionStatusChanged(status: LoginSessionStatus, error: MSDKError?) {
        session.status = status
        if (status == LoginSessionStatus.CLOSED_WITH_ERROR) {
            if (session === AccountManagerInternal.activeSession) accountManager.invalidSession(session) else session.invalid()
        }
        listener.onSessionStatusChanged(status, error)
    }
}
