package com.ixtefen.sdk.android.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * Lifecycle holder for [Activity]
 *
 * [Lifecycle.Event] would be processed accordingly
 *
 * @param initialState Initial lifecycle
 */
open class ActivityLifecycleOwner(
    initialState: Lifecycle.State
) : LifecycleOwner {

    private val lifecycleRegistry by lazy { LifecycleRegistry(this) }

    override val lifecycle: LifecycleRegistry
        get() = lifecycleRegistry

    init {
        // LifecycleRegistry does not accept a direct move from INITIALIZED to DESTROYED. The
        // registry is therefore walked up to RESUMED first.
        if (initialState == Lifecycle.State.DESTROYED) {
            // Step through the intermediate states before reaching DESTROYED
            arrayOf(
                Lifecycle.State.CREATED,
                Lifecycle.State.STARTED,
                Lifecycle.State.RESUMED,
                Lifecycle.State.DESTROYED
            ).forEach { state ->
                lifecycleRegistry.currentState = state
            }
        } else {
            // Any other state, for example INITIALIZED, is set directly without stepping.
            lifecycleRegistry.currentState = initialState
        }
    }

}
