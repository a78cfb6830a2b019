@file:JvmName("ResultKt")

package com.ixtefen.sdk.android

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.withCause
import com.ixtefen.sdk.android.log.ExceptionReporter
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import java.util.concurrent.CancellationException

/**
 * Run a suspending block [block] catching thrown [Throwable] and
 * convert it to [Result]
 *
 * @param report Whether to report the error
 */
@JacocoExcludeGenerated
suspend fun <R> runCatchingError(
    report: Boolean = false,
    block: suspend () -> R,
): Result<R> {
    // CancellationException is caught like any other Throwable, so a cancelled block returns a
    // Failure here instead of rethrowing.
    return try {
        Result.Success(block())
    } catch (e: Throwable) {
        e.toResult(report)
    }
}

/**
 * Equivalent of [runCatchingError] but as a nonsuspending lambda
 *
 * @param report Whether to report the error
 */
@JacocoExcludeGenerated
fun <R> runCatchingErrorBlocking(
    report: Boolean = false,
    block: () -> R,
): Result<R> {
    return try {
        Result.Success(block())
    } catch (e: Throwable) {
        e.toResult(report)
    }
}

@JacocoExcludeGenerated
private fun Throwable.toResult(report: Boolean): Result.Failure {
    // The original throwable is reported before it is mapped or wrapped below.
    if (report) ExceptionReporter.e(this)
    return when {
        this is MSDKError -> Result.Failure(this)
        // Keeps the MSDKError carried as the cause of a cancellation. The explicit cast is needed
        // because cause is an open property and cannot be smart-cast.
        this is CancellationException && cause is MSDKError ->
            Result.Failure(cause as MSDKError)
        else -> {
            // Any other throwable becomes UNKNOWN_ERROR, with this throwable passed to withCause.
            Result.Failure(CommonError.UNKNOWN_ERROR.withCause(this))
        }
    }
}

/**
 * If this is [Result.Success] with non-null [Result.Success.data], unwrap it,
 * otherwise run [default] to return the default [T]
 */
@JacocoExcludeGenerated
inline fun <T> Result<T?>.unwrapOr(default: () -> T): T =
    (this as? Result.Success)?.data ?: default()

/**
 * Check each results in the collection
 * and return the first [Result.Failure].
 *
 * If return `null` then all results are success
 */
@JacocoExcludeGenerated
fun Collection<Result<*>>.firstFailureOrNull(): Result.Failure? {
    // The safe cast narrows Result<*> to Failure. An empty collection returns null, the same as
    // all-success.
    return firstOrNull { it is Result.Failure } as? Result.Failure
}

/**
 * Transform result into a result of a new [Result]
 */
@JacocoExcludeGenerated
inline fun <R, T> Result<T>.flatMap(
    transform: (T) -> Result<R>
): Result<R> = when (this) {
    is Result.Failure -> this
    is Result.Success -> transform(data)
}

/**
 * Check each results in the collection,
 * return the first [Result.Failure]
 * or return the result of [transform]
 */
@JacocoExcludeGenerated
inline fun <T, R> Collection<Result<T>>.flatMapResults(
    transform: Collection<Result<T>>.() -> Result<R>
): Result<R> {
    // transform runs only when no element failed, so it also runs on an empty collection.
    return firstFailureOrNull()
        ?: transform.invoke(this)
}

/**
 * Run [onSuccess] when the result is [Result.Success],
 * otherwise run [onFailure]
 */
@JacocoExcludeGenerated
inline fun <R, T> Result<T>.fold(
    onSuccess: (T) -> R,
    onFailure: Result.Failure.() -> R,
): R = when (this) {
    is Result.Failure -> onFailure.invoke(this)
    is Result.Success -> {
        onSuccess.invoke(data)
    }
}

/**
 * Map the result data to another type [R],
 * if the result is [Result.Failure], it will return itself
 */
@JacocoExcludeGenerated
inline fun <R, T> Result<T>.map(
    transform: (T) -> R,
): Result<R> = when (this) {
    is Result.Failure -> this
    is Result.Success -> Result.Success(transform(data))
}

/**
 * Run [onFailure] with the [MSDKError] when the result is [Result.Failure]
 * and return the result itself
 */
@JacocoExcludeGenerated
inline fun <T> Result<T>.flatFailure(
    onFailure: (MSDKError) -> Unit,
): Result<T> {
    // also returns this same instance, so chaining continues unchanged and onFailure's effects
    // stay side effects.
    return also { if (this is Result.Failure) onFailure(error) }
}

/**
 * Run [onSuccess] with the data when the result is [Result.Success]
 * and return the result itself
 */
@JacocoExcludeGenerated
inline fun <T> Result<T>.flatSuccess(
    onSuccess: (T) -> Unit,
): Result<T> {
    // onSuccess runs on data even when data is null for a nullable T.
    return also { if (this is Result.Success) onSuccess(data) }
}

/**
 * Execute the [onFailure] when the result is [Result.Failure]
 */
@JacocoExcludeGenerated
inline fun <T> Result<T>.onFailure(
    onFailure: (Result.Failure) -> Unit
): Result<T> {
    // Unlike flatFailure, this passes the whole Failure rather than its MSDKError.
    return apply { if (this is Result.Failure) onFailure(this) }
}

/**
 * Execute the [onSuccess] when the result is [Result.Success]
 */
@JacocoExcludeGenerated
inline fun <T> Result<T>.onSuccess(
    onSuccess: (Result.Success<T>) -> Unit
): Result<T> {
    return apply { if (this is Result.Success) onSuccess(this) }
}
