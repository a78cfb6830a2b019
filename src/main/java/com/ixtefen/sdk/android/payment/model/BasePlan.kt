package com.ixtefen.sdk.android.payment.model

import com.android.billingclient.api.u_2

class BasePlan(
    val id: String,
    subscriptionOfferDetailsList: List<u_2.e_2>,
    val productDetails: u_2,
) {
    val offers: List<Offer>

    init {
        // Offers are computed once, when the plan is built.
        offers = subscriptionOfferDetailsList.mapNotNull { createOffer(it) }
    }

    /**
     * An empty token or empty e().a() list drops the offer, so offers can be shorter than the
     * input list.
     */
    private fun createOffer(offerDetails: u_2.e_2): Offer? {
        if (offerDetails.e().a().isEmpty()) {
            return null
        }

        if (offerDetails.d().isEmpty()) {
            return null
        }

        return Offer(offerDetails)
    }

    class Offer(
        subscriptionOfferDetails: u_2.e_2,
    ) {
        val id: String?
        val token: String
        val tags: List<String>
        private val pricing: u_2.c_2
        val price: String
        val priceAmountMicros: Long
        val currencyCode: String
        val cycleCount: Int
        val billingPeriod: String
        val recurrenceMode: Int

        init {
            id = subscriptionOfferDetails.b()
            token = subscriptionOfferDetails.d()
            tags = subscriptionOfferDetails.c()
            // Every pricing field below comes from this single phase chosen by getMinPricingPhase.
            pricing = getMinPricingPhase(subscriptionOfferDetails)

            price = pricing.c()
            priceAmountMicros = pricing.d()
            currencyCode = pricing.e()
            cycleCount = pricing.a()
            billingPeriod = pricing.b()
            recurrenceMode = pricing.f()
        }
    }
}
