/*
 * Draws the pieces of the applied-jobs list that sit around the cards: an info banner, a section
 * heading and the two looks of the video-answer button. The banner and heading both use 24 dp side
 * padding so they line up.
 */
package app.myjobs.screen

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import banner.StatusBanner
import banner.StatusKind
import theme.emphasized
import theme.textPrimary

/** A message above the applied jobs, such as a video answer an employer waits for. */
@Composable
fun AppliedBanner(@StringRes message: Int) {
    // The top padding is zero and the bottom is 8 dp, so the banner sits close under what comes
    // before it.
    StatusBanner(Modifier.padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 8.dp), StatusKind.Info, stringResource(message))
}

@Composable
fun AppliedSectionHeader(@StringRes title: Int) {
    Text(
        stringResource(title),
        Modifier.padding(start = 24.dp, top = 16.dp, end = 24.dp, bottom = 8.dp),
        color = MaterialTheme.colors.textPrimary,
        style = MaterialTheme.typography.subtitle1.emphasized,
    )
}

/** What the video-answer button of an applied job shows. */
data class VideoRecordButtonStyle(@StringRes val label: Int, val icon: Int?) {
    companion object {
        /**
         * Before a video is sent, the button shows the start label with the video icon. Once a
         * video is submitted, it shows only its label, with no icon.
         */
        fun notStarted() = VideoRecordButtonStyle(com.dorvodex.android.R.string.start_video, com.dorvodex.android.R.drawable.ic_videc)

        fun submitted() = VideoRecordButtonStyle(com.dorvodex.android.R.string.video_submitted, null)
    }
}
