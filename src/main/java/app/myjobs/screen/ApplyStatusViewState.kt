/*
 * Groups an optional update time, two integer ids and a content color.
 */
package app.myjobs.screen

import androidx.compose.ui.graphics.Color
import java.time.Instant

data class ApplyStatusViewState(
    val updatedTime: Instant?,
    val statusIcon: Int,
    val statusId: Int,
    val contentColor: Color
)
