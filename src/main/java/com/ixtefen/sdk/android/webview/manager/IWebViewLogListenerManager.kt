package com.ixtefen.sdk.android.webview.manager

/**
 * Manager for injecting a [LogListener] into managed WebView instances.
 */
interface IWebViewLogListenerManager {

    /**
     * Set a [LogListener] for a WebView instance.
     *
     * @param webViewId ID of the WebView instance.
     * @param listener The [LogListener] to be set.
     */
    fun setLogListener(webViewId: Int, logLocalServerFiles: Boolean, listener: LogListener)
}
