/*
 * Connects a two-field search form (keywords and location) to an event bus and to a sectioned
 * suggestion list. Button clicks and the keyboard search action publish FormAction events. Text
 * typed into either field is debounced and published as a FetchAutoCompleteCandidatesEvent of the
 * matching type, while focus and text changes pick which list section is visible. Every Rx
 * subscription is added to one CompositeDisposable, which the presenter also uses as its own
 * Disposable, so disposing the presenter ends all streams.
 */
package search.form

import android.view.inputmethod.EditorInfo
import app.events.FetchAutoCompleteCandidatesEvent
import app.events.FormAction
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.ng.domain.AutocompleteSuggestion
import events.EventBusOwner
import events.EventSource
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import databinding.SearchFormBinding
import ui.app.TextInputEditTextHelper
import ui.rx.EditorActions

/**
 * Disposable is delegated to the subscriptions container, so dispose() on the presenter disposes
 * every stream the subscribe helpers add; a container passed in by the caller is shared with it.
 */
class SearchFormPresenter(
    binding: SearchFormBinding,
    private val sectionManager: SectionedSearchList,
    private val subscriptions: CompositeDisposable = CompositeDisposable()
) : EventBusOwner, Disposable by subscriptions {

    override val eventSource = EventSource()

    private val keywordsInput = TextInputEditTextHelper(binding.keywordsField)
    private val locationInput = TextInputEditTextHelper(binding.locationField)

    init {
        binding.dismissButton.setOnClickListener { eventSource.publish(FormAction.Dismiss) }
        binding.searchButton.setOnClickListener { eventSource.publish(FormAction.Search) }

        // Only the location field reacts to the keyboard search action.
        subscribeSearchAction(locationInput)

        subscribeKeywords(keywordsInput)
        subscribeKeywordsEmptiness(keywordsInput)
        subscribeKeywordsFocus(keywordsInput)

        subscribeLocationText(locationInput)
        subscribeLocationFocus(locationInput)

        // Placed after the subscribe calls, so a focus event emitted here can reach the keywords
        // focus stream.
        keywordsInput.focusAndSelectAll()
    }

    var keywords: String
        get() = keywordsInput.text
        set(value) {
            keywordsInput.setText(value)
            // Setting keywords moves the user on to the location field.
            locationInput.focusAndSelectAll()
        }

    var location: String
        get() = locationInput.text
        set(value) {
            locationInput.setText(value)
            // Setting location triggers a search at once, so it should be set after keywords.
            eventSource.publish(FormAction.Search)
        }

    /**
     * Unlike the property setters, this neither moves focus nor publishes a search.
     */
    fun applyParams(params: SearchParams) {
        keywordsInput.setText(params.keywords)
        locationInput.setText(params.location)
    }

    fun clearKeywords() {
        keywordsInput.focusAndSelectAll()
    }

    private fun publishSuggestion(type: AutocompleteSuggestion.Type, term: String) {
        eventSource.publish(FetchAutoCompleteCandidatesEvent(type, term))
    }

    /**
     * Blank text neither switches sections nor fetches. For non-blank text the keywords section
     * shows at once, since doOnNext runs before the debounce, but the fetch waits for 200 ms
     * without changes: typing "ba" then "bar" within that window publishes only "bar", on a
     * computation thread.
     */
    private fun subscribeKeywords(input: TextInputEditTextHelper) =
        subscriptions.add(
            input.getTextChanges()
                .filter { it.isNotBlank() }
                .doOnNext { sectionManager.showKeywordsSection() }
                .debounce(200, TimeUnit.MILLISECONDS, Schedulers.computation())
                .subscribe { keywords: String ->
                    publishSuggestion(AutocompleteSuggestion.Type.Keywords, keywords)
                }
        )

    private fun subscribeSearchAction(input: TextInputEditTextHelper) =
        subscriptions.add(
            EditorActions.observe(input.getEditText()) { it == EditorInfo.IME_ACTION_SEARCH }
                .map { FormAction.Search }
                .subscribe(eventSource::publish)
        )

    /**
     * Only truly empty text matches here; whitespace-only text passes neither this filter nor the
     * keywords one.
     */
    private fun subscribeKeywordsEmptiness(input: TextInputEditTextHelper) =
        subscriptions.add(
            input.getTextChanges()
                .filter { it.isEmpty() }
                .subscribe { sectionManager.showEmptyState() }
        )

    // On focus, show the empty state for an empty field and keyword suggestions otherwise
    private fun subscribeKeywordsFocus(input: TextInputEditTextHelper) =
        subscriptions.add(
            input.getFocusEvents()
                .filter { it }
                .subscribe {
                    if (input.text.isEmpty()) {
                        sectionManager.showEmptyState()
                    } else {
                        sectionManager.showKeywordsSection()
                    }
                }
        )

    /**
     * There is no blank filter here, so clearing the location also publishes a Location fetch with
     * empty text.
     */
    private fun subscribeLocationText(input: TextInputEditTextHelper) =
        subscriptions.add(
            input.getTextChanges()
                .debounce(200, TimeUnit.MILLISECONDS, Schedulers.computation())
                .subscribe { publishSuggestion(AutocompleteSuggestion.Type.Location, it) })

    /**
     * Only focus gained (true) switches the section; losing focus is ignored.
     */
    private fun subscribeLocationFocus(input: TextInputEditTextHelper) =
        subscriptions.add(
            input.getFocusEvents()
                .filter { it }
                .subscribe { sectionManager.showLocationSection() }
        )
}
