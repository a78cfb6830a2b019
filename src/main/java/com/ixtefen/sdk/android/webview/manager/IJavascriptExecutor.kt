package com.ixtefen.sdk.android.webview.manager

import com.ixtefen.sdk.android.Callback

/**
 * Executor for running custom Javascript within managed WebView instances.
 */
interface IJavascriptExecutor {

    /**
     * Execute a given Javascript on a WebView with the given ID.
     *
     * @param webViewId The ID of the WebView.
     * @param javascriptCode The Javascript code to be executed.
     * @param callback Result of the execution.
     */
    fun runJavascript(webViewId: Int, javascriptCode: String, callback: Callback<String>)
}
