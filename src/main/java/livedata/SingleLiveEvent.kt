package livedata

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A LiveData for one-shot events: each value set reaches one observer once, and a new observer
 * (after a configuration change, say) does not get the last value again.
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {

    /**
     * Set by each new value, and cleared by the first observer that takes it.
     */
    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Each observer is wrapped; when there are several, only the first one to run gets the
        // value.
        super.observe(owner) { value ->
            if (pending.compareAndSet(true, false)) observer.onChanged(value)
        }
    }

    @MainThread
    override fun setValue(value: T?) {
        // Raised before super.setValue, because that delivers at once and the observers check the
        // flag.
        pending.set(true)
        super.setValue(value)
    }
}
