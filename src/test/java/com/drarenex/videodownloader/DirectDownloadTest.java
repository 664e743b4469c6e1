/*
 * Runs real downloads from the main screen against a local HTTP server and checks the saved bytes,
 * the Range requests the server saw, the list rows, the notifications and the popup actions. Each
 * test fills mServer with files, starts the app, adds downloads through the new download dialog
 * and polls with waitFor, because download threads run apart from the main looper. A new download
 * goes to position 0 of the service's list, so the one added before it moves to position 1. Gated
 * paths and mBreak let a test hold a transfer halfway and then cut it, to reach the paused,
 * waiting and error states.
 */
package com.drarenex.videodownloader;

import static com.drarenex.videodownloader.AppTestSupport.waitFor;
import static com.drarenex.videodownloader.DownloadTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.drarenex.videodownloader.downloader.entity.DownloadFileData;
import com.drarenex.videodownloader.utils.StartActivityUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectDownloadTest {
    /**
     * Each test instance gets its own server on a free port; tearDown stops it and opens its gate,
     * so no handler thread stays blocked.
     */
    private final DownloadTestSupport mServer = new DownloadTestSupport();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Notifications posted by the app, as the shadow notification manager records them.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) mApp.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The URL field of the dialog shown last.
     */
    private static String dialogUrl() {
        return ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.url)).getText().toString();
    }

    @Test
    public void newDownloadFromFabFetchesTheFileInThreadRangesAndOpensInThePlayer() throws Exception {
        // 100000 bytes over 3 threads split at 100000 / 3 = 33333 bytes per part, which gives the
        // three ranges asserted below; the last part ends at byte 99999.
        byte[] file = bytes(100000, 1);
        mServer.mFiles.put("/clip.mp4", file);
        mServer.mFiles.put("/b/clip.mp4", bytes(100000, 9));
        mServer.mNoRange.add("/b/clip.mp4");
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        newDownload(activity, mServer.url("/clip.mp4?x=1"), 3);

        DownloadFileData item = item(activity, 0);
        waitFor(item::isIsFinished);
        assertArrayEquals(file, file(item));
        assertTrue(mServer.mRequests.containsAll(Arrays.asList("/clip.mp4 bytes=0-33332",
                "/clip.mp4 bytes=33333-66665", "/clip.mp4 bytes=66666-99999")));
        View row = row(activity, 0);
        assertEquals("clip.mp4", text(row, R.id.txt_video_file_name));
        assertEquals("Completed", text(row, R.id.txt_download_status));
        // 97.7 KB is 100000 / 1024 rounded to one decimal place.
        assertEquals("97.7 KB", text(row, R.id.txt_video_file_size));
        // The finished notification follows the finished flag, from the download's own thread.
        waitFor(() -> "Finished Download.".equals(shadowOf(notifications().get(0)).getContentText().toString()));

        // Tapping a finished row plays its saved file: the player receives the download's direct
        // link.
        row.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(item.getDirectLink(), player.getStringExtra(StartActivityUtility.DEFAULT_VIDEO_URL_EXTRA));

        // A server that ignores Range gets one plain request; a second clip.mp4 gets a file of its own.
        mServer.mRequests.clear();
        // The same name, clip.mp4, again with 3 threads, but on a path that answers Range with a
        // full 200.
        newDownload(activity, mServer.url("/b/clip.mp4"), 3);
        waitFor(item(activity, 0)::isIsFinished);
        assertArrayEquals(mServer.mFiles.get("/b/clip.mp4"), file(item(activity, 0)));
        assertArrayEquals(file, file(item));
        // The ranged first request gets the whole file back with 200, then one request without
        // Range follows; the earlier clip.mp4 keeps its bytes.
        assertEquals(Arrays.asList("/b/clip.mp4 bytes=0-", "/b/clip.mp4 null"), mServer.mRequests);
    }

    /**
     * On API 28 the files are read back from their location on disk, so the storage permission is
     * granted first.
     */
    @Test
    @Config(sdk = 28)
    public void sameNamedDownloadsAtOnceKeepFilesOfTheirOwnBelowApi29() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mServer.mFiles.put("/x/video.mp4", bytes(20000, 1));
        mServer.mFiles.put("/y/video.mp4", bytes(30000, 2));
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        newDownload(activity, mServer.url("/x/video.mp4"), 2);
        newDownload(activity, mServer.url("/y/video.mp4"), 2);
        waitFor(() -> item(activity, 0).isIsFinished() && item(activity, 1).isIsFinished());
        for (int i = 0; i < 2; i++) {
            DownloadFileData item = item(activity, i);
            // Each item is matched to its source by its URL path, so the order of the list does
            // not matter.
            assertArrayEquals(mServer.mFiles.get(Uri.parse(item.getUrl()).getPath()),
                    Files.readAllBytes(new File(item.getLocation(), item.getFileName()).toPath()));
        }
        // The same file name coming from two paths must still end up as two distinct names.
        assertNotEquals(item(activity, 0).getFileName(), item(activity, 1).getFileName());
    }

    @Test
    public void sharedHttpLinkOpensTheDialogPrefilled() {
        // Opening an http link with ACTION_VIEW shows the dialog prefilled; the file name is the
        // last path segment with %20 decoded to a space.
        ActivityController<NavigationMainActivity> controller = AppTestSupport.startApp(
                new Intent(Intent.ACTION_VIEW, Uri.parse(mServer.url("/a/my%20clip.mp4"))));
        assertEquals(mServer.url("/a/my%20clip.mp4"), dialogUrl());
        assertEquals("my clip.mp4", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text_file_name)).getText().toString());

        // A later intent carrying the newdownload extra, followed by a pause and a resume,
        // replaces the URL in the dialog.
        controller.newIntent(new Intent().putExtra("newdownload", mServer.url("/b.mp4"))).pause().resume();
        assertEquals(mServer.url("/b.mp4"), dialogUrl());
    }

    @Test
    public void pauseFromNotificationAndResumeFromPopupGoOnWithTheSameFile() throws Exception {
        byte[] file = bytes(60000, 2);
        mServer.mFiles.put("/slow.mp4", file);
        mServer.mFiles.put("/first.mp4", file);
        // Both paths are gated, so each answer stops after min(length / 2, 4096) bytes, which is
        // 4096 here.
        mServer.mGated.addAll(Arrays.asList("/slow.mp4", "/first.mp4"));
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        newDownload(activity, mServer.url("/first.mp4"), 1);
        DownloadFileData first = item(activity, 0);
        waitFor(() -> notifications().size() == 1);
        // The first download's Pause action is kept and fired only after a second download is
        // running.
        Notification.Action firstPause = notifications().get(0).actions[0];
        newDownload(activity, mServer.url("/slow.mp4"), 2);
        DownloadFileData item = item(activity, 0);
        // Two ranges of 30000 bytes, each held at 4096, give 8192 bytes in all.
        waitFor(() -> item.getDownloadedBytes() == 8192);
        // Pause on the first download's notification pauses that one only.
        AppTestSupport.sServiceController.withIntent(shadowOf(firstPause.actionIntent).getSavedIntent()).startCommand(0, 0);
        assertTrue(first.ismIsStopped() && !item.ismIsStopped());
        // 58.6 KB is 60000 / 1024; while running, the row shows the downloaded size over the
        // total.
        waitFor(() -> text(row(activity, 0), R.id.txt_video_file_size).endsWith(" / 58.6 KB"));
        assertEquals("Downloading...", text(row(activity, 0), R.id.txt_download_status));
        assertTrue(text(row(activity, 0), R.id.txt_download_percent).endsWith("%"));

        Notification.Action pause = notifications().get(0).actions[0];
        assertEquals("Pause", pause.title.toString());
        // Pause reaches the service as the notification's saved intent; the gate then opens with
        // mBreak set, so the held answers break off at 4096 bytes and the thread ends.
        AppTestSupport.sServiceController.withIntent(shadowOf(pause.actionIntent).getSavedIntent()).startCommand(0, 0);
        mServer.mBreak = true;
        mServer.openGate();
        waitFor(() -> !running(item) && "Paused".equals(text(row(activity, 0), R.id.txt_download_status)));
        // A paused download keeps no notification.
        assertTrue(notifications().isEmpty());

        mServer.mBreak = false;
        mServer.mRequests.clear();
        // Resume asks only for what each range lacks: 0-29999 goes on at 4096 and 30000-59999 at
        // 34096. The requests are compared as sets because the two threads may ask in either
        // order.
        popup(activity, 0, "Resume");
        waitFor(item::isIsFinished);
        assertArrayEquals(file, file(item));
        assertEquals(new HashSet<>(Arrays.asList("/slow.mp4 bytes=4096-29999", "/slow.mp4 bytes=34096-59999")),
                new HashSet<>(mServer.mRequests));
    }

    @Test
    public void finishedRowsShareDownloadAgainDeleteAndStayListedAfterARestart() throws Exception {
        mServer.mFiles.put("/keep.mp4", bytes(5000, 3));
        mServer.mFiles.put("/drop.mp4", bytes(7000, 4));
        ActivityController<NavigationMainActivity> controller = AppTestSupport.startApp(null);
        NavigationMainActivity activity = controller.get();
        newDownload(activity, mServer.url("/keep.mp4"), 1);
        waitFor(item(activity, 0)::isIsFinished);
        newDownload(activity, mServer.url("/drop.mp4"), 1);
        DownloadFileData drop = item(activity, 0);
        waitFor(drop::isIsFinished);

        // Position 1 is keep.mp4. The chooser is polled because it may start only after later
        // idling. Its stream URI uses the app's provider authority, the package name plus
        // .provider.
        popup(activity, 1, "Share");
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mApp.getPackageName() + ".provider", ((Uri) send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0)).getAuthority());

        // Download again reopens the dialog with the row's URL; dismissing it adds nothing.
        popup(activity, 1, "Download again");
        assertEquals(mServer.url("/keep.mp4"), dialogUrl());
        ShadowDialog.getLatestDialog().dismiss();

        // Delete removes the file only when the confirm box is checked, and the row also leaves
        // the service's list.
        popup(activity, 0, "Delete");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.check_box_confirm_delete)).setChecked(true);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertFalse(new File(drop.getDirectLink()).exists());
        assertEquals(1, activity.getDownloadService().getmAllDownloadInfoList().size());

        // Activity and service are both destroyed, so the list after the new start must be
        // restored by a fresh service, with only keep.mp4 left as Completed.
        controller.pause().stop().destroy();
        AppTestSupport.sServiceController.destroy();
        NavigationMainActivity again = AppTestSupport.startApp(null).get();
        assertEquals(1, again.getDownloadService().getmAllDownloadInfoList().size());
        assertEquals("keep.mp4", text(row(again, 0), R.id.txt_video_file_name));
        assertEquals("Completed", text(row(again, 0), R.id.txt_download_status));

        // A download kept in the MediaStore is shared as its entry there.
        Robolectric.setupContentProvider(FakeMediaStoreProvider.class, MediaStore.AUTHORITY);
        newDownload(again, mServer.url("/drop.mp4"), 1);
        waitFor(item(again, 0)::isIsFinished);
        popup(again, 0, "Share");
        waitFor(() -> (chooser[0] = shadowOf(again).getNextStartedActivity()) != null);
        send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(item(again, 0).getMediaStoreUri(), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).toString());
    }

    @Test
    public void downloadsBeyondTheMaximumWaitUntilARunningOneStops() throws Exception {
        // The limit is a string preference; with 1, only one download runs at a time.
        VideoDownloadApplication.getDefaultPref().edit().putString("list_pref_max_simultaneous_downloads", "1").commit();
        mServer.mFiles.put("/one.mp4", bytes(20000, 5));
        mServer.mFiles.put("/two.mp4", bytes(20000, 6));
        // one.mp4 is held halfway, so it keeps its slot while two.mp4 is added.
        mServer.mGated.add("/one.mp4");
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        newDownload(activity, mServer.url("/one.mp4"), 1);
        newDownload(activity, mServer.url("/two.mp4"), 1);
        DownloadFileData one = item(activity, 1);
        DownloadFileData two = item(activity, 0);
        waitFor(() -> one.getDownloadedBytes() > 0);
        // Position 0 is two.mp4, queued behind the running download.
        assertEquals("Waiting...", text(row(activity, 0), R.id.txt_download_status));

        // Pausing the running download and then cutting its held answer frees the slot. The
        // waiting download then runs to the end, while the paused one stays stopped and
        // unfinished.
        popup(activity, 1, "Pause");
        mServer.mBreak = true;
        mServer.openGate();
        waitFor(two::isIsFinished);
        assertTrue(one.ismIsStopped() && !one.isIsFinished());
    }

    @Test
    public void failedDownloadGoesOnWhenTheNetworkComesBack() throws Exception {
        // As on a device, the connectivity broadcast is sticky before the service registers.
        mApp.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        byte[] file = bytes(30000, 7);
        mServer.mFiles.put("/net.mp4", file);
        mServer.mGated.add("/net.mp4");
        // Gated and broken: the answer stops after 4096 bytes and, once the gate opens, breaks
        // off, which the download reports as an error.
        mServer.mBreak = true;
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        newDownload(activity, mServer.url("/net.mp4"), 1);
        DownloadFileData item = item(activity, 0);
        waitFor(() -> item.getDownloadedBytes() == 4096);
        mServer.openGate();
        waitFor(() -> item.ismError() && text(row(activity, 0), R.id.txt_download_status).startsWith("Error"));

        mServer.mBreak = false;
        mServer.mRequests.clear();
        // Earlier service starts are cleared so that the next one recorded is the start the
        // connectivity broadcast causes. Robolectric only records that start, so it is delivered
        // to the service controller by hand.
        shadowOf(mApp).clearStartedServices();
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.idle();
        AppTestSupport.sServiceController.withIntent(shadowOf(mApp).getNextStartedService()).startCommand(0, 0);
        waitFor(item::isIsFinished);
        assertArrayEquals(file, file(item));
        // A single request asks only for the missing part, 4096-29999.
        assertEquals(Arrays.asList("/net.mp4 bytes=4096-29999"), mServer.mRequests);
    }

    @Test
    public void missingFileAndUnreachablePortEndInTheRowsErrorState() throws Exception {
        // Binding port 0 and then closing the socket leaves a local port with no listener, so
        // connecting to it fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        newDownload(activity, mServer.url("/missing.mp4"), 2);
        // The later download sits at position 0, so the 404 row for /missing.mp4 is at position 1.
        newDownload(activity, "http://127.0.0.1:" + closed.getLocalPort() + "/x.mp4", 2);
        waitFor(() -> item(activity, 0).ismError() && item(activity, 1).ismError());
        waitFor(() -> text(row(activity, 1), R.id.txt_download_status).equals("Error: HTTP 404"));
        assertTrue(text(row(activity, 0), R.id.txt_download_status).startsWith("Error"));
    }
}
