/*
 * Keeps a server-issued device id per environment in encrypted shared preferences, and a legacy
 * numeric id built locally from device identifiers. getDeviceId and refreshDeviceId hold the same
 * Mutex, so one caller's read, network call and save never interleave with another's. Both read
 * the cached JSON record, call DeviceIdApi on the IO dispatcher, and on success overwrite the
 * record. getLegacyDeviceId and getFingerprints run without the lock.
 */
package com.ixtefen.sdk.android.deviceId

import android.app.Application
import android.content.SharedPreferences

import androidx.core.content.edit

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.deviceId.api.DeviceIdApi
import com.ixtefen.sdk.android.deviceId.api.DeviceFingerprintData
import com.ixtefen.sdk.android.deviceId.api.DeviceIdResponse
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.getCryptoSharedPreferences
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.exts.toJsonOrEmpty
import com.ixtefen.sdk.android.gson.GsonFactory
import com.ixtefen.sdk.android.privacy.PrivacyPolicyManager

import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import kotlin.math.abs

internal object DeviceIdManager {
    private const val DEVICE_ID_KEY = "deviceId"
    private const val DEVICE_ID_SANDBOX_KEY = "deviceId.sandbox"

    private val deviceIdMutex = Mutex()

    suspend fun getDeviceId(): String = deviceIdMutex.withLock {
        // Use the cached device id if present, otherwise generate a new one
        val cachedDeviceIdData = getCachedDeviceIdData()
        // A missing or unparsable record also has an empty id, so it falls through to the network
        // call.
        if (cachedDeviceIdData.deviceId.isNotEmpty()) return cachedDeviceIdData.deviceId

        // A failed generation returns an empty string and stores nothing, so the next call tries
        // again.
        return when (val response =
            withContext(MSDKDispatchers.IO) { DeviceIdApi.generateDeviceId() }) {
            is Result.Failure -> ""
            is Result.Success -> {
                saveDeviceIdData(response.data)
                response.data.deviceId
            }
        }
    }

    suspend fun refreshDeviceId(): Unit = deviceIdMutex.withLock {
        val cachedDeviceIdData = getCachedDeviceIdData()

        // Refresh runs only once the clock in epoch seconds has reached the stored time. A later
        // stored time returns early.
        if (cachedDeviceIdData.nextRefreshTimeInSeconds > TimeUnit.MILLISECONDS.toSeconds(
                System.currentTimeMillis()
            )
        ) {
            return
        }
        // Otherwise, call the refresh API
        val cachedDeviceId = cachedDeviceIdData.deviceId
        // Refresh never creates an id. A failed refresh leaves the cached record unchanged.
        if (cachedDeviceId.isEmpty()) return
        when (val refreshDeviceId =
            withContext(MSDKDispatchers.IO) { DeviceIdApi.refreshDeviceId(cachedDeviceId) }) {
            is Result.Failure -> {
            }

            is Result.Success -> {
                saveDeviceIdData(refreshDeviceId.data)
            }
        }
    }

    fun getLegacyDeviceId(): Long {
        // Before privacy consent this returns 0 without touching storage.
        if (!PrivacyPolicyManager.isAgreed()) return 0
        val context: Application = MSDK.application
        val sp = context.getCryptoSharedPreferences("SERVICE_PREF")
        val id = sp.getLong("DEVICE_ID", -1)
        // Only a positive stored id is reused. The -1 default or any other non-positive value
        // leads to a new id being computed and saved.
        if (id > 0) return id
        val fingerprint = DeviceFingerprint
        val androidId = fingerprint.getAndroidId(context)
        val imei = fingerprint.getImei(context)
        // Both hashes are combined with multiplier 31. An empty identifier contributes a random
        // value, so the result differs on each computation until it is stored.
        val newId = abs(31 * hashId(androidId) + hashId(imei))

        sp.edit { putLong("DEVICE_ID", newId) }
        return newId
    }

    fun getFingerprints(): String {
        val fingerprintData = DeviceFingerprintData()
        return GsonFactory.prettyGson.toJson(fingerprintData)
    }

    // ---------------------------------
    // Private methods
    // ---------------------------------

    @JacocoExcludeGenerated
    private fun getCachedDeviceIdData(): DeviceIdResponse {
        // A missing key or null value becomes an empty string, which yields a default
        // DeviceIdResponse.
        val deviceIdJson = getDeviceIdSp().getString(getDeviceIdKey(), "").orEmpty()
        val gson = GsonFactory.gson
        return if (deviceIdJson.isNotEmpty()) {
            val deviceIdData = try {
                // Malformed JSON is swallowed and also yields the default record, which callers
                // treat as having no cached id.
                gson.fromJson(deviceIdJson, DeviceIdResponse::class.java)
            } catch (e: Exception) {
                DeviceIdResponse()
            }
            deviceIdData
        } else {
            DeviceIdResponse()
        }
    }

    @JacocoExcludeGenerated
    private fun saveDeviceIdData(deviceIdData: DeviceIdResponse) {
        getDeviceIdSp().edit {
            putString(getDeviceIdKey(), GsonFactory.gson.toJsonOrEmpty(deviceIdData))
        }
    }

    private fun getDeviceIdKey(): String {
        // Every environment other than PRODUCTION shares the sandbox key, so production and
        // non-production ids never overwrite each other.
        return when (MSDK.configs.environment) {
            MSDK.Environment.PRODUCTION -> DEVICE_ID_KEY
            else -> DEVICE_ID_SANDBOX_KEY
        }
    }

    @JacocoExcludeGenerated
    private fun getDeviceIdSp(): SharedPreferences {
        return with(MSDK) {
            // This name carries the storage prefix, unlike the unprefixed file that
            // getLegacyDeviceId uses.
            application.getCryptoSharedPreferences("${getStorageNamePrefix()}.SERVICE_PREF")
        }
    }

    @JacocoExcludeGenerated
    private fun hash(s: String): Long {
        var h = 1125899906842573L
        val len = s.length
        for (i in 0 until len) {
            // Polynomial hash over UTF-16 code units, with Long arithmetic wrapping on overflow.
            // For example, "a" gives seed * 31 + 97.
            h = 31 * h + s[i].code.toLong()
        }
        return h
    }

    // An empty input yields a random value
    @JacocoExcludeGenerated
    private fun hashId(s: String): Long =
        if (s.isEmpty()) UUID.randomUUID()
            .hashCode().toLong() else hash(s)
}
