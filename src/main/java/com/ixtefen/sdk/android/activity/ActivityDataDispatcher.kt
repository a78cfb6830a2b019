/*
 * Passes data of type T to activities through one buffered channel per activity class simple name,
 * kept in a thread-safe map. subscribe creates or reuses that channel and collects it on the main
 * dispatcher in the activity's lifecycle scope. send reaches only classes that already have a
 * channel. unsubscribe, or the destruction of a finishing activity, removes the channel and
 * cancels it.
 */
package com.ixtefen.sdk.android.activity

import android.app.Activity
import com.ixtefen.sdk.android.exts.whenDestroy
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycleCompat
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * [ActivityDataDispatcher] is an in-memory handy, lightweight, non-polling event bus
 * that can be used to share data between activities ([subscribe]-[send]).
 */
open class ActivityDataDispatcher<T> {

    private val channelMap = ConcurrentHashMap<String, ActivityChannel>()

    inner class ActivityChannel {
        // Buffered channel (capacity -2)
        private val channel by lazy { Channel<T>(-2) }

        private var lifecycleRegister: ActivityLifecycleCompat.ActivityLifecycleRegister? = null

        private var job: Job? = null

        fun send(data: T) = channel.trySend(data)

        fun subscribe(activity: Activity, onResult: (T) -> Unit) {
            // Subscribing again replaces the previous destroy hook and collector, so only the
            // latest activity instance receives the data.
            lifecycleRegister?.unregister()
            lifecycleRegister = activity.whenDestroy {
                // Only a destroy while finishing removes the channel; a destroy caused by a
                // configuration change keeps it for the recreated activity.
                if (it.isFinishing) {
                    channelMap.remove(it::class.simpleName.orEmpty()).also {
                        it?.unsubscribe()
                    }
                }
            }
            job?.cancel()
            job = activity.lifecycleScope.launch(Dispatchers.Main) {
                channel.receiveAsFlow().collect { result ->
                    runCatching { onResult(result) }.onFailure {
                        Logger.i("Activity data callback failed: $it")
                    }
                }
            }
        }

        fun unsubscribe() {
            lifecycleRegister?.unregister()
            job?.cancel()
            channel.cancel()
        }
    }

    private fun getOrCreateChannel(key: String): ActivityChannel {
        val newChannel = ActivityChannel()
        // Under a race putIfAbsent keeps the existing channel, and the new one is dropped unused;
        // its lazy Channel is never created.
        return channelMap.putIfAbsent(key, newChannel) ?: newChannel
    }

    fun isEmpty(): Boolean = channelMap.isEmpty()

    fun send(activity: Activity, data: T) {
        val key = activity::class.simpleName.orEmpty()
        // Data sent for a class with no subscriber is dropped silently.
        val channel = channelMap[key] ?: return
        // trySend fails when the buffer is full or the channel has been cancelled.
        if (channel.send(data).isFailure) {
            Logger.i("Activity data dropped for '$key'")
        }
    }

    fun subscribe(activity: Activity, onResult: (T) -> Unit) {
        val key = activity::class.simpleName.orEmpty()
        getOrCreateChannel(key).subscribe(activity, onResult)
    }

    fun unsubscribe(activity: Activity) {
        val key = activity::class.simpleName.orEmpty()
        channelMap.remove(key).also {
            it?.unsubscribe()
        }
    }
}
