/*
 * Gson model of rebate options. Each rebate reuses the pricing response's Info shape and becomes a
 * RebateOptionItem by copying its id, name, description and icon.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.login.model.HandleErrorResponse
import com.ixtefen.sdk.android.payment.model.RebateOptionItem
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class RebateOptionsResponse : HandleErrorResponse() {
  @SerializedName("rebates")
  val rebates: List<Rebate> = emptyList()

  class Rebate {
    @SerializedName("id")
    val id: Long = 0

    @SerializedName("info")
    val info: PricingResponse.PaymentAppItem.Info = PricingResponse.PaymentAppItem.Info()

    fun convertToModelData() = RebateOptionItem(id, RebateOptionItem.Info(info.name, info.desc, info.icon))
  }
}
