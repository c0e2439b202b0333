/*
 * Contract exposing a base URL plus coroutine-style fetch and send calls that take a path.
 */
package app.platform;

import kotlin.coroutines.Continuation;

public interface Transport {
    Object fetch(String path, Continuation continuation);

    String getBaseUrl();

    Object send(String path, byte[] data, Continuation continuation);
}
