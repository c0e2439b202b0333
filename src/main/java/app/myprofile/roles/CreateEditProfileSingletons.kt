package app.myprofile.roles

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.profile.LanguagesState
import dates.toInstant
import components.FeedbackSection
import java.time.LocalDate
import java.time.Month
import kotlinx.coroutines.flow.emptyFlow
import sections.AvailabilityState
import sections.RoleCatalog
import banner.StatusKind
import status.StatusMessage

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
        val availability = AvailabilityState(onSlotChange = {}, onFlexibleChange = {})
        val firstChoiceGroup = ChoiceGroup(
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
        val secondChoiceGroup = ChoiceGroup(
            2131952274,
            listOf(
                ChoiceOption(labelRes = 2131952274, labelArgs = listOf(2131951797), id = 2131362294),
                ChoiceOption(labelRes = 2131952275, labelArgs = listOf(2131951797), id = 2131362295)
            ),
            {}
        )
        val selectSection = SelectSection(
            true,
            true,
            listOf(SelectSection.Item(2131952200) {}, SelectSection.Item(2131952201) {}),
            2131952200
        )
        val choiceSection = ChoiceSection(
            true,
            true,
            listOf(
                ChoiceSection.Item(2131952196) {},
                ChoiceSection.Item(2131952195) {},
                ChoiceSection.Item(2131952197) {}
            ),
            2131952196
        )
        val resume = ResumeState.Attached("JackFruit Resume.pdf", {}, {}, 2131952343)
        val phoneCountry = PhoneCountry("Australia", "au", 61, Country.AU.flag)
        val aboutMe = FeedbackSection(
            FeedbackSection.FeedbackSectionHeader(
                "I am a software engineer with 5 years of experience in Android development."
            ),
            FeedbackSection.FeedbackSectionBody({}, onClearClick = {})
        )
        val languages = LanguagesState(false, ArrayList(), null)
        val rolePreferences = RoleSuggestions(
            null,
            listOf(RoleSuggestion("Software Engineer") {}, RoleSuggestion("Software Developer") {})
        ) {}
        val minDateMillis = LocalDate.of(1900, Month.JANUARY, 1).toEpochDay() * 24 * 60 * 60 * 1000
        val maxDateMillis = LocalDate.of(2023, Month.JANUARY, 1).toEpochDay() * 24 * 60 * 60 * 1000
        val dateOfBirthPicker = BirthDatePicker(false, true, "24 Feb, 2020", minDateMillis, maxDateMillis) {}
        val sections = listOf(
            ProfileSection.CallOut, ProfileSection.FirstName, ProfileSection.LastName, ProfileSection.Phone,
            ProfileSection.Address, ProfileSection.AboutMe, ProfileSection.Citizenship, ProfileSection.WorkRights,
            ProfileSection.HighestEducation, ProfileSection.DateOfBirth, ProfileSection.WorkExperience,
            ProfileSection.JobType, ProfileSection.RolePreferences, ProfileSection.ShiftAvailability,
            ProfileSection.Privacy, ProfileSection.Resume, ProfileSection.FormControl, ProfileSection.FormError
        )
        val checkboxSection = CheckboxSection(
            true,
            true,
            listOf(
                CheckboxItem(2131952209, true) {},
                CheckboxItem(2131952208, false) {},
                CheckboxItem(2131952206, false) {}
            )
        )
        val citizenship = CountryPicker(
            true,
            true,
            listOf(CountryOption("au", "Australia"), CountryOption("us", "United States")),
            "Australia",
            onCountrySelected = {}
        )
        val form = CreateEditProfileUiState.Form(
            sections,
            firstName,
            lastName,
            phone,
            address,
            jobTitle,
            true,
            firstChoiceGroup,
            secondChoiceGroup,
            checkboxSection,
            selectSection,
            choiceSection,
            "February 08, 2023",
            2131951797,
            false,
            resume,
            {},
            {},
            true,
            emptyList(),
            phoneCountry,
            isAvailabilityVisible = true,
            availability = availability,
            isAboutMeVisible = true,
            aboutMe = aboutMe,
            onDateOfBirthChange = {},
            dateOfBirthPicker = dateOfBirthPicker,
            citizenship = citizenship,
            languages = languages,
            isRolePreferencesVisible = true,
            rolePreferences = rolePreferences,
            isLoading = false,
            submitLabelRes = 2131952181
        )
        val message = StatusMessage(messageRes = 2131952167, kind = StatusKind.Info)
        val startDate = LocalDate.of(2021, Month.AUGUST, 12).toInstant()
        val endDate = LocalDate.of(2023, Month.JULY, 23).toInstant()
        val roleCategories = listOf(
            RoleCatalog.Category(
                "1",
                "Software",
                listOf(RoleCatalog.Role("1", "Software Engineer"), RoleCatalog.Role("2", "Software Developer"))
            ),
            RoleCatalog.Category(
                "2",
                "Hardware",
                listOf(RoleCatalog.Role("1", "Hardware Engineer"), RoleCatalog.Role("2", "Hardware Developer"))
            )
        )
        val workExperience = WorkExperienceEditor(
            false,
            FeedbackSection("", FeedbackSection.FeedbackSectionBody({})),
            roleCategories,
            onCategorySelected = {},
            onRoleSelected = {},
            company = FeedbackSection("", FeedbackSection.FeedbackSectionBody({})),
            isCurrentRole = false,
            onCurrentRoleChange = {},
            startDate = startDate,
            endDate = endDate,
            onStartDateChange = {},
            onEndDateChange = {},
            description = FeedbackSection("", FeedbackSection.FeedbackSectionBody({})),
            onSaveClick = {},
            onCancelClick = {},
            onDeleteClick = {},
            onStartDateClick = {},
            onEndDateClick = {}
        )
        CreateEditProfileView(form, message, workExperience, {}, {}, { _, _, _ -> }, emptyFlow())
    }
}
