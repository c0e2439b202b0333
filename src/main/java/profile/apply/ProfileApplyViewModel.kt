/*
 * Runs a profile-based job application screen. It loads the user's profile, pairs it with
 * screen-specific fields and locale-dependent industries and roles, then either shows the profile
 * for submission or sends the user off to create or fill it in. Screen state sits in Compose state
 * holders read through viewState and snackBarMessage, while one-off navigation and URL effects go
 * through a shared flow. Apply parameters and the once-only tracking flags live in
 * SavedStateHandle, so they survive process recreation. loadProfile is the single reload path,
 * used at init, on retry and after create/edit results, and onApplyClicked maps submission
 * progress onto the view state.
 */
package profile.apply

import analytics.ApplyAnalytics
import application.SubmitApplicationUseCase
import emptystate.EmptyStateConfig
import state.ProfileEffect
import state.ProfileFields
import dialog.DialogConfig
import banner.StatusKind
import androidx.compose.runtime.mutableStateOf
import usecase.DownloadResumeUseCase
import app.profile.FilteredIndustries as IndustriesAndRoles
import app.profile.ProfileLoader
import app.profile.ProfileRolesFetcher
import app.profile.ProfileValidator
import app.profile.ScreenRolesProvider
import fetch.FetchResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import com.dorvodex.android.features.myprofile.domain.model.Profile
import app.profile.form.ProfileStateMapper
import android.content.Context
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.jobs.ReportAdUrlBuilder
import app.profile.NewFieldInfo
import com.dorvodex.android.R
import com.dorvodex.android.domain.mapToErrorType
import com.dorvodex.android.features.myprofile.presentation.CreateEditProfileActivity
import com.dorvodex.android.ng.domain.Country
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import java.util.Locale
import javax.inject.Inject

