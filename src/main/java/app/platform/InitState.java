/*
 * Package-private enum of initialization states; entries holds every constant in declaration
 * order.
 */
package app.platform;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

enum InitState {
    NOT_INITIALIZED,
    INITIALIZED,
    EXPLICIT_CONFIG,
    EXPLICIT_INSTANCE;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
