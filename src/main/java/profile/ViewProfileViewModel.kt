/*
 * Exposes one Compose state holding the mapped profile view and, while it is open, the role
 * picker. Nothing loads until setLocale is called: that locale drives a roles fetch, which is
 * combined with the observed profile state, and each combined value updates the cached profile and
 * industries and remaps the view. The state's onEditRoles opens the picker seeded from those
 * cached values. Answers come back through roleSelectionActions, which close the picker and, for a
 * multiple selection, save the profile with the chosen roles as keywords.
 */
package profile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.myprofile.roles.ProfileViewState
import app.profile.FilteredIndustries
import app.profile.IndustryRoleData
import app.profile.IndustryRoleFilter
import app.profile.NewFieldInfo
import app.profile.ProfileRepository
import app.profile.ProfileRolesFetcher
import app.profile.ProfileStateUseCase
import app.profile.ScreenRolesProvider
import app.profile.form.ProfileStateMapper
import com.dorvodex.android.features.myprofile.domain.model.Profile
import com.dorvodex.android.features.myprofile.presentation.RoleSelectionAction
import com.dorvodex.android.ng.domain.Screen
import fetch.FetchResult
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The signed-in user's profile and its matching roles. The roles are picked in the role picker,
 * whose answers come back through [roleSelectionActions], and saved with the profile.
 */
class ViewProfileViewModel @Inject constructor(
    private val profileState: ProfileStateUseCase,
    private val rolesFetcher: ProfileRolesFetcher,
    private val roleFilter: IndustryRoleFilter,
    private val mapper: ProfileStateMapper,
    private val newFields: ScreenRolesProvider,
    private val updateProfile: UpdateUserProfileUseCase,
    private val repository: ProfileRepository,
) : ViewModel() {

    /** The profile view, and the role picker while it is open. */
    data class RoleSelectionState(
        val profile: ProfileViewState = ProfileViewState.Loading,
        val showRoleSelection: Boolean = false,
        val roles: List<IndustryRoleData> = emptyList(),
        val selectedRoles: List<SelectedRole> = emptyList(),
        val onEditRoles: () -> Unit = {},
    )

    /**
     * onEditRoles travels inside the state as a function reference, so the screen can open the
     * picker without a public method; every later change copies this state so that reference
     * survives.
     */
    var roleSelectionState: RoleSelectionState by mutableStateOf(RoleSelectionState(onEditRoles = ::onEditRoles))
        private set

    /** The role picker's answers; the screen hands them on here. */
    val roleSelectionActions = MutableSharedFlow<RoleSelectionAction>(extraBufferCapacity = 1)

    /**
     * Null until setLocale; filterNotNull holds back the roles fetch, and so the whole combine,
     * until a locale is set.
     */
    private val locale = MutableStateFlow<Locale?>(null)
    /**
     * Both caches are written only by the combined collector below and read by the role handlers;
     * before the first emission they are null.
     */
    private var profile: Profile? = null
    private var industries: FilteredIndustries? = null

    init {
        viewModelScope.launch {
            // Each new locale triggers a new fetchRoles call, and the combine then re-emits with
            // the latest profile result.
            val industriesFlow = locale.filterNotNull().map { rolesFetcher.fetchRoles(it) }
            // combine emits only after both flows have emitted once, then again whenever either
            // one does.
            profileState.observeProfileState().combine(industriesFlow) { result, fetched -> result to fetched }
                .collect { (result, fetched) ->
                    industries = fetched
                    // A loading or error result clears the cached profile, so onEditRoles does
                    // nothing during a reload.
                    profile = (result as? FetchResult.ContentInput)?.data
                    // New-field flags are loaded only when a profile is present; first() takes a
                    // single snapshot for each emission.
                    val fields: List<NewFieldInfo> =
                        if (profile != null) newFields.loadNewFields(Screen.ViewProfile).first() else emptyList()
                    roleSelectionState = roleSelectionState.copy(
                        profile = mapper.mapResource(result, ::onViewResume, ::onRetry, fetched, fields),
                    )
                }
        }
        // Runs in its own coroutine because the collect above never returns; the buffer of one
        // lets an action wait while the handler is busy.
        viewModelScope.launch { roleSelectionActions.collect(::onRoleSelectionAction) }
    }

    fun setLocale(locale: Locale) {
        this.locale.value = locale
    }

    private fun onEditRoles() {
        // Without a loaded profile the picker is not opened.
        val current = profile ?: return
        // Keywords hold the industry as key and the role as value, so Keyword("ind-1", "role-9")
        // becomes SelectedRole(roleId = "role-9", industryId = "ind-1").
        roleSelectionState = roleSelectionState.copy(
            showRoleSelection = true,
            roles = industries?.let { roleFilter.filterRoles(it, true) }.orEmpty(),
            selectedRoles = current.keywords.orEmpty().map { SelectedRole(it.value, it.key) },
        )
    }

    private fun onRoleSelectionAction(action: RoleSelectionAction) {
        // The picker closes on every action, including ones that save nothing.
        roleSelectionState = roleSelectionState.copy(showRoleSelection = false)
        val current = profile
        // Only a multiple selection made while a profile is cached leads to a save; every other
        // action only closes the picker.
        if (action is RoleSelectionAction.MultipleSelectedOptions && current != null) {
            val keywords = action.selectedRoles.map { Profile.Keyword(it.industryId, it.roleId) }
            // The save's progress and result are collected and dropped, so the view changes only
            // when the combined flow above emits again.
            viewModelScope.launch { updateProfile(current.copy(keywords = keywords)).collect {} }
        }
    }

    private fun onViewResume(resume: Profile.Resume) {
        // Any failure of the download is swallowed by runCatching.
        viewModelScope.launch { runCatching { repository.downloadBlankPdf(resume) } }
    }

    private fun onRetry() {
        // Loading shows at once; the refetched profile reaches the view only through the combined
        // flow, and a failed fetch is swallowed.
        roleSelectionState = roleSelectionState.copy(profile = ProfileViewState.Loading)
        viewModelScope.launch { runCatching { repository.fetchProfile(true) } }
    }
}
