package theme

import androidx.compose.material.Colors
import androidx.compose.material.Typography
import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.sp

/** Small text under a field. */
val Typography.subtext: TextStyle
    get() = caption

/** The count after a title, such as the number of roles chosen. */
val Typography.countLabel: TextStyle
    get() = caption.copy(fontStyle = FontStyle.Italic, fontSize = 14.sp)

/** The colour of text and icons on a control's surface. */
val Colors.contentPrimary: Color
    get() = onSurface

/** The tint of a chosen row's check mark. */
val Colors.selectionTint: Color
    get() = primary

/** The style in the error colour of the app. */
fun TextStyle.toErrorStyle(): TextStyle = copy(color = Danger)

/** A chosen chip's outline, text and icon. */
val ColorScheme.selectedColor: Color
    get() = primary

/** An unchosen chip's outline and text. */
val ColorScheme.unselectedColor: Color
    get() = onSurfaceVariant

/** The colour of a sheet's title. */
val ColorScheme.titleTextColor: Color
    get() = onSurface

/**
 * Colours that do not follow the theme. loadingScrim is black at alpha 0x66 of 0xFF, about 40%
 * opacity.
 */
object ThemeColors {
    /** Laid over a screen while it works, so the content stays visible but dimmed. */
    val loadingScrim = Color(0x66000000)
}
