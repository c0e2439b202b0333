/*
 * Holds shared composable lambdas: a light gray horizontal divider given a thickness of 0.dp, and
 * a Material 3 Badge with 8dp start padding, meant for use inside a Box scope.
 */
package app.myjobs.screen

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object MyJobsComposables {
    val dividerContent = @Composable {
        HorizontalDivider(thickness = 0.dp, color = Color.LightGray)
    }

    val badgeContent: @Composable BoxScope.() -> Unit = {
        Badge(
            modifier = Modifier.padding(start = 8.dp),
        )
    }

}
