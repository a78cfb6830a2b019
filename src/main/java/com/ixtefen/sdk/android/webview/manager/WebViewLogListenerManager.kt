package com.ixtefen.sdk.android.webview.manager

import com.ixtefen.sdk.android.model.LogMessage
import java.util.concurrent.ConcurrentHashMap

class WebViewLogListenerManager : IWebViewLogListenerManager, WebViewLogger {

    private class LogListenerWrapper(
        val includeWebConsoleLog: Boolean,
        val listener: LogListener
    )

    /**
     * Each WebView ID holds at most one listener, and setting a new one replaces the old. The
     * concurrent map allows access from several threads.
     */
    private val listeners = ConcurrentHashMap<Int, LogListenerWrapper>()

    /**
     * Removes all saved log listeners for WebViews
     */
    fun clearLogListeners() {
        listeners.clear()
    }

    /**
     * Checks whether the web console log should be included
     * when log listener callback is triggered
     */
    override fun isIncludeWebConsoleLog(webViewId: Int): Boolean {
        // With no listener registered, web console logs are excluded.
        return listeners[webViewId]?.includeWebConsoleLog ?: false
    }

    /**
     * Removes saved log listener for given WebView
     */
    fun removeLogListener(webViewId: Int) {
        listeners.remove(webViewId)
    }

    /**
     * Sets log listener for given WebView
     */
    override fun setLogListener(
        webViewId: Int,
        includeWebConsoleLog: Boolean,
        listener: LogListener
    ) {
        listeners[webViewId] = LogListenerWrapper(includeWebConsoleLog, listener)
    }

    /**
     * Triggers log listener for given WebView
     */
    override fun log(webViewId: Int, logMessage: LogMessage) {
        // Messages for IDs with no listener are dropped.
        listeners[webViewId]?.listener?.onLog(logMessage)
    }
}
