/*
 * Tests the EvleRen wizard tab, hosted in TabHostActivity on a tall screen, against the class's
 * test API with Singapore as the country. One test types a location, then picks Tampines and the
 * IT category. It checks the matches shown, the query and calculated query saved in the evleren
 * preferences, and that tapping a match opens JobDetailActivity. The other test saves such a query
 * first and checks its matches appear when the view model is asked for before the screen starts.
 */
package com.dorvodex.android.features.evleren.presentation

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.viewModels
import androidx.test.core.app.ApplicationProvider
import app.evleren.ui.EvleRenViewModel
import app.evleren.view.JobListState
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.features.jobdetail.presentation.JobDetailActivity
import com.dorvodex.android.features.myjobs.presentation.TabHostActivity
import com.dorvodex.android.ng.domain.Country
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.Screens
import testing.awaitFrames
import testing.awaitMain
import testing.ApiRule
import org.junit.ClassRule

/**
 * At 360 by 1600 dp, the screen is tall enough to lay out every row.
 */
@Config(qualifiers = "w360dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class EvleRenFragmentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    private val app = ApplicationProvider.getApplicationContext<DorvodexApp>()

    /**
     * Waits frame by frame until some node's text equals text.
     */
    private fun awaitText(text: String) = compose.awaitFrames { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theWizardsSelectionsAreSavedAndTheirMatchesShownAndOpened() {
        app.generatedComponent().userRepository().updateCountry(Country.SG)
        val intent = Intent(app, TabHostActivity::class.java).putExtra("tab", EvleRenFragment::class.java.name)
        val host = screens.open(TabHostActivity::class.java, intent).get()

        awaitText("Where do you want to work?")
        // A partial name is enough for Tampines to be suggested.
        compose.onNodeWithTag("location").performTextInput("tamp")
        awaitText("Tampines")
        compose.onNodeWithText("Tampines").performClick()
        awaitText("IT (4)")
        compose.onNodeWithText("Show jobs").performClick()
        // Show jobs with no category chosen only shows this message.
        awaitText("Choose at least one category.")
        compose.onNodeWithText("IT (4)").performClick()
        compose.onNodeWithText("Show jobs").performClick()

        awaitText("Data Analyst")
        // The barista job is not an IT match in Tampines, so it is filtered out.
        compose.onNodeWithText("Senior Barista").assertDoesNotExist()
        val saved = app.getSharedPreferences("evleren", Context.MODE_PRIVATE)
        assertEquals("Tampines" to "IT", saved.getString("query", null) to saved.getString("calculated_query", null))

        compose.onNodeWithText("Data Analyst").performClick()
        assertEquals(JobDetailActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }

    @Test
    fun matchesOfASavedQueryLoadedBeforeTheScreenStartsAreShown() {
        app.generatedComponent().userRepository().updateCountry(Country.SG)
        // commit writes synchronously, so the query is stored before the activity is created.
        app.getSharedPreferences("evleren", Context.MODE_PRIVATE).edit().putString("query", "Tampines").putString("calculated_query", "IT").commit()
        val intent = Intent(app, TabHostActivity::class.java).putExtra("tab", EvleRenFragment::class.java.name)
        // Built directly and only created, so the tab exists but has not started. It is closed in
        // finally, which destroys it even when the wait fails.
        val host = Robolectric.buildActivity(TabHostActivity::class.java, intent).create()
        try {
            // Asked for before the screen starts, the view model loads the saved query's matches at once
            val evleRen: EvleRenViewModel by host.get().tab.viewModels()
            awaitMain { evleRen.state.status == JobListState.Status.Loaded }
            // The rest of the lifecycle runs only after the matches have loaded.
            host.start().postCreate(null).resume().visible()
            awaitText("Data Analyst")
        } finally {
            host.close()
        }
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val api = ApiRule()
        private val server get() = api.server
    }
}
