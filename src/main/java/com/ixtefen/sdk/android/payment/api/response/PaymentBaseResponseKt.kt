/*
 * Unwraps a Retrofit payment response, passing codes 0 and 3 to a transform and throwing
 * SERVER_ERROR for any other code.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import retrofit2.Response

internal fun <T : PaymentBaseResponse, R> Response<T>.unwrapPaymentResponse(
  transform: (T) -> R,
): R = unwrap(
  { response ->
    response.run {
      // Only result codes 0 and 3 are passed on; any other code is a server error.
      when (code) {
        0,
        3,
        -> {
          transform(response)
        }
        else -> throw CommonError.SERVER_ERROR.withCauseMessage(
          "code: $code, error: $error"
        )
      }
    }
  },
  null
)

/**
 * Overload with an identity transform that returns the parsed response itself.
 */
internal fun <T : PaymentBaseResponse> Response<T>.unwrapPaymentResponse() : T =
  unwrapPaymentResponse { it }
