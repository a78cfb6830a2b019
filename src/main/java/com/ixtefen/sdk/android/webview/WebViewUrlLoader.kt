package com.ixtefen.sdk.android.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import android.webkit.WebView
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.openPlayStore
import com.ixtefen.sdk.android.exts.startActivitySafely
import java.net.URL

/**
 * Loads url string for WebView
 */
open class WebViewUrlLoader : WebViewUrlCallback {

    private var externalUrlCallback: WebViewUrlCallback? = null

    private fun isPlayStoreAddress(url: String): Boolean {
        return runCatching {
            val urlInstance = URL(url)
            urlInstance.host.equals("play.google.com", true) &&
                    urlInstance.path.equals("/store/apps/details", true)
        }.getOrElse {
            false
        }
    }

    private fun openPlayStore(context: Context, url: String): Boolean {
        // A missing id gives null and a parse failure gives "", and both are rejected below.
        val applicationId = runCatching { Uri.parse(url).getQueryParameter("id") }.getOrDefault("")
        return if (!applicationId.isNullOrEmpty()) {
            context.openPlayStore(applicationId) is Result.Success
        } else {
            false
        }
    }

    /**
     * Replaces any earlier callback and returns this so calls can be chained.
     */
    fun setExternalUrlCallback(callback: WebViewUrlCallback): WebViewUrlLoader {
        externalUrlCallback = callback
        return this
    }

    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        val context = webView.context
        when {
            URLUtil.isNetworkUrl(url) -> {
                if (isPlayStoreAddress(url)) {
                    val success = openPlayStore(context, url)
                    // A failed store launch falls through to the callback path.
                    if (success) return true
                }
                // With no callback set, the interface's own shouldOverrideUrlLoading decides.
                return externalUrlCallback?.shouldOverrideUrlLoading(webView, url) ?: super.shouldOverrideUrlLoading(
                    webView,
                    url
                )
            }

            url.startsWith("intent://", true) -> {
                val intent = runCatching { Intent.parseUri(url, Intent.URI_INTENT_SCHEME) }.getOrNull()
                return if (intent != null) {
                    // Clearing component and selector and adding BROWSABLE stops the url from
                    // naming an explicit target. The intent can then reach only activities that
                    // accept browsable intents.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    context.startActivitySafely(intent)
                } else {
                    // An unparseable intent url falls back to the interface's default handling.
                    super.shouldOverrideUrlLoading(webView, url)
                }
            }

            else -> {
                // Schemes such as tel: or mailto: go to whichever app handles them, and the result
                // reflects whether the launch succeeded.
                val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(url))
                return context.startActivitySafely(intent)
            }
        }
    }
}
