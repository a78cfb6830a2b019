package com.ixtefen.sdk.android.login.line.api

import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.MetaDataProvider
import ob.c_2
import ob.e_2
import ob.o_2
import retrofit2.Response

interface LineLoginApi {
    @o_2("/oauth/token/line/exchange")
    @e_2
    suspend fun exchangeLineToken(
        @c_2("line_access_token") lineAccessToken: String,
        @c_2("client_id") clientId: String = MetaDataProvider.appId,
        @c_2("create_grant") createGrant: Boolean,
        @c_2("login_scenario") loginScenario: String,
        @c_2("device_id") deviceId: String,
        @c_2("version") version: String = "v2.1",
    ): Response<AuthTokenResponse>

    companion object {
        // The getter creates a new service from the factory on every access instead of caching
        // one.
        private val retrofit
            get() = RetrofitFactory.getRetrofit(ApiHostType.OAUTH).create(LineLoginApi::class.java)

        // Errors are caught by runCatchingError. client_id and version use their defaults, and the
        // device id is read again on each call.
        suspend fun exchangeLineToken(
            userToken: String,
            grant: Boolean,
            scenario: String,
        ) = runCatchingError {
            retrofit.exchangeLineToken(
                lineAccessToken = userToken,
                createGrant = grant,
                loginScenario = scenario,
                deviceId = DeviceIdManager.getDeviceId(),
            ).unwrap { it }
        }
    }
}
