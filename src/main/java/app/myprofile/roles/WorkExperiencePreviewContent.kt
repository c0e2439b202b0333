/*
 * Builds a fixed sample view state and renders WorkExperienceScreen with it. Every callback is an
 * empty lambda wrapped in remember, so each call site keeps one instance across recompositions.
 * The text fields are FeedbackSection values with no-op change handlers, and a single industry
 * fills the selection data.
 */
package app.myprofile.roles

import com.dorvodex.android.R

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import components.FeedbackSection
import app.util.DateConversions
import form.WorkExperienceFormData
import java.time.Instant
import java.time.LocalDate
import java.time.Month

object WorkExperiencePreviewContent {
    // Sample state for showing the work experience screen with no-op callbacks.
    @Composable
    fun content() {
        // The job title gets a non-empty header, while the company name and summary below get
        // empty ones, so the sample covers both a filled and an empty header.
        val jobTitle = FeedbackSection(
            FeedbackSection.FeedbackSectionHeader("B"),
            FeedbackSection.FeedbackSectionBody(
                onValueChanged = remember { { _: String -> } }
            )
        )
        // One industry with three roles, each given as an id and a name, gives the industry and
        // role pickers something to list.
        val industries = listOf(
            WorkExperienceFormData.Industry(
                "1",
                "Accounting",
                listOf(
                    WorkExperienceFormData.Role(
                        "1",
                        "Accounting"
                    ),
                    WorkExperienceFormData.Role(
                        "2",
                        "Accounting Manager"
                    ),
                    WorkExperienceFormData.Role(
                        "3",
                        "Accounting Supervisor"
                    )
                )
            )
        )
        // The explicit parameter types let these empty lambdas fit the String, Boolean and Instant
        // callback slots of the view state.
        val onIndustrySelected = remember { { _: String -> } }
        val onJobTitleSelected = remember { { _: String -> } }
        val companyName = FeedbackSection(
            FeedbackSection.FeedbackSectionHeader(""),
            FeedbackSection.FeedbackSectionBody(
                onValueChanged = remember { { _: String -> } }
            )
        )
        val onIsCurrentJobToggle = remember { { _: Boolean -> } }
        // Start and end are built from the same local date and both pass through
        // DateConversions.toInstant, so the sample date range has zero length.
        val startExperienceDate = LocalDate.of(2021, Month.AUGUST, 12)
            .let(DateConversions::toInstant)
        val endExperienceDate = LocalDate.of(2021, Month.AUGUST, 12)
            .let(DateConversions::toInstant)
        val onStartDateChange = remember { { _: Instant -> } }
        val onEndDateChange = remember { { _: Instant -> } }
        val workSummary = FeedbackSection(
            FeedbackSection.FeedbackSectionHeader(""),
            FeedbackSection.FeedbackSectionBody(
                onValueChanged = remember { { _: String -> } }
            )
        )
        // isEditingExperience is false, both selections use default SelectedOption values,
        // isCurrentJob is false and the required-field message is set, which gives the state of a
        // new entry that shows an industry error.
        WorkExperienceScreen(
            viewState = CreateEditWorkExperienceViewState(
                isEditingExperience = false,
                jobTitle = jobTitle,
                industries = industries,
                selectedIndustry = SelectedOption(),
                selectedIndustryErrorMessage = R.string.ui_condition_required,
                onIndustrySelected = onIndustrySelected,
                selectedRole = SelectedOption(),
                onJobTitleSelected = onJobTitleSelected,
                companyName = companyName,
                isCurrentJob = false,
                onIsCurrentJobToggle = onIsCurrentJobToggle,
                startExperienceDate = startExperienceDate,
                endExperienceDate = endExperienceDate,
                onStartDateChange = onStartDateChange,
                onEndDateChange = onEndDateChange,
                workSummary = workSummary,
                onSaveExperienceClick = remember { { } },
                onEditExperienceClick = remember { { } },
                onDeleteExperienceClick = remember { { } },
                onSelectMatchingRoleClick = remember { { } },
                onClearRoleSelectionClick = remember { { } }
            )
        )
    }
}
