/*
 * Declares the Play Billing operations as suspend functions, so callers await connection, queries,
 * purchase launch and acknowledge or consume calls in order instead of passing callbacks. Most
 * calls return Play's own result types. launchBillingFlow instead returns the SDK's Result
 * wrapper.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResult
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.payment.model.Product

/**
 * Wrapper that exposes the billing client's connection, query and purchase operations.
 */
internal interface GoogleBillingClientAPI {

    val connectionState: Int

    val isReady: Boolean

    suspend fun startConnection(): BillingResult

    /**
     * The config can be null, so callers check the BillingResult before reading the country code
     * from it.
     */
    suspend fun getCountryCode(): Pair<BillingResult, BillingConfig?>

    fun endConnection()

    // query

    suspend fun isFeatureSupported(@ProductType productType: String): Boolean

    /**
     * productType takes one of the BillingClient.ProductType strings, INAPP or SUBS, as the
     * annotation requires.
     */
    suspend fun queryPurchases(@ProductType productType: String): PurchasesResult

    suspend fun queryProductDetails(
        @ProductType productType: String,
        productIdList: List<String>
    ): ProductDetailsResult

    // billing

    suspend fun launchBillingFlow(
        activity: Activity,
        dataTag: String,
        productDetails: Product,
        gameServerId: Long,
        gameRoleId: Long,
        isOfferPersonalized: Boolean
    ): Result<String>

    // acknowledge / consume

    suspend fun acknowledge(purchase: Purchase): BillingResult

    /**
     * Consuming lets a one-time product be bought again, while acknowledge (above) is for
     * purchases that are kept, such as subscriptions.
     */
    suspend fun consume(purchase: Purchase): ConsumeResult

}
