package app.platform;

import enumutil.EnumEntryList;
import enumutil.EnumEntryLists;

enum InitState {
    NOT_INITIALIZED,
    INITIALIZED,
    EXPLICIT_CONFIG,
    EXPLICIT_INSTANCE;

    /**
     * entries keeps declaration order, so reordering constants changes ordinals.
     */
    private static final EnumEntryList entries = EnumEntryLists.from(values());
}
