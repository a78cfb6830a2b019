/*
 * Suspends until a Play services Task finishes, then returns its result or throws its exception.
 * An already complete task is answered at once. Otherwise a completion listener resumes the
 * coroutine, and an optional token source is cancelled when the coroutine is.
 */
package tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * No token source is passed, so cancelling the awaiting coroutine leaves the task running.
 */
suspend fun <T> Task<T>.await(): T = awaitInternal(this, null)

private suspend fun <T> awaitInternal(task: Task<T>, cancellationTokenSource: CancellationTokenSource?): T {
    // fast path
    if (task.isComplete) {
        // The exception is checked before isCanceled, so a failed task throws its own exception.
        val e: Exception? = task.exception
        return if (e == null) {
            if (task.isCanceled) {
                throw CancellationException("Task $task was cancelled normally.")
            } else {
                task.result
            }
        } else {
            throw e
        }
    }

    return suspendCancellableCoroutine { cont ->

        val listener = OnCompleteListener<T> { task ->
            val exception = task.exception
            if (exception == null) {
                if (task.isCanceled) {
                    // Cancelling the coroutine makes await throw CancellationException, matching
                    // the fast path.
                    cont.cancel()
                } else {
                    cont.resume(task.result)
                }
            } else {
                cont.resumeWithException(exception)
            }
        }
        task.addOnCompleteListener(TaskListenerExecutor, listener)

        // Coroutine cancellation reaches the task only when a non-null source is given.
        cancellationTokenSource?.let {
            cont.invokeOnCancellation {
                cancellationTokenSource.cancel()
            }
        }
    }
}
