/*
 * Runs a suspend callback on the main thread once a delay elapses, keeping at most one pending
 * delayed job, because each start cancels the previous one first.
 */
package com.ixtefen.sdk.android.app

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@JacocoExcludeGenerated
open class AppTimer {
    @Volatile
    private var timerJob: Job? = null

    fun cancel() {
        timerJob?.cancel()
        timerJob = null
    }

    /**
     * @return this [AppTimer]
     */
    fun start(delayMillis: Long, onTimeoutSuspend: suspend () -> Unit): AppTimer {
        cancel()
        if (delayMillis <= 0) {
            // A zero or negative delay runs at once via Main.immediate and is not stored in
            // timerJob, so cancel() cannot stop it.
            GlobalScope.launch(Dispatchers.Main.immediate) {
                onTimeoutSuspend.invoke()
            }
        } else {
            timerJob = GlobalScope.launch(MSDKDispatchers.IO) {
                try {
                    delay(delayMillis)
                    withContext(Dispatchers.Main) {
                        onTimeoutSuspend.invoke()
                    }
                } catch (e: CancellationException) {
                    // do nothing
                }
            }
        }
        return this
    }

}
