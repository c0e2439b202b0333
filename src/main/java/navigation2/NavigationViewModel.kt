/*
 * Publishes the navigation drawer's state as LiveData and sends analytics when certain drawer
 * items are clicked. The init block seeds the state from the current country's quick-apply flag.
 * It then launches coroutines that set the platform-matching flag, restart the reminder fetch on
 * each reminder-list emission, and apply the first country emission. Every update copies the
 * current NavigationViewState, so later writes depend on that seeded value.
 */
package navigation2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.LocalJobsAnalyticsHandler
import app.jobs.UserRepository
import com.dorvodex.android.R
import com.dorvodex.android.ng.domain.Country
import app.features.FeatureFlag
import app.features.FeatureManager
import fetch.FetchResult
import jobs.GetRemindersUseCase as GetReminders
import jobs.Reminder
import javax.inject.Inject
import com.dorvodex.android.ng.domain.SourcePage
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import app.evleren.domain.EvleRenData as EvleRenDataUseCase
import analytics.Analytics
import jobs.ReminderAction
import reminder.ReminderRepository

class NavigationViewModel @Inject constructor(
    private val evleRenDataUseCase: EvleRenDataUseCase,
    private val userRepo: UserRepository,
    private val getReminders: GetReminders,
    private val reminderRepository: ReminderRepository,
    private val evleRenAnalyticsHandler: LocalJobsAnalyticsHandler,
    private val profileAnalyticsHandler: Analytics,
    private val featureManager: FeatureManager,
) : ViewModel() {

    /**
     * Given a value in init before any coroutine starts, which the `!!` in every later copy relies
     * on.
     */
    private val mutableState: MutableLiveData<NavigationViewState>
    /**
     * Holds the running getReminders collection; restartReminderCollection cancels it before
     * launching a replacement.
     */
    private var reminderJob: Job? = null

    val state: LiveData<NavigationViewState>

    init {
        mutableState = MutableLiveData(NavigationViewState(showEvleRen = userRepo.getCountry().hasQuickApply))
        state = mutableState
        viewModelScope.launch {
            mutableState.value = mutableState.value!!.copy(
                showPlatformMatching = featureManager.isEnabled(FeatureFlag.ON_PLATFORM_MATCHING)
            )
        }

        viewModelScope.launch {
            // Each emitted reminder list triggers a fresh reminder fetch, whatever the list
            // contains.
            reminderRepository
                .reminders
                .collect { onReminders(it) }
        }

        viewModelScope.launch {
            // Only the first emitted country is handled; later country changes do not refresh
            // showEvleRen.
            userRepo.countryFlow.take(1).collect { onCountry(it) }
        }
    }

    private fun onReminders(reminders: List<ReminderAction>) {
        restartReminderCollection()
    }

    private fun onCountry(country: Country) {
        mutableState.value = mutableState.value!!.copy(showEvleRen = userRepo.getCountry().hasQuickApply)
    }

    /**
     * Only content results change the state, and other result types leave it as it was. For
     * example, savedJobs=false with appliedJobs=true gives isActive=true, while null data gives
     * false.
     */
    private fun onReminderResult(result: FetchResult<*>?) {
        if (result is FetchResult.ContentInput<*>) {
            mutableState.value = mutableState.value!!.copy(
                isActive = (result.data as Reminder?)?.savedJobs == true || (result.data as Reminder?)?.appliedJobs == true
            )
        }
    }

    fun restartReminderCollection() {
        reminderJob?.cancel()
        reminderJob = viewModelScope.launch {
            getReminders().collect { onReminderResult(it) }
        }
    }

    /**
     * Only the local jobs and profile drawer ids send analytics; any other id does nothing.
     */
    fun onItemClick(id: Int) {
        when (id) {
            R.id.drawer_local_jobs -> {
                viewModelScope.launch {
                    // Takes only the first saved-query value and reports whether it was non-null.
                    val evleRen = evleRenDataUseCase.savedQueryChanges().first()
                    evleRenAnalyticsHandler.trackEvleRen(evleRen != null)
                }
            }

            R.id.drawer_profile -> {
                profileAnalyticsHandler.trackProfileView(SourcePage.Unknown)
            }
        }
    }
}
