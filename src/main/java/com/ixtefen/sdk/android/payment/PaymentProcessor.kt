/*
 * Base for purchase steps that share one PurchaseContext: subclasses implement execute and may
 * override the empty preExecute and postExecute hooks.
 */
package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams

internal abstract class PaymentProcessor(
    protected val context: PurchaseContext
) {

    open suspend fun preExecute() {}

    abstract suspend fun execute(params: PurchaseRequestParams): Result<String>

    open suspend fun postExecute() {}
}
