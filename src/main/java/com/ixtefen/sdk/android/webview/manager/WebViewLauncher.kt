/*
 * Places WebViews over an activity's content, either embedded in a shared container or in a
 * separate fullscreen activity, and returns an integer ID for each. For embedded views, open
 * creates the view through the factory, stores its params as a tag, converts the dp rectangle to
 * pixels, adds it to the container, optionally keeps it hidden until its first page finishes, then
 * wires callbacks and loads the URL. For fullscreen, openFullscreen reserves an ID and registers a
 * lifecycle observer that binds the launched activity's WebView to that ID and frees it when that
 * activity is destroyed for good. getWebViewParams reads the stored params back, falling back to
 * defaults.
 */
package com.ixtefen.sdk.android.webview.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.model.CenterDisplayRect
import com.ixtefen.sdk.android.model.DisplayRect
import com.ixtefen.sdk.android.webview.InternalWebView
import com.ixtefen.sdk.android.webview.OnPlayVideoListener
import com.ixtefen.sdk.android.webview.WebViewConsoleCallback
import com.ixtefen.sdk.android.webview.WebViewUrlCallback
import com.ixtefen.sdk.android.webview.model.WebViewFullscreenParams
import com.ixtefen.sdk.android.webview.model.WebViewParams
import com.ixtefen.sdk.android.webview.ui.R
import com.ixtefen.sdk.android.webview.ui.WebViewActivity
import java.lang.reflect.Proxy
import util.DimenConverter

