package com.ixtefen.sdk.android.googleplay.utils

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Transform Task<T> into result
 */
@Suppress("TooGenericExceptionCaught")
internal suspend fun <R> Task<R>.await(defaultError: MSDKError? = null): Result<R> =
    suspendCancellableCoroutine { continuation ->
        addOnSuccessListener {
            // Each listener checks isActive, so only the first outcome resumes and a cancelled
            // coroutine is not resumed.
            val result = Result.Success(it)

            // Resume coroutine with a value provided by successful operation
            if (continuation.isActive) {
                // Resume throws IllegalStateException if the continuation was resumed between the
                // check and this call; that outcome is dropped.
                try {
                    continuation.resume(result)
                } catch (e: IllegalStateException) {
                    // ignore, result cannot be delivered
                }
            }
        }
            .addOnFailureListener {
                // Map ApiException status codes to MSDK errors
                val error = when ((it as? ApiException)?.statusCode) {
                    // Codes not listed here, and failures that are not ApiException, fall through
                    // to defaultError, or UNSUPPORTED_OPERATION when none is given.
                    4 -> LoginError.INVALID_LOGIN_STATUS
                    5 -> CommonError.INVALID_PARAMETERS
                    7, 20, 21, 22, 15 -> CommonError.NETWORK_EXCEPTION
                    16 -> CommonError.USER_CANCELLED
                    17 -> CommonError.UNSUPPORTED_OPERATION
                    else -> defaultError ?: CommonError.UNSUPPORTED_OPERATION
                }

                // The exception message becomes the cause message, and it may be null.
                val result = Result.Failure(error.withCauseMessage(it.message))

                // Resume coroutine with an exception or error provided by unsuccessful operation
                if (continuation.isActive) {
                    try {
                        continuation.resume(result)
                    } catch (e: IllegalStateException) {
                        // ignore, result cannot be delivered
                    }
                }
            }
            .addOnCanceledListener {
                // A caller-supplied defaultError overrides USER_CANCELLED here as well.
                val result = Result.Failure(
                    (defaultError ?: CommonError.USER_CANCELLED)
                        .withCauseMessage("task cancelled")
                )

                // Resume coroutine with a failure when the task is cancelled
                if (continuation.isActive) {
                    try {
                        continuation.resume(result)
                    } catch (e: IllegalStateException) {
                        // ignore, result cannot be delivered
                    }
                }
            }
    }
