package http2;

import bytes.DataBuffer;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

/**
 * Outgoing counterpart to Http2Reader, and most methods may throw IOException.
 */
public interface Http2Writer extends Closeable {
    void applySettings(Http2Settings settings) throws IOException;

    void connectionPreface() throws IOException;

    void continuation(int streamId, Http2ErrorCode errorCode, byte[] data) throws IOException;

    /**
     * Writes length bytes from the buffer for the stream, and the endOfStream flag marks the final
     * chunk.
     */
    void data(boolean endOfStream, int streamId, DataBuffer buffer, int length) throws IOException;

    void flush() throws IOException;

    void headers(boolean outFinished, boolean inFinished, int streamId, int associatedStreamId, List headers) throws IOException;

    /**
     * Upper bound for the length passed to data.
     */
    int maxDataLength();

    void ping(boolean ack, int payload1, int payload2) throws IOException;

    void rstStream(int streamId, Http2ErrorCode errorCode) throws IOException;

    void settings(Http2Settings settings) throws IOException;

    void windowUpdate(int streamId, long increment) throws IOException;
}
