package reminder

import jobs.ReminderAction
import kotlinx.coroutines.flow.Flow

/**
 * The signed-in user's reminders of the current site: what is new in their saved jobs and in
 * their applications since they last looked.
 */
interface ReminderRepository {
    /** The reminders left after each delete or clear. */
    val reminders: Flow<List<ReminderAction>>

    suspend fun loadReminders(): List<ReminderAction>

    fun clearReminders()

    /**
     * Deleting marks the reminder seen; [reminders] then emits the list without it.
     */
    suspend fun deleteReminder(reminder: ReminderAction)
}
