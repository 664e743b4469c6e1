/*
 * Lists the phone's video folders in a swipe-to-refresh RecyclerView, optionally for hidden
 * videos. onAttach takes the host's listener and floating button and records whether storage read
 * permission is held; onCreateView builds the list and, if permission was present, calls
 * refreshData. Loading goes through setVideoDirectoryData, which shows cached folder data at once
 * and starts at most one PhoneVideoMineThread, while setDirectoryData posts every view change to
 * the UI thread. The sort menu stores a sort code in Settings and reloads the data.
 */
package com.drarenex.videodownloader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.adapters.VideoCollectionAdapter;
import com.drarenex.videodownloader.listeners.IVideoDirectoryListener;
import com.drarenex.videodownloader.player.entity.PhoneVideoFileData;
import com.drarenex.videodownloader.player.entity.VideoCollectionData;
import com.drarenex.videodownloader.threads.PhoneVideoMineThread;
import com.drarenex.videodownloader.utils.MediaUtility;
import com.drarenex.videodownloader.utils.PermissionUtility;
import com.drarenex.videodownloader.utils.Settings;
import com.drarenex.videodownloader.utils.Utility;

import java.util.ArrayList;

public class VideoCollectionListFragment extends Fragment implements IVideoDirectoryListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key for whether hidden videos are listed; read back in onCreateView.
     */
    public static final String IS_HIDDEN = "ishidden";
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Column count: 1 or less gives a divided vertical list, larger values a grid.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mOnListFragmentInteractionListener;

    /**
     * Hidden-video flag read from the arguments in onCreateView and reused by swipe refresh and
     * re-sorting.
     */
    public boolean mIsHiddenVideos;

    private VideoCollectionAdapter mVideoCollectionAdapter;
    private View mProgressView;
    private TextView mVideoCountTxt;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FloatingActionButton mFabView;

    /**
     * The running scan, kept so that a second scan is not started while it is alive.
     */
    private PhoneVideoMineThread mPhoneVideoMineThread;

    /**
     * Set in onAttach, before onCreateView checks it to decide whether to load at once: true below
     * API level 29 or when the read permission is already held. When permission has to be
     * requested it is not set, and onCreateView starts no load.
     */
    public boolean mPermissionPresent;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public VideoCollectionListFragment() {
    }

    /**
     * Only the hidden flag goes into the arguments; the column-count key is not set, so onCreate
     * reads it as 0.
     */
    public static VideoCollectionListFragment newInstance(boolean isHiddenVideos) {
        VideoCollectionListFragment fragment = new VideoCollectionListFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_HIDDEN, isHiddenVideos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // For a host that does not implement the listener, no listener, button or permission state
        // is set here, so onCreateView starts no load.
        if (context instanceof OnListFragmentInteractionListener) {
            mOnListFragmentInteractionListener = (OnListFragmentInteractionListener) context;

            try {
                if( context instanceof Activity ) {
                    // The floating button lives in the activity's layout, not this fragment's, and
                    // the scroll listener shows or hides it.
                    mFabView = ((Activity)context).findViewById(R.id.fab);

                    if( Utility.isApiLevel29AndAbove() ) {
                        boolean bPermissionHave = PermissionUtility.hasReadSDCardPermission((Activity) context);

                        if (!bPermissionHave) {

                            PermissionUtility.requestReadSDCardPermission((Activity) context);

                        } else {

                            mPermissionPresent = true;
                        }
                    }
                    else{

                        mPermissionPresent = true;
                    }

                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getInt returns 0 for a missing key, and 0 takes the single-column branch in
            // onCreateView just like 1.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_collection_list, container, false);

        mProgressView = view.findViewById(R.id.progress_indicator);
        mVideoCountTxt = view.findViewById(R.id.txt_no_videos_found_msg);

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Set the layout manager
        Context context = view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.rv_video_collection_list);
        if (mColumnCount <= 1) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

            recyclerView.setLayoutManager(linearLayoutManager);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context,
                    linearLayoutManager.getOrientation());
            recyclerView.addItemDecoration(dividerItemDecoration);

        } else {

            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }

        /* Add scroll listener to recycler view. */
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    if (mFabView != null) {

                        // Scrolling down (dy > 0) hides the button and scrolling up shows it
                        // again; the isShown checks skip the call when it is already in that
                        // state.
                        if (dy > 0 && mFabView.isShown()) {

                            mFabView.hide();
                        } else if (dy < 0 && !mFabView.isShown()) {

                            mFabView.show();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

        // The adapter receives the host listener captured in onAttach, which is null if the host
        // does not implement it.
        mVideoCollectionAdapter = new VideoCollectionAdapter(mOnListFragmentInteractionListener);

        recyclerView.setAdapter(mVideoCollectionAdapter);

        Bundle bundle = getArguments();
        this.mIsHiddenVideos = (bundle != null && bundle.getBoolean(IS_HIDDEN, false));

        mVideoCountTxt.setText(R.string.no_video_found_in_your_phone);

        // Without permission at attach time the list starts empty, and only a later refreshData or
        // swipe loads it.
        if( mPermissionPresent ) {
            refreshData(this.mIsHiddenVideos);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the references to the host listener and button; the scroll listener checks
        // mFabView for null before using it.
        mOnListFragmentInteractionListener = null;
        mFabView = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Each branch adds three items, one per criterion. Example: with stored code 1012, which
        // action_arrange_len writes, the length entry becomes action_arrange_len_desc while name
        // and date stay ascending. A code that matches no branch, such as 1010, offers name
        // descending.
        SubMenu subMenu = menu.addSubMenu(Menu.NONE, R.id.action_arrange_by, 99, R.string.sort_by);
        int sortType = Settings.getSortType();

        // The criterion currently sorted ascending is offered in descending order
        if (sortType == 1011 || sortType == 1013 || sortType == 1015) {

            subMenu.add(Menu.NONE, R.id.action_arrange_name, Menu.NONE, R.string.name);
            subMenu.add(Menu.NONE, R.id.action_arrange_len, Menu.NONE, R.string.length);
            subMenu.add(Menu.NONE, R.id.action_arrange_date, Menu.NONE, R.string.date);
        } else if (sortType == 1012) {

            subMenu.add(Menu.NONE, R.id.action_arrange_name, Menu.NONE, R.string.name);
            subMenu.add(Menu.NONE, R.id.action_arrange_len_desc, Menu.NONE, R.string.length_desc);
            subMenu.add(Menu.NONE, R.id.action_arrange_date, Menu.NONE, R.string.date);
        } else if (sortType == 1014) {

            subMenu.add(Menu.NONE, R.id.action_arrange_name, Menu.NONE, R.string.name);
            subMenu.add(Menu.NONE, R.id.action_arrange_len, Menu.NONE, R.string.length);
            subMenu.add(Menu.NONE, R.id.action_arrange_date_desc, Menu.NONE, R.string.date_desc);
        } else {

            subMenu.add(Menu.NONE, R.id.action_arrange_name_desc, Menu.NONE, R.string.name_desc);
            subMenu.add(Menu.NONE, R.id.action_arrange_len, Menu.NONE, R.string.length);
            subMenu.add(Menu.NONE, R.id.action_arrange_date, Menu.NONE, R.string.date);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each sort item writes its code to Settings (name 1010/1011, length 1012/1013, date
        // 1014/1015, the second of each pair from the descending item), rebuilds the menu so
        // onCreateOptionsMenu offers the other direction, and then reloads.
        int itemId = item.getItemId();

        if (itemId == R.id.action_arrange_name) {

            Settings.setSortBy(1010);
            invalidateOptionsMenu();
            sortListData();

        } else if (itemId == R.id.action_arrange_name_desc) {

            Settings.setSortBy(1011);
            invalidateOptionsMenu();
            sortListData();

        } else if (itemId == R.id.action_arrange_len) {

            Settings.setSortBy(1012);
            invalidateOptionsMenu();
            sortListData();
        } else if (itemId == R.id.action_arrange_len_desc) {

            Settings.setSortBy(1013);
            invalidateOptionsMenu();
            sortListData();
        } else if (itemId == R.id.action_arrange_date) {

            Settings.setSortBy(1014);
            invalidateOptionsMenu();
            sortListData();
        } else if (itemId == R.id.action_arrange_date_desc) {

            Settings.setSortBy(1015);
            invalidateOptionsMenu();
            sortListData();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * The options menu is rebuilt through the activity; with no activity attached nothing happens.
     */
    private void invalidateOptionsMenu() {
        try {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                fragmentActivity.invalidateOptionsMenu();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Re-sorting reruns the whole load with the current hidden flag instead of reordering the
     * adapter's data here.
     */
    private void sortListData() {
        refreshData(mIsHiddenVideos);
    }


    /**
     * Host callbacks handed to the adapter: one for a selected folder and one to delete a folder
     * given its video URIs and the adapter, which may throw IntentSender.SendIntentException.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(VideoCollectionData item);

        void deleteMediaFolder(ArrayList<Uri> videoUris, VideoCollectionData item, VideoCollectionAdapter adapter) throws IntentSender.SendIntentException;
    }

    /**
     * For reloads not started by a swipe: nothing has turned the spinner on yet, so it is set here
     * only when a scan actually started.
     */
    public void refreshData(boolean isHiddenVideos) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            boolean bThreadStarted = setVideoDirectoryData(activity, isHiddenVideos);

            if( bThreadStarted ) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    private boolean setVideoDirectoryData(FragmentActivity activity, boolean isHiddenVideos) {

        if (activity != null) {

            // Returns false without touching the views while a scan is alive, so repeated
            // refreshes or sort changes never run two scans at once.
            if( mPhoneVideoMineThread != null && mPhoneVideoMineThread.isAlive() ) {
                return false;
            }

            // Non-empty cached folders are shown right away with fromCached true, which leaves the
            // spinner for the scan's final result to clear.
            ArrayList<VideoCollectionData> arrCachedDirectoryData = MediaUtility.getCachedVideoDirectoryData();

            boolean bCachedDataAvailable = false;

            if (arrCachedDirectoryData != null && !arrCachedDirectoryData.isEmpty()) {

                setDirectoryData(arrCachedDirectoryData, true);
                bCachedDataAvailable = true;
            }

            showProgress(bCachedDataAvailable);

            // The thread is told whether cached data is already showing, and this fragment is
            // passed as its listener.
            mPhoneVideoMineThread = new PhoneVideoMineThread(isHiddenVideos, this, bCachedDataAvailable);
            mPhoneVideoMineThread.start();

            return true;
        }
        return false;
    }

    /**
     * Called with cached data from setVideoDirectoryData and as the IVideoDirectoryListener
     * callback, possibly off the main thread, so all view work is posted with runOnUiThread; with
     * no activity attached the data is dropped. The adapter always receives the list, while the
     * progress view is hidden only for a non-empty list or a non-cached result.
     */
    @Override
    public void setDirectoryData(ArrayList<VideoCollectionData> allVideoCollectionDataList, boolean fromCached) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mVideoCollectionAdapter.setMediaFolderData(allVideoCollectionDataList);
                    mVideoCollectionAdapter.notifyDataSetChanged();

                    try {
                        // Example: a cached non-empty list hides the progress view, and a final
                        // empty list (fromCached false) also hides it and shows the empty message.
                        if (mProgressView != null && allVideoCollectionDataList != null && allVideoCollectionDataList.size() > 0) {

                            mProgressView.setVisibility(View.GONE);
                        } else if (mProgressView != null && !fromCached) {

                            mProgressView.setVisibility(View.GONE);
                        }

                        if (allVideoCollectionDataList == null || allVideoCollectionDataList.size() == 0) {

                            if (mVideoCountTxt != null) {

                                setNoContentText(mVideoCountTxt);
                                mVideoCountTxt.setVisibility(View.VISIBLE);
                            }
                        } else {

                            if (mVideoCountTxt != null) {

                                mVideoCountTxt.setVisibility(View.GONE);
                            }
                        }

                        // Cached data leaves the spinner running because the scan started right
                        // after it is still in progress.
                        if (mSwipeRefreshLayout != null && !fromCached) {

                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                    } catch (Exception e) {

                    }

                }
            });
        }
    }

    private void setNoContentText(TextView videoCountTxt) {
        FragmentActivity fragmentActivity = getActivity();
        // From API level 29, an empty list without read permission is explained as missing
        // permission rather than as no videos.
        if (Utility.isApiLevel29AndAbove() && !PermissionUtility.hasReadSDCardPermission(fragmentActivity)) {
            videoCountTxt.setText(R.string.app_required_read_stoage_permission);
        } else {

            videoCountTxt.setText(R.string.no_video_found_in_your_phone);
        }
    }

    private void showProgress(boolean show) {

    }

    /**
     * Entry point for the swipe gesture: the layout has already shown its spinner, so it is
     * stopped here when no scan starts, either because one is running or because no activity is
     * attached.
     */
    @Override
    public void onRefresh() {
        boolean bThreadStarted = setVideoDirectoryData(getActivity(), mIsHiddenVideos);

        if( !bThreadStarted ) {

            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Forwards a folder's changed, deleted and updated videos to the adapter; before onCreateView
     * creates the adapter the call does nothing.
     */
    public void updateVideoDirectoryInfo(VideoCollectionData modifiedVideoCollectionData, ArrayList<PhoneVideoFileData> deletedVideos, ArrayList<PhoneVideoFileData> updatedVideos) {

        if( mVideoCollectionAdapter != null ) {

            mVideoCollectionAdapter.updateMediaFolder(modifiedVideoCollectionData,  deletedVideos, updatedVideos);
        }
    }
}
