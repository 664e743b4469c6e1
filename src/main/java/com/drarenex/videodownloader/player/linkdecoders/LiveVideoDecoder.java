package com.drarenex.videodownloader.player.linkdecoders;

/**
 * Turns a live video page link into a playable link.
 */
public class LiveVideoDecoder {
}
