/*
 * Serves payment, event and redeem requests by forwarding them to GopPaymentRepository, turning
 * public request params into their internal forms on the way. Most methods pass the repository
 * result straight back, but getChannelList, loadEventConfigs and redeem add their own handling.
 * loadEventConfigs keeps event configs in PaymentCache keyed by version and stores them only when
 * the returned version differs from the cached one. redeem checks RedeemCache before any
 * repository call and records the redeem time after the outcomes it counts.
 */
package com.ixtefen.sdk.android.payment.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.payment.PaymentError
import com.ixtefen.sdk.android.payment.api.response.EventInitResponse
import com.ixtefen.sdk.android.payment.api.response.EventPricingResponse
import com.ixtefen.sdk.android.payment.api.response.LessIsMoreEventsResponse
import com.ixtefen.sdk.android.payment.api.response.PaymentEligibilityResponse
import com.ixtefen.sdk.android.payment.api.response.RedeemResponse
import com.ixtefen.sdk.android.payment.model.AppItem
import com.ixtefen.sdk.android.payment.model.InternalPaymentInfoRequestParams
import com.ixtefen.sdk.android.payment.model.InternalPurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.LessIsMoreEvent
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.RebateOptionItem
import com.ixtefen.sdk.android.payment.storage.PaymentCache
import com.ixtefen.sdk.android.payment.storage.RedeemCache

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Facilitates consumer application's payment requests. Pre-defined error code handling are also offloaded to
 * this service.
 */
