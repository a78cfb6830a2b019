package com.ixtefen.sdk.android.jsInterface

import com.ixtefen.sdk.android.webview.InternalWebView

/**
 * The SDK's own interface, "msdk", on every InternalWebView.
 */
class MSDKJsInterface(private val webView: InternalWebView) : JsInterface {
    override val name: String = "msdk"
}
