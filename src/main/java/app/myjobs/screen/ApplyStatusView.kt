/*
 * Turns an application status into a bordered status row. toViewState maps each ApplicationStatus
 * to an ApplyStatusViewState holding an icon, a text resource, a theme colour and the optional
 * update time. It returns null for null or Unknown so callers can leave the row out.
 * ApplyStatusView then draws that state: the icon and border share the content colour, and the
 * text joins the status string with a relative time when one is present. Both functions read
 * composition locals and must run inside composition.
 */
package app.myjobs.screen

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvodex.android.R
import com.dorvodex.android.ng.domain.ApplicationStatus
import java.time.Instant
import theme.ButtonColorMapper
import util.RelativeTimeFormatter

@Composable
fun ApplyStatusView(
    modifier: Modifier = Modifier,
    model: ApplyStatusViewState
) {
    // The 1dp border and the icon tint both use contentColor. For example, Unsuccessful maps to
    // the theme's error colour, so that whole row is outlined in error colour.
    Row(
        modifier = modifier.border(1.dp, model.contentColor, RoundedCornerShape(2.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Spacer(modifier = Modifier.width(8.dp))
        // The icon is decorative: contentDescription is null, so accessibility services read only
        // the text beside it.
        Icon(
            painter = painterResource(id = model.statusIcon),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 6.dp)
                .size(width = 16.dp, height = 16.dp),
            tint = model.contentColor,
        )
        // LocalContext is read during composition and passed to the formatter. When updatedTime is
        // null, no formatting runs at all.
        val time = model.updatedTime?.let { RelativeTimeFormatter.format(it, LocalContext.current, true) }
        // Example: a Submitted status with a time shows the sent-message string, then " - ", then
        // the formatted relative time. With no time, the status string stands alone with nothing
        // appended.
        val endText = if (time != null) " - $time" else ""

        Text(
            text = stringResource(id = model.statusId) + endText,
            modifier = Modifier.padding(
                horizontal = 8.dp,
                vertical = 4.dp,
            ),
            color = model.contentColor,
            style = MaterialTheme.typography.body2,
        )
    }
}

@Composable
fun ApplicationStatus?.toViewState(instant: Instant? = null): ApplyStatusViewState? {
    return when(this) {
        // Null and Unknown share one branch and produce no view state, which is what tells callers
        // to skip the row.
        null, ApplicationStatus.Unknown -> null
        ApplicationStatus.Submitted -> ApplyStatusViewState(instant, R.drawable.ic_syv_report, R.string.apply_status_view_your_application_was_sent, ButtonColorMapper.statusColor(
            MaterialTheme.colors))
        ApplicationStatus.Shortlisted -> ApplyStatusViewState(instant, R.drawable.ic_syv_shortlist_hearts, R.string.apply_status_view_you_have_been_shortlisted, ButtonColorMapper.statusColor(
            MaterialTheme.colors))
        // Colours differ by outcome: Unsuccessful uses the theme error colour, Reviewed and Closed
        // use their own mapper colours, and the other statuses share statusColor.
        ApplicationStatus.Unsuccessful -> ApplyStatusViewState(instant, R.drawable.ic_syv_solid_cancel_incircle, R.string.apply_status_view_this_position_is_no_longer_available, MaterialTheme.colors.error)
        ApplicationStatus.Reviewed -> ApplyStatusViewState(instant, R.drawable.ic_syv_job, R.string.apply_status_view_this_position_is_being_advertised, ButtonColorMapper.reviewedStatusColor(
            MaterialTheme.colors))
        ApplicationStatus.Contacted -> ApplyStatusViewState(instant, R.drawable.ic_syv_people_bubble, R.string.apply_status_view_the_employer_has_contacted_you, ButtonColorMapper.statusColor(
            MaterialTheme.colors))
        ApplicationStatus.ScheduledInterview -> ApplyStatusViewState(instant, R.drawable.ic_syv_schedule, R.string.apply_status_view_interview_scheduled, ButtonColorMapper.statusColor(
            MaterialTheme.colors))
        ApplicationStatus.JobOffered -> ApplyStatusViewState(instant, R.drawable.ic_syv_positive_image, R.string.apply_status_view_job_offered, ButtonColorMapper.statusColor(
            MaterialTheme.colors))
        ApplicationStatus.Successful -> ApplyStatusViewState(instant, R.drawable.ic_syv_solid_cancel_outline_tick, R.string.apply_status_view_job_accepted, ButtonColorMapper.statusColor(
            MaterialTheme.colors))
        ApplicationStatus.Closed -> ApplyStatusViewState(instant, R.drawable.ic_syv_rejected_star, R.string.apply_status_view_closed, ButtonColorMapper.closedStatusColor(MaterialTheme.colors))
    }
}
