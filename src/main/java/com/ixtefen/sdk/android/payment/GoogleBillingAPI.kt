/*
 * Runs Google Play Billing actions as suspend calls that return Result instead of raw billing
 * responses. Each public method goes through connectBillingClient, which waits for a connected
 * client from the shared lazily built connection, runs the action, and logs the outcome. If the
 * connection fails, that failure is returned and the action never runs. Responses count as Success
 * only on the OK response code, and empty product or purchase lists are turned into Failure. close
 * reads the same lazy connection, so calling it first builds the connection just to close it.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.model.Product

class GoogleBillingAPI(listener: PurchasesUpdatedListener) {
    companion object {
        fun create(onPurchaseUpdate: GoogleBillingCallback) = GoogleBillingAPI(onPurchaseUpdate)
    }

    /**
     * Built on first access from the constructor's listener; the default lazy mode is
     * synchronized, so concurrent first calls share one connection.
     */
    private val connection by lazy {
        BillingServiceConnection.create(listener)
    }

    fun close() {
        connection.close()
    }

    /**
     * Success needs all three: an OK code, a non-null country code object and a non-empty code
     * string; otherwise the Failure carries the code and debug message.
     */
    suspend fun getCountryCode(): Result<String> = connectBillingClient {
        val (result, countryCode) = it.getCountryCode()
        if (result.responseCode == BillingClient.BillingResponseCode.OK && countryCode != null) {
            if (countryCode.countryCode.isEmpty()) {
                Result.Failure(CommonError.UNKNOWN_ERROR withCauseMessage "country code is empty")
            } else {
                Result.Success(countryCode.countryCode)
            }
        } else {
            Result.Failure(CommonError.UNKNOWN_ERROR.withCauseMessage(result.getErrorString()))
        }
    }

    /**
     * An INAPP query with an empty list is also a Failure, so it falls through to SUBS too; if
     * both fail, the SUBS failure is returned.
     */
    suspend fun queryProductDetails(productIds: List<String>): Result<List<Product>> {
        // Falls back to subscription products when the in-app query fails
        return when (val result = queryProductDetailsWithType(BillingClient.ProductType.INAPP, productIds)) {
            is Result.Failure -> queryProductDetailsWithType(BillingClient.ProductType.SUBS, productIds)
            else -> result
        }
    }

    /**
     * A failed query and an empty list both map to PRODUCT_NOT_FOUND, told apart only by the cause
     * message.
     */
    suspend fun queryProductDetailsWithType(skuType: String, productIds: List<String>): Result<List<Product>> {
        return connectBillingClient("queryProduct $skuType") { client ->
            val result = client.queryProductDetails(skuType, productIds)
            return@connectBillingClient if (result.billingResult.isSuccess()) {
                val list = result.productDetailsList
                if (list.isNullOrEmpty()) {
                    Result.Failure(PaymentError.PRODUCT_NOT_FOUND withCauseMessage "ProductDetailsList is Empty")
                } else {
                    // Entries for which Product.create returns null are dropped, so a Success can
                    // still hold an empty list.
                    val products = list.mapNotNull { Product.create(it) }
                    Result.Success(products)
                }
            } else {
                Result.Failure(PaymentError.PRODUCT_NOT_FOUND withCauseMessage "Query productDetails failed")
            }
        }
    }

    /**
     * An empty purchase list is reported as Failure rather than an empty Success, so callers must
     * treat PRODUCT_NOT_FOUND as "nothing owned".
     */
    suspend fun queryPurchasesByType(type: String): Result<List<Purchase>> {
        return connectBillingClient("queryPurchasesByType $type") {
            val result = it.queryPurchases(type)
            Logger.i("QueryPurchaseResult:$result")
            if (result.isSuccess()) {
                val list = result.purchasesList
                if (list.isNullOrEmpty()) {
                    Result.Failure(PaymentError.PRODUCT_NOT_FOUND withCauseMessage "PurchasesList is empty")
                } else {
                    Result.Success(list)
                }
            } else {
                Result.Failure(PaymentError.PRODUCT_NOT_FOUND withCauseMessage "Query Purchase Failed")
            }
        }
    }

    suspend fun queryAllPurchases(
        filterAcknowledgePurchases: Boolean = true
    ): Result<Map<String, List<Purchase>>> {
        return connectBillingClient("queryAllPurchases") { client ->
            val purchaseMap = buildMap {
                // Each nested queryPurchasesByType call goes through connectBillingClient again;
                // INAPP purchases are never filtered by acknowledgement, and any failure becomes
                // an empty list.
                put(BillingClient.ProductType.INAPP, queryPurchasesByType(BillingClient.ProductType.INAPP).unwrapOrNull() ?: emptyList())
                // SUBS is only queried when the client reports subscription support; otherwise its
                // entry is an empty list.
                val subscriptionPurchases = if (client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)) {
                    val purchasesResult = queryPurchasesByType(BillingClient.ProductType.SUBS)
                    if (purchasesResult is Result.Success) {
                        purchasesResult.data.let { list ->
                            if (filterAcknowledgePurchases) {
                                // For example, three subscriptions with one acknowledged leave two
                                // in the map.
                                list.filter { !it.isAcknowledged }
                            } else {
                                list
                            }
                        }
                    } else {
                        emptyList()
                    }
                } else {
                    emptyList()
                }
                put(BillingClient.ProductType.SUBS, subscriptionPurchases)
            }

            // Once connected this is always Success, with both INAPP and SUBS keys present even
            // when their lists are empty.
            return@connectBillingClient Result.Success(purchaseMap)
        }
    }

    suspend fun acknowledge(purchase: Purchase): Result<String> =
        connectBillingClient("ack") {
            it.acknowledge(purchase).let { billingResult ->
                if (billingResult.isSuccess()) {
                    Result.SUCCESS
                } else {
                    Result.Failure(PaymentError.Platform.BILLING_PRODUCT_ACKNOWLEDGE_FAILED)
                }
            }
        }

    suspend fun consume(purchase: Purchase): Result<String> =
        connectBillingClient("consume") {
            // Only the response code of the consume result's billingResult decides the outcome.
            it.consume(purchase).billingResult.let { billingResult ->
                if (billingResult.isSuccess()) {
                    Result.SUCCESS
                } else {
                    Result.Failure(PaymentError.Platform.BILLING_PRODUCT_ACKNOWLEDGE_FAILED)
                }
            }
        }

    suspend fun launchBillingFlow(
        activity: Activity,
        accountId: String,
        product: Product,
        serverId: Long,
        roleId: Long,
        isOfferPersonalized: Boolean
    ): Result<String> = connectBillingClient("launchBillingFlow") {
        return@connectBillingClient it.launchBillingFlow(
            activity,
            accountId,
            product,
            serverId,
            roleId,
            isOfferPersonalized,
        )
    }

    /**
     * name is used only in the log line; a connection Failure is passed through unchanged without
     * calling function.
     */
    private suspend fun<R> connectBillingClient(
        name: String = "",
        function: suspend (GoogleBillingClientAPI) -> Result<R>,
    ): Result<R> {
        return when (val it = connection.awaitConnectedBillingClient()) {
            is Result.Failure -> it
            is Result.Success -> function(it.data).also { result ->
                Logger.i("performing billing service action $name, with result $result")
            }
        }
    }
}

/**
 * Any code other than OK, including user cancellation, counts as failure.
 */
private fun BillingResult.isSuccess(): Boolean {
    return responseCode == BillingClient.BillingResponseCode.OK
}

private fun PurchasesResult.isSuccess(): Boolean {
    return billingResult.isSuccess()
}

/**
 * For example, code 3 with an empty debug message gives "code: 3", and with message "x" gives
 * "code: 3, debugMessage: x".
 */
internal fun BillingResult.getErrorString(): String {
    val debugMessageLabel = debugMessage
        .takeIf { it.isNotEmpty() }
        ?.run { ", debugMessage: $this" }
    return "code: ${responseCode}" + debugMessageLabel.orEmpty()
}
