/*
 * Loads either bookmarks or visited links from the browser history helper on a background thread,
 * reverses the list, and hands it to the listener on the UI thread. A constructor flag picks which
 * query runs. A null helper or a null query result reaches the listener as null.
 */
package com.drarenex.videodownloader.task;

import android.os.AsyncTask;

import com.drarenex.videodownloader.browser.db.BrowserHistorySqliteHelper;
import com.drarenex.videodownloader.browser.entity.WebHistoryLinkData;
import com.drarenex.videodownloader.listeners.IUserVisitedSitesFromDBListener;

import java.util.Collections;
import java.util.List;

public class WebHistoryInsertAsyncTask extends AsyncTask<Void, Void, List<WebHistoryLinkData>> {

	private final BrowserHistorySqliteHelper mHistoryHandler;
	private final boolean mIsBookmark;
	private final IUserVisitedSitesFromDBListener mIUserVisitedSitesFromDBListener;

	public WebHistoryInsertAsyncTask(BrowserHistorySqliteHelper historyHandler, boolean isBookmark, IUserVisitedSitesFromDBListener iUserVisitedSitesFromDBListener) {

		mHistoryHandler = historyHandler;
		mIsBookmark = isBookmark;
		mIUserVisitedSitesFromDBListener = iUserVisitedSitesFromDBListener;
	}

	@Override
	protected List<WebHistoryLinkData> doInBackground(Void... params) {

		List<WebHistoryLinkData> lVisitedSites = null;

		if (mHistoryHandler != null) {
			
			// The flag fixed at construction is the only input that decides which query runs.
			if (mIsBookmark)
				lVisitedSites = mHistoryHandler.getAllBookmarkItems();
			else
				lVisitedSites = mHistoryHandler.getAllUserVisitedLink();
		}

		/* Reverse the order of the obtained list */
		if (lVisitedSites != null)
			Collections.reverse(lVisitedSites);

		return lVisitedSites;
	}

	@Override
	protected void onPostExecute(List<WebHistoryLinkData> aVisitedSites) {		
		
		// If the listener is null, the result is dropped silently. Otherwise the list is passed on
		// even when it is null.
		if(mIUserVisitedSitesFromDBListener != null)
			mIUserVisitedSitesFromDBListener.onDataFromDB(aVisitedSites);
	}
}
