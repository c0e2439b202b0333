package emptystate

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * What an empty state or a snackbar shows: a message (formatted with arguments), an optional icon,
 * the kind that picks its styling, and the callback run by its action.
 */
data class EmptyStateConfig(
    @StringRes val messageResId: Int,
    val kind: EmptyStateKind,
    val arguments: List<Any> = emptyList(),
    @DrawableRes val icon: Int? = null,
    val dismissCallback: (() -> Unit)? = null,
) {
    enum class EmptyStateKind {
        Success,
        Error,
    }
}
