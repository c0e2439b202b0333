package emptystate

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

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
    /** The message, formatted with its arguments, as a snackbar shows it. */
    val snackbarContent: String
        @Composable get() = stringResource(messageResId, *arguments.toTypedArray())

    /**
     * Picks the styling. Banners show Error as a warning, and snackbars show it in the danger
     * colour.
     */
    enum class EmptyStateKind {
        Success,
        Error,
    }
}