internal open class GopService(
    private val paymentCache: PaymentCache,
    private val cache: RedeemCache
) {

    /**
     * Built inside the class rather than passed in, so each GopService instance owns its own
     * repository.
     */
    private val repository = GopPaymentRepository()

    suspend fun cancelEventIfNecessary(token: AuthToken, params: PurchaseRequestParams, error: MSDKError) {
        val itemId = params.itemId
        val eventId = params.eventId
        val txnId = params.eventTxnId
        // Error codes that suppress the cancel call: a failed payment, a pending transaction or a
        // network exception leave the event transaction as it is.
        val foceMsdkErrorForLessThanMoreEventTasks = intArrayOf(
            PaymentError.PAYMENT_FAILED.code,
            PaymentError.PENDING_TRANSACTION.code,
            CommonError.NETWORK_EXCEPTION.code
        )

        // All three ids must be non-empty and the error code must be outside the list above; for
        // example, a NETWORK_EXCEPTION error never triggers cancelPayEvent even with every id set.
        if (
            itemId.isNotEmpty() &&
            eventId.isNotEmpty() &&
            txnId.isNotEmpty() &&
            !foceMsdkErrorForLessThanMoreEventTasks.contains(error.code)
        ) {
            repository.cancelPayEvent(token, InternalPurchaseRequestParams(params))
        }
    }

    suspend fun getAppItemsAsync(
        token: AuthToken,
        auto30DaysBack: Long,
        auto90DaysBack: Long,
        deviceLocale: Locale,
        appItemIds: List<String>
    ): Result<List<AppItem>> {
        return repository.getAppItemsAsync(
            token,
            auto30DaysBack,
            auto90DaysBack,
            deviceLocale,
            appItemIds
        )
    }

    suspend fun getChannelList(
        token: AuthToken,
        params: PaymentInfoRequestParams
    ): Result<List<PaymentChannel>> {
        // Failures pass through unchanged, so a Success returned from here always holds at least
        // one channel.
        return when (val result = repository.getChannelListAsync(token, InternalPaymentInfoRequestParams(params))) {
            is Result.Success -> {
                if (result.data.isEmpty()) {
                    // an empty channel list is reported as a single MSDK error code
                    Result.Failure(PaymentError.Platform.PAYMENT_CHANNEL_NOT_FOUND)
                } else {
                    Result.Success(result.data)
                }

            }
            is Result.Failure -> result
        }
    }

    internal suspend fun getEventsPricing(
        token: AuthToken,
        params: PaymentInfoRequestParams
    ): Result<EventPricingResponse> {
        return repository.getEventsPricingAsync(token, InternalPaymentInfoRequestParams(params))
    }

    suspend fun getRebateOptionsAsync(
        token: AuthToken,
        auto30DaysBack: Long,
        auto90DaysBack: Long,
        deviceLocale: Locale,
        appItemIds: List<String>
    ): Result<List<RebateOptionItem>> {
        return repository.getRebateOptionsAsync(
            token,
            auto30DaysBack,
            auto90DaysBack,
            deviceLocale,
            appItemIds
        )
    }

    suspend fun loadEventConfigs(
        lessThanAreaCode: String,
        isActiveEventOnly: Boolean
    ): Result<List<LessIsMoreEvent>> {
        // The cached version goes to the repository call and is later compared with the returned
        // version to decide whether the cache is refreshed.
        val existingVersion = paymentCache.getEventConfigVersion()
        return when (val result = repository.getEventConfigsAsync(lessThanAreaCode, existingVersion)) {
            is Result.Success -> {
                val newVersion = result.data.version

                // When the versions differ, for example cached 3 and returned 4, the new version
                // and config are stored and the returned events are used; when they match, the
                // events come from the cache for that version and the returned list is ignored.
                val events = if (newVersion != existingVersion) {
                    // The version is saved before the config, so both are in the cache once this
                    // branch completes.
                    paymentCache.setEventConfigVersion(newVersion)
                    paymentCache.saveEventConfig(result.data)
                    result.data.events
                } else {
                    paymentCache.getEventConfig(existingVersion)
                }

                // The active-only filter runs on both the fresh and the cached event list.
                Result.Success(convertToModelType(events, activeOnly = isActiveEventOnly))
            }
            is Result.Failure -> result
        }
    }

    suspend fun payEventInit(token: AuthToken, params: PurchaseRequestParams): Result<EventInitResponse> {
        return repository.payEventInitAsync(
            token,
            InternalPurchaseRequestParams(params)
        )
    }

    suspend fun redeem(
        token: AuthToken,
        code: String,
        appId: String,
        regCountryCode: Long?
    ): Result<RedeemResponse> {
        // When the cache reports the limit reached, the method fails with REDEEM_LIMIT_REACHED
        // without calling the repository.
        if (!cache.isOkForRedeem()) return Result.Failure(PaymentError.REDEEM_LIMIT_REACHED)

        val result = repository.redeemAsync(token, code, appId, regCountryCode)
        return if (result is Result.Success) {
            val response = result.data

            // A successful call can still carry an error string; the two known strings become
            // specific failures and still record the redeem time, so they count like a redeem.
            when (response.error) {
                ERROR_MESSAGE_NOT_AVAILABLE -> {
                    cache.setRedeemTime()
                    Result.Failure(PaymentError.REDEEM_NOT_AVAILABLE)
                }
                ERROR_MESSAGE_ALREADY_REDEEMED -> {
                    cache.setRedeemTime()
                    Result.Failure(PaymentError.ALREADY_REDEEMED)
                }
                else -> {
                    // Any other response is returned as it came, but the redeem time is recorded
                    // only when the response reports success.
                    if (response.isSuccess()) {
                        cache.setRedeemTime()
                    }
                    result
                }
            }
        } else {
            // A failed repository call clears the redeem cache before the failure is returned.
            cache.clearRedeemCache()
            result
        }
    }

    suspend fun validatePurchaseEligibility(
        token: AuthToken,
        guestUid: String?,
        params: PurchaseRequestParams,
        currency: String,
        productId: String,
        topupLimit: Int?
    ): Result<PaymentEligibilityResponse> {
        return repository.requestPurchaseEligibilityAsync(
            token,
            guestUid,
            InternalPurchaseRequestParams(params),
            currency,
            productId,
            topupLimit
        )
    }

    private fun convertToModelType(
        events: List<LessIsMoreEventsResponse.Event>,
        activeOnly: Boolean
    ): List<LessIsMoreEvent> {
        // Current time in seconds, so event startTime and endTime are compared as seconds.
        val now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        return events
            .asSequence()
            .filter {
                if (!activeOnly) {
                    true
                } else {
                    // The range includes both ends: with start 100 and end 200, an event is kept
                    // at 200 and dropped at 201; if start is after end the range is empty and the
                    // event is never active.
                    now in it.startTime..it.endTime
                }
            }
            .map { LessIsMoreEvent(it) }
            .toList()
    }

    companion object {
        /**
         * Matched exactly against the error field of RedeemResponse in redeem.
         */
        const val ERROR_MESSAGE_NOT_AVAILABLE = "error_not_available"
        const val ERROR_MESSAGE_ALREADY_REDEEMED = "error_already_redeemed"
    }
}
