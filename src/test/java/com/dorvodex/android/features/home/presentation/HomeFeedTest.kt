/*
 * Checks that the home feed shows the jobs that are new for the signed-out user's recent searches.
 * Two Vietnam searches, nurse and accountant, each with its own newSince instant, are written as
 * JSON to the recent_searches preferences. HomeFragmentContainer then opens in TabHostActivity.
 * The feed must show a Registered Nurse job and both keywords, but no job titled Accountant.
 */
package com.dorvodex.android.features.home.presentation

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.myjobs.presentation.TabHostActivity
import com.dorvodex.android.ng.domain.Country
import com.dorvodex.android.ng.domain.SearchTimeStamps
import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.ApiRule
import testing.Screens
import testing.awaitFrames

@Config(qualifiers = "w360dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    private val app = ApplicationProvider.getApplicationContext<DorvodexApp>()

    /**
     * True when some node's text equals text right now; awaitText waits frames for this to hold.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun awaitText(text: String) = compose.awaitFrames { shows(text) }

    @Test
    fun theHomeFeedShowsTheJobsNewForTheRecentSearches() {
        val siteId = Country.VN.siteId
        // One stored recent search: its parameters and time stamps, each in its own serializer's
        // JSON form.
        fun entry(keywords: String, newSince: String) = buildJsonObject {
            put("searchParams", Json.encodeToJsonElement(SearchParams.serializer(), SearchParams(siteId = siteId, keywords = keywords)))
            put("timeStamps", Json.encodeToJsonElement(SearchTimeStamps.serializer(), SearchTimeStamps(newSince = Instant.parse(newSince))))
        }
        // Written under the signed-out key because no user is stored; commit finishes before the
        // screen reads it.
        app.getSharedPreferences("recent_searches", Context.MODE_PRIVATE).edit()
            .putString("searches_signed_out", JsonArray(listOf(entry("nurse", "2026-11-01T00:00:00Z"), entry("accountant", "2026-11-30T00:00:00Z"))).toString())
            .commit()

        screens.open(TabHostActivity::class.java, Intent(app, TabHostActivity::class.java).putExtra("tab", HomeFragmentContainer::class.java.name))
        awaitText("Registered Nurse")
        assertTrue(shows("nurse") && shows("accountant"))
        // hasText matches whole text case-sensitively, so the lowercase keyword label does not
        // count here.
        assertTrue(!shows("Accountant"))
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
    }
}
