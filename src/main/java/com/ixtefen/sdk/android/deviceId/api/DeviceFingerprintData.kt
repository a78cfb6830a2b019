/*
 * Gathers device and build attributes into one Gson-serialized object that becomes the data
 * payload of device-id requests. Constructor parameters default to values read from
 * DeviceFingerprint, so a no-argument call captures the current device. The body properties are
 * always read in init from MSDK.application and cannot be passed in. JSON keys come from each
 * SerializedName, not from the Kotlin property names.
 */
package com.ixtefen.sdk.android.deviceId.api

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.deviceId.DeviceFingerprint
import com.google.gson.annotations.SerializedName

/**
 * Any constructor value can be replaced by the caller. The SDK version and build date are
 * converted with toString, so every field in this group serializes as a JSON string.
 */
class DeviceFingerprintData(
    @SerializedName("random_uuid") val randomUUID: String = DeviceFingerprint.randomUUID,
    @SerializedName("fingerprint") val fingerprint: String = DeviceFingerprint.fingerprint,
    @SerializedName("android_version_release") val androidReleaseVersion: String = DeviceFingerprint.androidReleaseVersion,
    @SerializedName("android_version_sdk") val androidSdkVersion: String = DeviceFingerprint.androidSdkVersion.toString(),
    @SerializedName("model") val model: String = DeviceFingerprint.deviceName,
    @SerializedName("brand") val brand: String = DeviceFingerprint.brandName,
    @SerializedName("product_name") val productName: String = DeviceFingerprint.productName,
    @SerializedName("build_date") val buildDate: String = DeviceFingerprint.buildDate.toString(),
    @SerializedName("build_id") val buildId: String = DeviceFingerprint.buildId,
    @SerializedName("build_display") val buildDisplay: String = DeviceFingerprint.buildDisplay,
    @SerializedName("cpu_abis") val cpuABIs: String = DeviceFingerprint.cpuABIs,
    @SerializedName("soc_manufacturer") val socManufacturer: String = DeviceFingerprint.socManufacturer,
    @SerializedName("soc_model") val socModel: String = DeviceFingerprint.socModel,
    @SerializedName("hardware") val hardware: String = DeviceFingerprint.hardware,
) {
    /**
     * These seven identifiers are not constructor parameters, so callers cannot override them, and
     * each is assigned exactly once in init.
     */
    @SerializedName("android_id")
    val androidId: String
    @SerializedName("gcbooster_uuid")
    val gcboosterUUID: String
    @SerializedName("key_mqs_uuid")
    val mqsUUID: String
    @SerializedName("ad_aaid")
    val adAAID: String
    @SerializedName("imei")
    val imei: String
    @SerializedName("drm_id")
    val drmID: String
    @SerializedName("drm_vendor")
    val drmVendor: String

    /**
     * init runs on every construction, so each new instance reads all identifiers again.
     * DeviceIdApi builds instances only after its privacy check passes.
     */
    init {
        val context = MSDK.application
        androidId = DeviceFingerprint.getAndroidId(context)
        gcboosterUUID = DeviceFingerprint.getGcboosterUUID(context)
        mqsUUID = DeviceFingerprint.getMqsUUID(context)
        adAAID = DeviceFingerprint.getAdAAID(context)
        imei = DeviceFingerprint.getImei(context)
        // The DRM handle may be absent; it is closed after reading either way.
        DeviceFingerprint.getDRM().use { drm ->
            drmID = drm?.getUID() ?: ""
            // With no DRM handle, both values become an empty string rather than null, which keeps
            // the non-null String types.
            drmVendor = drm?.getVendor() ?: ""
        }
    }
}
