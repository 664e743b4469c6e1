/*
 * Callback that receives a batch of PhoneVideoFileData and returns a boolean to its caller.
 */
package com.drarenex.videodownloader.listeners;

import com.drarenex.videodownloader.player.entity.PhoneVideoFileData;

import java.util.ArrayList;

public interface IPartialVideoList {
    boolean onVideoObtained(ArrayList<PhoneVideoFileData> mediaData);
}
