/*
 * Wires the Gop logger into SDK startup through androidx App Startup, after MSDKInitializer. It
 * routes Logger reports to GopLogger, registers the logging test and production hosts under
 * ApiHostType.GOP_LOGGING, and passes two logging API paths to
 * HttpClientManager.addFilterLoggingApi.
 */
package com.ixtefen.sdk.android.logging.gop

import android.content.Context
import androidx.startup.Initializer
import com.ixtefen.sdk.android.MSDKInitializer
import com.ixtefen.sdk.android.http.ApiHostManager
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.HttpClientManager
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.model.ApiHost
import com.ixtefen.sdk.android.model.ApiProductionHost

class GopLoggingInitializer : Initializer<Unit> {

    companion object {
        private const val LOGGING_PRODUCTION_HOST = "tracker.logging.example"
        private const val LOGGING_TEST_HOST = "tracker.test.logging.example"
    }

    /**
     * App Startup runs the listed initializers first, so the SDK core is ready before this one
     * touches Logger and the HTTP managers.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(MSDKInitializer::class.java)
    }

    override fun create(context: Context) {
        Logger.setReportHandler(GopLogger)

        ApiHostManager.addHost(
            ApiHostType.GOP_LOGGING,
            ApiHost(
                testHost = LOGGING_TEST_HOST,
                productionHost = ApiProductionHost(
                    host = LOGGING_PRODUCTION_HOST,
                ),
            )
        )
        HttpClientManager.addFilterLoggingApi(
            "/api/msdk/v2/info/log/requirements",
            "/api/log/msdk_report"
        )
    }
}
