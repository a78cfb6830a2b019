/*
 * Fetches a game's identity-verification requirements and the signed-in user's verification info
 * for a region, through Retrofit endpoints and companion helpers that choose between an older
 * endpoint set and a V2 set. Each helper builds a client for the OAUTH host, normalizes the
 * region, picks the endpoint with shouldUseOldApi, unwraps the HTTP response inside
 * runCatchingError and maps any error through getError. The user-info path first needs an active
 * access token and, for old-endpoint results, derives the verification status that those responses
 * lack.
 */
package com.ixtefen.sdk.android.user.identification.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.getActiveToken
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.getError
import com.ixtefen.sdk.android.model.DataResponse
import com.ixtefen.sdk.android.model.LocaleRegion
import com.ixtefen.sdk.android.model.transform
import com.ixtefen.sdk.android.user.identification.model.GameRequirementResponse
import com.ixtefen.sdk.android.user.identification.model.UserVerificationInfoResponse
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.exts.unwrap
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface UserIdentificationApi {

    /**
     * The older endpoints send the region as a query parameter; the V2 endpoints put it in the URL
     * path.
     */
    @GET("/api/v1/game/local-requirement")
    suspend fun getGameRequirement(
        @Query("app_id") appId: Int = MetaDataProvider.appIdInt,
        @Query("region") region: String,
    ): Response<DataResponse<GameRequirementResponse>>

    @GET("/api/v1/id-verification/{region}/configuration")
    suspend fun getGameRequirementV2(
        @Path("region") region: String,
        @Query("app_id") appId: Int = MetaDataProvider.appIdInt,
    ): Response<DataResponse<GameRequirementResponse>>

    @GET("/api/v1/game/local-requirement/user-info")
    suspend fun getUserVerificationInfo(
        @Query("app_id") appId: Int = MetaDataProvider.appIdInt,
        @Query("region") region: String,
        @Query("access_token") accessToken: String,
    ): Response<DataResponse<UserVerificationInfoResponse>>

    @GET("/api/v1/id-verification/{region}/user/general-info")
    suspend fun getUserVerificationInfoV2(
        @Path("region") region: String,
        @Query("app_id") appId: Int = MetaDataProvider.appIdInt,
        @Query("access_token") accessToken: String,
    ): Response<DataResponse<UserVerificationInfoResponse>>

    companion object {

        // Asks RetrofitFactory for a service on each call, so every helper call gets its client
        // from the factory.
        private fun getRetrofit(): UserIdentificationApi {
            return RetrofitFactory.getRetrofit(ApiHostType.OAUTH).create(
                UserIdentificationApi::class.java
            )
        }

        // True when LocaleRegion.isRegion matches "vn" or "kr"; only those regions use the older
        // endpoints.
        private fun shouldUseOldApi(region: String): Boolean {
            return with(LocaleRegion) { region.isRegion("vn", "kr") }
        }

        suspend fun getGameRequirement(region: String): Result<GameRequirementResponse> {
            return runCatchingError {
                val normalizedRegion = with(LocaleRegion) { region.normalizedRegion() }
                // The choice here tests the region as passed in, while the normalized value is
                // what gets sent. It is sent lowercased to V2 and unchanged to the old endpoint.
                val response = if (!shouldUseOldApi(region)) {
                    getRetrofit().getGameRequirementV2(region = normalizedRegion.lowercase())
                } else {
                    getRetrofit().getGameRequirement(region = normalizedRegion)
                }
                response.unwrap()
            }.transform { it.getError() }
        }

        suspend fun getUserVerificationInfo(
            region: String
        ): Result<UserVerificationInfoResponse> {
            // A missing or empty token returns INVALID_TOKEN right away, so no request is made.
            val accessToken = getActiveToken()?.accessToken
            if (accessToken.isNullOrEmpty()) {
                return Result.Failure(LoginError.INVALID_TOKEN)
            }
            val normalizedRegion = with(LocaleRegion) { region.normalizedRegion() }
            // Unlike getGameRequirement, the endpoint choice here tests the normalized region.
            val useOldApi = shouldUseOldApi(normalizedRegion)
            // Exceptions from the request or from unwrap are caught by runCatchingError, and
            // transform maps the error through getError.
            val result = runCatchingError {
                if (useOldApi) {
                    getRetrofit().getUserVerificationInfo(
                        region = normalizedRegion,
                        accessToken = accessToken
                    ).unwrap()
                } else {
                    getRetrofit().getUserVerificationInfoV2(
                        region = normalizedRegion.lowercase(),
                        accessToken = accessToken
                    ).unwrap()
                }
            }.transform { it.getError() }
            return when (result) {
                is Result.Success -> {
                    val userVerification = result.data
                    // the old api has no verification status, derive it from hasIdentified
                    if (useOldApi) {
                        // The status is written onto the response object itself. For example,
                        // hasIdentified true gives "VERIFIED_SUCCESS" and false gives
                        // "UNVERIFIED"; V2 results keep the status the server sent.
                        userVerification.verificationStatus =
                            if (userVerification.hasIdentified) "VERIFIED_SUCCESS" else "UNVERIFIED"
                    }
                    Result.Success(userVerification)
                }
                is Result.Failure -> result
            }
        }
    }
}
