package job

import com.dorvodex.android.ng.domain.ApplicationStatus
import com.dorvodex.android.ng.domain.UserEngagementState
import java.time.Instant
import videoscreening.ApplicationStage

/**
 * What the user did with a job; an application adds its status, video stage and times.
 */
data class UserParam(
    val jobId: String,
    val isApplied: Boolean = false,
    val isSaved: Boolean = false,
    val applicationStatus: ApplicationStatus? = null,
    val stage: ApplicationStage? = null,
    val appliedAt: Instant? = null,
    val statusUpdateTime: Instant? = null,
) {
    /**
     * Only an application counts as engagement; a job that is only saved stays Unknown.
     */
    val engagementState: UserEngagementState
        get() = if (isApplied) UserEngagementState.Applied else UserEngagementState.Unknown

    /**
     * The last status change, or the time of applying when the status never changed.
     */
    val userEngagementStateUpdatedAt: Instant?
        get() = statusUpdateTime ?: appliedAt
}
