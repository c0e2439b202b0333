package preferences

/**
 * The preferences last loaded, kept in memory; setting null empties it.
 */
object PreferencesCache {

    /**
     * Volatile, so a value set on one thread is seen by every other thread.
     */
    @Volatile
    private var preferences: Any? = null

    fun set(preferences: Any?) {
        this.preferences = preferences
    }
}
