package com.ixtefen.sdk.android.exts

import java.lang.reflect.Proxy

/**
 * An implementation of the interface [T] whose methods do nothing and return null, for use with
 * `by` so that only the overridden methods act.
 */
inline fun <reified T : Any> noOpDelegate(): T {
    val type = T::class.java
    return Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, _, _ -> null } as T
}
