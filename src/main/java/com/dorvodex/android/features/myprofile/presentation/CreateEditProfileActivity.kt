/*
 * Runs profile creation and editing as a Compose navigation graph with three destinations: the
 * profile form, the work experience form and the role picker. The activity reads its Args from the
 * intent and initializes CreateEditProfileViewModel. It then turns events from that view model,
 * from its work experience view model and from the picker's actions into navigation, picker setup
 * and the final result. One picker serves both forms: multiSelect records which form opened it,
 * and onRoleSelection sends the pick back there. The result reaches the caller through
 * EditResultContract under EXTRA_RESULT.
 */
package com.dorvodex.android.features.myprofile.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.core.content.IntentCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.myprofile.roles.CreateEditProfileScreen
import app.myprofile.roles.RoleCategoriesView
import app.myprofile.roles.WorkExperienceScreen
import app.profile.IndustryRoleData
import com.dorvodex.android.R
import com.dorvodex.android.ng.domain.SourcePage
import com.dorvodex.android.presentation.activities.BaseActivity
import design.CallOut
import forminput.SelectedRoleItem
import kotlinx.parcelize.Parcelize
import profile.SelectedRole
import theme.PdpaSurface

/**
 * Creates or edits the signed-in user's profile: the form, its work experience form and the role
 * picker, one destination each. It finishes with a [CreateEditResult].
 */
class CreateEditProfileActivity : BaseActivity() {

    /** [countryCode] is the country code the profile is for, the user's own when null. */
    @Parcelize
    data class Args(
        val countryCode: String? = null,
        val source: SourcePage = SourcePage.Profile,
        val isNewProfile: Boolean = false,
    ) : Parcelable

    /** How the form ended: saved ([updated] when something changed) or cancelled. */
    sealed class CreateEditResult : Parcelable {
        /**
         * Tells the caller whether the form created a profile or edited one; both kinds of result
         * carry it.
         */
        abstract val operation: CreateEditOperation

        enum class CreateEditOperation { CREATE, EDIT }

        @Parcelize
        data class Success(override val operation: CreateEditOperation, val updated: Boolean) : CreateEditResult()

        @Parcelize
        data class Cancelled(override val operation: CreateEditOperation) : CreateEditResult()
    }

    /** Opens the form with its arguments; a result that carries nothing counts as a cancelled edit. */
    class EditResultContract : ActivityResultContract<Args, CreateEditResult>() {
        override fun createIntent(context: Context, input: Args): Intent =
            Intent(context, CreateEditProfileActivity::class.java).putExtra(EXTRA_ARGS, input)

