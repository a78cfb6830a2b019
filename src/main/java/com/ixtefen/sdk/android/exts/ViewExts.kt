/*
 * Detaches a view; a parent that is absent or not a ViewGroup leaves it as is.
 */
package com.ixtefen.sdk.android.exts

import android.view.View
import android.view.ViewGroup

fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}
