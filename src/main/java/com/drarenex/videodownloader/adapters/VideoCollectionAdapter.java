/*
 * Shows one RecyclerView row per video folder, with its video count, its folder name and a
 * thumbnail loaded from the folder path, and passes row taps to the listener. setMediaFolderData
 * supplies the list. updateMediaFolder and onItemDeleted then edit it in place and send the
 * matching RecyclerView notification. A row's popup menu can open the folder, play its videos from
 * the first one, or delete every video after confirmation. Deletion depends on the API level:
 * plain file deletion, content-resolver deletion, or, on API 30 and above, handing the URIs that
 * could not be removed to the listener together with this adapter.
 */
package com.drarenex.videodownloader.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.cache.VideoThumbUtility;
import com.drarenex.videodownloader.fragment.VideoCollectionListFragment;
import com.drarenex.videodownloader.player.entity.PhoneVideoFileData;
import com.drarenex.videodownloader.player.entity.VideoCollectionData;
import com.drarenex.videodownloader.utils.StartActivityUtility;
import com.drarenex.videodownloader.utils.Utility;
import com.drarenex.videodownloader.views.IVVideoThumbView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for showing media collection list
 */

public class VideoCollectionAdapter extends RecyclerView.Adapter<VideoCollectionAdapter.ViewHolder> {

    /**
     * Also cast to Context for dialogs and for starting the player, so the object passed in must
     * be both the listener and a Context, or those casts throw ClassCastException.
     */
    private final VideoCollectionListFragment.OnListFragmentInteractionListener mListener;
    /**
     * Null until setMediaFolderData runs, and getItemCount reports zero until then.
     * updateMediaFolder and onItemDeleted edit this same list object.
     */
    private List<VideoCollectionData> mMediaDirectoryList;

