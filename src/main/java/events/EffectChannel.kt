package events

import android.os.Looper
import livedata.SingleLiveEvent

/**
 * A view model's one-shot effects for its screen, delivered once each; effects may be sent from
 * any thread.
 */
class EffectChannel<T> : SingleLiveEvent<T>() {

    fun send(effect: T) {
        // Off the main thread postValue is used, and several posts before delivery keep only the
        // last.
        if (Looper.myLooper() == Looper.getMainLooper()) value = effect else postValue(effect)
    }

    fun offer(effect: T) = send(effect)
}
