package salary;

import enums.EntryList;
import enums.EntryLists;

/**
 * Each label equals its constant name, and entries caches values() in declaration order.
 */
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

    private static final EntryList entries;

    static {
        // Runs after all constants are constructed, so values() is complete here.
        entries = EntryLists.of(values());
    }
}
