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
 * Every getter returns a default ("", 0, 0L or null) until the privacy policy is agreed, so no
 * device data is read before consent.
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
    fun getBrandName(): String = getStringField { Build.MANUFACTURER }

    @JacocoExcludeGenerated
    fun getDeviceName(): String = getStringField { Build.MODEL }

    @JacocoExcludeGenerated
    fun getProductName(): String = getStringField { Build.PRODUCT }

    @JacocoExcludeGenerated
    fun getHardware(): String = getStringField { Build.HARDWARE }

    @JacocoExcludeGenerated
    fun getFingerprint(): String = getStringField { Build.FINGERPRINT }

    @JacocoExcludeGenerated
    fun getBuildId(): String  = getStringField { Build.ID }

    @JacocoExcludeGenerated
    fun getAndroidReleaseVersion(): String = getStringField { Build.VERSION.RELEASE }

    @JacocoExcludeGenerated
    fun getAndroidSdkVersion(): Int = getField(0) { Build.VERSION.SDK_INT }

    @JacocoExcludeGenerated
    fun getBuildDate(): Long = getField(0L) { Build.TIME }

    @JacocoExcludeGenerated
    fun getCpuABIs(): String = getStringField {
        // For example, two ABIs become "arm64-v8a,armeabi-v7a".
        Build.SUPPORTED_ABIS.joinToString(",")
    }

    @JacocoExcludeGenerated
    fun getBuildDisplay(): String = getStringField { Build.DISPLAY }

    @JacocoExcludeGenerated
    fun getSocManufacturer(): String =
        if (BuildEnv.Version.isAndroid12orAbove()) getStringField { Build.SOC_MANUFACTURER } else ""

    @JacocoExcludeGenerated
    fun getSocModel(): String =
        if (BuildEnv.Version.isAndroid12orAbove()) getStringField { Build.SOC_MODEL } else ""

    /**
     *dynamic
     */
    private fun Context.getSettingField(name: String): String =
        try {
            // Any exception from the settings lookup yields an empty string instead of
            // propagating.
            getStringField { Settings.Secure.getString(contentResolver, name) }
        } catch (e: Exception) {
            ""
        }

    fun getAndroidId(context: Context): String = context.getSettingField(Settings.Secure.ANDROID_ID)

    @SuppressLint("HardwareIds", "MissingPermission")
    fun getImei(context: Context): String = getField("") {
        // Without the phone-state permission the telephony service is never queried; a
        // SecurityException also falls back to empty.
        if (PermissionUtils.checkReadPhoneStatePermission(context)) {
            try {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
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
     * MediaDRM is only constructed after consent; otherwise null is returned.
     */
    fun getDRM(): MediaDRM? = getField(null) { MediaDRM() }

    fun getRandomUUID(): String = getStringField {
        // Created on first call after consent and persisted, so later calls return the same value;
        // a stored empty value is replaced with a new one.
        with(getCryptoSharedPreferences(MSDK.application, MSDK.getStorageNamePrefix())) {
            val storeUuid = getString("uuid", "")
            if (storeUuid.isNullOrEmpty()) {
                val uuid = UUID.randomUUID().toString()
                val editor = edit()
                editor.putString("uuid", uuid)
                editor.apply()
                uuid
            } else {
                storeUuid
            }
        }
    }
}
