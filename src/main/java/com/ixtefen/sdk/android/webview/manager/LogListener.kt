package com.ixtefen.sdk.android.webview.manager

import com.ixtefen.sdk.android.model.LogMessage

/**
 * Listener for receiving log messages from WebView instances.
 */
fun interface LogListener {
    /**
     * Called when a log message is intercepted within the WebView instance.
     *
     * @param logMessage The log message.
     */
    fun onLog(logMessage: LogMessage)
}
