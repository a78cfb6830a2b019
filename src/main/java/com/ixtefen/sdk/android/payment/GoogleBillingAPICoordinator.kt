/*
 * Exposes product lookup and purchase launch through Play Billing, keeping the first product found
 * by the last successful query. That product is shared state between the two calls.
 * queryProductDetailsWithType must succeed with at least one product before launchBillingFlow can
 * work. Purchase updates from Play arrive at onPurchasesUpdated and are passed on to the listener
 * as a response code and one product id per purchase.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.toJsonOrEmpty
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.gson.GsonFactory
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.model.Product

internal class GoogleBillingAPICoordinator : BillingAPICoordinator(), PurchasesUpdatedListener {

    private var product: Product? = null

    private val billingAPI = GoogleBillingAPI(this)

    override suspend fun queryProductDetailsWithType(
        type: Int, productIdList: List<String>
    ): Result<String> {
        // A type of 0 selects one-time products, and any other value selects subscriptions; for
        // example, both 1 and 2 query SUBS.
        val skuType = if (type == 0) {
            BillingClient.ProductType.INAPP
        } else {
            BillingClient.ProductType.SUBS
        }

        val result = billingAPI.queryProductDetailsWithType(skuType, productIdList)
        return when (result) {
            is Result.Success -> {
                // Only the first match is kept and returned, even when several ids were queried.
                val firstProduct = result.data.firstOrNull()
                // keep the previously queried product when nothing was found
                if (firstProduct != null) {
                    product = firstProduct
                }
                Result.Success(GsonFactory.prettyGson.toJsonOrEmpty(firstProduct))
            }
            is Result.Failure -> result
        }
    }

    override suspend fun launchBillingFlow(
        activity: Activity,
        transactionKey: String,
        gameServerId: Long,
        gameRoleId: Long,
        isOfferPersonalized: Boolean
    ): Result<String> {
        // The result is null only when no product has been stored yet, and that case becomes the
        // failure below.
        val result = product?.let {
            billingAPI.launchBillingFlow(
                activity, transactionKey, it, gameServerId, gameRoleId, isOfferPersonalized
            )
        }
        return result ?: Result.Failure(
            CommonError.UNSUPPORTED_OPERATION.withCauseMessage("query product first")
        )
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // A null list reports no purchases; each purchase maps to its first product id, or an
        // empty string when it has none.
        val purchaseData = (purchases ?: emptyList()).map { p -> p.products.firstOrNull() ?: "" }
        listener?.onPurchasesUpdated(result.responseCode, purchaseData)
    }

}
