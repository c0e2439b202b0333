/*
 * Draws coloured status banners: a rounded, padded, full-width box in the kind's colour. White is
 * provided as the content colour, so Material3 text and icons inside it read as white. The message
 * overload builds its row on top of the content-slot overload.
 */
package banner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Each kind maps to a theme colour; being internal, the colour can only be read inside this
 * module.
 */
enum class StatusKind(internal val color: Color) {
    Info(theme.Info),
    Success(theme.Success),
    Warning(theme.Warning),
}

/** A message on the status's colour; onAction, when given, adds a button that dismisses it. */
@Composable
fun StatusBanner(modifier: Modifier = Modifier, kind: StatusKind, message: String, onAction: (() -> Unit)? = null) {
    StatusBanner(modifier, kind) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(message, Modifier.weight(1f))
            // With no onAction, no close button is drawn; with one, the weighted message still
            // leaves the button room at the end.
            onAction?.let {
                IconButton(onClick = it) { Icon(Icons.Filled.Close, contentDescription = "Dismiss") }
            }
        }
    }
}

@Composable
fun StatusBanner(modifier: Modifier = Modifier, kind: StatusKind, content: @Composable () -> Unit) {
    Box(modifier.fillMaxWidth().background(kind.color, RoundedCornerShape(8.dp)).padding(12.dp)) {
        // Only content that reads LocalContentColor turns white; anything given an explicit colour
        // keeps it.
        CompositionLocalProvider(LocalContentColor provides Color.White, content = content)
    }
}
