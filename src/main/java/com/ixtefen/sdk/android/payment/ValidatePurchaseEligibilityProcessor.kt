/*
 * Checks with the service whether this purchase is allowed, using the request region and the
 * currency and product id of the loaded product details. preExecute marks payment step 3 for the
 * transaction key. When the service answers, the result is stored on the transaction record
 * together with the price. The step then succeeds or fails with PAYMENT_NOT_ELIGIBLE.
 */
package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.login.AccountManagerInternal
import com.ixtefen.sdk.android.payment.model.PaymentEligibility
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams

internal class ValidatePurchaseEligibilityProcessor(context: PurchaseContext) :
    PaymentProcessor(context) {
    override suspend fun preExecute() {
        context.mediator.transactionRecord.updatePaymentStep(
            context.transactionKey,
            3
        )
    }

    override suspend fun execute(params: PurchaseRequestParams): Result<String> {
        // An empty region skips the whole check, so no eligibility is recorded on the transaction.
        if (params.region.isEmpty()) return Result.SUCCESS
        val productDetails = context.productDetails
        // Product details must already be set in the context before this step runs, or the step
        // fails with PRODUCT_NOT_FOUND.
        if (productDetails == null) {
            return Result.Failure(
                PaymentError.PRODUCT_NOT_FOUND.withCauseMessage(
                    "SkuDetail not available before eligibility check."
                )
            )
        }
        val guestUID = AccountManagerInternal.guestUIDIfLogin
        val response = context.mediator.gopService.validatePurchaseEligibility(
            token = context.token,
            guestUid = guestUID,
            params = params,
            currency = productDetails.priceCurrencyCode,
            productId = productDetails.productId,
            params.topupLimit
        )
        return when (response) {
            is Result.Success -> {
                val eligibility = PaymentEligibility(
                    paymentEligibilityResponse = response.data,
                    currency = productDetails.priceCurrencyCode,
                    priceAmountMicros = productDetails.priceAmountInMicros,
                )
                // The eligibility is stored before the decision, so a rejected purchase still
                // keeps its response. If no record exists for the transaction key, the value is
                // dropped.
                context.mediator.transactionRecord.getPurchaseTransactionRecord(context.transactionKey)?.paymentEligibility =
                    eligibility
                if (response.data.eligible) {
                    Result.SUCCESS
                } else {
                    // The cause message includes the region, the currency and the reason given by
                    // the service.
                    Result.Failure(
                        PaymentError.PAYMENT_NOT_ELIGIBLE.withCauseMessage(
                            "Payment not allowed in region: ${params.region}, currency: ${productDetails.priceCurrencyCode}, reason: ${response.data.reason}"
                        )
                    )
                }
            }

            is Result.Failure -> {
                // Service failures pass through unchanged, and no eligibility is stored.
                response
            }
        }
    }

}
