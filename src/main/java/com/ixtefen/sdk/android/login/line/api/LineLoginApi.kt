/*
 * Exchanges a LINE access token for an app auth token over a form-encoded POST to the OAuth host.
 * The companion wrapper builds the Retrofit service, fills in the device id, and runs the call
 * inside runCatchingError, so callers only supply the token, grant flag and scenario.
 */
package com.ixtefen.sdk.android.login.line.api

import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LineLoginApi {
    /**
     * Callers may omit client_id and version, since both have defaults.
     */
    @POST("/oauth/token/line/exchange")
    @FormUrlEncoded
    suspend fun exchangeLineToken(
        @Field("line_access_token") lineAccessToken: String,
        @Field("client_id") clientId: String = MetaDataProvider.appId,
        @Field("create_grant") createGrant: Boolean,
        @Field("login_scenario") loginScenario: String,
        @Field("device_id") deviceId: String,
        @Field("version") version: String = "v2.1",
    ): Response<AuthTokenResponse>

    companion object {
        // Declared as a getter, so each access calls RetrofitFactory.getRetrofit and creates the
        // service anew.
        private val retrofit
            get() = RetrofitFactory.getRetrofit(ApiHostType.OAUTH).create(LineLoginApi::class.java)

        suspend fun exchangeLineToken(
            userToken: String,
            grant: Boolean,
            scenario: String,
        ) = runCatchingError {
            // The response goes through unwrap with an identity mapping.
            retrofit.exchangeLineToken(
                lineAccessToken = userToken,
                createGrant = grant,
                loginScenario = scenario,
                deviceId = DeviceIdManager.getDeviceId(),
            ).unwrap { it }
        }
    }
}
