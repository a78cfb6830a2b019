/*
 * Posts a Google Play purchase to the commit endpoint of the payment API on the common host. It
 * runs the call on the IO dispatcher, unwraps the payment response and maps any error to a single
 * payment failure.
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
import com.ixtefen.sdk.android.payment.PaymentError
import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse
import com.ixtefen.sdk.android.payment.api.response.unwrapPaymentResponse
import com.ixtefen.sdk.android.runCatchingError
import kotlinx.coroutines.withContext

internal class GoogleGopPaymentRepository {

    /**
     * The getter asks the factory for a signature Retrofit and creates a new proxy on each read,
     * so this class caches nothing.
     */
    @get:JacocoExcludeGenerated
    val api: GooglePaymentApi
        get() = RetrofitFactory.getSignatureRetrofit(ApiHostType.COMMON).create(
            GooglePaymentApi::class.java,
        )

    suspend fun commitPayment(
        token: AuthToken,
        serverId: String,
        roleId: String,
        purchase: Purchase,
        currency: String,
        region: String,
        priceAmountMicro: Long,
        gameData: String?,
    ): Result<CommitPaymentResponse> = withContext(MSDKDispatchers.IO) {
        runCatchingError {
            // Blank region and currency become null, and a negative micro amount is dropped. For
            // example, priceAmountMicro = -1 sends no display amount. The purchase's raw JSON,
            // signature and quantity are passed as given.
            api.commitPayment(
                    accessToken = token.accessToken,
                    openId = token.openId!!,
                    clientType = "2",
                    appServerId = serverId,
                    appRoleId = roleId,
                    data = purchase.originalJson,
                    quantity = purchase.quantity.toString(),
                    dataSignature = purchase.signature,
                    flag = "1",
                    userRegion = region.takeIf { it.isNotEmpty() },
                    displayLocalCurrency = currency.takeIf { it.isNotEmpty() },
                    displayLocalCurrencyAmount = priceAmountMicro.takeIf { it >= 0 },
                    channelData = gameData,
                ).unwrapPaymentResponse()
        }.mapError {
            // Whatever error occurred, the caller sees PAYMENT_FAILED with only the original cause
            // attached.
            PaymentError.PAYMENT_FAILED.withCause(it.cause)
        }
    }
}
