/*
 * Turns a Play Billing base plan's offer details into Offer objects once, at construction, and
 * drops offers that cannot be used. Each Offer copies the offer's identifiers and the values of a
 * single pricing phase chosen by getMinPricingPhase.
 */
package com.ixtefen.sdk.android.payment.model

import com.android.billingclient.api.ProductDetails

class BasePlan(
    val id: String,
    subscriptionOfferDetailsList: List<ProductDetails.SubscriptionOfferDetails>,
    val productDetails: ProductDetails,
) {
    val offers: List<Offer>

    init {
        // mapNotNull builds a new list, so later changes to the input list do not reach offers.
        offers = subscriptionOfferDetailsList.mapNotNull { createOffer(it) }
    }

    /**
     * An empty token or empty pricing phase list drops the offer, so offers can be shorter than the
     * input list.
     */
    private fun createOffer(offerDetails: ProductDetails.SubscriptionOfferDetails): Offer? {
        if (offerDetails.pricingPhases.pricingPhaseList.isEmpty()) {
            return null
        }

        if (offerDetails.offerToken.isEmpty()) {
            return null
        }

        return Offer(offerDetails)
    }

    class Offer(
        subscriptionOfferDetails: ProductDetails.SubscriptionOfferDetails,
    ) {
        /**
         * id is nullable because offerId may be null.
         */
        val id: String?
        val token: String
        val tags: List<String>
        private val pricing: ProductDetails.PricingPhase
        val price: String
        val priceAmountMicros: Long
        val currencyCode: String
        val cycleCount: Int
        val billingPeriod: String
        val recurrenceMode: Int

        init {
            id = subscriptionOfferDetails.offerId
            token = subscriptionOfferDetails.offerToken
            tags = subscriptionOfferDetails.offerTags
            // All six price fields below come from this one phase, so they always describe the
            // same phase. createOffer passes only offers with a non-empty phase list.
            pricing = getMinPricingPhase(subscriptionOfferDetails)

            price = pricing.formattedPrice
            priceAmountMicros = pricing.priceAmountMicros
            currencyCode = pricing.priceCurrencyCode
            cycleCount = pricing.billingCycleCount
            billingPeriod = pricing.billingPeriod
            recurrenceMode = pricing.recurrenceMode
        }
    }
}
