/*
 * Holds lowercase region codes and String helpers for comparing regions.
 */
package com.ixtefen.sdk.android.model

import com.ixtefen.sdk.android.utils.LocaleUtils

internal object LocaleRegion {
    const val VN = "vn"
    const val CN = "cn"
    const val BR = "br"
    const val US = "us"
    const val KR = "kr"

    /** Fallback default device locale if empty region */
    fun String.normalizedRegion(): String {
        // An empty region falls back to the device locale's country.
        if (isEmpty()) {
            return LocaleUtils.getLocale().country
        }

        return this
    }

    /**
     * Comparison ignores case, so "US" matches US. With no regions passed, it returns false.
     */
    fun String.isRegion(vararg regions: String): Boolean = regions.any { this.equals(it, true) }
}
