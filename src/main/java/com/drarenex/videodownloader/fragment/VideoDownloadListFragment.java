/*
 * Shows the download list held by VideoDownloadService in a RecyclerView, with an empty-state
 * message, a loading indicator and buttons for search, help and adding a download. onAttach
 * requires the host to implement OnListFragmentInteractionListener and looks up the activity's
 * floating button. onCreateView builds the views and gives the adapter the service's list, fetched
 * through NavigationMainActivity, together with the listener and this fragment. onResume asks
 * NavigationMainActivity for data; new lists arrive through onDownloadData, and handleProgress
 * toggles the empty state. handleProgress and updateNoDownloadsBtn use views set in onCreateView,
 * so they must run after it.
 */
package com.drarenex.videodownloader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drarenex.videodownloader.NavigationMainActivity;
import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.VideoDownloadService;
import com.drarenex.videodownloader.adapters.DownloadsRecyclerViewAdapter;
import com.drarenex.videodownloader.config.DownloaderConfigInfo;
import com.drarenex.videodownloader.downloader.listeners.IDownloadFileData;
import com.drarenex.videodownloader.utils.StartActivityUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class VideoDownloadListFragment extends Fragment implements View.OnClickListener
{

    /**
     * Bundle key read in onCreate for the column count; nothing in this fragment writes it.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Defaults to 1, which gives a single-column linear list; any value above 1 gives a grid with
     * that many columns.
     */
    private int mColumnCount = 1;
    /**
     * The host activity, set in onAttach, cleared in onDetach and passed to the adapter when the
     * view is built.
     */
    private OnListFragmentInteractionListener mListener;
    private View mNoDownloadsMsgLayout;
    private View mSerachVideos, mHelpView;
    private TextView mNoDownloadsTxtView;
    /**
     * Visible until handleProgress hides it once data is known.
     */
    private View mProgressBarDownloadInfo;
    private DownloadsRecyclerViewAdapter mDownloadItemRecycleAdapter;
    /**
     * The activity's floating button, found by resource name in onAttach; it may stay null, and
     * the scroll listener then does nothing.
     */
    private FloatingActionButton mFabView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public VideoDownloadListFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them the count stays 1. With arguments but no key,
        // getInt returns 0, which also selects the linear list.
        if (getArguments() != null)
        {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_layout_download_file_list, container, false);

        mNoDownloadsMsgLayout = view.findViewById(R.id.ll_downloads_list_empty_indicator);
        mNoDownloadsTxtView = view.findViewById(R.id.txt_no_downloads_found);
        mProgressBarDownloadInfo = view.findViewById(R.id.progress_download_info);
        View addBtn = view.findViewById(R.id.tr_add_new_download_button);

        mSerachVideos = view.findViewById(R.id.tr_search_video_button);
        mSerachVideos.setOnClickListener(this);

        mHelpView = view.findViewById(R.id.tr_download_help_button);
        // The help button gets a click handler only when the config allows help; otherwise GONE
        // removes it from the layout entirely.
        if (DownloaderConfigInfo.isShowHelp()) {
            mHelpView.setOnClickListener(this);
        } else {
            mHelpView.setVisibility(View.GONE);
        }

        // A hidden search button keeps its click handler, so updateNoDownloadsBtn only has to make
        // it visible again.
        if (!DownloaderConfigInfo.isSearchEnabled()) {
            mSerachVideos.setVisibility(View.GONE);
        }

        // Clicks on the add button reach the default branch of onClick and are forwarded to the
        // activity.
        addBtn.setEnabled(true);
        addBtn.setClickable(true);
        addBtn.setOnClickListener(this);

        // If the layout has no RecyclerView, the adapter stays null and onDownloadData then
        // ignores new data.
        RecyclerView recyclerView = view.findViewById(R.id.recycle_view_downloads_list);
        // Set the adapter
        if (recyclerView != null)
        {
            Context context = view.getContext();
            // Used only to read an orientation for the divider, which is vertical by default, so
            // the divider stays vertical even in grid mode.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }

            // Null when the host is not NavigationMainActivity or its service is not yet
            // available; the adapter is then built with null.
            List<IDownloadFileData> downloadListItems = getBoundServiceData(getActivity());
            mDownloadItemRecycleAdapter = new DownloadsRecyclerViewAdapter(downloadListItems, mListener, this);
            recyclerView.setAdapter(mDownloadItemRecycleAdapter);
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                    linearLayoutManager.getOrientation()));
        }

        if (recyclerView != null) {
            // Scrolling down (dy > 0) hides the floating button and scrolling up shows it again.
            // Any exception is swallowed so that a failing button call cannot break scrolling.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    try {
                        if (mFabView != null) {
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
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity parentActivity = getActivity();

        // Only a NavigationMainActivity host is asked for a refresh on each resume; other hosts
        // leave the adapter as it is.
        if ((parentActivity != null) && (parentActivity instanceof NavigationMainActivity)) {
            ((NavigationMainActivity)parentActivity).setDownloadListData();
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Fails at attach time with a RuntimeException because the adapter depends on this
        // listener.
        if (context instanceof OnListFragmentInteractionListener)
        {
            mListener = (OnListFragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }

        try {
            if (context instanceof Activity) {
                // The button is looked up by the name "fab" at runtime. getIdentifier returns 0
                // when no such id exists, and the id > 0 check then skips the lookup.
                int id = getResources().getIdentifier("fab", "id", context.getPackageName());

                if (id > 0) {
                    mFabView = ((Activity)context).findViewById(id);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the reference to the detached activity; the adapter still holds the listener it
        // was given.
        mListener = null;
    }

    /**
     * Returns the service's list, or null when the activity is null, is not
     * NavigationMainActivity, or has no service.
     */
    private List<IDownloadFileData> getBoundServiceData(FragmentActivity activity)
    {
        if ((activity != null) && (activity instanceof NavigationMainActivity))
        {
            VideoDownloadService mService = ((NavigationMainActivity)activity).getDownloadService();

            if (mService != null) {
                return mService.getmAllDownloadInfoList();
            }
        }

        return null;
    }

    /**
     * Replaces the adapter's data; it does nothing until onCreateView has built an adapter.
     */
    public void onDownloadData(ArrayList<IDownloadFileData> mAllDownloadsList)
    {
        if (mDownloadItemRecycleAdapter != null) {
            mDownloadItemRecycleAdapter.setData(mAllDownloadsList);
        }
    }

    /**
     * Implemented by the host activity, which onAttach enforces, and handed to the adapter for
     * item clicks, deletion and posting work to run.
     */
    public interface OnListFragmentInteractionListener
    {
        void onListFragmentInteraction(IDownloadFileData item, boolean playLocally);
        void onItemDeleted(IDownloadFileData item);
        void deleteMediaInSharedStorage(IDownloadFileData item, DownloadsRecyclerViewAdapter downloadItemRecycleAdapter) throws IntentSender.SendIntentException;
        void postRunnable(Runnable r);
    }

    /**
     * Hides the loading indicator and shows the empty message for a null or empty list, or hides
     * it otherwise. It throws if called before onCreateView.
     */
    public void handleProgress(List<IDownloadFileData> downloadsListItem)
    {
        mProgressBarDownloadInfo.setVisibility(View.GONE);

        if ((downloadsListItem == null) || (downloadsListItem.isEmpty())) {
            showNoDownloadsLayout();
        } else {
            hideNoDownloadsLayout();
        }
    }

    private void showNoDownloadsLayout() {
        // The text is set each time the message is shown.
        mNoDownloadsTxtView.setText(R.string.downloads_list_empty);
        mNoDownloadsMsgLayout.setVisibility(View.VISIBLE);
    }

    private void hideNoDownloadsLayout() {
        // Skips setVisibility when the layout is already GONE.
        if (mNoDownloadsMsgLayout.getVisibility() != View.GONE) {
            mNoDownloadsMsgLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Search opens the in-app browser with no link, and help opens the browser activity
        // through StartActivityUtility with a null link and the flag true. Any other view, such as
        // the add button, is passed to NavigationMainActivity's onClick.
        switch (view.getId())
        {
            case R.id.tr_search_video_button:
            {
                startBrowserActivity(null);
                break;
            }

            case R.id.tr_download_help_button: {
                StartActivityUtility.startBrowserActivity(getActivity(), null, true);
                break;
            }
            default:
            {
                Activity parentActivity = getActivity();

                if ((parentActivity != null) && (parentActivity instanceof NavigationMainActivity)) {
                    ((NavigationMainActivity)parentActivity).onClick(view);
                }
                break;
            }
        }
    }

    /**
     * Does nothing silently when the host is not NavigationMainActivity.
     */
    private void startBrowserActivity(String linkToLoad) {
        Activity parentActivity = getActivity();

        if ((parentActivity != null) && (parentActivity instanceof NavigationMainActivity)) {
            ((NavigationMainActivity)parentActivity).showWebBrowserActity(linkToLoad);
        }
    }

    /**
     * Shows the buttons that are now enabled and hides the others. It needs the views created in
     * onCreateView.
     */
    public void updateNoDownloadsBtn() {
        // Unlike onCreateView, this can show both buttons again, so config changes made after
        // creation take effect.
        if (DownloaderConfigInfo.isShowHelp()) {
            mHelpView.setVisibility(View.VISIBLE);
            mHelpView.setOnClickListener(this);
        } else {
            mHelpView.setVisibility(View.GONE);
        }

        if (DownloaderConfigInfo.isSearchEnabled()) {
            mSerachVideos.setVisibility(View.VISIBLE);
        } else {
            mSerachVideos.setVisibility(View.GONE);
        }
    }
}
