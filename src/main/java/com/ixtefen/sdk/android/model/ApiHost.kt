package com.ixtefen.sdk.android.model

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.withUrlScheme

/**
 * The hosts of one API group: [testHost] outside production when given, else [productionHost],
 * and the configured override host ahead of both.
 */
open class ApiHost(
    val testHost: String = "",
    val productionHost: ApiProductionHost,
) {
    protected open val overrideHost: String
        get() = MSDK.configs.overrideHost

    /**
     * The base URL, with "https://" unless the host names its scheme, ending in "/".
     */
    fun baseUrl(): String {
        val host = overrideHost.ifEmpty {
            if (MSDK.configs.environment != MSDK.Environment.PRODUCTION && testHost.isNotEmpty()) {
                testHost
            } else {
                productionHost.domain()
            }
        }
        return host.withUrlScheme(ssl = true).trimEnd('/') + "/"
    }
}
