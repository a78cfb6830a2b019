/*
 * Gson model of a reply holding an error string, read through TokenErrorTypeAdapter, and the list
 * of payment app items.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.login.api.TokenErrorTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class AppItemResponse {
  @SerializedName("error")
  @JsonAdapter(TokenErrorTypeAdapter::class)
  var error: String? = null

  /**
   * Stays an empty list when the JSON has no app_items key.
   */
  @SerializedName("app_items")
  var data: List<PricingResponse.PaymentAppItem> = emptyList()
}
