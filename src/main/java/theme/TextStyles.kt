package theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * The app's variants of a theme's text styles.
 */
object TextStyles {
    /**
     * Only the weight changes; size and colour stay the theme's.
     */
    fun titleStyle(style: TextStyle) = style.copy(fontWeight = FontWeight.Bold)

    fun detailStyle(style: TextStyle) = style.copy(fontWeight = FontWeight.Normal)

    fun applyAppStyle(style: TextStyle) = style.copy(fontWeight = FontWeight.Medium)
}
