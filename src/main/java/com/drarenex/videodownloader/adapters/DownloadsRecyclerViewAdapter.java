/*
 * Shows download records as list rows that redraw themselves from progress callbacks and offer
 * per-row actions through a popup menu. onBindViewHolder registers each ViewHolder as the progress
 * listener of the record it shows, and onViewRecycled unregisters it. A progress callback posts a
 * redraw through the interaction listener, and setDownloadDataToHolder refreshes the text,
 * progress bar and thumbnail. Menu actions resume, pause, share, show information, re-download or
 * delete a record. A confirmed delete may remove the media file and ends in onItemDeleted, which
 * drops the row and reports the deletion to the listener and the list fragment. The interaction
 * listener is also cast to Context, Activity or NavigationMainActivity, so it has to be the
 * hosting activity for those actions to work.
 */
package com.drarenex.videodownloader.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenex.videodownloader.NavigationMainActivity;
import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.cache.VideoThumbUtility;
import com.drarenex.videodownloader.downloader.listeners.IDownloadFileData;
import com.drarenex.videodownloader.downloader.listeners.IDownloadProgressListener;
import com.drarenex.videodownloader.fragment.VideoDownloadListFragment;
import com.drarenex.videodownloader.share.ShareAsyncTask;
import com.drarenex.videodownloader.utils.Utility;
import com.drarenex.videodownloader.views.IVVideoThumbView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadsRecyclerViewAdapter extends RecyclerView.Adapter<DownloadsRecyclerViewAdapter.ViewHolder> {

    /**
     * Backing list of rows, replaced by setData and shrunk in place by onItemDeleted; a null list
     * reports zero rows.
     */
    private List<IDownloadFileData> mDownloadFileDataList;
    /**
     * Receives row clicks, posted redraw runnables and deletion events, and is cast to Context or
     * Activity for dialogs, content resolution and sharing.
     */
    private final VideoDownloadListFragment.OnListFragmentInteractionListener mListener;
    /**
     * Given the remaining list after each deletion through handleProgress; may be null, in which
     * case that step is skipped.
     */
    private final VideoDownloadListFragment mVideoDownloadListFragment;

    public DownloadsRecyclerViewAdapter(List<IDownloadFileData> downloadFileDataList, VideoDownloadListFragment.OnListFragmentInteractionListener listener
    ,VideoDownloadListFragment _videoDownloadListFragment) {
        mDownloadFileDataList = downloadFileDataList;
        mListener = listener;
        mVideoDownloadListFragment = _videoDownloadListFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycle_view_item_downloaded_file, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // A null entry leaves the holder unbound: no listener, no click handler and no refreshed
        // views.
        IDownloadFileData downloadFileData = mDownloadFileDataList.get(position);

        if (downloadFileData != null) {

            // Pairs with removeProgressListener in onViewRecycled, so a holder hears progress only
            // from the record it currently shows and never redraws another record's data into its
            // views.
            downloadFileData.setProgressListener(holder);
            holder.mItem = downloadFileData;

            // The click reads holder.mItem when the tap happens rather than capturing the record
            // now, so it always acts on whatever the holder shows at that moment; true marks a row
            // tap, unlike the information menu entry, which passes false.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onListFragmentInteraction(holder.mItem,true);
                    }
                }
            });

            setDownloadDataToHolder(holder,downloadFileData);
        }
    }

    @Override
    public int getItemCount() {
        if(mDownloadFileDataList != null) {
            return mDownloadFileDataList.size();
        }
        return 0;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Unregister before clearing mItem; otherwise the old record would keep calling this
        // holder after it is reused for another position.
        if(holder.mItem != null)
            holder.mItem.removeProgressListener(holder);
        holder.mItem = null;
        super.onViewRecycled(holder);
    }

    private void showRedownloadDialog(IDownloadFileData _downloadFileData){

        // Does nothing unless the listener is a NavigationMainActivity. The download URL is
        // preferred, with the web page URL used when it is null.
        if(mListener instanceof NavigationMainActivity){
            ((NavigationMainActivity)mListener).showDownloadDialog(_downloadFileData.getUrl() != null ? _downloadFileData.getUrl() : _downloadFileData.getWebPageUrl());
        }
    }

    /**
     * Redraws every field of a row from the record, and runs on bind and on each posted progress
     * callback.
     */
    private void setDownloadDataToHolder(final ViewHolder holder ,IDownloadFileData downloadFileData){

        Utility.setText(holder.mItemNameView,downloadFileData.getFileName());
        // A non-null progress string stands for an active download, so the bar is shown only then;
        // the visibility checks avoid setting a value the view already has.
        if(downloadFileData.getUIProgressStr() != null) {
            if(holder.mItemProgressBar.getVisibility() == View.GONE)
                holder.mItemProgressBar.setVisibility(View.VISIBLE);
        }else{
            if(holder.mItemProgressBar.getVisibility() == View.VISIBLE)
                holder.mItemProgressBar.setVisibility(View.GONE);
        }
        holder.mItemProgressBar.setProgress(downloadFileData.getMiProgress());
        Utility.setTextWithVisibility(holder.mItemStatusView,downloadFileData.getUIProgressStr());
        Utility.setText(holder.mItemStrStatus,downloadFileData.getStrStatus());
        Utility.setText(holder.mItemSizeView,downloadFileData.getSizeInfoDisplay());
        Utility.setTextWithVisibility(holder.mItemTimeLeftView,downloadFileData.getStrTimeLeft());

        // Thumbnails are attempted only past 20 percent; for example, 15 clears the thumbnail URL,
        // while 21 picks a source in this order: the MediaStore URI, then the direct link, then
        // location + "/" + file name.
        final int progressPercent = downloadFileData.getMiProgress();

        try{
            if(progressPercent > 20){
                //set the thumb nail
                if(downloadFileData.getMediaStoreUri() != null){
                    holder.mVideoThumbImage.setmUri(Uri.parse(downloadFileData.getMediaStoreUri()));
                    // Each branch hides the view and hands it to VideoThumbUtility.getImage, which
                    // loads from whichever source was set on it.
                    holder.mVideoThumbImage.setVisibility(View.GONE);
                    VideoThumbUtility.getImage(holder.mVideoThumbImage);
                }else {
                    if (downloadFileData.getDirectLink() != null) {
                        holder.mVideoThumbImage.setmUrl(downloadFileData.getDirectLink());
                        holder.mVideoThumbImage.setVisibility(View.GONE);
                        VideoThumbUtility.getImage(holder.mVideoThumbImage);
                    } else {
                        holder.mVideoThumbImage.setmUrl(downloadFileData.getLocation() + "/" + downloadFileData.getFileName());
                        holder.mVideoThumbImage.setVisibility(View.GONE);
                        VideoThumbUtility.getImage(holder.mVideoThumbImage);
                    }
                }
            }else{
                // Clearing the URL keeps a reused holder from loading the thumbnail of the record
                // it showed before.
                holder.mVideoThumbImage.setmUrl(null);
                holder.mVideoThumbImage.setVisibility(View.GONE);
                VideoThumbUtility.getImage(holder.mVideoThumbImage);
            }
        }catch (Exception _e){}
    }

    /**
     * Replaces the list and rebinds every row; a null argument is ignored and the current data
     * stays.
     */
    public void setData(ArrayList<IDownloadFileData> _downloadFileDataList){
        if(_downloadFileDataList != null) {
            // Lists of 200 or more entries skip the file check below and are shown unchanged.
            if(_downloadFileDataList.size() < 200) {
                for (int i = 0; i < _downloadFileDataList.size(); i++) {
                    IDownloadFileData iDownloadFileData = _downloadFileDataList.get(i);
                    // Only finished, fully downloaded records without a MediaStore URI are
                    // checked, and they are dropped when their file no longer exists on disk; the
                    // caller's list is changed in place.
                    if(iDownloadFileData.isIsFinished() && iDownloadFileData.getMiProgress() == 100 && iDownloadFileData.getMediaStoreUri() == null){
                        if(iDownloadFileData.getDirectLink() != null){
                            File videoFile = new File(iDownloadFileData.getDirectLink());
                            if(!videoFile.exists()) {
                                _downloadFileDataList.remove(iDownloadFileData);
                                // Steps back so the element that moved into the freed slot is
                                // checked: for [A, B, C] with B missing, i goes from 1 back to 0
                                // and then on to 1, which now holds C.
                                i--;
                            }
                        }else {
                            String destPath = iDownloadFileData.getLocation() + "/" + iDownloadFileData.getFileName();
                            File fileDest = new File(destPath);
                            if (!fileDest.exists()) {
                                _downloadFileDataList.remove(iDownloadFileData);
                                i--;
                            }
                        }
                    }
                }
            }
            this.mDownloadFileDataList = _downloadFileDataList;
            this.notifyDataSetChanged();
        }
    }

    /**
     * One row, acting as the progress listener of its bound record, as the click handler of its
     * more-options button and as the handler of that button's popup menu.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements IDownloadProgressListener ,View.OnClickListener , PopupMenu.OnMenuItemClickListener {
        final View mView;
        /**
         * The record currently shown; null after recycling, and read at event time by the click,
         * progress and menu handlers.
         */
        public IDownloadFileData mItem;

        private final TextView mItemStatusView;
        private final TextView mItemNameView;
        private final TextView mItemSizeView;
        private final TextView mItemTimeLeftView;
        private final ProgressBar mItemProgressBar;
        private final IVVideoThumbView mVideoThumbImage;
        private final View mPopUpButton;
        private final TextView mItemStrStatus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
            mItemStatusView = mView.findViewById(R.id.txt_download_percent);
            mItemNameView = mView.findViewById(R.id.txt_video_file_name);
            mItemSizeView = mView.findViewById(R.id.txt_video_file_size);
            mItemProgressBar = mView.findViewById(R.id.item_progressbar);
            mPopUpButton = mView.findViewById(R.id.iv_action_more_options);
            mItemStrStatus = mView.findViewById(R.id.txt_download_status);

            mItemTimeLeftView = mView.findViewById(R.id.txt_time_left_to_complete);
            mPopUpButton.setOnClickListener(this);
            mVideoThumbImage = mView.findViewById(R.id.iv_preview_video);
        }

        /**
         * Progress can arrive at any time, so the redraw is handed to the listener's postRunnable
         * and is not run in the callback itself; with no listener no redraw happens.
         */
        @Override
        public void onDownloadProgress() {
            if(DownloadsRecyclerViewAdapter.this.mListener != null) {
                DownloadsRecyclerViewAdapter.this.mListener.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // mItem is read when the runnable runs; if the row was recycled in
                            // between it is null, and the resulting exception is printed instead
                            // of being thrown.
                            setDownloadDataToHolder(ViewHolder.this, mItem);
                        }catch (Exception _e){
                            _e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            showPopUp(v, this);
        }

        private void showPopUp(final View view, ViewHolder _cardRecyclerViewHolder) {

            if (_cardRecyclerViewHolder == null) {
                return;
            }

            PopupMenu popup = new PopupMenu(view.getContext(), _cardRecyclerViewHolder.mPopUpButton);
            popup.inflate(R.menu.download_popup_option);

            Menu menu = popup.getMenu();
            MenuItem optResume = menu.findItem(R.id.action_resume_download);
            MenuItem optPause = menu.findItem(R.id.action_pause_download);

            // This code makes neither resume nor pause visible for finished records or for a
            // holder without a record.
            if(_cardRecyclerViewHolder.mItem != null  && !_cardRecyclerViewHolder.mItem.isIsFinished()) {
                // Stopped, failed or "Waiting..." records (compared case-insensitively) are
                // offered resume; any other unfinished record is offered pause.
                if(_cardRecyclerViewHolder.mItem.ismIsStopped() || _cardRecyclerViewHolder.mItem.ismError()
                        || (_cardRecyclerViewHolder.mItem.getStrStatus() != null && _cardRecyclerViewHolder.mItem.getStrStatus().equalsIgnoreCase("Waiting..."))){
                    if(optResume != null)
                        optResume.setVisible(true);
                }else{
                    if(optPause != null)
                        optPause.setVisible(true);
                }
            }

            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The record is captured once, so every branch below acts on the same record.
            IDownloadFileData outItemToPerformAction = this.mItem;
            // A row recycled while its menu was open has no item left to act on.
            if (outItemToPerformAction == null) {
                return false;
            }

            int itemId = item.getItemId();

            if (itemId == R.id.action_resume_download) {
                outItemToPerformAction.startDownload();
                return true;
            }else if(itemId == R.id.action_pause_download) {
                outItemToPerformAction.setPauseDownloadFromUI();
                return true;
            }else if (itemId == R.id.action_delete_download) {
                //show delete confirmation
                showDeleteConfirmDialog(outItemToPerformAction);
                return true;
            }else if(itemId == R.id.action_share_download) {
                shareDownloadFile(outItemToPerformAction);
                return true;
            }else if(itemId == R.id.action_information) {

                //show file information
                if (mListener != null) {
                    // false tells the listener that this request comes from the information entry
                    // and not from a row tap.
                    mListener.onListFragmentInteraction(outItemToPerformAction,false);
                }
            } else if(itemId == R.id.action_redownload) {
                showRedownloadDialog(outItemToPerformAction);
                return true;
            }
            return false;
        }

        /**
         * Builds a confirmation dialog on the listener as a Context, and on confirmation removes
         * the download info and, depending on the checkbox and state, the media itself.
         */
        private void showDeleteConfirmDialog(final IDownloadFileData inItem) {

            View dialogView = LayoutInflater.from((Context) mListener).inflate(R.layout.dialog_layout_delete_downloaded_file ,null);
            final CheckBox deleteFileCheckBox = dialogView.findViewById(R.id.check_box_confirm_delete);

            AlertDialog dialog = new AlertDialog.Builder((Context) mListener)
                    .setTitle("Confirm")
                    .setMessage("Do you really want to delete download info?")
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Unfinished downloads always lose their partial file; finished
                                // ones keep the file unless the box is ticked, so only the record
                                // goes.
                                boolean deleteMedia = false;
                                if (deleteFileCheckBox.isChecked()) {
                                    deleteMedia = true;
                                }
                                else if (!inItem.isIsFinished()) {
                                    deleteMedia = true;
                                }

                                boolean removeItem = true;
                                if (deleteMedia) {
                                    //delete file from main directory
                                    try {
                                        // The file path follows the same rule as the thumbnail:
                                        // the direct link if present, else location + "/" + file
                                        // name; the gallery is refreshed only after a successful
                                        // delete.
                                        if (inItem.getDirectLink() != null) {
                                            File targetFile = new File(inItem.getDirectLink());
                                            if (targetFile.exists() && targetFile.delete()) {
                                                Utility.refreshGallery(new String[]{targetFile.getAbsolutePath()});
                                            }
                                        } else {
                                            File targetFile = new File(inItem.getLocation() + "/" + inItem.getFileName());
                                            if (targetFile.exists() && targetFile.delete()) {
                                                Utility.refreshGallery(new String[]{targetFile.getAbsolutePath()});
                                            }
                                        }
                                    } catch (Exception _ex) {
                                    }

                                    // From API 30, a MediaStore entry that Utility.deleteUri
                                    // cannot remove is passed to the listener along with this
                                    // adapter, and the row is kept here; if that hand-off throws,
                                    // removeItem stays true and the row is removed anyway.
                                    if (Utility.isApiLevel30AndAbove()) {
                                        if (inItem.getMediaStoreUri() != null) {
                                            ContentResolver resolver = null;
                                            try {
                                                resolver = ((Context) mListener).getContentResolver();
                                            } catch (Exception _e) {
                                            }
                                            boolean fileDeleted = Utility.deleteUri(resolver, Uri.parse(inItem.getMediaStoreUri()));
                                            if (!fileDeleted) {
                                                try {
                                                    mListener.deleteMediaInSharedStorage(inItem, DownloadsRecyclerViewAdapter.this);
                                                    removeItem = false;
                                                } catch (Exception _e) {
                                                }
                                            }
                                        }
                                    } else if(Utility.isApiLevel29AndAbove()) {
                                        if (inItem.getMediaStoreUri() != null) {
                                            ContentResolver resolver = null;
                                            try {
                                                resolver = ((Context) mListener).getContentResolver();
                                            } catch (Exception _e) {
                                            }
                                            Utility.deleteUri(resolver, Uri.parse(inItem.getMediaStoreUri()));
                                        }
                                    }
                                }

                                if (removeItem) {
                                    onItemDeleted(inItem);
                                }
                            } catch (Exception _ee) {
                            }
                        }
                    })
                    .setView(dialogView)
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }
    }

    /**
     * Shares the item's MediaStore entry when it has one, else its direct link when it has one,
     * otherwise location + "/" + file name. The listener
     * must be an Activity. The authority (package name + ".provider") has to match the
     * FileProvider declared for the app, or getUriForFile throws.
     */
    private void shareDownloadFile(IDownloadFileData inItem){

        Activity mActivity = (Activity) mListener;
        String localPath = inItem.getDirectLink() != null ? inItem.getDirectLink() : inItem.getLocation() + "/" + inItem.getFileName();
        File targetFile = new File(localPath);
        ArrayList<Uri> outFileList = new ArrayList<>();
        // The conditional evaluates FileProvider.getUriForFile only when there is no MediaStore
        // URI; the File object is built in both cases but used only by that call.
        Uri fileURI = inItem.getMediaStoreUri() != null ? Uri.parse(inItem.getMediaStoreUri()) : FileProvider.getUriForFile(
                mActivity,
                mActivity.getApplicationContext().getPackageName() + ".provider",
                targetFile);
        outFileList.add(fileURI);
        // The wildcard MIME type is passed as the task argument together with the single URI list.
        new ShareAsyncTask(mActivity, outFileList).execute("*/*");
    }

    /**
     * Public so the deletion can be completed from outside, as well as after a confirmed delete.
     */
    public void onItemDeleted(IDownloadFileData itemDeleted){

        List<IDownloadFileData> downloadFileDataList = mDownloadFileDataList;
        // indexOf matches by equals; a record not in the list removes no row, but it is still
        // marked deleted and still reported below.
        int pos = downloadFileDataList.indexOf(itemDeleted);
        if(pos > -1 && pos < downloadFileDataList.size()) {
            downloadFileDataList.remove(pos);
            notifyItemRemoved(pos);
        }
        itemDeleted.setDeleted();

        // The listener is not null-checked here, so a row can only be deleted with a listener set.
        mListener.onItemDeleted(itemDeleted);
        if(mVideoDownloadListFragment != null){
            // The fragment receives the list after the removal, so its progress summary reflects
            // the remaining rows.
            mVideoDownloadListFragment.handleProgress(downloadFileDataList);
        }
    }
}
