/*
 * Describes search parameters for display, picking a string template by which of keywords and
 * location are set and capitalising the first letter of each.
 */
package app.extensions

import android.content.Context
import com.dorvodex.android.R
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.ng.domain.SearchParamsType

fun SearchParams.describeSearchParams(context: Context): String {
    // The when returns a value without an else, so it must cover every SearchParamsType and a new
    // type fails to compile until handled here.
    return when (type) {
        SearchParamsType.Unconstrained -> context.getString(R.string.empty_search_description)
        // Keywords alone need no template and are shown capitalised directly.
        SearchParamsType.KeywordsOnly -> keywords.replaceFirstChar { it.titlecase() }
        // For example, location "paris" is inserted as "Paris" into the location-only template.
        SearchParamsType.LocationOnly -> context.getString(R.string.location_only_search_template,
                location.replaceFirstChar { it.titlecase() })
        SearchParamsType.KeywordsAndLocation -> context.getString(
                R.string.keywords_and_location_search_template,
                keywords.replaceFirstChar { it.titlecase() },
                location.replaceFirstChar { it.titlecase() }
        )
    }
}
