/*
 * Names the OAuth server's test and production hosts, and lets the app's configuration replace
 * them.
 */
package com.ixtefen.sdk.android.login.api

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.model.ApiHost
import com.ixtefen.sdk.android.model.ApiProductionHost

/**
 * The OAuth server, which the OAuth host override points elsewhere.
 */
internal class OAuthApiHost : ApiHost(
    testHost = OAUTH_TEST_HOST,
    productionHost = ApiProductionHost(OAUTH_PRODUCTION_HOST),
) {
    /**
     * A getter, so every read sees the current MSDK.configs rather than the value at construction.
     */
    override val overrideHost: String
        get() = MSDK.configs.overrideOAuthHost

    companion object {
        private const val OAUTH_TEST_HOST = "testauth.example"
        private const val OAUTH_PRODUCTION_HOST = "auth.example"
    }
}
