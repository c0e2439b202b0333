/*
 * Outcomes the role picker sends out: the multi-role list on done, one fully named role picked
 * directly, or a dismissal.
 */
package com.dorvodex.android.features.myprofile.presentation

import profile.SelectedRole

sealed class RoleSelectionAction {
    data class MultipleSelectedOptions(val selectedRoles: List<SelectedRole>) : RoleSelectionAction()
    data class SingleSelectedOption(
        val roleId: String,
        val roleName: String,
        val industryId: String,
        val industryName: String,
    ) : RoleSelectionAction()

    data object Dismiss : RoleSelectionAction()
}
