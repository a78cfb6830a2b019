/*
 * Overloads that wrap a value in Result.Success, or an MSDKError with an attached cause message or
 * throwable in Result.Failure, and pass it to the callback's onResult.
 */
package com.ixtefen.sdk.android.exts

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.model.MSDKError

@JacocoExcludeGenerated
internal fun <T> Callback<T>.onResult(data: T) {
    onResult(Result.Success(data))
}

@JacocoExcludeGenerated
@Suppress("NOTHING_TO_INLINE")
internal inline fun <T> Callback<T>.onResult(error: MSDKError, message: String? = null) {
    onResult(Result.Failure(error withCauseMessage message))
}

@JacocoExcludeGenerated
internal fun <T> Callback<T>.onResult(error: MSDKError, throwable: Throwable?) {
    onResult(Result.Failure(error withCause throwable))
}
