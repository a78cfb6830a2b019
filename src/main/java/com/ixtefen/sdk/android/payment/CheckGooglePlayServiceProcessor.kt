/*
 * Reports Google Play service state from GooglePlayServiceChecker as this purchase step's result,
 * leaving the purchase params unused.
 */
package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.googleplay.utils.GooglePlayServiceChecker
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams

internal class CheckGooglePlayServiceProcessor(context: PurchaseContext) : PaymentProcessor(context) {

    override suspend fun execute(params: PurchaseRequestParams): Result<String> {
        return GooglePlayServiceChecker.getServiceState()
    }
}
