package com.ixtefen.sdk.android.lifecycle

import androidx.lifecycle.Lifecycle

/**
 * Provides [LifecycleOwner] that's [INITIALIZED][Lifecycle.State.INITIALIZED] state by default
 */
internal class InitializedActivityLifecycleOwner : ActivityLifecycleOwner(Lifecycle.State.INITIALIZED)
