/*
 * Runs a receiver-taking function as a coroutine whose completion has a non-empty context, using a
 * two-step state machine held in label. The first resume calls the function with this object as
 * its continuation. The second resume delivers the function's result to the completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ContextContinuation(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    private val function: Function2<Any?, Continuation<Any?>, Any?>,
    private val receiver: Any?
) : ContinuationImpl(completion, context) {

    // 0: not started yet, 1: started, 2: completed
    private var label = 0

    /**
     * If the function returns the suspension marker, resumeWith returns, and the function later
     * resumes this object, which then reaches label 1. A failed result is rethrown in either step,
     * so it reaches the completion as a failure.
     */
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
