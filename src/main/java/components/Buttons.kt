package components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.LocalContentColor as Material2ContentColor
import androidx.compose.material3.Button
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier

/**
 * The main action of a screen: filled in the theme's primary colour. Material 2 content in it
 * (Text, Icon) gets the button's content colour too.
 */
@Composable
fun PrimaryButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) = Button(onClick = onClick, modifier = modifier, enabled = enabled) {
    CompositionLocalProvider(Material2ContentColor provides LocalContentColor.current) { content() }
}

/** A further action: outlined. */
@Composable
fun SecondaryButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) = OutlinedButton(onClick = onClick, modifier = modifier, enabled = enabled, content = content)
