/*
 * Contract with a single no-argument method returning an untyped Object value.
 */
package app.platform;

public interface ValueSupplier {
    Object get();
}
