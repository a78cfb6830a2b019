/*
 * Wraps the GopPaymentApi endpoints as suspend functions that run on the IO dispatcher and return
 * a Result. Each method fills the request from the AuthToken, MetaDataProvider's app id and
 * channel source, and the caller's params. It then unwraps the Response inside runCatchingError,
 * so errors end up as a Result. Channel list, rebate options and app items map their bodies into
 * model types, while the rest return the response objects themselves. Event config gets an extra
 * check that turns an error field in a successful body into a server error.
 */
package com.ixtefen.sdk.android.payment.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.api.response.EventInitResponse
import com.ixtefen.sdk.android.payment.api.response.EventPricingResponse
import com.ixtefen.sdk.android.payment.api.response.LessIsMoreEventsResponse
import com.ixtefen.sdk.android.payment.api.response.PaymentBaseResponse
import com.ixtefen.sdk.android.payment.api.response.PaymentEligibilityResponse
import com.ixtefen.sdk.android.payment.api.response.RedeemResponse
import com.ixtefen.sdk.android.payment.api.response.toAppItems
import com.ixtefen.sdk.android.payment.api.response.unwrapPaymentResponse
import com.ixtefen.sdk.android.payment.model.AppItem
import com.ixtefen.sdk.android.payment.model.InternalPaymentInfoRequestParams
import com.ixtefen.sdk.android.payment.model.InternalPurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.payment.model.RebateOptionItem
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.MetaDataProvider
import kotlinx.coroutines.withContext
import java.util.Locale

internal class GopPaymentRepository {

    /**
     * Rebuilt on every access from the signature Retrofit for the common host; no service instance
     * is kept between calls.
     */
    @JacocoExcludeGenerated
    private val api: GopPaymentApi
        get() = RetrofitFactory.getSignatureRetrofit(ApiHostType.COMMON).create(GopPaymentApi::class.java)

    /**
     * Fetches the pricing channel list for params.channelId. The item, rebate and app item id
     * lists each go through nullIfEmptyOrJoinToString with a comma, and a null result drops that
     * filter from the query.
     */
    internal suspend fun getChannelListAsync(
        token: AuthToken,
        params: InternalPaymentInfoRequestParams
    ): Result<List<PaymentChannel>> = withContext(MSDKDispatchers.IO) {
        runCatchingError {
            // A missing openId is sent as an empty string instead of failing. This call and
            // getEventsPricingAsync send token.loginPlatform, whereas eligibility, rebate options
            // and app items send token.originalPlatform.
            val response = api.getPaymentChannel(
                accessToken = token.accessToken,
                locale = LocaleUtils.convertToString(params.locale),
                appId = MetaDataProvider.appId,
                openId = token.openId ?: "",
                source = MetaDataProvider.channelSource.toString(),
                platform = token.loginPlatform.toString(),
                clientType = "2",
                appServerId = params.serverId.toString(),
                appRoleId = params.roleId.toString(),
                forChannelId = params.channelId,
                forSellableId = params.itemIds.nullIfEmptyOrJoinToString(","),
                forRebateIds = params.rebateIds.nullIfEmptyOrJoinToString(","),
                forRedeemIds = params.appItemIds.nullIfEmptyOrJoinToString(",")
            )

            // The body is converted with toPaymentChannelList for the same channel id that was
            // requested, tying the list to params.channelId.
            response.unwrap(
                { payment -> payment.toPaymentChannelList(params.channelId) },
                null
            )
        }
    }

    /**
     * Fetches the event configuration for a region and SDK version; this call sends no token.
     */
    suspend fun getEventConfigsAsync(region: String, version: String): Result<LessIsMoreEventsResponse> = withContext(MSDKDispatchers.IO) {
        val response = runCatchingError {
            api.getEventConfig(
                appId = MetaDataProvider.appId,
                userRegion = region,
                sdkVersion = version
            ).unwrap()
        }

        // A successful response that carries a non-empty error is treated as a server error
        return@withContext when (response) {
            is Result.Failure -> response
            is Result.Success -> with(response.data) {
                // For example, error = "expired" gives Failure(SERVER_ERROR) with that message as
                // cause, while a null or empty error returns the body as Success.
                if (!error.isNullOrEmpty()) Result.Failure(CommonError.SERVER_ERROR.withCauseMessage(error)) else Result.Success(this)
            }
        }
    }

    /**
     * Checks whether the purchase of productId in the given currency may proceed. Unlike most
     * methods here, a null openId is not replaced by an empty string; the !! assertion throws
     * instead. A topupLimit of 500 is sent as "500", and null leaves topup_limit out.
     */
    suspend fun requestPurchaseEligibilityAsync(
        token: AuthToken,
        uid: String?,
        params: InternalPurchaseRequestParams,
        priceCurrencyCode: String,
        productId: String,
        topupLimit: Int?
    ): Result<PaymentEligibilityResponse> = withContext(MSDKDispatchers.IO) {
        runCatchingError {
            api.validatePurchase(
                accessToken = token.accessToken,
                openId = token.openId!!.toString(),
                platform = token.originalPlatform.toString(),
                forUid = uid,
                forUserRegion = params.region,
                forLocalCurrency = priceCurrencyCode,
                forItemId = productId,
                topupLimits = topupLimit?.toString(),
                appId = MetaDataProvider.appId,
                clientType = "2",
                channelId = params.channelId
            ).unwrapPaymentResponse()
        }
    }

