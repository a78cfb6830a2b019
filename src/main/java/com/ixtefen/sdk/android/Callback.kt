package com.ixtefen.sdk.android

/**
 * Receives the outcome of an asynchronous SDK call.
 */
fun interface Callback<T> {
    fun onResult(result: Result<@JvmSuppressWildcards T>)
}
