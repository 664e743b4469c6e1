/*
 * Builds a multi-file send intent off the main thread, then opens the system chooser with it on
 * the main thread once done.
 */
package com.drarenex.videodownloader.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Shares files through the system chooser; the task's argument is the MIME type.
 */
public class ShareAsyncTask extends AsyncTask<String, Void, Intent> {
    private final Activity mActivity;
    private final ArrayList<Uri> mUriList;

    public ShareAsyncTask(Activity activity, ArrayList<Uri> uriList) {
        mActivity = activity;
        mUriList = uriList;
    }

    @Override
    protected Intent doInBackground(String... mimeTypes) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // With no argument passed to execute, every file type is offered.
        intent.setType(mimeTypes.length > 0 ? mimeTypes[0] : "*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
        // Lets the app picked in the chooser read the shared content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    @Override
    protected void onPostExecute(Intent intent) {
        try {
            mActivity.startActivity(Intent.createChooser(intent, "Share via"));
        } catch (Exception e) {
        }
    }
}
