package profile.apply

import android.os.Parcelable
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.Country
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SourcePage
import kotlinx.parcelize.Parcelize

/**
 * What applying with the profile is opened with (the "job_apply_profile" extra): the job, its
 * site, where it was opened from and the search that found it.
 */
@Parcelize
data class ApplyParams(
    val jobId: String,
    val jobTitle: String,
    val company: String,
    val location: String,
    val isQuickApply: Boolean,
    val siteId: String,
    val sourcePage: SourcePage,
    val hasProfile: Boolean,
    val trackingParams: JobTrackingParams?,
    private val inputs: SearchInputs?,
) : Parcelable {
    /** The search the job was found with; a job opened without one gets a search for its title. */
    val searchInputs: SearchInputs
        get() = inputs ?: SearchInputs(SearchParams(siteId = siteId, keywords = jobTitle), SearchContext(sourcePage))

    /**
     * The country code of the site, or the site id itself when no country matches it.
     */
    val countryCode: String
        get() = Country.forSiteId(siteId)?.code ?: siteId

    val searchId: String?
        get() = trackingParams?.searchId

    val listingSource: String
        get() = sourcePage.value

    /** The applied job, whose related jobs are shown once the application is sent. */
    val profileId: String
        get() = jobId

    /**
     * A job opened without a search gets its title here, because the fallback search uses the
     * title as its keywords.
     */
    val keywords: String
        get() = searchInputs.searchParams.keywords.ifBlank { jobTitle }

    /**
     * A blank search location falls back to the job's own location, so a job opened without a
     * search always uses the job's location.
     */
    val locationId: String
        get() = searchInputs.searchParams.location.ifBlank { location }

    fun pageSource(): SourcePage = sourcePage
}
