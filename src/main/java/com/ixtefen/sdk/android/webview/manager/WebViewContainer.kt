package com.ixtefen.sdk.android.webview.manager

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children

/**
 * Holds the web views shown over the game's content.
 */
internal class WebViewContainer(activity: Activity) : FrameLayout(activity) {

    /**
     * Hides the container when none of its web views is shown, so it doesn't cover the game.
     */
    fun hideIfNeeded() {
        if (children.none { it.visibility == View.VISIBLE }) visibility = View.GONE
    }
}
