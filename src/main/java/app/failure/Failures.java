/*
 * Public static bridge that lets callers anywhere get a Failure's throwable through its protected
 * conversion method.
 */
package app.failure;

public abstract class Failures {
    public static Throwable throwableOf(Failure failure) {
        return failure.toThrowable();
    }
}
