/*
 * Provides the same pass-through as SimpleContextContinuation, built on RestrictedContinuationImpl
 * for completions whose context is EmptyCoroutineContext.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

class SimpleContinuation(completion: Continuation<Any?>) : RestrictedContinuationImpl(completion) {

    override fun invokeSuspend(result: Result<Any?>): Any? {
        return result.getOrThrow()
    }
}
