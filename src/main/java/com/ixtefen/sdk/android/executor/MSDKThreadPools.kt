package com.ixtefen.sdk.android.executor

import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Thread pools shared by the SDK.
 */
object MSDKThreadPools {

    private val threadCount = AtomicInteger()

    /**
     * Grows on demand and lets idle threads go after a minute.
     */
    val default: ExecutorService by lazy {
        ThreadPoolExecutor(
            0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue(),
            ThreadFactory { Thread(it, "msdk-${threadCount.incrementAndGet()}").apply { isDaemon = true } }
        )
    }
}
