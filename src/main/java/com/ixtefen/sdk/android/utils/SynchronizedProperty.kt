/*
 * Backs a var with a field whose reads and writes each run inside synchronized(lock), so all
 * properties sharing one lock object are serialized with each other. A read followed by a write is
 * still two separate locked steps.
 */
package com.ixtefen.sdk.android.utils

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property delegate that uses a synchronized block to get/set the value.
 */
@JacocoExcludeGenerated
internal class SynchronizedProperty<T>(
    private val lock: Any,
    initialValue: T,
) : ReadWriteProperty<Any?, T> {
    private var synchronizedValue: T = initialValue

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return synchronized(lock) { synchronizedValue }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        synchronized(lock) {
            synchronizedValue = value
        }
    }
}
