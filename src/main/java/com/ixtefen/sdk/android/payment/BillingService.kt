package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.ScanResult

/**
 * Only purchase and price localization are required; the other members have defaults so a market
 * can skip them.
 */
interface BillingService {

    /**
     * calculate currency & price based on the given list of [PaymentChannel]
     *
     * @param activity
     * @param paymentChannels list of all payment channels, including ones that not available
     * @return list of available payment channels with price
     * */
    suspend fun localizeProductPrice(
        activity: Activity, paymentChannels: List<PaymentChannel>
    ): Result<List<PaymentChannel>>

    /**
     * purchase an item
     *
     * @param itemId
     * @param paymentToken
     * @param params purchase additional params
     * @param callback callback for tracking purchase status
     * */
    suspend fun purchase(
        activity: Activity,
        itemId: String,
        paymentToken: AuthToken,
        params: PurchaseRequestParams,
        callback: PaymentManager.PurchaseCallback
    ): Result<String>

    /**
     * @return local market's country code
     * */
    suspend fun getCountryCode(): Result<String> = Result.Failure(CommonError.UNSUPPORTED_OPERATION)

    /**
     * scan purchase inventory, sync with payment service.
     * */
    suspend fun scanPurchaseInventory(activity: Activity, token: AuthToken): Result<ScanResult> = Result.Failure(CommonError.UNSUPPORTED_OPERATION)

    /**
     * The default does nothing; implementations override it only if they react to the transaction
     * result code.
     */
    fun onTransactionFinish(resultCode: Int) {

    }

}
