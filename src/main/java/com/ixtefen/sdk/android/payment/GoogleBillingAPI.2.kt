package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesResult

private fun BillingResult.isSuccess(): Boolean {
    return responseCode == BillingClient.BillingResponseCode.OK
}

private fun PurchasesResult.isSuccess(): Boolean {
    return billingResult.isSuccess()
}

/**
 * An empty debugMessage is omitted: code 3 gives "code: 3", or "code: 3, debugMessage: x" when the
 * message is "x".
 */
internal fun BillingResult.getErrorString(): String {
    val debugMessageLabel = debugMessage
        .takeIf { it.isNotEmpty() }
        ?.run { ", debugMessage: $this" }
    return "code: ${responseCode}" + debugMessageLabel.orEmpty()
}
