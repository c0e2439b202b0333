/*
 * Carries everything one applied job card shows, plus its two click callbacks; a null status hides
 * the card's status row.
 */
package app.myjobs.screen

import com.dorvodex.android.ng.domain.ApplicationStatus
import java.time.Instant

data class AppliedVideoScreeningCardData(
    val title: String,
    val employer: String,
    val location: String,
    val status: ApplicationStatus?,
    val statusUpdateTime: Instant?,
    val videoRecordData: VideoRecordData,
    val onLoadJobDetail: () -> Unit,
    val onClickVideoRecord: () -> Unit,
)
