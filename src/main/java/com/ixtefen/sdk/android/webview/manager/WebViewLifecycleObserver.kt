package com.ixtefen.sdk.android.webview.manager

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.webkit.WebView
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycleCompat
import com.ixtefen.sdk.android.utils.CookieManagerCompat
import com.ixtefen.sdk.android.webview.WebViewLoadCallback
import com.ixtefen.sdk.android.webview.WebViewUrlCallback
import com.ixtefen.sdk.android.webview.WebViewUrlLoader
import java.lang.reflect.Proxy

/**
 * Observes WebView lifecycle changes
 *
 * @param activity Host activity
 * @property factory WebView collection
 */
internal class WebViewLifecycleObserver(
    activity: Activity,
    private val factory: WebViewFactory,
    private val stateManager: WebViewStateManager,
    private val webViewLogger: WebViewLogger,
) :
    // Callbacks that are not overridden fall through to a no-op proxy
    Application.ActivityLifecycleCallbacks by Proxy.newProxyInstance(
        Application.ActivityLifecycleCallbacks::class.java.classLoader,
        arrayOf(Application.ActivityLifecycleCallbacks::class.java),
        { _, _, _ -> }
    ) as Application.ActivityLifecycleCallbacks,
    WebViewLoadCallback, WebViewUrlCallback by WebViewUrlLoader() {

    init {
        // Construction registers this observer, so creating an instance has a side effect.
        ActivityLifecycleCompat.observeActivityLifecycle(activity = activity, observer = this)
    }

    /**
     * Pauses all WebViews
     */
    override fun onActivityPaused(activity: Activity) {
        // Pause and resume apply to every WebView held by the factory, not just visible ones.
        factory.getAllWebViews().forEach(stateManager::pause)
    }

    /**
     * Resumes all WebViews
     */
    override fun onActivityResumed(activity: Activity) {
        factory.getAllWebViews().forEach(stateManager::resume)
    }

    /**
     * Sets WebView load state
     */
    override fun onPageStarted(webView: WebView, url: String, icon: Bitmap?) {
        val webViewId = factory.getId(webView)
        webViewLogger.log(webViewId, "WebView $webViewId load page started")

        stateManager.setLoading(webViewId, true)
    }

    /**
     * Sets WebView load state
     * Runs the page finished actions and syncs cookies
     */
    override fun onPageFinished(webView: WebView, url: String) {
        val webViewId = factory.getId(webView)
        webViewLogger.log(webViewId, "WebView $webViewId load page finished")

        // Loading is cleared before page-finished actions run, so those actions see the page as
        // loaded.
        stateManager.setLoading(webViewId, false)

        stateManager.onPageFinished(webView)

        // Cookies are synced after every finished page.
        CookieManagerCompat.sync()
    }

    /**
     * Sets WebView load progress
     */
    override fun onProgressChanged(webView: WebView, progress: Int) {
        stateManager.setProgress(webViewId = factory.getId(webView), progress = progress)
    }

    /**
     * Logs the error and resets WebView load state
     */
    override fun onReceiveError(webView: WebView, errorCode: Int, description: String, url: String) {
        val webViewId = factory.getId(webView)
        webViewLogger.log(
            webViewId,
            "WebView $webViewId receive error $errorCode $description $url"
        )

        // An error clears the loading flag, but page-finished actions are not run here.
        stateManager.setLoading(webViewId, false)
    }

    /**
     * Clears all active WebViews
     */
    override fun onActivityDestroyed(activity: Activity) {
        // Destroying the host activity destroys all WebViews in the factory.
        factory.destroy()
    }
}
