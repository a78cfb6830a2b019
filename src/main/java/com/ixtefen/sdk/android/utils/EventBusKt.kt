/*
 * Extension helpers that register an EventBus observer to run a block for one event id. The block
 * runs either on every match or only on the first match, after which the observer is removed.
 */
@file:JvmName("EventBusKt")

package com.ixtefen.sdk.android.utils

internal inline fun EventBus.observeForever(targetEvent: Int, crossinline block: () -> Unit) {
    register {
        if (it == targetEvent) {
            block()
        }
        EventBus.EventResult.CONTINUE
    }
}

internal inline fun EventBus.observeOnce(targetEvent: Int, crossinline block: () -> Unit) {
    register {
        if (it == targetEvent) {
            block()
            EventBus.EventResult.FINISHED
        } else {
            EventBus.EventResult.CONTINUE
        }
    }
}
