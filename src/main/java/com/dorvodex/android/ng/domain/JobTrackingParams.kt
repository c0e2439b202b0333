package com.dorvodex.android.ng.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What analytics and saves need to know about where a job was shown: the search it came from, the
 * site, the source page and its place in the list.
 */
@Parcelize
data class JobTrackingParams(
    val searchId: String? = null,
    val siteId: String = "",
    val searchSourcePage: SourcePage = SourcePage.Unknown,
    val sectionedIndex: SectionedIndex? = null,
    val solMetaData: SolMetadata? = null,
    val referrer: String? = null,
    val campaign: String? = null,
    val abExperiments: Set<String> = emptySet(),
) : Parcelable {
    companion object {
        val EMPTY = JobTrackingParams()

        /**
         * A job opened from a deep link was not shown in any search, so it has no search id.
         */
        fun createForDeepLink(
            siteId: String,
            sourcePage: SourcePage,
            referrer: String?,
            campaign: String?,
            abExperiments: Set<String>
        ) = JobTrackingParams(
            siteId = siteId,
            searchSourcePage = sourcePage,
            referrer = referrer,
            campaign = campaign,
            abExperiments = abExperiments,
        )
    }
}
