/*
 * Combines ConfigSource and ConfigLookup into one type that adds no members of its own.
 */
package app.platform;

public interface ConfigStore extends ConfigSource, ConfigLookup {
}