    public VideoCollectionAdapter(VideoCollectionListFragment.OnListFragmentInteractionListener inListener) {
        this.mListener = inListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup inParent, int inViewType) {
        View view = LayoutInflater
                .from(inParent.getContext())
                .inflate(R.layout.player_video_in_media_collection_item, inParent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoCollectionAdapter.ViewHolder inholder, int position) {

        if (mMediaDirectoryList != null) {
            // The holder keeps the bound folder, so the row click and the popup menu act on
            // whatever is bound when tapped, not on what was bound when the listener was set.
            inholder.mCurDirectory = mMediaDirectoryList.get(position);

            if (inholder.mCurDirectory != null) {
                Utility.setTextWithVisibility(inholder.mTVVideoCount, inholder.mCurDirectory.getNoOfVideosTxt(false));
                Utility.setTextWithVisibility(inholder.mTVDirectoryName, inholder.mCurDirectory.getVideoFolderName());
                inholder.mIVVideoPreview.setmUrl(inholder.mCurDirectory.getPath());
                VideoThumbUtility.getImage(inholder.mIVVideoPreview);
                // The holder is the click handler, and its onClick reacts only to the more-options
                // view id.
                inholder.mIVMoreOptions.setOnClickListener(inholder);
            }
        }

        // The anonymous listener reads inholder.mCurDirectory at click time, so after a rebind it
        // follows the new folder, and after recycling it passes null.
        inholder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(inholder.mCurDirectory);
            }
        });

    }

    @Override
    public int getItemCount() {
        return (mMediaDirectoryList != null ? mMediaDirectoryList.size() : 0);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        try {
            // Clearing the folder and the bitmap keeps a recycled row from showing an old
            // thumbnail. Any exception is swallowed so that super.onViewRecycled is always
            // reached.
            holder.mCurDirectory = null;
            if (holder.mIVVideoPreview != null) {
                holder.mIVVideoPreview.setImageBitmap(null);
            }
        } catch (Exception ignored) {

        }
        super.onViewRecycled(holder);
    }

    private void onItemClick(VideoCollectionData inCurDirectory) {
        if (null != mListener) {
            mListener.onListFragmentInteraction(inCurDirectory);
        }
    }

    /**
     * No notification is sent here, so the caller has to refresh the RecyclerView after setting a
     * new list.
     */
    public void setMediaFolderData(ArrayList<VideoCollectionData> mediaDirectoryList) {
        this.mMediaDirectoryList = mediaDirectoryList;
    }

    /**
     * ViewHolder for Media Collection List
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        private final View mView;

        private final IVVideoThumbView mIVVideoPreview;
        private final TextView mTVDirectoryName;
        private final TextView mTVVideoCount;
        private final ImageView mIVMoreOptions;
        /**
         * Popups are anchored to this separate view rather than to the tapped icon.
         */
        private final View mPopupAnchor;

        /**
         * Set on bind and cleared on recycle. The menu handlers read it at the moment of the tap.
         */
        private VideoCollectionData mCurDirectory;

        public ViewHolder(View view) {
            super(view);
            this.mView = view;

            this.mIVVideoPreview = view.findViewById(R.id.iv_preview_video);
            mTVDirectoryName = view.findViewById(R.id.txt_video_file_name);
            mTVVideoCount = view.findViewById(R.id.txt_no_of_video);
            this.mIVMoreOptions = view.findViewById(R.id.iv_action_more_options);
            this.mPopupAnchor = view.findViewById(R.id.iv_more_options_anchor);
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            final int id = menuItem.getItemId();
            if (id == R.id.action_open_directory) {
                onItemClick(mCurDirectory);
            } else if (id == R.id.action_play_all_videos) {
                // Starts the player on the folder's first video at position 0 and passes the whole
                // folder along, so the folder needs at least one video.
                StartActivityUtility.startPlayerActivity(((Context) mListener), mCurDirectory.getVideoList().get(0), 0, mCurDirectory);
            } else if (id == R.id.action_delete_download) {
                showConfirmDialogToDelete(mCurDirectory);
            }
            return false;
        }

        private void showDirectoryPopupOptions(View view) {
            final PopupMenu popup = new PopupMenu(view.getContext(), this.mPopupAnchor);
            popup.inflate(R.menu.player_directory_popup_options);
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }


        @Override
        public void onClick(View view) {
            final int id = view.getId();
            if (id == R.id.iv_action_more_options) {
                showDirectoryPopupOptions(view);
            }
        }
    }

    public void updateMediaFolder(VideoCollectionData inCollectionData,
                                  ArrayList<PhoneVideoFileData> removedVideoList,
                                  ArrayList<PhoneVideoFileData> updatedVideoList) {
        // indexOf matches by equals, so the argument only has to equal a listed folder. All edits
        // below are made on the listed instance.
        final int indexOfItem = mMediaDirectoryList.indexOf(inCollectionData);
        if (indexOfItem > -1) {
            final VideoCollectionData collectionData = mMediaDirectoryList.get(indexOfItem);
            final ArrayList<PhoneVideoFileData> videoList = collectionData.getVideoList();
            if (removedVideoList != null) {
                for (int i = 0; i < removedVideoList.size(); i++) {
                    // Each call removes only the first entry equal to the removed video. Videos
                    // that are not in the folder are ignored.
                    videoList.remove(removedVideoList.get(i));
                }

                // For a folder of 3 videos, removing all 3 drops the row, while removing 2 leaves
                // 1 video and refreshes the row.
                if (videoList.isEmpty()) {
                    mMediaDirectoryList.remove(collectionData);
                    notifyItemRemoved(indexOfItem);
                } else {
                    collectionData.getNoOfVideosTxt(true);
                    mMediaDirectoryList.set(indexOfItem, collectionData);
                    notifyItemChanged(indexOfItem);
                }
            }
            // Updated videos only update the name and path of entries that are already in the
            // folder, while the folder is still listed. Entries that are not found are not inserted.
            if (updatedVideoList != null && !videoList.isEmpty()) {
                if (!updatedVideoList.isEmpty()) {
                    for (int i = 0; i < updatedVideoList.size(); i++) {
                        final PhoneVideoFileData updatedVideo = updatedVideoList.get(i);
                        final int existingIdx = videoList.indexOf(updatedVideo);
                        if (existingIdx > -1 && existingIdx < videoList.size()) {
                            final PhoneVideoFileData existingVideoData = videoList.get(existingIdx);
                            existingVideoData.setName(updatedVideo.getName());
                            existingVideoData.setPath(updatedVideo.getPath());
                        }
                    }
                    // One change notification covers the whole batch, and it is sent even when
                    // none of the updated entries matched.
                    notifyItemChanged(indexOfItem);
                }
            }

        }
    }

    /**
     * Deletes every video of the folder once the user confirms. The negative button only closes
     * the dialog.
     */
    private void showConfirmDialogToDelete(final VideoCollectionData inItem) {
        final VideoCollectionAdapter adapterInst = this;
        new AlertDialog.Builder(((Context) mListener))
                .setTitle(R.string.confirm)
                .setMessage(R.string.delete_all_videos_warning)
                .setPositiveButton(R.string.delete,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                ContentResolver contentResolver = null;
                                try {
                                    // If this fails, the exception is swallowed and the resolver
                                    // stays null.
                                    contentResolver = ((Context)mListener).getContentResolver();
                                } catch (Exception e) {

                                }

                                if (inItem != null) {
                                    final ArrayList<PhoneVideoFileData> videoList = inItem.getVideoList();
                                    final  ArrayList<Uri> uriList = new ArrayList<>();
                                    for (int i = 0; i < videoList.size(); i++) {
                                        final PhoneVideoFileData videoFileData = videoList.get(i);
                                        // A video with no content URI, or any video below API
                                        // 29, is deleted directly as a file.
                                        if (videoFileData.getContentUri() == null || !Utility.isApiLevel29AndAbove()) {
                                            final File videoFile = new File(videoFileData.getPath());
                                            videoFile.delete();
                                            continue;
                                        }
                                        // Only videos with a content URI on API 29 and above get
                                        // this far. On API 30 and above, a URI the resolver did
                                        // not delete is collected for the listener. On API 29, the
                                        // delete result is not checked.
                                        if (Utility.isApiLevel30AndAbove() && videoFileData.getContentUri() != null) {
                                            final Uri videoUri = Uri.parse(videoFileData.getContentUri());
                                            boolean isDeleted = Utility.deleteUri(contentResolver, videoUri);
                                            if(!isDeleted) {
                                                uriList.add(videoUri);
                                            }
                                        } else if (Utility.isApiLevel29AndAbove() && videoFileData.getContentUri() != null) {
                                            final Uri videoUri = Uri.parse(videoFileData.getContentUri());
                                            Utility.deleteUri(contentResolver, videoUri);
                                        }

                                    }

                                    // The row is removed at once unless URIs are left over on API
                                    // 30 and above. In that case the listener gets the URIs, the
                                    // folder and this adapter, the row stays, and any exception
                                    // from the listener is swallowed.
                                    if (Utility.isApiLevel30AndAbove()) {
                                        if(!uriList.isEmpty()) {
                                            try {
                                                mListener.deleteMediaFolder(uriList, inItem, adapterInst);
                                            } catch (Exception e) {

                                            }
                                        } else {
                                            onItemDeleted(inItem);
                                        }
                                    } else {
                                        onItemDeleted(inItem);
                                    }



                                }

                            }
                        })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Removes the folder's row after an equals lookup. If the folder is no longer listed, indexOf
     * gives -1, remove throws, and the catch leaves the list and the view unchanged.
     */
    public void onItemDeleted(VideoCollectionData inItem) {
        try
        {
            final List<VideoCollectionData> videoCollectionDataList = mMediaDirectoryList;
            final int index = videoCollectionDataList.indexOf(inItem);
            videoCollectionDataList.remove(index);
            notifyItemRemoved(index);
        } catch (Exception e) {

        }
    }
}
