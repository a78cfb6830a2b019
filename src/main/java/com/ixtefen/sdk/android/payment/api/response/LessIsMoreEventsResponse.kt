/*
 * Gson model of an events reply that carries a version and a list of events. Each event has a time
 * window, a region and per-item configs. Each config gives a price and a rebate id, plus optional
 * extra info on diamonds and price tier. ExtraInfo.toJsonString turns that extra info back into
 * JSON text.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.toJsonOrElse
import com.ixtefen.sdk.android.gson.GsonFactory
import com.ixtefen.sdk.android.login.model.HandleErrorResponse
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class LessIsMoreEventsResponse : HandleErrorResponse() {
  @SerializedName("version")
  val version: String = ""

  @SerializedName("events")
  val events: List<Event> = emptyList()

  @JacocoExcludeGenerated
  class Event {
    @SerializedName("id")
    val id: Long = 0

    @SerializedName("type")
    val type: String = ""

    @SerializedName("start_time")
    val startTime: Long = 0

    @SerializedName("end_time")
    val endTime: Long = 0

    @SerializedName("region")
    val region: String = ""

    // Each config ties one item id to a price and a rebate id, so an event can list several priced
    // items.
    @SerializedName("configs")
    val config: List<Config> = emptyList()

    class Config {
      @SerializedName("item_id")
      val itemId: Long = 0

      @SerializedName("price")
      val price: Double = 0.0

      @SerializedName("rebate_id")
      val rebateId: Long = 0

      @SerializedName("extra_info")
      val extraInfo: ExtraInfo? = null
    }

    class ExtraInfo {
      @SerializedName("tier_diamond_min")
      val tierDiamondMin: Int = 0

      @SerializedName("diamond_num")
      val diamondNum: Int = 0

      @SerializedName("price_tier")
      val priceTier: Int = 0

      companion object {
        /**
         * Serializes with the shared GsonFactory instance and passes "{}" as the fallback text to
         * toJsonOrElse.
         */
        fun toJsonString(entity: ExtraInfo?): String {
          return GsonFactory.gson.toJsonOrElse(entity, "{}")
        }
      }
    }
  }
}
