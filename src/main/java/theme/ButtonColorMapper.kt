package theme

import androidx.compose.material.Colors
import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * The colours of cards, application statuses and badges, taken from the theme.
 */
object ButtonColorMapper {
    fun cardTextColor(colors: Colors) = colors.onSurface

    fun statusColor(colors: Colors) = colors.primary

    /**
     * A fixed colour, the same in light and dark themes.
     */
    fun reviewedStatusColor(colors: Colors) = Warning

    /**
     * The surface text colour at 60% opacity.
     */
    fun closedStatusColor(colors: Colors) = colors.onSurface.copy(alpha = 0.6f)

    /** Dark text on a light badge, light text on a dark one. */
    fun textColor(scheme: ColorScheme, background: Color) =
        if (background.luminance() > 0.5f) Color.Black else Color.White

    /**
     * For badges with no colour of their own.
     */
    fun defaultColor(scheme: ColorScheme) = scheme.surfaceVariant

    /**
     * Fixed colour, the same in light and dark themes.
     */
    fun successColor(scheme: ColorScheme) = Success

    fun warningColor(scheme: ColorScheme) = Warning

    fun promoColor(scheme: ColorScheme) = scheme.tertiary

    fun newColor(scheme: ColorScheme) = scheme.primary

    fun featureColor(scheme: ColorScheme) = scheme.secondaryContainer

    /**
     * Fixed colour, the same in light and dark themes.
     */
    fun jobRelatedColor(scheme: ColorScheme) = Info
}
