/*
 * Routes log messages by WebView ID; the String overload wraps text in a LogMessage and forwards
 * it.
 */
package com.ixtefen.sdk.android.webview.manager

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.model.LogMessage

@JacocoExcludeGenerated
interface WebViewLogger {

    fun isIncludeWebConsoleLog(webViewId: Int): Boolean

    fun log(webViewId: Int, message: String) = log(webViewId, LogMessage(message))

    fun log(webViewId: Int, logMessage: LogMessage)
}
