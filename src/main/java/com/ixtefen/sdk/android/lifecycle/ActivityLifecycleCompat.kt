/*
 * Lets a caller observe the lifecycle callbacks of one specific Activity and detach later.
 * observeActivityLifecycle wraps the observer in a filter keyed by the activity's class name and
 * hash code. On Android 10 and above it registers that wrapper on the activity itself, and on
 * older versions on the application, then returns the wrapper as the unregister handle. The
 * wrapper compares every callback it receives against its key. On older versions it hears every
 * activity, so only the target activity reaches the observer. The wrapper detaches itself after
 * forwarding the target's destroy event.
 */
package com.ixtefen.sdk.android.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK

object ActivityLifecycleCompat {

    interface ActivityLifecycleRegister {

        fun unregister()
    }

    fun observeActivityLifecycle(
        activity: Activity,
        observer: Application.ActivityLifecycleCallbacks
    ): ActivityLifecycleRegister {
        // The key is the simple class name, a colon, then the hash code, for example
        // "MainActivity:12345". An anonymous class has a null simple name, so its name part is
        // empty, as in ":12345".
        val wrapper = ActivityLifecycleCallbackWrapper(
            key = "${activity::class.simpleName ?: ""}:${activity.hashCode()}",
            observer,
            unregisterAction = { wrapper ->
                if (BuildEnv.Version.isAndroid10orAbove()) {
                    activity.unregisterActivityLifecycleCallbacks(wrapper)
                } else {
                    MSDK.application.unregisterActivityLifecycleCallbacks(wrapper)
                }
            }
        )
        if (BuildEnv.Version.isAndroid10orAbove()) {
            activity.registerActivityLifecycleCallbacks(wrapper)
        } else {
            MSDK.application.registerActivityLifecycleCallbacks(wrapper)
        }
        return wrapper
    }

    private class ActivityLifecycleCallbackWrapper(
        private val key: String,
        private val observer: Application.ActivityLifecycleCallbacks,
        private var unregisterAction: ((ActivityLifecycleCallbackWrapper) -> Unit)?
    ) : Application.ActivityLifecycleCallbacks, ActivityLifecycleRegister {

        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            val activityKey = "${activity::class.simpleName ?: ""}:${activity.hashCode()}"
            if (key == activityKey) {
                observer.onActivityCreated(activity, bundle)
            }
        }

        /**
         * The destroy event is forwarded first and the wrapper unregisters afterwards, so the
         * observer still sees this final event.
         */
        override fun onActivityDestroyed(activity: Activity) {
            val activityKey = "${activity::class.simpleName ?: ""}:${activity.hashCode()}"
            if (key == activityKey) {
                observer.onActivityDestroyed(activity)
                unregister()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            val activityKey = "${activity::class.simpleName ?: ""}:${activity.hashCode()}"
            if (key == activityKey) {
                observer.onActivityPaused(activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            val activityKey = "${activity::class.simpleName ?: ""}:${activity.hashCode()}"
            if (key == activityKey) {
                observer.onActivityResumed(activity)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            val activityKey = "${activity::class.simpleName ?: ""}:${activity.hashCode()}"
            if (key == activityKey) {
                observer.onActivitySaveInstanceState(activity, outState)
            }
        }

        override fun onActivityStarted(activity: Activity) {
            val activityKey = "${activity::class.simpleName ?: ""}:${activity.hashCode()}"
            if (key == activityKey) {
                observer.onActivityStarted(activity)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            val activityKey = "${activity::class.simpleName ?: ""}:${activity.hashCode()}"
            if (key == activityKey) {
                observer.onActivityStopped(activity)
            }
        }

        /**
         * The removal runs at most once. Any later call finds the action null and does nothing,
         * whether that call comes from the caller or from onActivityDestroyed.
         */
        override fun unregister() {
            unregisterAction?.let {
                it(this)
                unregisterAction = null // Clear unregisterAction to avoid repeated unregister
            }
        }

    }

}
