package app.jobs

import app.myjobs.screen.VideoScreeningState
import com.dorvodex.android.ng.domain.ApplicationStatus
import java.time.Instant

/**
 * A job card of a list where the user may have applied: the job, the application's status and
 * video screening when there is one, and the card's actions.
 */
data class AppliedJobCardState(
    val jobTitle: String,
    val advertisementTitle: String,
    val locationTitle: String,
    val applyStatus: ApplicationStatus?,
    val appliedAt: Instant?,
    val videoScreeningState: VideoScreeningState?,
    val onVideoClicked: () -> Unit,
    val onViewDetails: () -> Unit,
    val jobId: String = "",
    val isSaved: Boolean = false,
    val isApplyLoading: Boolean = false,
    val onToggleSave: () -> Unit = {},
    // Null when the list offers no one-click apply
    val onApply: (() -> Unit)? = null,
)
