/*
 * Commits a purchase to a test-channel endpoint as a form-encoded POST, through a signing Retrofit
 * built for the common host. The companion `commit` maps the login token and purchase params onto
 * the form fields. It runs the request inside the IO dispatcher and unwraps the HTTP response into
 * a `Result` within `runCatchingError`. Each read of `api` asks the factory for a new service
 * proxy.
 */
package com.ixtefen.sdk.android.payment.dummy

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse
import com.ixtefen.sdk.android.payment.api.response.unwrapPaymentResponse
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.MetaDataProvider
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface DummyPaymentAPI {

    /**
     * Kotlin fills the defaulted fields when a caller omits them: client_type 2, the app id from
     * metadata, the bundle id from the application's package name, and receipt "dummyChannel". The
     * companion `commit` relies on all of these defaults.
     */
    @FormUrlEncoded
    @POST("/api/msdk/v2/pay/test-channel/commit")
    suspend fun commit(
        @Field("access_token") accessToken: String,
        @Field("open_id") openId: String,
        @Field("platform") platform: Int,
        @Field("app_role_id") appRoleId: String,
        @Field("app_server_id") appServerId: String,
        @Field("item_id") itemId: String,
        @Field("user_region") userRegion: String,
        @Field("client_type") clientType: Int = 2,
        @Field("app_id") appId: String = MetaDataProvider.appId,
        @Field("bundle_id") bundleId: String = MSDK.application.packageName,
        @Field("receipt") receipt: String = "dummyChannel",
        @Field("transaction_id") transactionId: String,
    ): Response<CommitPaymentResponse>

    companion object {
        // This is a getter with no backing field, so every access builds a new service from the
        // factory's signature Retrofit and nothing is cached here.
        @get:JacocoExcludeGenerated
        val api: DummyPaymentAPI
            get() = RetrofitFactory.getSignatureRetrofit(ApiHostType.COMMON).create(DummyPaymentAPI::class.java)

        suspend fun commit(
            token: AuthToken,
            params: PurchaseRequestParams,
        ): Result<CommitPaymentResponse> = runCatchingError {
            // The whole request and its unwrapping run in the IO dispatcher's context, and the
            // suspending caller resumes with the outcome.
            withContext(MSDKDispatchers.IO) {
                // Role and server IDs are sent as their `toString` text, and a null openId becomes
                // an empty string. Every commit sends the same literal transaction id.
                api.commit(
                    accessToken = token.accessToken,
                    openId = token.openId.orEmpty(),
                    platform = token.loginPlatform,
                    appRoleId = params.roleId.toString(),
                    appServerId = params.serverId.toString(),
                    itemId = params.itemId,
                    userRegion = params.region,
                    transactionId = "999999",
                ).unwrapPaymentResponse()
            }
        }
    }}
