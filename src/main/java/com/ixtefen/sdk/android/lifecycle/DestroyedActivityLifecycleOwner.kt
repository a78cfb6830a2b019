package com.ixtefen.sdk.android.lifecycle

import androidx.lifecycle.Lifecycle

/**
 * Provides [LifecycleOwner] that's [DESTROYED][Lifecycle.State.DESTROYED] state by default
 */
internal class DestroyedActivityLifecycleOwner : ActivityLifecycleOwner(Lifecycle.State.DESTROYED)
