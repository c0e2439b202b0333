/*
 * Wraps an outgoing body so that reading its content reports progress to the listener. Length,
 * content type and status are passed through unchanged from the wrapped body.
 */
package app.network

import httpcontent.OutgoingBody

import httpcore.MediaType
import httpcore.StatusCode

import io.ktor.utils.io.d_2
import io.ktor.utils.io.f_2

import kotlin.coroutines.CoroutineContext

import progress.trackProgress

class ProgressHttpResponse(
  private val delegate: OutgoingBody,
  private val callContext: CoroutineContext,
  private val listener: (Long, Long?, Boolean) -> Unit
) : OutgoingBody.ChannelBody() {
  /**
   * Each of the three body kinds is turned into a single channel once, at construction.
   */
  private val content: f_2 = when (delegate) {
    is OutgoingBody.ByteArrayBody -> d_2.a(delegate.bytes())
    is OutgoingBody.NoBody -> f_2.a_5.a()
    is OutgoingBody.ChannelBody -> delegate.contentChannel
  }

  override val contentLength: Long?
    get() = delegate.contentLength

  override val contentType: MediaType
    get() = delegate.contentType

  override val status: StatusCode
    get() = delegate.status

  /**
   * Every read of this property wraps the channel again with trackProgress, using the listener,
   * call context and declared length.
   */
  override val contentChannel: f_2
    get() = content.trackProgress(callContext, contentLength, listener)
}
