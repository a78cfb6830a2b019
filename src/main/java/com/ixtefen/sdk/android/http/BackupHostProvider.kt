package com.ixtefen.sdk.android.http

/**
 * Implementations return null to let the next provider answer.
 */
internal fun interface BackupHostProvider {
    /**
     * get backup host, if any
     *
     * @param host the main host
     * @return backup host or null if unavailable
     */
    fun getBackupHost(host: String): String?
}
