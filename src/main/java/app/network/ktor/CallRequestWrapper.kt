/*
 * Forwards every request property to origin through getters, so each read sees origin's current
 * value. Only call is changed, so it points at the buffered call.
 */
package app.network.ktor

import app.network.http.Headers
import app.network.http.HttpMethod
import app.network.http.Url
import app.network.request.HttpRequest
import app.network.util.Attributes
import kotlin.coroutines.CoroutineContext

@Suppress("CanBeParameter", "MemberVisibilityCanBePrivate")
class CallRequestWrapper(
    override val call: BufferedHttpClientCall,
    private val origin: HttpRequest
): HttpRequest {

    override val method: HttpMethod
        get() = origin.method

    override val headers: Headers
        get() = origin.headers

    override val attributes: Attributes
        get() = origin.attributes

    override val url: Url
        get() = origin.url

    /**
     * This is read on each access rather than copied, so it always matches origin's context.
     */
    override val coroutineContext: CoroutineContext
        get() = origin.coroutineContext
}
