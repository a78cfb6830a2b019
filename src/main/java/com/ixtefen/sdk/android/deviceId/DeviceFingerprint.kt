/*
 * Collects device and build identifiers and returns a neutral default (empty string, zero or null)
 * unless the privacy policy has been agreed. Every value passes through getField, which runs the
 * supplied lambda only after that consent check, so no platform lookup happens before agreement.
 * Static build facts come from Build, per-device settings come from Settings.Secure, the IMEI also
 * needs the phone-state permission, and randomUUID is generated once and kept in encrypted
 * preferences.
 */
package com.ixtefen.sdk.android.deviceId

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.getCryptoSharedPreferences
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.permission.PermissionUtils
import com.ixtefen.sdk.android.privacy.PrivacyPolicyManager
import java.util.UUID

/**
 * Each property is a computed getter with no backing field, so consent is checked again on every
 * read and no value is cached here.
 */
object DeviceFingerprint {

    /**
     * Get detail value when agreed with privacy policy
     * Or else return the default value
     */
    private fun <T> getField(defValue: T, f: () -> T): T =
            if (PrivacyPolicyManager.isAgreed()) f.invoke()
            else defValue

    private fun getStringField(f: () -> String): String = getField("", f)

    /**
     *static field
     */
    @JacocoExcludeGenerated
    val brandName: String get() = getStringField { Build.MANUFACTURER }

    @JacocoExcludeGenerated
    val deviceName: String get() = getStringField { Build.MODEL }

    @JacocoExcludeGenerated
    val productName: String get() = getStringField { Build.PRODUCT }

    @JacocoExcludeGenerated
    val hardware: String get() = getStringField { Build.HARDWARE }

    @JacocoExcludeGenerated
    val fingerprint: String get() = getStringField { Build.FINGERPRINT }

    @JacocoExcludeGenerated
    val buildId: String get() = getStringField { Build.ID }

    @JacocoExcludeGenerated
    val androidReleaseVersion: String get() = getStringField { Build.VERSION.RELEASE }

    /**
     * Zero is the default when consent is missing.
     */
    @JacocoExcludeGenerated
    val androidSdkVersion: Int get() = getField(0) { Build.VERSION.SDK_INT }

    @JacocoExcludeGenerated
    val buildDate: Long get() = getField(0L) { Build.TIME }

    @JacocoExcludeGenerated
    val cpuABIs: String get() = getStringField {
        // For example, two ABIs arm64-v8a and armeabi-v7a give "arm64-v8a,armeabi-v7a".
        Build.SUPPORTED_ABIS.joinToString(",")
    }

    @JacocoExcludeGenerated
    val buildDisplay: String get() = getStringField { Build.DISPLAY }

    /**
     * The version check sits outside getField, so below Android 12 the result is "" even with
     * consent, because Build.SOC_MANUFACTURER and Build.SOC_MODEL only exist from that release on.
     */
    @JacocoExcludeGenerated
    val socManufacturer: String get() =
        if (BuildEnv.Version.isAndroid12orAbove()) getStringField { Build.SOC_MANUFACTURER } else ""

    @JacocoExcludeGenerated
    val socModel: String get() =
        if (BuildEnv.Version.isAndroid12orAbove()) getStringField { Build.SOC_MODEL } else ""

    /**
     *dynamic
     */
    private fun Context.getSettingField(name: String): String =
        try {
            // Any exception from the lookup is turned into "".
            getStringField { Settings.Secure.getString(contentResolver, name) }
        } catch (e: Exception) {
            ""
        }

    fun getAndroidId(context: Context): String = context.getSettingField(Settings.Secure.ANDROID_ID)

    @SuppressLint("HardwareIds", "MissingPermission")
    fun getImei(context: Context): String = getField("") {
        // Without the permission the lambda skips to the final "".
        if (PermissionUtils.checkReadPhoneStatePermission(context)) {
            try {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                // return@getField leaves only the lambda, and a missing service or null id yields
                // "".
                return@getField telephonyManager?.getDeviceId() ?: ""
            } catch (e: SecurityException) {
                // not allowed to read the device id; fall back to empty
            }
        }
        ""
    }

    fun getAdAAID(context: Context): String = context.getSettingField("ad_aaid")

    fun getGcboosterUUID(context: Context): String = context.getSettingField("gcbooster_uuid")

    fun getMqsUUID(context: Context): String = context.getSettingField("key_mqs_uuid")

    /**
     * Without consent no MediaDRM is created and the caller gets null.
     */
    internal fun getDRM(): MediaDRM? = getField(null) { MediaDRM() }

    val randomUUID: String get() = getStringField {
        // The store name takes the SDK prefix, so the uuid key sits in the SDK's own preferences.
        with(MSDK.application.getCryptoSharedPreferences(MSDK.getStorageNamePrefix())) {
            val storeUuid = getString("uuid", "")
            // True on first use, or after the stored entry is cleared, so a new id is made and
            // saved.
            if (storeUuid.isNullOrEmpty()) {
                val uuid = UUID.randomUUID().toString()
                val editor = edit()
                editor.putString("uuid", uuid)
                // apply writes in the background, but the in-memory preferences already hold the
                // value, so later reads return this same id.
                editor.apply()
                uuid
            } else {
                storeUuid
            }
        }
    }
}
