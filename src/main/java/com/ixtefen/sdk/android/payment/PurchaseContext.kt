/*
 * Holds the state shared by the processors of one purchase. billingApi and productDetails are
 * mutable, so one step, such as the product query, can fill in productDetails for later steps to
 * read.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.model.Product
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams

internal data class PurchaseContext(
    val activity: Activity,
    val transactionKey: String,
    val mediator: PaymentMediator,
    val token: AuthToken,
    val params: PurchaseRequestParams,
    var billingApi: GoogleBillingAPI,
    val transactionRecord: TransactionRecord,
    var productDetails: Product? = null,
)
