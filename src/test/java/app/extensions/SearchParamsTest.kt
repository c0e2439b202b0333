/*
 * Checks how `describeSearchParams` words a search. Blank keywords and location give the
 * empty-search string. Keywords alone are capitalised, a location alone reads "Jobs in" plus the
 * place, and both together read "keywords jobs in place".
 */
package app.extensions

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dorvodex.android.R
import com.dorvodex.android.features.common.domain.model.SearchParams
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchParamsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun descriptionFollowsWhichOfKeywordsAndLocationAreGiven() {
        // Whitespace-only keywords count as absent, the same as an empty location.
        assertEquals(context.getString(R.string.empty_search_description), SearchParams(keywords = " ", location = "").describeSearchParams(context))
        assertEquals("Barista", SearchParams(keywords = "barista").describeSearchParams(context))
        assertEquals("Jobs in Perth", SearchParams(location = "perth").describeSearchParams(context))
        assertEquals("Barista jobs in Perth", SearchParams(keywords = "barista", location = "perth").describeSearchParams(context))
    }
}
