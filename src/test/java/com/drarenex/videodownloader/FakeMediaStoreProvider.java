package com.drarenex.videodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's MediaStore video table, as far as the video scan of API 29 and above reads it; an
 * insert (a finished download) gets an entry whose bytes go to memory.
 */
public class FakeMediaStoreProvider extends ContentProvider {
    static final List<Object[]> sRows = new ArrayList<>();
    /** Every cursor handed out, so a test can see that the scan closed it. */
    static final List<Cursor> sCursors = new ArrayList<>();

    /**
     * Adds a video row (id, display name, date added, path, size), newest last.
     */
    static void addVideo(String path, long size) {
        sRows.add(new Object[]{(long) sRows.size() + 1, path.substring(path.lastIndexOf('/') + 1), (long) sRows.size(), path, size});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = sRows.size() - 1; i >= 0; i--) {
            cursor.addRow(sRows.get(i));
        }
        sCursors.add(cursor);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri entry = Uri.withAppendedPath(uri, "" + System.nanoTime());
        shadowOf(getContext().getContentResolver()).registerOutputStream(entry, new ByteArrayOutputStream());
        return entry;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
