/*
 * Holds reusable composable lambdas: two row contents for video actions and two sample cards.
 * lambda1 shows an icon, an 8dp gap and the start text. lambda2 shows the gap and the continue
 * text, with no icon and no explicit color. lambda3 and lambda4 pass identical AppliedJobCardState
 * samples to AppliedVideoScreeningCard and differ only in screening status.
 */
package app.myjobs.screen

import com.dorvodex.android.R

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.myjobs.screen.VideoScreeningState.ScreeningStatus
import com.dorvodex.android.ng.domain.ApplicationStatus
import java.time.Instant

internal object ComposableSingletons {
    /**
     * The RowScope receiver lets callers pass this where row content is expected, yet it still
     * lays out its own nested Row.
     */
    val lambda1: @Composable RowScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.g(),
            verticalAlignment = Alignment.i()
        ) {
            // The null content description leaves the icon unannounced, so the text beside it
            // carries the meaning for accessibility.
            Icon(
                painterResource(R.drawable.ic_videc),
                null
            )
            Spacer(Modifier.width(8.dp))
            Text(
                stringResource(R.string.start_video),
                color = MaterialTheme.colorScheme.g(),
                style = MaterialTheme.typography.d()
            )
        }
    }

    val lambda2: @Composable RowScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.g(),
            verticalAlignment = Alignment.i()
        ) {
            // The spacer stays even without an icon, so the text starts 8dp in from the row's
            // start.
            Spacer(Modifier.width(8.dp))
            Text(
                stringResource(R.string.continue_video),
                style = MaterialTheme.typography.d()
            )
        }
    }

    /**
     * Sample with video screening enabled but NOT_STARTED. appliedAt comes from Instant.now() each
     * time this lambda runs, so the applied time is not fixed.
     */
    val lambda3: @Composable () -> Unit = {
        AppliedVideoScreeningCard(
            AppliedJobCardState(
                jobTitle = "Administration Assistant",
                advertisementTitle = "The department of customer service",
                locationTitle = "Brisbane / Brisbane QLD",
                applyStatus = ApplicationStatus.Submitted,
                appliedAt = Instant.now(),
                videoScreeningState = VideoScreeningState(true, ScreeningStatus.NOT_STARTED),
                onVideoClicked = {},
                onViewDetails = {}
            )
        )
    }

    /**
     * Same sample with status SUBMITTED, so the two card states can be compared.
     */
    val lambda4: @Composable () -> Unit = {
        AppliedVideoScreeningCard(
            AppliedJobCardState(
                jobTitle = "Administration Assistant",
                advertisementTitle = "The department of customer service",
                locationTitle = "Brisbane / Brisbane QLD",
                applyStatus = ApplicationStatus.Submitted,
                appliedAt = Instant.now(),
                videoScreeningState = VideoScreeningState(true, ScreeningStatus.SUBMITTED),
                onVideoClicked = {},
                onViewDetails = {}
            )
        )
    }
}
