/*
 * Routes each call, keyed by a web view id, to the factory that holds the web view instances and
 * to the state manager that tracks loading, progress and page-finished actions, while opening is
 * handed to the launcher. Coroutine work runs in the activity's lifecycle scope. Log-listener
 * calls go to logListenerManager, and JavaScript calls go to a JavascriptExecutor built on the
 * same factory and state manager. The view that had focus before the first web view opened is
 * remembered and asked to take focus again after a close or hide leaves the container hidden or
 * empty. Showing and hiding respect deferred display: while a deferred web view is still loading,
 * show is ignored and hide drops its pending deferred action.
 */
package com.ixtefen.sdk.android.webview.manager

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.webkit.WebStorage
import android.widget.FrameLayout
import androidx.browser.customtabs.CustomTabsIntent
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.DisplayRect
import com.ixtefen.sdk.android.utils.CookieManagerCompat
import com.ixtefen.sdk.android.utils.FileUtils
import com.ixtefen.sdk.android.webview.CustomTabsManager
import com.ixtefen.sdk.android.webview.InternalWebView
import com.ixtefen.sdk.android.webview.WebViewCore
import com.ixtefen.sdk.android.webview.model.WebViewFullscreenParams
import com.ixtefen.sdk.android.webview.model.WebViewParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Facade that coordinates the web view components and exposes them through one API.
 */
