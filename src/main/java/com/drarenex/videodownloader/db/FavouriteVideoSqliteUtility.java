/*
 * Turns FavouriteVideoData objects into rows of the favourites table created by
 * FavouriteVideoSqliteHelper, and back again. A caller gets an instance and calls open to obtain
 * the writable database that the other methods use. It then inserts, deletes or lists favourites,
 * and calls close when done. Listing returns rows newest first.
 */
package com.drarenex.videodownloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarenex.videodownloader.VideoDownloadApplication;
import com.drarenex.videodownloader.player.entity.FavouriteVideoData;

import java.util.ArrayList;

public class FavouriteVideoSqliteUtility {

	private SQLiteDatabase database;
    private FavouriteVideoSqliteHelper dbHelper;
    private String[] allColumns = { FavouriteVideoSqliteHelper.COLUMN_ID,
            FavouriteVideoSqliteHelper.COLUMN_STREAM_NAME,
            FavouriteVideoSqliteHelper.COLUMN_STREAM_URL };

    private String[] favAllColumInfo = { FavouriteVideoSqliteHelper.COLUMN_ID,
            FavouriteVideoSqliteHelper.FAV_NAME,
            FavouriteVideoSqliteHelper.FAV_TIME,
            FavouriteVideoSqliteHelper.FAV_THUMBURL,
            FavouriteVideoSqliteHelper.FAV_URL,
            FavouriteVideoSqliteHelper.FAV_SUBTITLE_PATH};

    private FavouriteVideoSqliteUtility(Context context) {
		dbHelper = new FavouriteVideoSqliteHelper(context);
	}

    /**
     * Builds a new instance on each call rather than sharing one, and returns null if construction
     * throws, so callers must check the result.
     */
    public static FavouriteVideoSqliteUtility getInstance(){
        try {
            return new FavouriteVideoSqliteUtility(VideoDownloadApplication.getContext());
        } catch(Exception e){
            return null;
        }
    }

	/**
	 * Must run before any read or write, since the database field stays null until this assigns
	 * it.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

    // Already stored or failed inserts only get their time refreshed
    public void insertLikedVideo(FavouriteVideoData data){
        // Starting at -1 means a row that already exists skips the insert but still reaches
        // updateFav, and insert's own -1 error result takes the same route.
        long status = -1;
        if(!isPresent(data.getId(), FavouriteVideoSqliteHelper.TABLE_NAME_FAVORATE)) {
            ContentValues values = new ContentValues();
            values.put(FavouriteVideoSqliteHelper.COLUMN_ID, data.getId());
            values.put(FavouriteVideoSqliteHelper.FAV_NAME, data.getName());
            values.put(FavouriteVideoSqliteHelper.FAV_THUMBURL, data.getThumbUrl());
            values.put(FavouriteVideoSqliteHelper.FAV_URL, data.getUrl());
            values.put(FavouriteVideoSqliteHelper.FAV_TIME, data.getInsertedTime());
            values.put(FavouriteVideoSqliteHelper.FAV_SUBTITLE_PATH, data.getSubTitlePath());
            status = database.insert(FavouriteVideoSqliteHelper.TABLE_NAME_FAVORATE, null, values);
        }
        if(status < 0)
            updateFav(data);
    }

    /**
     * Counts rows matching the id through a bound argument; a query failure is reported as absent,
     * which sends insertLikedVideo down the insert path.
     */
    private boolean isPresent(long videoId, String table) {
        try {
            Cursor cursor = database.rawQuery("select 1 from "
                            + table + " where " + FavouriteVideoSqliteHelper.COLUMN_ID + "=?",
                    new String[]{Long.toString(videoId)});
            boolean exists = (cursor.getCount() > 0);
            cursor.close();
            return exists;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only the time column changes; the name, URLs and subtitle path keep their stored values.
     * Re-liking an id with a newer time moves it to the top of getAllLikedVideo's order.
     */
    private void updateFav(FavouriteVideoData data){
        ContentValues values = new ContentValues();
        values.put(FavouriteVideoSqliteHelper.FAV_TIME, data.getInsertedTime());
        String where = FavouriteVideoSqliteHelper.COLUMN_ID + " LIKE ?";
        String[] whereArgs = { String.valueOf(data.getId()) };
        database.update(FavouriteVideoSqliteHelper.TABLE_NAME_FAVORATE, values, where, whereArgs);
    }

    public void deleteLiked(FavouriteVideoData data){
        long id = data.getId();
        database.delete(FavouriteVideoSqliteHelper.TABLE_NAME_FAVORATE, FavouriteVideoSqliteHelper.COLUMN_ID
                + " = " + id, null);
    }

    public ArrayList<FavouriteVideoData> getAllLikedVideo(){
        try {
            ArrayList<FavouriteVideoData> favouriteVideoDatas = new ArrayList<FavouriteVideoData>();
            // Sorting by FAV_TIME descending puts the most recently liked or refreshed video
            // first. An empty table yields an empty list, because moveToFirst then leaves the
            // cursor after the last row.
            Cursor cursor = database.query(FavouriteVideoSqliteHelper.TABLE_NAME_FAVORATE, favAllColumInfo, null, null, null, null, FavouriteVideoSqliteHelper.FAV_TIME + " DESC");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // A row that fails to convert is skipped, so the list may hold fewer entries than
                // the table.
                try {
                    FavouriteVideoData favouriteVideoData = cursorToFav(cursor);
                    favouriteVideoDatas.add(favouriteVideoData);
                } catch (Exception e) {
                }
                cursor.moveToNext();
            }
            cursor.close();
            return favouriteVideoDatas;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Reads columns by position, so indices 0 to 5 must follow the order of favAllColumInfo: id,
     * name, time, thumbnail URL, URL, subtitle path.
     */
    private FavouriteVideoData cursorToFav(Cursor cursor) {
        int id = cursor.getInt(0);
        String name = cursor.getString(1);
        long insertedTime = cursor.getLong(2);
        String thumbUrl = cursor.getString(3);
        String url = cursor.getString(4);
        String subtitle = cursor.getString(5);
        return new FavouriteVideoData(id, name, thumbUrl, url, insertedTime, subtitle);
    }

}
