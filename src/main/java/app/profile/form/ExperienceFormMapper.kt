package app.profile.form

import components.FeedbackSection
import form.ExperienceFormData
import form.ExperienceFormValidation
import app.myprofile.roles.CreateEditWorkExperienceViewState
import roles.SelectedItem
import industry.FilteredIndustryResult
import com.dorvodex.android.features.myprofile.presentation.WorkExperienceFieldsInteractionState
import com.dorvodex.android.features.myprofile.presentation.WorkExperienceViewModel

class ExperienceFormMapper {
  /**
   * A null result, or one with no industries, gives an empty list rather than null, so the
   * industry picker always gets a list to show.
   */
  private fun mapSections(filteredIndustryResult: FilteredIndustryResult?): List<ExperienceFormData.Industry> {
    return filteredIndustryResult?.industries?.map { industry ->
      ExperienceFormData.Industry(
        industry.industryId,
        industry.industryName,
        industry.roles.map { ExperienceFormData.Role(it.roleId, it.roleName) }
      )
    } ?: emptyList()
  }

  /**
   * Builds a new view state from the current form data on each call, passing view-model method
   * references as the callbacks; nothing is cached between calls.
   */
  fun createState(
    viewModel: WorkExperienceViewModel,
    formData: ExperienceFormData,
    filteredIndustries: FilteredIndustryResult?,
    formValidation: ExperienceFormValidation,
    fieldInteractionState: WorkExperienceFieldsInteractionState
  ): CreateEditWorkExperienceViewState {
    // Field errors are shown only once the user has touched that field: job title and company name
    // after focus, dates after date focus, and industry and role only after a submit attempt, so a
    // fresh form opens with no errors.
    return CreateEditWorkExperienceViewState(
      isEditMode = formData.isEditingExperience,

      jobTitleSection = FeedbackSection(
        header = FeedbackSection.FeedbackSectionHeader(
          value = formData.jobTitle,
          error = formValidation.jobTitleError.takeIf { fieldInteractionState.jobTitleHasBeenFocused }
        ),
        body = FeedbackSection.FeedbackSectionBody(
          onValueChanged = viewModel::onRoleJobTitleChanged,
          onFocusLost = viewModel::onRoleTitleFocusLost
        )
      ),

      industriesSection = mapSections(filteredIndustries),
      selectedIndustry = SelectedItem(
        id = formData.industry?.id.orEmpty(),
        title = formData.industry?.name.orEmpty()
      ),
      industryError = formValidation.industryError.takeIf { fieldInteractionState.formSubmitted },
      onIndustrySelected = viewModel::onRoleIndustrySelected,
      selectedRole = SelectedItem(
        id = formData.role?.id.orEmpty(),
        title = formData.role?.name.orEmpty()
      ),
      roleError = formValidation.roleError.takeIf { fieldInteractionState.formSubmitted },
      onRoleSelected = viewModel::onRoleJobTitleSelected,

      companyNameSection = FeedbackSection(
        header = FeedbackSection.FeedbackSectionHeader(
          value = formData.companyName,
          error = formValidation.companyNameError.takeIf { fieldInteractionState.companyNameHasBeenFocused }
        ),
        body = FeedbackSection.FeedbackSectionBody(
          onValueChanged = viewModel::onRoleCompanyNameChanged,
          onFocusLost = viewModel::onRoleCompanyNameFocusLost
        )
      ),

      isCurrentlyWorking = formData.isCurrentJob,
      startDate = formData.startDate,
      endDate = formData.endDate,
      onCurrentlyWorkingChanged = viewModel::onIsCurrentJobToggle,
      onStartDateChange = viewModel::onRoleStartDateChanged,
      onEndDateChange = viewModel::onRoleEndDateChanged,
      dateError = formValidation.dateError.takeIf { fieldInteractionState.dateHasBeenFocused },

      descriptionSection = FeedbackSection(
        header = FeedbackSection.FeedbackSectionHeader(
          title = formData.description
        ),
        body = FeedbackSection.FeedbackSectionBody(
          onValueChanged = viewModel::onRoleWorkSummaryChanged,
          onFocusLost = viewModel::onRoleWorkSummaryFocusLost
        )
      ),

      onSaveClick = viewModel::onSaveExperienceClicked,
      onEditClick = viewModel::onUpdateExperienceClicked,
      onDeleteClick = viewModel::onDeleteExperienceClicked,
      onSelection = viewModel::onSelectMatchingRoleClicked,
      dismissSelection = viewModel::onClearSelectedRoleClicked
    )
  }
}
