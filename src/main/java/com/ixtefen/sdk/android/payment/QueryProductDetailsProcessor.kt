/*
 * Records the payment step, then looks up the requested item through the billing API and stores
 * the matching product in the shared context for later steps.
 */
package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams

internal class QueryProductDetailsProcessor(context: PurchaseContext) :
    PaymentProcessor(context) {

    override suspend fun preExecute() {
        // record that the payment has reached the product query step
        context.transactionRecord.updatePaymentStep(
            context.transactionKey,
            2
        )
    }

    override suspend fun execute(params: PurchaseRequestParams): Result<String> {
        // Only params.itemId is queried, but the returned list is still filtered by productId
        // below.
        val queryResult =
            context.billingApi.queryProductDetails(listOf(params.itemId))

        if (queryResult is Result.Failure) {
            return queryResult
        }

        // A successful query with no entry whose productId equals itemId, including an empty list,
        // fails with PRODUCT_NOT_FOUND.
        val detail = (queryResult as Result.Success).data.firstOrNull {
            it.productId == params.itemId
        } ?: return Result.Failure(PaymentError.PRODUCT_NOT_FOUND)

        context.productDetails = detail
        return Result.SUCCESS
    }

}
