/*
 * Coroutine helpers. One picks a scope for a Context, another falls back to GlobalScope when a
 * scope is no longer active, and two resume wrappers do nothing for inactive continuations and
 * swallow the IllegalStateException from a second resume.
 */
package com.ixtefen.sdk.android.exts

import android.app.Activity
import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.lifecycle.lifecycleScope as activityLifecycleScope

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive

/**
 * LifecycleOwner is checked first, so an Activity that is also a LifecycleOwner gets the androidx
 * scope. Any other context gets GlobalScope, which is not cancelled along with that context.
 */
val Context.coroutineScope: CoroutineScope
    get() = when (this) {
        is LifecycleOwner -> lifecycleScope
        is Activity -> activityLifecycleScope
        else -> GlobalScope
    }

/**
 * Launching in a cancelled scope yields an already cancelled job, so GlobalScope is used instead.
 */
internal fun CoroutineScope.orGlobal(): CoroutineScope = if (isActive) this else GlobalScope

@JacocoExcludeGenerated
internal fun <T> CancellableContinuation<T>.safeResume(value: T) {
    if (isActive) {
        try {
            resume(value)
        } catch (ex: IllegalStateException) {
            // Ignored: the continuation may already be resumed
        }
    }
}

@JacocoExcludeGenerated
internal fun <T> CancellableContinuation<T>.safeResumeWithException(exception: Throwable) {
    if (isActive) {
        try {
            resumeWithException(exception)
        } catch (ex: IllegalStateException) {
            // Ignored: the continuation may already be resumed
        }
    }
}
