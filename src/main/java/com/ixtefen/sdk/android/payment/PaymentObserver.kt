package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.utils.EventBus

/**
 * On [event] (the logout), the redeem wait of the player who left is dropped, so the next player
 * can redeem at once.
 */
internal class PaymentObserver(private val event: Int) : EventBus.Observer {
    override fun onEvent(event: Int): EventBus.EventResult {
        if (event == this.event) {
            (PaymentModuleRegistry.paymentMediator.unwrapOrNull() as? PaymentMediator)?.redeemCache?.clearRedeemCache()
        }
        return EventBus.EventResult.CONTINUE
    }
}
