/*
 * Payment reply that also carries the event transaction id, which stays empty when the JSON omits
 * it.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class EventInitResponse : PaymentBaseResponse() {
  @SerializedName("event_txn_id")
  val eventTransactionId: String = ""
}
