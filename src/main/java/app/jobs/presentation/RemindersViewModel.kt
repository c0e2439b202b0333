/*
 * Tracks whether the saved and applied tabs each have a pending reminder, filling reminderState
 * from GetRemindersUseCase and dismissing a tab's reminder when that tab is selected.
 * observeReminders must be called to start collection; until then both flags read false.
 */
package app.jobs.presentation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import jobs.DismissRemindersUseCase
import jobs.GetRemindersUseCase
import jobs.JobsTab
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import javax.inject.Inject

class RemindersViewModel @Inject constructor(
    private val getReminders: GetRemindersUseCase,
    private val dismissReminders: DismissRemindersUseCase,
) : ViewModel() {

    var reminderState: MutableState<ReminderState> =
        mutableStateOf(ReminderState(savedJobs = false, appliedJobs = false))
        private set

    private var reminderJob: Job? = null

    fun observeReminders() {
        // Cancels any earlier collection so repeated calls leave a single collector writing
        // reminderState.
        reminderJob?.cancel()
        reminderJob = viewModelScope.launch {
            // Each emission replaces both flags; missing data or a null flag counts as false.
            getReminders().collect { reminders ->
                reminderState.value = ReminderState(
                    savedJobs = reminders.data?.savedJobs == true,
                    appliedJobs = reminders.data?.appliedJobs == true,
                )
            }
        }
    }

    fun onTabSelected(tab: JobsTab) {
        viewModelScope.launch {
            // Clears this tab's reminder locally before dismissing it in the store, so the shown
            // state changes without waiting for the store.
            when (tab) {
                JobsTab.SavedJobs -> reminderState.value = reminderState.value.copy(savedJobs = false)
                JobsTab.AppliedJobs -> reminderState.value = reminderState.value.copy(appliedJobs = false)
            }
            dismissReminders(tab)
        }
    }
}
