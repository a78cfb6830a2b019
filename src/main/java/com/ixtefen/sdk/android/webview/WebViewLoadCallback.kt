package com.ixtefen.sdk.android.webview

import android.graphics.Bitmap
import android.webkit.WebView

/**
 * Page loading events of a [WebViewCore]; each does nothing unless overridden.
 */
interface WebViewLoadCallback : WebViewUrlCallback {
    fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {}

    fun onPageFinished(webView: WebView, url: String) {}

    fun onProgressChanged(webView: WebView, progress: Int) {}

    fun onLoadResource(webView: WebView, url: String) {}

    fun onReceiveError(webView: WebView, errorCode: Int, description: String, failingUrl: String) {}
}
