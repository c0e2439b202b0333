/*
 * Immutable query input, where `id` distinguishes otherwise equal inputs.
 */
package app.obronix

import com.dorvodex.android.features.common.domain.model.SearchParams
import app.jobs.presentation.AppliedJobCard

data class SearchQueryInput(
    val id: Long = 0,
    val pushNotificationEvent: AppliedJobCard? = null,
    val searches: List<SearchParams> = emptyList(),
)
