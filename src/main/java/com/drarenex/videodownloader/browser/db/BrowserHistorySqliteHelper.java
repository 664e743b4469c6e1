/*
 * Keeps visited pages and bookmarks in two tables with the same columns in one SQLite database.
 * insertVisitedLink and insertBookmark share insert, which deletes any row with the same URL
 * before adding the new one, so a URL appears at most once per table. getAllUserVisitedLink and
 * getAllBookmarkItems share getAll, which reads every row sorted by time. The tables are created
 * on first open and are dropped and created again when the version rises.
 */
package com.drarenex.videodownloader.browser.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarenex.videodownloader.browser.entity.WebHistoryLinkData;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's visited pages and bookmarks. Both tables have the same columns; a link is kept
 * once per table, the newest visit or bookmark replacing an older row for the same URL.
 */
public class BrowserHistorySqliteHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "browser_history.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_HISTORY = "history";
    private static final String TABLE_BOOKMARKS = "bookmarks";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_TIME = "time";

    public BrowserHistorySqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTable(TABLE_HISTORY));
        db.execSQL(createTable(TABLE_BOOKMARKS));
    }

    /**
     * Builds the same schema for either table: createTable("history") gives a history table with
     * _id, title, url (not null) and time.
     */
    private static String createTable(String table) {
        return "create table " + table + " ( " + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_TITLE + " text, " + COLUMN_URL + " text not null, " + COLUMN_TIME + " integer);";
    }

    /**
     * Any version change discards all history and bookmarks; nothing is carried over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARKS);
        onCreate(db);
    }

    public void insertVisitedLink(WebHistoryLinkData data) {
        insert(TABLE_HISTORY, data);
    }

    public void insertBookmark(WebHistoryLinkData data) {
        insert(TABLE_BOOKMARKS, data);
    }

    private void insert(String table, WebHistoryLinkData data) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first keeps one row per URL: visiting the same page twice leaves only the
        // second visit, with its new time and a new _id.
        db.delete(table, COLUMN_URL + " = ?", new String[]{data.getUrl()});
        ContentValues values = new ContentValues();
        values.put(COLUMN_TITLE, data.getTitle());
        values.put(COLUMN_URL, data.getUrl());
        values.put(COLUMN_TIME, data.getTime());
        db.insert(table, null, values);
    }

    /**
     * Oldest first; WebHistoryInsertAsyncTask reverses the list for display.
     */
    public List<WebHistoryLinkData> getAllUserVisitedLink() {
        return getAll(TABLE_HISTORY);
    }

    /**
     * Oldest first, like getAllUserVisitedLink.
     */
    public List<WebHistoryLinkData> getAllBookmarkItems() {
        return getAll(TABLE_BOOKMARKS);
    }

    private List<WebHistoryLinkData> getAll(String table) {
        List<WebHistoryLinkData> list = new ArrayList<>();
        // When two rows have the same time, _id (insertion order) decides, so their order stays
        // the same from one read to the next.
        Cursor cursor = getReadableDatabase().query(table, new String[]{COLUMN_TITLE, COLUMN_URL, COLUMN_TIME},
                null, null, null, null, COLUMN_TIME + " asc, " + COLUMN_ID + " asc");
        try {
            while (cursor.moveToNext()) {
                // Indexes 0, 1 and 2 follow the projection order title, url, time.
                list.add(new WebHistoryLinkData(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
        } finally {
            // The cursor is closed in finally, so a failing read does not leave it open.
            cursor.close();
        }
        return list;
    }
}
