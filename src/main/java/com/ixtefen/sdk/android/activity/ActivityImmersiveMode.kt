package com.ixtefen.sdk.android.activity

import android.app.Activity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Hides the system bars of [activity] while entered; a swipe shows them for a moment.
 */
open class ActivityImmersiveMode(private val activity: Activity) {

    private val controller: WindowInsetsControllerCompat
        get() = WindowCompat.getInsetsController(activity.window, activity.window.decorView)

    open fun enter() {
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }

    open fun exit() {
        controller.show(WindowInsetsCompat.Type.systemBars())
    }
}
