package theme

import androidx.compose.material.Colors
import androidx.compose.material.Typography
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

/**
 * Replaces the alpha whatever it was: 0f is fully transparent, 1f opaque.
 */
fun Color.withAlpha(alpha: Float): Color = copy(alpha = alpha)

/** The background that marks sponsored jobs while their indicator is on. */
val Colors.backgroundHighlight: Color
    get() = Color(0xFFFFF59D)

/** Icons and text that warn, such as an expired job. */
val Colors.iconAccent: Color
    get() = Warning

/**
 * The same warning colour as [iconAccent], for text.
 */
val Colors.textAccent: Color
    get() = Warning

/** The style, lighter: the lines under a title. */
fun TextStyle.subdued(): TextStyle = copy(fontWeight = FontWeight.Light)

/** Text on the status banners' colours, and the tappable part of it. */
val ColorScheme.bodyTextColor: Color
    get() = onPrimary

/**
 * Same as [bodyTextColor], so the tappable part of a banner's text keeps the banner text colour.
 */
val ColorScheme.highlightTextColor: Color
    get() = onPrimary

/** The items of a drop-down menu. */
val Typography.dropdownItem: TextStyle
    get() = body1

/** The recording time's colour, on the black badge over the camera picture. */
val ColorScheme.recordingTextColor: Color
    get() = Color.White
