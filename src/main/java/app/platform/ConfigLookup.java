/*
 * Contract for looking up a configuration value by name, alongside a raw overrides map.
 */
package app.platform;

import java.util.Map;

public interface ConfigLookup {
    Map getOverrides();

    String lookup(String name);
}
