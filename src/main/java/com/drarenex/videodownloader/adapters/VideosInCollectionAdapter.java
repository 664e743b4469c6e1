/*
 * Lists the videos of one folder in a RecyclerView, each row showing the file name and a thumbnail
 * from the file path. Row taps and the popup menu are forwarded to an
 * OnListAdapterInteractionListener, which the adapter also casts to Context for dialogs and to
 * Activity for sharing. The popup can play a video, play it from the start after its resume
 * position is cleared, show details, rename, delete, share through a FileProvider URI, or add the
 * video to favourites. Rename and delete change the file on disk and the shared list, notify the
 * RecyclerView, and then report to the listener.
 */
package com.drarenex.videodownloader.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.cache.VideoThumbUtility;
import com.drarenex.videodownloader.db.FavouriteVideoSqliteUtility;
import com.drarenex.videodownloader.player.entity.FavouriteVideoData;
import com.drarenex.videodownloader.player.entity.PhoneVideoFileData;
import com.drarenex.videodownloader.player.utils.PhoneVideoResumeUtility;
import com.drarenex.videodownloader.share.ShareAsyncTask;
import com.drarenex.videodownloader.task.InsertFavouriteVideoAsyncTask;
import com.drarenex.videodownloader.utils.Utility;
import com.drarenex.videodownloader.views.IVVideoThumbView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for showing Video items in a folder
 */

public class VideosInCollectionAdapter extends RecyclerView.Adapter<VideosInCollectionAdapter.ViewHolder> {

    /**
     * Kept by reference, and deletion removes entries from it directly, so the caller's list
     * shrinks as well.
     */
    private final ArrayList<PhoneVideoFileData> mPhoneVideoFileDataArrayList;

    private OnListAdapterInteractionListener mOnListAdapterInteractionListener;

    public VideosInCollectionAdapter(final ArrayList<PhoneVideoFileData> inPhoneVideoFileDataArrayList, final OnListAdapterInteractionListener inOnListAdapterInteractionListener) {
        this.mPhoneVideoFileDataArrayList = inPhoneVideoFileDataArrayList;
        mOnListAdapterInteractionListener = inOnListAdapterInteractionListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.player_video_in_media_collection_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (mPhoneVideoFileDataArrayList != null) {
            holder.mItem = mPhoneVideoFileDataArrayList.get(position);
            // The position is taken at bind time. A deletion rebinds the rows it shifts.
            holder.mPosition = position;

            if (holder.mItem != null) {
                // The row layout is the one the folder list uses, and its count text gets null
                // here because a single video has no count.
                Utility.setTextWithVisibility(holder.mTxtNoVideos, null);
                Utility.setTextWithVisibility(holder.mTxtVideoFileName, holder.mItem.getName());
                holder.mImgViewPreview.setmUrl(holder.mItem.getPath());
                VideoThumbUtility.getImage(holder.mImgViewPreview);

                holder.mImgViewMoreOptions.setOnClickListener(holder);
            }

        }

        // The listener captures the position at bind time. Rows shifted by a deletion get a new
        // listener, because the shifted range is rebound.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnListAdapterInteractionListener) {
                    mOnListAdapterInteractionListener.onListAdapterInteraction(holder.mItem, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return (mPhoneVideoFileDataArrayList != null ? mPhoneVideoFileDataArrayList.size() : 0);
    }

    /**
     * The video is found by equals when the user confirms. So the index used for the notifications
     * and for onDeleteVideo is the current one, whatever pos was at bind time.
     */
    private void showDeleteConfirmDialog(final PhoneVideoFileData inItem, final int pos) {
        new AlertDialog.Builder(((Context) mOnListAdapterInteractionListener))
                .setTitle(R.string.confirm)
                .setMessage(R.string.delete_video_warning)
                .setPositiveButton(R.string.delete,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                final List<PhoneVideoFileData> videoLst = mPhoneVideoFileDataArrayList;
                                final int index = videoLst.indexOf(inItem);
                                PhoneVideoFileData item = null;
                                if (index > -1 && index < videoLst.size()) {
                                    item = videoLst.remove(index);
                                    // Removing the row and then rebinding from that index to the
                                    // end gives shifted rows their new positions. For example,
                                    // deleting index 2 of 6 leaves 5 entries and rebinds the 3
                                    // rows now at indexes 2 to 4.
                                    notifyItemRemoved(index);
                                    notifyItemRangeChanged(index, videoLst.size() - index);
                                }
                                // The file is deleted even if the video was not found in the list.
                                // The listener is told only when a list entry was actually
                                // removed.
                                final File videoFile = new File(inItem.getPath());
                                videoFile.delete();
                                if (mOnListAdapterInteractionListener != null && item != null) {
                                    mOnListAdapterInteractionListener.onDeleteVideo(item, index);
                                }

                            }
                        })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Mark: Share file between apps
     */
    private void shareFile(final Activity inActivity, final PhoneVideoFileData inItem) {
        final File videoFile = new File(inItem.getPath());

        // The URI comes from the FileProvider registered under the package name plus .provider, so
        // the receiving app gets a content URI rather than a file path.
        final Uri uri = FileProvider.getUriForFile(inActivity, inActivity.getApplicationContext().getPackageName() + ".provider", videoFile);
        final ArrayList<Uri> urilist = new ArrayList<>();
        urilist.add(uri);
        new ShareAsyncTask(inActivity, urilist).execute("*/*");

    }

