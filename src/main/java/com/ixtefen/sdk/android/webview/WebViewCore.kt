/*
 * Configures a WebView with wide viewport, JavaScript, DOM storage, accepted cookies and an
 * extended user agent, then installs internal chrome and view clients. The hosting Activity is
 * captured when the view is attached and cleared when it is detached. That Activity backs the
 * coroutine scope used for scripts, back-press interception and external browser launches, so
 * these act only while the view is attached under an Activity context. Detaching from an Activity
 * stops loading, clears the cache and destroys the view. The companion checks whether a WebView
 * provider and cookie manager can be used.
 */
package com.ixtefen.sdk.android.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.onBackPressed
import com.ixtefen.sdk.android.exts.openExternalBrowser
import com.ixtefen.sdk.android.http.UserAgentGenerator
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.utils.CookieManagerCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@JacocoExcludeGenerated
open class WebViewCore : WebView {

    /**
     * Set only in onAttachedToWindow; it stays null when the view's context is not an Activity.
     */
    private var activity: Activity? = null
    /**
     * Kept so that disabling interception can remove the registered callback.
     */
    private var onBackPressedCallback: OnBackPressedCallback? = null

    open var loadCallback: WebViewLoadCallback? = null
    open var interactionCallback: WebViewInteractionCallback? = null
    open var jsCallback: WebViewJsCallback? = null
    var consoleCallback: WebViewConsoleCallback? = null
    /**
     * Assigned in init() from every constructor; getWebChromeClient returns this instance.
     */
    private lateinit var internalWebChromeClient: InternalWebChromeClient

    /**
     * Each of the five constructors applies the same settings before calling init().
     */
    constructor(context: Context) : super(context) {
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.displayZoomControls = false
        // Keeps the platform default agent and appends the generated string after "; ".
        settings.userAgentString = "${settings.userAgentString}; ${UserAgentGenerator.generate()}"
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.displayZoomControls = false
        settings.userAgentString = "${settings.userAgentString}; ${UserAgentGenerator.generate()}"
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.displayZoomControls = false
        settings.userAgentString = "${settings.userAgentString}; ${UserAgentGenerator.generate()}"
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attrs, defStyleAttr, defStyleRes
    ) {
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.displayZoomControls = false
        settings.userAgentString = "${settings.userAgentString}; ${UserAgentGenerator.generate()}"
        init()
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, privateBrowsing: Boolean,
    ) : super(context, attrs, defStyleAttr, privateBrowsing) {
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.displayZoomControls = false
        settings.userAgentString = "${settings.userAgentString}; ${UserAgentGenerator.generate()}"
        init()
    }

    /**
     * Hides scrollbars, accepts first- and third-party cookies and installs both internal clients,
     * handing each a reference to this view.
     */
    private fun init() {
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        CookieManagerCompat.acceptCookie(true)
        CookieManagerCompat.acceptThirdPartyCookies(this, true)
        // Colour 0 is fully transparent ARGB, so whatever is behind the view shows through.
        setBackgroundColor(0)
        internalWebChromeClient = InternalWebChromeClient(this)
        setWebChromeClient(internalWebChromeClient)
        webViewClient = InternalWebViewClient(this)
    }

    /**
     * Null until attached under an Activity context; callers that use it do nothing while it is
     * null.
     */
    open val lifecycleScope: CoroutineScope?
        get() = activity?.lifecycleScope

    /**
     * Main.immediate runs the script at once when already on the main thread and otherwise posts
     * it there. Attachment is checked again when the coroutine runs, so a detached or destroyed
     * view is not touched. With no scope, the script is dropped and resultCallback is never
     * called.
     */
    override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
        lifecycleScope?.launch(Dispatchers.Main.immediate) {
            if (isAttachedToWindow) {
                super.evaluateJavascript(script, resultCallback)
            }
        }
    }

    override fun getWebChromeClient(): WebChromeClient {
        return internalWebChromeClient
    }

    /**
     * Call after attachment, because activity is null before that and nothing is registered.
     * Registration needs a ComponentActivity. On back press, history is navigated while
     * canGoBack() is true, and the Activity is finished otherwise.
     */
    fun interceptBackPressed(enable: Boolean) {
        if (enable) {
            onBackPressedCallback = (activity as? ComponentActivity)?.onBackPressed {
                if (canGoBack()) {
                    goBack()
                } else {
                    activity?.finish()
                }
            }
        } else {
            onBackPressedCallback?.remove()
        }
    }

    /**
     * True only if an Activity is present and the launch reports Result.Success.
     */
    fun loadUrlByExternalBrowser(url: String): Boolean {
        return activity?.openExternalBrowser(url) is Result.Success
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        activity = context as? Activity
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cleanup runs only if an Activity was captured. After destroy() this WebView must not be
        // used again.
        if (activity != null) {
            stopLoading()
            clearCache(false)
            destroy()
        }
        activity = null
    }

    @JacocoExcludeGenerated
    companion object {

        /**
         * The early return exits isAvailable itself, because runCatching is inline. On Android 8
         * and above, a missing WebView package gives false. Otherwise cookie-manager availability
         * decides, and any exception also gives false.
         */
        @SuppressLint("WebViewApiAvailability")
        fun isAvailable(): Boolean {
            return runCatching {
                if (BuildEnv.Version.isAndroid8orAbove() && getCurrentWebViewPackage() == null) {
                    return false
                }
                CookieManagerCompat.isAvailable
            }.getOrElse {
                false
            }
        }
    }
}
