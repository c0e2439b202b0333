/*
 * Fixed set of account kinds, each carrying a lowercase string value that getValue() returns.
 */
package com.dorvodex.android.analytics.behaviour;

import annotations.Legacy;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AccountType {
    @Legacy
    Email("email"),
    Jora("jora"),
    Facebook("facebook"),
    Google("google"),
    Apple("apple");

    /**
     * Built once when the enum class initialises, from values(), so it lists the constants in
     * declaration order, Email first and Apple last.
     */
    private static final EnumEntries<AccountType> ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    private AccountType(String value) {
        this.value = value;
    }

    public static EnumEntries<AccountType> getEntries() {
        return ENTRIES;
    }

    /**
     * For example, Google.getValue() returns "google".
     */
    public final String getValue() {
        return this.value;
    }
}
