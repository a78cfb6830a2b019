/*
 * Declares the Retrofit endpoints for the logging service and companion helpers that build the
 * client and call them. getConfig posts to the common host through a signing client, filling login
 * fields from LoginMetadata and device, app and locale fields from defaults. report posts one log
 * entry plus metadata fields to the logging host. Both helpers run inside runCatchingError:
 * getConfig returns its Result, while report discards the outcome.
 */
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
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface GopLoggingApi {

    /**
     * Kotlin evaluates these default arguments on each call, so device id, app id, source and
     * locale are read fresh for every request, and the companion helper passes only the login
     * fields. Retrofit leaves null login fields out of the form body.
     */
    @FormUrlEncoded
    @POST("/api/msdk/v2/info/log/requirements")
    suspend fun getConfig(
        @Field("uid") uid: ULong?,
        @Field("platform") loginPlatform: Int?,
        @Field("access_token") accessToken: String?,
        @Field("open_id") openId: String?,

        @Field("device_id") deviceId: String = DeviceIdManager.getLegacyDeviceId().toString(),
        @Field("app_id") appId: Int = MetaDataProvider.appIdInt,
        @Field("client_type") clientType: Int = 2,
        @Field("source") source: Int = MetaDataProvider.channelSource,
        @Field("locale") locale: String = LocaleUtils.convertToString(LocaleUtils.getLocale())
    ): Response<GopLoggingConfigResponse>

    @FormUrlEncoded
    @POST("/api/log/msdk_report")
    suspend fun report(
        @FieldMap fields: Map<String, @JvmSuppressWildcards Any>,
        @Field("timestamp") timestamp: Long,
        @Field("log") log: String
    )

    companion object {

        // Must match the path in getConfig's @POST annotation.
        const val GET_CONFIG_API = "/api/msdk/v2/info/log/requirements"

        private fun getConfigRetrofit(): GopLoggingApi {
            return RetrofitFactory.getSignatureRetrofit(ApiHostType.COMMON)
                .create(GopLoggingApi::class.java)
        }

        suspend fun getConfig(uid: ULong?): Result<GopLoggingConfigResponse> {
            return runCatchingError {
                // The nullable cast means that with no login metadata, platform, token and open id
                // are all passed as null.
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

        // Must match the path in report's @POST annotation.
        const val REPORT_API = "/api/log/msdk_report"

        private fun getLoggingRetrofit(): GopLoggingApi {
            return RetrofitFactory.getRetrofit(ApiHostType.GOP_LOGGING)
                .create(GopLoggingApi::class.java)
        }

        // startTime is sent as the form field timestamp, next to every entry of
        // metadata.fieldMap().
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
