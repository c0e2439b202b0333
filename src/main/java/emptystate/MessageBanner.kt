package emptystate

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import banner.StatusBanner
import banner.StatusKind

/**
 * A message as a banner coloured by its kind; its close button runs the dismiss callback. Number
 * arguments are string resources (such as a country's name).
 */
@Composable
fun MessageBanner(config: EmptyStateConfig, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Any Int argument is resolved as a string resource id, so a plain number cannot be passed as
    // an argument here.
    val arguments = config.arguments.map { if (it is Int) context.getString(it) else it }
    StatusBanner(
        modifier,
        if (config.kind == EmptyStateConfig.EmptyStateKind.Success) StatusKind.Success else StatusKind.Warning,
        context.getString(config.messageResId, *arguments.toTypedArray()),
        config.dismissCallback,
    )
}
