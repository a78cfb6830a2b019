/*
 * Window and WindowManager helpers that keep content above the soft keyboard and measure the
 * usable screen size. Both branch on Android 11: newer versions use window insets and window
 * metrics, older ones use the soft-input mode and the default display. getWindowManager supplies
 * the manager that the size helpers take.
 */
package com.ixtefen.sdk.android.exts

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.graphics.Insets
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

fun Window.adjustInputResize(rootView: View) {
    if (BuildEnv.Version.isAndroid11orAbove()) {
        // The window draws behind the system bars, so the insets listener below must make room for
        // the keyboard itself.
        WindowCompat.setDecorFitsSystemWindows(this, false)
        // The starting padding is captured once, so repeated inset callbacks set the padding again
        // instead of adding to it.
        val initialPaddingBottom = rootView.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, windowInsets ->
            val imeAnimation = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
            rootView.setPaddingRelative(
                rootView.paddingStart,
                rootView.paddingTop,
                rootView.paddingEnd,
                initialPaddingBottom + imeAnimation.bottom
            )
            // The IME insets are returned as consumed, so child views do not apply the keyboard
            // offset a second time.
            WindowInsetsCompat.Builder(windowInsets)
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.NONE)
                .build()
        }
    } else {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}


fun WindowManager.getScreenHeight(): Int {
    return getSize(this).y
}

fun WindowManager.getScreenWidth(): Int {
    return getSize(this).x
}

@JacocoExcludeGenerated
fun getSize(windowManager: WindowManager?): Point {
    if (windowManager == null) {
        return Point()
    }
    return if (BuildEnv.Version.isAndroid11orAbove()) {
        val windowsInsetsCompat =
            windowManager.currentWindowMetrics.windowInsets
        val navigationBarsCompat =
            Insets.toCompatInsets(windowsInsetsCompat.getInsets(WindowInsets.Type.navigationBars()))
        var finalInsets = navigationBarsCompat
        // The per-side maximum of the navigation-bar and cutout insets is taken. With bounds of
        // 1080x2400, a 48 bottom bar and an 80 top cutout, the result is 1080x2272.
        windowsInsetsCompat.displayCutout?.let { d ->
            finalInsets = Insets.max(
                finalInsets,
                Insets.of(d.safeInsetLeft,
                    d.safeInsetTop,
                    d.safeInsetRight,
                    d.safeInsetBottom
                )
            )
        }
        val left: Int = finalInsets.left + finalInsets.right
        val top: Int = finalInsets.top + finalInsets.bottom
        Point(
            windowManager.currentWindowMetrics.bounds.width() - left,
            windowManager.currentWindowMetrics.bounds.height() - top,
        )
    } else {
        val point = Point()
        // Below Android 11 the default display's size is used directly.
        windowManager.defaultDisplay.getSize(point)
        point
    }
}

fun Context.getWindowManager(): WindowManager? {
    // An Activity returns its own window manager; other contexts fall back to the system service,
    // and a failed cast gives null.
    return if (this is Activity) {
        windowManager
    } else {
        getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    }
}
