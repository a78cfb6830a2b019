/*
 * Uses the same two-step state machine as ContextContinuation, built on RestrictedContinuationImpl
 * for completions whose context is EmptyCoroutineContext, which that base class requires. The
 * first resume calls the function with this object as its continuation. The second resume passes
 * the function's result on, and any further resume throws.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

class NoContextContinuation(
    completion: Continuation<Any?>,
    private val function: Function2<Any?, Continuation<Any?>, Any?>,
    private val receiver: Any?
) : RestrictedContinuationImpl(completion) {

    // 0: not started yet, 1: started, 2: completed
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                label = 1
                result.getOrThrow()
                function.invoke(receiver, this)
            }
            1 -> {
                label = 2
                result.getOrThrow()
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
