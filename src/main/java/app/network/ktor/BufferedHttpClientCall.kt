/*
 * Holds a finished call whose response body is already in memory. The init block attaches a
 * wrapped request and a buffered response. Each receiveBody call returns a fresh channel over the
 * same bytes.
 */
package app.network.ktor

import app.network.client.HttpClient
import app.network.request.HttpRequest
import app.network.response.HttpResponse
import io.ktor.utils.io.ByteReadChannel

class BufferedHttpClientCall(
    client: HttpClient,
    request: HttpRequest,
    response: HttpResponse,
    private val responseBody: ByteArray
): HttpClientCallBase(client) {

    init {
        attachRequest(CallRequestWrapper(this, request))
        attachResponse(BufferedHttpResponse(this, responseBody, response))
    }

    override val isBodyReady: Boolean = true

    override suspend fun receiveBody(): Any {
        // A new channel is made on each call, so the body can be received more than once. Reading
        // one channel does not drain the next.
        return ByteReadChannel(responseBody)
    }
}
