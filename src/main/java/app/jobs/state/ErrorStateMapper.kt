/*
 * Converts a failure into the error screen shown to the user, choosing the description text,
 * button label and button action from the exception type. Every case shares the image and headline
 * set in errorState.
 */
package app.jobs.state

import androidx.annotation.StringRes
import com.dorvodex.android.R
import com.dorvodex.android.domain.JoraException
import com.dorvodex.android.domain.NetworkError
import com.dorvodex.android.domain.ResourceNotFoundError
import com.dorvodex.android.domain.UnrecoverableError
import components.ErrorState
import javax.inject.Inject

class ErrorStateMapper @Inject constructor() {
    fun toErrorState(
        cause: JoraException,
        refreshAction: () -> Unit,
        resourceNotFoundAction: (() -> Unit)?
    ): ErrorState = when {
        cause is NetworkError -> errorState(
            msgId = R.string.error_network,
            action = refreshAction
        )
        cause is UnrecoverableError -> errorState(msgId = cause.msgId, action = refreshAction)
        cause is ResourceNotFoundError && resourceNotFoundAction != null ->
            errorState(btnMsgId = R.string.error_close, msgId = cause.msgId, action = resourceNotFoundAction)
        else -> errorState(msgId = R.string.error_generic, action = refreshAction)
    }

    /**
     * The button label defaults to the retry text; only the resource-not-found case overrides it
     * with the close label.
     */
    private fun errorState(
        @StringRes btnMsgId: Int = R.string.error_retry,
        @StringRes msgId: Int,
        action: () -> Unit
    ) = ErrorState(
        image = R.drawable.ic_error_state,
        headline = R.string.error_headline,
        description = msgId,
        buttonTitle = btnMsgId,
        buttonAction = action
    )
}
