package com.ixtefen.sdk.android.component

import p9.KClassRef

/**
 * The deeplink receivers component.
 */
interface DeeplinkComponent : PlatformComponent {
    /**
     * The receivers are used to handle deeplinks on runtime.
     */
    val deeplinkReceivers: Set<KClassRef>
}
