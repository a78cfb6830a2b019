/*
 * Keeps one LifecycleOwner for each activity that is not itself a LifecycleOwner, keyed like
 * ActivityLifecycleCompat's wrapper by simple class name and hash code. A new owner starts at
 * INITIALIZED and is driven by a LifecycleCallback attached through ActivityLifecycleCompat.
 * onActivityDestroyed drops the map entry, so a later activity with the same key gets a fresh
 * owner.
 */
package com.ixtefen.sdk.android.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.ixtefen.sdk.android.exts.noOpDelegate
import java.util.concurrent.ConcurrentHashMap

/**
 * Monitor activity lifecycle scope and `LifecycleOwner`
 */
internal object ActivityLifecycleMonitor : Application.ActivityLifecycleCallbacks by noOpDelegate() {

    private val owners = ConcurrentHashMap<String, ActivityLifecycleOwner>()

    fun getLifecycleOwner(activity: Activity): LifecycleOwner {
        if (activity is LifecycleOwner) return activity
        val key = "${activity::class.simpleName ?: ""}:${activity.hashCode()}"
        val lifecycleOwner = owners[key]
        if (lifecycleOwner != null) return lifecycleOwner

        // An activity that is destroyed or finishing gets a fresh owner that is already at
        // DESTROYED. That owner is neither cached nor observed.
        if (activity.isDestroyed || activity.isFinishing) {
            return DestroyedActivityLifecycleOwner()
        }
        val owner = InitializedActivityLifecycleOwner()
        owners[key] = owner
        val registry = owner.lifecycle
        ActivityLifecycleCompat.observeActivityLifecycle(
            activity, LifecycleCallback(registry)
        )
        return owner
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        // ON_CREATE is sent only while the owner is still INITIALIZED. This keeps an owner that
        // its LifecycleCallback has already moved from receiving a second create.
        val owner = getLifecycleOwner(activity)
        (owner as? ActivityLifecycleOwner)
            ?.takeIf { it.lifecycle.currentState == Lifecycle.State.INITIALIZED }
            ?.lifecycle
            ?.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onActivityDestroyed(activity: Activity) {
        val key = "${activity::class.simpleName ?: ""}:${activity.hashCode()}"
        owners.remove(key)
    }

}
