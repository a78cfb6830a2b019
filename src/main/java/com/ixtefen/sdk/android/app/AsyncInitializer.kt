package com.ixtefen.sdk.android.app

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.MSDKError
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The [AsyncInitializer] helps to do async init and execute the init call block only once,
 * unless it fails or is cancelled.
 * The [AsyncInitializer] return state supports observed, so it can notify the state change
 * by the observer.
 *
 * When init finished, the result callback will be called.
 * Here may exist 3 cases
 * 1. Init result is success ([Result.Success]), will call callback to notify.
 * 2. Init result is failed ([Result.Failure]), will call callback to notify.
 * 3. Init call scope is cancelled, there won't any notification to observer.
 *
 * @see AsyncInitializer.initIfNeeded
 * @see AsyncInitializer.observerInit
 */
class AsyncInitializer {
    internal val state = MutableStateFlow(State.NOT_INITIALIZED)

    @Volatile
    internal var result: Result<String>? = null

    internal fun getError(): MSDKError? {
        return (result as? Result.Failure)?.error
    }

    enum class State {
        NOT_INITIALIZED, // not init or failed. no throw exception when failed, it set the state to NotInitialized
        INITIALIZING, // init started, not reported to observers
        INITIALIZED // init is success
    }

    suspend fun initIfNeeded(block: (Callback<String>) -> Unit) {
        // Only the caller that wins this swap runs block. Concurrent or later callers return at
        // once, even while init is still running.
        if (!state.compareAndSet(State.NOT_INITIALIZED, State.INITIALIZING)) {
            return
        }
        suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation {
                result = null
                state.value = State.NOT_INITIALIZED
            }
            block(object : Callback<String> {
                override fun onResult(result: Result<String>) {
                    // A result that arrives after cancellation is dropped, so it cannot overwrite
                    // the reset state.
                    if (!continuation.isActive) {
                        return
                    }
                    // result is stored before state changes, so an observer reacting to the new
                    // state reads the matching error.
                    this@AsyncInitializer.result = result
                    state.value = if (result is Result.Success) {
                        State.INITIALIZED
                    } else {
                        // A failure goes back to NOT_INITIALIZED so a later initIfNeeded can
                        // retry.
                        State.NOT_INITIALIZED
                    }
                    if (continuation.isActive) {
                        try {
                            continuation.resume(Unit)
                        } catch (ignore: IllegalStateException) {
                            // ignored if the continuation was already resumed
                        }
                    }
                }
            })
        }
    }

    fun observerInit(coroutineScope: CoroutineScope, callback: Callback<String>): Job {
        // StateFlow gives the current state to a new collector at once, but it conflates, so a
        // slow observer may see only the latest state.
        return state.onEach { state ->
            when (state) {
                State.INITIALIZED -> {
                    callback.onResult(Result.SUCCESS)
                }
                State.NOT_INITIALIZED -> {
                    // NOT_INITIALIZED with no stored failure means init never ran or was
                    // cancelled, so there is nothing to report.
                    val error = getError() ?: return@onEach
                    callback.onResult(Result.Failure(error.withCauseMessage(null)))
                }
                else -> {
                    //do nothing
                }
            }
        }.launchIn(coroutineScope)
    }

    /**
     * result is cleared before the state so observers get no failure callback.
     */
    fun unInitialize() {
        result = null
        state.value = State.NOT_INITIALIZED
    }
}
