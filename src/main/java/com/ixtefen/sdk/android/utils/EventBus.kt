/*
 * A process-wide publish/subscribe hub for integer events. Observers register in a copy-on-write
 * set. sendEvent delivers each event asynchronously on the main dispatcher and drops any observer
 * that returns FINISHED.
 */
package com.ixtefen.sdk.android.utils

import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal object EventBus {

    /**
     * Copy-on-write lets the loop iterate a snapshot while observers are removed mid-loop.
     * Registering the same instance twice keeps only one entry.
     */
    internal val eventObservers = CopyOnWriteArraySet<Observer>()

    fun register(observer: Observer) {
        eventObservers.add(observer)
    }

    // observers are notified on the main thread; those returning FINISHED are removed
    fun sendEvent(event: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            for (observer in eventObservers) {
                if (observer.onEvent(event) == EventResult.FINISHED) {
                    eventObservers.remove(observer)
                }
            }
        }
    }

    fun unregister(observer: Observer) {
        eventObservers.remove(observer)
    }

    internal enum class EventResult {
        CONTINUE, FINISHED
    }

    fun interface Observer {
        fun onEvent(event: Int): EventResult
    }
}
