package com.ixtefen.sdk.android.webview

import android.webkit.ConsoleMessage

interface WebViewConsoleCallback {
    /**
     * @return true when the message was handled
     */
    fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean
}
