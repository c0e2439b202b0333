/*
 * Abstract base whose subclasses each turn themselves into the Throwable that represents them.
 */
package app.failure;

public abstract class Failure {
    protected Failure() {
    }

    protected abstract Throwable toThrowable();
}
