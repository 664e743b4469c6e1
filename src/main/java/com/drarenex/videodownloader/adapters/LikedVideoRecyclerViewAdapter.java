/*
 * Lists videos the user liked, each with a thumbnail and a name, backed by a list set through
 * setData. Tapping a row opens the player for its video. The more-options button opens a popup
 * that either opens the video or removes the like; removal runs DeleteUserLikedVideoAsyncTask on
 * the shared database instance and deletes the row from the local list at once, without waiting
 * for the task.
 */
package com.drarenex.videodownloader.adapters;

import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.cache.VideoThumbUtility;
import com.drarenex.videodownloader.db.FavouriteVideoSqliteUtility;
import com.drarenex.videodownloader.player.entity.FavouriteVideoData;
import com.drarenex.videodownloader.task.DeleteUserLikedVideoAsyncTask;
import com.drarenex.videodownloader.utils.StartActivityUtility;
import com.drarenex.videodownloader.utils.Utility;
import com.drarenex.videodownloader.views.IVVideoThumbView;

import java.util.ArrayList;

public class LikedVideoRecyclerViewAdapter extends RecyclerView.Adapter<LikedVideoRecyclerViewAdapter.ViewHolder>{

    /**
     * Null until setData is called; getItemCount then reports zero and binding fills nothing.
     */
    private ArrayList<FavouriteVideoData> mFavouriteVideoDataArrayList;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final TextView mTxtNoVideos;
        private final ImageView mImgMoreImage;
        private final View mView;
        private final View mPopupAnchor;
        private final IVVideoThumbView mIVPreviewVideoImage;
        private final TextView mTxtDirectoryName;

        /**
         * The video the row shows, read when a menu entry or the row is clicked.
         */
        private FavouriteVideoData mItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
            mIVPreviewVideoImage = mView.findViewById(R.id.iv_preview_video);
            mTxtDirectoryName = mView.findViewById(R.id.txt_video_file_name);
            mTxtNoVideos = mView.findViewById(R.id.txt_no_of_video);
            mImgMoreImage = mView.findViewById(R.id.iv_action_more_options);
            mPopupAnchor = mView.findViewById(R.id.iv_more_options_anchor);
        }

        @Override
        public void onClick(View v) {
            // The menu is anchored to a separate anchor view, not to the tapped button.
            PopupMenu popupMenu = new PopupMenu(v.getContext(),mPopupAnchor);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.player_user_liked_popup_menu,popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if(item.getItemId() == R.id.action_open_video){
                        // v is the tapped more-options button; its context starts the player for
                        // the row's current item.
                        StartActivityUtility.startPlayerActivity(v.getContext(), mItem);
                    }else if(item.getItemId() == R.id.action_remove_liked){
                        new DeleteUserLikedVideoAsyncTask(FavouriteVideoSqliteUtility.getInstance()).execute(mItem);
                        // The position is taken before the removal, since indexOf would no longer
                        // find the item afterwards; notifyItemRemoved then animates just that row.
                        int pos = mFavouriteVideoDataArrayList.indexOf(mItem);
                        mFavouriteVideoDataArrayList.remove(mItem);
                        LikedVideoRecyclerViewAdapter.this.notifyItemRemoved(pos);
                    }
                    return true;
                }
            });
            popupMenu.show();
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.player_video_in_media_directory_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {

        try {
            // Clearing the item and the bitmap keeps a reused row from acting on, or briefly
            // showing, the previous video.
            holder.mItem = null;
            if(holder.mIVPreviewVideoImage != null) {
                holder.mIVPreviewVideoImage.setImageBitmap(null);
            }
        }catch (Exception _e){
        }
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        if(mFavouriteVideoDataArrayList != null) {
            return mFavouriteVideoDataArrayList.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull LikedVideoRecyclerViewAdapter.ViewHolder holder, int position) {
        if(mFavouriteVideoDataArrayList != null) {
            final FavouriteVideoData favouriteVideoData = mFavouriteVideoDataArrayList.get(position);
            // The item is assigned even when it is null, so a null entry leaves the row with
            // nothing to open.
            holder.mItem = favouriteVideoData;
            if (favouriteVideoData != null) {
                holder.mIVPreviewVideoImage.setmUrl(favouriteVideoData.getThumbUrl());
                VideoThumbUtility.getImage(holder.mIVPreviewVideoImage);
                Utility.setTextWithVisibility(holder.mTxtDirectoryName, favouriteVideoData.getName());
                Utility.setTextWithVisibility(holder.mTxtNoVideos,"");
                // The holder itself handles the more-options click and builds a fresh popup on
                // each tap.
                holder.mImgMoreImage.setOnClickListener(holder);
            }
        }

        // Set on every bind, even without data; the click reads holder.mItem at tap time and does
        // not capture the bound video.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtility.startPlayerActivity(v.getContext(), holder.mItem);
            }
        });
    }

    /**
     * Only the list reference is replaced, and later removals through the popup change this same
     * list.
     */
    public void setData(ArrayList<FavouriteVideoData> favouriteVideoDataArrayList) {
        this.mFavouriteVideoDataArrayList = favouriteVideoDataArrayList;
    }
}
