/*
 * Takes the fullscreen custom view that the chrome client hands over when page video goes
 * fullscreen, and runs coroutines in the Activity's lifecycle scope. onShowCustomView adds the
 * view to a container and enables back handling. It then hooks the end of playback, through either
 * a VideoView completion listener or injected JavaScript that calls the VideoPlayHandler bridge,
 * and enters immersive mode. onHideCustomView undoes these steps in turn. It can be reached from a
 * back press, from video completion or from the chrome client, and entering and leaving fullscreen
 * are reported to an optional OnPlayVideoListener.
 */
package com.ixtefen.sdk.android.webview

import android.app.Activity
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.VideoView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import com.ixtefen.sdk.android.activity.ActivityImmersiveMode
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.onBackPressed
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@JacocoExcludeGenerated
internal class VideoPlayController(
    private val activity: Activity,
    private val webView: WebViewCore
) : InternalWebChromeClient.OnCustomViewListener, CoroutineScope by activity.lifecycleScope {

    companion object {
        private const val FUNCTION_ON_PLAY_VIDEO_COMPLETED = "onPlayVideoCompleted"
        /**
         * The page-visible name of the VideoPlayHandler bridge; the injected script calls it by
         * this name.
         */
        private const val JS_HANDLER_NAME = "WebViewVideoPlayHandler"
    }

    private val fullscreenMode = FullscreenMode()

    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    private var fullScreenView: View? = null

    private var onBackPressedCallback: OnBackPressedCallback? = null

    private var onPlayVideoListener: OnPlayVideoListener? = null

    private var webViewContainer: ViewGroup? = null

    /**
     * The bridge is registered once, at creation. The back callback is registered with false and
     * is only switched on in onShowCustomView, so it intercepts back presses while a fullscreen
     * view is shown; an Activity that is not a ComponentActivity gets no back callback.
     */
    init {
        webView.addJavascriptInterface(VideoPlayHandler(), JS_HANDLER_NAME)
        onBackPressedCallback = (activity as? ComponentActivity)?.onBackPressed(false) {
            onHideCustomView()
        }
    }

    /**
     * Each enter or exit runs the base immersive-mode change first and then notifies the play
     * listener, if one is set.
     */
    private inner class FullscreenMode : ActivityImmersiveMode(activity) {

        override fun enter() {
            super.enter()
            onPlayVideoListener?.onEnterFullscreen()
        }

        override fun exit() {
            super.exit()
            onPlayVideoListener?.onExitFullscreen()
        }
    }

    private inner class VideoViewListener : MediaPlayer.OnCompletionListener {

        override fun onCompletion(mp: MediaPlayer) {
            onHideCustomView()
        }
    }

    inner class VideoPlayHandler {

        /**
         * JavascriptInterface methods run off the main thread, so hiding is moved to
         * Dispatchers.Main because it changes views.
         */
        @JavascriptInterface
        fun onPlayVideoCompleted() {
            launch(Dispatchers.Main) {
                onHideCustomView()
            }
        }
    }

    /**
     * Show the full screen view in the container and listen for the end of the video
     */
    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        // While the WebView is not shown, the request is ignored: the view and callback are not
        // stored, and fullscreen is not entered.
        if (!webView.isShown) {
            return
        }

        // Add custom view
        fullScreenView = view
        customViewCallback = callback
        onBackPressedCallback?.isEnabled = true

        // An explicit container takes priority over the WebView's parent, and the view fills it
        // (-1 is match parent in both dimensions). If neither exists, the view is not attached,
        // but immersive mode is still entered.
        getWebViewContainer()?.let { container ->
            container.addView(view, ViewGroup.LayoutParams(-1, -1))
            container.visibility = View.VISIBLE
        }

        // Only FrameLayout views are inspected; any other view type gets no end-of-video hook.
        if (view is FrameLayout) {
            when (val focusedChild = view.focusedChild) {
                // No need to inject Javascript
                is VideoView -> {
                    focusedChild.setOnCompletionListener(VideoViewListener())
                }

                // Otherwise listen for the end of the video through injected Javascript
                else -> {
                    webView.evaluateJavascript(addPlayVideoCompletedListener(), null)
                }
            }
        }

        fullscreenMode.enter()
    }

    /**
     * Register listeners when the video ends
     */
    private fun addPlayVideoCompletedListener(): String {
        // The window.lastVideoElement guard stops a repeated run for the same first video element
        // from adding a second listener. Storing the handler on the element lets the removal
        // script find it later.
        val javascript = """
        if (typeof window.lastVideoElement === 'undefined') {
            window.lastVideoElement = null;
        }
        var currentVideoElement = document.querySelector('video');
        
        if (currentVideoElement && currentVideoElement !== window.lastVideoElement) {
            window.lastVideoElement = currentVideoElement;
            
            function $FUNCTION_ON_PLAY_VIDEO_COMPLETED() {
                console.log("Video ended event triggered");
            
                // Must match Javascript interface name and method
                $JS_HANDLER_NAME.$FUNCTION_ON_PLAY_VIDEO_COMPLETED(); 
            }
            
            currentVideoElement.addEventListener('ended', $FUNCTION_ON_PLAY_VIDEO_COMPLETED);
            
            // Store the handler function for later removal
            currentVideoElement.$FUNCTION_ON_PLAY_VIDEO_COMPLETED = $FUNCTION_ON_PLAY_VIDEO_COMPLETED;
            
            console.log("Add video ended listener");
        }
    """

        return javascript
    }

    private fun getWebViewContainer(): ViewGroup? {
        return webViewContainer ?: (webView.parent as? ViewGroup)
    }

    /**
     * Remove listener when the video ends
     */
    private fun removePlayVideoCompletedListener(): String {
        // Removal happens only when the first video element carries the stored handler. Resetting
        // lastVideoElement lets the next show install the listener again.
        val javascript = """
        var currentVideoElement = document.querySelector('video');
        
        if (currentVideoElement && currentVideoElement.$FUNCTION_ON_PLAY_VIDEO_COMPLETED) {
            currentVideoElement.removeEventListener('ended', currentVideoElement.$FUNCTION_ON_PLAY_VIDEO_COMPLETED);
            
            // Clean up the stored reference
            delete currentVideoElement.$FUNCTION_ON_PLAY_VIDEO_COMPLETED;
            window.lastVideoElement = null;
            
            console.log("Remove video ended listener");
        }
    """

        return javascript
    }

    override fun onHideCustomView() {
        // Remove custom view.
        fullScreenView?.let { view ->
            getWebViewContainer()?.removeView(view)
            fullScreenView = null
        }

        // This runs on every hide; after the VideoView path, the script finds no stored handler
        // and does nothing.
        webView.evaluateJavascript(removePlayVideoCompletedListener(), null)

        // Show the content view.
        customViewCallback?.let {
            // Chromium's own callback is not invoked here
            if (!it.javaClass.name.contains(".chromium.")) {
                it.onCustomViewHidden()
            }
            customViewCallback = null
        }

        // Exit runs on every hide, even when nothing is shown, so a repeated hide reports
        // onExitFullscreen again.
        fullscreenMode.exit()
        onBackPressedCallback?.isEnabled = false
    }

    fun setOnPlayVideoListener(listener: OnPlayVideoListener) {
        onPlayVideoListener = listener
    }

    /**
     * Passing null restores the fallback to the WebView's parent. Changing the container while a
     * view is shown makes the later removal use the new container.
     */
    fun setWebViewContainer(webViewContainer: ViewGroup?) {
        this.webViewContainer = webViewContainer
    }
}
