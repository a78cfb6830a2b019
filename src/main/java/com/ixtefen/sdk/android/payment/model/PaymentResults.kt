package com.ixtefen.sdk.android.payment.model

import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse
import com.ixtefen.sdk.android.payment.api.response.EventInitResponse
import com.ixtefen.sdk.android.payment.api.response.EventPricingResponse
import com.ixtefen.sdk.android.payment.api.response.LessIsMoreEventsResponse
import com.ixtefen.sdk.android.payment.api.response.PaymentEligibilityResponse
import com.ixtefen.sdk.android.payment.api.response.RedeemResponse

data class AppItem(val id: String, val info: Info) {
    data class Info(val name: String, val desc: String, val icon: String)
}

data class RebateOptionItem(val id: Long, val info: Info) {
    data class Info(val name: String, val desc: String, val icon: String)
}

/**
 * A pricing event: the [items] it applies to, its time window in epoch seconds and how often it
 * can still be used.
 */
class PricingEvent internal constructor(event: EventPricingResponse.Event) {
    val id = event.id
    val type = event.type
    val startTime = event.startTime
    val endTime = event.endTime
    val status = event.status
    val totalTimes = event.totalTimes
    val availableTimes = event.availableTimes
    val items = event.items.toList()
}

/**
 * A "less is more" event; each config's extra info is kept as its JSON.
 */
class LessIsMoreEvent internal constructor(event: LessIsMoreEventsResponse.Event) {
    val id = event.id
    val type = event.type
    val startTime = event.startTime
    val endTime = event.endTime
    val region = event.region
    val configs = event.config.map { Config(it.itemId, it.price, it.rebateId, LessIsMoreEventsResponse.Event.ExtraInfo.toJsonString(it.extraInfo)) }

    data class Config(val itemId: Long, val price: Double, val rebateId: Long, val extraInfo: String)
}

class EventInitResult internal constructor(response: EventInitResponse) {
    val eventTransactionId = response.eventTransactionId
}

class RedeemInfo internal constructor(response: RedeemResponse) {
    val rebateCardIds = response.rebateCardIds
}

/**
 * A committed purchase; [status] 1 means delivered.
 */
class TransactionInfo internal constructor(val status: Int, response: CommitPaymentResponse) {
    val transactionId = response.commitTxnId
    val itemName = response.itemName
    val itemIconUrl = response.itemIconUrl
    val rebateCardId = response.rebateCardId
    val remainingDays = response.remainingDays
    val appPointAmount = response.appPointAmount
    val isFree = response.isFree
}

class ScanResult(
    val successScanRecords: List<TransactionInfo>,
    val failedScanRecords: List<ConsumptionFailure>,
)

class PaymentEligibility internal constructor(
    paymentEligibilityResponse: PaymentEligibilityResponse,
    val currency: String,
    val priceAmountMicros: Long,
) {
    val eligible = paymentEligibilityResponse.eligible
    val totalLimitInCurrency = paymentEligibilityResponse.totalLimitInCurrency
    val reason = paymentEligibilityResponse.reason
}

/**
 * What is known of a purchase besides its result: the eligibility check and the last step reached
 * (1 game data, 2 product query, 3 eligibility, 4 billing flow).
 */
class PaymentExtraInfo(val paymentEligibility: PaymentEligibility?, val paymentStep: Int) {
    companion object {
        @JvmStatic
        fun default() = PaymentExtraInfo(null, 0)
    }
}
