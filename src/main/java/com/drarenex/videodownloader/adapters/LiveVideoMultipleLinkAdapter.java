/*
 * Shows three numbered link rows, labelled 1 to 3, and adds a fourth native ad row once an ad has
 * been supplied through setNativeAd. getItemCount, getItemViewType and onBindViewHolder share one
 * layout rule: positions 0 to 2 are links and position 3 is the ad. Every link row uses the single
 * click listener given to the constructor, so that listener has to tell rows apart by the view it
 * receives.
 */
package com.drarenex.videodownloader.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.utils.AdMobAdsUtility;

public class LiveVideoMultipleLinkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned for position 3 only; onCreateViewHolder creates an ad holder for any type other
     * than VIEW_TYPE_LINK.
     */
    private static final int VIEW_TYPE_AD = 101;
    private static final int VIEW_TYPE_LINK = 102;

    private final View.OnClickListener mListener;
    /**
     * Null until setNativeAd is called; while it is null the ad row is left out of the count.
     */
    private NativeAd mNativeAdLoaded;

    public LiveVideoMultipleLinkAdapter(View.OnClickListener _clickListener){
        this.mListener = _clickListener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTextView;
        private final View mView;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.mView = itemView;
            mTextView = itemView.findViewById(R.id.txt_live_video_title);
        }
    }

    private class ViewAdHolder extends RecyclerView.ViewHolder {
        private final FrameLayout mNativeAdsPlaceHolder;

        private ViewAdHolder(@NonNull View itemView) {
            super(itemView);
            // The ad placeholder layout's root has to be a FrameLayout, or this cast throws.
            mNativeAdsPlaceHolder = (FrameLayout) itemView;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == VIEW_TYPE_LINK) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.live_video_multiple_link_layout, parent, false);
            return new ViewHolder(view);
        }
        else{
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_advanced_ad_placer_holder, parent, false);
            return new ViewAdHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Matches getItemViewType, so positions below 3 always get a link holder and position 3 an
        // ad holder; for example, position 0 is labelled "1".
        if(position < 3) {
            ViewHolder linkHolder = ((ViewHolder) holder);
            linkHolder.mTextView.setText(String.valueOf(position + 1));
            linkHolder.mView.setOnClickListener(this.mListener);
        }else{
            //show ads here
            ViewAdHolder adHolder = ((ViewAdHolder) holder);
            // A new ad view is inflated on each bind, but it is attached only when an ad is
            // loaded.
            NativeAdView adView = (NativeAdView) LayoutInflater.from(adHolder.mNativeAdsPlaceHolder.getContext()).inflate(R.layout.ad_unified,null);
            if(mNativeAdLoaded != null){
                AdMobAdsUtility.populateUnifiedNativeAdView(mNativeAdLoaded, adView);
                // The placeholder is cleared first, so binding the same holder again replaces the
                // ad view rather than stacking a second one.
                adHolder.mNativeAdsPlaceHolder.removeAllViews();
                adHolder.mNativeAdsPlaceHolder.addView(adView);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Four rows with an ad, otherwise three; this is the only place where the ad changes the
        // row count.
        if(mNativeAdLoaded != null){
            return 4;
        }
        return 3;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.mNativeAdLoaded = nativeAd;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 3)
            return VIEW_TYPE_AD;
        return VIEW_TYPE_LINK;
    }
}
