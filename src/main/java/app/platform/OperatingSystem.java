/*
 * Enum of operating system families whose toString gives a lowercase name for each; for example
 * MacOs prints "macos", Ios prints "ios" and Unknown prints "unknown".
 */
package app.platform;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlin.NoWhenBranchMatchedException;

public enum OperatingSystem {
    Linux,
    MacOs,
    Windows,
    Android,
    Ios,
    Unknown;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    @Override
    public String toString() {
        switch (this) {
            case Linux:
                return "linux";
            case MacOs:
                return "macos";
            case Windows:
                return "windows";
            case Android:
                return "android";
            case Ios:
                return "ios";
            case Unknown:
                return "unknown";
            default:
                // Every one of the six constants has its own case, so no constant reaches this
                // branch.
                throw new NoWhenBranchMatchedException();
        }
    }
}
