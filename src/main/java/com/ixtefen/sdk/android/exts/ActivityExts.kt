package com.ixtefen.sdk.android.exts

import android.app.Activity
import android.app.Application
import android.app.Fragment
import android.view.Window
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.annotation.StringRes
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycleCompat
import com.ixtefen.sdk.android.permission.PermissionRequest
import com.ixtefen.sdk.android.permission.PermissionResult
import com.ixtefen.sdk.android.permission.PermissionsFragment

/**
 * Runs [block] when this activity is destroyed; the returned register stops it.
 */
fun Activity.whenDestroy(block: (Activity) -> Unit): ActivityLifecycleCompat.ActivityLifecycleRegister =
    ActivityLifecycleCompat.observeActivityLifecycle(
        this,
        object : Application.ActivityLifecycleCallbacks by noOpDelegate() {
            override fun onActivityDestroyed(activity: Activity) = block(activity)
        }
    )

@Suppress("DEPRECATION")
fun Activity.addFragment(fragment: Fragment) {
    fragmentManager.beginTransaction().add(fragment, fragment::class.java.name).commitAllowingStateLoss()
}

/**
 * Handles back presses while the callback is enabled, as long as this activity lives.
 */
fun ComponentActivity.onBackPressed(
    enabled: Boolean = true,
    block: (OnBackPressedCallback) -> Unit
): OnBackPressedCallback = onBackPressedDispatcher.addCallback(this, enabled) { block(this) }

/**
 * Lays the action bar over the content; call it before the content is set.
 */
fun Activity.requestActionBarOverlay() {
    requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY)
}

/**
 * Asks for the permissions through a [PermissionsFragment], after the rationale when one is given.
 */
fun Activity.requestForPermissions(
    names: Array<String>,
    @StringRes rationale: Int,
    callback: (List<PermissionResult>) -> Unit
) {
    PermissionsFragment.request(this, PermissionRequest(names, rationale)) { callback(it) }
}