internal class WebViewManager(
    private val activity: Activity,
    private val webViewContainer: WebViewContainer,
    private val factory: WebViewFactory = WebViewFactory(activity),
    private val logListenerManager: WebViewLogListenerManager = WebViewLogListenerManager(),
    private val stateManager: WebViewStateManager = WebViewStateManager(factory, logListenerManager),
    private val lifecycleObserver: WebViewLifecycleObserver = WebViewLifecycleObserver(
        activity,
        factory,
        stateManager,
        logListenerManager,
    ),
    private val launcher: WebViewLauncher = WebViewLauncher(
        activity,
        factory,
        stateManager,
        logListenerManager,
        lifecycleObserver,
        webViewContainer,
    ),
) : CoroutineScope by activity.lifecycleScope,
    IWebViewLogListenerManager by logListenerManager,
    IJavascriptExecutor by JavascriptExecutor(factory, stateManager) {
    /**
     * Lazy, so the CustomTabsManager is built only on the first openCustomTabs call;
     * supportCustomTabs uses the static check and does not create it.
     */
    private val customTabsManager by lazy { CustomTabsManager(activity) }
    /**
     * Set only by open when no web view exists yet, and it may stay null if nothing had focus;
     * nothing here clears it.
     */
    private var originalFocus: View? = null

    /**
     * Only the container is given here, and every other collaborator comes from the primary
     * constructor's defaults, which share one factory, state manager and log listener manager.
     */
    constructor(activity: Activity) : this(
        activity = activity,
        webViewContainer = WebViewContainer(activity),
    )

    /**
     * An unknown id yields false rather than an error, and canGoForward does the same.
     */
    fun canGoBack(webViewId: Int): Boolean {
        return factory.getWebView(webViewId)?.canGoBack() ?: false
    }

    fun canGoForward(webViewId: Int): Boolean {
        return factory.getWebView(webViewId)?.canGoForward() ?: false
    }

    /**
     * An unknown id is reported at once on the caller's thread; everything else runs on the main
     * thread and reports through the callback from there.
     */
    @JacocoExcludeGenerated
    fun captureScreenshot(webViewId: Int, callback: Callback<String>) {
        val webView = factory.getWebView(webViewId)
        if (webView == null) {
            callback.onResult(
                Result.Failure(
                    CommonError.INVALID_PARAMETERS.withCauseMessage(
                        "Invalid webview id"
                    ).withCauseMessage(null)
                )
            )
            return
        }
        // With Main.immediate the block runs at once if the caller is already on the main thread;
        // otherwise it is dispatched.
        launch(Dispatchers.Main.immediate) {
            val containerWidth = webViewContainer.width
            val containerHeight = webViewContainer.height
            // A container that has not been laid out has zero size, and Bitmap.createBitmap
            // rejects a zero or negative width or height, so this case fails early.
            if (containerWidth <= 0 || containerHeight <= 0) {
                callback.onResult(
                    Result.Failure(
                        CommonError.INVALID_PARAMETERS.withCauseMessage(
                            "Invalid webview container size"
                        ).withCauseMessage(null)
                    )
                )
                return@launch
            }

            val mainBitmap = Bitmap.createBitmap(
                containerWidth,
                containerHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(mainBitmap)
            // Draws the whole container, including every child view, so the crop below is what
            // isolates the target web view.
            webViewContainer.draw(canvas)

            // Crop the container snapshot to the area covered by the web view
            val layoutParams = webView.layoutParams as? FrameLayout.LayoutParams
            var webViewBitmap: Bitmap? = null
            if (layoutParams != null) {
                val left = layoutParams.leftMargin
                val top = layoutParams.topMargin
                // The crop size comes from the container size minus the margins, not from the web
                // view's own size; for example, a 1080 px wide container with 40 px left and right
                // margins gives a 1000 px wide crop starting at x = 40.
                val webViewWidth =
                    webViewContainer.width - layoutParams.leftMargin - layoutParams.rightMargin
                val webViewHeight =
                    webViewContainer.height - layoutParams.topMargin - layoutParams.bottomMargin
                // If the margins give a non-positive size or a region outside the snapshot,
                // createBitmap throws and webViewBitmap stays null, just as it does when the
                // layout params are not FrameLayout ones.
                try {
                    webViewBitmap = Bitmap.createBitmap(
                        mainBitmap,
                        left,
                        top,
                        webViewWidth,
                        webViewHeight
                    )
                } catch (_: Exception) {
                }
            }

            val saveBitmapToFileAsync =
                FileUtils.saveBitmapToFileAsync(webViewBitmap, "webview_screenshot.png")
            // A non-empty returned path is the success value; a null or empty one is reported as
            // INVALID_PARAMETERS.
            if (!saveBitmapToFileAsync.isNullOrEmpty()) {
                callback.onResult(Result.Success(saveBitmapToFileAsync))
            } else {
                callback.onResult(Result.Failure(CommonError.INVALID_PARAMETERS))
            }
        }
    }

    /**
     * Clears WebView caches by clearing form data, history, matches, cache, and storage.
     */
    fun clearCaches() {
        // WebView methods must run on the main thread
        launch(Dispatchers.Main) {
            // History, form data and find matches belong to each web view, so they are cleared on
            // every open one.
            val webViews = factory.getAllWebViews()
            webViews.forEach {
                it.clearFormData()
                it.clearHistory()
                it.clearMatches()
            }
            // Cache and web storage are shared across the app's web views, so one web view is
            // enough; if none is open, a temporary one is created for this call.
            val webView = webViews.firstOrNull() ?: factory.createWebView()
            webView.clearCache(/* includeDiskFiles = */ true)
            WebStorage.getInstance().deleteAllData()
            // Only the temporary web view is destroyed, so open web views stay usable.
            if (!webViews.contains(webView)) {
                webView.destroy()
            }
        }
    }

    fun clearCookies() {
        CookieManagerCompat.removeAllCookies()
    }

    /**
     * Detaches the view, destroys it through the factory and drops its log listener; the focus
     * check runs last so childCount already reflects the removal.
     */
    fun close(webViewId: Int) {
        webViewContainer.removeView(factory.getWebView(webViewId))
        factory.destroy(webViewId)
        logListenerManager.removeLogListener(webViewId)
        restoreFocusIfNeeded()
    }

    fun closeAll() {
        webViewContainer.removeAllViews()
        factory.destroy()
        logListenerManager.clearLogListeners()
        restoreFocusIfNeeded()
    }

    /**
     * Returns an empty string when the id is unknown or nothing has loaded yet.
     */
    fun getLoadUrl(webViewId: Int): String = factory.getWebView(webViewId)?.url ?: ""

    /**
     * Converts the stored integer progress to a fraction: 75 gives 0.75, and an unknown id gives
     * 0.0 because the state manager falls back to a fresh state.
     */
    fun getLoadingProgressPercentage(webViewId: Int): Double =
        stateManager.getProgress(webViewId) / 100.0

    fun getUserAgent(webViewId: Int): String =
        factory.getWebView(webViewId)?.settings?.userAgentString ?: ""

    fun goBack(webViewId: Int) {
        // The guard makes this a no-op when there is no history or the id is unknown.
        if (canGoBack(webViewId)) factory.getWebView(webViewId)?.goBack()
    }

    fun goForward(webViewId: Int) {
        if (canGoForward(webViewId)) factory.getWebView(webViewId)?.goForward()
    }

    fun hide(webViewId: Int) {
        val webView = factory.getWebView(webViewId) ?: return
        // A deferred web view that is still loading has a DeferredDisplayAction waiting for page
        // finish; removing it keeps the page from showing itself later after being hidden.
        if (launcher.getWebViewParams(webViewId).deferredDisplay
            && stateManager.isLoading(webViewId)
        ) {
            stateManager.removeOnPageAction<WebViewLauncher.DeferredDisplayAction>(webViewId)
        }
        hide(webView)
    }

    fun isLoading(webViewId: Int): Boolean = stateManager.isLoading(webViewId)

    fun isShowing(webViewId: Int): Boolean = stateManager.isShowing(webViewId)

    /**
     * Opens a web page in a WebView.
     */
    fun open(
        url: String,
        rect: DisplayRect,
        params: WebViewParams,
    ): Int {
        // Focus is recorded only when the first web view opens, so later opens do not overwrite it
        // with focus that a web view has taken.
        if (factory.getAllWebViews().isEmpty()) originalFocus = activity.currentFocus
        return launcher.open(url, rect, params)
    }

    /**
     * JvmOverloads also gives Java callers a one-argument overload without the intent.
     */
    @JvmOverloads
    fun openCustomTabs(
        url: String,
        intent: CustomTabsIntent? = null
    ): Result<String> {
        return customTabsManager.open(url, intent)
    }

    /**
     * Opens a web page in a full-screen WebView.
     *
     * @param url The URL of the web page to load in the full-screen WebView.
     * @param params Configuration parameters for the full-screen WebView.
     * @param listener Optional listener handed to the launcher.
     */
    @JvmOverloads
    fun openFullscreen(
        url: String,
        params: WebViewFullscreenParams,
        listener: WebViewFullscreenListener? = null
    ): Int {
        return launcher.openFullscreen(url, params, listener)
    }

    fun reload(webViewId: Int) {
        factory.getWebView(webViewId)?.reload()
    }

    fun setUserAgent(webViewId: Int, userAgent: String) {
        factory.getWebView(webViewId)?.settings?.userAgentString = userAgent
    }

    fun supportCustomTabs(): Boolean = CustomTabsManager.isSupport(activity)

    fun show(webViewId: Int) {
        val webView = factory.getWebView(webViewId) ?: return
        // While a deferred web view is still loading, this call is ignored.
        if (!launcher.getWebViewParams(webViewId).deferredDisplay
            || !stateManager.isLoading(webViewId)
        ) show(webView)
    }

    @JacocoExcludeGenerated
    private fun restoreFocusIfNeeded() {
        // Nothing is done while the container is visible and still holds children; otherwise the
        // remembered view, if any, is asked for focus.
        if (webViewContainer.visibility == View.VISIBLE && webViewContainer.childCount > 0) return
        originalFocus?.requestFocus()
    }

    @JacocoExcludeGenerated
    private fun hide(webView: WebViewCore) {
        // Pauses before the view becomes GONE, then lets the container hide itself and checks
        // focus against the container's new state.
        stateManager.pause(webView)
        webView.visibility = View.GONE
        webViewContainer.hideIfNeeded()
        restoreFocusIfNeeded()
    }

    @JacocoExcludeGenerated
    private fun show(webView: WebViewCore) {
        // stateManager.resume returns early unless the web view is shown, which requires the view
        // and its ancestors to be visible, so both visibility changes must come first.
        webViewContainer.visibility = View.VISIBLE
        webView.visibility = View.VISIBLE
        webView.requestFocus()
        stateManager.resume(webView)
    }
}
