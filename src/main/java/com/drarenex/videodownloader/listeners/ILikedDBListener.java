/*
 * Callback interface through which a list of FavouriteVideoData objects is handed to its
 * implementer.
 */
package com.drarenex.videodownloader.listeners;

import com.drarenex.videodownloader.player.entity.FavouriteVideoData;

import java.util.ArrayList;

public interface ILikedDBListener {
    void onUserLikedDataObtained(ArrayList<FavouriteVideoData> favouriteVideoDataArrayList);
}
