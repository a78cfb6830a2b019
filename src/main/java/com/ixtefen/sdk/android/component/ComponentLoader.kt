/*
 * Finds implementations of a service type through java.util.ServiceLoader. It takes the class
 * loader from the type, then from this object, then the system loader.
 */
package com.ixtefen.sdk.android.component

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

import java.util.ServiceLoader

import kotlin.reflect.KClass

@JacocoExcludeGenerated
public object ComponentLoader {

    public fun <T : Any> getComponents(component: KClass<T>): Sequence<T> {
        var classLoader = component.java.classLoader
        if (classLoader == null) {
            classLoader = ComponentLoader::class.java.classLoader
        }
        if (classLoader == null) {
            classLoader = ClassLoader.getSystemClassLoader()
        }
        // Each call builds a new ServiceLoader whose lazy sequence creates providers only while
        // iterated.
        return ServiceLoader.load(component.java, classLoader).asSequence()
    }
}
