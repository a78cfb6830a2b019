/*
 * Turns Play's single purchase-update callback into four handlers chosen by response code.
 * Subclasses implement the handlers, and the raw purchase list goes through unchanged, so it may
 * be null. Any code other than OK, USER_CANCELED or ITEM_ALREADY_OWNED goes to onUnknownError.
 * That handler also receives the whole BillingResult, so it can read the code and the debug
 * message.
 */
package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

abstract class GoogleBillingCallback : PurchasesUpdatedListener {

    override fun onPurchasesUpdated(
        result: BillingResult,
        purchases: List<Purchase>?
    ) {
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> onPaymentComplete(purchases)

            BillingClient.BillingResponseCode.USER_CANCELED -> onUserCanceled(purchases)

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> onItemAlreadyOwned(purchases)

            else -> onUnknownError(result, purchases)

        }
    }

    abstract fun onPaymentComplete(purchases: List<Purchase>?)

    abstract fun onUserCanceled(purchases: List<Purchase>?)

    abstract fun onItemAlreadyOwned(purchases: List<Purchase>?)

    abstract fun onUnknownError(billingResult: BillingResult, purchases: List<Purchase>?)
}
