/*
 * Shows the same web sign-in inside a dialog that cannot be cancelled, and reports through a
 * Callback instead of an activity result. The optional JS interface provider is registered in
 * setupWebView before the base setup runs and is unregistered in dismiss. Redirect URLs that
 * webAuthConfig accepts are caught in shouldOverrideUrlLoading and parsed into a token, while a
 * page closing its own window reports USER_CANCELLED. Both paths end in onResult, which dismisses
 * the dialog and then calls back.
 */
package com.ixtefen.sdk.android.login.web.ui

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.jsInterface.JsInterfaceRegistry
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.web.LoginWebRedirectUriParser
import com.ixtefen.sdk.android.login.web.model.WebAuthConfig
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.utils.CookieManagerCompat
import com.ixtefen.sdk.android.webview.BaseWebDialog
import com.ixtefen.sdk.android.webview.InternalWebView
import com.ixtefen.sdk.android.webview.ui.WebViewErrorUI

/**
 * Login Web Dialog is one form of WebView dialog
 * which is tailored for loading Web Config for AUTH
 * Developer can initiate the login request by calling [show] method
 */
@Suppress("MemberVisibilityCanBePrivate")
@JacocoExcludeGenerated
internal open class LoginWebDialog(
    activity: Activity,
    private val loginParams: LoginParams,
    private val webAuthConfig: WebAuthConfig,
    private val jsInterfaceProvider: JsInterfaceRegistry.JsInterfaceProvider? = null,
    private val callback: Callback<AuthToken>,
) : BaseWebDialog(activity), InternalWebView.OnWindowCloseListener {

    override fun createErrorUI(activity: Activity, webView: InternalWebView): BaseWebDialog.ErrorUI = WebViewErrorUI(activity, webView)

    /**
     * Unregistering here covers every way the dialog is dismissed, including the one in onResult.
     */
    override fun dismiss() {
        super.dismiss()
        // clear login SDK injected JS interface Provider
        jsInterfaceProvider?.let {
            JsInterfaceRegistry.unregisterProvider(it)
        }
    }

    /**
     * Called when the page closes its own window; this class treats that as the user giving up.
     */
    override fun onClose(data: Bundle?) {
        onResult(Result.Failure(CommonError.USER_CANCELLED))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taps outside and the back key cannot close the dialog, so the sign-in cannot be dropped
        // silently without a result.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    override fun setupWebView() {
        // register login SDK injected JS interface Provider
        jsInterfaceProvider?.let {
            JsInterfaceRegistry.registerProvider(it)
        }

        super.setupWebView()

        val webView = webView

        webView.clearCache(true)
        CookieManagerCompat.removeAllCookies()

        // add onWindowClose listener
        webView.setOnWindowCloseListener(this)
    }

    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        // Returning true stops the WebView from loading the redirect itself. Only URLs that
        // webAuthConfig accepts are parsed here; all others go to the base handling.
        return if (webAuthConfig.isValidRedirectUri(url)) {
            LoginWebRedirectUriParser(lifecycleScope).getToken(
                url = url,
                platformType = loginParams.platformType,
            ) { result ->
                onResult(result)
            }
            true
        } else {
            super.shouldOverrideUrlLoading(webView, url)
        }
    }

    override fun show() {
        super.show()
        // The URL is loaded after super.show, because a dialog's onCreate first runs inside show.
        webView.loadUrl(webAuthConfig.buildAuthUrl(loginParams))
    }

    private fun onResult(result: Result<AuthToken>) {
        // Dismissing first unregisters the provider and removes the dialog before the caller's
        // callback runs.
        dismiss()
        callback.onResult(result)
    }
}
