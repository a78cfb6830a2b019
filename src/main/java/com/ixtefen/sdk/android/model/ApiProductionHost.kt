package com.ixtefen.sdk.android.model

import com.ixtefen.sdk.android.http.BackupHostProvider
import com.ixtefen.sdk.android.utils.MetaDataProvider

/** App host info for network request [domain] */
public class ApiProductionHost(
    public val host: String,
    public val backupHost: String = "",
    public val appIdPrefix: Boolean = true,
) {
    /**
     * Build backup host provider for specify [host]
     */
    internal fun backupHostProvider(): BackupHostProvider = BackupHostProvider {
        // Only URLs starting with the primary host get a backup; null means no backup, which is
        // also the result when backupHost is empty.
        if (it.startsWith(domain()) && backupHost.isNotEmpty()) buildDomain(backupHost) else null
    }

    /**
     * Process pipeline for building the product backend domain, prefixed with the app id when [appIdPrefix] is set.
     *
     * @see buildDomain
     */
    public fun domain(): String = buildDomain(host)

    private fun buildDomain(host: String): String {
        if (!appIdPrefix) {
            return host
        }

        val appId = MetaDataProvider.appId
        // With app id 100 and host h this gives "100.h"; an empty app id leaves the host
        // unchanged.
        return if (appId.isNotEmpty()) "$appId.$host" else host
    }
}
