/*
 * Lists employment kinds, each carrying a label string identical to its constant name; entries
 * holds the constants in declaration order and is built once when the class initializes.
 */
package salary;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EmploymentType {
    TEMPORARY("TEMPORARY"),
    INTERNSHIP("INTERNSHIP"),
    CASUAL("CASUAL"),
    CONTRACT("CONTRACT"),
    PART_TIME("PART_TIME"),
    FULL_TIME("FULL_TIME"),
    UNIDENTIFIED("UNIDENTIFIED");

    private final String label;

    private EmploymentType(String label) {
        this.label = label;
    }

    private static final EnumEntries entries;

    static {
        entries = EnumEntriesKt.enumEntries(values());
    }
}
