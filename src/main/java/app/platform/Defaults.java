/*
 * Stateless singleton with no members; its one instance is exposed as INSTANCE.
 */
package app.platform;

public final class Defaults {
    public static final Defaults INSTANCE = new Defaults();

    private Defaults() {
    }
}
