package app.profile;

import enumutil.EnumEntryList;
import enumutil.EnumEntryLists;

/**
 * Outcome of a save: created, updated, or left unchanged.
 */
public enum SaveResult {
    CREATED,
    UPDATED,
    NOT_CHANGED;

    private static final EnumEntryList entries = EnumEntryLists.from(values());
}
