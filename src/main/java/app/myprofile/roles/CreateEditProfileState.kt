package app.myprofile.roles

import androidx.annotation.StringRes
import app.common.Block
import app.common.Function1Block
import components.ErrorState
import components.FeedbackSection
import app.myprofile.shifts.ShiftAvailabilityViewState
import app.profile.WorkExperiencesViewState

/**
 * The create/edit profile screen is always in exactly one of these three states, so a `when` over
 * them needs no else branch.
 */
sealed class CreateEditProfileState {
    /**
     * Fields with defaults start false or null. A fresh state shows no about-me, work experience
     * or role preferences, no failure, no submit in progress and no field error. Callers must set
     * those explicitly to turn them on.
     */
    data class CreateEditProfile(
        val fieldsOrder: List<Any>,
        val firstName: FeedbackSection,
        val lastName: FeedbackSection,
        val phone: FeedbackSection,
        val address: FeedbackSection,
        val role: FeedbackSection,
        val showShiftAvailability: Boolean,
        val privacyChoice: ChoiceViewState,
        val workRightsChoice: ChoiceViewState,
        val jobTypeChoice: JobTypeViewState,
        val highestEducation: HighestEducationViewState,
        val gender: GenderViewState,
        val currentDate: String,
        val jobLocationResId: Int,
        val resumeOptional: Boolean,
        val resumeViewState: ResumeViewState,
        val onSubmitTapped: Block,
        val onCancelTapped: Block,
        val isProfileFailed: Boolean = false,
        val phoneNumberCountryList: List<*>,
        val defaultPhoneNumberCountry: PhoneNumberCountry,
        val isSubmitInProgress: Boolean = false,
        val isRoleTitleValid: Boolean,
        val shiftAvailabilityViewState: ShiftAvailabilityViewState,
        val showAboutMe: Boolean = false,
        val aboutMe: FeedbackSection,
        val onRoleDateChange: Function1Block,
        val dobView: DobViewState,
        val citizenshipView: CitizenshipViewState,
        val workExperiences : WorkExperiencesViewState,
        val showWorkExperience: Boolean = false,
        val rolePreferencesSearchFieldViewState: RolePreferencesSearchFieldViewState,
        val showRolePreferences: Boolean = false,
        val errorAtFieldType: ErrorAtFieldType? = null,
        @StringRes val primaryButtonText: Int) : CreateEditProfileState()

    /**
     * Carries only an ErrorState, so no form data is kept alongside an error.
     */
    data class Error(val errorState: ErrorState) : CreateEditProfileState()

    data object Loading : CreateEditProfileState()
}
