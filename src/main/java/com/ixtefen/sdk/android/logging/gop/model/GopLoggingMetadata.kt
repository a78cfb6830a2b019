package com.ixtefen.sdk.android.logging.gop.model

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.utils.MetaDataProvider

/**
 * Who and what a minute's log upload comes from.
 */
@JacocoExcludeGenerated
data class GopLoggingMetadata(
    val loginOpenId: String?,
    val loginPlatformType: String,
    val loginPlatformAppInstalled: Int,
    val appId: Int = MetaDataProvider.appIdInt,
    val deviceId: String = DeviceIdManager.getLegacyDeviceId().toString(),
    val sdkVersion: String = MSDK.versionName,
) {
    /**
     * The upload's form fields; an unknown open id is left out.
     */
    fun fieldMap(): Map<String, Any> = listOfNotNull(
        loginOpenId?.let { "open_id" to it },
        "platform" to loginPlatformType,
        "platform_app_installed" to loginPlatformAppInstalled,
        "app_id" to appId,
        "device_id" to deviceId,
        "sdk_version" to sdkVersion,
    ).toMap()
}
