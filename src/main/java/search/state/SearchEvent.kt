/*
 * Sealed set of events for the search screen: autocomplete, authentication, opening a job,
 * dismissing and running a search. Because the class is sealed, a `when` over these subclasses can
 * be exhaustive without an else branch.
 */
package search.state

import auth.RequestAuthInterimEvent
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.ng.domain.JobTrackingParams

sealed class SearchEvent {

    data class OpenAutocompleteForm(val isNewSearch: Boolean) : SearchEvent()
    data class Authenticate(val reason: RequestAuthInterimEvent.AuthReason) : SearchEvent()

    /**
     * Every field except jobLink is non-null, so a job can be opened without a link.
     */
    data class OpenJobDetail(
        val jobId: String,
        val jobLink: String?,
        val siteId: String,
        val overrideSponsored: Boolean,
        val trackingParams: JobTrackingParams
    ) : SearchEvent()

    /**
     * A plain object rather than a data object, so its toString prints the class name with a hash
     * code.
     */
    object Dismiss : SearchEvent()
    data class ExecuteSearch(val searchParams: SearchParams, val isNewSearch: Boolean) : SearchEvent()
}
