/*
 * Names the framing a header block came from, three SPDY forms and HTTP/2 HEADERS, as passed to
 * Http2Reader.Handler.headers.
 */
package http2;

public enum StreamType {
    SPDY_SYN_STREAM,
    SPDY_REPLY,
    SPDY_HEADERS,
    HTTP_20_HEADERS;

}
