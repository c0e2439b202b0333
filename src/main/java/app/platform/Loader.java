/*
 * Contract for a coroutine-style load that takes a Continuation and returns Object.
 */
package app.platform;

import kotlin.coroutines.Continuation;

public interface Loader {
    Object load(Continuation continuation);
}
