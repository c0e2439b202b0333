package state

import app.myprofile.roles.ProfileContent
import com.dorvodex.android.domain.JoraException

/**
 * What applying with the profile shows: the profile loading, failing with its retry, the profile
 * to apply with, the application being sent, and the application sent.
 */
sealed class ProfileFields {
    data object Loading : ProfileFields()

    /**
     * The error view calls [onRetry] to load the profile again, without knowing how it is loaded.
     */
    data class Error(val onRetry: () -> Unit, val error: JoraException) : ProfileFields()

    /**
     * The job applied for ([summary]) and the profile sent with it; [isComplete] false while the
     * user is asked whether to update the profile first.
     */
    data class Content(
        val summary: String,
        val details: ProfileContent,
        val isComplete: Boolean = true,
    ) : ProfileFields()

    /**
     * Between sending the application and [Submitted].
     */
    data object Submitting : ProfileFields()

    data object Submitted : ProfileFields()
}
