/*
 * Holds a transaction record read through Gson field names; isValid accepts it only when the key
 * matches, a currency is set and the micro price is not negative.
 */
package com.ixtefen.sdk.android.payment.storage.vo

import com.google.gson.annotations.SerializedName

data class TransactionVO(
    @SerializedName("key") val key: String = "",
    @SerializedName("currency") val currency: String = "",
    @SerializedName("region") val region: String = "",
    @SerializedName("price_amount_micros") val priceAmountMicro: Long
) {
    constructor() : this("", "", "", DEFAULT_PRICE_AMOUNT)

    fun isValid(expectedKey: String): Boolean {
        return expectedKey == key && currency.isNotEmpty() && priceAmountMicro >= 0
    }

    companion object {
        const val DEFAULT_PRICE_AMOUNT = -1L
    }
}
