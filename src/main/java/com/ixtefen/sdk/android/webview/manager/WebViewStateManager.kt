/*
 * Keeps per-web-view progress and a loading flag in a tag on the web view, along with a map of
 * pending actions that run once when that web view finishes a page. Ids are resolved through the
 * factory. Pause and resume log through the logger and toggle the web view's lifecycle and timers.
 */
package com.ixtefen.sdk.android.webview.manager

import android.webkit.WebView
import com.ixtefen.sdk.android.webview.WebViewCore
import com.ixtefen.sdk.android.webview.ui.R
import java.util.concurrent.ConcurrentHashMap

/**
 * Maintains view-level state such as loading progress and pending actions.
 */
internal class WebViewStateManager(
    private val factory: WebViewFactory,
    private val webViewLogger: WebViewLogger,
) {
    /**
     * Keyed by action with the web view id as the value, so registering the same action again
     * keeps only the last id; its iterators allow removal during traversal. PublishedApi lets the
     * inline reified function read it.
     */
    @PublishedApi
    internal val onPageActions = ConcurrentHashMap<OnPageAction, Int>()

    fun addOnPageAction(webViewId: Int, action: OnPageAction) {
        onPageActions[action] = webViewId
    }

    fun getProgress(webViewId: Int): Int = getState(webViewId).progress

    fun isLoading(webViewId: Int): Boolean = getState(webViewId).isLoading

    fun isShowing(webViewId: Int): Boolean = factory.getWebView(webViewId)?.isShown ?: false

    fun onPageFinished(webView: WebView) {
        // Each matching action runs and is removed right away, so it fires once for the first page
        // that finishes in its web view.
        val it = onPageActions.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            if (entry.value == factory.getId(webView)) {
                entry.key.onPageFinished(webView)
                it.remove()
            }
        }
    }

    fun pause(webView: WebViewCore) {
        val webViewId = factory.getId(webView)
        webViewLogger.log(webViewId, "WebView $webViewId pause")
        webView.onPause()
        // pauseTimers is process-wide and affects JavaScript timers in every WebView, not only
        // this one.
        webView.pauseTimers()
    }

    /**
     * Drops only the actions of type T registered for this id, without running them.
     */
    inline fun <reified T : OnPageAction> removeOnPageAction(webViewId: Int) {
        val iterator = onPageActions.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.value == webViewId && entry.key is T) {
                iterator.remove()
            }
        }
    }

    fun resume(webView: WebViewCore) {
        // A web view that is not on screen stays paused.
        if (!webView.isShown) return
        val webViewId = factory.getId(webView)
        webViewLogger.log(webViewId, "WebView $webViewId resume")
        webView.onResume()
        webView.resumeTimers()
    }

    fun setLoading(webViewId: Int, isLoading: Boolean) {
        getState(webViewId).isLoading = isLoading
    }

    fun setProgress(webViewId: Int, progress: Int) {
        getState(webViewId).progress = progress
    }

    // The state is kept in the web view's tag; a missing web view yields a fresh, unstored state
    private fun getState(webViewId: Int): State {
        // Setters called for an unknown id change a throwaway state, so reads for that id keep
        // returning progress 0 and not loading.
        val webView = factory.getWebView(webViewId) ?: return State()
        return webView.getTag(R.id.tag_state) as? State ?: State().also {
            webView.setTag(R.id.tag_state, it)
        }
    }

    /**
     * Callback interface for actions to perform when a web view page has finished loading.
     */
    fun interface OnPageAction {
        fun onPageFinished(webView: WebView)
    }

    private class State(
        var progress: Int = 0,
        var isLoading: Boolean = false,
    )
}
