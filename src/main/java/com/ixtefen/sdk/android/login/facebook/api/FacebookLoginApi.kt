/*
 * Declares the Retrofit form POST that exchanges a Facebook access token for an OAuth token
 * response, plus a companion wrapper. The wrapper fills in the device id and returns a Result.
 * Callers pass only the token, grant flag and scenario, and the remaining fields come from
 * parameter defaults.
 */
package com.ixtefen.sdk.android.login.facebook.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.LoginConstants
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface FacebookLoginApi {
    /**
     * When the call site leaves them out, redirect_uri, source, client_id and client_secret take
     * their values from LoginConstants and MetaDataProvider.
     */
    @FormUrlEncoded
    @POST("/oauth/token/facebook/exchange")
    suspend fun exchangeFacebookToken(
        @Field("facebook_access_token") facebookAccessToken: String,
        @Field("redirect_uri") redirectUri: String = LoginConstants.REDIRECT_URL,
        @Field("source") source: Int = MetaDataProvider.channelSource,
        @Field("client_id") clientId: String = MetaDataProvider.appId,
        @Field("client_secret") clientSecret: String = MetaDataProvider.appKey,
        @Field("create_grant") createGrant: Boolean,
        @Field("login_scenario") loginScenario: String,
        @Field("device_id") deviceId: String,
    ): Response<AuthTokenResponse>

    companion object {
        // The getter has no backing field, so create runs again on every access against the OAUTH
        // host.
        private val retrofit: FacebookLoginApi
            get() = RetrofitFactory
                .getRetrofit(ApiHostType.OAUTH)
                .create(FacebookLoginApi::class.java)

        // The result is whatever runCatchingError makes of the block, whose value is the unwrapped
        // Retrofit response.
        suspend fun exchangeFacebookToken(userToken: String, grant: Boolean, scenario: String): Result<AuthTokenResponse> {
            return runCatchingError {
                val result = retrofit.exchangeFacebookToken(
                    userToken,
                    createGrant = grant,
                    loginScenario = scenario,
                    deviceId = DeviceIdManager.getDeviceId(),
                )
                result.unwrap()
            }
        }
    }
}
