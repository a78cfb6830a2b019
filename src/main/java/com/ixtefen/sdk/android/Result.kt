/*
 * A Result is either a Success holding data or a Failure holding an MSDKError. Callers check it
 * with isSuccess() or isFailed() before using unwrap() or errorInfo, because both of those cast
 * and throw on the wrong subtype.
 */
package com.ixtefen.sdk.android

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.model.MSDKError

@JacocoExcludeGenerated
sealed class Result<out T> {

    /**
     * Reading this on a Success throws ClassCastException.
     */
    val errorInfo: MSDKError get() = (this as Failure).error

    @JacocoExcludeGenerated
    data class Failure(val error: MSDKError) : Result<Nothing>() {
        constructor(
            code: Int,
            errorMessage: String
        ) : this(
            MSDKError(
                code = code,
                errorMessage = errorMessage
            )
        )
    }

    fun isFailed() = this is Failure

    fun isSuccess() = this is Success

    fun unwrap() = (this as Success<T>).data

    /**
     * Returns null for a Failure, and also for a Success whose data is null.
     */
    fun unwrapOrNull() = if (this is Success) data else null

    /** A Failure's error goes through [transform]; a Success stays. */
    fun mapError(transform: (MSDKError) -> MSDKError): Result<T> = if (this is Failure) Failure(transform(error)) else this

    @JacocoExcludeGenerated
    data class Success<T>(val data: T): Result<T>()

    // Shared success result carrying dummy data
    companion object {
        /**
         * One shared Success<String>, usable wherever the result carries no meaningful data.
         */
        val SUCCESS = Success("Success")
    }
}
