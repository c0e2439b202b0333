/*
 * Stores composable lambdas as values of an object, so each is created once and the same instance
 * is handed out on every use. ObroNixHeaderView passes secondaryButtonContent to its
 * SecondaryButton as the button's row content. obroNixHeaderPreviewContent draws that header with
 * a search callback that does nothing. The two private objects hold the bodies, and the public
 * object only wraps them.
 */
package app.home.ui

import com.dorvodex.android.R

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

internal object ComposableSingletons {

    val obroNixHeaderPreviewContent: @Composable () -> Unit = { ObroNixHeaderPreviewContent.renderPreview() }

    /**
     * with(SecondaryButtonContent) brings the RowScope extension into scope, so the lambda's own
     * RowScope receiver becomes the receiver of renderSecondaryButton.
     */
    val secondaryButtonContent: @Composable RowScope.() -> Unit = { with(SecondaryButtonContent) { renderSecondaryButton() } }
}

private object ObroNixHeaderPreviewContent {

    @Composable
    fun renderPreview() {
        ObroNixHeaderView(onSearchTap = { })
    }
}

private object SecondaryButtonContent {
    @Composable
    fun RowScope.renderSecondaryButton() {
        Image(
            painter = painterResource(R.drawable.il_search),
            contentDescription = null,
        )
        Spacer(modifier = Modifier.padding(end = 8.dp))
        // weight(1f) gives the box all row width left after the icon and gap, and the label starts
        // at the left of that space.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text(
                text = stringResource(R.string.feature_jobs_home_cta_search_jobs),
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }

}
