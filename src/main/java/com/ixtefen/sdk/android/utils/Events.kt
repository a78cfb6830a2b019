/*
 * Integer event ids of the kind EventBus.sendEvent takes.
 */
package com.ixtefen.sdk.android.utils

internal object Events {
    const val LOGIN = 1
    const val LOGOUT = 2
    const val CONFIG_CHANGED = 3
}
