package com.ixtefen.sdk.android.payment.model

/**
 * A payment channel and the items it sells.
 */
data class PaymentChannel(
    val channelId: String,
    val items: List<Denomination>,
)

/**
 * An item on sale: [id] is the store's product id. A [rebateCardId] of 0 marks an item that is not
 * a rebate card.
 */
data class Denomination(
    val id: String,
    val name: String,
    val icon: String,
    val price: String,
    val currencyCode: String,
    val rebateCardId: Long,
    val isSubscription: Boolean,
)

/**
 * Whether the prices were asked to be localized by the store, and whether they were.
 */
enum class LocalizeResult {
    NOT_SPECIFIED, LOCALIZED, NOT_LOCALIZED;

    companion object {
        fun create(isLocalized: Boolean) = if (isLocalized) LOCALIZED else NOT_LOCALIZED
    }
}

class PaymentChannelInfo(
    val request: PaymentInfoRequestParams,
    val channelList: List<PaymentChannel>,
    val localizeResult: LocalizeResult,
)

class PricingEventInfo(
    val items: List<Denomination>,
    val pricingEvents: List<PricingEvent>,
    val localizeResult: LocalizeResult,
)
