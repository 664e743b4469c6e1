/*
 * An ExoPlayer DataSource that streams media over RTMP through RtmpClient. open refuses to start
 * when the device is offline or its IP address differs from the one recorded by an earlier open on
 * this instance. It then opens the client in play mode, not publish mode, and reports an unknown
 * length. read passes bytes through and counts them for transfer listeners, and close ends the
 * transfer and releases the client.
 */
package com.drarenex.videodownloader.player.datasource;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.drarenex.videodownloader.utils.Utility;

import java.io.IOException;

import net.butterflytv.rtmp_client.RtmpClient;

public final class RtmpDataSource extends BaseDataSource {
    private RtmpClient rtmpClient;
    private Uri uri;
    /**
     * Kept across opens of the same instance; null until the first open records an address.
     */
    private String mPrevIp = null;

    public RtmpDataSource() {
        // BaseDataSource's flag marks the source as a network source, decided once from the online
        // state at construction.
        super(Utility.isOnline());
    }

    /**
     * @deprecated Use {@link #RtmpDataSource()} and {@link #addTransferListener(TransferListener)}.
     */
    @Deprecated
    public RtmpDataSource(TransferListener transferListener) {
        this();
        if (transferListener != null) {
            addTransferListener(transferListener);
        }
    }

    @Override
    public long open(DataSpec dataSpec) throws RtmpClient.RtmpIOException {
        if (!Utility.isOnline()) {
            throw new RtmpClient.RtmpIOException(-1);
        }

        String currentIP = Utility.getIPAddress(true);

        // A changed IP address since the last open aborts the stream
        if ((mPrevIp != null) && (currentIP != null) && (!mPrevIp.equalsIgnoreCase(currentIP))) {
            throw new RtmpClient.RtmpIOException(-3);
        } else {
            mPrevIp = currentIP;
        }

        // Listeners hear of initialization before the connection attempt and of the start only
        // after the client opened; if open throws, transferStarted is never reported.
        transferInitializing(dataSpec);
        rtmpClient = new RtmpClient();
        rtmpClient.open(dataSpec.uri.toString(), /* isPublishMode= */ false);
        uri = dataSpec.uri;
        transferStarted(dataSpec);
        // An RTMP stream has no known length up front.
        return C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int bytesRead = rtmpClient.read(buffer, offset, readLength);
        // End of input is returned without counting any bytes.
        if (bytesRead == C.RESULT_END_OF_INPUT) {
            return C.RESULT_END_OF_INPUT;
        }

        bytesTransferred(bytesRead);
        return bytesRead;
    }

    @Override
    public void close() {
        // uri is set only after the client opened, so transferEnded fires only for a transfer that
        // was reported as started. A client left by a failed open is still closed below.
        if (uri != null) {
            uri = null;
            transferEnded();
        }
        if (rtmpClient != null) {
            rtmpClient.close();
            rtmpClient = null;
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
