/*
 * Sends the web view's file-chooser requests to a FileChooserLauncher on the given activity and
 * returns the chosen URIs, or null when the intent is rejected, to the page.
 */
package com.ixtefen.sdk.android.webview.ui

import android.content.Intent
import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.utils.PackageManagerUtils
import com.ixtefen.sdk.android.webview.WebViewInteractionCallback

class WebViewInteraction(private val activity: WebViewActivity) : WebViewInteractionCallback {

    private fun launchFileChooser(
        intent: Intent,
        onResult: (callbackValue: Array<Uri>?) -> Unit
    ) {
        if (PackageManagerUtils.isIntentValid(intent)) {
            FileChooserLauncher(activity, intent, onResult).launch()
        } else {
            Logger.i("Cannot open file chooser")
            // Passing null still completes the callback, which WebView needs before it will show
            // another file chooser.
            onResult(null)
        }
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {
        val intent = fileChooserParams.createIntent()!!
        launchFileChooser(intent) {
            filePathCallback.onReceiveValue(it)
        }
        // Returning true tells WebView that filePathCallback will be invoked, either by the
        // launcher or with null above.
        return true
    }
}
