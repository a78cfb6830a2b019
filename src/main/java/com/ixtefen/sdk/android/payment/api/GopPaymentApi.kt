/*
 * Declares the Retrofit endpoints for payment info, purchase eligibility, event pricing and
 * lifecycle, rebate options and rebate redemption. Lookups use GET with @Query parameters, while
 * event init, event cancel and redeem are form-encoded POSTs. Each method is a suspend function
 * returning the raw Retrofit Response, leaving status and body unwrapping to GopPaymentRepository.
 * Nullable parameters left as null are dropped from the request, so optional filters are omitted
 * rather than sent empty.
 */
package com.ixtefen.sdk.android.payment.api

import com.ixtefen.sdk.android.payment.api.response.AppItemResponse
import com.ixtefen.sdk.android.payment.api.response.EventInitResponse
import com.ixtefen.sdk.android.payment.api.response.EventPricingResponse
import com.ixtefen.sdk.android.payment.api.response.LessIsMoreEventsResponse
import com.ixtefen.sdk.android.payment.api.response.PaymentBaseResponse
import com.ixtefen.sdk.android.payment.api.response.PaymentEligibilityResponse
import com.ixtefen.sdk.android.payment.api.response.PricingResponse
import com.ixtefen.sdk.android.payment.api.response.RebateOptionsResponse
import com.ixtefen.sdk.android.payment.api.response.RedeemResponse
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

internal interface GopPaymentApi {
    /**
     * Returns app items; when forAppItemIds is null the for_app_item_ids filter is not sent.
     */
    @GET("/api/msdk/v2/info/app-items")
    suspend fun getAppItems(
        @Query("access_token") accessToken: String,
        @Query("locale") locale: String,
        @Query("app_id") appId: String,
        @Query("open_id") openId: String,
        @Query("source") source: String,
        @Query("platform") platform: String,
        @Query("client_type") clientType: String,
        @Query("app_server_id") appServerId: String,
        @Query("app_role_id") appRoleId: String,
        @Query("for_app_item_ids") forAppItemIds: String? = null,
    ): Response<AppItemResponse>

    /**
     * Pricing for one channel, narrowed by up to three optional id filters: for_item_ids,
     * for_rebate_ids and for_app_item_ids. Any filter left null is omitted.
     */
    @GET("/api/msdk/v2/info/pricing")
    suspend fun getPaymentChannel(
        @Query("access_token") accessToken: String,
        @Query("locale") locale: String,
        @Query("app_id") appId: String,
        @Query("open_id") openId: String,
        @Query("source") source: String,
        @Query("platform") platform: String,
        @Query("client_type") clientType: String,
        @Query("app_server_id") appServerId: String,
        @Query("app_role_id") appRoleId: String,
        @Query("for_channel_id") forChannelId: String,
        @Query("for_item_ids") forSellableId: String? = null,
        @Query("for_rebate_ids") forRebateIds: String? = null,
        @Query("for_app_item_ids") forRedeemIds: String? = null,
    ): Response<PricingResponse>

    /**
     * appId and clientType have defaults, but channelId, declared after them, has none, so callers
     * pass arguments by name as GopPaymentRepository does. A null uid or topup_limit is omitted
     * from the query.
     */
    @GET("/api/msdk/v2/pay/eligibility")
    suspend fun validatePurchase(
        @Query("access_token") accessToken: String,
        @Query("open_id") openId: String,
        @Query("platform") platform: String,
        @Query("uid") forUid: String?,
        @Query("user_region") forUserRegion: String,
        @Query("local_currency") forLocalCurrency: String,
        @Query("item_id") forItemId: String,
        @Query("topup_limit") topupLimits: String?,
        @Query("app_id") appId: String = MetaDataProvider.appId,
        @Query("client_type") clientType: String = "2",
        @Query("channel_id") channelId: String,
    ): Response<PaymentEligibilityResponse>

    /**
     * The only endpoint here that sends no access token or open id; it is keyed by app, user
     * region and SDK version alone.
     */
    @GET("/api/msdk/v2/info/event/config")
    suspend fun getEventConfig(
        @Query("app_id") appId: String,
        @Query("user_region") userRegion: String,
        @Query("version") sdkVersion: String,
    ): Response<LessIsMoreEventsResponse>

    /**
     * Unlike getPaymentChannel, this pricing call has no item, rebate or app item filters and adds
     * user_region.
     */
    @GET("/api/msdk/v2/info/event/pricing")
    suspend fun getEventsPricing(
        @Query("access_token") accessToken: String,
        @Query("open_id") openId: String,
        @Query("app_id") appId: String,
        @Query("client_type") clientType: String,
        @Query("app_server_id") appServerId: String,
        @Query("app_role_id") appRoleId: String,
        @Query("platform") platform: String,
        @Query("source") source: String,
        @Query("locale") locale: String,
        @Query("for_channel_id") forChannelId: String,
        @Query("user_region") userRegion: String,
    ): Response<EventPricingResponse>

    /**
     * Starts a pay event for one item and event on a channel and region, returning an
     * EventInitResponse.
     */
    @FormUrlEncoded
    @POST("/api/msdk/v2/pay/event/init")
    suspend fun initPayEvent(
        @Field("access_token") accessToken: String,
        @Field("app_id") appId: String,
        @Field("client_type") clientType: String,
        @Field("app_server_id") appServerId: String,
        @Field("app_role_id") appRoleId: String,
        @Field("source") source: String,
        @Field("open_id") openId: String,
        @Field("item_id") itemId: String,
        @Field("event_id") eventId: String,
        @Field("for_channel_id") forChannelId: String,
        @Field("user_region") userRegion: String,
    ): Response<EventInitResponse>

    /**
     * Cancels a pay event, identifying it by event_txn_id as well as item, event and channel;
     * there is no user_region field here.
     */
    @FormUrlEncoded
    @POST("/api/msdk/v2/pay/event/cancel")
    suspend fun cancelPayEvent(
        @Field("access_token") accessToken: String,
        @Field("app_id") appId: String,
        @Field("client_type") clientType: String,
        @Field("app_server_id") appServerId: String,
        @Field("app_role_id") appRoleId: String,
        @Field("source") source: String,
        @Field("open_id") openId: String,
        @Field("item_id") itemId: String,
        @Field("event_id") eventId: String,
        @Field("for_channel_id") forChannelId: String,
        @Field("event_txn_id") eventTxnId: String,
    ): Response<PaymentBaseResponse>

    /**
     * A null forRebateIds omits the filter from the query.
     */
    @GET("/api/msdk/v2/info/rebates")
    suspend fun getRebateOptions(
        @Query("access_token") accessToken: String,
        @Query("open_id") openId: String,
        @Query("app_id") appId: String,
        @Query("platform") platform: String,
        @Query("client_type") clientType: String,
        @Query("app_server_id") appServerId: String,
        @Query("app_role_id") appRoleId: String,
        @Query("locale") locale: String,
        @Query("for_rebate_ids") forRebateIds: String? = null,
    ): Response<RebateOptionsResponse>

    /**
     * Redeem sends no open_id or app_id, only the token, client type, server and role; a null
     * cardId leaves rebate_card_id out of the form.
     */
    @FormUrlEncoded
    @POST("/api/msdk/v2/rebates/redeem")
    suspend fun redeem(
        @Field("access_token") accessToken: String,
        @Field("client_type") clientType: String,
        @Field("app_server_id") appServerId: String,
        @Field("app_role_id") appRoleId: String,
        @Field("rebate_card_id") cardId: String?,
    ): Response<RedeemResponse>
}
