/*
 * Declares the form-encoded POST endpoint that commits a Google purchase, mapping each argument to
 * its form field name.
 */
package com.ixtefen.sdk.android.payment.api

import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface GooglePaymentApi {
    @FormUrlEncoded
    @POST("/api/msdk/v2/pay/google/commit")
    suspend fun commitPayment(
        @Field("access_token") accessToken: String,
        @Field("open_id") openId: String,
        @Field("client_type") clientType: String,
        @Field("app_server_id") appServerId: String,
        @Field("app_role_id") appRoleId: String,
        @Field("purchase_data") data: String,
        @Field("quantity") quantity: String,
        @Field("data_signature") dataSignature: String,
        @Field("user_region") userRegion: String?,
        @Field("display_local_currency") displayLocalCurrency: String?,
        @Field("display_local_currency_amount") displayLocalCurrencyAmount: Long?,
        @Field("game_data") channelData: String?,
        @Field("flag") flag: String = FLAG_RESPOND_TXN_ID_AS_STRING,
    ): Response<CommitPaymentResponse>

    companion object {
        // Sent as the flag field on every call that does not override the default, which includes
        // GoogleGopService.commitPayment.
        private const val FLAG_RESPOND_TXN_ID_AS_STRING = "1"
    }
}
