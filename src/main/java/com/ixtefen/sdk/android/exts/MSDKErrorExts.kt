/*
 * Helpers that attach a cause to an MSDKError and wrap it in Result.Failure. withCause returns a
 * new MSDKError with the same code and message, or the same instance when the cause is null.
 * withCauseMessage joins text into a new Throwable and passes it through withCause.
 */
package com.ixtefen.sdk.android.exts

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.model.MSDKError

@JacocoExcludeGenerated
fun MSDKError.asFailure(): Result.Failure =
    Result.Failure(this)

infix fun MSDKError.withCause(cause: Throwable?): MSDKError {
    return if (cause != null) MSDKError(code, errorMessage, cause) else this
}

/**
 * Example: an existing cause message "timeout" and message "retry" give "timeout, retry". If both
 * are null or empty, a Throwable with an empty message is still attached, since it is never null.
 */
infix fun MSDKError.withCauseMessage(message: String?): MSDKError {
    // Join the existing cause message and the new one, skipping null or empty parts
    val causeMessage = arrayOf(errorCause.message, message)
        .filterNot { it.isNullOrEmpty() }
        .joinToString(", ")
    return withCause(Throwable(causeMessage))
}

@JacocoExcludeGenerated
fun MSDKError.asFailure(cause: Throwable?): Result.Failure =
    Result.Failure(withCause(cause))

@JacocoExcludeGenerated
fun MSDKError.asFailure(causeMessage: String?): Result.Failure =
    Result.Failure(withCauseMessage(causeMessage))
