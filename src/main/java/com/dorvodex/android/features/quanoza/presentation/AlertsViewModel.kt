/*
 * Drives a saved-alerts screen: it watches the signed-in user id and, while one is present,
 * collects the alert repository and turns each emission into a Compose-observed view state. The
 * user-id collector starts in init and controls the alerts collector: a null id cancels it and
 * shows a sign-in prompt, and a non-null id restarts it. Each list item carries callbacks into
 * this class for clicks, dismissal and email toggling. Dismissal and toggling change the shown
 * state before calling the repository. One-off navigation requests leave through an effect channel
 * exposed as LiveData.
 */
package com.dorvodex.android.features.quanoza.presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvodex.android.R
import com.dorvodex.android.domain.JoraException
import com.dorvodex.android.domain.SavedAlert
import com.dorvodex.android.domain.mapToErrorType
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SourcePage
import events.EffectChannel
import authprompt.AuthPrompt
import actions.AlertsActions
import app.features.FeatureFlag
import app.features.FeatureManager
import alertsdata.SavedAlertRepository
import app.session.AppPreferences
import app.jobs.UserRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import javax.inject.Inject

class AlertsViewModel @Inject constructor(
    private val appPreferences: AppPreferences,
    private val repo: SavedAlertRepository,
    private val userRepo: UserRepository,
    private val featureManager: FeatureManager,
) : ViewModel(), AlertsActions {

    /**
     * Compose state, so each assignment recomposes the screen; it starts as Loading and is written
     * only through viewState(...).
     */
    internal var viewState: ViewState by mutableStateOf<ViewState>(ViewState.Loading)
        private set
    private val effectEvents: EffectChannel<Effect> = EffectChannel()

    /**
     * Both jobs are kept so that a restart cancels the previous collector; otherwise two
     * collectors would race to write viewState.
     */
    private var userIdJob: Job? = null
    private var alertsJob: Job? = null

    init {
        observeUserIdChanges()
    }

    /**
     * Runs on every non-null user-id emission: it resets to Loading and replaces any earlier
     * alerts collection.
     */
    private fun observeAlerts() {
        viewState(ViewState.Loading)
        alertsJob?.cancel()
        // Random suffix makes the item ids differ between loads
        val instanceId = Math.random()
        alertsJob = viewModelScope.launch {
            repo.data.collect { alerts ->
                if (alerts == null) {
                    try {
                        repo.refreshAlerts(
                            appPreferences.getUserInfo().userId,
                            appPreferences.getSiteId()
                        )
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        // Retry re-runs observeUserIdChanges, which collects the user id again and
                        // restarts this method on a non-null id.
                        viewState(
                            ViewState.Error(
                                ::observeUserIdChanges,
                                e.mapToErrorType()
                            )
                        )
                    }
                } else {
                    loadAlerts(alerts, instanceId)
                }
            }
        }
    }

    private fun observeUserIdChanges() {
        userIdJob?.cancel()
        userIdJob = viewModelScope.launch {
            userRepo.observeUserId().collect { userId ->
                if (userId == null) {
                    // Stops the alerts collector so that it cannot overwrite the sign-in prompt
                    // with a list.
                    alertsJob?.cancel()
                    viewState(
                        ViewState.Unauthenticated(
                            AuthPrompt(
                                icon = R.drawable.ic_email_alerts,
                                loginCta = R.string.common_logIn,
                                createAccountCta = R.string.common_createAccount,
                                onCreateAccountClicked = ::onCreateAccountClicked,
                                onLogInClicked = ::onLogInClicked
                            )
                        )
                    )
                } else observeAlerts()
            }
        }
    }

    private fun onAlertClicked(alert: SavedAlert) {
        viewModelScope.launch {
            val searchInputs = SearchInputs(
                searchParams = alert.searchParams,
                searchContext = SearchContext(SourcePage.QuanoZa)
            )
            // The flag value travels with the effect so its receiver can pick a navigation path.
            val isNewSearch = featureManager.isEnabled(FeatureFlag.SEARCH_COMPOSE_NAVIGATION)
            effectEvents.offer(Effect.ExecuteSearch(searchInputs, isNewSearch))
        }
    }

    private fun onAlertDismissed(alert: SavedAlert) {
        // This may only be called while the state is Content; the cast throws ClassCastException
        // otherwise.
        val currentState = viewState as ViewState.Content
        // Matches by SavedAlert data-class equality, while onEmailToggled matches by id.
        val index = currentState.alerts.indexOfFirst { it.alert == alert }

        val updatedList = currentState.alerts.toMutableList().apply {
            remove(currentState.alerts[index])
        }
        // The row is removed before the delete request, so it disappears at once.
        viewState(ViewState.Content(updatedList))

        viewModelScope.launch {
            try {
                repo.delete(
                    AppPreferences.current().userId,
                    alert.id
                )
            } catch (e: Throwable) {
                // On any failure the whole screen reloads through the user-id observer instead of
                // putting the row back locally.
                observeUserIdChanges()
            }
        }
    }

    /**
     * Item ids combine the alert id and the load's random number: alert 7 with 0.42 gives
     * "7-0.42". The next load draws a new number, so every id changes.
     */
    private fun loadAlerts(alerts: List<SavedAlert>, instanceId: Double) {
        viewModelScope.launch {
            if (alerts.isNotEmpty()) {
                viewState(
                    ViewState.Content(
                        alerts = alerts.map { alert ->
                            ViewState.Content.AlertListItem(
                                id = "${alert.id}-$instanceId",
                                alert = alert,
                                onDismissed = ::onAlertDismissed,
                                onAlertClicked = ::onAlertClicked,
                                onEmailToggled = ::onEmailToggled
                            )
                        }
                    )
                )
            } else {
                // The flag is read once here and captured by the Empty callback, so later clicks
                // use the value from load time.
                val isNewSearch = featureManager.isEnabled(FeatureFlag.SEARCH_COMPOSE_NAVIGATION)
                viewState(
                    ViewState.Empty {
                        effectEvents.offer(Effect.ShowSearchForm(isNewSearch))
                    }
                )
            }
        }
    }

    private fun onEmailToggled(alert: SavedAlert, emailEnabled: Boolean) {
        val update = alert.copy(isEmailEnabled = emailEnabled)
        // This pre-toggle snapshot is also the base for the rollback below.
        val currentState = viewState as ViewState.Content
        val updatedState = ViewState.Content(currentState.alerts.map {
            if (it.alert.id == alert.id) it.copy(alert = update) else it
        })
        viewState(updatedState)
        viewModelScope.launch {
            try {
                repo.update(appPreferences.getUserInfo().userId, update)
            }
            catch (e: Throwable) {
                // The rollback rebuilds from the snapshot, so any list change made while the
                // update ran is replaced along with the reverted toggle.
                viewState(ViewState.Content(currentState.alerts.map {
                    if (it.alert.id == alert.id) it.copy(alert = alert) else it
                }))
            }
        }
    }

    override fun onLogInClicked() {
        viewModelScope.launch {
            effectEvents.offer(Effect.SignIn)
        }
    }

    override fun onCreateAccountClicked() {
        viewModelScope.launch {
            effectEvents.offer(Effect.SignUp)
        }
    }

    /**
     * The same channel as effectEvents, seen by observers as LiveData.
     */
    internal val effects: LiveData<Effect>
        get() = effectEvents

    private fun viewState(viewState: ViewState) {
        this.viewState = viewState
    }

    internal sealed class ViewState {
        object Loading : ViewState()
        /**
         * The field named viewState holds the prompt's icon, labels and click handlers.
         */
        data class Unauthenticated(val viewState: AuthPrompt) : ViewState()
        data class Empty(val onSearchClicked: () -> Unit) : ViewState()
        data class Error(
            val onRetryClicked: () -> Unit,
            val errorType: JoraException
        ) : ViewState()
        data class Content(
            val alerts: List<AlertListItem>
        ) : ViewState() {
            /**
             * Callbacks point back at this view model, so items can only act while it is alive.
             */
            data class AlertListItem(
                val id: String,
                val alert: SavedAlert,
                val onAlertClicked: (SavedAlert) -> Unit,
                val onDismissed: (SavedAlert) -> Unit,
                val onEmailToggled: (SavedAlert, Boolean) -> Unit
            )
        }
    }

    /**
     * One-shot events for the screen to act on once, not state to redraw.
     */
    sealed class Effect {
        data class ExecuteSearch(
            val searchInputs: SearchInputs,
            val isNewSearch: Boolean,
        ) : Effect()

        data class ShowSearchForm(val isNewSearch: Boolean) : Effect()

        object SignUp : Effect()
        object SignIn : Effect()
    }
}
