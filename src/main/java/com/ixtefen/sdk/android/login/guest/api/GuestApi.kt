/*
 * Sends the guest token grant and guest registration requests through a DataDome-wrapped Retrofit
 * client. Each companion method builds its request body and passes a block to requestWithDataDome,
 * which works on the IO dispatcher. There it wraps the given Retrofit, creates a GuestApi proxy
 * from it and runs the block, all inside runCatchingError; the result is then passed through
 * transform. Grant uses the plain OAUTH Retrofit and registration uses one built with a
 * BodySignatureProvider.
 */
package com.ixtefen.sdk.android.login.guest.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.datadome.DataDomeApiManager
import com.ixtefen.sdk.android.datadome.OnDataDomeListener
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.BodySignatureProvider
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.model.getError
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.DataResponse
import com.ixtefen.sdk.android.model.transform
import com.ixtefen.sdk.android.runCatchingError
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

internal interface GuestApi {

    @POST("/api/v2/oauth/guest/token:grant")
    suspend fun grantGuestToken(
        @Body request: GuestGrantRequest
    ): Response<DataResponse<AuthTokenResponse>>

    @POST("/api/v2/oauth/guest:register")
    suspend fun registerGuest(
        @Body request: GuestRegisterRequest
    ): Response<DataResponse<GuestRegisterResponse>>

    companion object {

        // Custom getter with no backing field, so every read calls RetrofitFactory.getRetrofit
        // again.
        private val generalRetrofit: Retrofit
            get() = RetrofitFactory.getRetrofit(ApiHostType.OAUTH)

        // Every read constructs a new BodySignatureProvider and calls createSignatureRetrofit
        // again.
        private val signatureRetrofit: Retrofit
            get() = RetrofitFactory.createSignatureRetrofit(
                type = ApiHostType.OAUTH,
                signatureProvider = BodySignatureProvider()
            )

        /**
         * 为游客登录(grant)API添加DataDome支持
         * <p>注意:此API的请求，不需要签名
         */
        suspend fun grantGuestToken(uid: String, password: String): Result<AuthTokenResponse> {
            return requestWithDataDome(generalRetrofit) {
                // toULong throws NumberFormatException for a uid such as "-1" or "abc", and it is
                // thrown inside the block and so inside runCatchingError.
                it.grantGuestToken(GuestGrantRequest(uid.toULong(), password)).unwrap()
            }.transform { it.getError() }
        }

        /**
         * 为游客登录(register)API添加DataDome支持
         * <p>注意:此API的请求，需要签名
         */
        suspend fun registerGuest(password: String): Result<GuestRegisterResponse> {
            // Registration goes through the signing Retrofit, and its transform takes no error
            // mapper.
            return requestWithDataDome(signatureRetrofit) {
                it.registerGuest(GuestRegisterRequest(password)).unwrap()
            }.transform()
        }

        /**
         * 在IO线程中使用带DataDome支持的Retrofit执行请求，用户取消验证码时取消该请求
         */
        suspend fun <R> requestWithDataDome(
            retrofit: Retrofit,
            block: suspend (GuestApi) -> R
        ): Result<R> = runCatchingError {
            // coroutineScope makes the caller suspend until the async child finishes or is
            // cancelled.
            coroutineScope {
                async(MSDKDispatchers.IO) {
                    // A new wrapped Retrofit and listener are built for each request, so a captcha
                    // cancel reaches only this request's job.
                    val apiWithDataDome = DataDomeApiManager.buildDataDomeRetrofit(
                        retrofit,
                        object : OnDataDomeListener {
                            override fun onCancelled() {
                                // this@async names the async coroutine, so await then throws a
                                // CancellationException whose cause is USER_CANCELLED.
                                this@async.cancel(
                                    message = "DataDome captcha cancelled",
                                    cause = CommonError.USER_CANCELLED
                                )
                            }
                        }
                    ).create(GuestApi::class.java)
                    block(apiWithDataDome)
                }.await()
            }
        }
    }
}
