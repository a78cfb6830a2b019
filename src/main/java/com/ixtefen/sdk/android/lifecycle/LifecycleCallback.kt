/*
 * Turns each activity callback into the matching Lifecycle.Event on one LifecycleRegistry, so the
 * observers of that registry follow the activity. The save-instance-state callback is left to the
 * delegate from noOpDelegate().
 */
package com.ixtefen.sdk.android.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import com.ixtefen.sdk.android.exts.noOpDelegate

/**
 * Process [LifecycleRegistry] accordingly when activity lifecycle handling
 */
open class LifecycleCallback(
    private val lifecycleRegistry: LifecycleRegistry
) : Application.ActivityLifecycleCallbacks by noOpDelegate() {

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onActivityStarted(activity: Activity) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onActivityResumed(activity: Activity) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onActivityPaused(activity: Activity) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    override fun onActivityStopped(activity: Activity) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    /**
     * ON_DESTROY moves the registry to DESTROYED. When this callback is attached through
     * ActivityLifecycleCompat, this is the last event it gets, because the wrapper unregisters
     * right after forwarding it.
     */
    override fun onActivityDestroyed(activity: Activity) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

}