    /**
     * A null rebateCardId omits rebate_card_id, while 42 is sent as "42". The response goes
     * through unwrap rather than unwrapPaymentResponse, as do event config, events pricing, rebate
     * options, app items and the channel list.
     */
    suspend fun redeemAsync(token: AuthToken, serverId: String, roleId: String, rebateCardId: Long?): Result<RedeemResponse> =
        withContext(MSDKDispatchers.IO) {
            runCatchingError {
                api.redeem(accessToken = token.accessToken, clientType = "2", appServerId = serverId, appRoleId = roleId, cardId = rebateCardId?.toString())
                    .unwrap()
            }
        }

    /**
     * Requests event pricing with the same token and role fields as getChannelListAsync but
     * without id filters, adding params.region as user_region.
     */
    suspend fun getEventsPricingAsync(token: AuthToken, params: InternalPaymentInfoRequestParams): Result<EventPricingResponse> =
        withContext(MSDKDispatchers.IO) {
            runCatchingError {
                api.getEventsPricing(
                    accessToken = token.accessToken,
                    openId = token.openId ?: "",
                    appId = MetaDataProvider.appId,
                    clientType = "2",
                    appServerId = params.serverId.toString(),
                    appRoleId = params.roleId.toString(),
                    platform = token.loginPlatform.toString(),
                    source = MetaDataProvider.channelSource.toString(),
                    locale = LocaleUtils.convertToString(params.locale),
                    forChannelId = params.channelId,
                    userRegion = params.region
                ).unwrap()
            }
        }

    /**
     * Starts a pay event for params.itemId and params.eventId. The body is checked with
     * unwrapPaymentResponse, as in eligibility and cancel.
     */
    suspend fun payEventInitAsync(token: AuthToken, params: InternalPurchaseRequestParams): Result<EventInitResponse> =
        withContext(MSDKDispatchers.IO) {
            runCatchingError {
                api.initPayEvent(
                    accessToken = token.accessToken,
                    appId = MetaDataProvider.appId,
                    clientType = "2",
                    appServerId = params.serverId.toString(),
                    appRoleId = params.roleId.toString(),
                    source = MetaDataProvider.channelSource.toString(),
                    openId = token.openId ?: "",
                    itemId = params.itemId,
                    eventId = params.eventId,
                    forChannelId = params.channelId,
                    userRegion = params.region,
                ).unwrapPaymentResponse()
            }
        }
    /**
     * Cancels the pay event named by params.eventTxnId along with its item, event and channel; the
     * region is not sent.
     */
    suspend fun cancelPayEvent(token: AuthToken, params: InternalPurchaseRequestParams): Result<PaymentBaseResponse> =
        withContext(MSDKDispatchers.IO) {
            runCatchingError {
                api.cancelPayEvent(
                    accessToken = token.accessToken,
                    appId = MetaDataProvider.appId,
                    clientType = "2",
                    appServerId = params.serverId.toString(),
                    appRoleId = params.roleId.toString(),
                    source = MetaDataProvider.channelSource.toString(),
                    openId = token.openId ?: "",
                    itemId = params.itemId,
                    eventId = params.eventId,
                    eventTxnId = params.eventTxnId,
                    forChannelId = params.channelId,
                ).unwrapPaymentResponse()
            }
        }

    /**
     * Each rebate in the body is converted with convertToModelData. The rebateIds list goes
     * through nullIfEmptyOrJoinToString, as the channel list filters do.
     */
    suspend fun getRebateOptionsAsync(
        token: AuthToken,
        serverId: Long,
        roleId: Long,
        locale: Locale,
        rebateIds: List<String>
    ): Result<List<RebateOptionItem>> =
        withContext(MSDKDispatchers.IO) {
            runCatchingError {
                api.getRebateOptions(
                    accessToken = token.accessToken,
                    openId = token.openId ?: "",
                    appId = MetaDataProvider.appId,
                    platform = token.originalPlatform.toString(),
                    clientType = "2",
                    appServerId = serverId.toString(),
                    appRoleId = roleId.toString(),
                    locale = LocaleUtils.convertToString(locale),
                    forRebateIds = rebateIds.nullIfEmptyOrJoinToString(",")
                ).unwrap({ response ->
                    response.rebates.map { it.convertToModelData() }
                }, null)
            }
        }

    /**
     * Returns the app items for a role, converting the body's data with toAppItems. serverId and
     * roleId are sent as decimal strings, so 1001 becomes "1001".
     */
    suspend fun getAppItemsAsync(
        token: AuthToken,
        serverId: Long,
        roleId: Long,
        locale: Locale,
        itemIds: List<String>
    ): Result<List<AppItem>> =
        withContext(MSDKDispatchers.IO) {
            runCatchingError {
                api.getAppItems(
                    accessToken = token.accessToken,
                    locale = LocaleUtils.convertToString(locale),
                    appId = MetaDataProvider.appId,
                    openId = token.openId ?: "",
                    source = MetaDataProvider.channelSource.toString(),
                    platform = token.originalPlatform.toString(),
                    clientType = "2",
                    appServerId = serverId.toString(),
                    appRoleId = roleId.toString(),
                    forAppItemIds = itemIds.nullIfEmptyOrJoinToString(",")
                ).unwrap({ model ->
                    model.data.toAppItems()
                }, null)
            }
        }
}
