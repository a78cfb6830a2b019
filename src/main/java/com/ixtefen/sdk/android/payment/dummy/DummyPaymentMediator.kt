/*
 * Implements the payment mediator API and is registered for service lookup through AutoService.
 * Each network-backed operation launches a coroutine on the activity's lifecycle scope and first
 * gets an active token. It then chains sealed Result values, so the first Failure passes through
 * unchanged and reaches the callback in place of later steps. The purchase path is token, then an
 * optional eligibility check, then DummyPaymentAPI.commit, then TransactionInfo. payEventInit ends
 * by calling purchase. showEmbeddedWindow stores a record under a random key, and
 * finishTransaction later removes and returns that record.
 */
package com.ixtefen.sdk.android.payment.dummy

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.login.AccountManagerInternal
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.obtainActiveToken
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.PaymentError
import com.ixtefen.sdk.android.payment.PaymentManager
import com.ixtefen.sdk.android.payment.PaymentMediatorAPI
import com.ixtefen.sdk.android.payment.PaymentModuleRegistry
import com.ixtefen.sdk.android.payment.TransactionRecord
import com.ixtefen.sdk.android.payment.api.GopPaymentRepository
import com.ixtefen.sdk.android.payment.api.response.PaymentEligibilityResponse
import com.ixtefen.sdk.android.payment.model.EventInitResult
import com.ixtefen.sdk.android.payment.model.InternalPaymentInfoRequestParams
import com.ixtefen.sdk.android.payment.model.InternalPurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.LocalizeResult
import com.ixtefen.sdk.android.payment.model.PaymentChannelInfo
import com.ixtefen.sdk.android.payment.model.PaymentExtraInfo
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.RebateOptionItem
import com.ixtefen.sdk.android.payment.model.ScanResult
import com.ixtefen.sdk.android.payment.model.TransactionInfo
import com.google.auto.service.AutoService
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AutoService writes the service-loader entry for PaymentMediatorAPI, so this class can be found
 * without being referenced by name.
 */
@AutoService(PaymentMediatorAPI::class)
internal class DummyPaymentMediator : UnsupportedPaymentMediator() {
    /**
     * Holds records of open embedded-window transactions, keyed by the UUID string handed to the
     * UI launcher. Entries are added only in showEmbeddedWindow and removed only in
     * finishTransaction.
     */
    private val transactionMap = mutableMapOf<String, TransactionRecord.Record>()

    /**
     * Resolves to the same token it was given when the server reports the purchase as eligible, so
     * purchase can pass the result straight to commit. A reply of not eligible becomes
     * PAYMENT_NOT_ELIGIBLE, with the region and the server's reason in the cause message.
     */
    private suspend fun checkEligibility(
        params: PurchaseRequestParams,
        activity: Activity,
        token: AuthToken
    ): Result<AuthToken> {
        // check payment eligibility
        val guestUID = AccountManagerInternal.guestUIDIfLogin
        val repo = GopPaymentRepository()
        val eligibilityResult: Result<PaymentEligibilityResponse> = repo.requestPurchaseEligibilityAsync(
            token = token,
            uid = guestUID,
            params = InternalPurchaseRequestParams.forDummyChannel(params),
            priceCurrencyCode = "",
            productId = params.itemId,
            topupLimit = params.topupLimit
        )
        // Result is sealed into Success and Failure, as the exhaustive whens in this class show.
        // The else branch therefore always holds a Failure, which has no data of the response
        // type, so re-typing it as Result<AuthToken> forwards the request error unchanged.
        if (eligibilityResult is Result.Success) {
            val response = eligibilityResult.data
            if (response.eligible) {
                return Result.Success(token)
            }
            val error = PaymentError.PAYMENT_NOT_ELIGIBLE
                .withCauseMessage("Payment not allowed in region: ${params.region}, " +
                        "currency: ${""}, " +
                        "reason: ${response.reason}")
            return Result.Failure(error)
        } else {
            return eligibilityResult as Result<AuthToken>
        }
    }

    /**
     * Gives back the stored record and forgets it. It returns null for a key that was never stored
     * or was already finished, so a second call with the same key yields null.
     */
    override fun finishTransaction(transactionKey: String): TransactionRecord.Record? {
        return transactionMap.remove(transactionKey)
    }

