/*
 * Watches a login WebView's navigation. A URL that starts with the config's redirect URL goes to
 * the callback instead of being loaded. A failed load of the page itself goes to the callback as a
 * network error.
 */
package com.ixtefen.sdk.android.login.web.ui

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.login.web.model.WebAuthConfig
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError

/**
 * Catches the login page's redirect and its load errors.
 */
internal open class LoginWebViewClient(
    private val webAuthConfig: WebAuthConfig,
    private val callback: Callback,
) : WebViewClient() {

    interface Callback {
        fun handleRedirectUri(url: String)

        fun onReceivedError(error: MSDKError)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        // Returning false lets the WebView load ordinary pages itself.
        if (!webAuthConfig.isValidRedirectUri(url)) return false
        callback.handleRedirectUri(url)
        // Returning true stops the WebView from loading the redirect target.
        return true
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Errors of sub-resources such as images or scripts are ignored; only a failed load of the
        // main page reaches the callback.
        if (request.isForMainFrame) {
            callback.onReceivedError(CommonError.NETWORK_EXCEPTION withCauseMessage error.description?.toString())
        }
    }
}
