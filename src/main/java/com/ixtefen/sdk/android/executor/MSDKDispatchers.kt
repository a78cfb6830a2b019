package com.ixtefen.sdk.android.executor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Coroutine dispatchers shared by the SDK.
 */
object MSDKDispatchers {
    val IO: CoroutineDispatcher get() = Dispatchers.IO
}
