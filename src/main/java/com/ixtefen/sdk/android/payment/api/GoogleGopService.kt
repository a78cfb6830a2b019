/*
 * Commits a finished Google Play purchase to the payment backend and returns the parsed commit
 * response as a Result. The call runs on the IO dispatcher and sends the purchase's original JSON,
 * signature and quantity. It also sends the caller's token, server, role and display pricing, then
 * unwraps the HTTP response inside runCatchingError. Any failure is rewritten as PAYMENT_FAILED
 * carrying the underlying cause. The mediator's payment and redeem caches go to the GopService
 * base class.
 */
package com.ixtefen.sdk.android.payment.api

import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCause
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.GooglePaymentMediator
import com.ixtefen.sdk.android.payment.PaymentError
import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse
import com.ixtefen.sdk.android.payment.api.response.unwrapPaymentResponse
import com.ixtefen.sdk.android.runCatchingError
import kotlinx.coroutines.withContext

internal class GoogleGopService(mediator: GooglePaymentMediator) :
    GopService(mediator.paymentCache, mediator.redeemCache) {

    /**
     * A new Retrofit service for the common host is created on every access, so no service
     * instance is kept here.
     */
    @get:JacocoExcludeGenerated
    private val api: GooglePaymentApi
        get() = RetrofitFactory
            .getSignatureRetrofit(ApiHostType.COMMON)
            .create(GooglePaymentApi::class.java)

    suspend fun commitPayment(
        token: AuthToken,
        forServerId: String,
        forRoleId: String,
        purchase: Purchase,
        currency: String,
        region: String,
        price: Long,
        channelData: String?
    ): Result<CommitPaymentResponse> = withContext(MSDKDispatchers.IO) {
        val result = runCatchingError {
            // An empty region or currency, or a negative price, becomes null, and Retrofit leaves
            // those form fields out. So a price of 0 is still sent, while -1 is omitted. openId
            // must be non-null here because of the !! assertion.
            api.commitPayment(
                accessToken = token.accessToken,
                openId = token.openId!!,
                clientType = "2",
                appServerId = forServerId,
                appRoleId = forRoleId,
                data = purchase.originalJson,
                quantity = purchase.quantity.toString(),
                dataSignature = purchase.signature,
                userRegion = region.ifEmpty { null },
                displayLocalCurrency = currency.ifEmpty { null },
                displayLocalCurrencyAmount = price.takeIf { it >= 0 },
                channelData = channelData,
            ).unwrapPaymentResponse()
        }
        // Any failure is reported as a payment failure, keeping the original cause.
        if (result is Result.Failure) {
            Result.Failure(PaymentError.PAYMENT_FAILED.withCause(result.error.cause))
        } else {
            result
        }
    }

    companion object {
        internal fun create(mediator: GooglePaymentMediator): GoogleGopService {
            return GoogleGopService(mediator)
        }
    }
}
