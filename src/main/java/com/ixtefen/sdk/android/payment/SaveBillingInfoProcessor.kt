/*
 * Saves the billing details and product type of the product found earlier, keyed by transaction
 * key. It fails with PRODUCT_NOT_FOUND when productDetails was never set, for example if the
 * product query step has not run first.
 */
package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.payment.model.OneTimeProduct
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams

internal class SaveBillingInfoProcessor(context: PurchaseContext) :
    PaymentProcessor(context) {

    override suspend fun execute(params: PurchaseRequestParams): Result<String> {
        val product = context.productDetails
            ?: return Result.Failure(
                PaymentError.PRODUCT_NOT_FOUND
                    .withCauseMessage(
                        "Cannot save billing info because skuDetail is missing."
                    )
            )

        val productId = product.productId
        val currencyCode = product.priceCurrencyCode
        val priceAmountMicros = product.priceAmountInMicros
        val region = params.region

        context.mediator.paymentCache.saveBillingInfoByTransactionKey(
            productId,
            context.transactionKey,
            currencyCode,
            region,
            priceAmountMicros
        )

        // Any product that is not a OneTimeProduct is saved as "subs", so a new product subtype
        // would also be stored that way.
        val productTypeToSave =
            if (product is OneTimeProduct) "inapp" else "subs"
        context.mediator.paymentCache.saveProductType(productId, productTypeToSave)


        return Result.SUCCESS
    }
}
