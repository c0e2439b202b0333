/*
 * Holds one job's application state: its application and video-screening stages plus two
 * timestamps, either of which may be null.
 */
package jobs

import com.dorvodex.android.ng.domain.ApplicationStatus
import java.time.Instant
import videoscreening.ApplicationStage

data class JobApplication(
    val jobId: String,
    val applicationStatus: ApplicationStatus,
    val videoScreeningStatus: ApplicationStage,
    val createdAt: Instant?,
    val applyStatusUpdatedAt: Instant?,
)
