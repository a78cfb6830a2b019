package com.ixtefen.sdk.android.deviceId.api

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

/**
 * Serializes as the parent's app_id and data fields, plus device_id naming the existing id.
 */
@JacocoExcludeGenerated
class DeviceIdRefreshRequest(
    data: DeviceFingerprintData,
    @SerializedName("device_id") val deviceId: String,
) : DeviceIdRequest(
    data = data
)
