package app.tasks

import pending.PendingTask

import reactive.AsyncValue

/**
 * A task that is already complete is read at once instead of waiting on a listener. The Void
 * result is mapped to Unit.
 */
fun PendingTask<Void>.toSingle() =
      if (isComplete()) {
          AsyncValue.fromCallable(TaskSuccessSingleOnSubscribe(this))
      } else {
          AsyncValue.create(TaskSingleOnSubscribe(this))
      }.map { Unit }
