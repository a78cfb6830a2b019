package com.ixtefen.sdk.android.payment.storage

/**
 * Lets one redeem through per [REDEEM_INTERVAL_MS]; a cleared cache lets the next one through.
 */
internal class RedeemCache {

    @Volatile
    private var lastRedeemTime = 0L

    fun isOkForRedeem(): Boolean = System.currentTimeMillis() - lastRedeemTime >= REDEEM_INTERVAL_MS

    fun setRedeemTime() {
        lastRedeemTime = System.currentTimeMillis()
    }

    fun clearRedeemCache() {
        lastRedeemTime = 0L
    }

    companion object {
        const val REDEEM_INTERVAL_MS = 5_000L
    }
}
