/*
 * Wraps a Play Billing BillingClient behind GoogleBillingClientAPI and adds retries to four calls:
 * acknowledge, consume, product-details queries and purchase queries. Each of these wraps the
 * library result in a BillingSDKResult so that one retry loop can read a response code, run the
 * call on MSDKDispatchers.IO and return the unwrapped result. Connection and billing-config calls
 * turn listener callbacks into suspending calls that resume at most once. launchBillingFlow builds
 * flow parameters from a Product and maps the response code into the SDK's Result.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
import com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR
import com.android.billingclient.api.BillingClient.BillingResponseCode.NETWORK_ERROR
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
import com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.payment.model.Product
import com.ixtefen.sdk.android.payment.model.SubscriptionProduct

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resume

import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class AutoRetryBillingClient(
    private val client: BillingClient
) : GoogleBillingClientAPI {

    companion object {
        /**
         * This is the total number of attempts, counting the first. That means at most five calls,
         * with waits of 0, 200, 400 and 600 ms between them, or 1200 ms in all. No wait follows
         * the last attempt.
         */
        private const val RETRY_COUNT = 5

        /**
         * Builds the client on the application context and enables pending purchases for one-time
         * products. Purchase updates from any billing flow reach onPurchaseUpdate, not the methods
         * of this class.
         */
        fun create(onPurchaseUpdate: PurchasesUpdatedListener): GoogleBillingClientAPI {
            return BillingClient.newBuilder(MSDK.application)
                .setListener(onPurchaseUpdate)
                .enablePendingPurchases(
                    PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build()
                ).build().let(::AutoRetryBillingClient)
        }
    }

    override val connectionState: Int
        get() = client.connectionState

    override val isReady: Boolean
        get() = client.isReady

    override fun endConnection() {
        client.endConnection()
    }

    /**
     * Once the retries stop, the last BillingResult is returned as is, so it may still carry a
     * failure code.
     */
    override suspend fun acknowledge(purchase: Purchase): BillingResult {
        return retry("acknowledging ${purchase.products.joinToString(",")}") {
            val params = AcknowledgePurchaseParams
                .newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            val result = client.acknowledgePurchase(params)
            BillingSDKResult.General(result)
        }
    }

    /**
     * Works like acknowledge. The response code is read from the ConsumeResult's billingResult.
     */
    override suspend fun consume(purchase: Purchase): ConsumeResult {
        return retry("consuming ${purchase.products.joinToString(",")}") {
            val params = ConsumeParams
                .newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            val result = client.consumePurchase(params)
            BillingSDKResult.ConsumeProduct(result)
        }
    }

    /**
     * Not retried. It resumes with the callback's result and BillingConfig, and the config may be
     * null. The isActive check and the caught IllegalStateException keep a callback after
     * cancellation, or a second callback, from throwing.
     */
    override suspend fun getCountryCode(): Pair<BillingResult, BillingConfig?> {
        return suspendCancellableCoroutine { cont ->
            val params = GetBillingConfigParams.newBuilder().build()
            client.getBillingConfigAsync(params) { result, countryCode ->
                if (cont.isActive) {
                    try {
                        cont.resume(result to countryCode)
                    } catch (e: IllegalStateException) {
                        // continuation has already been resumed
                    }
                }
            }
        }
    }

    /**
     * A single check with no retry. Any code other than OK counts as unsupported and logs the
     * debug message.
     */
    override suspend fun isFeatureSupported(featureType: String): Boolean {
        val result = client.isFeatureSupported(featureType)
        val isSupported = result.responseCode == BillingClient.BillingResponseCode.OK
        if (!isSupported) {
            Logger.d("GoogleBilling isSubscriptionSupported: ${result.debugMessage}")
        }
        return isSupported
    }

    override suspend fun launchBillingFlow(
        activity: Activity,
        userId: String,
        product: Product,
        subMerchantId: Long,
        orderId: Long,
        isPersonalizedAds: Boolean
    ): Result<String> {
        // Only a SubscriptionProduct gets an offer token, taken from its standard offer. Other
        // products are sent without one.
        val productDetailsParams = BillingFlowParams.ProductDetailsParams
            .newBuilder()
            .setProductDetails(product.productDetails)
            .apply {
                if (product is SubscriptionProduct) {
                    setOfferToken(product.standardOffer.token)
                }
            }
            .build()
        // The profile id joins subMerchantId and orderId with '#'; for example, 12 and 345 give
        // "12#345".
        val billingParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParams))
            .setObfuscatedAccountId(userId)
            .setObfuscatedProfileId("$subMerchantId#$orderId")
            .setIsOfferPersonalized(isPersonalizedAds)
            .build()

        // OK here only means the flow was launched. The purchase outcome arrives later through the
        // listener given to create.
        val result = client.launchBillingFlow(activity, billingParams)
        return if (result.responseCode == OK) {
            Result.SUCCESS
        } else {
            // The debug message is appended only when it is non-null and non-empty. Code 3 with an
            // empty message gives "Failed to launch billing flow, code: 3", and with message "x"
            // gives "...code: 3, msg: x".
            val res = result.debugMessage
            Result.Failure(
                PaymentError.PAYMENT_FAILED.withCauseMessage(
                    "Failed to launch billing flow, code: ${result.responseCode}" +
                        res.takeIf { it != null && it.isNotEmpty() }?.let { ", msg: $res" }.orEmpty()
                )
            )
        }
    }

    override suspend fun queryProductDetails(
        @BillingClient.ProductType skuType: String,
        productIds: List<String>
    ): ProductDetailsResult {
        // The parameters are rebuilt on each attempt. Every id becomes one entry, and all entries
        // share skuType.
        return retry("querying product details with skuType: $skuType and ids: $productIds") {
            val productIdList = productIds.map { productId ->
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(skuType)
                    .build()
            }
            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productIdList)
                .build()
            val result = client.queryProductDetails(queryProductDetailsParams)
            BillingSDKResult.QueryProductResult(result)
        }
    }

    override suspend fun queryPurchases(@BillingClient.ProductType skuType: String): PurchasesResult {
        return retry("querying purchases with $skuType") {
            val queryPurchasesParams = QueryPurchasesParams
                .newBuilder()
                .setProductType(skuType)
                .build()
            val result = client.queryPurchasesAsync(queryPurchasesParams)
            BillingSDKResult.QueryPurchase(result)
        }
    }

    /**
     * Exactly one of the two callbacks may resume the coroutine, and isResumed picks the first. A
     * disconnect that comes before setup finishes resumes with a result whose code is ERROR. A
     * disconnect after setup does nothing in this listener, so callers must check isReady or
     * connectionState to find out.
     */
    override suspend fun startConnection(): BillingResult {
        return suspendCancellableCoroutine { cont ->
            val isResumed = AtomicBoolean(false)
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                    if (isResumed.compareAndSet(false, true)) {
                        val failResult = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .build()
                        if (cont.isActive) {
                            try {
                                cont.resume(failResult)
                            } catch (e: IllegalStateException) {
                                // continuation has already been resumed
                            }
                        }
                    }
                }

                override fun onBillingSetupFinished(result: BillingResult) {
                    if (isResumed.compareAndSet(false, true)) {
                        if (cont.isActive) {
                            try {
                                cont.resume(result)
                            } catch (e: IllegalStateException) {
                                // continuation has already been resumed
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Lets retry read one response code from four different result shapes; data is what retry
     * finally returns.
     */
    private sealed class BillingSDKResult<T> {
        abstract val data: T
        abstract val responseCode: Int

        class General(override val data: BillingResult) :
            BillingSDKResult<BillingResult>() {
            override val responseCode: Int
                get() = data.responseCode
        }

        class QueryPurchase(override val data: PurchasesResult) : BillingSDKResult<PurchasesResult>() {
            override val responseCode: Int
                get() = data.billingResult.responseCode

        }

        class ConsumeProduct(override val data: ConsumeResult) :
            BillingSDKResult<ConsumeResult>() {
            override val responseCode: Int
                get() = data.billingResult.responseCode
        }

        class QueryProductResult(override val data: ProductDetailsResult) :
            BillingSDKResult<ProductDetailsResult>() {
            override val responseCode: Int
                get() = data.billingResult.responseCode
        }
    }

    /**
     * T is the wrapper type and R is the library result inside it. The loop always runs block at
     * least once.
     */
    private suspend fun <T : BillingSDKResult<R>, R : Any> retry(
        logHint: String,
        block: suspend () -> T
    ): R {
        var last: T? = null
        for (round in 0 until RETRY_COUNT) {
            // Each attempt runs on the IO dispatcher, so the caller's context only waits for it
            // and for the delay.
            last = withContext(MSDKDispatchers.IO) {
                block()
            }
            // last was assigned on the line above, so it is not null here.
            val code = last!!.responseCode
            Logger.i("$logHint , round ${round + 1}, response: $code")
            // The loop stops on OK, on the fifth attempt, or on any code outside this set. For
            // example, SERVICE_DISCONNECTED on round 0 retries at once, and OK on round 1 then
            // returns. A code outside the set returns after the first attempt.
            if (code == OK || round == RETRY_COUNT - 1 || code !in
                setOf(
                    ERROR,
                    SERVICE_DISCONNECTED,
                    SERVICE_UNAVAILABLE,
                    BILLING_UNAVAILABLE,
                    NETWORK_ERROR
                )
            ) {
                // if success, stop retrying
                // if is last retry, stop retrying
                // if is not errors that are worth retrying, stop it.
                break
            }
            // The wait grows linearly with the round. After round 0 it is 0 ms, so the second
            // attempt follows at once; after round 3 it is 600 ms.
            delay((round * 200).toLong())
        }
        // last holds the final attempt's wrapper, and its data is returned whether or not it
        // succeeded.
        return checkNotNull(last).data
    }
}
