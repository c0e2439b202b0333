/*
 * Contract taking a one-argument function block and returning an Object result.
 */
package app.platform;

import kotlin.jvm.functions.Function1;

public interface Resolver {
    Object resolve(Function1 block);
}
