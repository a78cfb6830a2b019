/*
 * Limits pending-commit requests for each key by storing the last commit time of that key and
 * comparing the time elapsed with a cache duration. Callers ask needCommitPending and, after
 * committing, call updatePendingCommitTime. The duration is kept in the same preferences and
 * defaults to 24 hours, but in DEV it is always 50 seconds, whatever was saved.
 */
package com.ixtefen.sdk.android.payment.storage

import androidx.core.content.edit
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.getCryptoSharedPreferences
import com.ixtefen.sdk.android.exts.getStorageNamePrefix

internal class PendingPaymentCacheStorage {

    private val pref = MSDK.application.getCryptoSharedPreferences(getFileName())

    private fun getFileName() = "${MSDK.getStorageNamePrefix("com.ixtefen.android.msdk")}.PendingPayCachePreference"

    private fun getPendingCommitTime(key: String): Long {
        return pref.getLong(key, 0L)
    }

    fun getPendingCommitRequestCacheDurationMs(): Long {
        // DEV ignores the stored value, so setPendingCommitRequestCacheDurationMs has no effect
        // there.
        return if (MSDK.configs.environment == MSDK.Environment.DEV)
            50 * 1000L
        else
            pref.getLong(KEY_PENDING_COMMIT_REQUEST_INTERVAL, DEFAULT_PENDING_COMMIT_REQUEST_INTERVAL)
    }

    fun needCommitPending(key: String): Boolean {
        val lastCallTimeStamp = getPendingCommitTime(key)
        // A key never recorded reads as 0, so it always needs a commit. The test is strict: with
        // 86,400,000 ms and a last call at T, T+86,400,000 gives false and one millisecond later
        // gives true.
        return System.currentTimeMillis() - lastCallTimeStamp > getPendingCommitRequestCacheDurationMs()
    }

    fun setPendingCommitRequestCacheDurationMs(cacheDuration: Long) {
        pref.edit {
            putLong(
                KEY_PENDING_COMMIT_REQUEST_INTERVAL,
                cacheDuration
            )
        }
    }

    fun updatePendingCommitTime(key: String) {
        pref.edit {
            putLong(
                key,
                System.currentTimeMillis()
            )
        }
    }

    companion object {
        private const val KEY_PENDING_COMMIT_REQUEST_INTERVAL = "KEY_PENDING_COMMIT_REQUEST_INTERVAL"
        private const val DEFAULT_PENDING_COMMIT_REQUEST_INTERVAL = 24 * 60 * 60 * 1000L // default value: 24 hours
    }

}
