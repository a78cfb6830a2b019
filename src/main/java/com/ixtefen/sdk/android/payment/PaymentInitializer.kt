/*
 * Registers a payment observer on the event bus at app startup through androidx.startup, after
 * MSDKInitializer has run.
 */
package com.ixtefen.sdk.android.payment

import android.content.Context
import androidx.startup.Initializer
import com.ixtefen.sdk.android.MSDKInitializer
import com.ixtefen.sdk.android.utils.EventBus

internal class PaymentInitializer : Initializer<PaymentInitializer> {

    /**
     * Declaring MSDKInitializer here makes the startup library create it first.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(MSDKInitializer::class.java)

    override fun create(context: Context): PaymentInitializer =
        this.apply {
            // Observer stays registered for the whole app lifetime
            EventBus.register(PaymentObserver(2))
        }
}
