/*
 * Exposes the payment SDK as static calls, usable from Java through @JvmStatic, that forward to
 * whichever PaymentMediatorAPI PaymentModuleRegistry resolves at the moment of the call. Each
 * forwarding method first calls obtainMediator. On success the mediator does the work and answers
 * through the caller's callback. On failure obtainMediator posts that failure to the callback on
 * the activity's lifecycleScope, and the call goes no further. The test-channel flag is shared
 * state in the registry and is checked at every lookup, so it should be set before calls are made.
 * payEventInit is the one path that resolves the mediator itself.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.model.AppItem
import com.ixtefen.sdk.android.payment.model.EventInitResult
import com.ixtefen.sdk.android.payment.model.LessIsMoreEvent
import com.ixtefen.sdk.android.payment.model.PaymentChannelInfo
import com.ixtefen.sdk.android.payment.model.PaymentExtraInfo
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams
import com.ixtefen.sdk.android.payment.model.PricingEventInfo
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.RebateOptionItem
import com.ixtefen.sdk.android.payment.model.RedeemInfo
import com.ixtefen.sdk.android.payment.model.ScanResult
import com.ixtefen.sdk.android.payment.model.TransactionInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Holds no state of its own; the test flag and the mediator cache both live in
 * PaymentModuleRegistry.
 */
object PaymentManager {

    /**
     * To get all rebates from server
     */
    const val ALL_ITEMS = -1L

    /**
     * To get non-rebates only from server
     */
    const val NON_REBATE_ITEMS = 0L

    /**
     * Callback for purchase result.
     */
    interface PurchaseCallback {
        /**
         * When the mediator lookup fails, this is called with the lookup failure and
         * PaymentExtraInfo.default(), because no transaction ever took place.
         */
        fun onResult(result: Result<TransactionInfo>, extraInfo: PaymentExtraInfo)
    }

    /**
     * Callback for payEventInit.
     *
     */
    interface EventCallback : PurchaseCallback {

        /**
         * Indicates the state of the payment event initialization result.
         *
         * @param result [Result] of [EventInitResult], can be either error or init result data
         */
        fun onInitResult(result: Result<EventInitResult>)

    }

    @JvmStatic
    fun isTestChannelEnabled(): Boolean {
        // Reads the synchronized flag in the registry, so the value reflects the last
        // setTestChannel call from any thread.
        return PaymentModuleRegistry.isTestChannel
    }

    @JvmStatic
    fun setTestChannel(enabled: Boolean) {
        // Changing the flag makes the next lookup reject a cached mediator of the other kind and
        // load a matching one. For example, switching to true while a real mediator is cached
        // leads to a DummyPaymentMediator being looked up.
        PaymentModuleRegistry.isTestChannel = enabled
    }

