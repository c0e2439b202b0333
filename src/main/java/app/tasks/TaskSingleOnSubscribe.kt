/*
 * Adapts a Play services Task into an RxJava Single source. Subscribing registers a completion
 * listener, and that listener turns the finished task into one success or one error on the
 * emitter.
 */
package app.tasks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

import java.util.concurrent.CancellationException

class TaskSingleOnSubscribe<T : Any>(private val task: Task<T>) : SingleOnSubscribe<T> {

    class TaskCompleteListener<T : Any>(private val emitter: SingleEmitter<T>) : OnCompleteListener<T> {
        /**
         * Cancellation, failure and a null result each become an exception thrown here, so the one
         * catch below sends every case to onError. For instance, a canceled task reaches the
         * subscriber as a CancellationException.
         */
        override fun onComplete(task: Task<T>) {
            try {
                require(task.isComplete()) { "Task $task is not complete" }

                if (task.isCanceled()) {
                    throw CancellationException("Task $task is canceled")
                }

                if (!task.isSuccessful()) {
                    val exception = checkNotNull(task.getException()) {
                        "Task failed but has no exception"
                    }
                    throw exception
                }

                val result = requireNotNull(task.getResult()) {
                    "Result of $task is null"
                }
                emitter.onSuccess(result)
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }

    override fun subscribe(emitter: SingleEmitter<T>) {
        task.addOnCompleteListener(TaskCompleteListener(emitter))
    }
}
