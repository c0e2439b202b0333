package app.obronix

import androidx.lifecycle.ViewModel
import app.jobs.UserRepository
import com.dorvodex.android.R
import event.AuthEvent
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * The home feed's sign-in side: what its empty state says (signed in, why there are no new jobs;
 * signed out, nothing more) and the sign-in requests of the feed, of which it has none yet.
 */
class JobsViewModel @Inject constructor(userRepository: UserRepository) : ViewModel() {

    /**
     * Built once when the view model is made; a later sign-in or sign-out does not change it. The
     * count here is always 0.
     */
    val jobCardState = AuthViewState(
        count = 0,
        state = if (userRepository.isLoggedIn()) {
            StateType.Message(R.string.home_no_fresh_jobs_title, R.string.home_no_fresh_jobs_message)
        } else {
            StateType.Unauthenticated
        },
    )

    /**
     * Never emits, so collectors wait and receive no event.
     */
    val effects: Flow<AuthEvent> = emptyFlow()
}
