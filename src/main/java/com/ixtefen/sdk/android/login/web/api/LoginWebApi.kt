/*
 * Exchanges an OAuth authorization code for an auth token via a form-encoded POST to the OAUTH
 * host; callers go through the companion helper, which supplies the device id and turns the
 * response into a Result.
 */
package com.ixtefen.sdk.android.login.web.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.LoginConstants
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginWebApi {

    /**
     * Only code and deviceId lack defaults; the other fields come from LoginConstants and
     * MetaDataProvider unless a caller overrides them.
     */
    @POST("/oauth/token/exchange")
    @FormUrlEncoded
    suspend fun exchangeTokenByCode(
        @Field("grant_type") grantType: String = "authorization_code",
        @Field("code") code: String,
        @Field("device_id") deviceId: String,
        @Field("redirect_uri") redirectUri: String = LoginConstants.REDIRECT_URL,
        @Field("source") source: Int = MetaDataProvider.channelSource,
        @Field("client_id") clientId: String = MetaDataProvider.appId,
        @Field("client_secret") clientSecret: String = MetaDataProvider.appKey,
    ): Response<AuthTokenResponse>

    companion object {
        // Builds a fresh service proxy on every call instead of caching one.
        private fun getRetrofit(): LoginWebApi = RetrofitFactory
            .getRetrofit(ApiHostType.OAUTH)
            .create(LoginWebApi::class.java)

        // Named arguments leave every other field at its interface default.
        suspend fun exchangeTokenByCode(code: String): Result<AuthTokenResponse> = runCatchingError {
            getRetrofit().exchangeTokenByCode(code = code, deviceId = DeviceIdManager.getDeviceId()).unwrap()
        }

    }
}
