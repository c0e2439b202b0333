/*
 * Lists salary kinds, each tied to a label string equal to its constant name; entries wraps
 * values() in declaration order, built once during class initialization.
 */
package salary;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SalaryType {
    ANNUAL_COMMISSION("ANNUAL_COMMISSION"),
    ANNUAL_PACKAGE("ANNUAL_PACKAGE"),
    MONTHLY("MONTHLY"),
    COMMISSION_ONLY("COMMISSION_ONLY"),
    HOURLY("HOURLY"),
    UNIDENTIFIED("UNIDENTIFIED");

    private final String label;

    private SalaryType(String label) {
        this.label = label;
    }

    private static final EnumEntries entries;

    static {
        entries = EnumEntriesKt.enumEntries(values());
    }
}
