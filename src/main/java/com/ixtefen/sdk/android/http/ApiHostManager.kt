package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.model.ApiHost
import com.ixtefen.sdk.android.model.ApiProductionHost
import com.ixtefen.sdk.android.model.CommonApiHost
import java.util.concurrent.ConcurrentHashMap

/**
 * Manager service for providing api host
 */
internal object ApiHostManager {

    private val hosts = ConcurrentHashMap<ApiHostType, ApiHost>()

    /**
     * Add host to host map
     */
    fun addHost(type: ApiHostType, apiHost: ApiHost) {
        // This replaces any host for this type, and nothing here unregisters a backup provider
        // added by an earlier call.
        hosts[type] = apiHost

        apiHost.productionHost.apply {
            if (this.backupHost.isNotEmpty()) {
                HttpClientManager.addBackupHostProvider(this.backupHostProvider())
            }
        }
    }

    /**
     * Add production host to host map
     */
    fun addProductionHost(type: ApiHostType, productionHost: ApiProductionHost) {
        addHost(type, ApiHost(productionHost = productionHost))
    }

    /**
     * Get defined host for host type
     */
    fun getHost(type: ApiHostType): ApiHost {
        // Unset types get a fresh CommonApiHost on every call.
        return hosts[type] ?: CommonApiHost()
    }

    /**
     * Get all production hosts
     */
    fun getProductionHosts(): List<ApiProductionHost> =
        hosts.values.map { it.productionHost }
}
