/*
 * Robolectric tests that open the app's player screens the ways the app does (launch helpers,
 * details screen, download row, a VIEW intent) and then check the started activity's ExoPlayer or
 * VideoView. setUp clears shared static state before each test and starts the main activity.
 * startNext then builds whichever player activity the last launch asked for, so each test launches
 * something first and calls startNext after. The checks cover playlists, resume positions,
 * subtitles, orientation, request headers, RTMP failures and error toasts.
 */
package com.drarenex.videodownloader.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.drarenex.videodownloader.AppTestSupport;
import com.drarenex.videodownloader.NavigationMainActivity;
import com.drarenex.videodownloader.PlayerActivity;
import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.VideoDetailedInfoActivity;
import com.drarenex.videodownloader.VideoPlayerActivity;
import com.drarenex.videodownloader.downloader.entity.DownloadFileData;
import com.drarenex.videodownloader.player.entity.FavouriteVideoData;
import com.drarenex.videodownloader.player.entity.PhoneVideoFileData;
import com.drarenex.videodownloader.player.entity.VideoCollectionData;
import com.drarenex.videodownloader.player.utils.PhoneVideoResumeUtility;
import com.drarenex.videodownloader.utils.Settings;
import com.drarenex.videodownloader.utils.StartActivityUtility;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.sun.net.httpserver.HttpServer;

