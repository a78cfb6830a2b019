package com.ixtefen.sdk.android.deviceId.api

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

/**
 * The server's device id, to be refreshed after [nextRefreshTimeInSeconds] (epoch seconds); the
 * defaults mean "none yet".
 */
@JacocoExcludeGenerated
class DeviceIdResponse(
    @SerializedName("device_id") val deviceId: String = "",
    @SerializedName("next_refresh_time") val nextRefreshTimeInSeconds: Long = 0,
)
