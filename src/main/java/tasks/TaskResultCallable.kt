package tasks

import com.google.android.gms.tasks.Task
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException

/**
 * Reads the result of a task that has already completed: a failed task throws its exception and a
 * cancelled one a CancellationException.
 */
class TaskResultCallable<T>(private val task: Task<T>) : Callable<T> {
    override fun call(): T {
        // An unfinished task throws IllegalStateException instead of blocking.
        check(task.isComplete) { "Task $task is not complete" }
        // Checked before the exception, so a cancelled task always throws CancellationException.
        if (task.isCanceled) throw CancellationException("Task $task is canceled")
        task.exception?.let { throw it }
        return task.result
    }
}
