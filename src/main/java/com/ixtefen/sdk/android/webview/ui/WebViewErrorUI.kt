/*
 * Shows an error overlay in place of an InternalWebView and counts down to closing it. show()
 * inflates the overlay once, hides the web view, adds the overlay to the web view's parent and
 * starts a TimeCounter that relabels the close button every second, then dismisses the overlay and
 * closes the window. Retry reloads instead, and each button ends in dismiss(), which stops the
 * counter and detaches the overlay.
 */
package com.ixtefen.sdk.android.webview.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.getSize
import com.ixtefen.sdk.android.exts.removeFromParent
import com.ixtefen.sdk.android.webview.BaseWebDialog
import com.ixtefen.sdk.android.webview.InternalWebView
import com.ixtefen.sdk.android.webview.ui.databinding.GarenaSdkWebviewErrorOverlayBinding
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

@JacocoExcludeGenerated
class WebViewErrorUI(
    private val activity: Activity,
    private val view: InternalWebView,
) : BaseWebDialog.ErrorUI {

    /**
     * Inflated on the first show(); until then dismiss() does nothing and isShowing is false.
     */
    private lateinit var binding: GarenaSdkWebviewErrorOverlayBinding
    private var counter: TimeCounter? = null

    private fun initView() {
        if (::binding.isInitialized) return  // initialized already
        val layoutInflater = LayoutInflater.from(view.context)
        binding = GarenaSdkWebviewErrorOverlayBinding.inflate(layoutInflater, null, false)
        binding.btnClose.setOnClickListener {
            view.closeWindow()
            dismiss()
        }
        binding.btnRetry.setOnClickListener {
            // show() hid the web view, so it must be made visible again or the reloaded page would
            // stay hidden after the overlay is removed.
            view.visibility = View.VISIBLE
            view.reload()
            dismiss()
        }

        // update to fit the width
        val orientation = binding.rootBg.context.resources.configuration.orientation
        val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE

        val screenSize = getSize(activity.windowManager)
        val px40 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, MSDK.application.resources.displayMetrics).roundToInt()
        // Portrait width is the screen width minus 40dp, kept between 348dp and 500dp; e.g. at
        // density 3 on a 1080px screen, max(960, 1044) = 1044 and min(1500, 1044) = 1044px.
        // Landscape always uses 614dp.
        val width = if (isLandscape) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 614f, MSDK.application.resources.displayMetrics).roundToInt()
        } else {
            min(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500f, MSDK.application.resources.displayMetrics).roundToInt(),
                max(
                    screenSize.x - px40,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 348f, MSDK.application.resources.displayMetrics).roundToInt()
                )
            )
        }
        binding.rootBg.updateLayoutParams<FrameLayout.LayoutParams> {
            height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 334f, MSDK.application.resources.displayMetrics).roundToInt()
            this.width = width
        }
    }

    fun dismiss() {
        if (!::binding.isInitialized) return
        counter?.cancel()
        binding.root.removeFromParent()
    }

    override val isShowing: Boolean
        get() = if (!::binding.isInitialized) false else binding.root.parent != null

    override fun show() {
        // Without a ViewGroup parent there is nowhere to place the overlay, so nothing is shown
        // and no countdown starts.
        val viewParent = view.parent as? ViewGroup ?: return
        initView()
        // A repeated call while shown does not add the overlay twice, but the countdown below
        // still restarts from five.
        if (binding.root.parent == null) {
            view.isVisible = false
            viewParent.addView(binding.root)
        }
        counter?.cancel()
        counter = TimeCounter(binding.btnClose, view) {
            dismiss()
            view.closeWindow()
        }.apply { start() }
    }

    @JacocoExcludeGenerated
    private class TimeCounter(
        private val textView: TextView,
        private val webView: InternalWebView,
        private val onFinish: () -> Unit
    ) : Runnable {
        companion object {
            private const val COUNTDOWN_SECONDS = 5
        }

        private val closeBtnContentPrefix = MSDK.application.getText(R.string.close_button_text).toString()
        private val handler = Handler(Looper.getMainLooper())
        /**
         * The label starts at 5s and each run() lowers it by one, so 0s appears on the fifth tick
         * and onFinish fires on the sixth, about six seconds after start().
         */
        private var remainingTicks = COUNTDOWN_SECONDS
        /**
         * Once set, run() returns at once, so a tick already posted cannot count down or finish
         * after cancel().
         */
        private var block = false
        private var attachListener: View.OnAttachStateChangeListener? = null

        init {
            render()
            // A web view that is not attached gets a counter blocked from the start; start() still
            // posts, but run() does nothing.
            if (!webView.isAttachedToWindow) {
                cancel()
            } else {
                attachListener = object :
                    View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {}

                    override fun onViewDetachedFromWindow(v: View) {
                        cancel()
                    }
                }.also { webView.addOnAttachStateChangeListener(it) }
            }
        }

        @SuppressLint("SetTextI18n")
        private fun render() {
            textView.text = "$closeBtnContentPrefix (${remainingTicks}s)"
        }

        fun cancel() {
            block = true
            attachListener?.let { webView.removeOnAttachStateChangeListener(it) }
            attachListener = null
            // The handler belongs to this counter alone, so clearing all its messages removes only
            // its pending tick.
            handler.removeCallbacksAndMessages(null)
        }

        override fun run() {
            if (block) {
                return
            } else if (remainingTicks <= 0) {
                onFinish()
                // Removes the detach listener as well, so the web view no longer references this
                // counter.
                cancel()
            } else {
                remainingTicks--
                render()
                handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1))
            }
        }

        fun start() {
            handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1))
        }
    }
}
