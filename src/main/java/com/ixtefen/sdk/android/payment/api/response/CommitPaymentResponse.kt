/*
 * Gson model of a commit-payment reply that adds item, rebate, remaining-day, transaction, point
 * and free-item fields to the base result code.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class CommitPaymentResponse : PaymentBaseResponse() {
  @SerializedName("item_name")
  val itemName: String = ""

  @SerializedName("item_icon")
  val itemIconUrl: String = ""

  /**
   * Keeps 0 when the JSON has no rebate_card_id, and the other fields likewise keep their
   * defaults.
   */
  @SerializedName("rebate_card_id")
  val rebateCardId: Long = 0

  @SerializedName("remaining_days")
  val remainingDays: Int = 0

  @SerializedName("txn_id")
  val commitTxnId: String = ""

  @SerializedName("app_point_amount")
  val appPointAmount: Int = 0

  @SerializedName("is_free_item")
  val isFree: Boolean = false
}
