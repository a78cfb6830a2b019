package com.ixtefen.sdk.android.http

import android.content.Context
import android.telephony.TelephonyManager
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.deviceId.DeviceFingerprint
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.PackageManagerUtils

/**
 * Generate HttpRequest User-Agent
 */
internal object UserAgentGenerator {

    /**
     * Application specific element is a string contains alphanumeric and [space, ., -, _]
     * and does not end with a space
     */
    private val EXTRA_USER_AGENT_REGEX = Regex("^(?:[A-Za-z0-9_.\\- ]*[A-Za-z0-9_.\\-])?\$")

    /**
     * Yields "app <versionName> <versionCode>", e.g. "app 1.2.0 120".
     */
    private fun buildAppVersion(): String {
        val packageName = MSDK.application.packageName
        val appVersion = PackageManagerUtils.getPackageVersion(packageName)
        val appVersionCode = PackageManagerUtils.getPackageVersionCode(packageName)
        return "app $appVersion $appVersionCode"
    }

    private fun buildDeviceName(): String {
        /* Devices without telephony get an "unknown" suffix,
        to help to differentiate between wifi tablet and android phone
         */
        val manager = MSDK.application.getSystemService(Context.TELEPHONY_SERVICE)
                as? TelephonyManager
        // A missing TelephonyManager gives a null phone type, so no suffix is added.
        val extra = if (manager?.phoneType == TelephonyManager.PHONE_TYPE_NONE) {
            " unknown"
        } else {
            ""
        }
        // trim() keeps a blank device name from leaving a leading space.
        return "${DeviceFingerprint.deviceName}$extra".trim()
    }

    /**
     * Entries are joined with ';', so the regex rejects any entry containing one; "my-app 1.0"
     * passes, "x " and "a;b" are dropped.
     */
    private fun buildExtra(): Array<String> = MSDK.configs.extraUserAgent
        .filter { it.matches(EXTRA_USER_AGENT_REGEX) }
        .toTypedArray()

    /**
     * Generates the user agent format [NAME]/[VERSION](others)
     */
    fun generate(): String {
        val result = "%s/%s(%s)".format(
            LocaleUtils.getLocale(),
            "GarenaMSDK",
            MSDK.versionName,
            listOf(
                buildDeviceName(),
                "Android ${BuildEnv.Version.releaseName}".trim(),
                LocaleUtils.getLocale().language,
                LocaleUtils.getLocale().country.lowercase(),
                buildAppVersion(),
                *buildExtra()
            )
                .joinToString(separator = ";")
        )
        return result
    }
}
