package app.jobs.state

import androidx.annotation.StringRes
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
        // Branch order matters: the type checks are tried top to bottom and the first match wins.
        cause is NetworkError -> errorState(
            msgId = 2131951862,
            action = refreshAction
        )
        cause is UnrecoverableError -> errorState(msgId = cause.msgId, action = refreshAction)
        // A not-found error gets its own button only when the caller supplies an action; otherwise
        // it falls through to the generic message with refresh.
        cause is ResourceNotFoundError && resourceNotFoundAction != null ->
            errorState(btnMsgId = 2131951859, msgId = cause.msgId, action = resourceNotFoundAction)
        else -> errorState(msgId = 2131951858, action = refreshAction)
    }

    /**
     * Every error state shares the same image and headline; only the description, button title and
     * action vary.
     */
    private fun errorState(
        @StringRes btnMsgId: Int = 2131952384,
        @StringRes msgId: Int,
        action: () -> Unit
    ) = ErrorState(
        image = 2131231078,
        headline = 2131952148,
        description = msgId,
        buttonTitle = btnMsgId,
        buttonAction = action
    )
}
