package stores

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds one value that screens share; [updatePolicy] tells from the held and the offered value
 * whether the offered one replaces it.
 */
open class Store<T>(defaultValue: T, private val updatePolicy: (T, T) -> Boolean) {
    private val state = MutableStateFlow(defaultValue)

    val updates: StateFlow<T> = state.asStateFlow()

    /**
     * Open so a subclass can derive what it exposes from the held value.
     */
    open val params: T
        get() = state.value

    fun set(value: T) {
        // The policy gets the held value first, then the offered one. A refused value is dropped;
        // an accepted one equal to the held one reaches no collector either, as StateFlow skips
        // equal values.
        if (updatePolicy(state.value, value)) {
            state.value = value
        }
    }
}

object StoreHelper {
    /** Every offered value replaces the held one. */
    fun <T> always(current: T, offered: T): Boolean = true
}
