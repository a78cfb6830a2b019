/*
 * Reads identifiers from Play purchases and runs the Play-backed billing service. Purchases reach
 * commit from two places: the billing callback after a live flow, and scanPurchaseInventory for
 * purchases left in the store. Before Play answers, the mediator's paymentCache must hold the
 * price and game data saved per product, and its transactionRecord must hold the open transaction.
 * commit reads both. Only after a successful server commit does it consume or acknowledge the
 * purchase and clear the cached game data.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.obtainActiveToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.payment.model.ConsumptionFailure
import com.ixtefen.sdk.android.payment.model.Denomination
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.payment.model.Product
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.ScanResult
import com.ixtefen.sdk.android.payment.model.TransactionInfo
import com.ixtefen.sdk.android.payment.storage.PendingPaymentCacheStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Null when Play returned no account identifiers for the purchase.
 */
val Purchase.accountId: String?
    get() = accountIdentifiers?.obfuscatedAccountId

/**
 * commit reads this as a server id and a role id joined by "#".
 */
val Purchase.profileId: String?
    get() = accountIdentifiers?.obfuscatedProfileId

val Purchase.isPending: Boolean
    get() = purchaseState == Purchase.PurchaseState.PENDING

/**
 * A purchase here is of one product.
 */
private val Purchase.productId: String
    get() = products.firstOrNull().orEmpty()

/**
 * localizeProductPrice groups items by this value, so each product type gets one store query.
 */
val Denomination.skuType: String
    get() = if (isSubscription) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP

/**
 * Sells through Google Play. A purchase runs the [PaymentFlow], which ends by opening Play's
 * billing flow; Play hands what was bought to [billingCallback], and each purchase is committed on
 * the server, consumed (or acknowledged, for a subscription) and its transaction finished.
 */