    @JvmStatic
    fun redeem(
        activity: Activity,
        rebateCardId: Long,
        appId: Long,
        shopId: Long,
        callback: Callback<RedeemInfo>
    ) {
        // Zero and negative ids are rejected here before any mediator lookup. With
        // Dispatchers.Main.immediate, a call made on the main thread starts delivering the failure
        // without a redispatch.
        if (rebateCardId <= 0L) {
            activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
                val msdkError = CommonError.INVALID_PARAMETERS
                    .withCauseMessage("rebateCardId must be greater than 0")
                callback.onResult(Result.Failure(msdkError))
            }
            // Returning here keeps the mediator from ever seeing an invalid id.
            return
        }
        // If obtainMediator returns null, it has already posted the failure, so the safe call
        // simply does nothing more.
        obtainMediator(activity, callback)?.redeem(activity, rebateCardId, appId, shopId, callback)
    }

    @JvmStatic
    fun redeemAll(
        activity: Activity,
        appId: Long,
        shopId: Long,
        callback: Callback<RedeemInfo>
    ) {
        // Passing null as rebateCardId is what separates redeem-all from redeem at the mediator
        // interface; redeem itself only ever passes an id greater than 0.
        obtainMediator(activity, callback)?.redeem(activity, null, appId, shopId, callback)

    }

    /**
     * Show embedded window for rebates purchase
     */
    @JvmStatic
    fun showPurchasePage(
        activity: Activity,
        virtualCurrencyName: String,
        params: PaymentInfoRequestParams,
        callback: PurchaseCallback
    ) {
        obtainMediator(activity, callback)?.showEmbeddedWindow(
            activity = activity,
            virtualCurrencyName = virtualCurrencyName,
            params = params,
            callback = callback
        )
    }

    /**
     * To get country code
     */
    @JvmStatic
    fun getPaymentCountryCode(activity: Activity, callback: Callback<String>) {
        obtainMediator(activity, callback)?.getCountryCode(activity, callback)
    }

    /**
     * To get specific App Items
     */
    @JvmStatic
    fun getAppItems(
        activity: Activity,
        appId: Long,
        shopId: Long,
        locale: Locale,
        itemIds: List<String>,
        callback: Callback<List<AppItem>>
    ) {
        obtainMediator(activity, callback)?.getAppItems(
            activity,
            appId,
            shopId,
            locale,
            itemIds,
            callback
        )
    }

    /**
     * To get Channel List
     */
    @JvmStatic
    fun getChannelList(
        activity: Activity,
        params: PaymentInfoRequestParams,
        callback: Callback<PaymentChannelInfo>
    ) {
        obtainMediator(activity, callback)?.getChannelList(activity, params, callback)
    }

    /**
     * Getting Rebate Options
     */
    @JvmStatic
    fun getRebateOptions(
        activity: Activity,
        appId: Long,
        shopId: Long,
        locale: Locale,
        rebateIds: List<String>,
        callback: Callback<List<RebateOptionItem>>
    ) {
        obtainMediator(activity, callback)?.getRebateOptions(
            activity,
            appId,
            shopId,
            locale,
            rebateIds,
            callback
        )
    }

    /**
     * Check inventory to proceed further actions
     */
    @JvmStatic
    fun scanPurchaseInventory(
        activity: Activity,
        appId: Long,
        shopId: Long,
        callback: Callback<ScanResult>
    ) {
        obtainMediator(activity, callback)?.scanPurchaseInventory(activity, appId, shopId, callback)
    }

    /**
     * Get events pricing data
     */
    @JvmStatic
    fun getEventsPricing(
        activity: Activity,
        params: PaymentInfoRequestParams,
        callback: Callback<PricingEventInfo>
    ) {
        obtainMediator(activity, callback)?.getEventsPricing(activity, params, callback)
    }

    @JvmStatic
    fun purchase(activity: Activity, params: PurchaseRequestParams, callback: PurchaseCallback) {
        obtainMediator(activity, callback)?.purchase(activity, params, callback)
    }

    @JvmStatic
    fun payEventInit(activity: Activity, params: PurchaseRequestParams, callback: EventCallback) {
        // Skips obtainMediator because a lookup failure must reach onInitResult rather than
        // onResult. That failure is delivered on the calling thread, with no lifecycleScope
        // coroutine.
        when (val result = PaymentModuleRegistry.paymentMediator) {
            is Result.Success -> result.data.payEventInit(activity, params, callback)
            is Result.Failure -> callback.onInitResult(result)
        }
    }

    /**
     * @param region String - optional, empty by default
     */
    @JvmStatic
    @JvmOverloads
    fun loadEventConfigs(
        activity: Activity,
        region: String = "", refresh: Boolean, callback: Callback<List<LessIsMoreEvent>>
    ) {

        // @JvmOverloads also gives Java callers an overload that leaves out region and uses its
        // default.
        obtainMediator(activity, callback)?.loadEventConfigs(activity, region, refresh, callback)
    }

    /**
     * Serves every Callback-based method. It returns the mediator on success. On failure it
     * returns null after launching the callback with the failure, so each caller must use a safe
     * call and do nothing further.
     */
    private fun <R> obtainMediator(
        activity: Activity,
        callback: Callback<R>
    ): PaymentMediatorAPI? {
        when (val mediator = PaymentModuleRegistry.paymentMediator) {
            is Result.Success -> return mediator.data
            is Result.Failure -> activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
                callback.onResult(mediator)
            }
        }
        return null
    }

    /**
     * Overload for PurchaseCallback, whose onResult needs a second argument, so a default
     * PaymentExtraInfo is supplied along with the failure.
     */
    private fun obtainMediator(
        activity: Activity,
        callback: PurchaseCallback
    ): PaymentMediatorAPI? {
        when (val mediator = PaymentModuleRegistry.paymentMediator) {
            is Result.Success -> return mediator.data
            is Result.Failure -> activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
                callback.onResult(mediator, PaymentExtraInfo.default())
            }
        }
        return null
    }
}
