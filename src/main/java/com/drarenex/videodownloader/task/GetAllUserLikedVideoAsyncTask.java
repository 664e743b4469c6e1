package com.drarenex.videodownloader.task;

import android.os.AsyncTask;

import com.drarenex.videodownloader.db.FavouriteVideoSqliteUtility;
import com.drarenex.videodownloader.listeners.ILikedDBListener;
import com.drarenex.videodownloader.player.entity.FavouriteVideoData;

import java.util.ArrayList;

public class GetAllUserLikedVideoAsyncTask extends AsyncTask<Void, Void, ArrayList<FavouriteVideoData>>  {

	private ILikedDBListener mILikedDBListener;
	private FavouriteVideoSqliteUtility mUserLikedDBUtils;
	

	public GetAllUserLikedVideoAsyncTask(ILikedDBListener iLikedDBListener, FavouriteVideoSqliteUtility userLikedDBUtils) {

		mILikedDBListener = iLikedDBListener;		
		mUserLikedDBUtils = userLikedDBUtils;
	}

	@Override
	protected ArrayList<FavouriteVideoData> doInBackground(Void... params) {
		
		// Stays null if opening or reading throws, so the listener must accept null as well as a
		// list.
		ArrayList<FavouriteVideoData> lAllFeedByUser = null;

		try {
			/* Open database instance */
			mUserLikedDBUtils.open();

			/* Get all liked video information */
			lAllFeedByUser = mUserLikedDBUtils.getAllLikedVideo();
			
		} catch (Exception pE) {
			// do nothing
		} finally {
			/* Close database instance */
			mUserLikedDBUtils.close();
		}

		return lAllFeedByUser;
	}

	/**
	 * Runs on the main thread; the result is dropped when no listener was given.
	 */
	@Override
	protected void onPostExecute(ArrayList<FavouriteVideoData> lAllFeedByUser) {
		super.onPostExecute(lAllFeedByUser);
		
		if(mILikedDBListener != null)
			mILikedDBListener.onUserLikedDataObtained(lAllFeedByUser);
	}
}
