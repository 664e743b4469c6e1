/*
 * Callback taking a LiveVideoDecoder through its single onPostExecute method.
 */
package com.drarenex.videodownloader.utils;

import com.drarenex.videodownloader.player.linkdecoders.LiveVideoDecoder;

public interface ILinkLoadedListener {
    void onPostExecute(LiveVideoDecoder liveVideoDecoder);
}
