package com.drarenex.videodownloader;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.drarenex.videodownloader.adapters.LiveVideoMultipleLinkAdapter;
import com.drarenex.videodownloader.player.IPlayableLink;
import com.drarenex.videodownloader.player.linkdecoders.LiveVideoDecoder;
import com.drarenex.videodownloader.utils.ILinkLoadedListener;
import com.drarenex.videodownloader.utils.StartActivityUtility;

import java.util.ArrayList;

/**
 * Offers three link choices for the live video page in the intent data. Choosing one loads the
 * page (LiveVideoDecoder), takes the playable link for that choice and opens it in the player,
 * with the page as Referer.
 */
public class LiveVideoLoadingActivity extends BaseActivity implements IPlayableLink, ILinkLoadedListener, View.OnClickListener {

    private RecyclerView mRecyclerView;
    private View mProgressView;
    private LiveVideoMultipleLinkAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video_loading);
        mProgressView = findViewById(R.id.progress_live_video_loading);
        mRecyclerView = findViewById(R.id.rv_live_video_links);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LiveVideoMultipleLinkAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        loadNativeAdForLinks();
    }

    /**
     * The ad row shows once an ad arrives.
     */
    private void loadNativeAdForLinks() {
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.admob_native_ad_unit_id))
                .forNativeAd(nativeAd -> {
                    if (isFinishing() || isDestroyed()) {
                        nativeAd.destroy();
                        return;
                    }
                    mAdapter.setNativeAd(nativeAd);
                    mAdapter.notifyDataSetChanged();
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * A link row was chosen: load the page for its position.
     */
    @Override
    public void onClick(View view) {
        int position = mRecyclerView.getChildAdapterPosition(view);
        mProgressView.setVisibility(View.VISIBLE);
        new LiveVideoDecoder(getIntent().getDataString(), position, this).load();
    }

    @Override
    public void onPostExecute(LiveVideoDecoder liveVideoDecoder) {
        mProgressView.setVisibility(View.GONE);
        if (liveVideoDecoder.getLinks() == null) {
            handleError("Sorry, the video page could not be loaded");
            return;
        }
        onLinkFromWebPage(liveVideoDecoder.getLinks(), liveVideoDecoder.getPageUrl(), liveVideoDecoder.getPosition());
    }

    /**
     * Position N takes the page's N-th playable link, or its first when it has fewer.
     */
    @Override
    public void onLinkFromWebPage(ArrayList<String> links, String originalLink, int position) {
        if (links.isEmpty()) {
            handleError("Sorry, no playable video found");
            return;
        }
        String link = position < links.size() ? links.get(position) : links.get(0);
        onFinalLinkLoaded(link, true, false, position, null, null, originalLink);
    }

    /**
     * This screen has no web view: no page finishes loading in it.
     */
    @Override
    public void onPageFinished(ArrayList<String> scriptList, String url, int position) {
    }

    @Override
    public void onFinalLinkLoaded(String data, boolean isDownloadable, boolean removeAudioFromVideo, int position, String title, String mimeType, String referer) {
        Bundle headers = null;
        if (referer != null) {
            headers = new Bundle();
            headers.putString("Referer", referer);
        }
        playVideo(data, headers, false, position);
    }

    @Override
    public void playVideo(String link, Bundle extras, boolean isUseInternalPlayer, int position) {
        StartActivityUtility.launchPlayer(this, link, extras, isUseInternalPlayer, -1);
    }

    /**
     * This screen has no web view: there is nothing to load the data into.
     */
    @Override
    public void loadDataInWebView(String data, String s1, String s2, String s3, String historyUrl) {
    }

    /**
     * This screen has no web view: there is no page to set the function in.
     */
    @Override
    public void setFunctionInPage(String s, String engineCodeForFacebookDesktop) {
    }

    /**
     * This screen has no web view: no page load fails in it.
     */
    @Override
    public void onReceivedError(WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
    }

    @Override
    public void handleError(String error) {
        mProgressView.setVisibility(View.GONE);
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Errors show as messages through handleError(String).
     */
    @Override
    public void handleError(boolean showFinishDlg) {
    }
}
