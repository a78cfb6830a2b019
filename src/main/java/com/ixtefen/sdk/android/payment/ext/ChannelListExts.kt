/*
 * Both extensions pick the first channel whose channelId equals MetaDataProvider.paymentPlatformId
 * converted to text. One returns that channel wrapped in a Result, and the other returns it in a
 * one-element list with rebate items removed.
 */
package com.ixtefen.sdk.android.payment.ext

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.payment.PaymentError
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.utils.MetaDataProvider

fun List<PaymentChannel>.filterOutRebateItems(): List<PaymentChannel> {
    return this.firstOrNull {
        it.channelId == MetaDataProvider.paymentPlatformId.toString()
    }?.let { channel ->
        listOf(channel.copy(items = channel.items.filter { it.rebateCardId == 0L }))
    } ?: emptyList()
}

fun List<PaymentChannel>.pickPaymentChannelByPlatformId(): Result<PaymentChannel> {
    this.firstOrNull { it.channelId == MetaDataProvider.paymentPlatformId.toString() }
        ?.let { return Result.Success(it) }

    // This is reached only when no channel matches, including when the list is empty.
    return Result.Failure(PaymentError.Platform.PAYMENT_CHANNEL_NOT_FOUND)
}
