/*
 * Wraps a WebView so that each of its constructors exposes the JavaScript objects of all
 * registered providers and, when the chrome client is an InternalWebChromeClient and the context
 * is an Activity, attaches a VideoPlayController for fullscreen video. Host code configures it
 * through chained setters that store callbacks, a coroutine scope and a container. The video
 * setters forward to the controller and do nothing if no controller was created. Page load events
 * go through loadCallback, which setUrlCallback wraps in a proxy: URL override decisions go to the
 * URL callback, and every other event still reaches the earlier load callback.
 */
package com.ixtefen.sdk.android.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.jsInterface.JsCallback
import com.ixtefen.sdk.android.jsInterface.JsInterfaceRegistry
import com.ixtefen.sdk.android.log.Logger
import kotlinx.coroutines.CoroutineScope

@JacocoExcludeGenerated
class InternalWebView : WebViewCore {

    /**
     * When non-null, this replaces the WebViewCore scope returned by lifecycleScope; once set, it
     * cannot be cleared back to null.
     */
    private var lifecycleScopeOverride: CoroutineScope? = null

    private var onFrontEndLoadErrorCallback: OnFrontEndLoadErrorCallback? = null

    private var onWindowCloseListener: OnWindowCloseListener? = null

    /**
     * Stays null if addVideoPlayController returned early, which makes setOnPlayVideoListener and
     * setWebViewContainer do nothing.
     */
    private var videoPlayController: VideoPlayController? = null

    constructor(context: Context) : super(context) {
        addJavascriptInterfaces()
        addVideoPlayController()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        addJavascriptInterfaces()
        addVideoPlayController()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        addJavascriptInterfaces()
        addVideoPlayController()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        addJavascriptInterfaces()
        addVideoPlayController()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        privateBrowsing: Boolean
    ) : super(context, attrs, defStyleAttr, privateBrowsing) {
        addJavascriptInterfaces()
        addVideoPlayController()
    }

    fun interface OnFrontEndLoadErrorCallback {
        fun onFrontEndLoadError()
    }

    fun interface OnWindowCloseListener {
        fun onClose(bundle: Bundle?)
    }

    /**
     * Register the Javascript interfaces of all registered providers
     */
    @SuppressLint("JavascriptInterface")
    private fun addJavascriptInterfaces() {
        // A provider may return several interface objects for this view, and each is exposed to
        // page JavaScript under its own name property.
        JsInterfaceRegistry.providers()
            .asSequence()
            .flatMap {
                it.provide(this@InternalWebView)
            }
            .forEach {
                addJavascriptInterface(it, it.name)
            }
    }

    /**
     * Register video play controller
     */
    private fun addVideoPlayController() {
        // Both casts must succeed. The controller needs an InternalWebChromeClient to receive show
        // and hide custom view events, and an Activity for immersive mode and back handling;
        // otherwise no controller is created.
        val client = webChromeClient as? InternalWebChromeClient ?: return
        val activity = context as? Activity ?: return
        videoPlayController = VideoPlayController(activity, webView = this).also {
            client.setOnCustomViewListener(it)
        }
    }

    /**
     * Nothing happens when no close listener has been set; the bundle defaults to null.
     */
    fun closeWindow(bundle: Bundle? = null) {
        onWindowCloseListener?.onClose(bundle)
    }

    override val lifecycleScope: CoroutineScope?
        get() = lifecycleScopeOverride ?: super.lifecycleScope

    /**
     * The getter never returns null. With nothing set, it returns a new empty WebViewLoadCallback
     * on each read, so that interface's default methods apply.
     */
    override var loadCallback: WebViewLoadCallback?
        get() = super.loadCallback ?: object : WebViewLoadCallback {}
        set(value) {
            super.loadCallback = value
        }

    /**
     * Pause the playing video
     */
    fun pauseVideo() {
        // Only the first video element that querySelector matches is paused, and the script result
        // is discarded.
        evaluateJavascript("document.querySelector('video').pause();", null)
    }

    fun jsCallback(callbackFunctionName: String, messageId: String): JsCallback {
        return JsCallback(this, callbackFunctionName, messageId)
    }

    fun onFrontEndLoadError() {
        // Without a registered callback, the failure is only logged at info level.
        val callback = onFrontEndLoadErrorCallback ?: run {
            Logger.i("onLoadErrorCallback is null")
            return
        }
        callback.onFrontEndLoadError()
    }

    fun setLifecycleScope(scope: CoroutineScope) {
        lifecycleScopeOverride = scope
    }

    /**
     * Set callback that invokes when the front end fails to load
     */
    fun setOnFrontEndLoadErrorCallback(callback: OnFrontEndLoadErrorCallback): InternalWebView {
        onFrontEndLoadErrorCallback = callback
        return this
    }

    /**
     * Set listener that invokes when the video status is changed
     */
    fun setOnPlayVideoListener(listener: OnPlayVideoListener): InternalWebView {
        videoPlayController?.setOnPlayVideoListener(listener)
        return this
    }

    fun setOnWindowCloseListener(listener: OnWindowCloseListener): InternalWebView {
        this.onWindowCloseListener = listener
        return this
    }

    /**
     * Set callback that invokes when the url is loading
     */
    fun setUrlCallback(callback: WebViewUrlCallback): InternalWebView {
        // If the URL callback also implements WebViewLoadCallback, it becomes the delegate for the
        // other events; otherwise the current loadCallback, non-null through the getter, is kept.
        // Repeated calls nest proxies: after setUrlCallback(a) then setUrlCallback(b), with b a
        // plain URL callback, the chain is proxy(proxy(old, a), b), and only b decides URL
        // overrides.
        val superClass = callback as? WebViewLoadCallback ?: loadCallback!!
        val newLoadCallback = WebViewUrlCallbackProxy(superClass, callback)
        loadCallback = newLoadCallback
        return this
    }

    /**
     * Set container that adds/removes full screen view when playing video
     */
    fun setWebViewContainer(webViewContainer: ViewGroup?): InternalWebView {
        videoPlayController?.setWebViewContainer(webViewContainer)
        return this
    }

    /**
     * Wrap [WebViewUrlCallback] to [WebViewLoadCallback]
     */
    private class WebViewUrlCallbackProxy(
        private val callback: WebViewLoadCallback,
        private val urlCallback: WebViewUrlCallback
    ) : WebViewLoadCallback {

        /**
         * Every event except shouldOverrideUrlLoading is forwarded unchanged to the wrapped load
         * callback.
         */
        override fun onLoadResource(view: WebView, url: String) {
            callback.onLoadResource(view, url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            callback.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            callback.onPageStarted(view, url, favicon)
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            callback.onProgressChanged(view, newProgress)
        }

        override fun onReceiveError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            callback.onReceiveError(view, errorCode, description, failingUrl)
        }

        /**
         * Only urlCallback decides here; the wrapped callback's own shouldOverrideUrlLoading is
         * never called.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return urlCallback.shouldOverrideUrlLoading(view, url)
        }
    }
}