@JacocoExcludeGenerated
internal class WebViewLauncher(
    private val activity: Activity,
    private val factory: WebViewFactory,
    private val stateManager: WebViewStateManager,
    private val logListenerManager: WebViewLogListenerManager,
    private val urlCallback: WebViewUrlCallback,
    private val webViewContainer: WebViewContainer
) {

    /**
     * The activity's content view, resolved once at construction; its width and height are read
     * only when centering, so they reflect its last layout pass.
     */
    private val rootLayout = activity.findViewById<View>(android.R.id.content)!!

    /**
     * Adds the WebView to activity
     */
    private fun addWebView(
        displayRect: DisplayRect,
        webView: WebView
    ) {
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Each dp value becomes float pixels through the application's display metrics before
        // DimenConverter turns it into an int; for example, 300 dp at density 2.0 gives 600f.
        layoutParams.width = DimenConverter.toPx(
            TypedValue
                .applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    displayRect.width.toFloat(),
                    MSDK.application.resources.displayMetrics
                )
        )

        layoutParams.height = DimenConverter.toPx(
            TypedValue
                .applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    displayRect.height.toFloat(),
                    MSDK.application.resources.displayMetrics
                )
        )

        // Centering ignores x and y; with a 1080 px wide content view and a 600 px wide WebView,
        // leftMargin is (1080 - 600) / 2 = 240, and odd differences lose the half pixel to integer
        // division.
        if (displayRect is CenterDisplayRect) {
            val screenWidth = rootLayout.width
            val screenHeight = rootLayout.height
            val webViewWidth = layoutParams.width
            val webViewHeight = layoutParams.height

            layoutParams.leftMargin = (screenWidth - webViewWidth) / 2
            layoutParams.topMargin = (screenHeight - webViewHeight) / 2
        } else {
            // Otherwise x and y are dp offsets from the container's top-left corner, converted the
            // same way as the size.
            layoutParams.leftMargin = DimenConverter.toPx(
                TypedValue
                    .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        displayRect.x.toFloat(),
                        MSDK.application.resources.displayMetrics
                    )
            )
            layoutParams.topMargin = DimenConverter.toPx(
                TypedValue
                    .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        displayRect.y.toFloat(),
                        MSDK.application.resources.displayMetrics
                    )
            )
        }

        webViewContainer.addView(webView, layoutParams)

        // The container is attached to the activity only on the first open, filling the content
        // area (-1 is MATCH_PARENT), and later WebViews are added to that same container.
        if (webViewContainer.parent == null) {
            activity.addContentView(webViewContainer, FrameLayout.LayoutParams(-1, -1))
        }
    }

    /**
     * Launches fullscreen WebView activity
     */
    fun openFullscreen(
        url: String,
        params: WebViewFullscreenParams,
        fullscreenListener: WebViewFullscreenListener?
    ): Int {
        // The ID is reserved before the activity exists, and the observer is registered before
        // start so it is in place when the new activity is created; the caller gets the ID back
        // straight away.
        val webViewId = factory.generateWebViewId()
        MSDK.application.registerActivityLifecycleCallbacks(
            FullscreenWebViewLifecycleObserver(
                webViewId, factory, fullscreenListener
            )
        )
        WebViewActivity.start(activity, url, params)
        return webViewId
    }

    // Callbacks that are not overridden fall through to a no-op proxy
    inner class FullscreenWebViewLifecycleObserver(
        private val webViewId: Int,
        private val factory: WebViewFactory,
        private val fullscreenListener: WebViewFullscreenListener?
    ) : Application.ActivityLifecycleCallbacks by Proxy.newProxyInstance(
        Application.ActivityLifecycleCallbacks::class.java.classLoader,
        arrayOf(Application.ActivityLifecycleCallbacks::class.java),
        { _, _, _ -> }
    ) as Application.ActivityLifecycleCallbacks {

        // Binds the first FullscreenWebViewOwner created after registration; the null check stops
        // a second owner from taking over while one is bound.
        private var boundActivity: Activity? = null

        override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (activity is FullscreenWebViewOwner && boundActivity == null) {
                boundActivity = activity
                // A screen that closes in its onCreate is only tracked, so its destroy still
                // frees this ID.
                if (activity.isFinishing) return
                // The owner's WebView is stored in the factory under the reserved ID, with console
                // output routed to the log listeners for that ID, so later calls can address it
                // like an embedded one.
                val webView = activity.webview
                webView.consoleCallback = (
                        WebViewConsoleLogCallback(
                            webViewId,
                            logListenerManager
                        )
                    )
                factory.addWebView(webViewId, webView)

                activity.setListener(fullscreenListener)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Destroying the bound activity for good frees this ID and unregisters the observer. A
            // configuration change only unbinds it so the recreated activity is bound again. Each
            // observer therefore serves one fullscreen launch.
            if (activity === boundActivity) {
                boundActivity = null
                if (!activity.isChangingConfigurations) {
                    factory.destroy(webViewId)
                    MSDK.application.unregisterActivityLifecycleCallbacks(this)
                }
            }
        }
    }

    /**
     * Fullscreen activities implement this so the observer can reach their WebView and hand them
     * the caller's listener.
     */
    interface FullscreenWebViewOwner {

        val webview: InternalWebView

        fun setListener(fullscreenListener: WebViewFullscreenListener?)
    }

    /**
     * Creates a console callback to receive J/S console message
     *
     * @param webViewId WebView ID
     */
    private fun buildConsoleCallback(webViewId: Int): WebViewConsoleCallback {
        // Console messages are tagged with this ID so logListenerManager can route them to that
        // WebView's listener.
        return WebViewConsoleLogCallback(webViewId, logListenerManager)
    }

    /**
     * Loads WebView
     *
     * @param url Url to load
     * @param webViewId Target WebView ID
     */
    private fun loadWebView(
        webViewId: Int,
        url: String,
    ) {
        // An ID the factory no longer knows makes loading a silent no-op.
        val webView = factory.getWebView(webViewId) ?: return
        webView.setUrlCallback(urlCallback)
        webView.consoleCallback = buildConsoleCallback(webViewId)
        webView.setWebViewContainer(webViewContainer)
        // When video leaves fullscreen, the container is asked to hide itself if it needs to.
        webView.setOnPlayVideoListener(object : OnPlayVideoListener {
            override fun onExitFullscreen() {
                webViewContainer.hideIfNeeded()
            }

        })
        webView.loadUrl(url)
    }

    /**
     * Opens URL in WebView
     *
     * @param url Url to be opened
     * @param displayRect WebView rect
     * @param params Configuration params
     * @return WebView ID
     */
    fun open(url: String, displayRect: DisplayRect, params: WebViewParams): Int {
        // The params tag is set first, so getWebViewParams can find them for as long as the
        // factory holds this view.
        val webView = factory.createWebView()
        webView.setTag(R.id.tag_params, params)

        val webViewId = factory.getId(webView)

        // Mixed content is set before params.applyTo, so any setting that applyTo makes takes
        // precedence.
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        params.applyTo(webView)

        // With autoplay off, a page action is registered that pauses video on InternalWebView
        // instances.
        if (!params.autoPlayMedia) {
            stateManager.addOnPageAction(webViewId, action = { view ->
                if (view is InternalWebView) {
                    view.pauseVideo()
                }
            })
        }

        // The view is attached before its visibility is chosen and before the URL loads.
        addWebView(displayRect, webView)

        // A deferred view stays GONE until DeferredDisplayAction runs on page finish; registering
        // it before loadWebView means a quick finish still finds the action.
        if (params.deferredDisplay) {
            webView.visibility = View.GONE
            stateManager.addOnPageAction(webViewId, DeferredDisplayAction())
        } else {
            showWebView(webView)
        }

        loadWebView(webViewId, url)

        return webViewId
    }

    /**
     * The container is made visible as well, because it may be hidden while this WebView is shown.
     */
    private fun showWebView(webView: WebView) {
        webViewContainer.visibility = View.VISIBLE
        webView.visibility = View.VISIBLE
        webView.requestFocus()
    }

    /**
     * Gets configuration params for given WebView ID
     *
     * @param target Target WebView ID
     */
    fun getWebViewParams(target: Int): WebViewParams {
        // Returns a fresh default WebViewParams when the ID is unknown or the tag is missing or
        // not a WebViewParams.
        return factory.getWebView(target)?.getTag(R.id.tag_params) as? WebViewParams
            ?: WebViewParams()
    }

    /**
     * Shows WebView if it's hidden by [WebViewParams.deferredDisplay]
     */
    internal inner class DeferredDisplayAction : WebViewStateManager.OnPageAction {

        /**
         * An inner class, so it can reuse the launcher's showWebView and the container it makes
         * visible.
         */
        override fun onPageFinished(webView: WebView) {
            showWebView(webView)
        }
    }
}
