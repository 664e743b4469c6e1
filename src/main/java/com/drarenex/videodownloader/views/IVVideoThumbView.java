package com.drarenex.videodownloader.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that remembers which video (path, link or content URI) its thumbnail is for, so
 * a thumbnail made in the background is only shown if the view still stands for that video.
 */
public class IVVideoThumbView extends AppCompatImageView {
    private String mUrl;
    private Uri mUri;

    public IVVideoThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmUrl(String url) {
        mUrl = url;
        mUri = null;
    }

    public void setmUri(Uri uri) {
        mUri = uri;
        mUrl = null;
    }

    public Uri getmUri() {
        return mUri;
    }

    /**
     * The path or link, or the content URI as text.
     */
    public String getImageUrl() {
        return mUri != null ? mUri.toString() : mUrl;
    }
}
