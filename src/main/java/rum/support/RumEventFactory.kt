/*
 * Extension on e_2 that passes the receiver and its arguments into a RumEventBuilder, with the
 * event type defaulting to c_2.DEFAULT.
 */
package rum.support

import o6.e_2
import q6.a_2
import q6.c_2

internal fun e_2.create(
    rumDataWriter: a_2,
    eventType: c_2 = c_2.DEFAULT,
    eventSource: (Any?) -> Any?,
): RumEventBuilder {

    return RumEventBuilder(
        featureScope = this,
        rumDataWriter = rumDataWriter,
        eventType = eventType,
        eventSource = eventSource,
    )
}
