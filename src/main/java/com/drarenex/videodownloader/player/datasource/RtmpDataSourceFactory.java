/*
 * A DataSource.Factory that ExoPlayer calls for new RtmpDataSource instances, attaching the
 * TransferListener given at construction to each one; the no-argument constructor attaches none.
 */
package com.drarenex.videodownloader.player.datasource;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * A {@link DataSource.Factory} for {@link RtmpDataSource} instances.
 */
public final class RtmpDataSourceFactory implements DataSource.Factory {
    private final TransferListener listener;

    public RtmpDataSourceFactory() {
        this(null);
    }

    /**
     * @param listener An optional listener.
     */
    public RtmpDataSourceFactory(TransferListener listener) {
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        // Each call makes a fresh source, so each has its own client and its own recorded IP
        // address.
        RtmpDataSource dataSource = new RtmpDataSource();
        if (listener != null) {
            dataSource.addTransferListener(listener);
        }
        return dataSource;
    }

}
