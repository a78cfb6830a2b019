/*
 * Shows a full-screen, transparent-backed dialog that hosts an InternalWebView, and leaves the
 * error screen to subclasses through createErrorUI. onCreate sets up the window, then builds the
 * web view in setupWebView, then sets it as the content view. That order is required because
 * webView is lateinit. Load errors reported by the WebView and front-end errors reported by the
 * page both go to showErrorUI, which shows the error UI at most once while it is visible.
 */
package com.ixtefen.sdk.android.webview

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.lifecycle.lifecycleScope

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.adjustInputResize
import com.ixtefen.sdk.android.exts.setZoomByGesture
import com.ixtefen.sdk.android.utils.DeviceUtils
import com.ixtefen.sdk.android.widget.LifecycleDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@JacocoExcludeGenerated
internal abstract class BaseWebDialog(private val activity: Activity) : LifecycleDialog(activity),
    WebViewLoadCallback {

    protected lateinit var webView: InternalWebView
    /**
     * The error UI is built lazily on the first error, after setupWebView has assigned webView.
     * Reading it before onCreate would throw UninitializedPropertyAccessException.
     */
    private val errorUI: ErrorUI by lazy {
        createErrorUI(activity, webView)
    }

    protected abstract fun createErrorUI(activity: Activity, internalWebView: InternalWebView): ErrorUI
    private fun showErrorUI() {
        // Main.immediate runs inline when already on the main thread and posts otherwise. Because
        // it runs in lifecycleScope, a pending launch is cancelled once the dialog's lifecycle is
        // destroyed.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            // Both error sources can fire for one failure, so this check keeps an already visible
            // error UI from being shown again.
            if (errorUI.isShowing) {
                return@launch
            }
            errorUI.show()
        }
    }

    /**
     * For example, 100 becomes 125f on a tablet and 100f on anything else.
     */
    protected fun adjustSizeByDevice(size: Int) = if (DeviceUtils.isTablet) {
        size * 1.25f
    } else size.toFloat()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestWindowFeature has to be called before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        with(window) {
            this?.setDimAmount(0.6f)
            this?.setWindowAnimations(0) // disable dialog animation
            this?.setGravity(Gravity.CENTER)
            this?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // This must run before setContentView, which adds the lateinit webView.
        setupWebView()
        setContentView(FrameLayout(activity).apply {
            addView(webView)
        })
    }

    protected open fun setupWebView() {
        webView = InternalWebView(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            setLifecycleScope(this@BaseWebDialog.lifecycleScope)
            // A window-close request from the page dismisses the dialog.
            setOnWindowCloseListener { dismiss() }
            loadCallback = this@BaseWebDialog
            setOnFrontEndLoadErrorCallback { showErrorUI() }
            setZoomByGesture(false)
        }
        window?.adjustInputResize(webView)
    }

    override fun onReceiveError(
        webView: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        showErrorUI()
    }


    override fun show() {
        super.show()
        // This is applied after super.show() so the dialog window fills the screen in both
        // directions.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    interface ErrorUI {
        fun show()
        val isShowing: Boolean
    }
}
