/*
 * Forwards a WebViewCore's page events (start, finish, each loaded resource and errors) to its
 * load callback, and does nothing when none is set.
 */
package com.ixtefen.sdk.android.webview

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * Hands the page events of [webView] to its load callback.
 */
@JacocoExcludeGenerated
internal class InternalWebViewClient(private val webView: WebViewCore) : WebViewClient() {

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        webView.loadCallback?.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        webView.loadCallback?.onPageFinished(view, url)
    }

    override fun onLoadResource(view: WebView, url: String) {
        webView.loadCallback?.onLoadResource(view, url)
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        webView.loadCallback?.onReceiveError(view, errorCode, description, failingUrl)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // With no callback, false lets WebView load the URL itself; the callback sees only the URL
        // string, not the rest of the request.
        return webView.loadCallback?.shouldOverrideUrlLoading(view, request.url.toString()) ?: false
    }
}
