/*
 * Contract with one no-argument method returning an untyped value.
 */
package app.platform;

public interface ValueProvider {
    Object get();
}
