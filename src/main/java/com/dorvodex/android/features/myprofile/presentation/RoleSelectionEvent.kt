/*
 * Screen inputs for role selection: show it, go back, or pick one role within one industry.
 */
package com.dorvodex.android.features.myprofile.presentation

sealed class RoleSelectionEvent {
    data object Show : RoleSelectionEvent()
    data object Back : RoleSelectionEvent()
    data class SelectMatchingRole(val roleId: String, val industryId: String) : RoleSelectionEvent()
}
