/*
 * Shows the profile and, while showRoleSelection is set, a full-width dialog holding the role
 * picker, whose view model is seeded from the given state. The picker's actions are forwarded into
 * actionsFlow, and dismissing the dialog emits Dismiss there, leaving the caller to decide what
 * follows. The edit-profile row starts the create/edit profile activity.
 */
package screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.material.Surface
import androidx.lifecycle.viewmodel.compose.viewModel
import app.myprofile.roles.ProfileView
import app.myprofile.roles.RoleCategoriesView
import com.dorvodex.android.features.myprofile.presentation.CreateEditProfileActivity
import com.dorvodex.android.features.myprofile.presentation.DialogStartDestination
import com.dorvodex.android.features.myprofile.presentation.RoleSelectionAction
import com.dorvodex.android.features.myprofile.presentation.RoleSelectionViewModel
import com.dorvodex.android.ng.domain.SourcePage
import kotlinx.coroutines.flow.MutableSharedFlow
import profile.ViewProfileViewModel

/**
 * The profile, and over it the role picker while the matching roles are being chosen (at most
 * five). The picker's answers go to [actionsFlow]; the edit rows open the profile form.
 */
@Composable
fun RoleSelectionScreen(
    roleSelectionState: ViewProfileViewModel.RoleSelectionState,
    actionsFlow: MutableSharedFlow<RoleSelectionAction>,
) {
    // The result callback is empty, so nothing on this screen reacts to the profile being edited.
    val editProfile = rememberLauncherForActivityResult(CreateEditProfileActivity.EditResultContract()) {}
    ProfileView(
        roleSelectionState.profile,
        onEditProfile = { editProfile.launch(CreateEditProfileActivity.Args(null, SourcePage.Profile, false)) },
        onEditRoles = roleSelectionState.onEditRoles,
    )
    if (roleSelectionState.showRoleSelection) {
        val picker: RoleSelectionViewModel = viewModel()
        // Keyed on Unit, this runs once each time the dialog part enters composition and is
        // cancelled when it leaves. The collect call does not return, so the seeding calls must
        // come before it.
        LaunchedEffect(Unit) {
            picker.setFilteredRoles(roleSelectionState.roles)
            picker.restoreSelection(true, roleSelectionState.selectedRoles)
            picker.actions.collect { actionsFlow.emit(it) }
        }
        val state by picker.uiState.collectAsState()
        Dialog(
            onDismissRequest = { actionsFlow.tryEmit(RoleSelectionAction.Dismiss) },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            Surface { RoleCategoriesView(state, DialogStartDestination.CreateEditProfile) }
        }
    }
}