internal class GoogleBillingService private constructor(
    private val mediator: GooglePaymentMediator,
) : BillingService {

    companion object {
        /**
         * The constructor is private, so instances come only from here and are typed as the
         * BillingService interface.
         */
        fun create(mediator: GooglePaymentMediator): BillingService = GoogleBillingService(mediator)
    }

    /**
     * Built on first use, which happens only when commit meets a pending purchase.
     */
    private val pendingPaymentCache by lazy { PendingPaymentCacheStorage() }

    /**
     * Declared before billingApi because property initializers run in order, and billingApi must
     * receive this callback already built.
     */
    private val billingCallback = object : GoogleBillingCallback() {
        override fun onPaymentComplete(purchases: List<Purchase>?) {
            // The token is fetched once for the whole batch; if it fails, every purchase gets that
            // failure as its result.
            GlobalScope.launch(Dispatchers.Main.immediate) {
                val token = obtainActiveToken()
                purchases.orEmpty().forEach { purchase ->
                    val result = when (token) {
                        is Result.Success -> commit(token.data, purchase, mediator.paymentCache.getProductType(purchase.productId))
                        is Result.Failure -> token
                    }
                    // The transaction key went to Play as the purchase's account id.
                    purchase.accountId?.let { mediator.transactionRecord.finishTransaction(it) }?.notifyCallback(result)
                }
            }
        }

        // These handlers get no purchase that names a transaction, so they close the most recent
        // one.
        override fun onUserCanceled(purchases: List<Purchase>?) {
            finishLatestTransaction(CommonError.USER_CANCELLED)
        }

        override fun onItemAlreadyOwned(purchases: List<Purchase>?) {
            finishLatestTransaction(PaymentError.PENDING_TRANSACTION withCauseMessage "The item is already owned")
        }

        override fun onUnknownError(billingResult: BillingResult, purchases: List<Purchase>?) {
            finishLatestTransaction(PaymentError.PAYMENT_FAILED withCauseMessage billingResult.getErrorString())
        }
    }

    private val billingApi = GoogleBillingAPI.create(billingCallback)

    /**
     * Play's billing flow answers the purchase begun last.
     */
    private fun finishLatestTransaction(error: MSDKError) {
        // Returns without doing anything when no transaction is open.
        val record = mediator.transactionRecord.latestTransaction() ?: return
        // Clears the saved game data so that a later purchase of the same item starts without it.
        mediator.paymentCache.clearGameData(record.itemId)
        mediator.transactionRecord.finishTransaction(record.key)?.notifyCallback(Result.Failure(error))
    }

    /**
     * Commits [purchase] with the price and game data saved when it began, then consumes it, or
     * acknowledges it when [productType] is a subscription. A pending purchase is told to the
     * server at most once per cache period and isn't delivered.
     */
    private suspend fun commit(token: AuthToken, purchase: Purchase, productType: String): Result<TransactionInfo> {
        val productId = purchase.productId
        val billingInfo = mediator.paymentCache.getBillingInfoByTransactionKey(purchase.accountId.orEmpty(), productId)
        val lastUser = mediator.transactionRecord.getLastUserInfo()
        // Uses the ids only when there are exactly two parts: "12#34" gives server 12 and role 34,
        // while "12" or "1#2#3" falls back to the last user's ids.
        val ids = purchase.profileId?.split("#")?.takeIf { it.size == 2 }
        val gameData = mediator.paymentCache.getGameDataRecord(productId)?.gameData
        // The order id is recorded before the pending check, so it is saved even when a pending
        // purchase is skipped.
        mediator.paymentCache.updateGameData(productId, purchase.orderId.orEmpty())
        if (purchase.isPending && !pendingPaymentCache.needCommitPending(purchase.purchaseToken)) {
            return Result.Failure(PaymentError.PENDING_TRANSACTION)
        }
        val committed = mediator.commitPaymentInfo(
            token,
            ids?.get(0) ?: lastUser.serverId,
            ids?.get(1) ?: lastUser.roleId,
            purchase,
            billingInfo.currency,
            billingInfo.region,
            billingInfo.priceAmountMicro,
            gameData,
        )
        if (purchase.isPending) {
            pendingPaymentCache.updatePendingCommitTime(purchase.purchaseToken)
            return Result.Failure(PaymentError.PENDING_TRANSACTION)
        }
        // A failed server commit returns before delivery, so the purchase stays unconsumed in the
        // store and scanPurchaseInventory can commit it again later.
        if (committed is Result.Failure) return committed
        val delivered = if (productType == BillingClient.ProductType.SUBS) billingApi.acknowledge(purchase) else billingApi.consume(purchase)
        if (delivered is Result.Failure) return delivered
        // Game data is cleared only once the purchase is both committed and delivered.
        mediator.paymentCache.clearGameData(productId)
        return Result.Success(TransactionInfo(1, (committed as Result.Success).data))
    }

    /**
     * Items that the store doesn't sell are left out; the others get the store's price.
     */
    override suspend fun localizeProductPrice(activity: Activity, paymentChannels: List<PaymentChannel>): Result<List<PaymentChannel>> {
        val products = mutableMapOf<String, Product>()
        // For example, items A (INAPP) and B (SUBS) in one channel and A again in another give two
        // queries: INAPP with [A] after distinct, and SUBS with [B]. A failure in any query aborts
        // the whole localization.
        for ((skuType, items) in paymentChannels.flatMap { it.items }.groupBy { it.skuType }) {
            when (val result = billingApi.queryProductDetailsWithType(skuType, items.map { it.id }.distinct())) {
                is Result.Success -> result.data.associateByTo(products) { it.productId }
                is Result.Failure -> return result
            }
        }
        // A channel whose items are all unsold keeps its place with an empty item list.
        return Result.Success(paymentChannels.map { channel ->
            channel.copy(items = channel.items.mapNotNull { item ->
                products[item.id]?.let { item.copy(price = it.price, currencyCode = it.priceCurrencyCode) }
            })
        })
    }

    override suspend fun purchase(
        activity: Activity,
        transactionKey: String,
        paymentToken: AuthToken,
        params: PurchaseRequestParams,
        callback: PaymentManager.PurchaseCallback
    ): Result<String> = PaymentFlow.create(activity, transactionKey, mediator, paymentToken, params, billingApi).initiate()

    override suspend fun getCountryCode(): Result<String> = billingApi.getCountryCode()

    /**
     * Purchases left in the store, such as those paid after the game closed, are committed now.
     */
    override suspend fun scanPurchaseInventory(activity: Activity, token: AuthToken): Result<ScanResult> {
        val purchases = billingApi.queryAllPurchases()
        if (purchases is Result.Failure) return purchases
        val committed = mutableListOf<TransactionInfo>()
        val failed = mutableListOf<ConsumptionFailure>()
        (purchases as Result.Success).data.forEach { (productType, list) ->
            list.forEach { purchase ->
                when (val result = commit(token, purchase, productType)) {
                    is Result.Success -> committed += result.data
                    is Result.Failure -> failed += ConsumptionFailure(purchase.productId, result.error)
                }
            }
        }
        return Result.Success(ScanResult(committed, failed))
    }

    /**
     * The store connection is closed once no transaction is open.
     */
    override fun onTransactionFinish(resultCode: Int) {
        if (resultCode == 0) billingApi.close()
    }
}
