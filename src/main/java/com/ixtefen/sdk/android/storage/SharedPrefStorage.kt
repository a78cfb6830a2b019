/*
 * Provides synchronous Storage over SharedPreferences of MSDK.application, encrypted through
 * getCryptoSharedPreferences unless disabled. Write, delete and clear use apply(), which updates
 * memory at once and persists in the background. As a result, write returns true without knowing
 * whether the data reached disk.
 */
package com.ixtefen.sdk.android.storage

import android.content.Context
import android.content.SharedPreferences
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.getCryptoSharedPreferences

internal class SharedPrefStorage(fileName: String, isEncrypted: Boolean = true) : Storage {

    private val sp: SharedPreferences =
        if (isEncrypted) {
            MSDK.application.getCryptoSharedPreferences(fileName)
        } else {
            MSDK.application.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        }

    override fun read(): Map<String, String> {
        val spMap = sp.all
        // Every stored value is turned to text with toString, so non-string entries in the same
        // file are returned as text as well.
        return spMap.mapValues { (_, v) -> v.toString() }
    }

    override fun read(key: String): String {
        // A missing key gives an empty string, never null.
        return sp.getString(key, "") ?: ""
    }

    override fun write(map: Map<String, String>): Boolean {
        sp.edit().apply {
            map.forEach { (k, v) ->
                putString(k, v.serialize())
            }
            apply()
        }
        return true
    }

    override fun clear() {
        sp.edit().apply {
            clear()
            apply()
        }
    }

    override fun delete(vararg keys: String) {
        sp.edit().apply {
            keys.forEach { remove(it) }
            apply()
        }
    }

    private fun Any.serialize() =
        when (this) {
            is String -> this
            else -> ""
        }
}