    private void showRenameDialog(final PhoneVideoFileData inItem, final int inPosition) {
        final Context context = (Context) mOnListAdapterInteractionListener;
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.player_rename_dialog_layout, null);
        final EditText editTextRenameFile = view.findViewById(R.id.et_rename_file_name);


        String extension = null;
        // The extension starts at the last dot. For "clip.part.mp4", the editor shows "clip.part"
        // and ".mp4" is kept. A name with no dot gets no extension.
        final int indexOfExt = inItem.getName().lastIndexOf(".");
        String filename = inItem.getName();
        if (indexOfExt > -1) {
            extension = filename.substring(indexOfExt);
            filename = filename.substring(0, indexOfExt);
        }

        editTextRenameFile.setText(filename);

        // Turning a null extension into an empty string keeps the text null out of the new file
        // name.
        final String finalExtension = extension != null ? extension : "";
        new AlertDialog.Builder(context)
                .setTitle("Rename")
                .setView(view)
                .setPositiveButton("Rename",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                final String fileName = editTextRenameFile.getText().toString();
                                // An empty name is refused. Any other text, including spaces only,
                                // is used as typed.
                                if (!fileName.isEmpty()) {

                                    final File currentFile = new File(inItem.getPath());
                                    final String path = inItem.getPath();
                                    // The directory and the extension are kept, so /videos/a.mp4
                                    // renamed to b becomes /videos/b.mp4. The path must contain a
                                    // slash, or substring throws.
                                    final String newPath = path.substring(0, path.lastIndexOf("/")) + "/" + fileName + finalExtension;
                                    final File newFile = new File(newPath);

                                    // A name that already exists is refused before renameTo runs,
                                    // so no other file is overwritten.
                                    if (newFile.exists()) {
                                        Utility.showToast(context, context.getString(R.string.this_filename_already_present));
                                    } else {
                                        final boolean result = currentFile.renameTo(newFile);
                                        if (result) {
                                            final String oldName = inItem.getName();
                                            // A video renamed before keeps its first path, the one the folder list holds.
                                            final String oldPath = inItem.getOldPath() != null ? inItem.getOldPath() : inItem.getPath();

                                            // After these four setters, name and path hold the new
                                            // values and the old fields hold the earlier ones. The
                                            // listener receives all of them through inItem.
                                            inItem.setName(fileName + finalExtension);
                                            inItem.setPath(newPath);
                                            inItem.setOldName(oldName);
                                            inItem.setOldPath(oldPath);
                                            Utility.showToast(context, context.getString(R.string.file_renamed_to) + fileName);
                                            if (mOnListAdapterInteractionListener != null) {
                                                mOnListAdapterInteractionListener.onRenamedVideo(inItem, inPosition);
                                            }

                                            // The video is looked up again after its name and path
                                            // have changed, and its row is refreshed only if it is
                                            // still found.
                                            final List<PhoneVideoFileData> videoLst = mPhoneVideoFileDataArrayList;
                                            final int index = videoLst.indexOf(inItem);
                                            if (index > -1 && index < videoLst.size()) {
                                                notifyItemChanged(index);
                                            }

                                        } else {
                                            Utility.showToast(context, context.getString(R.string.error_in_renaming_file));
                                        }
                                    }

                                } else {
                                    Utility.showToast(context, context.getString(R.string.not_able_to_rename_file));
                                }

                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    /**
     * ViewHolder for Video Item Row
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        private final View mView;
        private final IVVideoThumbView mImgViewPreview;
        private final TextView mTxtVideoFileName;
        private final TextView mTxtNoVideos;
        private final ImageView mImgViewMoreOptions;
        private final View mPopupAnchor;

        public PhoneVideoFileData mItem;
        /**
         * Set on every bind. Menu actions pass it to the listener and to the dialogs, so it is the
         * position from the last bind.
         */
        int mPosition;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mImgViewPreview = view.findViewById(R.id.iv_preview_video);
            mTxtVideoFileName = view.findViewById(R.id.txt_video_file_name);
            mTxtNoVideos = view.findViewById(R.id.txt_no_of_video);
            mImgViewMoreOptions = view.findViewById(R.id.iv_action_more_options);
            mPopupAnchor = view.findViewById(R.id.iv_more_options_anchor);
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            final int id = menuItem.getItemId();
            if (id == R.id.action_play) {
                if (mOnListAdapterInteractionListener != null) {
                    mOnListAdapterInteractionListener.onListAdapterInteraction(mItem, mPosition);
                }
            } else if (id == R.id.action_play_from_start) {
                if (mOnListAdapterInteractionListener != null) {
                    // Removing the stored resume position for this path makes the playback that
                    // follows start from the beginning.
                    PhoneVideoResumeUtility.removeResumePos(mItem.getPath());
                    if (mOnListAdapterInteractionListener != null) {
                        mOnListAdapterInteractionListener.onListAdapterInteraction(mItem, mPosition);
                    }
                }
            } else if (id == R.id.action_information) {
                if (mOnListAdapterInteractionListener != null) {
                    mOnListAdapterInteractionListener.showVideoDetails(mItem);
                }
            } else if (id == R.id.action_rename_video) {
                VideosInCollectionAdapter.this.showRenameDialog(mItem, mPosition);
            } else if (id == R.id.action_delete_download) {
                VideosInCollectionAdapter.this.showDeleteConfirmDialog(mItem, mPosition);
            } else if (id == R.id.action_share_download) {
                // The listener is cast to Activity because the share needs an Activity for the
                // FileProvider and the share task.
                shareFile(((Activity) mOnListAdapterInteractionListener), mItem);
            } else if (id == R.id.action_add_liked) {
                // getFavItem can return null, and then nothing is stored. Otherwise the insert
                // runs on an async task.
                final FavouriteVideoData favVideoDataItem = FavouriteVideoData.getFavItem(mItem);
                if (favVideoDataItem != null) {
                    new InsertFavouriteVideoAsyncTask(FavouriteVideoSqliteUtility.getInstance()).execute(favVideoDataItem);
                }
            }
            return false;
        }

        @Override
        public void onClick(View view) {
            final int id = view.getId();
            if (id == R.id.iv_action_more_options) {
                showVideoFolderMorePopup(view);
            }
        }

        private void showVideoFolderMorePopup(View view) {
            final PopupMenu popup = new PopupMenu(view.getContext(), this.mPopupAnchor);
            popup.inflate(R.menu.player_video_popup_options);
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }
    }

    /**
     * Implemented by the host screen, which the adapter also casts to Context and Activity.
     */
    public interface OnListAdapterInteractionListener {
        void onListAdapterInteraction(PhoneVideoFileData item, int position);

        void onDeleteVideo(PhoneVideoFileData inItem, int pos);

        void onRenamedVideo(PhoneVideoFileData inItem, int pos);

        void showVideoDetails(final PhoneVideoFileData videoData);
    }
}
