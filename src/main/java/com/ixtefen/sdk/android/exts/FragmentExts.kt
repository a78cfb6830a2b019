/*
 * Fragment helpers for both the AndroidX and the platform android.app Fragment classes. They read
 * orientation, chain custom back handling, remove a fragment from its manager, and launch intents
 * only after PackageManagerUtils.isIntentValid accepts them. The launch helpers return false and
 * start nothing when the intent is rejected.
 */
package com.ixtefen.sdk.android.exts

import android.content.Intent
import android.content.res.Configuration

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

import com.ixtefen.sdk.android.utils.PackageManagerUtils

@Suppress("DEPRECATION")
fun Fragment.isLandscape(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * After block runs, the callback is disabled and the back press is sent again, so it reaches the
 * next handler instead of looping into this callback. The callback therefore fires at most once.
 */
fun Fragment.onBackPressed(block: (OnBackPressedCallback) -> Unit) {
    val activity = requireActivity()
    activity.onBackPressed {
        block(it)
        it.isEnabled = false
        activity.onBackPressed()
    }
}

/**
 * Does nothing if the fragment is not attached. commitAllowingStateLoss lets the removal go
 * through after state has been saved, where commit would throw.
 */
fun Fragment.finish() {
    if (!isAdded) {
        return
    }
    parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
}

fun Fragment.startActivitySafely(intent: Intent): Boolean {
    if (!PackageManagerUtils.isIntentValid(intent)) {
        return false
    }
    startActivity(intent)
    return true
}

@Suppress("DEPRECATION")
fun android.app.Fragment.startActivityForResultSafely(intent: Intent, requestCode: Int): Boolean {
    if (!PackageManagerUtils.isIntentValid(intent)) {
        return false
    }
    startActivityForResult(intent, requestCode)
    return true
}

/**
 * Get Activity's orientation
 */
@Suppress("DEPRECATION")
fun android.app.Fragment.isLandscape(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

fun android.app.Fragment.finish() {
    if (!isAdded) {
        return
    }

    @Suppress("DEPRECATION")
    fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
}

fun android.app.Fragment.startActivitySafely(intent: Intent): Boolean {
    if (!PackageManagerUtils.isIntentValid(intent)) {
        return false
    }
    startActivity(intent)
    return true
}
