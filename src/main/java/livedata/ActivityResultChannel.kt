package livedata

import activityresult.ActivityResult

/**
 * Hands each activity result on once, to the one observer that waits for it.
 */
class ActivityResultChannel : SingleLiveEvent<ActivityResult>() {
    fun offer(result: ActivityResult) {
        value = result
    }
}
