/*
 * Interface for types that expose a name and derive their value from it. DefaultImpls.getValue
 * supplies the default by passing getName() to ValueFormatter.Companion.fromName.
 */
package com.dorvodex.android.analytics.behaviour;

import text.ValueFormatter;

public interface EnumNameToValue extends HasValue {
    String getName();

    @Override
    String getValue();

    public static final class DefaultImpls {
        public static String getValue(EnumNameToValue value) {
            return ValueFormatter.Companion.fromName(value.getName());
        }
    }
}
