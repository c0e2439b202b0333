/*
 * Models the profile screen as one of three states: Loading, Content wrapping a ProfileContent, or
 * Error holding the failure and a retry action the view can call. ProfileContent carries
 * display-ready values such as strings, resource ids and click callbacks rather than the domain
 * profile. Its nested section types pair each further field's value with isNew and isVisible
 * flags, so the view can badge or hide a section from the state alone.
 */
package app.myprofile.roles

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.profile.ProfileEmployment
import com.dorvodex.android.domain.JoraException
import java.time.Instant

/** The profile view: loading, the profile, or the error that stopped it with its retry. */
sealed class ProfileViewState {
    data object Loading : ProfileViewState()

    data class Content(val content: ProfileContent) : ProfileViewState()

    /**
     * onRetry is a plain lambda, so two Error states with equal errors are equal only when they
     * also hold the same lambda instance.
     */
    data class Error(val error: JoraException, val onRetry: () -> Unit) : ProfileViewState()
}

/** A profile as the view shows it; each further section says whether it is new and shown. */
data class ProfileContent(
    val name: String,
    val nameInitials: String,
    val phoneNumber: String,
    val email: Email,
    val bio: String,
    val viewProfileButtonText: ResumeText,
    val onViewProfileClicked: () -> Unit,
    val visa: Visa,
    val availability: Availability?,
    val desiredShifts: List<Int>,
    val showDesiredShifts: Boolean,
    val highestEducation: Education,
    val showHighestEducation: Boolean,
    val dobInfo: DateOfBirth,
    val keywords: String,
    val myIndustries: List<String>,
    val showIndustries: Boolean,
    val showDesiredJobRoles: Boolean,
    val showEmploymentMessage: Boolean,
    val employmentHistoryEntries: List<ProfileEmployment.Entry>,
    val genderInfo: Gender,
    val citizenshipInfo: Citizenship,
    val jobTypeInfo: JobType,
) {
    data class Email(val value: String, val isVisible: Boolean)

    /**
     * Both values are string resource ids, one for the title and one for the button label.
     */
    data class ResumeText(@StringRes val title: Int, @StringRes val button: Int)

    /** The right to work in the country named [nameRes] (null when unknown). */
    data class Visa(
        @StringRes val nameRes: Int?,
        @StringRes val commentRes: Int,
        @DrawableRes val iconRes: Int,
        @ColorRes val colorRes: Int,
        val dropDown: Boolean = false,
    )

    /**
     * The date is optional, so an availability can be shown as its text alone.
     */
    data class Availability(val text: String, val date: Instant?)

    data class Education(val isNew: Boolean, val isVisible: Boolean, @StringRes val valueRes: Int?)

    data class DateOfBirth(val isNew: Boolean, val isVisible: Boolean, val value: String)

    data class Gender(val isNew: Boolean, val isVisible: Boolean, @StringRes val valueRes: Int?)

    data class Citizenship(val isNew: Boolean, val isVisible: Boolean, val name: String)

    data class JobType(val isNew: Boolean, val isVisible: Boolean, val values: List<Int>)
}
