/*
 * Declares the Retrofit endpoints, against the OAUTH host, for swapping a guest session onto an
 * account token and for reading platform binding info. Callers use the companion functions, which
 * build the service through RetrofitFactory, run the call inside runCatchingError and unwrap the
 * Retrofit response. The exchange call also maps server error codes to SDK error values.
 */
package com.ixtefen.sdk.android.bind.api

import com.ixtefen.sdk.android.bind.model.BindPlatformInfoResponse
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.DataResponse
import com.ixtefen.sdk.android.model.transform
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

internal interface BindApi {

    companion object {
        // A new service instance is created on every access.
        private val retrofit: BindApi
            get() = RetrofitFactory.getRetrofit(ApiHostType.OAUTH)
                .create(BindApi::class.java)

        suspend fun exchangeGuestToken(
            token: AuthToken,
            guestToken: AuthToken,
        ) = runCatchingError {
            // The guest token supplies the open id, sent as an empty string when it is null, while
            // the account token supplies the access token, so the two arguments must not be
            // swapped.
            retrofit.exchangeGuestToken(
                ExchangeGuestTokenRequestParam(guestToken.openId ?: "", token.accessToken)
            ).unwrap()
        }.transform {
            // Maps the server's error string to an SDK error. error_open_id and error_params both
            // become INVALID_PARAMETERS, and any unlisted string, such as a new code, falls back
            // to SERVER_ERROR.
            when (it.error) {
                "error_account_not_swapped" -> LoginError.ACCOUNT_NOT_SWAPPED
                "error_token" -> LoginError.INVALID_TOKEN
                "error_open_id" -> CommonError.INVALID_PARAMETERS
                "error_params" -> CommonError.INVALID_PARAMETERS
                "error_server" -> CommonError.SERVER_ERROR
                else -> CommonError.SERVER_ERROR
            }
        }

        suspend fun getPlatformBindingInfo(accessToken: String) = runCatchingError {
            retrofit.getPlatformBindingInfo(accessToken = accessToken).unwrap()
        }
    }

    @POST("/api/v1/oauth/guest/swap:exchange_session")
    suspend fun exchangeGuestToken(
        @Body param: ExchangeGuestTokenRequestParam,
    ): Response<DataResponse<AuthTokenResponse>>

    /**
     * app_id defaults to the integer form from MetaDataProvider, so callers pass only the access
     * token.
     */
    @GET("/bind/app/platform/info/get")
    suspend fun getPlatformBindingInfo(
        @Query("app_id") appId: Int = MetaDataProvider.appIdInt,
        @Query("access_token") accessToken: String,
    ): Response<BindPlatformInfoResponse>
}
