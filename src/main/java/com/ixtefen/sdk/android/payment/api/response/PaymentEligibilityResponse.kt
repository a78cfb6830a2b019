/*
 * Payment reply that says whether the user is eligible to pay, the total limit in local currency,
 * and the reason given.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class PaymentEligibilityResponse : PaymentBaseResponse() {
  @SerializedName("eligibility")
  var eligible: Boolean = false

  /**
   * Stays 0.0 when the JSON omits the limit.
   */
  @SerializedName("total_limit_in_local_currency")
  var totalLimitInCurrency: Double = 0.0

  @SerializedName("eligibility_reason")
  var reason: String = ""
}
