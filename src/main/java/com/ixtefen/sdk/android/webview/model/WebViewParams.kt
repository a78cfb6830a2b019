package com.ixtefen.sdk.android.webview.model

import android.webkit.WebView
import androidx.core.view.WindowInsetsControllerCompat
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

/**
 * How a web view over the game behaves: with [deferredDisplay] it stays hidden until its first
 * page has loaded; without [autoPlayMedia] its videos wait for the player and are paused when a
 * page finishes.
 */
class WebViewParams @JvmOverloads constructor(
    val deferredDisplay: Boolean = false,
    val autoPlayMedia: Boolean = true,
) {
    fun applyTo(webView: WebView) {
        webView.settings.mediaPlaybackRequiresUserGesture = !autoPlayMedia
    }
}

/**
 * How the fullscreen web view screen looks: its navigation bar (horizontal or vertical, over the
 * page or beside it, with or without the open-in-browser button), whether media plays by itself,
 * and the system bars.
 */
@Parcelize
class WebViewFullscreenParams @JvmOverloads constructor(
    val horizontalNavigationBar: Boolean = true,
    val overlayNavigationBar: Boolean = false,
    val shouldDisplayNavigationIcon: Boolean = true,
    val autoPlayMedia: Boolean = true,
    val systemBarConfig: SystemBarConfig = SystemBarConfig(),
) : Parcelable {
    fun applyTo(webView: WebView) {
        webView.settings.mediaPlaybackRequiresUserGesture = !autoPlayMedia
    }
}

/**
 * Which system bars the fullscreen screen hides, and how a hidden bar comes back.
 */
@Parcelize
class SystemBarConfig @JvmOverloads constructor(
    val hideStatusBar: Boolean = false,
    val hideNavigationBar: Boolean = false,
    val behavior: Behavior = Behavior.SHOW_TRANSIENT_BARS_BY_SWIPE,
) : Parcelable {
    enum class Behavior(val value: Int) {
        SHOW_BARS_BY_TOUCH(WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_TOUCH),
        SHOW_BARS_BY_SWIPE(WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_SWIPE),
        SHOW_TRANSIENT_BARS_BY_SWIPE(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE),
    }
}
