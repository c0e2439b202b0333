/*
 * Holds the form for adding or editing one work-experience entry of a profile and turns each
 * change into a fresh view state. Every setter changes the mutable form data or the
 * field-interaction flags, then calls refreshState. refreshState writes the form and selected
 * index to the SavedStateHandle and publishes a mapper-built state with a new validation result.
 * initialize must run before any setter, since parent and savedStateHandle are lateinit; it also
 * starts the locale-driven fetch of industries and roles. Save, update, remove and cancel pass
 * results to the parent view model, emit Back on events and reset the form.
 */
package com.dorvodex.android.features.myprofile.presentation

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import form.WorkExperienceFormData
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.profile.form.ExperienceFormMapper
import app.profile.FilteredIndustry
import app.profile.FilteredIndustries as IndustriesAndRoles
import profile.ProfileItem
import app.profile.ProfileRolesFetcher
import validation.ExperienceValidator
import app.myprofile.roles.CreateEditWorkExperienceViewState
import java.time.Instant
import java.util.Locale
import javax.inject.Inject

class WorkExperienceViewModel @Inject constructor(
    private val mapper: ExperienceFormMapper,
    private val validator: ExperienceValidator,
    private val getIndustriesAndRoles: ProfileRolesFetcher
) {

    private var formData = WorkExperienceFormData()
    private var formFlags = WorkExperienceFieldsInteractionState()
    private val locale = MutableStateFlow(Locale.getDefault())
    private var industries: IndustriesAndRoles? = null
    /**
     * Position in the parent's list that updateExperience and removeExperience act on; set by
     * loadExperience or restored in initialize.
     */
    private var selectedIndex: Int = 0
    private lateinit var parent: CreateEditProfileViewModel
    private lateinit var savedStateHandle: SavedStateHandle
    /**
     * Built during construction, so formData, formFlags and industries must be declared above it.
     * It bypasses refreshState because savedStateHandle is not set yet, and writing to it would
     * throw.
     */
    private val uiState = mutableStateOf(
        mapper.createState(
            this,
            formData,
            filteredIndustries = industries,
            formValidation = validate(),
            fieldInteractionState = formFlags
        )
    )

    /**
     * With no replay and one extra slot that drops the oldest event, tryEmit never fails. Only the
     * newest pending event is kept for a slow collector, and events emitted while nobody collects
     * are lost.
     */
    val events = MutableSharedFlow<RoleSelectionEvent>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun onResume() {
        refreshState()
    }

    private fun resetFormData() {
        formData = WorkExperienceFormData()
        formFlags = WorkExperienceFieldsInteractionState()
        refreshState()
    }

    /**
     * A Compose snapshot state, so composables reading the value recompose when it is replaced.
     */
    private fun publishState(state: CreateEditWorkExperienceViewState) {
        uiState.value = state
    }

    /**
     * Throws if called before initialize, because savedStateHandle is lateinit.
     */
    private fun saveState() {
        savedStateHandle["work_experience_form_data"] = formData
        savedStateHandle["work_experience_selected_index"] = selectedIndex
    }

    private fun refreshState() {
        saveState()
        publishState(
            mapper.createState(
                this,
                formData,
                filteredIndustries = industries,
                formValidation = validate(),
                fieldInteractionState = formFlags
            )
        )
    }

    /**
     * Called only after validation passes; still throws if industry, role or start date is null.
     */
    private fun buildExperience(): ProfileItem.WorkExperience {
        val industry = requireNotNull(formData.industry)
        val role = requireNotNull(formData.role)
        return ProfileItem.WorkExperience(
            companyName = formData.companyName,
            industryId = industry.id,
            roleId = role.id,
            jobTitle = formData.jobTitle,
            startDate = formData.startDate!!,
            isCurrentJob = formData.isCurrentJob,
            endDate = formData.endDate,
            description = formData.description
        )
    }

    /**
     * Copies a fetched industry and all its roles into the form's own types; a null industry gives
     * null.
     */
    private fun toIndustryForm(industry: FilteredIndustry?): WorkExperienceFormData.Industry? {
        return industry?.let {
            WorkExperienceFormData.Industry(
                it.id,
                it.displayName,
                it.roles.map { role ->
                    WorkExperienceFormData.Role(
                        role.id,
                        role.displayName
                    )
                }
            )
        }
    }

    /**
     * Gives null while industries have not been fetched yet or when no industry has this id.
     */
    private fun findIndustryForm(industryId: String): WorkExperienceFormData.Industry? =
        toIndustryForm(industries?.industries?.find { it.id == industryId })

    private fun validate() = validator.validate(formData)

    fun getUiState(): CreateEditWorkExperienceViewState = uiState.value

    fun setJobTitle(newValue: String) {
        formData.jobTitle = newValue
        // Clearing the title also drops the industry and role choice.
        if (newValue.isEmpty()) {
            formData.industry = null
            formData.role = null
        }
        refreshState()
    }

    fun selectRole(roleId: String) {
        // Looks only among the selected industry's roles, so an unknown id or a missing industry
        // leaves the role null.
        val role = formData.industry?.roles?.find { it.id == roleId }
        formData.role = role
        refreshState()
    }

    fun setStartDate(instant: Instant?) {
        // Reads isCurrentJob from the last published state, not from formData; the date field is
        // marked touched only for a current job.
        if (getUiState().isCurrentJob) {
            formFlags = formFlags.copy(dateHasBeenFocused = true)
        }
        formData.startDate = instant
        refreshState()
    }

    fun submitForm() {
        // Marks the job title as touched so the refreshed state can show its error.
        formFlags = formFlags.copy(jobTitleHasBeenFocused = true)
        refreshState()
    }

    fun setDescription(newValue: String) {
        formData.description = newValue
        refreshState()
    }

    fun saveExperience() {
        // Marks every field as touched, so the refreshed state shows all validation errors at
        // once. Nothing is added unless the re-check inside the coroutine passes.
        formFlags = WorkExperienceFieldsInteractionState.allTrue()
        refreshState()
        parent.viewModelScope.launch {
            if (validate().isValid()) {
                // Create WorkExperience from form data
                parent.addWorkExperience(buildExperience())

                // Clear form data
                events.tryEmit(RoleSelectionEvent.Back)
                resetFormData()
            }
        }
    }

    fun emitSelectionEvent() {
        // An empty string stands for "nothing selected" in either id.
        val role = formData.role?.id ?: ""
        val industry = formData.industry?.id ?: ""
        events.tryEmit(RoleSelectionEvent.SelectMatchingRole(role, industry))
    }

    fun updateExperience() {
        formFlags = WorkExperienceFieldsInteractionState.allTrue()
        refreshState()
        parent.viewModelScope.launch {
            if (validate().isValid()) {
                // Create WorkExperience from form data
                parent.replaceWorkExperience(
                    selectedIndex,
                    buildExperience()
                )

                // Clear form data
                events.tryEmit(RoleSelectionEvent.Back)
                resetFormData()
            }
        }
    }

    fun initialize(parent: CreateEditProfileViewModel, savedStateHandle: SavedStateHandle) {
        this.parent = parent
        this.savedStateHandle = savedStateHandle

        // Restored without a refresh, because selectedIndex is not part of the published state;
        // it comes first, as each refreshState saves selectedIndex into the handle.
        savedStateHandle.get<Int>("work_experience_selected_index")?.let {
            selectedIndex = it
        }
        // A saved form replaces the fresh one, which lets an edit in progress survive process
        // recreation. It is read before the collector below can save the fresh form over it.
        savedStateHandle.get<WorkExperienceFormData>("work_experience_form_data")?.let {
            formData = it
            refreshState()
        }

        // Collector for locale and industries
        parent.viewModelScope.launch {
            locale.map { loc ->
                getIndustriesAndRoles.fetchRoles(loc)
            }.collect { newIndustries ->
                industries = newIndustries
                refreshState()
            }
        }
    }

    fun onLocaleChanged(locale: Locale) {
        this.locale.value = locale
        // Only an entry being edited is discarded; a new entry keeps its fields.
        if (formData.isEditing) {
            resetFormData()
        }
        events.tryEmit(RoleSelectionEvent.Show)
    }

    fun onCancel() {
        events.tryEmit(RoleSelectionEvent.Back)
        resetFormData()
    }

    fun clearSelection() {
        formData.role = null
        formData.industry = null
        refreshState()
    }

    fun removeExperience() {
        // Uses selectedIndex, which is whatever loadExperience or the saved state last set.
        parent.removeWorkExperience(selectedIndex)
        events.tryEmit(RoleSelectionEvent.Back)
        resetFormData()
    }

    fun loadExperience(locale: Locale, index: Int, experience: ProfileItem.WorkExperience) {
        // Update current locale
        this.locale.value = locale

        selectedIndex = index
        formData.isEditing = true
        formData.jobTitle = experience.jobTitle
        // If the industry is not found, the role lookup on the next line also yields null.
        formData.industry = findIndustryForm(experience.industryId)
        formData.role = formData.industry?.roles?.find { it.id == experience.roleId }
        formData.companyName = experience.companyName
        formData.isCurrentJob = experience.isCurrentJob
        // A missing description is shown as an empty field.
        formData.description = experience.description ?: ""
        formData.startDate = experience.startDate
        formData.endDate = experience.endDate
        refreshState()
        events.tryEmit(RoleSelectionEvent.Show)
    }

    fun setCurrentlyWorking(value: Boolean) {
        formData.isCurrentJob = value
        // Turning the flag on clears the end date; turning it off leaves the end date empty.
        if (value) {
            formData.endDate = null
        }
        refreshState()
    }

    fun setCompany(newValue: String) {
        formData.companyName = newValue
        refreshState()
    }

    fun showCompanyNameError() {
        formFlags = formFlags.copy(companyNameHasBeenFocused = true)
        refreshState()
    }

    fun setEndDate(instant: Instant?) {
        formData.endDate = instant
        refreshState()
    }

    fun selectIndustry(industryId: String) {
        // Re-selecting the same industry keeps the role. For example, with industry a and role r
        // chosen, selecting a keeps r, while selecting b clears it.
        if (formData.industry?.id != industryId) {
            // if industry has changed, reset role
            formData.role = null
        }
        // An unknown id, or industries not yet fetched, leaves the industry null.
        formData.industry = toIndustryForm(industries?.industries?.find { it.id == industryId })
        refreshState()
    }
}
