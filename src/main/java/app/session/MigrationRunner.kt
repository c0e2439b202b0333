/*
 * Collects every PrefMigration whose check passes, in enum declaration order by default, applies
 * them all to one editor and commits once, so nothing is written when none is pending.
 */
package app.session

import android.content.SharedPreferences

class MigrationRunner(private val migrations: Array<PrefMigration>) {
    constructor() : this(migrations = PrefMigration.values())

    private fun findPending(
        preferences: SharedPreferences, options: MigrationOptions
    ) = migrations.filter { migration ->
        migration.needsMigration(preferences, options)
    }

    fun runMigrations(options: MigrationOptions) {
        val preferences = options.preferences
        val pending = findPending(preferences, options)
        if (pending.isEmpty()) {
            return
        }
        // Migrations can still read pre-migration values from options.preferences, because nothing
        // changes until this commit.
        preferences.edit().run {
            pending.fold(this) { editor, migration -> migration.migrate(editor, options) }
        }.commit()
    }
}
