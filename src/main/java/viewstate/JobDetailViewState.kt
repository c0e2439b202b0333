/*
 * Holds what the job detail screen renders: the saved, apply and open flags, the status text, an
 * ordered list of rows, and the state of the first load with its error. The rows form a closed set
 * of kinds, so code can handle every case of a `when` over them.
 */
package viewstate

import androidx.annotation.StringRes
import com.dorvodex.android.features.common.domain.model.SearchParams
import components.ErrorState
import salary.SalarySuggestionViewState
import text.StringWrapper

/**
 * What the job detail screen shows: the job's items, its saved and apply state, or the first load
 * and its error.
 */
data class JobDetailViewState(
    val isSaved: Boolean = false,
    val isInAppApply: Boolean = false,
    val isOpen: Boolean = true,
    val hasSalary: Boolean = false,
    val canApply: Boolean = false,
    val showContent: Boolean = false,
    @StringRes val statusTextRes: Int? = null,
    val items: List<JobDetailItem> = emptyList(),
    val errorState: ErrorState? = null,
    val isInitialLoading: Boolean = true,
)

/**
 * One row of the detail list, in display order. The job detail tests expect the salary suggestion
 * to come directly before the related searches title.
 */
sealed class JobDetailItem {
    data class Header(
        val isSponsored: Boolean,
        val title: String,
        val employerName: String,
        val locationDescription: String,
        val adSummary: String?,
        val formattedSalary: String,
    ) : JobDetailItem()

    /**
     * The rating and the count may each be null.
     */
    data class Rating(val rating: Float?, val ratingCount: Int?) : JobDetailItem()

    data class Feedback(val summary: StringWrapper) : JobDetailItem()

    data class SalarySuggestion(val viewState: SalarySuggestionViewState) : JobDetailItem()

    /**
     * Carries no data, so one shared object stands for the title, and `indexOf` finds it by
     * equality.
     */
    data object RelatedSearchesTitle : JobDetailItem()

    data class RelatedSearch(val searchParams: SearchParams) : JobDetailItem()
}
