/*
 * Turns a Profile into ProfileFormData and back, and builds the create/edit screen's Content state
 * from the form data, its validation and focus history, the feature flags and the lookup lists.
 * Each control in that state is wired to a CreateEditProfileViewModel callback. The instance keeps
 * state across calls: the form's country code, the latest résumé upload row, the last built
 * Content and the résumé the form started with. The upload methods change the screen only after
 * toContentState has run; before that they return the view model's own uiState. The country
 * decides which visa status the work-rights answer reads and writes.
 */
package app.profile.form

import app.jobs.UserRepository
import app.jobs.state.ErrorStateMapper
import app.model.Country as CitizenshipCountry
import app.myprofile.roles.CheckboxSection
import app.myprofile.roles.ChoiceOption
import app.myprofile.roles.ChoiceViewState
import app.myprofile.roles.CitizenshipViewState
import app.myprofile.roles.CreateEditProfileState
import app.myprofile.roles.DobViewState
import app.myprofile.roles.DropdownOption
import app.myprofile.roles.FieldType
import app.myprofile.roles.GenderViewState
import app.myprofile.roles.HighestEducationViewState
import app.myprofile.roles.ResumeViewState
import app.myprofile.roles.RolePreferencesSearchFieldViewState
import app.myprofile.roles.SelectOption
import app.myprofile.roles.SelectableId
import app.myprofile.shifts.ShiftAvailabilityViewState
import app.profile.IndustryRoleData
import app.profile.JobTypePreference
import app.profile.NewFieldInfo
import app.profile.ProfileFormData
import app.profile.RoleSelection
import app.profile.WorkExperiencesViewState
import app.profile.deepen.DeepenProfileFeatures
import app.profile.fields.ProfileFields
import app.profile.model.EducationLevel
import app.profile.model.Gender
import com.dorvodex.android.R
import com.dorvodex.android.domain.JoraException
import com.dorvodex.android.features.myprofile.domain.model.Profile
import com.dorvodex.android.features.myprofile.presentation.CreateEditProfileViewModel
import com.dorvodex.android.ng.domain.Country
import components.FeedbackSection
import features.SpecificShiftTime
import fetch.FetchResult
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Locale
import javax.inject.Inject
import model.UploadState
import profile.ProfileItem
import profile.SelectedRole
import profile.WorkHistory
import profile.model.ResumeErrorType
import profile.model.ResumeUploadException
import profile.profileDateFormatter
import uistate.PhoneNumberCountry

/**
 * Builds the create/edit profile form's state from what the form holds, and maps between the form
 * and the profile. One mapper serves one form: it keeps the country the form is for and the state
 * of the résumé upload.
 */
