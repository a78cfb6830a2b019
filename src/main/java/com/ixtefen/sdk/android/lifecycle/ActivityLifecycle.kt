/*
 * Extension properties that give any Activity a Lifecycle, a LifecycleOwner and a coroutine scope.
 * Each one gets its owner from ActivityLifecycleMonitor.getLifecycleOwner, so all three share the
 * same owner.
 */
package com.ixtefen.sdk.android.lifecycle

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

val Activity.lifecycle: Lifecycle
    get() = lifecycleOwner.lifecycle

val Activity.lifecycleOwner: LifecycleOwner
    get() = ActivityLifecycleMonitor.getLifecycleOwner(this)

val Activity.lifecycleScope: CoroutineScope
    get() = lifecycleOwner.lifecycleScope
