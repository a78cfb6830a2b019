package com.ixtefen.sdk.android.webview

import android.webkit.WebView

interface WebViewUrlCallback {
    /**
     * @return true when the URL was handled here and the web view must not load it
     */
    fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean = false
}
