package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.ixtefen.sdk.android.Result

/**
 * Delegate for [com.android.billingclient.api.BillingClient].
 * */
abstract class BillingAPICoordinator {

    /**
     * Only one listener is held; setting another replaces the previous one.
     */
    interface PurchasesUpdatedListener {
        /**
         * called when a product is purchased successfully
         * */
        fun onPurchasesUpdated(productType: Int, purchases: List<String>)
    }

    protected var listener: PurchasesUpdatedListener? = null

    /**
     * there can be only one purchase updated callback at a time
     * */
    fun setPurchasesUpdatedListener(listener: PurchasesUpdatedListener?) {
        // Passing null clears the listener, so later purchase updates go unreported.
        this.listener = listener
    }

    /**
     * SOURCE retention keeps this annotation out of the compiled output; callers still pass plain
     * ints, 0 or 1.
     */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
    annotation class ProductType {
        companion object {
            /**
             * Matches productType in onPurchasesUpdated and queryProductDetailsWithType.
             */
            const val IN_APP = 0
            const val SUBS = 1
        }
    }

    /**
     * @return list of product detail json
     * */
    abstract suspend fun queryProductDetailsWithType(
        @ProductType productType: Int,
        productIds: List<String>
    ): Result<String>

    /**
     * [com.android.billingclient.api.BillingClient.launchBillingFlow]
     * */
    abstract suspend fun launchBillingFlow(
        activity: Activity,
        productId: String,
        price: Long, // all item price in pricemicros, which is integer
        quantity: Long,
        isSubscription: Boolean
    ): Result<String>
}