    override fun getChannelList(
        activity: Activity,
        params: PaymentInfoRequestParams,
        callback: Callback<PaymentChannelInfo>
    ) {
        // Runs on Main, so the callback is invoked on the main thread, and it is never invoked if
        // the activity's lifecycle scope is cancelled first.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val initResult = obtainActiveToken()
            val channelListResult = when (initResult) {
                is Result.Success -> GopPaymentRepository().getChannelListAsync(
                    token = initResult.data,
                    params = InternalPaymentInfoRequestParams.forDummyChannel(params)
                )
                is Result.Failure -> initResult
            }
            val resultCallback = when (channelListResult) {
                is Result.Success -> {
                    // validate channelList data
                    val channelList = channelListResult.data.filter { it.items.isNotEmpty() }
                    // Channels with no items are dropped before this check. For example, three
                    // channels of which two are empty give a one-channel list, while three empty
                    // channels give PAYMENT_CHANNEL_NOT_FOUND rather than an empty success.
                    if (channelList.isEmpty()) {
                        Result.Failure(PaymentError.Platform.PAYMENT_CHANNEL_NOT_FOUND)
                    } else {
                        Result.Success(
                            PaymentChannelInfo(
                                request = params,
                                channelList = channelList,
                                localizeResult = LocalizeResult.NOT_SPECIFIED
                            )
                        )
                    }
                }
                is Result.Failure -> channelListResult
            }
            callback.onResult(resultCallback)
        }
    }

    override fun getRebateOptions(
        activity: Activity,
        serverId: Long,
        roleId: Long,
        locale: Locale,
        rebateIds: List<String>,
        callback: Callback<List<RebateOptionItem>>
    ) {
        // The token lookup and request run on the IO dispatcher, and only the callback is switched
        // back to Main below.
        activity.lifecycleScope.launch(MSDKDispatchers.IO) {
            val tokenResult = obtainActiveToken()
            val rebateOptionsResult = when (tokenResult) {
                is Result.Success -> GopPaymentRepository().getRebateOptionsAsync(
                    token = tokenResult.data,
                    serverId = serverId, roleId = roleId,
                    locale = locale, rebateIds = rebateIds
                )
                is Result.Failure -> tokenResult
            }
            withContext(Dispatchers.Main) {
                callback.onResult(rebateOptionsResult)
            }
        }
    }

    override fun payEventInit(
        activity: Activity,
        params: PurchaseRequestParams,
        callback: PaymentManager.EventCallback
    ) {
        // Main.immediate runs the first part in place when the caller is already on the main
        // thread. The repository call alone is moved to IO.
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val tokenResult = obtainActiveToken()
            val eventInitResponse = when (tokenResult) {
                is Result.Success -> withContext(MSDKDispatchers.IO) {
                    GopPaymentRepository().payEventInitAsync(
                        token = tokenResult.data,
                        params = InternalPurchaseRequestParams.forDummyChannel(params),
                    )
                }
                is Result.Failure -> tokenResult
            }
            when (eventInitResponse) {
                is Result.Success -> {
                    val result = eventInitResponse.data
                    // The init result is reported before the purchase starts. The same callback
                    // then also receives the purchase result, because it is passed on as the
                    // PurchaseCallback.
                    callback.onInitResult(Result.Success(EventInitResult(result)))
                    with(params.newBuilder()) {
                        // Only the event transaction id is changed on a copy of the caller's
                        // params. That copy is what purchase sends to commit.
                        setEventTxnId(result.eventTransactionId)
                        purchase(activity, build(), callback)
                    }
                }

                is Result.Failure -> {
                    callback.onInitResult(eventInitResponse)
                }
            }
        }
    }

    override fun purchase(
        activity: Activity,
        params: PurchaseRequestParams,
        callback: PaymentManager.PurchaseCallback
    ) {
        // 1. Check if logged in
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val tokenResult = obtainActiveToken()
            // 2. check eligibility
            val eligibilityResult = when (tokenResult) {
                is Result.Success -> {
                    val token = tokenResult.data
                    // The eligibility request is sent only when a region is given. With an empty
                    // region, the token goes straight to commit.
                    if (params.region.isNotEmpty()) {
                        checkEligibility(params, activity, token)
                    } else {
                        Logger.d("region param is empty, skipping eligibility check")
                        Result.Success(token)
                    }
                }
                is Result.Failure -> tokenResult
            }
            // 3. commit payment
            val commitPaymentResult = when (eligibilityResult) {
                is Result.Success -> DummyPaymentAPI.commit(
                    token = eligibilityResult.data,
                    params = params
                )
                is Result.Failure -> eligibilityResult
            }
            val pollPaymentResult = when (commitPaymentResult) {
                is Result.Success -> {
                    val data = commitPaymentResult.data
                    Result.Success(TransactionInfo(1, data))
                }
                is Result.Failure -> commitPaymentResult
            }

            // Every branch ends here, so the callback gets exactly one result per launch: the
            // transaction, or the first failure from the token, eligibility or commit step.
            callback.onResult(pollPaymentResult, PaymentExtraInfo(null, 5))
        }
    }

    override fun scanPurchaseInventory(
        activity: Activity,
        serverId: Long,
        roleId: Long,
        callback: Callback<ScanResult>,
    ) {
        // Reports success synchronously on the caller's thread with no records, and it makes no
        // network call and does not use the activity.
        callback.onResult(
            Result.Success(
                ScanResult(
                    successScanRecords = emptyList(),
                    failedScanRecords = emptyList(),
                )
            )
        )
    }

    override fun showEmbeddedWindow(
        activity: Activity,
        title: String,
        params: PaymentInfoRequestParams,
        callback: PaymentManager.PurchaseCallback
    ) {
        activity.lifecycleScope.launch {
            val launcher = PaymentModuleRegistry.paymentUILauncher
            // Without a registered payment UI module, the call fails at once with
            // UNSUPPORTED_OPERATION and nothing is stored in transactionMap.
            if (launcher == null) {
                val error = CommonError.UNSUPPORTED_OPERATION
                    .withCauseMessage("Payment UI module is not found")
                callback.onResult(Result.Failure(error), PaymentExtraInfo.default())
                return@launch
            }
            // The record is stored before the launcher starts, so the key already resolves when
            // finishTransaction is called. The callback is kept in the record rather than called
            // here.
            val transactionId = UUID.randomUUID().toString()
            transactionMap[transactionId] = TransactionRecord.Record(
                activity, transactionId, "", params.serverId, params.roleId,
                callback
            )
            launcher.start(activity, transactionId, title, params)
        }
    }

}
