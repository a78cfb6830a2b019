/*
 * Keeps callbacks in a thread-safe map and records each one's key in a Bundle under a fixed extra,
 * so getCallback and unregister, called later with that Bundle, find or remove the same callback.
 */
package com.ixtefen.sdk.android.activity

import android.app.Activity
import android.os.Bundle
import java.util.concurrent.ConcurrentHashMap

open class ActivityCallbackRegistry<T> {

    companion object {
        private const val EXTRA_CALLBACK_KEY = "EXTRA_CALLBACK_KEY"
    }

    private val callbacks = ConcurrentHashMap<String, T>()

    private fun getKey(bundle: Bundle): String? {
        return bundle.getString(EXTRA_CALLBACK_KEY)
    }

    fun getCallback(bundle: Bundle): T? {
        return callbacks[getKey(bundle)]
    }

    fun register(activity: Activity, bundle: Bundle, callback: T) {
        // The key joins the activity's class simple name and hash code, so different instances of
        // one class get separate entries.
        val key = "${activity::class.simpleName.orEmpty()}:${activity.hashCode()}"
        callbacks[key] = callback
        bundle.putString(EXTRA_CALLBACK_KEY, key)
    }

    fun unregister(bundle: Bundle) {
        callbacks.remove(getKey(bundle))
    }
}
