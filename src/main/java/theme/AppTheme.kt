/*
 * Builds one palette from the brand colours and gives it to both the Material 3 and Material 2
 * themes, so composables from either library read matching primary, secondary and error colours.
 * Dark or light follows the system setting unless the caller passes one.
 */
package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The dark palettes use BrandLight as primary and the light ones use Brand; Danger is the error
 * colour in both.
 */
internal val Brand = Color(0xFF1B4F9C)
internal val BrandLight = Color(0xFF9CC0F5)
internal val Success = Color(0xFF2E7D32)
internal val Warning = Color(0xFFEF6C00)
internal val Info = Color(0xFF1565C0)
internal val Danger = Color(0xFFC62828)

/**
 * The app's Compose theme, for screens written with Material 3 and with Material 2 alike.
 */
@Composable
fun AppTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    val scheme = if (darkTheme) {
        darkColorScheme(primary = BrandLight, secondary = BrandLight, error = Danger)
    } else {
        lightColorScheme(primary = Brand, secondary = Brand, error = Danger)
    }
    val colors = if (darkTheme) {
        darkColors(primary = BrandLight, secondary = BrandLight, error = Danger)
    } else {
        // Only the light Material 2 palette sets primaryVariant; the dark one keeps the library
        // default.
        lightColors(primary = Brand, primaryVariant = Brand, secondary = Brand, error = Danger)
    }
    // Material 2 is nested inside Material 3 and receives the content, so the content sees both
    // themes.
    MaterialTheme(colorScheme = scheme) {
        androidx.compose.material.MaterialTheme(colors = colors, content = content)
    }
}