class ProfileApplyViewModel @Inject constructor(
    private val downloadResume: DownloadResumeUseCase,
    private val getProfile: ProfileLoader,
    private val getIndustriesAndRoles: ProfileRolesFetcher,
    private val submitApplication: SubmitApplicationUseCase,
    private val profileViewStateMapper: ProfileStateMapper,
    private val savedStateHandle: SavedStateHandle,
    private val analyticsHandler: ApplyAnalytics,
    private val isProfileCompleteUseCase: ProfileValidator,
    private val getNewFieldsUseCase: ScreenRolesProvider
) : ViewModel() {
    /**
     * Starts at Loading, so progress shows until the first combined result arrives; only
     * setViewState writes it.
     */
    private val viewStateHolder = mutableStateOf<ProfileFields>(ProfileFields.Loading)

    /**
     * Null means no snackbar; every message set here carries a dismiss callback that resets it to
     * null.
     */
    private val snackBarMessageHolder = mutableStateOf<EmptyStateConfig?>(null)

    /**
     * With one extra slot and DROP_OLDEST, tryEmit never fails. An effect emitted while nothing
     * collects is lost, because there is no replay, and one not yet taken by a slow collector is
     * replaced by the next.
     */
    private val events = MutableSharedFlow<ProfileEffect>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Construction throws IllegalArgumentException if the screen was opened without parameters
     * under this key.
     */
    private val applyParams: ApplyParams =
        requireNotNull(savedStateHandle.get<ApplyParams>(APPLY_PROFILE_PARAMS)) { "Parameters must not be empty" }

    /**
     * Read once at construction, so it reflects a completed apply already saved in the handle when
     * this instance was created.
     */
    private val applyCompleted = savedStateHandle.get<Boolean>(APPLY_COMPLETED) ?: false

    /**
     * setLocale writes here, which re-fetches industries and roles and re-runs the combine in
     * loadProfile.
     */
    private val localeState = MutableStateFlow(Locale.getDefault())

    /**
     * False until a profile result arrives, and rewritten on each complete-check; onCancelClicked
     * uses it to choose between leaving and marking the content complete.
     */
    private var profileComplete = false

    /**
     * Kept only so the next loadProfile call can cancel this collection.
     */
    private var loadJob: Job? = null

    init {
        loadProfile()
    }

    val viewState: ProfileFields
        get() = viewStateHolder.value

    val snackBarMessage: EmptyStateConfig?
        get() = snackBarMessageHolder.value

    val isApplyCompleted: Boolean
        get() = applyCompleted

    /**
     * handleProfileResult calls this on every emission, and the saved flag lets the event go out
     * once per saved state. The !! throws if the country code is unknown.
     */
    private fun trackApplyStart() {
        if (!isSentApplyStartEvent()) {
            setSentApplyStartEvent(true)
            val jobId = applyParams.jobId
            val site = Country.Manager.forCountryCode(applyParams.countryCode)!!.siteId
            analyticsHandler.trackApplyStart(
                jobId,
                site,
                applyParams.sourcePage,
                Screen.ProfileApply)
        }
    }

    /**
     * Only the first status reported is sent; a later reload with a different status sends nothing
     * more.
     */
    private fun trackInitiateApply(status: ProfileStatus) {
        if (!isSentInitiateApplyEvent()) {
            setSentInitiateApplyEvent(true)
            when (status) {
                ProfileStatus.MISSING -> analyticsHandler.trackMissingProfile()
                ProfileStatus.INCOMPLETE -> analyticsHandler.trackIncompleteProfile()
                ProfileStatus.COMPLETE -> analyticsHandler.trackCompleteProfile()
            }
        }
    }

    /**
     * True means the edit page was opened for an incomplete profile, so a cancelled edit reopens
     * it instead of reloading.
     */
    private fun setEditingIncompleteProfile(isIncompleteProfile: Boolean) {
        savedStateHandle[EDITING_INCOMPLETE_PROFILE] = isIncompleteProfile
    }

    private fun setSentApplyStartEvent(isSentApplyStartEvent: Boolean) {
        savedStateHandle[SENT_APPLY_START_EVENT] = isSentApplyStartEvent
    }

    private fun setSentInitiateApplyEvent(isSentInitiateApplyEvent: Boolean) {
        savedStateHandle[SENT_INITIATE_APPLY_EVENT] = isSentInitiateApplyEvent
    }

    private fun setSnackBarMessage(messageConfig: EmptyStateConfig?) {
        snackBarMessageHolder.value = messageConfig
    }

    /**
     * For example, jobTitle "Cook", company "Bakery" and location "Lyon" give "Cook, Bakery -
     * Lyon".
     */
    private fun getProfileSummary() = "${applyParams.jobTitle}, ${applyParams.company} - ${applyParams.location}"

    /**
     * Each of these getters reads false when the key was never written.
     */
    private fun isEditingIncompleteProfile(): Boolean {
        return savedStateHandle.get<Boolean>(EDITING_INCOMPLETE_PROFILE) ?: false
    }

    private fun isSentApplyStartEvent(): Boolean {
        return savedStateHandle.get<Boolean>(SENT_APPLY_START_EVENT) ?: false
    }

    private fun isSentInitiateApplyEvent(): Boolean {
        return savedStateHandle.get<Boolean>(SENT_INITIATE_APPLY_EVENT) ?: false
    }

    private fun loadProfile() {
        // Each call cancels the collection of the call before, so after retries or create/edit
        // results only one collector updates the view state and fires tracking.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Pairs each profile result with the roles for this screen, then joins it
            // with the industries and roles loaded for the current locale.
            getProfile.observeProfile()
                .transformLatest { result ->
                    val roles = getNewFieldsUseCase.loadNewFields(Screen.ProfileApply)
                    // Because this runs inside transformLatest, a new profile result cancels the
                    // roles collection started for the previous one.
                    emitAll(
                        roles.map { result to it }
                    )
                }
                .combine(
                    localeState.map {
                        // Runs once per locale value. combine joins the latest profile pair with
                        // the latest result here and emits nothing until both sides have produced
                        // once.
                        getIndustriesAndRoles.fetchRoles(it)
                    }
                ) { (fetchResult, roles), industriesAndRoles ->
                    when (fetchResult) {
                        is FetchResult.ErrorInput -> setViewState(
                            ProfileFields.Error({ loadProfile() }, fetchResult.error.mapToErrorType())
                        )
                        is FetchResult.Loading -> setViewState(ProfileFields.Loading)
                        is FetchResult.ContentInput -> {
                            val profile = fetchResult.data
                            if (profile != null) {
                                // The industries and roles result may be null and is passed
                                // through as is.
                                handleProfileResult(
                                    profile,
                                    industriesAndRoles,
                                    roles
                                )
                            } else {
                                // A successful load with no data counts as a missing profile, not
                                // as an error.
                                showMissingProfile()
                            }
                        }
                    }
                }
                .collect()
        }
    }

    /**
     * Runs on every combined emission, so a locale or roles change re-checks completeness and
     * rebuilds the content.
     */
    private suspend fun handleProfileResult(
        profile: Profile,
        industriesAndRoles: IndustriesAndRoles?,
        roles: List<NewFieldInfo>
    ) {
        // Stored for onCancelClicked; it decides every branch below.
        profileComplete = isProfileCompleteUseCase.isValid(profile)
        if (profileComplete) {
            trackInitiateApply(ProfileStatus.COMPLETE)
            trackApplyStart()
            val summary = getProfileSummary()
            // The resume callback comes from this ViewModel. Lowercasing with Locale.ROOT turns
            // "DE" into "de" whatever the device locale is.
            val details = profileViewStateMapper.mapProfile(
                profile,
                ::onViewResumeClicked,
                applyParams.countryCode.lowercase(Locale.ROOT),
                industriesAndRoles,
                roles
            )
            // Complete profiles are the only path that sets Content.
            setViewState(ProfileFields.Content(summary, details))
        } else {
            trackInitiateApply(ProfileStatus.INCOMPLETE)
            // Recorded before the effect so that the later EDIT result knows a cancel must reopen
            // the editor; the view state is left unchanged.
            setEditingIncompleteProfile(true)
            events.tryEmit(
                ProfileEffect.ShowPage(
                    applyParams.sourcePage,
                    applyParams.countryCode.lowercase(Locale.ROOT)
                )
            )
        }
    }

    /**
     * Each click starts its own collection; the snackbar follows Loading, then ContentInput or
     * ErrorInput, and the last step's message stays until dismissed.
     */
    private fun onViewResumeClicked(file: Profile.Resume) {
        viewModelScope.launch {
            downloadResume.download(file).collect { result ->
                when (result) {
                    is FetchResult.Loading -> setSnackBarMessage(
                        EmptyStateConfig(
                            messageResId = R.string.profile_apply_resume_downloading,
                            kind = EmptyStateConfig.EmptyStateKind.Success,
                            dismissCallback = ::onSnackBarMessageDismissed
                        )
                    )
                    is FetchResult.ContentInput -> setSnackBarMessage(
                        EmptyStateConfig(
                            messageResId = R.string.profile_apply_resume_downloaded,
                            kind = EmptyStateConfig.EmptyStateKind.Success,
                            dismissCallback = ::onSnackBarMessageDismissed
                        )
                    )
                    is FetchResult.ErrorInput -> setSnackBarMessage(
                        EmptyStateConfig(
                            messageResId = R.string.profile_apply_resume_error,
                            kind = EmptyStateConfig.EmptyStateKind.Error,
                            dismissCallback = ::onSnackBarMessageDismissed
                        )
                    )
                }
            }
        }
    }

    /**
     * Tracks MISSING and the missing-profile view, then asks the screen to show the page with an
     * info dialog.
     */
    private fun showMissingProfile() {
        trackInitiateApply(ProfileStatus.MISSING)
        analyticsHandler.trackShowMissingProfile(sourcePage = applyParams.sourcePage)
        events.tryEmit(
            ProfileEffect.ShowPage(
                applyParams.sourcePage,
                applyParams.countryCode.lowercase(Locale.ROOT),
                dialogConfig = DialogConfig(
                    message = R.string.profile_apply_missing_profile_dialog,
                    statusKind = StatusKind.Info
                )
            )
        )
    }

    private fun onSnackBarMessageDismissed() {
        setSnackBarMessage(null)
    }

    /**
     * Public, so the screen can also replace the state directly; the retry lambda in the Error
     * state calls loadProfile again.
     */
    fun setViewState(profileInfo: ProfileFields) {
        this.viewStateHolder.value = profileInfo
    }

    /**
     * Returns the mutable flow itself, so callers can emit as well as collect.
     */
    fun getEventsChannel(): MutableSharedFlow<ProfileEffect> {
        return events
    }

    /**
     * Does nothing unless the current state is Content.
     */
    fun resetProfileCompleted() {
        val state = viewState
        if (state is ProfileFields.Content) {
            setViewState(state.copy(isComplete = false))
        }
    }

    /**
     * Uses the flag read at construction, not the value written after a successful submit.
     */
    fun onContinueClicked() {
        if (applyCompleted) {
            events.tryEmit(ProfileEffect.ContinueApply)
        } else {
            events.tryEmit(ProfileEffect.OpenProfileEdit)
        }
    }

    /**
     * CREATE success reloads and a CREATE cancel reopens the editor. For EDIT, a cancel reopens
     * the editor only when an incomplete profile was being edited; otherwise it reloads.
     */
    fun onCreateEditResult(result: CreateEditProfileActivity.CreateEditResult) {
        when (result.operation) {
            CreateEditProfileActivity.CreateEditResult.CreateEditOperation.CREATE -> {
                when (result) {
                    is CreateEditProfileActivity.CreateEditResult.Success -> {
                        loadProfile()
                    }
                    is CreateEditProfileActivity.CreateEditResult.Cancelled -> {
                        events.tryEmit(ProfileEffect.OpenProfileEdit)
                    }
                }
            }
            CreateEditProfileActivity.CreateEditResult.CreateEditOperation.EDIT -> {
                when (result) {
                    is CreateEditProfileActivity.CreateEditResult.Success -> {
                        onProfileEdited(result)
                    }
                    is CreateEditProfileActivity.CreateEditResult.Cancelled -> {
                        if (isEditingIncompleteProfile()) {
                            events.tryEmit(ProfileEffect.OpenProfileEdit)
                        } else {
                            loadProfile()
                        }
                    }
                }
                // Cleared after either EDIT result; CREATE results leave the flag as it was.
                setEditingIncompleteProfile(false)
            }
        }
    }

    /**
     * The success snackbar shows only when the edit changed something, but the profile reloads
     * either way.
     */
    private fun onProfileEdited(result: CreateEditProfileActivity.CreateEditResult.Success) {
        if (result.updated) {
            setSnackBarMessage(
                EmptyStateConfig(
                    messageResId = R.string.edit_profile_success,
                    kind = EmptyStateConfig.EmptyStateKind.Success,
                    dismissCallback = ::onSnackBarMessageDismissed
                )
            )
        }
        loadProfile()
    }

    /**
     * An incomplete or missing profile leaves for the page; a complete one marks the Content state
     * complete, and other states are left unchanged.
     */
    fun onCancelClicked() {
        analyticsHandler.trackCancel(applyParams.sourcePage)
        if (!profileComplete) {
            events.tryEmit(ProfileEffect.ShowPage(
                applyParams.sourcePage,
                applyParams.countryCode.lowercase(Locale.ROOT),
            ))
        } else {
            val state = viewState
            if (state is ProfileFields.Content) {
                setViewState(state.copy(isComplete = true))
            }
        }
    }

    fun onSkipClicked() {
        analyticsHandler.trackSkip(applyParams.sourcePage)
        events.tryEmit(ProfileEffect.ShowPage(
            applyParams.sourcePage,
            applyParams.countryCode.lowercase(Locale.ROOT),
        ))
    }

    /**
     * A new locale triggers a fresh industries and roles fetch in the running load.
     */
    fun setLocale(locale: Locale) {
        localeState.value = locale
    }

    /**
     * The !! throws for an unknown country code, as in the other country lookups.
     */
    fun onPrivacyPolicyClicked() {
        val country = Country.Manager.forCountryCode(applyParams.countryCode)!!
        events.tryEmit(ProfileEffect.OpenUrl(Uri.parse(country.privacyPolicyUrl)))
    }

    fun onOpenResumeClicked(context: Context) {
        val country = Country.Manager.forCountryCode(applyParams.countryCode)!!
        // The URI is built from the context, the country and the job id.
        val uri = ReportAdUrlBuilder.buildReportUri(context, country, applyParams.jobId)
        events.tryEmit(ProfileEffect.OpenUrl(uri))
    }

    /**
     * The click is tracked before the submission starts, so failed submissions are tracked as
     * well.
     */
    fun onApplyClicked() {
        analyticsHandler.trackApplyClicked(
            applyParams.jobId,
            applyParams.jobTitle,
            applyParams.location,
            applyParams.listingSource
        )
        viewModelScope.launch {
            // The profile shown at the click, which an error brings back
            val shown = viewState
            // Resolved inside the coroutine, so an unknown code throws there instead of in the
            // click handler.
            val country = Country.Manager.forCountryCode(applyParams.countryCode)!!
            submitApplication.submit(
                applyParams.jobId,
                country.siteId,
                applyParams.sourcePage,
                Screen.ProfileApply)
                .collect { result ->
                    val state = when (result) {
                        is FetchResult.ErrorInput -> {
                            // The error snackbar is set before the view state returns to the shown
                            // profile.
                            setSnackBarMessage(
                                EmptyStateConfig(
                                    messageResId = R.string.apply_error,
                                    kind = EmptyStateConfig.EmptyStateKind.Error,
                                    dismissCallback = ::onSnackBarMessageDismissed
                                )
                            )
                            // On error the profile shown before the submission comes back, with
                            // the error snackbar, so the user can apply again.
                            shown
                        }
                        is FetchResult.Loading -> ProfileFields.Submitting
                        is FetchResult.ContentInput -> {
                            // Written to the handle only; the applyCompleted field of this
                            // instance keeps its earlier value.
                            savedStateHandle[APPLY_COMPLETED] = true
                            analyticsHandler.trackApplySubmitted(
                                applyParams.jobId,
                                applyParams.searchId
                            )
                            // Emitted before the state becomes Submitted, and dropped if nothing
                            // is collecting effects.
                            getEventsChannel().tryEmit(ProfileEffect.ApplySucceeded(applyParams))
                            ProfileFields.Submitted
                        }
                    }
                    // Each result of the submission replaces the view state, so Submitting is
                    // followed by Submitted or by the profile shown before.
                    setViewState(state)
                }
        }
    }

    /** Back leaves before the application is sent; after it, it closes the survey first. */
    fun onBackPress() {
        // The comparison is by equality with Submitted, so every other state, Submitting included,
        // closes the screen.
        events.tryEmit(if (viewState == ProfileFields.Submitted) ProfileEffect.DismissFeedback else ProfileEffect.CloseScreen)
    }

    fun onTermsOfServiceClicked() {
        val country = Country.Manager.forCountryCode(applyParams.countryCode)!!
        events.tryEmit(ProfileEffect.OpenUrl(Uri.parse(country.termOfServiceUrl)))
    }

    /**
     * Passed only to trackInitiateApply, which picks the tracking call.
     */
    private enum class ProfileStatus {
        MISSING,
        INCOMPLETE,
        COMPLETE
    }

    /**
     * Keys for SavedStateHandle; the flags stored under them persist across process recreation
     * with the handle.
     */
    private companion object {
        const val APPLY_PROFILE_PARAMS = "job_apply_profile"
        const val APPLY_COMPLETED = "apply_completed"
        const val EDITING_INCOMPLETE_PROFILE = "EDITING_INCOMPLETE_PROFILE"
        const val SENT_APPLY_START_EVENT = "SENT_APPLY_START_EVENT"
        const val SENT_INITIATE_APPLY_EVENT = "SENT_INITIATE_APPLY_EVENT"
    }
}
