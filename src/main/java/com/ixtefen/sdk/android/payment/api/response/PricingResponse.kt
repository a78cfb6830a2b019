/*
 * Gson model of the pricing answer: a list of items, each with its store product id, display
 * fields, price, currency, rebate card id and subscription flag. toPaymentChannelList turns the
 * items into at most one PaymentChannel under the given channel id and maps each item to a
 * Denomination field by field. The nested PaymentAppItem's Info shape is also used by
 * RebateOptionsResponse.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.login.model.HandleErrorResponse
import com.ixtefen.sdk.android.payment.model.Denomination
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.google.gson.annotations.SerializedName

/**
 * The items the requested channel sells; the channel itself is the one asked for.
 */
@JacocoExcludeGenerated
internal open class PricingResponse : HandleErrorResponse() {
  @SerializedName("items")
  val items: List<Item> = emptyList()

  class Item {
    @SerializedName("item_id")
    val itemId: String = ""

    @SerializedName("name")
    val name: String = ""

    @SerializedName("icon")
    val icon: String = ""

    @SerializedName("price")
    val price: String = ""

    @SerializedName("currency")
    val currency: String = ""

    // Stays 0 when the field is absent, which Denomination reads as not a rebate card.
    @SerializedName("rebate_card_id")
    val rebateCardId: Long = 0

    @SerializedName("is_subscription")
    val isSubscription: Boolean = false
  }

  class PaymentAppItem {
    @SerializedName("id")
    val id: String = ""

    @SerializedName("info")
    val info: Info = Info()

    class Info {
      @SerializedName("name")
      val name: String = ""

      @SerializedName("desc")
      val desc: String = ""

      @SerializedName("icon")
      val icon: String = ""
    }
  }

  /**
   * No items give no channel.
   */
  fun toPaymentChannelList(channelId: String = MetaDataProvider.paymentPlatformId.toString()): List<PaymentChannel> =
    if (items.isEmpty()) emptyList() else listOf(
      PaymentChannel(channelId, items.map {
        // currency becomes currencyCode; the arguments follow the order of Denomination's
        // constructor.
        Denomination(it.itemId, it.name, it.icon, it.price, it.currency, it.rebateCardId, it.isSubscription)
      })
    )
}
