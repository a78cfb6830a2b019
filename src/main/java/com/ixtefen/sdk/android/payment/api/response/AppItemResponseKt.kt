/*
 * Converts payment app items into AppItem models one for one, keeping their order and copying id,
 * name, description and icon.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.payment.model.AppItem

internal fun List<PricingResponse.PaymentAppItem>.toAppItems(): List<AppItem> = map { appItem ->
  AppItem(
    id = appItem.id,
    info = AppItem.Info(
      name = appItem.info.name,
      desc = appItem.info.desc,
      icon = appItem.info.icon
    )
  )
}
