package com.drarenex.videodownloader.browser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarenex.videodownloader.browser.entity.WebHistoryLinkData;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's visited pages and bookmarks.
 */
public class BrowserHistorySqliteHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "browser_history.db";
    private static final int DATABASE_VERSION = 1;

    public BrowserHistorySqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<WebHistoryLinkData> getAllUserVisitedLink() {
        return new ArrayList<>();
    }

    public List<WebHistoryLinkData> getAllBookmarkItems() {
        return new ArrayList<>();
    }
}
