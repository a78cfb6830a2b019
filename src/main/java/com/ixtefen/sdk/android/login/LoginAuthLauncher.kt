/*
 * Opens the proxy login activity and applies its outcome. On success, the token is set on the
 * given session and persisted under the scenario carried by loginParams, and then the listener
 * hears TOKEN_AVAILABLE. On failure, the listener gets CLOSED_WITH_ERROR together with the error,
 * and neither the session nor storage is changed.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import com.ixtefen.sdk.android.login.ui.LoginProxyActivity

internal class LoginAuthLauncher(private val activity: Activity) {

    fun startLogin(
        session: LoginSession,
        loginParams: LoginParams,
        listener: OnLoginListener,
    ) {
        LoginProxyActivity.login(activity, loginParams) { result ->
            when (result) {
                is Result.Success -> {
                    // The session and storage are updated before the listener fires, so a listener
                    // that reads session.token or the stored token already sees the new value.
                    session.token = result.data
                    LoginSharedPref
                        .build(scenario = loginParams)
                        .saveToken(result.data)
                    listener.onSessionStatusChanged(
                        LoginSessionStatus.TOKEN_AVAILABLE,
                    )
                }
                is Result.Failure ->
                    listener.onSessionStatusChanged(
                        LoginSessionStatus.CLOSED_WITH_ERROR,
                        result.error,
                    )
            }
        }
    }
}
