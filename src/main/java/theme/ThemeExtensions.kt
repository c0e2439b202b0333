package theme

import androidx.compose.material.Colors
import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

/** The colour of main text on the theme's surfaces. */
val Colors.textPrimary: Color
    get() = onSurface

/** The colour of secondary text: the main one, faded. */
val Colors.textSecondary: Color
    get() = onSurface.copy(alpha = 0.6f)

/** The style, in bold. */
val TextStyle.emphasized: TextStyle
    get() = copy(fontWeight = FontWeight.Bold)

fun Color.withAlpha(alpha: Float): Color = copy(alpha = alpha)

/** The recording time's colour, on the black badge over the camera picture. */
val ColorScheme.recordingTextColor: Color
    get() = Color.White
