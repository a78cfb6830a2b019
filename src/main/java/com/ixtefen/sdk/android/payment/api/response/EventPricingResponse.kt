/*
 * Gson model of an event-pricing reply: a result code plus a list of events, which
 * getPricingEvents turns into PricingEvent models.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.model.LegacyResponseCode
import com.ixtefen.sdk.android.payment.model.PricingEvent
import com.google.gson.annotations.SerializedName

internal class EventPricingResponse : PricingResponse() {
  /**
   * Declared here because this class extends PricingResponse rather than PaymentBaseResponse, so
   * it does not inherit that code field; -1000 remains when the JSON has no result.
   */
  @SerializedName("result")
  @LegacyResponseCode
  val code: Int = -1000

  @SerializedName("events")
  val events: List<Event> = emptyList()

  @JacocoExcludeGenerated
  class Event {
    @SerializedName("id")
    val id: Int = -1

    @SerializedName("type")
    val type: String = ""

    @SerializedName("start_time")
    val startTime: Long = 0

    @SerializedName("end_time")
    val endTime: Long = 0

    @SerializedName("status")
    val status: Int = 0

    @SerializedName("total_times")
    val totalTimes: Int = 0

    @SerializedName("available_times")
    val availableTimes: Int = 0

    // Defaults to an empty IntArray, so an absent items key gives zero entries, not null.
    @SerializedName("items")
    val items: IntArray = IntArray(0)
  }

  /**
   * Builds one PricingEvent per Event through its constructor, in list order; with no events it
   * returns an empty list.
   */
  fun getPricingEvents(): List<PricingEvent> {
    return events.map { event ->
      PricingEvent(event)
    }
  }
}
