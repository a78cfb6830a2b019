package com.ixtefen.sdk.android.model

/**
 * The SDK's common API host, used for any group that has none of its own.
 */
class CommonApiHost : ApiHost(
    testHost = COMMON_TEST_HOST,
    productionHost = ApiProductionHost(COMMON_PRODUCTION_HOST),
) {
    companion object {
        private const val COMMON_TEST_HOST = "testapi.example"
        private const val COMMON_PRODUCTION_HOST = "api.example"
    }
}
