/*
 * Runs a local HTTP server and checks the live video screen end to end. A video page is fetched,
 * its links become numbered choices, and picking one opens the player with the chosen link and the
 * page URL as Referer. A page with no video, or one that fails to load, ends in a toast with no
 * activity started. The choose helper clicks a row and then waits for either an activity start or
 * the loading indicator to hide, so it serves both the success and the error cases.
 */
package com.drarenex.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drarenex.videodownloader.utils.StartActivityUtility;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Live video page → link choices → playable link → player.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoLoadingTest {

    /**
     * Created before each test on a free port and stopped after it.
     */
    private HttpServer mServer;
    /**
     * Base URL with the chosen port; the pages embed it so links point back at this server.
     */
    private String mBase;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the base URL then reads back.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mServer.createContext("/", exchange -> {
            String page = null;
            if (exchange.getRequestURI().getPath().equals("/live")) {
                // The live page has one relative source inside a video tag and one absolute URL
                // with a query inside a script.
                page = "<html><video><source src=\"/media/one.m3u8\"></video>"
                        + "<script>var alt = \"" + mBase + "/media/two.mp4?token=1\";</script></html>";
            } else if (exchange.getRequestURI().getPath().equals("/empty")) {
                // The empty page links only to an HTML page, so no playable video can be found.
                page = "<html><a href=\"" + mBase + "/about.html\">no video</a></html>";
            }
            byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
            // Any other path gets a 404 with an empty body; a length of -1 tells the server no
            // body follows.
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    private static Intent choose(LiveVideoLoadingActivity activity, int row) {
        RecyclerView links = activity.findViewById(R.id.rv_live_video_links);
        AppTestSupport.rowTexts(links, R.id.txt_live_video_title);
        links.getChildAt(row).performClick();
        // The indicator must show as soon as a row is tapped.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_live_video_loading).getVisibility());
        // Ends on either outcome, so the helper returns null when a failure hides the indicator
        // without starting anything.
        AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                || activity.findViewById(R.id.progress_live_video_loading).getVisibility() == View.GONE);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds the screen directly from a view intent, without going through the launch helper used
     * in the first test.
     */
    private static LiveVideoLoadingActivity open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClass(RuntimeEnvironment.getApplication(), LiveVideoLoadingActivity.class);
        return Robolectric.buildActivity(LiveVideoLoadingActivity.class, intent).setup().get();
    }

    @Test
    public void chosenLinkOpensThePagesPlayableLinkInThePlayerWithReferer() {
        NavigationMainActivity main = AppTestSupport.startApp(null).get();
        String pageUrl = mBase + "/live";
        // Launched through the app's helper, and the test checks that it targets the live video
        // screen.
        StartActivityUtility.launchLiveLoadingActivity(main, new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl)));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveVideoLoadingActivity.class.getName(), started.getComponent().getClassName());
        LiveVideoLoadingActivity activity = Robolectric.buildActivity(LiveVideoLoadingActivity.class, started).setup().get();

        // Three numbered choices; the ad stand-in delivers no ad, so there is no ad row.
        assertEquals(Arrays.asList("1", "2", "3"),
                AppTestSupport.rowTexts(activity.findViewById(R.id.rv_live_video_links), R.id.txt_live_video_title));

        // Row 1 takes the page's second link, the absolute URL from the script, with its query
        // kept.
        Intent player = choose(activity, 1);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(mBase + "/media/two.mp4?token=1", player.getStringExtra(StartActivityUtility.DEFAULT_VIDEO_URL_EXTRA));
        // The page URL is passed along as the Referer header for the player.
        assertEquals(pageUrl, player.getBundleExtra(StartActivityUtility.PLAYER_HEADERS).getString("Referer"));
        // The loading indicator is hidden again once the player has started.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_live_video_loading).getVisibility());

        // The first choice takes the page's first link (a relative source, made absolute); the
        // third, past the page's two links, falls back to the first.
        assertEquals(mBase + "/media/one.m3u8", choose(activity, 0).getStringExtra(StartActivityUtility.DEFAULT_VIDEO_URL_EXTRA));
        assertEquals(mBase + "/media/one.m3u8", choose(activity, 2).getStringExtra(StartActivityUtility.DEFAULT_VIDEO_URL_EXTRA));
    }

    @Test
    public void pageWithoutVideoOrFailingToLoadEndsInErrorMessage() {
        LiveVideoLoadingActivity activity = open(mBase + "/empty");
        // The empty page loads but holds no video link, so nothing starts and a no-video toast is
        // shown.
        assertNull(choose(activity, 0));
        assertEquals("Sorry, no playable video found", ShadowToast.getTextOfLatestToast());

        activity = open(mBase + "/missing");
        // The unknown path gets a 404, which must give a different toast from the empty page.
        assertNull(choose(activity, 0));
        assertEquals("Sorry, the video page could not be loaded", ShadowToast.getTextOfLatestToast());
    }
}
