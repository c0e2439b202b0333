package app.network.ktor

import app.network.http.Headers
import app.network.http.HttpProtocolVersion
import app.network.http.HttpStatusCode
import app.network.response.HttpResponse
import io.ktor.utils.io.ByteReadChannel
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/**
 * Copies status, version, timings and headers from the origin response, and serves content from
 * the in-memory body. Its coroutine context adds its own Job.
 */
class BufferedHttpResponse(
    override val call: BufferedHttpClientCall,
    body: ByteArray,
    origin: HttpResponse
): HttpResponse() {

    private val job = Job()

    override val status: HttpStatusCode = origin.status
    override val version: HttpProtocolVersion = origin.version

    override val requestTime = origin.requestTime
    override val responseTime = origin.responseTime

    /**
     * This channel is built once, so reading it uses it up. Later reads of content see no bytes,
     * but the call's receiveBody makes a new channel.
     */
    override val content: ByteReadChannel = ByteReadChannel(body)
    override val headers: Headers = origin.headers
    /**
     * Adding job replaces any Job element in the origin's context. This gives the response a Job
     * with no parent, apart from the origin's.
     */
    override val coroutineContext: CoroutineContext = origin.coroutineContext + job
}
