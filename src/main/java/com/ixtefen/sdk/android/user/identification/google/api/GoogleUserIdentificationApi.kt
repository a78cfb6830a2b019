/*
 * Reports a user's age group to the OAuth host for a given region and turns the HTTP outcome into
 * a Result. The companion's reportAgeGroup reads the active access token, normalizes and
 * lowercases the region for the URL path, and builds the request body. It then calls the Retrofit
 * endpoint below, unwraps the response, and maps any failure through getError.
 */
package com.ixtefen.sdk.android.user.identification.google.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.getActiveToken
import com.ixtefen.sdk.android.login.model.getError
import com.ixtefen.sdk.android.model.DataResponse
import com.ixtefen.sdk.android.model.LocaleRegion
import com.ixtefen.sdk.android.model.transform
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.user.identification.google.model.ReportAgeGroupRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

internal interface GoogleUserIdentificationApi {

    @POST("/api/v1/id-verification/{region}/user:update-age-group")
    suspend fun reportAgeGroup(
        @Path("region") region: String,
        @Body body: ReportAgeGroupRequest
    ): Response<DataResponse<Unit>>

    companion object {
        // Each access calls RetrofitFactory and create again, so every call builds a fresh proxy
        // rather than reusing a cached one.
        val retrofit: GoogleUserIdentificationApi
            get() {
                val instance = RetrofitFactory.getRetrofit(ApiHostType.OAUTH)
                return instance.create(GoogleUserIdentificationApi::class.java)
            }


        suspend fun reportAgeGroup(
            region: String,
            ageLower: Int?,
            ageUpper: Int?,
            verificationStatus: Int
        ): Result<Unit> {
            val accessToken = getActiveToken()?.accessToken
            // A null or empty token ends the call here with LoginError.INVALID_TOKEN, and no
            // request is sent.
            if (accessToken.isNullOrEmpty()) return Result.Failure(LoginError.INVALID_TOKEN)
            val normalizedRegion = with(LocaleRegion) { region.normalizedRegion() }
            // Failures from the request or from unwrap reach transform, which turns them into
            // errors with getError.
            return runCatchingError {
                retrofit.reportAgeGroup(
                    normalizedRegion.lowercase(),
                    ReportAgeGroupRequest(
                        accessToken = accessToken,
                        ageLower = ageLower,
                        ageUpper = ageUpper,
                        verificationStatus = verificationStatus
                    )
                ).unwrap()
            }.transform { it.getError() }
        }
    }
}
