package app.myjobs.model

import androidx.annotation.StringRes
import app.myjobs.screen.AppliedCardData
import app.myjobs.screen.AppliedFiltersViewState
import app.myjobs.screen.AppliedVideoScreeningCardData
import app.myjobs.screen.JobCardData

/**
 * A row of a My Jobs list.
 */
sealed class ListItem {
    /**
     * Banner, header and help rows hold string resource ids, which the screen resolves when it
     * draws them.
     */
    data class BannerItem(@StringRes val messageRes: Int) : ListItem()

    data class FilterChipsItem(val filterData: AppliedFiltersViewState) : ListItem()

    data class SectionHeaderItem(@StringRes val titleRes: Int) : ListItem()

    /** An application with its video-screening button. */
    data class JobItem(val id: String, val viewState: AppliedVideoScreeningCardData) : ListItem()

    /** Leads to the legend of the application statuses. */
    data class Help(@StringRes val titleRes: Int, @StringRes val messageRes: Int) : ListItem()

    /**
     * AppliedJob and SavedJob key their rows by jobId, while JobItem uses id.
     */
    data class AppliedJob(val jobId: String, val job: AppliedCardData) : ListItem()

    data class SavedJob(val jobId: String, val job: JobCardData) : ListItem()

    /**
     * Info holds ready text rather than a resource id, so it is shown exactly as given.
     */
    data class Info(val message: String) : ListItem()
}