import net.butterflytv.rtmp_client.RtmpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Main activity started afresh for each test; most launches go from it.
     */
    private NavigationMainActivity mMain;

    @Before
    public void setUp() {
        // Settings and the resume utility hold static state that outlives a test, so a resume
        // position or current play item left by one test would change what the next one sees.
        Settings.clear();
        PhoneVideoResumeUtility.smCurMediaItem = null;
        PhoneVideoResumeUtility.setCurPlayItem(null);
        mMain = AppTestSupport.startApp(null).get();
    }

    /**
     * Takes the intent the shadow of from recorded and builds PlayerActivity if its component
     * names that class, otherwise VideoPlayerActivity. setup runs it through create, start and
     * resume so the player exists when this returns. A test that launched nothing gets a null
     * intent and fails here.
     */
    private static ActivityController<? extends Activity> startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls = PlayerActivity.class.getName().equals(intent.getComponent().getClassName())
                ? PlayerActivity.class : VideoPlayerActivity.class;
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static Player player(Activity activity) {
        return ((StyledPlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    private static PhoneVideoFileData video(String name, String subTitle) {
        // The file path is /sdcard/Movies/ plus name, so a.mp4 becomes /sdcard/Movies/a.mp4, the
        // key used for resume positions below.
        return new PhoneVideoFileData(-1, null, name, "/sdcard/Movies/" + name, "/sdcard/Movies", subTitle, 10, 0);
    }

    /** Waits until the player gives up on its link and the activity finishes. */
    private static void waitForFinish(Activity activity) throws InterruptedException {
        // At most 200 rounds. Each advances the main looper 50 ms and sleeps 20 ms of real time,
        // so background loading threads can fail and post their error back to the main thread.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
        assertEquals("Unable to play this video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void folderVideoPlaysFolderFromPositionResumesAndSavesOnLeaving() {
        // With rotation "1" the activity is expected to request sensor landscape, checked below.
        Settings.updateScreenRotation("1");
        ArrayList<PhoneVideoFileData> videos = new ArrayList<>(Arrays.asList(
                video("a.mp4", null), video("b.mp4", "/sdcard/Movies/b.srt"), video("c.mp4", null)));
        // Only b has a saved position. Starting at index 1 (b) must restore its 5000 ms while the
        // whole folder of three is queued.
        PhoneVideoResumeUtility.setResumePos("/sdcard/Movies/b.mp4", 5000);
        StartActivityUtility.startPlayerActivity(mMain, videos.get(1), 1, new VideoCollectionData("Movies", videos, 0));

        ActivityController<? extends Activity> controller = startNext(mMain);
        Player player = player(controller.get());
        assertEquals(3, player.getMediaItemCount());
        assertEquals(1, player.getCurrentMediaItemIndex());
        assertEquals(5000, player.getCurrentPosition());
        assertEquals(Uri.parse("file:///sdcard/Movies/c.mp4"), player.getMediaItemAt(2).localConfiguration.uri);
        // A subtitle path on the item becomes a file URI in the media item's subtitle
        // configurations.
        assertEquals(Uri.parse("file:///sdcard/Movies/b.srt"), player.getCurrentMediaItem().localConfiguration.subtitleConfigurations.get(0).uri);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, controller.get().getRequestedOrientation());

        // After seeking to c at 7000 ms, pausing saves the position under c's path, not b's, so
        // saving follows the current item.
        player.seekTo(2, 7000);
        controller.pause();
        assertEquals(7000, PhoneVideoResumeUtility.getResumePos("/sdcard/Movies/c.mp4"));
    }

    @Test
    public void detailsFavouriteAndDownloadRowPlayTheirFile() {
        // With resume turned off, the 5000 ms saved for a must not be applied, hence position 0
        // below.
        Settings.setResumeVideoLastPlayedPref(false);
        PhoneVideoResumeUtility.setResumePos("/sdcard/Movies/a.mp4", 5000);
        Intent details = new Intent(mMain, VideoDetailedInfoActivity.class).putExtra("VIDEO_EXTRA", video("a.mp4", null));
        Activity detailsActivity = Robolectric.buildActivity(VideoDetailedInfoActivity.class, details).setup().get();
        // The button on the details screen launches the player for the details video only, giving
        // a one-item playlist.
        detailsActivity.findViewById(R.id.fab_add_new_download).performClick();
        Player player = player(startNext(detailsActivity).get());
        assertEquals(1, player.getMediaItemCount());
        assertEquals("/sdcard/Movies/a.mp4", player.getCurrentMediaItem().mediaId);
        assertEquals(0, player.getCurrentPosition());

        StartActivityUtility.startPlayerActivity(mMain, new FavouriteVideoData(1, "f", null, "/sdcard/f.mp4", 0, null));
        assertEquals("/sdcard/f.mp4", player(startNext(mMain).get()).getCurrentMediaItem().mediaId);

        DownloadFileData download = new DownloadFileData(1, "http://127.0.0.1/d.mp4", null, "d.mp4", "/sdcard/Download", 1, false);
        // Playing a download row records it as the current play item; the player gets a file URI
        // built from folder plus file name.
        mMain.onListFragmentInteraction(download, true);
        assertEquals(download, PhoneVideoResumeUtility.getCurPlayItem());
        assertEquals(Uri.fromFile(new File("/sdcard/Download/d.mp4")),
                player(startNext(mMain).get()).getCurrentMediaItem().localConfiguration.uri);
    }

    @Test
    public void httpLinkSendsHeadersAndAnUnreadableLinkEndsWithToast() throws Exception {
        // A one-slot array lets the handler lambda hand the Referer it received back to the test.
        final String[] referer = new String[1];
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            referer[0] = exchange.getRequestHeaders().getFirst("Referer");
            // 404 with length -1 sends no body, so the player can't load the link and the activity
            // must finish with a toast.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            Bundle headers = new Bundle();
            headers.putString("Referer", "http://example.org/page");
            StartActivityUtility.launchPlayer(mMain, "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4", headers, false, -1);
            waitForFinish(startNext(mMain).get());
            assertEquals("http://example.org/page", referer[0]);
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void rtmpLinkGoesThroughRtmpDataSourceAndNoLinkEndsWithToast() throws Exception {
        // No RTMP server listens on localhost, so loading fails and the player error's cause must
        // be the RTMP client's IO exception.
        StartActivityUtility.launchPlayer(mMain, "rtmp://127.0.0.1/live/stream", null, false, -1);
        Activity activity = startNext(mMain).get();
        waitForFinish(activity);
        assertTrue(player(activity).getPlayerError().getCause() instanceof RtmpClient.RtmpIOException);

        // A null link finishes the activity right away, with its own toast text.
        StartActivityUtility.launchPlayer(mMain, null, null, false, -1);
        assertTrue(startNext(mMain).get().isFinishing());
        assertEquals("No video to play", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mmshLinkFromMainScreenPlaysInVideoView() {
        // An mmsh link sent to the main screen as a VIEW intent is forwarded to
        // VideoPlayerActivity, which plays it in a VideoView, not ExoPlayer.
        NavigationMainActivity main = AppTestSupport.startApp(
                new Intent(Intent.ACTION_VIEW, Uri.parse("mmsh://127.0.0.1/live"))).get();
        Activity activity = startNext(main).get();
        VideoView videoView = activity.findViewById(R.id.video_view);
        assertEquals("mmsh://127.0.0.1/live", shadowOf(videoView).getVideoURIString());

        // Calling the VideoView's error listener directly stands in for a failed stream and must
        // finish the activity with the same toast as the ExoPlayer path.
        shadowOf(videoView).getOnErrorListener().onError(null, 1, 0);
        assertTrue(activity.isFinishing());
        assertEquals("Unable to play this video", ShadowToast.getTextOfLatestToast());
    }
}
