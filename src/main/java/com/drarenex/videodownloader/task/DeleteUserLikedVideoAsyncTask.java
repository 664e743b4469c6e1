/*
 * Deletes one favourite video record on a background thread. The task opens the supplied database
 * utility, removes the record, closes it, and returns nothing to the caller.
 */
package com.drarenex.videodownloader.task;

import android.os.AsyncTask;

import com.drarenex.videodownloader.db.FavouriteVideoSqliteUtility;
import com.drarenex.videodownloader.player.entity.FavouriteVideoData;

public class DeleteUserLikedVideoAsyncTask extends AsyncTask<FavouriteVideoData, Void, Void> {
	
	private FavouriteVideoSqliteUtility mDatabaseSource;

	public DeleteUserLikedVideoAsyncTask(FavouriteVideoSqliteUtility databaseSource) {
		mDatabaseSource = databaseSource;
	}
	
	@Override
	protected Void doInBackground(FavouriteVideoData... params) {
		
		try {
			// Only the first argument is used. Calling the task with no arguments throws, and the
			// catch block swallows that error.
			FavouriteVideoData likedData = params[0];
			
			mDatabaseSource.open();
			mDatabaseSource.deleteLiked(likedData);		
			mDatabaseSource.close();
			
			// Clearing the field marks success, so the finally block skips a second close.
			mDatabaseSource = null;	
		} catch (Exception e) {
			// nothing to do
		} finally {
			// Still set only when the delete failed; then the database is closed here.
			if (mDatabaseSource != null)
				mDatabaseSource.close();
		}

		
		return null;
	}

}
