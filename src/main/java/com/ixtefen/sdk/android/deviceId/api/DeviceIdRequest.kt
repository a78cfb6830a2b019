/*
 * Base request body for device-id generation. appId defaults to MetaDataProvider.appIdInt, so
 * callers normally pass only data.
 */
package com.ixtefen.sdk.android.deviceId.api

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
open class DeviceIdRequest(
    @SerializedName("app_id") val appId: Int = MetaDataProvider.appIdInt,
    @SerializedName("data") val data: DeviceFingerprintData,
)
