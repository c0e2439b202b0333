/*
 * Renders one applied job as a clickable card: the application status row, the job title, optional
 * employer and location lines, and a video screening button when video recording is enabled. All
 * content comes from an AppliedVideoScreeningCardData. The status and its update time are first
 * mapped to a view state. Tapping anywhere on the card calls onLoadJobDetail, and the button calls
 * onClickVideoRecord. No state is held here, so each recomposition rebuilds the layout from the
 * data passed in.
 */
package app.myjobs.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import components.VideoRecordButton
import theme.ButtonColorMapper
import theme.TextStyles

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AppliedVideoScreeningCard(
    data: AppliedVideoScreeningCardData,
) {
    // This is null for a missing or Unknown status, and then the status row below is left out. The
    // spacers around it stay, so the title then sits 36dp (16 + 20) below the card's top edge.
    val statusViewState = data.status.toViewState(data.statusUpdateTime)
    Box(
        modifier = Modifier
            .padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 8.dp),
    ) {
        // The clickable Card overload is why the function opts in to ExperimentalMaterialApi.
        Card(
            onClick = data.onLoadJobDetail,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            elevation = 8.dp,
        ) {
            Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                Spacer(modifier = Modifier.height(16.dp))
                if (statusViewState != null) {
                    ApplyStatusView(model = statusViewState)
                }
                Spacer(modifier = Modifier.height(20.dp))
                // The test tag lets UI tests find the title node.
                Text(
                    text = data.title,
                    modifier = Modifier.semantics { testTag = "jobTitle" },
                    color = ButtonColorMapper.cardTextColor(MaterialTheme.colors),
                    style = TextStyles.titleStyle(MaterialTheme.typography.subtitle1),
                )
                // An empty employer or location skips both the text and its 8dp spacer, so no
                // blank gap is left. A value made only of spaces is not empty and still draws.
                if (data.employer.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = data.employer,
                        color = ButtonColorMapper.cardTextColor(MaterialTheme.colors),
                        style = TextStyles.detailStyle(MaterialTheme.typography.body1),
                    )
                }
                if (data.location.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = data.location,
                        color = ButtonColorMapper.cardTextColor(MaterialTheme.colors),
                        style = TextStyles.detailStyle(MaterialTheme.typography.body1),
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))

                // The video screening button only appears when recording is enabled for this application.
                if (data.videoRecordData.isRecordVideoEnabled) {
                    // NOT_STARTED draws the button in the not-started style with enabled true.
                    // SUBMITTED draws it in the submitted style and passes enabled = false.
                    when (data.videoRecordData.status) {
                        VideoRecordData.VideoRecordStatus.NOT_STARTED -> {
                            VideoRecordButton(
                                onClick = { data.onClickVideoRecord() },
                                enabled = data.videoRecordData.status == VideoRecordData.VideoRecordStatus.NOT_STARTED,
                                style = VideoRecordButtonStyle.notStarted(),
                            )
                        }

                        VideoRecordData.VideoRecordStatus.SUBMITTED -> {
                            VideoRecordButton(
                                onClick = { data.onClickVideoRecord() },
                                enabled = false,
                                style = VideoRecordButtonStyle.submitted(),
                            )
                        }
                    }
                    // This bottom spacing follows the button only. When recording is disabled, the
                    // 16dp spacer above is the card's last element.
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
    }
}
