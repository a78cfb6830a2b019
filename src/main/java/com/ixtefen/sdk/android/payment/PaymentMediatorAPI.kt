/*
 * Defines the contract that PaymentManager forwards each public payment call to.
 * PaymentModuleRegistry picks the implementation from loaded components, choosing
 * DummyPaymentMediator when the test channel is on. Almost every operation takes the activity and
 * reports back through a callback rather than a return value. finishTransaction is the exception:
 * it returns a TransactionRecord.Record directly and takes neither an activity nor a callback.
 * PaymentManager never calls finishTransaction or billingAPICoordinator.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.payment.model.AppItem
import com.ixtefen.sdk.android.payment.model.LessIsMoreEvent
import com.ixtefen.sdk.android.payment.model.PaymentChannelInfo
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams
import com.ixtefen.sdk.android.payment.model.PricingEventInfo
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.RebateOptionItem
import com.ixtefen.sdk.android.payment.model.RedeemInfo
import com.ixtefen.sdk.android.payment.model.ScanResult
import java.util.Locale

/**
 * Implementations must tolerate a null rebateCardId in redeem, which PaymentManager sends from
 * redeemAll, and must answer PurchaseCallback users with both a result and a PaymentExtraInfo.
 */
internal interface PaymentMediatorAPI {

    /**
     * Embedded page for rebates purchase
     */
    fun showEmbeddedWindow(
        activity: Activity,
        virtualCurrencyName: String,
        params: PaymentInfoRequestParams,
        callback: PaymentManager.PurchaseCallback
    )

    /** Get App Items by item id */
    fun getAppItems(
        activity: Activity,
        appId: Long,
        shopId: Long,
        locale: Locale,
        itemIds: List<String>,
        callback: Callback<List<AppItem>>
    )

    /**
     * Get Channel List
     */
    fun getChannelList(
        activity: Activity,
        params: PaymentInfoRequestParams,
        callback: Callback<PaymentChannelInfo>
    )

    /**
     * To get country code
     */
    fun getCountryCode(activity: Activity, callback: Callback<String>)

    /**
     * Get rebate option by id list
     */
    fun getRebateOptions(
        activity: Activity,
        appId: Long,
        shopId: Long,
        locale: Locale,
        rebateIds: List<String>,
        callback: Callback<List<RebateOptionItem>>
    )

    /**
     * Redeem
     */
    fun redeem(
        activity: Activity,
        rebateCardId: Long?,
        appId: Long,
        shopId: Long,
        callback: Callback<RedeemInfo>
    )

    /**
     * Scan Inventory for Merchandise Purchase
     */
    fun scanPurchaseInventory(
        activity: Activity,
        appId: Long,
        shopId: Long,
        callback: Callback<ScanResult>
    )

    /**
     * Get events pricing data
     */
    fun getEventsPricing(
        activity: Activity,
        params: PaymentInfoRequestParams,
        callback: Callback<PricingEventInfo>
    )

    /**
     * Finish Transaction by the specified transaction id
     */
    fun finishTransaction(
        transactionId: String
    ): TransactionRecord.Record?

    fun purchase(
        activity: Activity,
        params: PurchaseRequestParams,
        callback: PaymentManager.PurchaseCallback
    )

    /**
     * The EventCallback here has both onInitResult and the inherited onResult. When the mediator
     * cannot be found, PaymentManager only ever uses onInitResult.
     */
    fun payEventInit(
        activity: Activity,
        params: PurchaseRequestParams,
        callback: PaymentManager.EventCallback
    )

    /**
     * Load Event config data
     */
    fun loadEventConfigs(
        activity: Activity,
        region: String,
        refresh: Boolean,
        callback: Callback<List<LessIsMoreEvent>>
    )

    /**
     * Billing API coordinator
     */
    val billingAPICoordinator: BillingAPICoordinator
}
