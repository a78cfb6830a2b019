package com.ixtefen.sdk.android.payment.model

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails

/**
 * A store product and the price it is sold at. The store's own details are left out of JSON.
 */
sealed class Product(
    @Transient val productDetails: ProductDetails,
) {
    val productId: String = productDetails.productId
    abstract val price: String
    abstract val priceCurrencyCode: String
    abstract val priceAmountInMicros: Long

    companion object {
        /**
         * Null when the details carry no price: no one-time offer, or no base plan offer.
         */
        fun create(productDetails: ProductDetails): Product? = when (productDetails.productType) {
            BillingClient.ProductType.INAPP -> productDetails.oneTimePurchaseOfferDetails?.let { OneTimeProduct(productDetails, it) }
            else -> SubscriptionProduct.create(productDetails)
        }
    }
}

class OneTimeProduct internal constructor(
    productDetails: ProductDetails,
    offer: ProductDetails.OneTimePurchaseOfferDetails,
) : Product(productDetails) {
    override val price: String = offer.formattedPrice
    override val priceCurrencyCode: String = offer.priceCurrencyCode
    override val priceAmountInMicros: Long = offer.priceAmountMicros
}

/**
 * A subscription is sold at its first base plan's standard offer, the one without an offer id.
 */
class SubscriptionProduct internal constructor(
    productDetails: ProductDetails,
    val basePlans: List<BasePlan>,
    val standardOffer: BasePlan.Offer,
) : Product(productDetails) {
    override val price: String get() = standardOffer.price
    override val priceCurrencyCode: String get() = standardOffer.currencyCode
    override val priceAmountInMicros: Long get() = standardOffer.priceAmountMicros

    companion object {
        internal fun create(productDetails: ProductDetails): SubscriptionProduct? {
            val basePlans = productDetails.subscriptionOfferDetails.orEmpty()
                .groupBy { it.basePlanId }
                .map { (id, offers) -> BasePlan(id, offers, productDetails) }
            val standardOffer = basePlans.firstNotNullOfOrNull { plan -> plan.offers.firstOrNull { it.id == null } }
                ?: return null
            return SubscriptionProduct(productDetails, basePlans, standardOffer)
        }
    }
}

/**
 * The phase with the lowest price, which is the one an offer is shown at.
 */
internal fun getMinPricingPhase(offerDetails: ProductDetails.SubscriptionOfferDetails): ProductDetails.PricingPhase =
    offerDetails.pricingPhases.pricingPhaseList.minBy { it.priceAmountMicros }
