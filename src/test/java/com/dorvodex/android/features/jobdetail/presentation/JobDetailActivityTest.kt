/*
 * Checks that a job picked from search results opens its detail. A Vietnam search for barista from
 * the search form opens NewSearchActivity. The test scrolls the results to the Kestrel Health card
 * and taps it, then checks that the intent the tap started names JobDetailActivity. It opens that
 * intent itself and waits for the Hanoi location to show.
 */
package com.dorvodex.android.features.jobdetail.presentation

import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.features.searchresults.presentation.NewSearchActivity
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SourcePage
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.ApiRule
import testing.Screens
import testing.awaitMain

@RunWith(RobolectricTestRunner::class)
class JobDetailActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    @Test
    fun aJobOpenedFromTheResultsShowsItsDetail() {
        val app = ApplicationProvider.getApplicationContext<DorvodexApp>()
        val inputs = SearchInputs(SearchParams(siteId = "vn", keywords = "barista"), SearchContext(SourcePage.SearchForm))
        val search = screens.open(NewSearchActivity::class.java, NewSearchActivity.intentForInputs(app, inputs)).get()
        // Waits for a scrollable container, the results list, to be laid out.
        awaitMain { compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() }
        // The card may lie beyond the first screen of results, so the list is scrolled to it
        // before the tap.
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Kestrel Health"))
        compose.onNodeWithText("Kestrel Health").performClick()

        // Robolectric records the started intent without launching it, so the detail is opened by
        // hand from the same intent.
        val started: Intent = shadowOf(search).nextStartedActivity
        assertEquals(JobDetailActivity::class.java.name, started.component?.className)
        screens.open(JobDetailActivity::class.java, started)
        // substring lets the location match inside a longer line of text.
        awaitMain { compose.onAllNodes(hasText("Hanoi", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // The title on the results card below, and on the detail's header
        compose.onAllNodesWithText("Barista").assertCountEquals(2)
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
    }
}
