package com.ixtefen.sdk.android.payment.model

import com.ixtefen.sdk.android.utils.MetaDataProvider
import java.util.Locale

/**
 * What a price list is asked for: the player's server and role, the language, the region, the
 * items to list (all when empty) and what to do with rebate cards and store prices.
 */
data class PaymentInfoRequestParams @JvmOverloads constructor(
    val serverId: Long,
    val roleId: Long,
    val locale: Locale = Locale.getDefault(),
    val region: String = "",
    val itemIds: List<String> = emptyList(),
    val rebateIds: List<String> = emptyList(),
    val appItemIds: List<String> = emptyList(),
    val filterNonRebateOptions: Boolean = false,
    val requireRebateCardsInfo: Boolean = false,
    val localizeProductPrice: Boolean = false,
)

/**
 * A purchase of [itemId] for the player's server and role. [eventId] and [eventTxnId] are set for
 * an event-priced purchase.
 */
data class PurchaseRequestParams @JvmOverloads constructor(
    val itemId: String,
    val serverId: Long,
    val roleId: Long,
    val region: String = "",
    val gameData: String? = null,
    val isOfferPersonalized: Boolean = false,
    val topupLimit: Int? = null,
    val eventId: String = "",
    val eventTxnId: String = "",
) {
    fun newBuilder() = Builder(this)

    class Builder internal constructor(private var params: PurchaseRequestParams) {
        fun setEventTxnId(eventTxnId: String) = apply { params = params.copy(eventTxnId = eventTxnId) }

        fun build() = params
    }
}

/**
 * The request as sent: on the game's payment channel, or on the test channel.
 */
internal class InternalPaymentInfoRequestParams(
    params: PaymentInfoRequestParams,
    val channelId: String = MetaDataProvider.paymentPlatformId.toString(),
) {
    val serverId = params.serverId
    val roleId = params.roleId
    val locale = params.locale
    val region = params.region
    val itemIds = params.itemIds
    val rebateIds = params.rebateIds
    val appItemIds = params.appItemIds

    companion object {
        fun forDummyChannel(params: PaymentInfoRequestParams) = InternalPaymentInfoRequestParams(params, DUMMY_CHANNEL_ID)
    }
}

internal class InternalPurchaseRequestParams(
    params: PurchaseRequestParams,
    val channelId: String = MetaDataProvider.paymentPlatformId.toString(),
) {
    val itemId = params.itemId
    val serverId = params.serverId
    val roleId = params.roleId
    val region = params.region
    val eventId = params.eventId
    val eventTxnId = params.eventTxnId

    companion object {
        fun forDummyChannel(params: PurchaseRequestParams) = InternalPurchaseRequestParams(params, DUMMY_CHANNEL_ID)
    }
}

internal const val DUMMY_CHANNEL_ID = "dummyChannel"
