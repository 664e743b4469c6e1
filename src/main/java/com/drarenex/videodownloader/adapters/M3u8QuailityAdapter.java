/*
 * Shows each M3u8Link of the list given to the constructor as one row, with its quality name and,
 * in parentheses, its size text. The list is kept by reference, and a null list counts as empty in
 * both the count and the item lookup.
 */
package com.drarenex.videodownloader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.downloader.m3u8.M3u8Link;

import java.util.ArrayList;

/**
 *
 * Adapter class for listing M3u8 Video qualities
 */

public class M3u8QuailityAdapter extends BaseAdapter {

    private final ArrayList<M3u8Link> mM3u8LinkArray;
    private final int mSelectedQuality;
    private LayoutInflater mLayoutInflater;

    public M3u8QuailityAdapter(Context inContext, final ArrayList<M3u8Link> inM3u8LinkArray, final int inSelectedQuality) {
        this.mM3u8LinkArray = inM3u8LinkArray;
        this.mSelectedQuality = inSelectedQuality;
        mLayoutInflater = LayoutInflater.from(inContext);
    }

    @Override
    public int getCount() {
        return ((mM3u8LinkArray != null) ? mM3u8LinkArray.size() : 0);
    }

    @Override
    public Object getItem(int i) {
        // An index at or past the list size returns null rather than throwing.
        return ((mM3u8LinkArray != null && (i < mM3u8LinkArray.size())) ? mM3u8LinkArray.get(i) : null);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View inConvertView, ViewGroup viewGroup) {

        // A recycled row view is reused as it is, so both text views are set again on every call
        // while the list is non-null.
        if (inConvertView == null) {
            inConvertView = mLayoutInflater.inflate(R.layout.m3u8_quality_selector_layout, viewGroup, false);
        }

        final TextView txtQuality = inConvertView.findViewById(R.id.quality_name);
        final TextView txtQualitySize = inConvertView.findViewById(R.id.quality_size);

        if (mM3u8LinkArray != null) {
            final M3u8Link m3u8Link = mM3u8LinkArray.get(i);
            txtQuality.setText(m3u8Link.getQualityName());
            // A size text of 12 MB is shown as (12 MB).
            txtQualitySize.setText("(" + m3u8Link.getSizeStr() + ")");
        }

        return inConvertView;
    }

}
