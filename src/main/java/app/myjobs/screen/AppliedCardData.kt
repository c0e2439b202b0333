/*
 * Holds the display fields for one applied-job card; the status and its update time may both be
 * null.
 */
package app.myjobs.screen

import com.dorvodex.android.ng.domain.ApplicationStatus
import java.time.Instant

data class AppliedCardData(
    val title: String,
    val employer: String,
    val location: String,
    val status: ApplicationStatus?,
    val statusUpdateTime: Instant?
)
