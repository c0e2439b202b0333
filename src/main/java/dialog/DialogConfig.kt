package dialog

import androidx.annotation.StringRes
import banner.StatusKind

/**
 * A message a screen shows in a dialog on arrival, in the styling of its kind.
 */
data class DialogConfig(
    @StringRes val message: Int,
    val statusKind: StatusKind,
)
