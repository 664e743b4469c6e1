/*
 * Stand-in for librtmp's Java client RtmpClient (net.butterflytv.utils:rtmp-client), which is not
 * served here. There is no native librtmp, so a stream can never be opened: open() always fails
 * with an RtmpIOException.
 */
package net.butterflytv.rtmp_client;

import java.io.IOException;

public class RtmpClient {

    /**
     * Error code for a stream that could not be opened because no RTMP library is available.
     */
    private static final int OPEN_FAILED = -2;

    /**
     * Always fails: without librtmp no connection can be made.
     */
    public void open(String url, boolean isPublishMode) throws RtmpIOException {
        throw new RtmpIOException(OPEN_FAILED);
    }

    /**
     * Always fails: open never succeeds, so there is no stream to read from.
     */
    public int read(byte[] data, int offset, int size) throws RtmpIOException {
        throw new RtmpIOException(OPEN_FAILED);
    }

    /**
     * Nothing is ever open, so there is nothing to close.
     */
    public void close() {
    }

    public static class RtmpIOException extends IOException {

        public RtmpIOException(int errorCode) {
            super("RTMP error " + errorCode);
        }
    }
}
