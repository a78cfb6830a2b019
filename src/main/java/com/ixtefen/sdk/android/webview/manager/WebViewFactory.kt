package com.ixtefen.sdk.android.webview.manager

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.webview.InternalWebView
import com.ixtefen.sdk.android.webview.ui.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Factory for managing WebView instances.
 */
class WebViewFactory(
    private val activity: Activity
) : CoroutineScope by activity.lifecycleScope {

    /**
     * The counter starts at 0 and is incremented before use, so ids begin at 1 and never equal the
     * -1 that getId returns for untagged views.
     */
    private val webViewId = AtomicInteger(0)
    private val webViewInstances = ConcurrentHashMap<Int, InternalWebView>()

    private fun removeFromParentThenDestroy(webView: WebView) {
        // Main.immediate runs inline when already on the main thread and posts otherwise, so
        // detaching and destroying always happen on the UI thread.
        launch(Dispatchers.Main.immediate) {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }

    fun addWebView(id: Int, webView: InternalWebView) {
        // The tag lets getId map a view back to its id. An existing entry under the same id is
        // replaced, not destroyed.
        webView.setTag(R.id.tag_id, id)
        webViewInstances[id] = webView
    }

    /**
     * Create a new WebView instance and add it to the factory's management.
     * The existence of this WebView instance can be check via [getWebView].
     */
    @JacocoExcludeGenerated
    fun createWebView(): InternalWebView = InternalWebView(activity).also {
        val id = generateWebViewId()
        addWebView(id, it)
    }

    /**
     * Destroy the WebView instance with the given ID.
     */
    fun destroy(id: Int) {
        // Removing first means a repeated destroy for the same id finds nothing and does nothing.
        webViewInstances.remove(id)?.let { removeFromParentThenDestroy(it) }
    }

    /**
     * Generate a new unique WebView ID.
     */
    fun generateWebViewId() = webViewId.incrementAndGet()

    fun getAllWebViews() = webViewInstances.values.toList()

    /**
     * Get the ID of the WebView instance.
     */
    fun getId(webView: WebView) = webView.getTag(R.id.tag_id) as? Int ?: -1

    /**
     * Get the WebView instance with the given ID.
     */
    fun getWebView(id: Int) = webViewInstances[id]

    /**
     * Destroy all WebView instances managed by this factory.
     */
    fun destroy() {
        // Iterates over a copy, then clears the map. The destroy calls themselves run later on the
        // main thread.
        getAllWebViews().forEach { removeFromParentThenDestroy(it) }
        webViewInstances.clear()
    }
}
