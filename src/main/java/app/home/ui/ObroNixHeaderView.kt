/*
 * Draws the top of the home screen: an image, an emphasized title and a wide search button below
 * them. The view takes only the tap callback and passes it straight to SecondaryButton. The icon
 * and label inside that button come from ComposableSingletons.secondaryButtonContent.
 */
package app.home.ui

import com.dorvodex.android.R

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import components.SecondaryButton
import theme.emphasized

@Composable
fun ObroNixHeaderView(onSearchTap: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The 40 dp spacer keeps the image off the top edge, and the 8 dp spacer after it
        // separates the image from the title.
        Spacer(modifier = Modifier.height(40.dp))
        Image(
            painter = painterResource(R.drawable.img_jobs),
            contentDescription = null,
        )
        Spacer(modifier = Modifier.height(8.dp))

        // The color is set to onBackground, so the title contrasts with the theme background.
        Text(
            text = stringResource(R.string.jobs_home_header_title),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.headlineSmall.emphasized,
        )

        // Padding is applied before fillMaxWidth, so the button is the full width minus 48 dp (24
        // dp each side). It sits 16 dp below the title with 8 dp beneath, and is at least 54 dp
        // tall.
        SecondaryButton(
            modifier = Modifier
                .padding(
                    start = 24.dp,
                    top = 16.dp,
                    end = 24.dp,
                    bottom = 8.dp,
                )
                .sizeIn(minHeight = 54.dp)
                .fillMaxWidth(),
            onClick = onSearchTap,
            content = ComposableSingletons.secondaryButtonContent,
        )
    }
}
