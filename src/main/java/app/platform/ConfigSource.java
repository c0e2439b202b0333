/*
 * Contract giving configuration values as a raw map and one value per key.
 */
package app.platform;

import java.util.Map;

public interface ConfigSource {
    Map getValues();

    String getValue(String key);
}
