/*
 * Billing coordinator for cases with no supported billing API. Launching a billing flow and
 * querying product details both return a Failure with UNSUPPORTED_OPERATION and do nothing else.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.model.CommonError

class UnsupportedBillingAPICoordinator : BillingAPICoordinator() {
    override suspend fun launchBillingFlow(
        activity: Activity,
        productId: String,
        serverId: Long,
        roleId: Long,
        isSubscription: Boolean,
    ): Result<String> = Result.Failure(CommonError.UNSUPPORTED_OPERATION)

    override suspend fun queryProductDetailsWithType(
        type: Int,
        productIds: List<String>,
    ): Result<String> = Result.Failure(CommonError.UNSUPPORTED_OPERATION)
}
