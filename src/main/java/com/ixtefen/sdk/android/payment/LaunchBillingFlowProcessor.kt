/*
 * Runs the purchase step that opens Play's billing flow. It first records step 4 for the
 * transaction, then launches the flow with the product details an earlier step stored in the
 * shared PurchaseContext. Success here only means the flow opened; the purchase outcome arrives
 * later through the billing callback.
 */
package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams

internal class LaunchBillingFlowProcessor(
    context: PurchaseContext
) : PaymentProcessor(
    context
) {

    override suspend fun preExecute() {
        context.mediator.transactionRecord.updatePaymentStep(
            context.transactionKey,
            4
        )
    }

    override suspend fun execute(params: PurchaseRequestParams): Result<String> {

        // With no product details in the context, the launch is skipped and the result is
        // PRODUCT_NOT_FOUND.
        val productDetails = context.productDetails?.let {
            context.billingApi.launchBillingFlow(
                context.activity,
                context.transactionKey,
                it,
                params.serverId,
                params.roleId,
                params.isOfferPersonalized
            )
        } ?: Result.Failure(
            PaymentError.PRODUCT_NOT_FOUND.withCauseMessage(
                "SkuDetail not available before launching billing flow."
            )
        )

        // The data returned by a successful launch is dropped and replaced with Result.SUCCESS.
        if (productDetails is Result.Success) {
            return Result.SUCCESS
        }

        return productDetails
    }

}
