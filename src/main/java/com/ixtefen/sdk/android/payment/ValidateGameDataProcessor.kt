/*
 * Checks and stores the game data attached to a purchase request, keyed by item id in the payment
 * cache. preExecute marks payment step 1 for this transaction key. execute rejects game data
 * longer than 1024 characters. Otherwise it saves the data at once if the item has no cached
 * record. If a record exists, it first searches the current purchases for one that mentions the
 * item, and fails with PENDING_TRANSACTION when one is found.
 */
package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams

internal class ValidateGameDataProcessor(context: PurchaseContext) :
    PaymentProcessor(context) {
    override suspend fun preExecute() {
        context.transactionRecord.updatePaymentStep(
            context.transactionKey,
            1
        )
    }

    /**
     * Saves the game data for the item, unless a purchase of the same item is still pending.
     */
    override suspend fun execute(params: PurchaseRequestParams): Result<String> {
        // A null gameData counts as length 0, so a request without game data passes this check.
        if ((params.gameData?.length ?: 0) > 1024) {
            return Result.Failure(
                CommonError.INVALID_PARAMETERS.withCauseMessage(
                    "The length of the game data exceeds the limit."
                )
            )
        }
        val gameDataRecord = context.mediator.paymentCache.getGameDataRecord(params.itemId)
        if (gameDataRecord == null) {
            context.mediator.paymentCache.saveGameData(
                params.itemId,
                params.gameData,
                context.transactionKey
            )
            return Result.SUCCESS
        } else {
            // A billing query failure is returned unchanged, and the cache is left untouched.
            val result = queryPurchaseById(params.itemId)
            if (result is Result.Success) {
                val pendingPurchase = result.data
                val orderId = gameDataRecord.orderId?.ifEmpty { null }
                if (pendingPurchase != null) {
                    // The cached game data is cleared only when the stored order id is non-empty
                    // and differs from the matching purchase's order id. The request fails in
                    // every case where a matching purchase exists.
                    if (orderId != null && pendingPurchase.orderId != orderId) {
                        context.mediator.paymentCache.clearGameData(params.itemId)
                    }
                    return Result.Failure(PaymentError.PENDING_TRANSACTION)
                } else {
                    // No matching purchase was found, so this transaction's data overwrites the
                    // existing record.
                    context.mediator.paymentCache.saveGameData(
                        params.itemId,
                        params.gameData,
                        context.transactionKey
                    )
                    return Result.SUCCESS
                }
            } else {
                return result as Result.Failure
            }
        }
    }

    /**
     * Flattens every purchase list from queryAllPurchases and returns the first purchase whose
     * originalJson contains itemId as a substring, or null. For example, "gem" would match a
     * purchase for "gem_100".
     */
    private suspend fun queryPurchaseById(itemId: String): Result<Purchase?> {
        return when (val result = context.billingApi.queryAllPurchases()) {
            is Result.Success -> Result.Success(result.data.flatMap { it.value }
                .firstOrNull {
                    it.originalJson.contains(itemId)
                })

            is Result.Failure -> result
        }
    }

}
