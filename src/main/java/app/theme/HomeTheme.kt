package app.theme

import androidx.compose.material.Colors
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

/** Decorative icons: the text colour, faded. */
val Colors.iconTint: Color
    get() = onSurface.copy(alpha = 0.54f)

/** The style in the secondary text colour. */
val TextStyle.secondaryStyle: TextStyle
    get() = copy(color = Color(0x99000000))
