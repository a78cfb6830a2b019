/*
 * Returns a result to page JavaScript by evaluating a script that calls the named function with
 * the message id and the encoded result. hostWhiteList can first narrow the guard so the call runs
 * only on matching hosts. It must be called before onResult for the narrowing to take effect.
 */
package com.ixtefen.sdk.android.jsInterface

import android.webkit.ValueCallback
import com.ixtefen.sdk.android.exts.toJsonOrEmpty
import com.ixtefen.sdk.android.gson.GsonFactory
import com.ixtefen.sdk.android.webview.WebViewCore

class JsCallback(
    private val webViewCore: WebViewCore,
    private val callbackFunctionName: String,
    messageId: String
) {
    /**
     * Defaults to true, so without a whitelist the call runs on any host.
     */
    private var condition = "true"

    private val messageIdPart = jsString(messageId)

    /**
     * Gson turns the value into a quoted, escaped string literal that can be embedded in
     * JavaScript source.
     */
    private fun jsString(value: String): String = GsonFactory.gson.toJson(value)

    private fun resultPart(result: Any): String {
        return when (result) {
            is String -> jsString(result)
            is Number, is Boolean -> "$result"
            else -> GsonFactory.gson.toJsonOrEmpty(GsonFactory.gson.toJsonOrEmpty(result))
        }
    }

    /**
     * filter url with host name. if the page host endWith any value of the whitelist, return true
     */
    fun hostWhiteList(vararg whiteListUrl: String): JsCallback {
        if (whiteListUrl.isNotEmpty()) {
            // For example, ("a.com", "b.com") gives window.location.host.endsWith("a.com") ||
            // window.location.host.endsWith("b.com").
            condition = whiteListUrl.joinToString(" || ") {
                "window.location.host.endsWith(${jsString(it)})"
            }
        }
        return this
    }

    fun onResult(result: Any, callback: ValueCallback<String>? = null) {
        // An empty function name means no script is evaluated.
        if (callbackFunctionName.isEmpty()) return

        val parsedResult = resultPart(result)

        webViewCore.evaluateJavascript(
            """
            if ($condition) {
                $callbackFunctionName($messageIdPart, $parsedResult);
            }
        """.trimIndent(), callback
        )
    }
}
