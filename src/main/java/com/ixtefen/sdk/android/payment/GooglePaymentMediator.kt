package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.api.GoogleGopService
import com.ixtefen.sdk.android.payment.api.GopService
import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse
import com.google.auto.service.AutoService

@AutoService(PaymentMediatorAPI::class)
internal class GooglePaymentMediator : PaymentMediator() {

    /**
     * Built lazily, so create receives this mediator only after construction has finished, on
     * first access.
     */
    override val billingService: BillingService by lazy {
        GoogleBillingService.create(this)
    }

    override val gopService: GopService by lazy {
        GoogleGopService.create(this)
    }

    /**
     * Created eagerly with the mediator, unlike the two services above.
     */
    override val billingAPICoordinator: BillingAPICoordinator = GoogleBillingAPICoordinator()

    suspend fun commitPaymentInfo(
        authToken: AuthToken,
        transactionId: String,
        productId: String,
        purchase: Purchase,
        countryCode: String,
        currencyCode: String,
        amount: Long,
        code: String?
    ): Result<CommitPaymentResponse> {
        // The cast holds because gopService above is always built by GoogleGopService.create.
        return (gopService as GoogleGopService).commitPayment(
            authToken,
            transactionId,
            productId,
            purchase,
            countryCode,
            currencyCode,
            amount,
            code
        )
    }
}
