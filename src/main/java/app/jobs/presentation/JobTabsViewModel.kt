/*
 * Holds the state of a two-tab jobs screen (saved and applied) and turns user actions into
 * ApplicationAction events for whoever collects events. selectTab and switchTab both rebuild
 * tabContent through JobTabsMapper, passing this view model as its callbacks. screen and
 * sourcePage derive from currentTab, which only selectTab changes. onShown and onHidden report the
 * screen for that tab as events. videoScreeningEnabled starts false and is set once from the
 * feature flag in init.
 */
package app.jobs.presentation

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import callbacks.JobTabsCallbacks
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import app.features.FeatureFlag
import app.features.FeatureManager
import jobs.JobsTab
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import mappers.JobTabsMapper
import tabs.TabContent
import authprompt.AuthPrompt
import com.dorvodex.android.R
import javax.inject.Inject

class JobTabsViewModel @Inject constructor(
    private val mapper: JobTabsMapper,
    private val featureManager: FeatureManager,
) : ViewModel(), JobTabsCallbacks {
    /**
     * With no replay and one extra buffer slot that drops the oldest value on overflow, tryEmit
     * never suspends or fails; events emitted while nothing collects are lost.
     */
    val events = MutableSharedFlow<ApplicationAction>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    private val _selectedTab = mutableStateOf<JobsTab?>(null)
    /**
     * Starts on the saved-jobs content, matching currentTab's default of SavedJobs.
     */
    private val _tabContent = mutableStateOf<TabContent>(mapper.mapSavedJobs(this))
    val selectedTab: JobsTab?
        get() = _selectedTab.value

    /**
     * Drives screen and sourcePage; unlike _selectedTab it is never null and is set only by
     * selectTab.
     */
    private var currentTab: JobsTab = JobsTab.SavedJobs

    private val _videoScreeningEnabled: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val videoScreeningEnabled: StateFlow<Boolean> = _videoScreeningEnabled

    var tabContent: TabContent
        get() = _tabContent.value
        set(value) {
            _tabContent.value = value
        }

    init {
        viewModelScope.launch {
            // The flag check runs in a coroutine, so videoScreeningEnabled reads false until it completes.
            _videoScreeningEnabled.value = featureManager.isEnabled(FeatureFlag.VIDEO_SCREENING)
        }
    }

    private fun setSelectedTab(tab: JobsTab?) {
        _selectedTab.value = tab
    }

    private fun sendEvent(action: ApplicationAction) {
        events.tryEmit(action)
    }

    /**
     * Any tab other than SavedJobs maps to AppliedJobs; sourcePage follows the same rule.
     */
    private val screen: Screen
        get() =
            if (currentTab == JobsTab.SavedJobs) Screen.SavedJobs
            else Screen.AppliedJobs

    val sourcePage: SourcePage
        get() =
            if (currentTab == JobsTab.SavedJobs) SourcePage.SavedJobs
            else SourcePage.AppliedJobs

    private fun loadTabContent(tab: JobsTab) {
        tabContent = when (tab) {
            JobsTab.SavedJobs -> mapper.mapSavedJobs(this)
            JobsTab.AppliedJobs -> mapper.mapAppliedJobs(this)
        }
    }

    /**
     * Null means no tab is selected; tabContent keeps whatever was loaded last.
     */
    fun clearSelectedTab() {
        setSelectedTab(null)
    }

    fun selectTab(tab: JobsTab) {
        currentTab = tab
        loadTabContent(tab)
    }

    /**
     * Sets the selected tab but leaves currentTab alone, so screen and sourcePage keep reporting
     * the tab last passed to selectTab.
     */
    fun switchTab(tab: JobsTab) {
        setSelectedTab(tab)
        loadTabContent(tab)
    }

    /** What a signed-out tab shows: sign in or create an account. */
    fun getSignInMessage() = AuthPrompt(
        icon = R.drawable.savedjobs,
        loginCta = R.string.common_logIn,
        createAccountCta = R.string.common_createAccount,
        onCreateAccountClicked = { sendEvent(ApplicationAction.SignUp) },
        onLogInClicked = { sendEvent(ApplicationAction.SignIn) },
    )

    fun onSearchJobsClicked() {
        sendEvent(ApplicationAction.SearchJobs)
    }

    fun onRefresh() {
        sendEvent(ApplicationAction.Refresh)
    }

    override fun onShown() {
        // The screen is captured before the coroutine starts
        val shownScreen = screen
        viewModelScope.launch {
            sendEvent(ApplicationAction.ScreenShown(shownScreen))
        }
    }

    override fun onHidden() {
        val hiddenScreen = screen
        viewModelScope.launch {
            sendEvent(ApplicationAction.ScreenHidden(hiddenScreen))
        }
    }
}
