/*
 * Declares the outbound counterpart of Http2Reader: a closeable sink with one method per HTTP/2
 * frame kind, plus connectionPreface, flush, applySettings and maxDataLength. All methods except
 * maxDataLength declare IOException.
 */
package http2;

import okio.Buffer;

import java.io.Closeable;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Settings;
import java.io.IOException;
import java.util.List;

public interface Http2Writer extends Closeable {
    void applySettings(Settings settings) throws IOException;

    void connectionPreface() throws IOException;

    /**
     * debugData is a byte array here, while the reader side hands GOAWAY debug data over as a
     * ByteString.
     */
    void goAway(int lastGoodStreamId, ErrorCode errorCode, byte[] debugData) throws IOException;

    void data(boolean endOfStream, int streamId, Buffer buffer, int length) throws IOException;

    void flush() throws IOException;

    void headers(boolean outFinished, boolean inFinished, int streamId, int associatedStreamId, List headers) throws IOException;

    int maxDataLength();

    void ping(boolean ack, int payload1, int payload2) throws IOException;

    void rstStream(int streamId, ErrorCode errorCode) throws IOException;

    void settings(Settings settings) throws IOException;

    void windowUpdate(int streamId, long increment) throws IOException;
}