class ProfileFormMapper @Inject constructor(
    private val userRepository: UserRepository,
    private val features: DeepenProfileFeatures,
    private val resources: ProfileResourceProvider,
    private val errorStateMapper: ErrorStateMapper,
) {
    /**
     * Code of the country the form is for; country() falls back to the user's country whenever
     * Country.forCountryCode finds nothing for it.
     */
    private var countryCode: String = ""
    /**
     * Résumé row from the latest upload step. While it is set it takes priority over the form's
     * stored résumé in resumeState, and a cancelled upload clears it.
     */
    private var uploadState: ResumeViewState? = null
    /**
     * Last Content built by toContentState. The upload methods copy it with a new résumé row
     * instead of rebuilding the whole form.
     */
    private var content: CreateEditProfileState.Content? = null

    /**
     * Takes effect on the next call that reads country(); form data and states already built keep
     * the country they were built with.
     */
    fun setCountryCode(code: String) {
        countryCode = code
    }

    fun getCountryCode(): String = countryCode

    private fun country(): Country = Country.forCountryCode(countryCode) ?: userRepository.getCountry()

    /**
     * Starts a blank form with the phone region and dial code of the form's country. The dial code
     * is stored without its plus, so a dialing code of "+44" is kept as "44".
     */
    fun emptyFormData(): ProfileFormData = ProfileFormData(
        phoneCountryCode = country().code,
        phoneDialCode = country().dialingCode.removePrefix("+"),
    )

    /**
     * Fills the form from a stored profile. An empty phone region or dial code falls back to the
     * form's country. The address counts as confirmed only when it is non-empty. optIn is true
     * only for STANDARD visibility, and the résumé is carried over only when it has a file name.
     */
    fun toFormData(profile: Profile): ProfileFormData = ProfileFormData(
        firstName = profile.firstName,
        lastName = profile.lastName,
        phone = profile.phone.number,
        phoneCountryCode = profile.phone.countryCode.ifEmpty { country().code },
        phoneDialCode = profile.phone.code.ifEmpty { country().dialingCode.removePrefix("+") },
        address = profile.address,
        addressConfirmed = profile.address.isNotEmpty(),
        coordinates = profile.coordinates,
        addressDetails = profile.addressDetails,
        role = profile.bio,
        aboutMe = profile.summary,
        citizenshipCountryCode = profile.citizenship?.code.orEmpty(),
        rightToWork = when (profile.statuses[country().code]) {
            // Only the visa status stored under the form's country is read. ELIGIBLE gives 0,
            // REQUIRE_SPONSORSHIP gives 1, and any other status or none gives -1 (unanswered).
            Profile.VisaStatus.ELIGIBLE -> 0
            Profile.VisaStatus.REQUIRE_SPONSORSHIP -> 1
            else -> -1
        },
        dateOfBirth = profile.dateOfBirth,
        education = profile.education,
        gender = profile.gender,
        jobTypePreferences = profile.jobTypes.orEmpty().map(JobTypePreference::fromJobType),
        workHistory = WorkHistory(
            profile.employments.orEmpty().map {
                // The current-job flag comes from a missing end date, so any employment whose
                // endDate is null shows as the current job.
                ProfileItem.WorkExperience(
                    it.employer, it.industryId, it.roleId, it.title, it.startDate, it.endDate == null, it.endDate,
                    it.description, it.id,
                )
            },
            profile.hasNoExperience,
        ),
        startDate = profile.currentJobStartDate?.format(profileDateFormatter()).orEmpty(),
        selectedRoles = profile.keywords.orEmpty().map { SelectedRole(it.value, it.key) },
        shiftTime = profile.shifts ?: SpecificShiftTime(),
        optIn = profile.resumeVisibility == Profile.Visibility.STANDARD,
        resume = ProfileFormData.ResumeFormData(uploadedResume = profile.resume.takeIf { it.fileName.isNotEmpty() }),
    )

    /** The profile the form describes; what the form does not hold is kept from [profile]. */
    fun toProfile(data: ProfileFormData, profile: Profile?, countries: List<CitizenshipCountry>): Profile {
        // Reverses the mapping in toFormData: 0 and 1 become visa statuses, and -1 or any other
        // value gives none.
        val status = when (data.rightToWork) {
            0 -> Profile.VisaStatus.ELIGIBLE
            1 -> Profile.VisaStatus.REQUIRE_SPONSORSHIP
            else -> null
        }
        // Statuses for other countries are copied from the stored profile, and only the form's
        // country entry is written. An unanswered choice leaves that country's existing entry
        // unchanged. Example: stored {AU: ELIGIBLE} with the form for AU and rightToWork -1 still
        // saves AU: ELIGIBLE.
        val statuses = profile?.statuses.orEmpty().toMutableMap()
        if (status != null) statuses[country().code] = status
        // Names and the phone number are trimmed, while email, availability and updatedAt come
        // only from the stored profile. The start date is parsed with the same
        // profileDateFormatter that wrote it, and an empty string gives null. Citizenship is
        // looked up in countries by code; failing that, the stored citizenship is kept only if its
        // code still matches, and otherwise it is null. A current job is saved with no end date.
        // The résumé prefers the form's upload, then the stored résumé, then an empty Resume.
        return Profile(
            firstName = data.firstName.trim(),
            lastName = data.lastName.trim(),
            email = profile?.email.orEmpty(),
            phone = Profile.Phone(data.phoneDialCode, data.phone.trim(), data.phoneCountryCode),
            address = data.address,
            coordinates = data.coordinates,
            addressDetails = data.addressDetails,
            summary = data.aboutMe,
            bio = data.role,
            currentJobStartDate = data.startDate.takeIf { it.isNotEmpty() }?.let { LocalDate.parse(it, profileDateFormatter()) },
            availability = profile?.availability,
            statuses = statuses,
            citizenship = countries.firstOrNull { it.code == data.citizenshipCountryCode }
                ?.let { Profile.Citizenship(it.code, it.name) } ?: profile?.citizenship?.takeIf { it.code == data.citizenshipCountryCode },
            education = data.education,
            dateOfBirth = data.dateOfBirth,
            gender = data.gender,
            jobTypes = data.jobTypePreferences.map(JobTypePreference::toJobType),
            shifts = data.shiftTime,
            keywords = data.selectedRoles.map { Profile.Keyword(it.industryId, it.roleId) },
            employments = data.workHistory.entries.map { entry ->
                profile?.employments?.firstOrNull { it.id.isNotEmpty() && it.id == entry.id }?.takeIf { it.sameAs(entry) }
                    ?: Profile.Employment(
                        entry.id, entry.companyName, entry.jobTitle, null, entry.industryId, entry.roleId, entry.startDate,
                        if (entry.isCurrentJob) null else entry.endDate, entry.description,
                    )
            },
            hasNoExperience = data.workHistory.hasNoExperience,
            resumeVisibility = if (data.optIn) Profile.Visibility.STANDARD else Profile.Visibility.HIDDEN,
            resume = data.resume.uploadedResume ?: profile?.resume ?: Profile.Resume(),
            updatedAt = profile?.updatedAt,
        )
    }

    /**
     * Field-by-field equality between a stored employment and a form entry. toProfile reuses the
     * stored record, matched by a non-empty id, only when this holds, so any edit (even to the
     * description) rebuilds the employment from the entry.
     */
    private fun Profile.Employment.sameAs(entry: ProfileItem.WorkExperience) =
        employer == entry.companyName && title == entry.jobTitle && industryId == entry.industryId &&
            roleId == entry.roleId && startDate == entry.startDate && endDate == entry.endDate &&
            description == entry.description

    /**
     * Passes the retry and the optional not-found action to ErrorStateMapper and wraps the result
     * in the form's Error state.
     */
    fun toErrorState(error: JoraException, retry: () -> Unit, notFound: (() -> Unit)?): CreateEditProfileState =
        CreateEditProfileState.Error(errorStateMapper.toErrorState(error, retry, notFound))

    /** The form after an upload step: the résumé row follows the upload, the rest stays. */
    fun toUploadState(
        viewModel: CreateEditProfileViewModel,
        result: FetchResult<UploadState>,
        data: ProfileFormData,
    ): CreateEditProfileState {
        // Loading shows the chosen file's last path segment (empty when there is no uri) with a
        // cancel action. A completed upload shows the returned résumé as attached. A failure shows
        // an empty row whose message follows the ResumeUploadException type, with a general
        // message for any other error.
        uploadState = when (result) {
            is FetchResult.Loading -> ResumeViewState.Uploading(
                data.resume.uri?.lastPathSegment.orEmpty(), viewModel::cancelResumeUpload,
            )
            is FetchResult.ContentInput -> attached(viewModel, (result.data as UploadState.UploadCompleted).resume)
            is FetchResult.ErrorInput -> ResumeViewState.Empty(
                when ((result.error as? ResumeUploadException)?.type) {
                    ResumeErrorType.SIZE_ERROR -> R.string.profile_resume_error_size
                    ResumeErrorType.FORMAT_ERROR -> R.string.profile_resume_error_format
                    else -> R.string.profile_resume_error
                }
            )
        }
        // The row is stored before the copy, so a later full rebuild through resumeState shows it
        // too. If no Content has been built yet, the view model's current state is returned
        // unchanged.
        return content?.copy(resumeViewState = uploadState!!) ?: viewModel.uiState
    }

    /** The form once an upload is given up: the résumé it had before. */
    fun toCancelledUploadState(viewModel: CreateEditProfileViewModel, data: ProfileFormData): CreateEditProfileState {
        // Mutates the caller's form data: the chosen uri is dropped, and the résumé goes back to
        // the one captured at the first toContentState, which is null if none was captured.
        data.resume = ProfileFormData.ResumeFormData(uploadedResume = initialResume)
        // Cleared so that resumeState falls back to the form's résumé instead of the abandoned
        // upload's row.
        uploadState = null
        return content?.copy(resumeViewState = resumeState(viewModel, data)) ?: viewModel.uiState
    }

    /**
     * Résumé the form held when its first Content was built; toCancelledUploadState restores it.
     */
    private var initialResume: Profile.Resume? = null

    fun toContentState(
        viewModel: CreateEditProfileViewModel,
        isEditing: Boolean,
        validation: ProfileFields,
        interaction: CreateEditProfileViewModel.ProfileApplyFieldInteractionState,
        data: ProfileFormData,
        industriesAndRoles: List<IndustryRoleData>,
        newFields: List<NewFieldInfo>,
        citizenship: RoleSelection?,
    ): CreateEditProfileState.Content {
        // content is null only before the first build, so the starting résumé is captured once and
        // later uploads do not replace it.
        if (content == null) initialResume = data.resume.uploadedResume
        val country = country()
        // Date of birth and gender show their errors only after a submit, and a field left null in
        // validation never shows one. The text sections instead show their errors once that field
        // has been focused.
        val submitted = interaction.formSubmitted
        // Only operating countries are offered as phone prefixes. A form region outside that list
        // falls back to the form's own country.
        val phoneCountries = Country.values().filter { it.isOperating }.map(::phoneCountry)
        // Role preferences and work rows are named by matching the role and industry ids in
        // industriesAndRoles; a preference falls back to its raw roleId and a work row to an empty
        // name. Work dates read "start - end" at UTC, with the end left out for a current job.
        // Tapping a shift slot toggles it and rebuilds the list in SLOTS order with flexible off,
        // so [evening] plus morning gives [morning, evening]. Turning flexible on clears the
        // slots, and turning it off keeps them. The start-date click sets today when the field is
        // empty and clears it otherwise.
        val state = CreateEditProfileState.Content(
            fieldsOrder = FieldType.values().toList(),
            firstName = section(
                data.firstName, validation.firstName.error.takeIf { interaction.firstNameHasBeenFocused },
                viewModel::updateFirstName, viewModel::onFirstNameFocused, viewModel::onFirstNameFocusLost,
            ),
            lastName = section(
                data.lastName, validation.lastName.error.takeIf { interaction.lastNameHasBeenFocused },
                viewModel::updateLastName, viewModel::onLastNameFocused, viewModel::onLastNameFocusLost,
            ),
            phone = section(
                data.phone, validation.phone.error.takeIf { interaction.phoneHasBeenFocused },
                viewModel::updatePhone, viewModel::onPhoneFocused, viewModel::onPhoneFocusLost,
            ),
            phoneCountryCodes = phoneCountries,
            phoneCountryCode = phoneCountries.firstOrNull { it.countryCode == data.phoneCountryCode } ?: phoneCountry(country),
            address = section(
                data.address, validation.location.error.takeIf { interaction.addressHasBeenFocused },
                viewModel::onAddressQueryChanged, viewModel::onAddressFieldFocused, viewModel::onAddressFocusLost,
            ),
            addressSuggestions = viewModel.addressSuggestions,
            onAddressSuggestionClick = viewModel::onAddressMatchSelected,
            isAddressSearching = viewModel.addressSearchActive,
            onCurrentLocationResult = viewModel::onCurrentLocationResult,
            showRolePreferences = features.isJobInterestsEnabled(),
            rolePreferences = RolePreferencesSearchFieldViewState(
                null,
                data.selectedRoles.map { selected ->
                    RolePreferencesSearchFieldViewState.RolePreference(
                        industriesAndRoles.firstOrNull { it.roleId == selected.roleId && it.industryId == selected.industryId }
                            ?.roleName ?: selected.roleId,
                    ) { viewModel.removeRoleIndustryPair(selected.roleId, selected.industryId) }
                },
                viewModel::onJobInterestClicked,
            ),
            showAboutMe = features.isAboutEnabled(),
            aboutMe = section(
                data.aboutMe, validation.about?.error.takeIf { interaction.aboutMeHasBeenFocused },
                viewModel::updateAboutMe, viewModel::onAboutMeFocused, viewModel::onAboutMeFocusLost,
            ),
            citizenshipView = CitizenshipViewState(
                isVisible = features.isCitizenshipEnabled() && citizenship != null,
                showError = false,
                options = citizenship?.countries.orEmpty().map { DropdownOption(it.code, it.name) },
                selectedValue = citizenship?.countries?.firstOrNull { it.code == data.citizenshipCountryCode }?.name.orEmpty(),
                onSelected = viewModel::updateCountry,
            ),
            workRightsLabel = country.nameRes,
            workRightsChoice = ChoiceViewState(
                R.string.profile_form_work_rights_eligible,
                listOf(
                    ChoiceOption(R.string.profile_form_work_rights_eligible, listOf(country.nameRes), id = R.id.profile_work_rights_eligible),
                    ChoiceOption(R.string.profile_form_work_rights_sponsorship, listOf(country.nameRes), id = R.id.profile_work_rights_sponsorship),
                ),
                { id -> viewModel.updateRightToWork(if (id == R.id.profile_work_rights_eligible) 0 else 1) },
                when (data.rightToWork) {
                    // The selected option follows rightToWork, and -1 selects neither. The
                    // callback above writes 0 for the eligible id and 1 for any other id.
                    0 -> R.id.profile_work_rights_eligible
                    1 -> R.id.profile_work_rights_sponsorship
                    else -> null
                },
            ),
            highestEducation = HighestEducationViewState(
                isVisible = features.isEducationEnabled(),
                showError = false,
                options = EducationLevel.values().map { level ->
                    SelectOption(resources.getEducationRes(level)) { viewModel.updateEducation(level) }
                },
                selectedLabel = data.education?.let(resources::getEducationRes),
            ),
            dobView = DobViewState(
                showError = submitted && validation.dateOfBirth?.isValid() == false,
                isVisible = features.isDateOfBirthEnabled(),
                value = data.dateOfBirth?.format(profileDateFormatter()).orEmpty(),
                minDate = millis(LocalDate.of(1900, 1, 1)),
                maxDate = millis(LocalDate.now().minusYears(15)),
                onDateSelected = viewModel::updateDate,
            ),
            gender = GenderViewState(
                isVisible = features.isGenderEnabled(),
                showError = submitted && validation.gender?.isValid() == false,
                options = Gender.values().map { gender ->
                    SelectOption(resources.getGenderRes(gender)) { viewModel.updateGender(gender) }
                },
                selectedLabel = data.gender?.let(resources::getGenderRes) ?: -1,
            ),
            showWorkExperience = features.isWorkExperienceEnabled(),
            workExperiences = WorkExperiencesViewState(
                data.workHistory.hasNoExperience,
                data.workHistory.entries.map { entry ->
                    WorkExperiencesViewState.Entry(
                        entry,
                        industriesAndRoles.firstOrNull { it.roleId == entry.roleId && it.industryId == entry.industryId }
                            ?.roleName.orEmpty(),
                        listOfNotNull(entry.startDate, entry.endDate.takeUnless { entry.isCurrentJob })
                            .joinToString(" - ") { it.atZone(ZoneOffset.UTC).toLocalDate().format(profileDateFormatter()) },
                    )
                },
            ),
            currentJobTitle = section(
                data.role, validation.employment.error.takeIf { interaction.roleHasBeenFocused },
                viewModel::updateRole, viewModel::onRoleFieldFocused, viewModel::onRoleFocusLost,
            ),
            showCurrentJobStartDate = true,
            currentJobStartDate = data.startDate,
            onCurrentJobStartDateClick = {
                viewModel.updateStartDate(if (data.startDate.isEmpty()) LocalDate.now() else null)
            },
            jobTypeChoice = CheckboxSection(
                isVisible = features.isJobTypesEnabled(),
                isChecked = data.jobTypePreferences.size == JobTypePreference.values().size,
                options = JobTypePreference.values().map { preference ->
                    SelectableId(resources.getJobTypeRes(preference), preference in data.jobTypePreferences) {
                        // Toggles this preference through the view model. The section counts as
                        // fully checked only when the number of chosen preferences equals the
                        // number of JobTypePreference values.
                        viewModel.toggleSkill(preference)
                    }
                },
            ),
            showShiftAvailability = features.isShiftsEnabled(),
            shiftAvailability = ShiftAvailabilityViewState(
                flexible = data.shiftTime.flexible,
                slots = data.shiftTime.slots,
                onSlotChange = { slot ->
                    val slots = data.shiftTime.slots.toMutableSet().apply { if (!remove(slot)) add(slot) }
                    viewModel.updateShiftTime(SpecificShiftTime(false, ShiftAvailabilityViewState.SLOTS.filter { it in slots }))
                },
                onFlexibleChange = { flexible ->
                    viewModel.updateShiftTime(SpecificShiftTime(flexible, if (flexible) emptyList() else data.shiftTime.slots))
                },
            ),
            privacyChoice = ChoiceViewState(
                R.string.profile_form_privacy_title,
                listOf(
                    ChoiceOption(
                        R.string.profile_form_privacy_standard,
                        subtitleRes = R.string.profile_form_privacy_standard_subtitle,
                        descriptionRes = R.string.profile_form_privacy_standard_description,
                        id = R.id.profile_privacy_standard,
                    ),
                    ChoiceOption(
                        R.string.profile_form_privacy_hidden,
                        descriptionRes = R.string.profile_form_privacy_hidden_description,
                        id = R.id.profile_privacy_hidden,
                    ),
                ),
                { id -> viewModel.updateOptInState(id == R.id.profile_privacy_standard) },
                if (data.optIn) R.id.profile_privacy_standard else R.id.profile_privacy_hidden,
            ),
            resumeViewState = resumeState(viewModel, data),
            onResumeClick = viewModel::onChooseResumeClicked,
            onSecondaryClick = viewModel::onCancelClicked,
            onSubmit = viewModel::onSaveClicked,
            primaryButtonText = if (isEditing) R.string.save else R.string.profile_form_create_title,
        )
        // From here on, toUploadState and toCancelledUploadState return copies of this state with
        // only the résumé row replaced.
        content = state
        return state
    }

    /**
     * The latest upload row comes first, then the form's stored résumé shown as attached, then an
     * empty row.
     */
    private fun resumeState(viewModel: CreateEditProfileViewModel, data: ProfileFormData): ResumeViewState =
        uploadState ?: data.resume.uploadedResume?.let { attached(viewModel, it) } ?: ResumeViewState.Empty()

    /**
     * The attached row is given the choose-file action and the view model's cancelResumeUpload as
     * its two callbacks, with the attached label.
     */
    private fun attached(viewModel: CreateEditProfileViewModel, resume: Profile.Resume) = ResumeViewState.Attached(
        resume.fileName, viewModel::onChooseResumeClicked, viewModel::cancelResumeUpload, R.string.profile_form_resume_attached,
    )

    /**
     * The header holds the value and the error, where null means none is shown. The body holds the
     * change, focus-lost and focus callbacks.
     */
    private fun section(
        value: String,
        error: Int?,
        onValueChanged: (String) -> Unit,
        onFocused: () -> Unit,
        onFocusLost: () -> Unit,
    ) = FeedbackSection(
        FeedbackSection.FeedbackSectionHeader(value, error),
        FeedbackSection.FeedbackSectionBody(onValueChanged, onFocusLost, onFocused = onFocused),
    )

    /**
     * The display name is the default locale's name for the region code. The dialing code is
     * parsed as an Int after a leading plus is dropped, so "+44" gives 44.
     */
    private fun phoneCountry(country: Country) = PhoneNumberCountry(
        Locale("", country.code).displayCountry, country.code, country.dialingCode.removePrefix("+").toInt(), country.iconRes,
    )

    /**
     * Gives midnight of the date at UTC in epoch milliseconds, used for the date picker's bounds.
     * Example: 1900-01-01 gives a negative value because it falls before 1970.
     */
    private fun millis(date: LocalDate) = date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
}
