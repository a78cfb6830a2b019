/*
 * Wraps an Android MediaDrm session for a fixed scheme UUID and exposes its vendor string and its
 * device-unique id as hex. If construction fails the session is null. Both getters then return an
 * empty string, as they also do on any exception. Being AutoCloseable, it can be used in a use
 * block to release the session.
 */
package com.ixtefen.sdk.android.deviceId

import android.media.MediaDrm

import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.utils.LocaleUtils

import java.util.UUID

internal class MediaDRM : AutoCloseable {
    private val widevineUUID: UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")

    private val _drm: MediaDrm? = try {
        MediaDrm(widevineUUID)
    } catch (e: Exception) {
        null
    }

    private val drm: MediaDrm?
        get() = _drm

    fun getVendor(): String {
        return try {
            drm?.getPropertyString(MediaDrm.PROPERTY_VENDOR).orEmpty()
        } catch (e: Exception) {
            ""
        }
    }

    private fun bytesToHex(bytes: ByteArray): String {
        return bytes.joinToString("") {
            // Masking maps each signed byte to 0..255, so it prints as two hex digits. For
            // example, -1 becomes "ff" and 10 becomes "0a".
            String.format(LocaleUtils.getLocale(), "%02x", it.toInt() and 0xff)
        }
    }

    fun getUID(): String {
        return try {
            val deviceUniqueId = drm?.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            if (deviceUniqueId?.isNotEmpty() == true) {
                bytesToHex(deviceUniqueId)
            } else ""
        } catch (e: Exception) {
            ""
        }
    }

    override fun close() {
        if (BuildEnv.Version.isAndroid9orAbove()) {
            drm?.release()
        } else {
            drm?.release()
        }
    }
}
