/*
 * Holds the state of the form that creates or edits one work experience: field contents,
 * selections, dates, error messages and the callbacks the UI calls on user input. It is an
 * immutable data class, so an update means building a new instance, for example with copy().
 */
package app.myprofile.roles

import components.FeedbackSection
import form.WorkExperienceFormData
import java.time.Instant

/**
 * Selections default to an empty SelectedOption and error fields to null. Dates are nullable until
 * chosen, but the change callbacks receive a non-null Instant. Because lambdas are properties,
 * equality also compares callback instances.
 */
data class CreateEditWorkExperienceViewState (
    val isEditingExperience: Boolean,
    val jobTitle: FeedbackSection,
    val industries: List<WorkExperienceFormData.Industry>,
    val selectedIndustry: SelectedOption = SelectedOption(),
    val selectedIndustryErrorMessage: Int? = null,
    val onIndustrySelected: Function1<String, Unit>,
    val selectedRole: SelectedOption = SelectedOption(),
    val selectedRoleErrorMessage: Int? = null,
    val onJobTitleSelected: Function1<String, Unit>,
    val companyName: FeedbackSection,
    val isCurrentJob: Boolean,
    val onIsCurrentJobToggle: Function1<Boolean, Unit>,
    val startExperienceDate: Instant?,
    val endExperienceDate: Instant?,
    val onStartDateChange: Function1<Instant, Unit>,
    val onEndDateChange: Function1<Instant, Unit>,
    val dateErrorMessage: Int? = null,
    val workSummary: FeedbackSection,
    val onSaveExperienceClick: Function0<Unit>,
    val onEditExperienceClick: Function0<Unit>,
    val onDeleteExperienceClick: Function0<Unit>,
    val onSelectMatchingRoleClick: Function0<Unit>,
    val onClearRoleSelectionClick: Function0<Unit>,
)
