/*
 * Registry of builders keyed by the class they produce. create returns the build result of the
 * first registered builder whose dataClass matches. It returns null when no builder matches, when
 * the builder returns null, or when the cast fails.
 */
package com.ixtefen.sdk.android.log

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

import kotlin.reflect.KClass

@JacocoExcludeGenerated
object LogMetadataFactory {

    private val builders = ArrayList<Builder<out LogMetadata>>()

    interface Builder<T: LogMetadata> {

        fun dataClass(): KClass<*>
        fun build(): T?
    }

    fun addBuilder(builder: Builder<out LogMetadata>) {
        builders.add(builder)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T: LogMetadata> create(clazz: KClass<T>): T? {
        val builder = builders.find { it.dataClass() == clazz }
        return builder?.build() as? T
    }
}
