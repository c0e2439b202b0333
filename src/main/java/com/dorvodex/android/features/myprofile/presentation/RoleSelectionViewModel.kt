/*
 * Drives a role picker in two modes: with matchingOnly set, clicks toggle roles in a selection
 * capped at five; otherwise a click picks one role and emits it at once. Five state flows feed one
 * mapper call that yields uiState, while one-off results leave through actions.
 */
package com.dorvodex.android.features.myprofile.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import mappers.RoleSelectionMapper
import profile.RoleSelectionPresenter
import profile.SelectedRole
import app.profile.IndustryRoleData

@HiltViewModel
class RoleSelectionViewModel @Inject constructor(
    private val mapper: RoleSelectionMapper,
) : ViewModel(), RoleSelectionPresenter {
    /**
     * tryEmit never suspends; a newer action replaces one that a lagging collector has not taken,
     * and with no collector the action is lost.
     */
    var actions = MutableSharedFlow<RoleSelectionAction>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
        private set

    /**
     * Unfiltered list that search and reset rebuild the visible list from.
     */
    private var allRoles = emptyList<IndustryRoleData>()
    private val filteredRolesState = MutableStateFlow(allRoles)
    private val matchingOnly = MutableStateFlow(false)
    private val selectedOptions = MutableStateFlow<List<SelectedRole>>(emptyList())
    private val showLimitWarning = MutableStateFlow(false)
    private val searchQuery = MutableStateFlow("")

    /**
     * Reruns the mapper on any input change; the upstream stays active five seconds after the last
     * collector leaves.
     */
    val uiState = combine(
        filteredRolesState,
        matchingOnly,
        selectedOptions,
        searchQuery,
        showLimitWarning,
    ) { roles, matching, selected, query, limitWarning ->
        mapper.map(this, selected, roles, query, matching, limitWarning)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        mapper.initialState(this),
    )

    /**
     * Returns a new list and writes no state: with [(a,x)], clicking (a,x) gives [] and clicking
     * (b,x) gives [(a,x),(b,x)].
     */
    private fun toggleSelectedOption(roleId: String, industryId: String): List<SelectedRole> =
        selectedOptions.value.let { selected ->
            if (selected.any { it.roleId == roleId && it.industryId == industryId }) {
                selected.filterNot { it.roleId == roleId && it.industryId == industryId }
            } else {
                selected + SelectedRole(roleId, industryId)
            }
        }

    private fun reset() {
        selectedOptions.value = emptyList()
        matchingOnly.value = false
        searchQuery.value = ""
        showLimitWarning.value = false
        filteredRolesState.value = allRoles
    }

    /**
     * A query already typed stays in searchQuery but does not filter the new list until it changes
     * again.
     */
    fun setFilteredRoles(roles: List<IndustryRoleData>) {
        filteredRolesState.value = roles
        this.allRoles = roles
    }

    fun restoreSelection(
        matching: Boolean,
        selectedRoles: List<SelectedRole>,
    ) {
        // The given selection is not checked against the five-role cap.
        reset()
        matchingOnly.value = matching
        selectedOptions.value = selectedRoles
    }

    override fun onSearchQueryChanged(text: String) {
        searchQuery.value = text
        // Filters allRoles, not the visible list, so deleting characters widens the results; an
        // empty query matches every role.
        filteredRolesState.value = allRoles.filter {
            it.roleName.contains(text, ignoreCase = true)
        }
    }

    override fun onDoneClicked() {
        actions.tryEmit(RoleSelectionAction.MultipleSelectedOptions(selectedOptions.value))
    }

    override fun onDismiss() {
        actions.tryEmit(RoleSelectionAction.Dismiss)
    }

    override fun onRoleClicked(roleId: String, industryId: String) {
        if (matchingOnly.value) {
            // A sixth pick keeps the selection and shows the warning; removing one from five or
            // fewer always fits and clears the warning.
            toggleSelectedOption(roleId, industryId).let { selection ->
                // Multi-select is capped at five roles.
                if (selection.size <= 5) {
                    selectedOptions.value = selection
                    showLimitWarning.value = false
                } else {
                    showLimitWarning.value = true
                }
            }
        } else {
            // first throws NoSuchElementException if the pair is missing from the visible list.
            filteredRolesState.value.first { it.roleId == roleId && it.industryId == industryId }.let { role ->
                selectedOptions.value = listOf(SelectedRole(role.roleId, role.industryId))
                actions.tryEmit(
                    RoleSelectionAction.SingleSelectedOption(
                        roleId = roleId,
                        roleName = role.roleName,
                        industryId = role.industryId,
                        industryName = role.industryName,
                    ),
                )
            }
        }
    }
}
