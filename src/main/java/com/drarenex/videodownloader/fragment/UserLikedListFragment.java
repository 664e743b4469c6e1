/*
 * Shows the user's liked videos in a swipe-to-refresh list. Views and the adapter are bound in
 * onViewCreated; each onResume or swipe calls refresh, which shows the progress view and starts
 * GetAllUserLikedVideoAsyncTask with this fragment as listener. onUserLikedDataObtained then fills
 * the adapter, toggles the empty message and stops both indicators. refresh reads views bound in
 * onViewCreated, so it must not run before the view exists.
 */
package com.drarenex.videodownloader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.adapters.LikedVideoRecyclerViewAdapter;
import com.drarenex.videodownloader.db.FavouriteVideoSqliteUtility;
import com.drarenex.videodownloader.listeners.ILikedDBListener;
import com.drarenex.videodownloader.player.entity.FavouriteVideoData;
import com.drarenex.videodownloader.task.GetAllUserLikedVideoAsyncTask;

import java.util.ArrayList;

public class UserLikedListFragment extends Fragment implements ILikedDBListener, SwipeRefreshLayout.OnRefreshListener {

    private View mProgressIndicator;
    protected TextView mVideoCountTxt;

    protected FavouriteVideoSqliteUtility mUserLikedDBUtils;
    private LikedVideoRecyclerViewAdapter mLikedVideoRecyclerViewAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public UserLikedListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for options-menu callbacks; onOptionsItemSelected handles no ids itself and
        // passes every item to the superclass.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_directory_list, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.recycle_view_browser_history_list);
        mProgressIndicator = view.findViewById(R.id.progress_indicator);
        mVideoCountTxt = view.findViewById(R.id.txt_no_videos_found_msg);

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The empty-list message text is set once here; onUserLikedDataObtained later only changes
        // its visibility.
        setNoUserLikedText();

        // Set the adapter
        mUserLikedDBUtils = FavouriteVideoSqliteUtility.getInstance();

         // The adapter starts empty and is filled only through onUserLikedDataObtained.
         mLikedVideoRecyclerViewAdapter = new LikedVideoRecyclerViewAdapter();

        recyclerView.setAdapter(mLikedVideoRecyclerViewAdapter);

        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs after onViewCreated in the fragment lifecycle, so the progress view used
        // by refresh is already bound; the swipe spinner is switched on only when a fetch actually
        // started.
        boolean bFetchStarted = refresh();

        if( bFetchStarted && mSwipeRefreshLayout != null ) {

            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns true when the load task was started and false when no activity is attached, so
     * callers can decide whether the swipe spinner stays on. A new task is started on every call,
     * even while an earlier one is still running.
     */
    protected boolean refresh() {

        if (getActivity() != null) {

            mProgressIndicator.setVisibility(View.VISIBLE);
            new GetAllUserLikedVideoAsyncTask(this, mUserLikedDBUtils).execute();
            return true;
        }
        return false;
    }


    protected void setNoUserLikedText() {

        mVideoCountTxt.setText(R.string.favourite_list_empty);

    }



    /**
     * The list goes to the adapter as given; the empty message shows for a null or empty list and
     * hides otherwise, and both the progress view and the swipe spinner are turned off.
     */
    @Override
    public void onUserLikedDataObtained(ArrayList<FavouriteVideoData> pArrFavouriteVideoData) {

        try
        {
            mLikedVideoRecyclerViewAdapter.setData(pArrFavouriteVideoData);
            mLikedVideoRecyclerViewAdapter.notifyDataSetChanged();

            if (pArrFavouriteVideoData != null && !pArrFavouriteVideoData.isEmpty()) {
                mVideoCountTxt.setVisibility(View.GONE);
            } else {
                mVideoCountTxt.setVisibility(View.VISIBLE);
            }


            if (mProgressIndicator != null) {
                mProgressIndicator.setVisibility(View.GONE);
            }

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
        catch ( Exception e ) {

        }
    }



    /**
     * The swipe gesture has already turned the spinner on, so it is switched off here when refresh
     * cannot start a fetch; otherwise onUserLikedDataObtained turns it off.
     */
    @Override
    public void onRefresh() {
        boolean bFetchStarted = refresh();

        if( !bFetchStarted && mSwipeRefreshLayout != null ) {

            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
