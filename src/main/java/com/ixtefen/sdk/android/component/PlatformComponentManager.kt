/*
 * Loads platform components through ComponentLoader, optionally keeps only those matching a
 * platform type, and runs initializePlatform with the application context once per class name. The
 * flags live in a shared map, and the check-then-set is synchronized.
 */
package com.ixtefen.sdk.android.component

import com.ixtefen.sdk.android.MSDK

import java.util.concurrent.ConcurrentHashMap

import kotlin.reflect.KClass

public object PlatformComponentManager {

    private val platformInitialStates: ConcurrentHashMap<String, Boolean> =
        ConcurrentHashMap<String, Boolean>()

    @Synchronized
    private fun <T : PlatformComponent> initializePlatformIfNeeded(component: T) {
        component.javaClass.name.let { className ->
            if (true != platformInitialStates[className]) {
                component.initializePlatform(MSDK.application)
                platformInitialStates[className] = true
            }
        }
    }

    public fun <T : PlatformComponent> getComponents(
        platform: Int,
        componentClass: KClass<T>
    ): Sequence<T> {
        return ComponentLoader.getComponents<T>(componentClass)
            .filter { it.match(platform) }
            .onEach { initializePlatformIfNeeded(it) }
    }

    public fun <T : PlatformComponent> getComponents(
        componentClass: KClass<T>
    ): Sequence<T> {
        return ComponentLoader.getComponents<T>(componentClass)
            .onEach { initializePlatformIfNeeded(it) }
    }
}
