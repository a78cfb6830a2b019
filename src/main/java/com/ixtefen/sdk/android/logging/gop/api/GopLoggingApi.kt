package com.ixtefen.sdk.android.logging.gop.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.log.LogMetadataFactory
import com.ixtefen.sdk.android.log.LoginMetadata
import com.ixtefen.sdk.android.logging.gop.model.GopLoggingConfigResponse
import com.ixtefen.sdk.android.logging.gop.model.GopLoggingMetadata
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.MetaDataProvider
import pc.c_2
import pc.d_2
import pc.e_2
import pc.o_2
import retrofit2.Response
import z9.q_2

interface GopLoggingApi {

    @e_2
    @o_2("/api/msdk/v2/info/log/requirements")
    suspend fun getConfig(
        @c_2("uid") uid: q_2?,
        @c_2("platform") loginPlatform: Int?,
        @c_2("access_token") accessToken: String?,
        @c_2("open_id") openId: String?,

        @c_2("device_id") deviceId: String = DeviceIdManager.legacyDeviceId.toString(),
        @c_2("app_id") appId: Int = MetaDataProvider.appIdInt,
        @c_2("client_type") clientType: Int = 2,
        @c_2("source") source: Int = MetaDataProvider.channelSource,
        @c_2("locale") locale: String = LocaleUtils.convertToString(LocaleUtils.getLocale())
    ): Response<GopLoggingConfigResponse>

    @e_2
    @o_2("/api/log/msdk_report")
    suspend fun report(
        @d_2 fields: Map<String, Any>,
        @c_2("timestamp") timestamp: Long,
        @c_2("log") log: String
    )

    companion object {

        // Must match the path on getConfig; changing one does not update the other.
        const val GET_CONFIG_API = "/api/msdk/v2/info/log/requirements"

        private fun getConfigRetrofit(): GopLoggingApi {
            // Config requests go through the signature Retrofit on the COMMON host, unlike
            // reports.
            return RetrofitFactory.getSignatureRetrofit(ApiHostType.COMMON)
                .create(GopLoggingApi::class.java)
        }

        // Missing login metadata sends null platform, access_token and open_id rather than
        // failing; the remaining fields use their defaults, evaluated on each call.
        suspend fun getConfig(uid: q_2?): Result<GopLoggingConfigResponse> {
            return runCatchingError {
                val loginMetadata = LogMetadataFactory.create(LoginMetadata::class) as LoginMetadata?
                getConfigRetrofit()
                    .getConfig(
                        uid = uid,
                        loginPlatform = loginMetadata?.loginPlatformType,
                        accessToken = loginMetadata?.accessToken,
                        openId = loginMetadata?.openId
                    )
                    .unwrap()
            }
        }

        // Must match the path on report; changing one does not update the other.
        const val REPORT_API = "/api/log/msdk_report"

        private fun getLoggingRetrofit(): GopLoggingApi {
            return RetrofitFactory.getRetrofit(ApiHostType.GOP_LOGGING)
                .create(GopLoggingApi::class.java)
        }

        // startTime is sent as the timestamp field. The result of runCatchingError is discarded,
        // so callers never learn whether the report succeeded.
        suspend fun report(metadata: GopLoggingMetadata, startTime: Long, log: String) {
            runCatchingError {
                val loggingRetrofit = getLoggingRetrofit()
                loggingRetrofit.report(
                    metadata.fieldMap(),
                    startTime,
                    log
                )
            }
        }
    }
}
