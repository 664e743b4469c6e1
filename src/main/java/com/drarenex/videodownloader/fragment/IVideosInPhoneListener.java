/*
 * Callback that receives a list of phone videos, flagged by whether it came from a cache.
 */
package com.drarenex.videodownloader.fragment;

import com.drarenex.videodownloader.player.entity.PhoneVideoFileData;

import java.util.ArrayList;

public interface IVideosInPhoneListener
{
    void onPhoneVideoList(ArrayList<PhoneVideoFileData> listVideos, boolean bFetchedFromCache);
}
