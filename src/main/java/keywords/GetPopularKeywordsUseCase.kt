package keywords

import app.jobs.AppResources
import app.jobs.UserRepository
import autocomplete.AutocompleteService
import com.dorvodex.android.R
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import logging.ClipboardHelper

/**
 * The keywords searched most on the user's site, with the heading that names the site's country;
 * nothing when the API can't be reached.
 */
class GetPopularKeywordsUseCase @Inject constructor(
    private val service: AutocompleteService,
    private val userRepository: UserRepository,
    private val resources: AppResources,
) {
    data class PopularKeywords(val text: String, val suggestions: List<String>)

    /**
     * Any failure is logged and the flow ends without emitting, so no popular keywords are shown.
     */
    operator fun invoke(): Flow<PopularKeywords> = flow {
        val country = userRepository.getCountry()
        /**
         * One request per collection; the keywords keep the order the API gives.
         */
        val keywords = service.getPopularKeywords(country.siteId).data.attributes.keywords
        /**
         * The heading's placeholder takes the name of the user's country.
         */
        emit(PopularKeywords(resources.getFormattedString(R.string.onboarding_popular_keywords, resources.getString(country.nameRes)), keywords))
    }.catch { ClipboardHelper.logger.log(it) }
}
