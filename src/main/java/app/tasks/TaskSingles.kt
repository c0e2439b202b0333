/*
 * Turns a Void task into a Single of Unit; an already complete task is read directly instead of
 * through a listener.
 */
package app.tasks

import com.google.android.gms.tasks.Task

import io.reactivex.rxjava3.core.Single
import tasks.TaskResultCallable

fun Task<Void>.toSingle() =
      if (isComplete()) {
          Single.fromCallable(TaskResultCallable(this))
      } else {
          Single.create(TaskSingleOnSubscribe(this))
      }.map { Unit }
