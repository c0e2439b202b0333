/*
 * Declares a closeable HTTP/2 frame source. readFrame takes a Handler whose methods mirror the
 * HTTP/2 frame kinds (DATA, HEADERS, PUSH_PROMISE, PING, PRIORITY, RST_STREAM, SETTINGS,
 * WINDOW_UPDATE, GOAWAY), plus ackSettings. The headers callback also carries a StreamType naming
 * the framing the block came from.
 */
package http2;

import okio.BufferedSource;
import okio.ByteString;

import java.io.Closeable;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Settings;
import java.io.EOFException;
import java.io.IOException;
import java.util.List;

public interface Http2Reader extends Closeable {
    boolean readFrame(Handler handler) throws IOException;

    public interface Handler {
        void ackSettings();

        void data(boolean endOfStream, int streamId, BufferedSource source, int length, int padding) throws EOFException;

        void headers(boolean outFinished, boolean inFinished, int streamId, int associatedStreamId, List headers, StreamType streamType);

        void pushPromise(int streamId, int promisedStreamId, List headers);

        /**
         * The two ints together hold the 8-byte opaque payload that an HTTP/2 PING frame carries.
         */
        void ping(boolean ack, int payload1, int payload2);

        void priority(int streamId, int dependency, int weight, boolean exclusive);

        void rstStream(int streamId, ErrorCode errorCode);

        void settings(boolean clearPrevious, Settings settings);

        void windowUpdate(int streamId, long increment);

        void goAway(int lastGoodStreamId, ErrorCode errorCode, ByteString debugData);
    }
}
