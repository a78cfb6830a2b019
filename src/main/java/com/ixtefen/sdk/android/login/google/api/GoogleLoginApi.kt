/*
 * Exchanges a Google access token for the SDK's own auth token through a form-encoded POST to the
 * OAuth host. The Retrofit interface fills source, client id, client secret and redirect URI from
 * defaults, so callers supply only the token, the grant flag, the scenario and the device id. The
 * companion's exchangeGoogleToken builds the service, fetches the device id, sends the request and
 * unwraps the response. runCatchingError wraps that whole sequence to produce the Result.
 */
package com.ixtefen.sdk.android.login.google.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.LoginConstants
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface GoogleLoginApi {

    @FormUrlEncoded
    @POST("/oauth/token/google/exchange")
    suspend fun exchangeGoogleToken(
        @Field("google_access_token") googleAccessToken: String,
        @Field("source") source: Int = MetaDataProvider.channelSource,
        @Field("client_id") clientId: String = MetaDataProvider.appId,
        @Field("client_secret") clientSecret: String = MetaDataProvider.appKey,
        @Field("create_grant") createGrant: Boolean,
        @Field("login_scenario") loginScenario: String,
        @Field("device_id") deviceId: String,
        @Field("redirect_uri") redirectUri: String = LoginConstants.REDIRECT_URL
    ): Response<AuthTokenResponse>

    companion object {
        // Creates a new service proxy on every call; nothing is cached here.
        private fun getRetrofit(): GoogleLoginApi =
            RetrofitFactory.getRetrofit(ApiHostType.OAUTH).create(GoogleLoginApi::class.java)

        suspend fun exchangeGoogleToken(
            userToken: String,
            grant: Boolean,
            scenario: String
        ): Result<AuthTokenResponse> = runCatchingError {
            val retrofit = getRetrofit()
            val deviceId = DeviceIdManager.getDeviceId()
            // Named arguments are required after the positional token, because the defaulted
            // source, client id and secret sit between it and createGrant.
            val res = retrofit.exchangeGoogleToken(
                userToken,
                createGrant = grant,
                loginScenario = scenario,
                deviceId = deviceId
            )
            res.unwrap()
        }
    }
}
