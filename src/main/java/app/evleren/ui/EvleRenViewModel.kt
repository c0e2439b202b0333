/*
 * Drives a job-matches screen: each non-null saved query triggers a reload of local matching jobs,
 * with loading, loaded or error shown through a Compose state. The mapped job list goes to the
 * screen as a one-off navigation event rather than being held in state. Screen actions are
 * forwarded to search navigation, selection updates and analytics, and the search event carries a
 * feature flag value read at send time.
 */
package app.evleren.ui

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.features.FeatureFlag
import app.features.FeatureManager
import app.jobs.list.JobListItem
import app.evleren.analytics.AnalyticsHandler
import app.evleren.domain.GetLocalMatchingJobs
import app.evleren.domain.EvleRenData
import app.evleren.domain.UpdateSelections
import app.evleren.mapper.EvleRenMapper
import app.evleren.model.SavedQuery
import app.evleren.view.JobListState
import com.dorvodex.android.domain.JoraException
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SectionedIndex
import com.dorvodex.android.ng.domain.SourcePage
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import javax.inject.Inject

class EvleRenViewModel @Inject constructor(
    private val evleRenData: EvleRenData,
    private val updateSelections: UpdateSelections,
    private val getLocalMatchingJobs: GetLocalMatchingJobs,
    private val mapper: EvleRenMapper,
    private val analyticsHandler: AnalyticsHandler,
    private val featureManager: FeatureManager
) : ViewModel() {

    /**
     * Starts in the loading state so the screen shows progress before the first saved query
     * arrives.
     */
    private val _state = mutableStateOf(mapper.loadingState(this))
    /**
     * Read-only view backed by mutableStateOf, so Compose recomposes whenever updateState swaps
     * the value.
     */
    val state: JobListState
        get() = _state.value
    /**
     * Buffered, so an event sent before the screen collects, or while an earlier one waits, is kept
     * until the screen takes it; receiveAsFlow hands each event to one collector only.
     */
    private val navigationEvents = Channel<ResultsEvent>(Channel.BUFFERED)
    val navigation = navigationEvents.receiveAsFlow()

    /**
     * Set only from the saved query stream; loadMatchingJobs reads it, so calling that before the
     * first non-null query arrives throws.
     */
    private lateinit var savedQuery: SavedQuery

    init {
        viewModelScope.launch {
            evleRenData
                .savedQueryChanges()
                .collect { savedQuery: SavedQuery? ->
                    if (savedQuery != null) {
                        this@EvleRenViewModel.savedQuery = savedQuery
                        this@EvleRenViewModel.loadMatchingJobs()
                    }
                }
        }
    }

    fun loadMatchingJobs() {
        viewModelScope.launch {
            // Each reload resets to loading first, so a previous error or loaded state is cleared.
            updateState(mapper.loadingState(this@EvleRenViewModel))

            try {
                // mapIndexed counts from zero, so the third returned job gets
                // SectionedIndex.Main(2).
                val matchedJobs = getLocalMatchingJobs(savedQuery).mapIndexed { index, info ->
                    // Track each job by its position in the main results section
                    val trackingParams = info.trackingParams.copy(
                        sectionedIndex = SectionedIndex.Main(index)
                    )
                    JobListItem(
                        info.job,
                        trackingParams,
                        info.searchParams
                    )
                }
                navigationEvents.trySend(
                    ResultsEvent.LoadMatchingJobs(
                        sourcePage = SourcePage.LocalJobMatches,
                        screen = Screen.EvleRenMatches,
                        jobListItems = matchedJobs
                    )
                )
                // Loaded is set only after the event is queued; only JoraException is turned into
                // the error state.
                updateState(mapper.loadedState(this@EvleRenViewModel))
            } catch (e: JoraException) {
                updateState(mapper.errorState(this@EvleRenViewModel, e))
            }
        }
    }

    private fun updateState(newState: JobListState) {
        _state.value = newState
    }

    fun navigateToSearch() {
        viewModelScope.launch {
            // The flag is read on every call, so a change applies from the next search request.
            val isSearchNavigationComposeFlagEnabled = featureManager.isEnabled(FeatureFlag.SEARCH_COMPOSE_NAVIGATION)
            navigationEvents.trySend(
                ResultsEvent.Search(isNewSearch = isSearchNavigationComposeFlagEnabled)
            )
        }
    }

    fun logScreenView() {
        analyticsHandler.logScreenView()
    }

    fun applySelections() {
        viewModelScope.launch {
            // Analytics is logged only after updateSelections returns without throwing.
            updateSelections()
            analyticsHandler.logApplySelections()
        }
    }

    fun logScreenExit() {
        analyticsHandler.logScreenExit()
    }
}
