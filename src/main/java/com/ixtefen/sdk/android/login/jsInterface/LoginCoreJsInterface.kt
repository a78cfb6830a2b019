/*
 * Hands a JavaScript login request from the web page to a native secondary login handler. The
 * handler chosen is the first whose platformType matches the requested type. When one matches, the
 * web view window is closed with a result bundle that marks the close as caused by secondary
 * login, and then authorization starts. When none matches, onFailure receives
 * UNSUPPORTED_OPERATION.
 */
package com.ixtefen.sdk.android.login.jsInterface

import android.os.Bundle
import android.webkit.JavascriptInterface
import com.ixtefen.sdk.android.jsInterface.JsInterface
import com.ixtefen.sdk.android.login.handler.SecondaryLoginAuthHandler
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.webview.InternalWebView

internal class LoginCoreJsInterface(
    private val webView: InternalWebView,
    private val secondaryLoginAuthHandlers: List<SecondaryLoginAuthHandler>,
    private val onFailure: (MSDKError) -> Unit,
) : JsInterface {

    companion object {
        /**
         * Key in the bundle passed to closeWindow; it is set to true only on this path.
         */
        const val CLOSE_WEBVIEW_BY_SECONDARY_LOGIN = "CLOSE_WEBVIEW_BY_SECONDARY_LOGIN"
    }

    override val name = "msdkAccount"

    @JavascriptInterface
    fun login(platformType: Int) {
        // JavascriptInterface methods are called on a WebView background thread, so the lookup,
        // window close and authorization are posted to the web view's UI thread.
        webView.post {
            val secondaryAuthHandler = secondaryLoginAuthHandlers.firstOrNull {
                it.platformType == platformType
            }
            if (secondaryAuthHandler != null) {
                val result = Bundle().apply {
                    putBoolean(CLOSE_WEBVIEW_BY_SECONDARY_LOGIN, true)
                }
                webView.closeWindow(result)
                secondaryAuthHandler.authorize(LoginParams(platformType = platformType))
            } else {
                onFailure.invoke(CommonError.UNSUPPORTED_OPERATION)
            }
        }
    }
}
