/*
 * Answers autocomplete requests that arrive on the event bus. Each
 * FetchAutoCompleteCandidatesEvent starts a lookup on the user's site for the event's type and
 * term, with a limit of 10. The results are mapped to AutocompleteItems and shown in the
 * suggestions view on the main thread, keyed by the same type.
 */
package search

import events.EventBus
import events.EventSubscriber
import interactor.Interactor
import interactor.subscriptionAs
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import app.search.views.AutocompleteItem
import app.screen.PresenterRegistry
import autocomplete.AutocompleteRepository
import app.events.FetchAutoCompleteCandidatesEvent
import app.jobs.UserRepository

class AutocompletePresenter(
    private val eventBus: EventBus,
    private val autocompleteRepository: AutocompleteRepository,
    private val userRepository: UserRepository,
    sectionManagerProvider: PresenterRegistry.PresenterDelegate<SuggestionsView>
) : Interactor() {

    /**
     * Read through the delegate on each access rather than held as a fixed reference.
     */
    private val sectionManager by sectionManagerProvider

    private fun fetchAutocompleteCandidates(event: FetchAutoCompleteCandidatesEvent) {
        addDisposable {
            // The disposable goes to addDisposable, so the interactor owns the request and can
            // dispose it with the rest.
            autocompleteRepository.getSuggestions(userRepository.getSiteId(), event.type, event.term, 10)
                .map { AutocompleteItem.toItems(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { sectionManager.showSuggestions(event.type, it) }
                // A failed request (no network) leaves the suggestions shown as they are
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer())
        }
    }

    /**
     * The only bus subscription; every event it delivers is handed to fetchAutocompleteCandidates.
     */
    override fun getSubscriptions(): Iterable<Disposable> {
        return subscriptionAs {
            add(
                EventSubscriber(eventBus)
                    .withConsumer(::fetchAutocompleteCandidates)
            )
        }
    }
}
