package jobs

import app.jobs.UserRepository
import fetch.FetchResult
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import reminder.ReminderRepository

/**
 * The reminders of the signed-in user, loaded once and then again after each delete or clear;
 * signed out there is none.
 */
class GetRemindersUseCase @Inject constructor(
    private val reminderRepository: ReminderRepository,
    private val userRepository: UserRepository,
) {
    /**
     * The first load doesn't wait for a change; each later value of reminders starts a fresh load,
     * and that value itself is ignored.
     */
    operator fun invoke(): Flow<FetchResult<Reminder>> = flow {
        emit(load())
        emitAll(reminderRepository.reminders.map { load() })
    }

    private suspend fun load(): FetchResult<Reminder> {
        // Signed out gives content with both flags false, not an error, so no tab shows a
        // reminder.
        if (!userRepository.isLoggedIn()) return FetchResult.ContentInput(Reminder(savedJobs = false, appliedJobs = false))
        return try {
            // Reminders with an empty id are dropped before either flag is set.
            val reminders = reminderRepository.loadReminders().filter { it.id.isNotEmpty() }
            FetchResult.ContentInput(
                Reminder(
                    savedJobs = reminders.any { it is ReminderAction.SaveReminder },
                    appliedJobs = reminders.any { it is ReminderAction.ApplyReminder },
                ),
            )
        } catch (e: Exception) {
            // A failed load is emitted as an ErrorInput; the flow goes on, and the next change
            // loads again.
            FetchResult.ErrorInput(e)
        }
    }
}

/**
 * Marks the reminder of a tab seen, once the user has looked at the tab.
 */
class DismissRemindersUseCase @Inject constructor(
    private val reminderRepository: ReminderRepository,
    private val userRepository: UserRepository,
) {
    /**
     * Signed out there is nothing to dismiss.
     */
    suspend operator fun invoke(tab: JobsTab) {
        if (!userRepository.isLoggedIn()) return
        try {
            // Any tab other than SavedJobs dismisses the apply reminders.
            reminderRepository.loadReminders()
                .filter { if (tab == JobsTab.SavedJobs) it is ReminderAction.SaveReminder else it is ReminderAction.ApplyReminder }
                .forEach { reminderRepository.deleteReminder(it) }
        } catch (e: Exception) {
            // The reminder stays and is dismissed the next time the tab is looked at
            logging.ClipboardHelper.logError(e, "Failed to dismiss the reminders of $tab")
        }
    }
}
