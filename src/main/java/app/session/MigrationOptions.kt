package app.session

import android.content.SharedPreferences

/**
 * What the preference migrations run against: the preferences to read, and whether this is a real
 * first open (false on an install that had preferences before).
 */
class MigrationOptions(
    val preferences: SharedPreferences,
    val accurate: Boolean,
)
