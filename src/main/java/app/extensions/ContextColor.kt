/*
 * Resolves a theme colour attribute on this context to a colour int.
 */
package app.extensions

import android.content.Context
import android.graphics.Color
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

@ColorInt
fun Context.getColorFromAttr(
    @AttrRes
    attrColor: Int
): Int {
    val attrs = obtainStyledAttributes(intArrayOf(attrColor))
    // Magenta is returned when the attribute resolves to no colour.
    val color = attrs.getColor(0, Color.MAGENTA)
    attrs.recycle()
    return color
}
