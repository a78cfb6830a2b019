package tasks

import java.util.concurrent.Executor

/**
 * Runs task listeners at once on the thread that completes the task.
 */
internal object TaskListenerExecutor : Executor {
    override fun execute(command: Runnable) = command.run()
}
