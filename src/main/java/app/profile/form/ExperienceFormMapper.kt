/*
 * Builds the view state for the work-experience create/edit screen from the form data, its
 * validation result and the record of which fields the user has touched. Industry results are
 * flattened into form industries with their roles, and each selection becomes an id/text pair.
 * Every screen callback is a method reference on the view model, so user input goes straight back
 * to it. Validation errors reach the state only once the matching field has been focused or the
 * form has been submitted.
 */
package app.profile.form

import components.FeedbackSection
import form.WorkExperienceFormData as ExperienceFormData
import form.ExperienceFormValidation
import app.myprofile.roles.CreateEditWorkExperienceViewState
import app.myprofile.roles.SelectedOption
import app.profile.FilteredIndustries as FilteredIndustryResult
import com.dorvodex.android.features.myprofile.presentation.WorkExperienceFieldsInteractionState
import com.dorvodex.android.features.myprofile.presentation.WorkExperienceViewModel
import javax.inject.Inject

/**
 * Has no constructor dependencies and holds no state, so one injected instance can serve any
 * number of createState calls.
 */
class ExperienceFormMapper @Inject constructor() {
  /**
   * A null result or a null industries list both give an empty list; otherwise each industry keeps
   * its id and display name and carries its roles as id/display-name pairs.
   */
  private fun mapSections(filteredIndustryResult: FilteredIndustryResult?): List<ExperienceFormData.Industry> {
    return filteredIndustryResult?.industries?.map { industry ->
      ExperienceFormData.Industry(
        industry.id,
        industry.displayName,
        industry.roles.map { ExperienceFormData.Role(it.id, it.displayName) }
      )
    } ?: emptyList()
  }

  /**
   * Each error is kept only when its gate flag is true, otherwise it becomes null. For example, a
   * set roleError with formSubmitted false yields a null selectedRoleErrorMessage.
   */
  fun createState(
    viewModel: WorkExperienceViewModel,
    formData: ExperienceFormData,
    filteredIndustries: FilteredIndustryResult?,
    formValidation: ExperienceFormValidation,
    fieldInteractionState: WorkExperienceFieldsInteractionState
  ): CreateEditWorkExperienceViewState {
    // A missing industry or role gives empty id and text through orEmpty. Job-title focus loss
    // calls submitForm, while company-name focus loss calls showCompanyNameError. The work summary
    // never carries an error.
    return CreateEditWorkExperienceViewState(
      isEditingExperience = formData.isEditing,

      jobTitle = FeedbackSection(
        header = FeedbackSection.FeedbackSectionHeader(
          value = formData.jobTitle,
          error = formValidation.jobTitleError.takeIf { fieldInteractionState.jobTitleHasBeenFocused }
        ),
        body = FeedbackSection.FeedbackSectionBody(
          onValueChanged = viewModel::setJobTitle,
          onFocusLost = viewModel::submitForm
        )
      ),

      industries = mapSections(filteredIndustries),
      selectedIndustry = SelectedOption(
        id = formData.industry?.id.orEmpty(),
        text = formData.industry?.name.orEmpty()
      ),
      selectedIndustryErrorMessage = formValidation.industryError.takeIf { fieldInteractionState.formSubmitted },
      onIndustrySelected = viewModel::selectIndustry,
      selectedRole = SelectedOption(
        id = formData.role?.id.orEmpty(),
        text = formData.role?.name.orEmpty()
      ),
      selectedRoleErrorMessage = formValidation.roleError.takeIf { fieldInteractionState.formSubmitted },
      onJobTitleSelected = viewModel::selectRole,

      companyName = FeedbackSection(
        header = FeedbackSection.FeedbackSectionHeader(
          value = formData.companyName,
          error = formValidation.companyNameError.takeIf { fieldInteractionState.companyNameHasBeenFocused }
        ),
        body = FeedbackSection.FeedbackSectionBody(
          onValueChanged = viewModel::setCompany,
          onFocusLost = viewModel::showCompanyNameError
        )
      ),

      isCurrentJob = formData.isCurrentJob,
      startExperienceDate = formData.startDate,
      endExperienceDate = formData.endDate,
      onIsCurrentJobToggle = viewModel::setCurrentlyWorking,
      onStartDateChange = viewModel::setStartDate,
      onEndDateChange = viewModel::setEndDate,
      dateErrorMessage = formValidation.dateError.takeIf { fieldInteractionState.dateHasBeenFocused },

      workSummary = FeedbackSection(
        header = FeedbackSection.FeedbackSectionHeader(
          value = formData.description
        ),
        body = FeedbackSection.FeedbackSectionBody(
          onValueChanged = viewModel::setDescription
        )
      ),

      onSaveExperienceClick = viewModel::saveExperience,
      onEditExperienceClick = viewModel::updateExperience,
      onDeleteExperienceClick = viewModel::removeExperience,
      onSelectMatchingRoleClick = viewModel::emitSelectionEvent,
      onClearRoleSelectionClick = viewModel::clearSelection
    )
  }
}
