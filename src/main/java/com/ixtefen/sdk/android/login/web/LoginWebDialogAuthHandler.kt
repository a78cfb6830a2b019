/*
 * Runs the web login in a dialog over the given activity instead of a separate activity. authorize
 * builds the config with createWebAuthConfig, creates the dialog through createLoginWebDialog and
 * shows it. The dialog's result goes to the handler's callback. Subclasses may override
 * createLoginWebDialog to supply a different dialog.
 */
package com.ixtefen.sdk.android.login.web

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.web.model.WebAuthConfig
import com.ixtefen.sdk.android.login.web.model.WebAuthConfigProvider
import com.ixtefen.sdk.android.login.web.ui.LoginWebDialog

internal abstract class LoginWebDialogAuthHandler(
    private val activity: Activity,
) : LoginAuthHandler(activity), WebAuthConfigProvider {

    override fun authorize(loginParams: LoginParams) {
        // The callback is read when the dialog finishes, not when it is created, so if it is null
        // at that moment the result is dropped.
        createLoginWebDialog(
            loginParams = loginParams,
            createWebAuthConfig(loginParams),
        ) { result ->
            callback?.onResult(result)
        }.showSafely()
    }

    protected open fun createLoginWebDialog(
        loginParams: LoginParams,
        webAuthConfig: WebAuthConfig,
        callback: Callback<AuthToken>,
    ): LoginWebDialog {
        return LoginWebDialog(
            activity,
            loginParams,
            webAuthConfig,
            callback = callback,
        )
    }
}
