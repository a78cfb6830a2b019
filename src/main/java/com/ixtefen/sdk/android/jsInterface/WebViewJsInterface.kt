/*
 * Exposes close and load-failure hooks to page JavaScript under the name msdkWebView.
 */
package com.ixtefen.sdk.android.jsInterface

import android.webkit.JavascriptInterface
import com.ixtefen.sdk.android.webview.InternalWebView

class WebViewJsInterface(private val webView: InternalWebView) : JsInterface {
    override val name: String = "msdkWebView"

    @JavascriptInterface
    fun close(messageId: String, callbackFunctionName: String) {
        // The work is posted to the view's thread. The callback then reports true without waiting
        // for the close to run.
        webView.post { webView.closeWindow() }
        JsCallback(webView, callbackFunctionName, messageId).onResult(true)
    }

    @JavascriptInterface
    fun onInitializeFailed() {
        webView.post { webView.onFrontEndLoadError() }
    }
}
