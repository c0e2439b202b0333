/*
 * Adapts a Play services Task into an RxJava Maybe source. When the task completes, a non-null
 * result becomes onSuccess, a null result becomes onComplete, and cancellation or failure becomes
 * onError.
 */
package search

import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException

class TaskEmitterSource<T>(private val task: Task<T>) :
    MaybeOnSubscribe<T> {

    override fun subscribe(emitter: MaybeEmitter<T>) {
        // A listener is added for each subscription; if the task has already finished, Play
        // services calls it right away.
        task.addOnCompleteListener(object : OnCompleteListener<T> {
            override fun onComplete(task: Task<T>) {
                try {
                    require(task.isComplete) { "Task $task is not complete" }
                    if (task.isCanceled) {
                        throw CancellationException("Task $task is canceled")
                    } else if (task.isSuccessful) {
                        // A successful task with a null result completes through onComplete() without
                        // emitting a value.
                        task.result?.let { emitter.onSuccess(it) } ?: emitter.onComplete()
                    } else {
                        // A failed task with no exception still errors, using
                        // IllegalStateException. Cancellation is also thrown, so every outcome
                        // except success reaches onError through the catch below.
                        throw task.exception ?: IllegalStateException("Task failed but has no exception")
                    }
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
        })
    }
}
