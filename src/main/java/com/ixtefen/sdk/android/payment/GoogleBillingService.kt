package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.payment.model.Denomination

/**
 * Null when the purchase carries no account identifiers; the same holds for profileId.
 */
val Purchase.accountId: String?
    get() = accountIdentifiers?.obfuscatedAccountId

val Purchase.profileId: String?
    get() = accountIdentifiers?.obfuscatedProfileId

val Purchase.isPending: Boolean
    get() = purchaseState == Purchase.PurchaseState.PENDING

/**
 * Subscriptions map to SUBS; every other denomination maps to INAPP.
 */
val Denomination.skuType: String
    get() = if (isSubscription) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP
