/*
 * Builds and posts the status-bar notifications for downloads, all on one low-importance channel
 * and under one tag. createNotificationChannel must have registered the channel for posts to
 * appear on API 26 and above. getNotificationBuilder prepares an ongoing builder that opens the
 * download tab when tapped and carries a Pause action addressed to VideoDownloadService. The
 * public notify then sets title, text and progress on that builder and posts it. notifyFinished
 * and cancel use the same tag and int id, so they replace or remove the progress notification for
 * that download. All methods get their context from VideoDownloadApplication.getContext().
 */
package com.drarenex.videodownloader.downloader.helper;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.drarenex.videodownloader.NavigationMainActivity;
import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.VideoDownloadApplication;
import com.drarenex.videodownloader.VideoDownloadService;
import com.drarenex.videodownloader.downloader.listeners.IDownloadFileData;

public class DownloadNotificationHelper {
    /**
     * The ID of the notification channel.
     */
    public static final String CHANNEL_ID_PRIMARY
            = "com.drarenex.videodownloader.downloader.helper.DownloadNotificationHelper";

    /**
     * Tag used to identify download notifications.
     */
    private static final String NOTIFICATION_TAG = "NewDownload";

    /**
     * Creating a channel with an id that already exists does not create a second channel, so
     * calling this more than once is harmless. The Error catch covers platforms where the channel
     * classes are missing.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context) {
        try {
            NotificationChannel channel =
                    new NotificationChannel(CHANNEL_ID_PRIMARY,
                            "Video Download",
                            NotificationManager.IMPORTANCE_LOW);
            // Configure the notification channel.
            channel.setDescription("Status for all video downloads");

            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error error) {
            // NotificationChannel is unavailable on older API levels.
        }
    }

    /**
     * Returns null when there is no application context or building fails, so callers must check
     * the result. The long id is both the extra for the Pause action and, narrowed to int, that
     * action's request code.
     */
    public static NotificationCompat.Builder getNotificationBuilder(int fileLogoResId, long id) {
        try {
            Context context = VideoDownloadApplication.getContext();
            if (context == null) {
                return null;
            }
            Resources res = context.getResources();

            Intent resultIntent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed to start an activity from outside an activity. CLEAR_TOP reuses
            // an existing main activity and drops the activities above it.
            resultIntent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Set the class to start for the PendingIntent.
            resultIntent.setClass(context, NavigationMainActivity.class);

            // INT_EXTRA_CUR_TAB tells the main activity which tab to open.
            resultIntent.putExtra("INT_EXTRA_CUR_TAB", R.id.nav_video_download);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID_PRIMARY);

            // Configure the notification builder.
            // Set the dropdown icon and the value for the inbox.
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            builder.setLargeIcon(BitmapFactory.decodeResource(res, fileLogoResId));
            builder.setNumber(0);

            // Set the pending intent to be initiated when the user touches
            // the notification.
            builder.setContentIntent(PendingIntent.getActivity(
                    context,
                    0,
                    resultIntent,
                    PendingIntent.FLAG_MUTABLE
                            | PendingIntent.FLAG_UPDATE_CURRENT));

            // On API 26 and above, the channel's low importance decides ranking instead of this
            // priority.
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

            Intent intent = new Intent();
            intent.setClass(context, VideoDownloadService.class);

            intent.putExtra("download_item_id", id);

            // Pause button action
            int btnActionId = 1112;
            intent.putExtra("ACTION_NOTIFICATION_BTN", btnActionId);

            String title = res.getString(R.string.pause);
            // Extras are not part of PendingIntent identity, so each download's Pause action has
            // its own request code (its id), or it would carry the download_item_id set last.
            builder.addAction(android.R.drawable.ic_media_pause,
                    title,
                    PendingIntent.getService(context,
                            (int) id,
                            intent,
                            PendingIntent.FLAG_MUTABLE
                                    | PendingIntent.FLAG_UPDATE_CURRENT));
            // While ongoing, the notification cannot be swiped away. Tapping it still dismisses
            // it.
            builder.setOngoing(true);
            builder.setAutoCancel(true);

            return builder;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Posts under the same tag and (int) getId(), so it replaces that download's progress
     * notification when the progress was posted with the same int id. The new notification has no
     * progress bar and is not ongoing, so the user can dismiss it.
     */
    public static void notifyFinished(IDownloadFileData inItem,
                                      @NonNull NotificationManager inNotificationManager) {
        try {
            Context context = VideoDownloadApplication.getContext();
            if (inItem == null || context == null) {
                return;
            }
            Intent resultIntent = new Intent(Intent.ACTION_VIEW);

            resultIntent.setClass(context, NavigationMainActivity.class);
            resultIntent.putExtra("INT_EXTRA_CUR_TAB", R.id.nav_video_download);
            Resources res = context.getResources();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID_PRIMARY);

            builder.setContentTitle(inItem.getFileName());
            builder.setContentText("Finished Download.");
            builder.setContentIntent(PendingIntent.getActivity(
                    context,
                    0,
                    resultIntent,
                    PendingIntent.FLAG_MUTABLE
                            | PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setLargeIcon(BitmapFactory.decodeResource(res, inItem.getLogoFileResId()));

            builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            builder.setAutoCancel(true);

            notify(context, builder.build(), (int) inItem.getId(), inNotificationManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Post a notification to be shown in the status bar
     */
    private static void notify(Context inContext, Notification inNotification,
                               int inId, @NonNull NotificationManager inNotificationManager) {

        try {
            // The tag-and-id pair is the key, so posting a second time with the same pair updates
            // the notification in place.
            inNotificationManager.notify(NOTIFICATION_TAG, inId, inNotification);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Post a notification to be shown in the status bar. If a notification with the same id
     * already exists, it will be replaced by the new notification.
     */
    public static void notify(@NonNull NotificationManager inNotificationManager,
                              String inContentTitle, String inContentText,
                              String tickerString, int inProgress,
                              int inId, NotificationCompat.Builder builder) {
        // Progress is set out of 100 and is not indeterminate, so inProgress is a percentage: 45
        // fills 45% of the bar. A null builder ends in the catch block, and nothing is posted.
        try {
            Context context = VideoDownloadApplication.getContext();
            builder.setContentTitle(inContentTitle)
                    .setTicker(tickerString)
                    .setContentText(inContentText)
                    .setProgress(100, inProgress, false);

            notify(context, builder.build(), inId, inNotificationManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancel the notification with some id
     */
    public static void cancel(int inId) {
        try {
            Context context = VideoDownloadApplication.getContext();
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                // Only a notification posted under NOTIFICATION_TAG with this id is removed. A
                // missing context ends in the catch block.
                mNotificationManager.cancel(NOTIFICATION_TAG, inId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
