/*
 * Two reminder kinds, save and apply, each carrying the same id, user and site strings.
 */
package jobs

/**
 * Being sealed, a when over it covers both kinds without an else branch.
 */
sealed class ReminderAction {
    abstract val id: String
    abstract val userId: String
    abstract val siteId: String
    
    data class SaveReminder(
        override val id: String,
        override val userId: String,
        override val siteId: String
    ) : ReminderAction()
    
    data class ApplyReminder(
        override val id: String,
        override val userId: String,
        override val siteId: String
    ) : ReminderAction()
}
