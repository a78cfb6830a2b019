/*
 * Asks each provider in list order and returns the first non-null backup host, or null when none
 * has one.
 */
package com.ixtefen.sdk.android.http

/**
 * Finder to locate backup host
 */
internal class BackupHostFinder(private val providers: List<BackupHostProvider>) : BackupHostProvider {

    override fun getBackupHost(host: String): String? {
        for (provider in providers) {
            provider.getBackupHost(host)?.let { return it }
        }

        return null
    }

}
