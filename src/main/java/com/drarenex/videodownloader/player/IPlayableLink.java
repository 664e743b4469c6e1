/*
 * Callback contract for turning a link into playable media. Implementers receive errors as a
 * message or a flag, requests to play a link or load content into a web view, links found on a
 * page, page-finished script lists, and the final link with its download, audio-removal, title,
 * MIME type and referer details.
 */
package com.drarenex.videodownloader.player;

import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import java.util.ArrayList;

public interface IPlayableLink
{
    void handleError(String error);

    void playVideo(String link, Bundle extras, boolean isUseInternalPlayer, int position);

    void onLinkFromWebPage(ArrayList<String> links, String originalLink, int position);

    void loadDataInWebView(String data, String s1, String s2, String s3, String historyUrl);

    void setFunctionInPage(String s, String engineCodeForFacebookDesktop);

    void onFinalLinkLoaded(String data, boolean isDownloadable, boolean removeAudioFromVideo, int position, String title, String mimeType, String referer);

    void handleError(boolean showFinishDlg);

    void onReceivedError(WebResourceRequest webResourceRequest, WebResourceError webResourceError);

    void onPageFinished(ArrayList<String> scriptList, String url, int position);
}
