/*
 * WebView helpers: loading a URL through the client's host switching, toggling gesture zoom, and
 * encoding a map as a query string.
 */
package com.ixtefen.sdk.android.exts

import android.webkit.WebView
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.http.HttpClientManager
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

suspend fun WebView.loadUrlWithAutoSwitch(url: String): Result<String> {
    val result = HttpClientManager.autoSwitchHost(url)
    when (result) {
        is Result.Success -> {
            // On success the switched URL is loaded; on failure the original one is. The result is
            // returned either way, so callers can tell which happened.
            loadUrl(result.data)
        }

        is Result.Failure -> {
            loadUrl(url)
        }
    }
    return result
}

@JacocoExcludeGenerated
fun WebView.setZoomByGesture(zoom: Boolean) {
    settings.setSupportZoom(zoom)
    settings.builtInZoomControls = zoom
}

fun Map<String, String>.toUrlParams(): String {
    val charsetName = Charsets.UTF_8.name()
    return try {
        entries.joinToString("&") {
            // Keys and values are URL-encoded as UTF-8, so a space becomes "+".
            URLEncoder.encode(it.key, charsetName) + "=" + URLEncoder.encode(it.value, charsetName)
        }
    } catch (e: UnsupportedEncodingException) {
        ""
    }
}
