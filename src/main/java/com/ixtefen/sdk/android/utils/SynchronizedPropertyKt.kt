/*
 * Creates a SynchronizedProperty that locks on the receiver, for declarations like var x by
 * synchronizedProperty(0).
 */
@file:JvmName("SynchronizedPropertyKt")

package com.ixtefen.sdk.android.utils

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
internal fun <T> Any.synchronizedProperty(initialValue: T): SynchronizedProperty<T> {
    return SynchronizedProperty(lock = this, initialValue = initialValue)
}
