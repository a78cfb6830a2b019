/*
 * Gson model of a redeem answer that adds redeemed rebate card ids to the base payment response.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class RedeemResponse : PaymentBaseResponse() {
  /**
   * The rebate cards that were redeemed.
   */
  @SerializedName("rebate_card_ids")
  val rebateCardIds: List<Long> = emptyList()
}
