/*
 * Runs Javascript on a WebView looked up by ID in the factory and reports the outcome through the
 * callback. An unknown ID fails at once with a JAVASCRIPT_ERROR; while the state manager reports
 * the page as loading, the request is queued as an on-page action; otherwise the code is evaluated
 * right away.
 */
package com.ixtefen.sdk.android.webview.manager

import android.webkit.WebView
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError

/**
 * Executor for running custom Javascript within WebView instances.
 */
internal class JavascriptExecutor(
    private val factory: WebViewFactory,
    private val stateManager: WebViewStateManager
) : IJavascriptExecutor {

    override fun runJavascript(webViewId: Int, javascriptCode: String, callback: Callback<String>) {
        val webView = factory.getWebView(webViewId)

        if (webView == null) {
            val error = CommonError.JAVASCRIPT_ERROR.withCauseMessage("WebView $webViewId not found")
            callback.onResult(Result.Failure(error))
            return
        }

        if (stateManager.isLoading(webViewId)) {
            // The queued lambda calls runJavascript again when the state manager runs it, so a
            // loading page gets the script afterwards rather than being skipped.
            stateManager.addOnPageAction(webViewId) { runJavascript(it, javascriptCode, callback) }
            return
        }

        runJavascript(webView, javascriptCode, callback)
    }

    private fun runJavascript(webView: WebView, javascriptCode: String, callback: Callback<String>) {
        webView.evaluateJavascript(javascriptCode) {
            // evaluateJavascript hands back the script's result as a JSON-encoded string; it is
            // always passed on as a Success.
            callback.onResult(Result.Success(it))
        }
    }
}
