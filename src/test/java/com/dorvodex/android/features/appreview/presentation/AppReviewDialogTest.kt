/*
 * Checks what cancelling the app review prompt stores. Session starts go into the app preferences,
 * AppReviewDialog is shown in a bare host activity and cancelled, and the prompt count and
 * disabled flag are read back. Two starts then a cancel leave the count at 2 and the prompt
 * enabled; one more start and a second cancel keep the count at 2 and disable it.
 */
package com.dorvodex.android.features.appreview.presentation

import android.os.Looper
import com.dorvodex.android.DorvodexApp
import com.dorvodex.android.presentation.activities.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.Screens
import org.junit.Rule

class ReviewHostActivity : BaseActivity()

@RunWith(RobolectricTestRunner::class)
class AppReviewDialogTest {
    @get:Rule
    val screens = Screens()

    private val preferences = (RuntimeEnvironment.getApplication() as DorvodexApp).generatedComponent().appPreferences()
    private val activity = screens.open(ReviewHostActivity::class.java).get()

    private fun cancelPrompt() {
        val dialog = AppReviewDialog()
        dialog.show(activity.supportFragmentManager, "review")
        // Idling runs the show transaction, so requireDialog (which throws while the fragment has
        // no dialog) finds one; the second idle lets the cancel be handled before the preferences
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        dialog.requireDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun cancellingPostponesOnceThenDisables() {
        preferences.setSessionStarted(true)
        preferences.setSessionStarted(true)

        cancelPrompt()
        assertEquals(2, preferences.getReviewPromptCount())
        assertFalse(preferences.isReviewPromptDisabled())

        preferences.setSessionStarted(true)
        cancelPrompt()
        assertEquals(2, preferences.getReviewPromptCount())
        assertTrue(preferences.isReviewPromptDisabled())
    }
}
