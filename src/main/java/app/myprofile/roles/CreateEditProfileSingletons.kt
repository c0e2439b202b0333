package app.myprofile.roles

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
 * Fixed sample values for rendering the create/edit profile screen without a view model. Every
 * callback is a no-op, so interacting with the rendered screen changes nothing.
 */
internal object CreateEditProfileSingletons {

    /**
     * Content for a secondary button, taking the button's RowScope as receiver so the label sits
     * inside the button row. The label comes from a string resource looked up at composition time.
     */
    val secondaryButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131952159))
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
        val firstChoiceGroup = ChoiceViewState(
            2131952219,
            listOf(
                ChoiceOption(
                    labelRes = 2131952219,
                    subtitleRes = 2131952221,
                    descriptionRes = 2131952220,
                    id = 2131362279
                ),
                ChoiceOption(labelRes = 2131952216, descriptionRes = 2131952217, id = 2131362278)
            ),
            {}
        )
        val secondChoiceGroup = ChoiceViewState(
            2131952274,
            listOf(
                ChoiceOption(labelRes = 2131952274, labelArgs = listOf(2131951797), id = 2131362294),
                ChoiceOption(labelRes = 2131952275, labelArgs = listOf(2131951797), id = 2131362295)
            ),
            {}
        )
        val selectSection = HighestEducationViewState(
            true,
            true,
            listOf(SelectOption(2131952200) {}, SelectOption(2131952201) {}),
            2131952200
        )
        val choiceSection = GenderViewState(
            true,
            true,
            listOf(
                SelectOption(2131952196) {},
                SelectOption(2131952195) {},
                SelectOption(2131952197) {}
            ),
            2131952196
        )
        val resume = ResumeViewState.Attached("JackFruit Resume.pdf", {}, {}, 2131952343)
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
                SelectableId(2131952209, true) {},
                SelectableId(2131952208, false) {},
                SelectableId(2131952206, false) {}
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
            workRightsLabel = 2131951797,
            workRightsChoice = secondChoiceGroup,
            highestEducation = selectSection,
            dobView = dateOfBirthPicker,
            gender = choiceSection,
            showWorkExperience = false,
            workExperiences = WorkExperiencesViewState(false, emptyList()),
            currentJobTitle = jobTitle,
            showCurrentJobStartDate = true,
            currentJobStartDate = "February 08, 2023",
            onCurrentJobStartDateClick = {},
            jobTypeChoice = checkboxSection,
            showShiftAvailability = true,
            shiftAvailability = availability,
            privacyChoice = firstChoiceGroup,
            resumeViewState = resume,
            onResumeClick = {},
            onSecondaryClick = {},
            onSubmit = {},
            primaryButtonText = 2131952181
        )
        val message = CallOut(2131952167)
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
