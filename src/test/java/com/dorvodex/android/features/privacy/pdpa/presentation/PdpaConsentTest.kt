/*
 * Checks that a screen drawn on PdpaSurface shows the PdpaFragment consent interstitial when
 * consent is required. Continue only clears the interstitial once both toggleable boxes are
 * ticked. PdpaHostActivity is a bare BaseActivity whose content is a "Jobs" text inside
 * PdpaSurface. The test counts the "Tick this box to continue." errors after each Continue tap.
 */
package com.dorvodex.android.features.privacy.pdpa.presentation

import android.os.Bundle
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.presentation.activities.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import theme.PdpaSurface
import testing.Screens

/** A screen of the app, drawn on a PdpaSurface. */
class PdpaHostActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { PdpaSurface { Text("Jobs") } }
    }
}

@RunWith(RobolectricTestRunner::class)
class PdpaConsentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val screens = Screens()

    @Test
    fun continueIsRefusedUntilBothBoxesAreTicked() {
        val preferences = (org.robolectric.RuntimeEnvironment.getApplication() as DorvodexApp).generatedComponent().appPreferences()
        // The requirement flag is set before the screen opens.
        preferences.setGdprConsentRequired(true)
        val activity = screens.open(PdpaHostActivity::class.java).get()
        // Runs pending main-thread work, including the fragment transaction, before the fragment
        // is looked up by its class name tag.
        shadowOf(Looper.getMainLooper()).idle()
        fun interstitial() = activity.supportFragmentManager.findFragmentByTag(PdpaFragment::class.java.name)
        assertNotNull(interstitial())

        compose.onNodeWithText("Continue").performClick()
        // With no box ticked both errors show. After ticking the first box one error remains, the
        // interstitial stays and no consent is stored.
        assertEquals(2, compose.onAllNodesWithText("Tick this box to continue.").fetchSemanticsNodes().size)

        compose.onAllNodes(isToggleable())[0].performClick()
        compose.onNodeWithText("Continue").performClick()
        assertEquals(1, compose.onAllNodesWithText("Tick this box to continue.").fetchSemanticsNodes().size)
        assertNotNull(interstitial())
        assertFalse(preferences.isConsentGiven())

        compose.onAllNodes(isToggleable())[1].performClick()
        compose.onNodeWithText("Continue").performClick()
        // Lets the fragment's removal run on the main looper before checking that it is gone and
        // consent is stored.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(interstitial())
        assertTrue(preferences.isConsentGiven())
    }
}
