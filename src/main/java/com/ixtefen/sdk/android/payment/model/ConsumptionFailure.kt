/*
 * Pairs a product id with its MSDKError and compares instances by both fields. hashCode hashes the
 * same two fields, so equal failures hash alike in sets and maps.
 */
package com.ixtefen.sdk.android.payment.model

import androidx.core.util.ObjectsCompat
import com.ixtefen.sdk.android.model.MSDKError

class ConsumptionFailure(
    val productId: String,
    val error: MSDKError,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConsumptionFailure) return false

        if (productId != other.productId) return false
        if (error != other.error) return false

        return true
    }

    override fun hashCode(): Int {
        return ObjectsCompat.hash(productId, error)
    }
}
