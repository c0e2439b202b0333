/*
 * Outcome of a save: created, updated or not changed; entries lists all three.
 */
package app.profile;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SaveResult {
    CREATED,
    UPDATED,
    NOT_CHANGED;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
