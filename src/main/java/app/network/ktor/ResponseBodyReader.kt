/*
 * Reads the call's remaining response content into a byte array. It then builds a buffered call
 * with the same client, request and response metadata.
 */
package app.network.ktor

import io.ktor.utils.io.core.readBytes

abstract class ResponseBodyReader {
    companion object {
        @JvmStatic
        suspend fun readBody(call: HttpClientCallBase): BufferedHttpClientCall {
            // Suspends until the channel is closed. It drains the original call's content, so the
            // returned call is the one that still holds the body.
            val readRemaining = call.response.content.readRemaining()
            val bodyBytes = readRemaining.readBytes()
            return BufferedHttpClientCall(call.client, call.request, call.response, bodyBytes)
        }
    }
}
