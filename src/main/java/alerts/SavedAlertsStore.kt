package alerts

/**
 * Where the signed-in user's saved alerts are kept; a session change clears it.
 */
interface SavedAlertsStore {
    /**
     * Drops every kept alert, so a new session starts with none loaded.
     */
    fun clear()
}
