/*
 * Holds composable lambdas that draw the create/edit profile screen from hard-coded values, with
 * no live data behind them. The profile content lambda builds a view state for each field and
 * gathers them into one CreateEditProfileState.Content along with a fieldsOrder list. It then
 * passes that Content, a callout, a work-experience form state and an empty flow to
 * CreateEditProfileView. Every state object is built inside the lambda without remember, so each
 * composition rebuilds it and nothing is shared between calls. The callbacks are all empty
 * lambdas, so using the rendered screen changes nothing.
 */
package app.myprofile.roles

import com.dorvodex.android.R
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.myprofile.shifts.ShiftAvailabilityViewState
import app.profile.WorkExperiencesViewState
import app.util.DateConversions
import com.dorvodex.android.ng.domain.Country
import components.FeedbackSection
import design.CallOut
import form.WorkExperienceFormData
import java.time.LocalDate
import java.time.Month
import kotlinx.coroutines.flow.emptyFlow
import uistate.PhoneNumberCountry

/**
 * The date-of-birth bounds multiply epoch days by 24 * 60 * 60 * 1000 = 86,400,000 ms per day,
 * which gives UTC midnight. toEpochDay returns a Long, so the product stays in Long range. 1 Jan
 * 1900 is epoch day -25567, which gives -2,208,988,800,000 ms, and 1 Jan 2023 is day 19358, which
 * gives 1,672,531,200,000 ms. The displayed "24 Feb, 2020" is plain text and does not come from
 * these bounds. The work-experience start and end dates are built differently, through
 * DateConversions.toInstant. The fieldsOrder list holds 18 entries, from the callout first to the
 * form error last, and Content receives it alongside the individual field states.
 */
internal object CreateEditProfileSingletons {

