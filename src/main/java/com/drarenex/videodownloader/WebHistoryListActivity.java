/*
 * Fills a two-line list from the database and sends back the link the user picks. onCreate chooses
 * history or bookmarks from the intent, sets the empty view and the click handler, then starts
 * WebHistoryInsertAsyncTask with the helper and this activity as its listener. onDataFromDB later
 * sets the adapter. The adapter rows and the click handler both read mLinks, so a row's position
 * is the index of the same entry. The helper opened in onCreate is closed in onDestroy.
 */
package com.drarenex.videodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drarenex.videodownloader.browser.db.BrowserHistorySqliteHelper;
import com.drarenex.videodownloader.browser.entity.WebHistoryLinkData;
import com.drarenex.videodownloader.listeners.IUserVisitedSitesFromDBListener;
import com.drarenex.videodownloader.task.WebHistoryInsertAsyncTask;
import com.drarenex.videodownloader.utils.Constants;
import com.drarenex.videodownloader.utils.StartActivityUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the visited pages, or the bookmarks with IS_DISPLAY_BOOKMARK, newest first. Choosing one
 * returns its link to the browser as Constants.EXTRA_URL.
 */
public class WebHistoryListActivity extends BaseActivity implements IUserVisitedSitesFromDBListener {
    /**
     * These map keys put each row's title and URL into text1 and text2 of the built-in two-line
     * layout in onDataFromDB.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";

    private BrowserHistorySqliteHelper mHistoryHelper;
    private ListView mListView;
    /**
     * Starts empty so the click handler never meets null; only onDataFromDB replaces it, and
     * nothing adds to it.
     */
    private List<WebHistoryLinkData> mLinks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_history_list);
        // When the extra is missing, the activity shows history.
        boolean isBookmark = getIntent().getBooleanExtra(StartActivityUtility.IS_DISPLAY_BOOKMARK, false);
        setTitle(isBookmark ? R.string.bookmarks : R.string.history);

        mListView = findViewById(R.id.list_view_web_history);
        TextView emptyView = findViewById(R.id.txt_web_history_empty);
        emptyView.setText(isBookmark ? R.string.bookmarks_list_empty : R.string.history_list_empty);
        // The empty view also shows while no adapter is set, that is, until the data arrives.
        mListView.setEmptyView(emptyView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // position can index mLinks directly because the rows were built from it in the
                // same order.
                result.putExtra(Constants.EXTRA_URL, mLinks.get(position).getUrl());
                setResult(RESULT_OK, result);
                finish();
            }
        });

        mHistoryHelper = new BrowserHistorySqliteHelper(this);
        // The task is handed this activity as its listener, and the list comes back through
        // onDataFromDB.
        new WebHistoryInsertAsyncTask(mHistoryHelper, isBookmark, this).execute();
    }

    @Override
    public void onDataFromDB(List<WebHistoryLinkData> userRecentVisitedSitesData) {
        // A list that arrives while the activity is closing, or a null list, leaves the current
        // rows as they are.
        if (isFinishing() || userRecentVisitedSitesData == null) {
            return;
        }
        // mLinks is replaced before the adapter is built, so click positions match the new rows.
        mLinks = userRecentVisitedSitesData;
        List<Map<String, String>> rows = new ArrayList<>();
        for (WebHistoryLinkData link : mLinks) {
            Map<String, String> row = new HashMap<>();
            row.put(KEY_TITLE, link.getTitle());
            row.put(KEY_URL, link.getUrl());
            rows.add(row);
        }
        mListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{KEY_TITLE, KEY_URL}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    protected void onDestroy() {
        mHistoryHelper.close();
        super.onDestroy();
    }
}
