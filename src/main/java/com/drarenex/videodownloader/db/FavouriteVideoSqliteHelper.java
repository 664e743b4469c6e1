/*
 * Creates and manages the SQLite file holding three tables: a comments table with stream name and
 * URL, and two identically shaped tables, Favorate and History, each storing a video id, name,
 * time, thumbnail URL, URL and subtitle path. Callers reach the tables through the database this
 * helper opens, using the column name constants declared here. Any version change is handled by
 * dropping and rebuilding everything.
 */
package com.drarenex.videodownloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavouriteVideoSqliteHelper extends SQLiteOpenHelper {

	public static final String TABLE_COMMENTS = "comments";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_STREAM_NAME = "stream_name";
	public static final String COLUMN_STREAM_URL = "stream_url";

    public static final String TABLE_NAME_FAVORATE = "Favorate";
    public static final String FAV_NAME = "NAME";
    public static final String FAV_URL = "URL";
    public static final String FAV_SUBTITLE_PATH = "FAV_SUBTITLE_PATH";
    public static final String FAV_THUMBURL = "THUMBURL";
    public static final String FAV_TIME = "favouratetime";

    public static final String TABLE_NAME_HISTORY = "History";

	private static final String DATABASE_NAME = "commments.db";
	/**
	 * Raising this number makes the framework call onUpgrade on existing installs, which discards
	 * all stored rows.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_COMMENTS+ "( " + COLUMN_ID
			+ " int primary key, " + COLUMN_STREAM_NAME
			+ " text not null, " + COLUMN_STREAM_URL
			+ " text not null);";

    /**
     * The id column is filled by the caller, as insertLikedVideo puts it explicitly, and FAV_TIME
     * is the column the favourites list is sorted by.
     */
    private static final String CREATE_FAV = "create table " + TABLE_NAME_FAVORATE
            + "( " + COLUMN_ID + " int primary key, "
            + FAV_NAME + " text not null, "
            + FAV_TIME + " long, "
            + FAV_THUMBURL + " text, "
            + FAV_URL + " text not null, "
            + FAV_SUBTITLE_PATH + " text);";

    /**
     * Same columns as the favourites table, so the same column constants serve both.
     */
    private static final String CREATE_HISTORY = "create table " + TABLE_NAME_HISTORY
            + "( " + COLUMN_ID + " int primary key, "
            + FAV_NAME + " text not null, "
            + FAV_TIME + " long, "
            + FAV_THUMBURL + " text, "
            + FAV_URL + " text not null, "
            + FAV_SUBTITLE_PATH + " text);";


	public FavouriteVideoSqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
        database.execSQL(CREATE_FAV);
        database.execSQL(CREATE_HISTORY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All three tables are dropped before onCreate rebuilds them, so no data survives a
		// version change.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FAVORATE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_HISTORY);
		onCreate(db);
	}

}
