/*
 * Maps a numeric platform id to the package names its app may be installed under, and reports the
 * first one that is installed, with its version name or version code. The other methods all go
 * through getInstalledPackageName. There, an empty string means either an unknown id or that
 * nothing is installed.
 */
package com.ixtefen.sdk.android.app

import com.ixtefen.sdk.android.utils.PackageManagerUtils

internal object AppManager {
    /**
     * @param platform platform type id, mapped to the packages its app may be installed as
     */
    fun getInstalledPackageName(platform: Int): String {
        val packages =
            when (platform) {
                // Packages are probed in array order, so if both listed packages are installed,
                // the first one is returned.
                3 -> arrayOf("com.facebook.katana", "com.facebook.lite")
                -3 -> arrayOf("com.whatsapp", "com.whatsapp.w4b")
                -4 -> arrayOf("org.telegram.messenger")
                11 -> arrayOf("com.twitter.android")
                15 -> arrayOf("com.ss.android.ugc.trill", "com.zhiliaoapp.musically")
                -5 -> arrayOf("com.instagram.android")
                5 -> arrayOf("com.vkontakte.android")
                6 -> arrayOf("jp.naver.line.android")
                else -> return ""
            }
        for (packageName in packages) {
            if (PackageManagerUtils.isPackageInstalled(packageName)) {
                return packageName
            }
        }
        return ""
    }

    fun getInstalledVersion(platform: Int): String {
        val packageName = getInstalledPackageName(platform)
        return if (packageName.isNotEmpty()) {
            PackageManagerUtils.getPackageVersion(packageName)
        } else {
            ""
        }
    }

    fun getInstalledVersionCode(platform: Int): Long {
        val packageName = getInstalledPackageName(platform)
        return if (packageName.isNotEmpty()) {
            PackageManagerUtils.getPackageVersionCode(packageName)
        } else {
            // Returns 0 when the id is unknown or no listed package is installed.
            0
        }
    }

    /**
     * @param platform platform type id, see [getInstalledPackageName]
     */
    fun isInstalled(platform: Int): Boolean {
        return getInstalledPackageName(platform).isNotEmpty()
    }
}
