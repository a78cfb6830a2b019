/*
 * Defines the payment module's fixed error values. Codes in the 4000s cover payment and redeem
 * failures, and the nested Platform object holds codes from 4101 for store and payment-platform
 * failures.
 */
package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.model.MSDKError

/** Payment errors */
public object PaymentError {
    @JvmField
    public val PAYMENT_FAILED: MSDKError = MSDKError(4001, "The payment failed")

    @JvmField
    public val PRODUCT_NOT_FOUND: MSDKError = MSDKError(4002, "The product is not found")

    @JvmField
    public val PENDING_TRANSACTION: MSDKError = MSDKError(4003, "A transaction of this item is pending")

    @JvmField
    public val PAYMENT_NOT_ELIGIBLE: MSDKError = MSDKError(4004, "The payment is not allowed")

    @JvmField
    public val CONNECT_BILLING_SERVICE_FAILED: MSDKError = MSDKError(4005, "The billing service cannot be connected")

    @JvmField
    public val REDEEM_LIMIT_REACHED: MSDKError = MSDKError(4006, "Redeem was asked for too often")

    @JvmField
    public val REDEEM_NOT_AVAILABLE: MSDKError = MSDKError(4007, "Nothing is available to redeem")

    @JvmField
    public val ALREADY_REDEEMED: MSDKError = MSDKError(4008, "It is already redeemed")

    /** Errors of the store and of the payment platform */
    public object Platform {
        // Store-side errors sit in their own object, numbered from 4101.
        @JvmField
        public val BILLING_PRODUCT_ACKNOWLEDGE_FAILED: MSDKError = MSDKError(4101, "The store did not take the acknowledgement")

        @JvmField
        public val PAYMENT_CHANNEL_NOT_FOUND: MSDKError = MSDKError(4102, "No payment channel is found")
    }
}
