package autocomplete

import com.dorvodex.android.ng.domain.AutocompleteSuggestion
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

/**
 * Keyword and location suggestions for a typed term, from the API.
 */
class AutocompleteRepository @Inject constructor(private val service: AutocompleteService) {

    /** Up to [count] suggestions of [type] that start a word with [term] on the site. */
    suspend fun suggestions(siteId: String, type: AutocompleteSuggestion.Type, term: String, count: Int): AutocompleteSuggestion =
        AutocompleteSuggestion(type, term, service.getSuggestions(type.apiUrlPath, siteId, term, count).data.attributes.candidates.take(count))

    /** The same, for the Rx form presenters; the call runs on the io scheduler. */
    fun getSuggestions(siteId: String, type: AutocompleteSuggestion.Type, term: String, count: Int): Single<AutocompleteSuggestion> =
        Single.fromCallable { runBlocking { suggestions(siteId, type, term, count) } }.subscribeOn(Schedulers.io())
}
