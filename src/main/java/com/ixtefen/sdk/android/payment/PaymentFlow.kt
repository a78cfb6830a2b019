/*
 * Runs a purchase as a fixed chain of processors that all share one PurchaseContext, and stops at
 * the first failure. For each processor in turn, initiate calls preExecute, then execute with the
 * request params, then postExecute. A Failure result or any thrown Exception clears the cached
 * game data for the item before the result is returned. The companion create builds the context
 * and takes the transaction record from the mediator.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams

internal class PaymentFlow(private val context: PurchaseContext) {

    /**
     * Processors run in the order listed, and a new list is built on every initiate call.
     */
    private fun buildProcessors(context: PurchaseContext) = listOf(
        CheckGooglePlayServiceProcessor(context),
        ValidateGameDataProcessor(context),
        QueryProductDetailsProcessor(context),
        ValidatePurchaseEligibilityProcessor(context),
        LaunchBillingFlowProcessor(context),
        SaveBillingInfoProcessor(context),
    )

    suspend fun initiate(): Result<String> {
        return try {
            buildProcessors(context).forEach {
                it.preExecute()
                val result = it.execute(context.params)
                // postExecute runs before the result is checked, so a failing step still gets its
                // postExecute call.
                it.postExecute()
                if (result is Result.Failure) {
                    context.mediator.paymentCache.clearGameData(context.params.itemId)
                    // Because forEach is inline, this returns from initiate itself and skips all
                    // remaining processors.
                    return result
                }
            }
            Result.SUCCESS
        } catch (e: Exception) {
            context.mediator.paymentCache.clearGameData(context.params.itemId)
            // The exception's message is attached to the generic unknown error.
            Result.Failure(CommonError.UNKNOWN_ERROR.withCauseMessage(e.message))
        }
    }

    companion object {
        fun create(activity: Activity,
                   transactionKey: String,
                   mediator: PaymentMediator,
                   token: AuthToken,
                   params: PurchaseRequestParams,
                   billingApi: GoogleBillingAPI): PaymentFlow =
            PaymentFlow(
                PurchaseContext(
                    activity,
                    transactionKey,
                    mediator,
                    token,
                    params,
                    billingApi,
                    mediator.transactionRecord
                )
            )
    }
}