        /**
         * resultCode is not read, so whenever the returned intent holds a parcelled result under
         * EXTRA_RESULT, that result comes back as it is.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): CreateEditResult =
            intent?.let { IntentCompat.getParcelableExtra(it, EXTRA_RESULT, CreateEditResult::class.java) }
                ?: CreateEditResult.Cancelled(CreateEditResult.CreateEditOperation.EDIT)
    }

    private val viewModel: CreateEditProfileViewModel by viewModels()

    private val rolePicker: RoleSelectionViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent without Args runs with the defaults: the user's own country, the Profile
        // source page and no call-out.
        val args = IntentCompat.getParcelableExtra(intent, EXTRA_ARGS, Args::class.java) ?: Args()
        // A configuration change keeps the view model and its state, so initialize runs on a fresh
        // start. It is not run again on a restored start whose view model already has a screen.
        if (savedInstanceState == null || viewModel.screen == null) {
            // The country code is lowercased before it reaches the view model, so "GB" becomes
            // "gb". Without a code, the one-argument initialize is used.
            args.countryCode?.let { viewModel.initialize(args.source, it.lowercase()) } ?: viewModel.initialize(args.source)
        }
        setContent {
            PdpaSurface(isDashboardPage = false) {
                CreateEditProfileNavigation(if (args.isNewProfile) CallOut(R.string.profile_form_callout) else null)
            }
        }
    }

    @Composable
    private fun CreateEditProfileNavigation(callOut: CallOut?) {
        val navController = rememberNavController()
        // Set by the LoadRoleSuggestions event and handed to the picker each time it opens. It is
        // empty until the view model sends suggestions.
        var roleSuggestions by remember { mutableStateOf(emptyList<IndustryRoleData>()) }
        // True when the picker opens for roles of interest, false when it picks the single role of
        // one job. It is set just before each navigation to Roles and also chooses the picker's
        // start destination.
        var multiSelect by remember { mutableStateOf(true) }
        // A null uri, from closing the document picker without a choice, is dropped.
        val chooseResume = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            uri?.let(viewModel::onResumeSelected)
        }
        val entry by navController.currentBackStackEntryAsState()
        val route = entry?.destination?.route
        // Runs again on every route change and tells the view model the current destination.
        // Before the graph has an entry, or on an unknown route, nothing is sent.
        LaunchedEffect(route) {
            destination(route)?.let(viewModel::onDestinationChanged)
        }
        LaunchedEffect(Unit) {
            viewModel.events.collect { event ->
                when (event) {
                    CreateEditProfileViewModel.Event.ChooseResume -> chooseResume.launch(RESUME_TYPES)
                    is CreateEditProfileViewModel.Event.FinishWithResult -> {
                        // The result is always sent as RESULT_OK; a cancel is told apart by the
                        // Cancelled result, not by the result code.
                        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_RESULT, event.result))
                        finish()
                    }
                    is CreateEditProfileViewModel.Event.LoadRoleSuggestions -> roleSuggestions = event.suggestions
                    is CreateEditProfileViewModel.Event.SelectJobInterest -> {
                        multiSelect = true
                        rolePicker.setFilteredRoles(roleSuggestions)
                        // The picker opens in multi-select mode with the view model's current
                        // interests preselected. For example, items for two roles become two
                        // SelectedRole entries.
                        rolePicker.restoreSelection(true, event.items.map { SelectedRole(it.roleId, it.industryId) })
                        navController.navigate(CreateEditDestination.Roles.route)
                    }
                }
            }
        }
        LaunchedEffect(Unit) {
            viewModel.workExperienceViewModel.events.collect { event ->
                when (event) {
                    RoleSelectionEvent.Show -> navController.navigate(CreateEditDestination.WorkExperience.route)
                    // Pops back to the profile form and keeps it on the stack, which drops the
                    // work experience form and anything above it.
                    RoleSelectionEvent.Back -> navController.popBackStack(CreateEditDestination.CreateEditProfile.route, false)
                    is RoleSelectionEvent.SelectMatchingRole -> {
                        multiSelect = false
                        rolePicker.setFilteredRoles(roleSuggestions)
                        // A job with no role yet has an empty roleId, which the filter removes, so
                        // the picker opens with nothing selected.
                        rolePicker.restoreSelection(
                            false,
                            listOf(SelectedRole(event.roleId, event.industryId)).filter { it.roleId.isNotEmpty() },
                        )
                        navController.navigate(CreateEditDestination.Roles.route)
                    }
                }
            }
        }
        LaunchedEffect(Unit) {
            rolePicker.actions.collect { action -> onRoleSelection(action, navController) }
        }
        // Back on the picker dismisses it; on either form it goes to onWorkExperienceBack. The top
        // bar's arrow goes through the same dispatcher, and so through this handler.
        BackHandler {
            if (route == CreateEditDestination.Roles.route) rolePicker.onDismiss() else viewModel.onWorkExperienceBack()
        }
        // The title stays empty while titleResId is -1.
        Scaffold(topBar = {
            TopAppBar(
                title = { if (viewModel.titleResId != -1) Text(stringResource(viewModel.titleResId)) },
                navigationIcon = {
                    IconButton(onClick = { onBackPressedDispatcher.onBackPressed() }) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = stringResource(R.string.cancel))
                    }
                },
            )
        }) { padding ->
            NavHost(navController, CreateEditDestination.CreateEditProfile.route, Modifier.padding(padding)) {
                composable(CreateEditDestination.CreateEditProfile.route) { CreateEditProfileScreen(viewModel, callOut) }
                composable(CreateEditDestination.WorkExperience.route) {
                    // Runs each time this destination enters composition, including when the
                    // picker above it is popped.
                    LaunchedEffect(Unit) { viewModel.workExperienceViewModel.onResume() }
                    WorkExperienceScreen(viewModel.workExperienceViewModel.getUiState())
                }
                composable(CreateEditDestination.Roles.route) {
                    val state by rolePicker.uiState.collectAsState()
                    // The start destination tells the picker which form opened it, following
                    // multiSelect.
                    RoleCategoriesView(
                        state,
                        if (multiSelect) DialogStartDestination.CreateEditProfile else DialogStartDestination.WorkExperience,
                    )
                }
            }
        }
    }

    /** A role picked for a job goes to the work experience form, roles of interest to the profile. */
    private fun onRoleSelection(action: RoleSelectionAction, navController: NavHostController) {
        // Every action, Dismiss included, ends with a single pop that leaves the picker for the
        // form that opened it. For a single pick, the industry is set before the role.
        when (action) {
            is RoleSelectionAction.SingleSelectedOption -> {
                viewModel.workExperienceViewModel.selectIndustry(action.industryId)
                viewModel.workExperienceViewModel.selectRole(action.roleId)
            }
            is RoleSelectionAction.MultipleSelectedOptions ->
                viewModel.onJobInterestsSelected(action.selectedRoles.map { SelectedRoleItem(it.roleId, it.industryId) })
            RoleSelectionAction.Dismiss -> Unit
        }
        navController.popBackStack()
    }

    /**
     * Maps a route string back to its destination. Any other route gives null, which the route
     * effect ignores.
     */
    private fun destination(route: String?): CreateEditDestination? = when (route) {
        CreateEditDestination.CreateEditProfile.route -> CreateEditDestination.CreateEditProfile
        CreateEditDestination.WorkExperience.route -> CreateEditDestination.WorkExperience
        CreateEditDestination.Roles.route -> CreateEditDestination.Roles
        else -> null
    }

    private companion object {
        const val EXTRA_ARGS = "create_edit_profile_args"
        const val EXTRA_RESULT = "create_edit_profile_result"
        /**
         * The MIME types the résumé picker accepts: PDF, Word .doc and Word .docx.
         */
        val RESUME_TYPES = arrayOf(
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        )
    }
}
