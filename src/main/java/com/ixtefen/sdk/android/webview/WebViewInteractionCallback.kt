/*
 * Lets the host answer a page's file input: InternalWebChromeClient passes each chooser request
 * here, and false means no chooser is shown.
 */
package com.ixtefen.sdk.android.webview

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

interface WebViewInteractionCallback {
    /**
     * @return true when [filePathCallback] will be answered
     */
    fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean
}