    val secondaryButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.profile_form_cancel))
    }

    // Sample state rendered by the create/edit profile screen.
    val profileScreenContent: @Composable () -> Unit = {
        val firstName = FeedbackSection(
            FeedbackSection.FeedbackSectionHeader("Jack"),
            FeedbackSection.FeedbackSectionBody({}, onClearClick = {})
        )
        val lastName = FeedbackSection(
            FeedbackSection.FeedbackSectionHeader("Fruit"),
            FeedbackSection.FeedbackSectionBody({}, onClearClick = {})
        )
        val phone = FeedbackSection(
            FeedbackSection.FeedbackSectionHeader("0000000000000"),
            FeedbackSection.FeedbackSectionBody({}, onClearClick = {})
        )
        val address = FeedbackSection(
            FeedbackSection.FeedbackSectionHeader("New York, NY"),
            FeedbackSection.FeedbackSectionBody({}, onClearClick = {})
        )
        val jobTitle = FeedbackSection(
            FeedbackSection.FeedbackSectionHeader("Software Engineer"),
            FeedbackSection.FeedbackSectionBody({}, onClearClick = {})
        )
        val availability = ShiftAvailabilityViewState(onSlotChange = {}, onFlexibleChange = {})
        val privacyChoice = ChoiceViewState(
            R.string.profile_form_privacy_standard,
            listOf(
                ChoiceOption(
                    labelRes = R.string.profile_form_privacy_standard,
                    subtitleRes = R.string.profile_form_privacy_standard_subtitle,
                    descriptionRes = R.string.profile_form_privacy_standard_description,
                    id = R.id.profile_privacy_standard
                ),
                ChoiceOption(labelRes = R.string.profile_form_privacy_hidden, descriptionRes = R.string.profile_form_privacy_hidden_description, id = R.id.profile_privacy_hidden)
            ),
            {}
        )
        val workRightsChoice = ChoiceViewState(
            R.string.profile_form_work_rights_eligible,
            listOf(
                ChoiceOption(labelRes = R.string.profile_form_work_rights_eligible, labelArgs = listOf(R.string.country_au), id = R.id.profile_work_rights_eligible),
                ChoiceOption(labelRes = R.string.profile_form_work_rights_sponsorship, labelArgs = listOf(R.string.country_au), id = R.id.profile_work_rights_sponsorship)
            ),
            {}
        )
        val highestEducation = HighestEducationViewState(
            true,
            true,
            listOf(SelectOption(R.string.profile_form_highest_education_bachelor) {}, SelectOption(R.string.profile_form_highest_education_diploma) {}),
            R.string.profile_form_highest_education_bachelor
        )
        val gender = GenderViewState(
            true,
            true,
            listOf(
                SelectOption(R.string.profile_form_gender_male) {},
                SelectOption(R.string.profile_form_gender_female) {},
                SelectOption(R.string.profile_form_gender_other) {}
            ),
            R.string.profile_form_gender_male
        )
        val resume = ResumeViewState.Attached("JackFruit Resume.pdf", {}, {}, R.string.profile_form_resume_attached)
        val phoneCountry = PhoneNumberCountry("Australia", "au", 61, Country.AU.iconRes)
        val aboutMe = FeedbackSection(
            FeedbackSection.FeedbackSectionHeader(
                "I am a software engineer with 5 years of experience in Android development."
            ),
            FeedbackSection.FeedbackSectionBody({}, onClearClick = {})
        )
        val rolePreferences = RolePreferencesSearchFieldViewState(
            null,
            listOf(
                RolePreferencesSearchFieldViewState.RolePreference("Software Engineer") {},
                RolePreferencesSearchFieldViewState.RolePreference("Software Developer") {}
            )
        ) {}
        val minDateMillis = LocalDate.of(1900, Month.JANUARY, 1).toEpochDay() * 24 * 60 * 60 * 1000
        val maxDateMillis = LocalDate.of(2023, Month.JANUARY, 1).toEpochDay() * 24 * 60 * 60 * 1000
        val dateOfBirthPicker = DobViewState(false, true, "24 Feb, 2020", minDateMillis, maxDateMillis) {}
        val sections = listOf(
            FieldType.CallOut, FieldType.FirstName, FieldType.LastName, FieldType.Phone,
            FieldType.Address, FieldType.AboutMe, FieldType.Citizenship, FieldType.WorkRights,
            FieldType.HighestEducation, FieldType.DateOfBirth, FieldType.WorkExperience,
            FieldType.JobType, FieldType.RolePreferences, FieldType.ShiftAvailability,
            FieldType.Privacy, FieldType.Resume, FieldType.FormControl, FieldType.FormError
        )
        val checkboxSection = CheckboxSection(
            true,
            true,
            listOf(
                SelectableId(R.string.profile_form_job_type_part_time, true) {},
                SelectableId(R.string.profile_form_job_type_full_time, false) {},
                SelectableId(R.string.profile_form_job_type_casual, false) {}
            )
        )
        val citizenship = CitizenshipViewState(
            true,
            true,
            listOf(DropdownOption("au", "Australia"), DropdownOption("us", "United States")),
            "Australia",
            onSelected = {}
        )
        val form = CreateEditProfileState.Content(
            fieldsOrder = sections,
            firstName = firstName,
            lastName = lastName,
            phone = phone,
            phoneCountryCodes = listOf(phoneCountry),
            phoneCountryCode = phoneCountry,
            address = address,
            addressSuggestions = emptyList(),
            onAddressSuggestionClick = {},
            isAddressSearching = false,
            onCurrentLocationResult = {},
            showRolePreferences = true,
            rolePreferences = rolePreferences,
            showAboutMe = true,
            aboutMe = aboutMe,
            citizenshipView = citizenship,
            workRightsLabel = R.string.country_au,
            workRightsChoice = workRightsChoice,
            highestEducation = highestEducation,
            dobView = dateOfBirthPicker,
            gender = gender,
            showWorkExperience = false,
            workExperiences = WorkExperiencesViewState(false, emptyList()),
            currentJobTitle = jobTitle,
            showCurrentJobStartDate = true,
            currentJobStartDate = "February 08, 2023",
            onCurrentJobStartDateClick = {},
            jobTypeChoice = checkboxSection,
            showShiftAvailability = true,
            shiftAvailability = availability,
            privacyChoice = privacyChoice,
            resumeViewState = resume,
            onResumeClick = {},
            onSecondaryClick = {},
            onSubmit = {},
            primaryButtonText = R.string.profile_form_create_title
        )
        val message = CallOut(R.string.profile_form_callout)
        val startDate = DateConversions.toInstant(LocalDate.of(2021, Month.AUGUST, 12))
        val endDate = DateConversions.toInstant(LocalDate.of(2023, Month.JULY, 23))
        val roleCategories = listOf(
            WorkExperienceFormData.Industry(
                "1",
                "Software",
                listOf(WorkExperienceFormData.Role("1", "Software Engineer"), WorkExperienceFormData.Role("2", "Software Developer"))
            ),
            WorkExperienceFormData.Industry(
                "2",
                "Hardware",
                listOf(WorkExperienceFormData.Role("1", "Hardware Engineer"), WorkExperienceFormData.Role("2", "Hardware Developer"))
            )
        )
        val workExperience = CreateEditWorkExperienceViewState(
            isEditingExperience = false,
            jobTitle = FeedbackSection(FeedbackSection.FeedbackSectionHeader(""), FeedbackSection.FeedbackSectionBody({})),
            industries = roleCategories,
            onIndustrySelected = {},
            onJobTitleSelected = {},
            companyName = FeedbackSection(FeedbackSection.FeedbackSectionHeader(""), FeedbackSection.FeedbackSectionBody({})),
            isCurrentJob = false,
            onIsCurrentJobToggle = {},
            startExperienceDate = startDate,
            endExperienceDate = endDate,
            onStartDateChange = {},
            onEndDateChange = {},
            workSummary = FeedbackSection(FeedbackSection.FeedbackSectionHeader(""), FeedbackSection.FeedbackSectionBody({})),
            onSaveExperienceClick = {},
            onEditExperienceClick = {},
            onDeleteExperienceClick = {},
            onSelectMatchingRoleClick = {},
            onClearRoleSelectionClick = {}
        )
        CreateEditProfileView(form, message, workExperience, {}, {}, { _, _, _ -> }, emptyFlow())
    }
}
