/*
 * Declares the Retrofit endpoints of the OAuth host for listing login platforms, inspecting and
 * refreshing tokens, and logging out, and exposes them through companion functions. Each companion
 * function gets a client from getRetrofit, calls one endpoint inside runCatchingError with unwrap
 * applied to the response, and returns a Result. Two of them reshape a success before returning
 * it. The endpoint methods take app_id from MetaDataProvider by default, so callers pass only
 * tokens.
 */
package com.ixtefen.sdk.android.login.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.LoginPlatformResponse
import com.ixtefen.sdk.android.model.DataResponse
import com.ixtefen.sdk.android.model.transform
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

internal interface LoginApi {

    companion object {
        /**
         * These paths are compile-time constants because they feed both the endpoint annotations
         * and securityApis, so editing one changes both places.
         */
        private const val INSPECT_TOKEN = "/oauth/token/inspect"
        private const val REFRESH_TOKEN = "/oauth/token/refresh"

        /**
         * Calls create on every invocation, so each companion function gets its own interface
         * proxy bound to the OAUTH host.
         */
        private fun getRetrofit(): LoginApi {
            return RetrofitFactory.getRetrofit(ApiHostType.OAUTH).create(LoginApi::class.java)
        }

        suspend fun getAvailableLoginPlatforms(): Result<List<Int>> {
            val result = runCatchingError { getRetrofit().getLoginPlatforms().unwrap() }
                .transform()
            // On success only the platforms list is kept, and a Failure is returned unchanged.
            return when (result) {
                is Result.Success -> Result.Success(result.data.platforms)
                is Result.Failure -> result
            }
        }

        suspend fun inspectToken(accessToken: String): Result<AuthTokenResponse> {
            return runCatchingError { getRetrofit().inspectToken(token = accessToken).unwrap() }
        }

        suspend fun logout(accessToken: String, refreshToken: String): Result<String> {
            val result = runCatchingError {
                getRetrofit().logout(accessToken = accessToken, refreshToken = refreshToken).unwrap()
            }
            // The Unit body carries nothing, so any success becomes the shared Result.SUCCESS
            // value.
            return when (result) {
                is Result.Success -> Result.SUCCESS
                is Result.Failure -> result
            }
        }

        suspend fun refreshToken(refreshToken: String): Result<AuthTokenResponse> {
            return runCatchingError { getRetrofit().refreshToken(refreshToken = refreshToken).unwrap() }
        }

        /**
         * 安全路径的URL数组
         */
        fun securityApis() = listOf(
            REFRESH_TOKEN,
            INSPECT_TOKEN,
        )
    }

    @GET("/api/v1/login/platforms")
    suspend fun getLoginPlatforms(
        @Query("app_id")
        appId: Int = MetaDataProvider.appIdInt
    ): Response<DataResponse<LoginPlatformResponse>>

    /**
     * Inspect and logout send their tokens as URL query parameters, while refresh posts its token
     * in a form body.
     */
    @GET(INSPECT_TOKEN)
    suspend fun inspectToken(
        @Query("app_id")
        appId: Int = MetaDataProvider.appIdInt,
        @Query("token")
        token: String
    ): Response<AuthTokenResponse>

    @GET("/oauth/logout")
    suspend fun logout(
        @Query("app_id")
        appId: Int = MetaDataProvider.appIdInt,
        @Query("access_token")
        accessToken: String,
        @Query("refresh_token")
        refreshToken: String
    ): Response<Unit>

    /**
     * grant_type defaults to the literal refresh_token, so callers pass only the token itself.
     */
    @FormUrlEncoded
    @POST(REFRESH_TOKEN)
    suspend fun refreshToken(
        @Field("app_id")
        appId: Int = MetaDataProvider.appIdInt,
        @Field("refresh_token")
        refreshToken: String,
        @Field("grant_type")
        grantType: String = "refresh_token"
    ): Response<AuthTokenResponse>

}
