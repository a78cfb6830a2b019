/*
 * Reports whether the running app is debuggable by testing the FLAG_DEBUGGABLE bit of
 * MSDK.application's flags. It also compares the device's Build.VERSION.SDK_INT against fixed API
 * levels. isDebuggable reads MSDK.application, so that property must be set before it is called.
 */
package com.ixtefen.sdk.android

import android.content.pm.ApplicationInfo
import android.os.Build
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
object BuildEnv {
    fun isDebuggable(): Boolean {
        // Kotlin binds the infix and tighter than !=, so this reads as (flags and FLAG_DEBUGGABLE)
        // != 0.
        return MSDK.application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    @JacocoExcludeGenerated
    object Version {
        const val ANDROID_5 = 21
        const val ANDROID_6 = 23
        const val ANDROID_7 = 24
        const val ANDROID_8 = 26
        const val ANDROID_9 = 28
        const val ANDROID_10 = 29
        const val ANDROID_11 = 30
        const val ANDROID_12 = 31
        const val ANDROID_13 = 33
        const val ANDROID_15 = 35

        /**
         * Both getters read Build.VERSION on every access rather than caching a value.
         */
        val sdkInt: Int get() = Build.VERSION.SDK_INT
        val releaseName: String get() = Build.VERSION.RELEASE

        /**
         * Strict comparison: this is false on API 21 itself and true from API 22.
         */
        fun isAndroid5Above(): Boolean = sdkInt > 21
        fun isAndroid6orAbove(): Boolean = sdkInt >= 23
        fun isAndroid7orAbove(): Boolean = sdkInt >= 24

        fun isAndroid9orAbove(): Boolean = sdkInt >= 28
        fun isAndroid10orAbove(): Boolean = sdkInt >= 29
        fun isAndroid11orAbove(): Boolean = sdkInt >= 30
        fun isAndroid12orAbove(): Boolean = sdkInt >= 31
        fun isAndroid13orAbove(): Boolean = sdkInt >= 33
        fun isAndroid15orAbove(): Boolean = sdkInt >= 35

        fun isAndroid8orAbove(): Boolean = sdkInt >= 26
        /**
         * Strict comparison: on API 26 this is false, while isAndroid8orAbove is true.
         */
        fun isAndroid8Above(): Boolean = sdkInt > 26
    }
}
