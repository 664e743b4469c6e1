package com.drarenex.videodownloader.task;

import android.os.AsyncTask;

import com.drarenex.videodownloader.db.FavouriteVideoSqliteUtility;
import com.drarenex.videodownloader.player.entity.FavouriteVideoData;

public class InsertFavouriteVideoAsyncTask extends AsyncTask<FavouriteVideoData, Void, Void> {
	
	private FavouriteVideoSqliteUtility mUserLikedDBUtils;

	public InsertFavouriteVideoAsyncTask(FavouriteVideoSqliteUtility databaseSource) {
			mUserLikedDBUtils = databaseSource;
	}
	
	/**
	 * Only the first argument is stored; any extra arguments are ignored.
	 */
	@Override
	protected Void doInBackground(FavouriteVideoData... params) {
		
		// An empty argument list or any database error ends here silently, so nothing is inserted
		// and no caller is told.
		try {
			/* Get liked video details */
			FavouriteVideoData likedData = params[0];
			
			/* Open database instance for update / insert */
			mUserLikedDBUtils.open();
			
			/* Insert liked video into internal db */
			mUserLikedDBUtils.insertLikedVideo(likedData);
			
			/* Close database instance */
			mUserLikedDBUtils.close();

			mUserLikedDBUtils = null;
				
		} catch (Exception e) {
			// Do nothing	
		} finally {
			// Still set only when the insert failed; then the database is closed here.
			if (mUserLikedDBUtils != null)
				mUserLikedDBUtils.close();
		}
		return null;
	}

}
