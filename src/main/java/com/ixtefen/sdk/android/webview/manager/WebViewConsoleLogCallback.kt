/*
 * Turns WebView console messages into LogMessage entries for one WebView ID, but only when debug
 * logging is on and that ID is set to include web console logs. DEBUG, ERROR and WARNING keep
 * their level, and any other level becomes INFO.
 */
package com.ixtefen.sdk.android.webview.manager

import android.webkit.ConsoleMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.model.LogMessage
import com.ixtefen.sdk.android.webview.WebViewConsoleCallback

/**
 * Callback for receiving console message logs from a WebView instance.
 */
internal class WebViewConsoleLogCallback(
    private val webViewId: Int,
    private val webViewLogger: WebViewLogger
) : WebViewConsoleCallback {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        // The global debug flag is checked before the per-WebView setting.
        if (!Logger.isDebugLogEnabled) return false
        if (!webViewLogger.isIncludeWebConsoleLog(webViewId)) return false

        val severity = when (consoleMessage.messageLevel()) {
            ConsoleMessage.MessageLevel.DEBUG -> LogMessage.Severity.DEBUG
            ConsoleMessage.MessageLevel.ERROR -> LogMessage.Severity.ERROR
            ConsoleMessage.MessageLevel.WARNING -> LogMessage.Severity.WARNING
            else -> LogMessage.Severity.INFO
        }
        val logMessage = LogMessage(
            rawMessage = consoleMessage.message(),
            severity = severity,
            lineNumber = consoleMessage.lineNumber(),
            sourceId = consoleMessage.sourceId()
        )
        webViewLogger.log(webViewId, logMessage)
        // Returning false, even after logging, leaves the message unhandled, so WebView's default
        // console handling still runs.
        return false
    }
}
