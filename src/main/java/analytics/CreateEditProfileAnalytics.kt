/*
 * Every event is a "profile_form" event whose param is the step and whose screen is the one passed
 * in, so a single class serves both the create screen and the edit screen. All focus-lost methods
 * go through trackFocusLost, which adds the field's name and whether the field was left empty.
 */
package analytics

import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.behaviour.eventbuilder.FirebaseBranchEventBuilder
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import javax.inject.Inject

/** Reports what happens on the create and edit profile screens to Firebase. */
class CreateEditProfileAnalytics @Inject constructor(
    private val eventBuilder: FirebaseBranchEventBuilder,
    private val firebaseTracker: FirebaseTracker,
) {
    /**
     * Only the created and edited events carry a source page; their without_resume variants send
     * none.
     */
    fun trackProfileCreated(screen: Screen, sourcePage: SourcePage) = track(screen, "created", "source_page" to sourcePage.value)

    fun trackProfileCreatedWithoutResume(screen: Screen) = track(screen, "created_without_resume")

    fun trackProfileEdited(screen: Screen, sourcePage: SourcePage) = track(screen, "edited", "source_page" to sourcePage.value)

    fun trackProfileEditedWithoutResume(screen: Screen) = track(screen, "edited_without_resume")

    /**
     * The method string is sent exactly as given.
     */
    fun trackInputMethod(screen: Screen, method: String) = track(screen, "input_method", "method" to method)

    fun trackResumeSelected(screen: Screen) = track(screen, "resume_selected")

    fun trackChooseResumeClicked(screen: Screen) = track(screen, "choose_resume_clicked")

    fun trackCancelClicked(screen: Screen) = track(screen, "cancel_clicked")

    fun trackHelpClicked(screen: Screen) = track(screen, "help_clicked")

    fun trackFirstNameFocusLost(screen: Screen, isEmpty: Boolean) = trackFocusLost(screen, "first_name", isEmpty)

    fun trackLastNameFocusLost(screen: Screen, isEmpty: Boolean) = trackFocusLost(screen, "last_name", isEmpty)

    fun trackPhoneFocusLost(screen: Screen, isEmpty: Boolean) = trackFocusLost(screen, "phone", isEmpty)

    fun trackAddressFocusLost(screen: Screen, isEmpty: Boolean) = trackFocusLost(screen, "address", isEmpty)

    fun trackRoleFocusLost(screen: Screen, isEmpty: Boolean) = trackFocusLost(screen, "role", isEmpty)

    fun trackAboutMeFocusLost(screen: Screen, isEmpty: Boolean) = trackFocusLost(screen, "about_me", isEmpty)

    /**
     * isEmpty is turned into a String because track accepts only String? values; for example, a
     * blank phone field sends field=phone and empty="true".
     */
    private fun trackFocusLost(screen: Screen, field: String, isEmpty: Boolean) =
        track(screen, "field_focus_lost", "field" to field, "empty" to isEmpty.toString())

    /**
     * The pairs are typed String?, unlike the Any? values taken by the other handlers.
     */
    private fun track(screen: Screen, eventParam: String, vararg params: Pair<String, String?>) {
        firebaseTracker.trackEvent(eventBuilder.build("profile_form", eventParam, screen).put(*params))
    }
}
