/*
 * Reads host-app resources by name at runtime. Each typed getter calls getResourceValue, which
 * resolves the name in the package from getResourcePackageName and yields null when getIdentifier
 * returns 0, so the getter falls back to its default.
 */
package com.ixtefen.sdk.android.utils

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.ixtefen.sdk.android.MSDK

internal object ResourceUtils {
    /**
     * Prefers the package that owns the app icon resource, which can differ from the application
     * package name.
     */
    private fun getResourcePackageName(resources: Resources): String {
        val packageInfo = with(MSDK.application) {
            if (applicationInfo.icon > 0) {
                resources.getResourcePackageName(applicationInfo.icon)
            } else {
                packageName
            }
        }
        return packageInfo
    }

    @SuppressLint("DiscouragedApi")
    private fun <T> getResourceValue(name: String, type: String, function: (resId:Int) -> T): T? {
        val resources = MSDK.application.resources
        val packageName = getResourcePackageName(resources)
        val resId = resources.getIdentifier(name, type, packageName)
        if (resId == 0) {
            return null
        }
        return function.invoke(resId)
    }

    /**
     * Without a bool resource, a string resource with the same key is parsed: "TRUE" gives true
     * and "yes" gives false; with neither, the default round-trips through toString.
     */
    fun getBooleanResourceValue(key: String, default: Boolean = false): Boolean {
        return getResourceValue(key, "bool") { resId ->
            MSDK.application.resources.getBoolean(resId)
        } ?: getStringResourceValue(key, default.toString()).toBoolean()
    }

    /**
     * A null drawable from ContextCompat also falls back to default.
     */
    fun getDrawableResourceValue(key: String, default: Drawable? = null): Drawable? {
        return getResourceValue(key, "drawable") { resId ->
            MSDK.application.let { ContextCompat.getDrawable(it, resId) }
        } ?: default
    }

    fun getIntegerResourceValue(key: String, default: Int = -1): Int {
        return getResourceValue(key, "integer") { resId ->
            MSDK.application.resources.getInteger(resId)
        } ?: default
    }

    /**
     * Exceptions, such as an unknown id, yield an empty string.
     */
    fun getResourceFileName(resId: Int): CharSequence = runCatching {
        val values = TypedValue()
        MSDK.application.resources.getValue(resId, values, true)
        values.string
    }.getOrDefault("")

    fun getStringResourceValue(key: String, defaultValue: String = ""): String {
        return getResourceValue(key, "string") { resId ->
            MSDK.application.resources.getString(resId)
        } ?: defaultValue
    }
}
