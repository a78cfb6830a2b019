package com.ixtefen.sdk.android.component

import kotlin.reflect.KClass

/**
 * The deeplink receivers component.
 */
interface DeeplinkComponent : PlatformComponent {
    /**
     * The receivers are used to handle deeplinks on runtime.
     */
    val deeplinkReceivers: Set<KClass<*>>
}
