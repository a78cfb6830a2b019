/*
 * Base for payment replies that holds the server result code and treats code 0 as success.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.login.model.HandleErrorResponse
import com.ixtefen.sdk.android.model.LegacyResponseCode
import com.google.gson.annotations.SerializedName

internal open class PaymentBaseResponse : HandleErrorResponse() {
  @SerializedName("result")
  @LegacyResponseCode
  val code: Int = -1000

  /**
   * With the -1000 default, a body without a result key is not a success.
   */
  fun isSuccess(): Boolean {
    return code == 0
  }
}
