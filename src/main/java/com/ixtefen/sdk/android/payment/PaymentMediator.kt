/*
 * Provides the abstract payment front end whose public methods launch coroutines on the activity's
 * lifecycle scope, get an auth token, call the platform service (`gopService`) or the billing
 * service, and hand a `Result` to the caller's callback. Subclasses supply the two services; the
 * lazily built `transactionRecord` is the shared state that ties purchases, inventory scans and
 * the embedded top-up window together. A purchase begins a transaction in that record, passes its
 * key to `billingService.purchase`, and on failure finishes the transaction here.
 * `onTransactionFinish` reports the record's current size to the billing service after listing,
 * pricing and scanning. Channel-list and pricing lookups fetch server data, optionally adjust
 * rebate items, and optionally swap in store-localized prices.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.login.getActiveToken
import com.ixtefen.sdk.android.login.obtainActiveToken
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.LocaleRegion
import com.ixtefen.sdk.android.payment.api.GopService
import com.ixtefen.sdk.android.payment.api.response.EventInitResponse
import com.ixtefen.sdk.android.payment.api.response.EventPricingResponse
import com.ixtefen.sdk.android.payment.ext.filterOutRebateItems
import com.ixtefen.sdk.android.payment.ext.pickPaymentChannelByPlatformId
import com.ixtefen.sdk.android.payment.model.AppItem
import com.ixtefen.sdk.android.payment.model.EventInitResult
import com.ixtefen.sdk.android.payment.model.LessIsMoreEvent
import com.ixtefen.sdk.android.payment.model.LocalizeResult
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.payment.model.PaymentChannelInfo
import com.ixtefen.sdk.android.payment.model.PaymentExtraInfo
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams
import com.ixtefen.sdk.android.payment.model.PricingEventInfo
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.RebateOptionItem
import com.ixtefen.sdk.android.payment.model.RedeemInfo
import com.ixtefen.sdk.android.payment.model.ScanResult
import com.ixtefen.sdk.android.payment.storage.PaymentCache
import com.ixtefen.sdk.android.payment.storage.RedeemCache
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal abstract class PaymentMediator : PaymentMediatorAPI {

    val paymentCache by lazy { PaymentCache() }
    val redeemCache by lazy { RedeemCache() }

    /**
     * Being lazy, the record is created on first access, after construction has finished, so
     * `create` receives a mediator whose subclass properties are already set.
     */
    val transactionRecord by lazy { TransactionRecord.create(this@PaymentMediator) }

    abstract val gopService: GopService
    abstract val billingService: BillingService

    /**
     * Subclasses can override this to replace the unsupported default coordinator.
     */
    override val billingAPICoordinator: BillingAPICoordinator = UnsupportedBillingAPICoordinator()

    /**
     * Runs entirely on the IO dispatcher, so callers on the main thread are not blocked. It fails
     * fast with `INVALID_TOKEN` when there is no active token, and no network call is made in that
     * case.
     */
    private suspend fun getChannelListAsync(
        activityContext: Activity,
        params: PaymentInfoRequestParams
    ): Result<PaymentChannelInfo> = withContext(MSDKDispatchers.IO) {
        val authToken =
            getActiveToken() ?: return@withContext Result.Failure(LoginError.INVALID_TOKEN)

        var dataResult = gopService.getChannelList(authToken, params)

        if (dataResult is Result.Failure) {
            return@withContext dataResult
        }

        // `dataResult` is a `var`, so the compiler cannot smart-cast it after the failure check;
        // the explicit cast is needed.
        dataResult as Result.Success<List<PaymentChannel>>

        // `filterNonRebateOptions` wins over `requireRebateCardsInfo`: when both are set, items
        // are filtered and rebate names are not refreshed.
        if (params.filterNonRebateOptions) {
            dataResult = Result.Success(dataResult.data.filterOutRebateItems())
        } else if (params.requireRebateCardsInfo) {
            dataResult = updateRebateItems(authToken, params, dataResult.data)
        }

        // Stays `NOT_SPECIFIED` when localization was not requested or the rebate update failed.
        var localizeResult = LocalizeResult.NOT_SPECIFIED
        if (dataResult is Result.Success &&
            params.localizeProductPrice
        ) {
            val localizedResult = billingService.localizeProductPrice(
                activityContext,
                dataResult.data
            )
            // A failed localization is not fatal: the server prices are kept and only the flag
            // records that localization did not happen.
            val isLocalized = localizedResult is Result.Success
            if (isLocalized) {
                dataResult = localizedResult
            }
            localizeResult = LocalizeResult.create(isLocalized)
        }

        // This can only be reached when `updateRebateItems` failed, because the localization step
        // never stores a failure.
        if (dataResult is Result.Failure) {
            return@withContext dataResult
        }

        dataResult as Result.Success<List<PaymentChannel>>
        // Channels without items are dropped. For example, channel A with 2 items and channel B
        // with 0 items yields only A; if every channel is empty, the call fails with
        // `PAYMENT_CHANNEL_NOT_FOUND`.
        val filteredDataResult = dataResult.data
            .filter {
                it.items.isNotEmpty()
            }

        if (filteredDataResult.isEmpty()) {
            return@withContext Result.Failure(PaymentError.Platform.PAYMENT_CHANNEL_NOT_FOUND)
        } else {
            return@withContext Result.Success(
                PaymentChannelInfo(
                    params,
                    filteredDataResult,
                    localizeResult = localizeResult
                )
            )
        }
    }

    /**
     * Unlike the channel-list path, this uses `obtainActiveToken` and returns its failure
     * unchanged.
     */
    private suspend fun getEventsPricingAsync(
        activityContext: Activity,
        params: PaymentInfoRequestParams
    ): Result<PricingEventInfo> = withContext(MSDKDispatchers.IO) {
        val tokenResult = obtainActiveToken()
        var dataResult = when (tokenResult) {
            is Result.Success -> gopService.getEventsPricing(tokenResult.data, params)
            is Result.Failure -> tokenResult
        }

        if (dataResult is Result.Failure) {
            return@withContext dataResult
        }

        dataResult as Result.Success<EventPricingResponse>

        var dataList = dataResult.data
            .toPaymentChannelList()
        // An empty conversion fails before any localization is attempted.
        if (dataList.isEmpty()) {
            return@withContext Result.Failure(PaymentError.Platform.PAYMENT_CHANNEL_NOT_FOUND)
        }

        var localizeResult = LocalizeResult.NOT_SPECIFIED
        if (params.localizeProductPrice) {
            val localizedResult = billingService.localizeProductPrice(activityContext, dataList)
            val isLocalized = localizedResult is Result.Success
            if (isLocalized) {
                dataList = (localizedResult as Result.Success<List<PaymentChannel>>).data
            }
            localizeResult = LocalizeResult.create(isLocalized)
        }

        // If picking a channel fails, the call still succeeds, but with an empty item list
        // alongside the pricing events.
        val pickedDataResult = dataList.pickPaymentChannelByPlatformId()
        val pickedData = (pickedDataResult as? Result.Success)?.data
        val itemList = pickedData?.items ?: emptyList()

        // The billing service is notified only on the localizing path, and only when the list,
        // which may now be the localized one, is non-empty.
        if (params.localizeProductPrice) {
            if (dataList.isNotEmpty()) {
                onTransactionFinish()
            }
        }

        // Items come from the picked channel, while events come from the raw server response.
        val eventInfo = PricingEventInfo(itemList, dataResult.data.getPricingEvents(), localizeResult)
        return@withContext Result.Success(eventInfo)
    }

    /**
     * Collects every non-zero `rebateCardId` across all channels as strings, queries the rebate
     * options once, and renames the matching items. For example, ids 0, 12 and 12 send ["12",
     * "12"], because duplicates are not removed.
     */
    private suspend fun updateRebateItems(
        authToken: AuthToken,
        params: PaymentInfoRequestParams,
        channelList: List<PaymentChannel>,
    ): Result<List<PaymentChannel>> {
        val serverId = params.serverId
        val roleId = params.roleId
        val locale = params.locale

        val rebateIdList = channelList
            .asSequence()
            .flatMap {
                it.items
            }
            .filter {
                it.rebateCardId != 0L
            }
            .map {
                it.rebateCardId.toString()
            }
            .toList()

        // When no item carries a rebate card, the request is skipped and the list is returned
        // unchanged.
        if (rebateIdList.isEmpty()) {
            return Result.Success(channelList)
        }

        val response = gopService.getRebateOptionsAsync(authToken, serverId, roleId, locale, rebateIdList)

        if (response is Result.Failure) {
            return response
        }

        response as Result.Success
        // If the response repeats an id, `associateBy` keeps the last option for that id.
        val rebateOptions = response.data.associateBy {
            it.id
        }

        // Only the item name is replaced; items without a matching option, and all other fields,
        // keep their values.
        val updatedChannelItems = channelList.map { channel ->
            channel.copy(
                items = channel.items.map { item ->
                    val rebateOption = rebateOptions[item.rebateCardId]
                    if (rebateOption != null) {
                        // update content rebate items
                        item.copy(
                            name = rebateOption.info.name
                        )
                    } else {
                        item
                    }
                }
            )
        }

        return Result.Success(updatedChannelItems)
    }

    override fun finishTransaction(transactionKey: String): TransactionRecord.Record? {
        return transactionRecord.finishTransaction(transactionKey)
    }

    override fun getAppItems(
        activity: Activity,
        serverId: Long,
        roleId: Long,
        locale: Locale,
        itemIds: List<String>,
        callback: Callback<List<AppItem>>
    ) {
        // Starts on the main dispatcher; the callback therefore runs on the main thread.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val tokenResult = obtainActiveToken()
            val itemListResult = when (tokenResult) {
                is Result.Success -> {
                    gopService.getAppItemsAsync(tokenResult.data, serverId, roleId, locale, itemIds)
                }

                is Result.Failure -> tokenResult
            }
            callback.onResult(itemListResult)
        }
    }

    override fun getChannelList(
        activity: Activity,
        params: PaymentInfoRequestParams,
        callback: Callback<PaymentChannelInfo>
    ) {
        // With `Main.immediate`, the coroutine starts without a dispatch when already on the main
        // thread; the async helper moves the network work to IO.
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val data = getChannelListAsync(activity, params)

            // Runs whether or not the lookup succeeded, and before the caller's callback is
            // invoked.
            onTransactionFinish()

            callback.onResult(data)
        }
    }

    override fun getCountryCode(
        activity: Activity,
        callback: Callback<String>
    ) {
        activity.lifecycleScope.launch {
            val countryCode = billingService.getCountryCode()

            callback.onResult(countryCode)
        }
    }

    override fun getEventsPricing(
        activity: Activity,
        params: PaymentInfoRequestParams,
        callback: Callback<PricingEventInfo>
    ) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val data = getEventsPricingAsync(activity, params)

            callback.onResult(data)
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
        // Network work runs on IO, then the code switches to the main thread so the callback runs
        // there.
        activity.lifecycleScope.launch(MSDKDispatchers.IO) {
            val tokenResult = obtainActiveToken()

            val data = when (tokenResult) {
                is Result.Success -> {
                    gopService.getRebateOptionsAsync(tokenResult.data, serverId, roleId, locale, rebateIds)
                }

                is Result.Failure -> tokenResult
            }

            withContext(Dispatchers.Main) {
                callback.onResult(data)
            }
        }
    }

    override fun loadEventConfigs(
        activity: Activity,
        region: String,
        activeOnly: Boolean,
        callback: Callback<List<LessIsMoreEvent>>
    ) {
        activity.lifecycleScope.launch(MSDKDispatchers.IO) {
            val tokenResult = obtainActiveToken()

            val data = when (tokenResult) {
                is Result.Success -> {
                    // The token only gates this call; it is not passed to `loadEventConfigs`. The
                    // region is normalized through `LocaleRegion` first.
                    gopService.loadEventConfigs(with(LocaleRegion) { region.normalizedRegion() }, activeOnly)
                }

                is Result.Failure -> tokenResult
            }

            withContext(Dispatchers.Main) {
                callback.onResult(data)
            }
        }
    }

    /**
     * Reports how many transactions the record currently holds.
     */
    internal fun onTransactionFinish() {
        billingService.onTransactionFinish(transactionRecord.getSize())
    }

    /**
     * Validates `itemId`, then `eventId`, initializes the event, reports that through
     * `onInitResult`, and then continues into `purchase` with the same callback. The caller
     * therefore receives the init result first and the purchase result afterwards.
     */
    override fun payEventInit(
        activity: Activity,
        params: PurchaseRequestParams,
        callback: PaymentManager.EventCallback
    ) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            if (params.itemId.isEmpty()) {
                val errorResult =
                    CommonError.INVALID_PARAMETERS.withCauseMessage("itemId is empty")
                callback.onInitResult(Result.Failure(errorResult))
                return@launch
            }

            if (params.eventId.isEmpty()) {
                val errorPaymentResult =
                    CommonError.INVALID_PARAMETERS.withCauseMessage("eventId is empty")
                callback.onInitResult(Result.Failure(errorPaymentResult))
                return@launch
            }

            val tokenResult = obtainActiveToken()
            val initPurchaseResponseResult = when (tokenResult) {
                is Result.Success -> {
                    // Only the network call moves to IO; the callbacks stay on the main thread.
                    withContext(MSDKDispatchers.IO) {
                        gopService.payEventInit(tokenResult.data, params)
                    }
                }

                is Result.Failure -> tokenResult
            }

            if (initPurchaseResponseResult is Result.Failure) {
                callback.onInitResult(initPurchaseResponseResult)
                return@launch
            }

            initPurchaseResponseResult as Result.Success<EventInitResponse>

            val eventInitResult = Result.Success(EventInitResult(initPurchaseResponseResult.data))
            callback.onInitResult(eventInitResult)

            // Copies the request through its builder, adding the server-issued event transaction
            // id for the purchase step.
            val paramsBuilder = params.newBuilder()
            paramsBuilder.setEventTxnId(initPurchaseResponseResult.data.eventTransactionId)
            val purchaseParams = paramsBuilder.build()
            purchase(activity, purchaseParams, callback)
        }
    }

    override fun purchase(
        activity: Activity,
        params: PurchaseRequestParams,
        callback: PaymentManager.PurchaseCallback
    ) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            if (params.itemId.isEmpty()) {
                val errorResult = CommonError.INVALID_PARAMETERS.withCauseMessage("itemId is empty")
                callback.onResult(Result.Failure(errorResult), PaymentExtraInfo.default())
                return@launch
            }

            // Unlike most methods here, this uses `getActiveToken`; a null token ends the flow
            // with `INVALID_TOKEN`.
            val authTokenResult = getActiveToken()
            val token = if (authTokenResult == null) {
                callback.onResult(Result.Failure(LoginError.INVALID_TOKEN), PaymentExtraInfo.default())
                return@launch
            } else {
                authTokenResult
            }

            // Stores the last server and role before the transaction begins.
            transactionRecord.updateLastUserInfo(params.serverId, params.roleId)

            // On success this returns the transaction key. The record is given the callback, so
            // later results can be routed through it.
            val beginTransactionResult = transactionRecord.beginPurchaseTransaction(
                activity,
                params.serverId,
                params.roleId,
                params.itemId,
                callback
            )

            if (beginTransactionResult is Result.Failure) {
                callback.onResult(beginTransactionResult, PaymentExtraInfo.default())
                return@launch
            }

            beginTransactionResult as Result.Success<String>
            val transactionKey = beginTransactionResult.data

            val purchaseResponse = billingService.purchase(
                activity,
                transactionKey,
                token,
                params,
                callback
            )

            // Any non-failure result ends the flow here, and delivery is left to the billing
            // service and the transaction record.
            if (purchaseResponse !is Result.Failure) {
                return@launch
            }

            // On failure, any event tied to the request is cancelled on the server. The
            // transaction begun above is then finished, and the failure is reported through its
            // record when the key is still present.
            gopService.cancelEventIfNecessary(token, params, purchaseResponse.error)

            transactionRecord.finishTransaction(transactionKey)?.notifyCallback(purchaseResponse)
        }
    }

    override fun redeem(
        activity: Activity,
        rebateCardId: Long?,
        serverId: Long,
        roleId: Long,
        callback: Callback<RedeemInfo>
    ) {
        // Server and role ids are sent as strings, and a null `rebateCardId` is passed through
        // unchanged.
        activity.lifecycleScope.launch(MSDKDispatchers.IO) {
            val tokenResult = obtainActiveToken()

            val redeemResult = when (tokenResult) {
                is Result.Success -> {
                    gopService.redeem(
                        tokenResult.data,
                        serverId.toString(),
                        roleId.toString(),
                        rebateCardId
                    )
                }

                is Result.Failure -> tokenResult
            }

            withContext(Dispatchers.Main) {
                // Only a successful response is wrapped in `RedeemInfo`; failures pass through as
                // they are.
                val redeemInfoResult = when (redeemResult) {
                    is Result.Success -> {
                        Result.Success(RedeemInfo(redeemResult.data))
                    }

                    is Result.Failure -> {
                        redeemResult
                    }
                }

                callback.onResult(redeemInfoResult)
            }
        }
    }

    override fun scanPurchaseInventory(
        activity: Activity,
        serverId: Long,
        roleId: Long,
        callback: Callback<ScanResult>
    ) {
        activity.lifecycleScope.launch(MSDKDispatchers.IO) {
            val tokenResult = obtainActiveToken()

            val scanResultResult = when (tokenResult) {
                is Result.Success -> {
                    // The last user info is updated only when a token was obtained.
                    transactionRecord.updateLastUserInfo(serverId, roleId)
                    billingService.scanPurchaseInventory(activity, tokenResult.data)
                }

                is Result.Failure -> tokenResult
            }

            withContext(Dispatchers.Main) {
                // Runs after every scan, successful or not, before the callback.
                onTransactionFinish()

                callback.onResult(scanResultResult)
            }
        }
    }

    /**
     * Works synchronously without a coroutine and fails immediately through the callback when no
     * payment UI launcher is registered. Otherwise it begins a top-up transaction with an empty
     * item id and hands the resulting key to the launcher, so the UI can later report against that
     * transaction.
     */
    override fun showEmbeddedWindow(
        activity: Activity,
        title: String,
        params: PaymentInfoRequestParams,
        callback: PaymentManager.PurchaseCallback
    ) {
        val paymentUILauncher = PaymentModuleRegistry.paymentUILauncher
        if (paymentUILauncher == null) {
            val errorResult = CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Payment UI module is not found")
            callback.onResult(Result.Failure(errorResult), PaymentExtraInfo.default())
            return
        }

        val transactionKey = transactionRecord.beginTopUpUITransaction(
            activity,
            params.serverId,
            params.roleId,
            "",
            callback
        )
        paymentUILauncher.start(activity, transactionKey, title, params)
    }
}
