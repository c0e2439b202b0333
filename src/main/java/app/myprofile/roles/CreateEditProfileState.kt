/*
 * Models each state of the create/edit profile screen: Loading, Error wrapping an ErrorState, and
 * two form shapes, CreateEditProfile and Content. The form shapes hold the field sections, choices
 * and flags the screen renders. They also carry the callbacks it invokes, such as onSubmit and
 * onAddressSuggestionClick, so taps travel back through the state. Content stores isSaving and
 * fieldErrors and derives isSubmitInProgress, showFormError and errorAtFieldType from them.
 * CreateEditProfile stores isSubmitInProgress and errorAtFieldType directly as constructor values.
 */
package app.myprofile.roles

import addresssearch.AddressSuggestion
import androidx.annotation.StringRes
import currentlocation.CurrentLocationResult
import app.common.Block
import app.common.Function1Block
import components.ErrorState
import components.FeedbackSection
import app.myprofile.shifts.ShiftAvailabilityViewState
import app.profile.WorkExperiencesViewState
import uistate.FieldErrors
import uistate.PhoneNumberCountry

/**
 * The create/edit profile screen is always in exactly one of these states, so a `when` over
 * them needs no else branch; the view models build Content, not the older CreateEditProfile.
 */
sealed class CreateEditProfileState {
    /**
     * Its fieldsOrder and phoneNumberCountryList have untyped elements, so readers must cast each
     * item. isProfileFailed, isSubmitInProgress, showAboutMe, showWorkExperience and
     * showRolePreferences default to false, and errorAtFieldType defaults to null.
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
     * The form the screen shows: [fieldsOrder] lists its rows, one list item each. The submit is in
     * progress while [isSaving]; [fieldErrors] are the errors of the last refused save.
     */
    data class Content(
        val fieldsOrder: List<FieldType>,
        val firstName: FeedbackSection,
        val lastName: FeedbackSection,
        val phone: FeedbackSection,
        val phoneCountryCodes: List<PhoneNumberCountry>,
        val phoneCountryCode: PhoneNumberCountry,
        val address: FeedbackSection,
        val addressSuggestions: List<AddressSuggestion>,
        val onAddressSuggestionClick: (AddressSuggestion.Match) -> Unit,
        val isAddressSearching: Boolean,
        val onCurrentLocationResult: (CurrentLocationResult) -> Unit,
        val showRolePreferences: Boolean,
        val rolePreferences: RolePreferencesSearchFieldViewState,
        val showAboutMe: Boolean,
        val aboutMe: FeedbackSection,
        val citizenshipView: CitizenshipViewState,
        @StringRes val workRightsLabel: Int,
        val workRightsChoice: ChoiceViewState,
        val highestEducation: HighestEducationViewState,
        val dobView: DobViewState,
        val gender: GenderViewState,
        val showWorkExperience: Boolean,
        val workExperiences: WorkExperiencesViewState,
        val currentJobTitle: FeedbackSection,
        val showCurrentJobStartDate: Boolean,
        val currentJobStartDate: String,
        val onCurrentJobStartDateClick: () -> Unit,
        val jobTypeChoice: CheckboxSection,
        val showShiftAvailability: Boolean,
        val shiftAvailability: ShiftAvailabilityViewState,
        val privacyChoice: ChoiceViewState,
        val resumeViewState: ResumeViewState,
        val onResumeClick: () -> Unit,
        val onSecondaryClick: () -> Unit,
        val onSubmit: () -> Unit,
        @StringRes val primaryButtonText: Int,
        val isSaving: Boolean = false,
        val showSaveError: Boolean = false,
        val fieldErrors: FieldErrors? = null,
    ) : CreateEditProfileState() {
        // Declared in the class body rather than the constructor, so this and the next two
        // properties are left out of equals, hashCode, copy and toString, and are recomputed on
        // every read.
        val isSubmitInProgress: Boolean get() = isSaving

        // For example, showSaveError false with fieldErrors null gives false, and fieldErrors
        // whose firstField is null still gives false unless showSaveError is true.
        val showFormError: Boolean get() = showSaveError || fieldErrors?.firstField != null

        // Null both when there are no fieldErrors and when they name no first field.
        val errorAtFieldType: ErrorAtFieldType? get() = fieldErrors?.firstField
    }

    /**
     * Carries the ErrorState the screen shows instead of the form.
     */
    data class Error(val errorState: ErrorState) : CreateEditProfileState()

    /**
     * A data object has a single instance, and its toString prints just "Loading".
     */
    data object Loading : CreateEditProfileState()
}
