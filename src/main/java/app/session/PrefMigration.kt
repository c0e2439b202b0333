/*
 * Fixes to stored preferences, each entry pairing a check on the current preferences with an edit
 * that it appends to a shared editor and returns for chaining. MigrationRunner runs every check
 * before any edit, then calls migrate in declaration order.
 */
package app.session

import android.content.SharedPreferences
import time.TimeUtils

enum class PrefMigration {

    RemoveFirebaseMessageToken {
        private val key = "firebaseMessagingTokenKey"

        override fun migrate(
            editor: SharedPreferences.Editor,
            options: MigrationOptions
        ): SharedPreferences.Editor {
            return editor.remove(key)
        }

        override fun needsMigration(sharedPreferences: SharedPreferences, options: MigrationOptions): Boolean {
            return sharedPreferences.contains(key)
        }
    },

    // Lowercases the stored country code.
    SanitizeSiteId {
        private val key = "countryCode"
        // Reads the value from options.preferences rather than the editor, so a stored "AU" is
        // written back as "au".
        private fun readCountryCode(preferences: SharedPreferences) =
            requireNotNull(preferences.getString(key, "")).lowercase()

        override fun migrate(
            editor: SharedPreferences.Editor,
            options: MigrationOptions
        ): SharedPreferences.Editor {
            return editor.putString(key, readCountryCode(options.preferences))
        }

        override fun needsMigration(
            sharedPreferences: SharedPreferences, options: MigrationOptions
        ): Boolean {
            // Pending whenever the key exists, even if the code is already lowercase; rewriting a
            // lowercase code leaves it unchanged.
            return sharedPreferences.contains(key)
        }
    },

    RemoveNullUserInfo {
        private val key = "userInfoKey"

        override fun migrate(
            editor: SharedPreferences.Editor,
            options: MigrationOptions
        ): SharedPreferences.Editor {
            return editor.remove(key)
        }

        override fun needsMigration(sharedPreferences: SharedPreferences, options: MigrationOptions): Boolean {
            // Matches only the literal text "null"; an absent key gives "" and is not pending.
            return sharedPreferences.getString(key, "") == "null"
        }
    },

    CreateFirstOpenTimestamp {
        override fun migrate(
            editor: SharedPreferences.Editor,
            options: MigrationOptions
        ): SharedPreferences.Editor {
            // Records the current time and options.accurate together, so both keys land in the
            // same commit.
            return editor.putLong("firstOpenTimestamp", TimeUtils.now()).putBoolean(
                "firstOpenAccuracy", options.accurate
            )

        }

        override fun needsMigration(sharedPreferences: SharedPreferences, options: MigrationOptions): Boolean {
            // Pending only until firstOpenTimestamp exists, so the timestamp is written once.
            return !sharedPreferences.contains("firstOpenTimestamp")
        }
    };

    abstract fun migrate(editor: SharedPreferences.Editor, options: MigrationOptions): SharedPreferences.Editor
    abstract fun needsMigration(sharedPreferences: SharedPreferences, options: MigrationOptions): Boolean
}
