/*
 * Supplies a base `PaymentMediatorAPI` in which every callback-taking operation fails at once with
 * `UNSUPPORTED_OPERATION`, carrying the cause message "Disabled in payment testing mode". Each
 * failure is delivered synchronously to the given callback on the calling thread, before the
 * method returns, and none of the arguments are examined. Most operations share one helper. Event
 * init, purchase and the embedded window build the failure inline because their callbacks have
 * different shapes. The class is abstract, so concrete subclasses can override individual members
 * while keeping the rest refused.
 */
package com.ixtefen.sdk.android.payment.dummy

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.BillingAPICoordinator
import com.ixtefen.sdk.android.payment.PaymentManager
import com.ixtefen.sdk.android.payment.PaymentMediatorAPI
import com.ixtefen.sdk.android.payment.TransactionRecord
import com.ixtefen.sdk.android.payment.UnsupportedBillingAPICoordinator
import com.ixtefen.sdk.android.payment.model.AppItem
import com.ixtefen.sdk.android.payment.model.LessIsMoreEvent
import com.ixtefen.sdk.android.payment.model.PaymentChannelInfo
import com.ixtefen.sdk.android.payment.model.PaymentExtraInfo
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams
import com.ixtefen.sdk.android.payment.model.PricingEventInfo
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.RebateOptionItem
import com.ixtefen.sdk.android.payment.model.RedeemInfo
import com.ixtefen.sdk.android.payment.model.ScanResult
import java.util.Locale

internal abstract class UnsupportedPaymentMediator : PaymentMediatorAPI {

    /**
     * Each mediator instance gets its own coordinator, created at construction.
     */
    override val billingAPICoordinator: BillingAPICoordinator = UnsupportedBillingAPICoordinator()

    /**
     * This is the single source of the cause text attached to every failure in the class.
     */
    private fun getErrorMessage(): String = "Disabled in payment testing mode"

    /**
     * The star-projected callback lets one helper serve every typed `Callback` here, since the
     * failure result carries no value of the callback's type.
     */
    private fun returnUnsupportedError(callback: Callback<*>) {
        callback.onResult(Result.Failure(
            CommonError.UNSUPPORTED_OPERATION
            .withCauseMessage(getErrorMessage())
        ))
    }

    override fun getAppItems(
        activity: Activity,
        appId: Long,
        orgId: Long,
        locale: Locale,
        itemIds: List<String>,
        callback: Callback<List<AppItem>>,
    ) {
        returnUnsupportedError(callback)
    }

    override fun getChannelList(
        activity: Activity,
        params: PaymentInfoRequestParams,
        callback: Callback<PaymentChannelInfo>,
    ) {
        returnUnsupportedError(callback)
    }

    override fun getCountryCode(activity: Activity, callback: Callback<String>) {
        returnUnsupportedError(callback)
    }

    override fun getEventsPricing(
        activity: Activity,
        params: PaymentInfoRequestParams,
        callback: Callback<PricingEventInfo>,
    ) {
        returnUnsupportedError(callback)
    }

    override fun getRebateOptions(
        activity: Activity,
        appId: Long,
        orgId: Long,
        locale: Locale,
        rebateIds: List<String>,
        callback: Callback<List<RebateOptionItem>>,
    ) {
        returnUnsupportedError(callback)
    }

    override fun loadEventConfigs(
        activity: Activity,
        region: String,
        forceRefresh: Boolean,
        callback: Callback<List<LessIsMoreEvent>>,
    ) {
        returnUnsupportedError(callback)
    }

    /**
     * `EventCallback` reports through `onInitResult` rather than `onResult`, so the shared helper
     * cannot be used here.
     */
    override fun payEventInit(
        activity: Activity,
        params: PurchaseRequestParams,
        callback: PaymentManager.EventCallback,
    ) {
        callback.onInitResult(Result.Failure(
            CommonError.UNSUPPORTED_OPERATION
            .withCauseMessage(getErrorMessage())
        ))
    }

    /**
     * `PurchaseCallback.onResult` also takes extra info, so the failure is paired with
     * `PaymentExtraInfo.default()`.
     */
    override fun purchase(
        activity: Activity,
        params: PurchaseRequestParams,
        callback: PaymentManager.PurchaseCallback,
    ) {
        callback.onResult(Result.Failure(
            CommonError.UNSUPPORTED_OPERATION
            .withCauseMessage(getErrorMessage())
        ), PaymentExtraInfo.default())
    }

    override fun redeem(
        activity: Activity,
        pageId: Long?,
        appId: Long,
        orgId: Long,
        callback: Callback<RedeemInfo>,
    ) {
        returnUnsupportedError(callback)
    }

    override fun scanPurchaseInventory(
        activity: Activity,
        appId: Long,
        orgId: Long,
        callback: Callback<ScanResult>,
    ) {
        returnUnsupportedError(callback)
    }

    /**
     * This shares purchase's callback type and therefore fails in the same way, with default extra
     * info.
     */
    override fun showEmbeddedWindow(
        activity: Activity,
        title: String,
        params: PaymentInfoRequestParams,
        callback: PaymentManager.PurchaseCallback,
    ) {
        callback.onResult(Result.Failure(
            CommonError.UNSUPPORTED_OPERATION
            .withCauseMessage(getErrorMessage())
        ), PaymentExtraInfo.default())
    }

    /**
     * No transaction is ever recorded, so every key yields null.
     */
    override fun finishTransaction(transactionKey: String): TransactionRecord.Record? = null
}
