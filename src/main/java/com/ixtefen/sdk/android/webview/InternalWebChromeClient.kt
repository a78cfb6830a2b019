/*
 * Forwards a WebViewCore's chrome events: progress goes to its load callback, console messages to
 * its console callback, file choosers to its interaction callback, and custom views to the
 * listener set on this client. An unset callback makes the event a no-op. For console messages and
 * file choosers the result is then false, so WebView handles the message itself and shows no
 * chooser.
 */
package com.ixtefen.sdk.android.webview

import android.net.Uri
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * Hands the chrome events of [webView] to its callbacks.
 */
@JacocoExcludeGenerated
internal class InternalWebChromeClient(private val webView: WebViewCore) : WebChromeClient() {

    private var onCustomViewListener: OnCustomViewListener? = null

    interface OnCustomViewListener {
        fun onShowCustomView(view: View, callback: CustomViewCallback)

        fun onHideCustomView()
    }

    fun setOnCustomViewListener(listener: OnCustomViewListener) {
        onCustomViewListener = listener
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        webView.loadCallback?.onProgressChanged(view, newProgress)
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        return webView.consoleCallback?.onConsoleMessage(consoleMessage) ?: false
    }

    override fun onShowFileChooser(
        view: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        return webView.interactionCallback?.onShowFileChooser(view, filePathCallback, fileChooserParams) ?: false
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        onCustomViewListener?.onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        onCustomViewListener?.onHideCustomView()
    }

    /**
     * The window is closed only when the core is an InternalWebView; any other core ignores the
     * request.
     */
    override fun onCloseWindow(window: WebView) {
        (webView as? InternalWebView)?.closeWindow()
    }
}
