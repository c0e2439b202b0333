package app.obronix

import androidx.annotation.StringRes

/** What the home feed shows when it has no rows: the new-job count, and why there are none. */
data class AuthViewState(val count: Long? = null, val state: StateType = StateType.Unauthenticated)

/**
 * Why the feed is empty: signed out, or a message given as title and body string ids.
 */
sealed class StateType {
    /** Signed out: nothing to add below the count. */
    data object Unauthenticated : StateType()

    data class Message(@StringRes val title: Int, @StringRes val message: Int) : StateType()
}
