/*
 * Creates and starts coroutines from a two-argument function type, choosing a continuation wrapper
 * by whether the completion's context is EmptyCoroutineContext. createCoroutineUnintercepted
 * returns an unstarted continuation, while startCoroutine invokes the function at once.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

fun Function2<Any?, Continuation<Any?>, Any?>.createCoroutineUnintercepted(receiver: Any?, completion: Continuation<Any?>): Continuation<Unit> {
    // Lets any installed debug probes wrap the completion; the returned continuation is the one
    // used from here on.
    val probeCompletion = probeCoroutineCreated(completion)
    // Compiled suspend lambdas extend BaseContinuationImpl and build their own state machine
    // through create.
    return if (this is BaseContinuationImpl) {
        this.create(receiver, probeCompletion)
    } else {
        val context = probeCompletion.context
        // Identity check: RestrictedContinuationImpl requires an empty context, so any other
        // context needs ContextContinuation.
        if (context === EmptyCoroutineContext) {
            NoContextContinuation(probeCompletion, this, receiver)
        } else {
            ContextContinuation(
                completion = probeCompletion, context = context, function = this, receiver = receiver
            )
        }
    }
}

private fun createSimpleCompletion(completion: Continuation<Any?>) = completion.context.let { context ->
    if (context === EmptyCoroutineContext) {
        SimpleContinuation(completion)
    } else {
        SimpleContextContinuation(completion, context)
    }
}


fun Continuation<Any?>.intercepted(): Continuation<Any?> =
    (this as? ContinuationImpl)?.intercepted() ?: this


/**
 * Runs the function on the calling thread with no interception and returns whatever it returns,
 * either its value or the suspension marker.
 */
fun Function2<Any?, Continuation<Any?>, Any?>.startCoroutine(receiver: Any?, completion: Continuation<Any?>) =
    this.invoke(receiver, createSimpleCompletion(probeCoroutineCreated(completion)))
