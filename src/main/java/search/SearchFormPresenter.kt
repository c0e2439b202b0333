/*
 * Drives the search form screen from actions published on the event bus: filling the keyword or
 * location field, building a search, or dismissing the screen. A Search action combines the form's
 * current keywords and location with the user's site id into ContextedSearchParams tagged with the
 * SearchForm source page, then publishes them as a FireSearchEvent. The same presenter consumes
 * that event, hides the keyboard and finishes the activity with the params as its result. On
 * start, the form is filled from the stored params, its keywords are cleared, and the candidate
 * list shows its empty state.
 */
package search

import events.Event
import events.EventBus
import events.EventSubscriber
import interactor.Interactor
import interactor.subscriptionAs
import io.reactivex.disposables.Disposable
import keyboard.hideKeyboard
import javax.inject.Inject
import app.events.FillTextFieldEvent
import app.events.FireSearchEvent
import app.events.FormAction
import com.dorvodex.android.features.search.presentation.SearchFormActivity
import com.dorvodex.android.ng.domain.AutocompleteSuggestion
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.ng.domain.ContextedSearchParams
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SourcePage
import app.jobs.UserRepository
import app.search.params.ContextedSearchParamsStore

class SearchFormPresenter @Inject constructor(
    private val activity: SearchFormActivity,
    components: SearchFormActivity.SearchFormDependencies,
    private val eventBus: EventBus,
    private val searchParamsStore: ContextedSearchParamsStore,
    private val userRepository: UserRepository
) : Interactor() {

    private val searchForm by components.autocompleteView
    private val sectionManager by components.candidateListView

    private fun fireSearch(fireSearchEvent: FireSearchEvent) {
        hideKeyboard(activity)
        activity.setResultAndFinishWith(fireSearchEvent.params)
    }

    private fun search() {
        val params = ContextedSearchParams(
            SearchParams(
                siteId = userRepository.getSiteId(),
                keywords = searchForm.keywords,
                location = searchForm.location,
            ),
            SearchContext(SourcePage.SearchForm)
        )
        // The event goes through the bus instead of calling fireSearch directly; the withConsumer
        // subscription below delivers it back to fireSearch.
        eventBus.publish(FireSearchEvent(params))
    }

    private fun fillKeywords(action: FillTextFieldEvent) {
        searchForm.keywords = action.text
    }

    private fun fillLocation(action: FillTextFieldEvent) {
        searchForm.location = action.text
    }

    /**
     * Finishes without setting a result, unlike fireSearch.
     */
    private fun dismiss() {
        hideKeyboard(activity)
        activity.finish()
    }

    override fun addSubscriptions() {
        super.addSubscriptions()
        // Keywords are cleared after the stored params are applied, so the stored keywords do not
        // survive while the other applied fields stay; swapping these two lines would keep the old
        // keywords.
        searchForm.applyParams(searchParamsStore.params.params)
        searchForm.clearKeywords()
        sectionManager.showEmptyState()
    }

    override fun getSubscriptions(): Iterable<Disposable> {
        return subscriptionAs {
            // Search and Dismiss are matched as plain events. parent returns to the root
            // subscriber so FireSearchEvent and FillTextFieldEvent get their own handlers, with
            // fill events split by suggestion type into keywords or location.
            add(
                EventSubscriber(eventBus)
                    .ofEvents<Event>()
                    .respondTo(FormAction.Search, ::search)
                    .respondTo(FormAction.Dismiss, ::dismiss)
                    .parent
                    .withConsumer(::fireSearch)
                    .ofEvents<FillTextFieldEvent>()
                    .consumeWith(AutocompleteSuggestion.Type.Keywords) { fillKeywords(it as FillTextFieldEvent) }
                    .consumeWith(AutocompleteSuggestion.Type.Location) { fillLocation(it as FillTextFieldEvent) }
            )
        }
    }
}
