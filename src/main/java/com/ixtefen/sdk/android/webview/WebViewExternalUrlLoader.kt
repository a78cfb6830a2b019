/*
 * Extends WebViewUrlLoader so that network urls not taken by the Play Store handling go to the
 * external browser. A url counts as overridden only when the browser launch returns
 * Result.Success.
 */
package com.ixtefen.sdk.android.webview

import android.webkit.WebView
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.openExternalBrowser

@JacocoExcludeGenerated
class WebViewExternalUrlLoader : WebViewUrlLoader() {

    // Hands network urls over to the external browser
    private val externalUrlCallback = object : WebViewUrlCallback {
        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            return webView.context.openExternalBrowser(url) is Result.Success
        }
    }

    init {
        // Registered in init so every instance routes network urls externally without any setup by
        // the caller.
        setExternalUrlCallback(externalUrlCallback)
    }
}
