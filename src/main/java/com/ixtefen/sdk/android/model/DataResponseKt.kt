/*
 * Turns a Retrofit call that returns a DataResponse envelope into a Result that carries only the
 * envelope's data.
 */
@file:JvmName("DataResponseKt")

package com.ixtefen.sdk.android.model

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.runCatchingError

import kotlinx.coroutines.withContext

import retrofit2.Response

internal suspend inline fun <R> apiRequest(crossinline action: suspend () -> Response<DataResponse<R>>): Result<R> {
    // The call and its unwrap run on MSDKDispatchers.IO inside runCatchingError. The resulting
    // Result then goes through transform.
    val data = runCatchingError {
        withContext(MSDKDispatchers.IO) {
            action().unwrap()
        }
    }

    return data.transform()
}

internal fun <T> Result<DataResponse<T>>.transform(
    customMapping: ((DataResponse<T>) -> MSDKError)? = null,
): Result<T> = when (this) {
    is Result.Success -> {
        // A success with null data still becomes a failure. It uses customMapping's error when
        // given, otherwise SERVER_ERROR, combined with the envelope's error string.
        val result = data.data?.let { Result.Success(it) } ?: Result.Failure(
            (customMapping?.invoke(data) ?: CommonError.SERVER_ERROR) withCauseMessage data.error,
        )
        result
    }

    is Result.Failure -> this
}
