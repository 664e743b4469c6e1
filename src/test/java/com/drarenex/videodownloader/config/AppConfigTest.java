/*
 * Tests fetching the remote config at app start against a local HttpServer. The server listens on
 * loopback on a free port, and its address goes into CONFIG_BASE_PROPERTY before the app starts.
 * The handler answers each path from mOverrides first, then from a file under mFolder, else with
 * 404. It counts requests per name so a test can tell a fresh fetch from reuse of the kept copy.
 * newProcess nulls the two static caches to mimic a restart, and tearDown stops the server and
 * restores the property.
 */
package com.drarenex.videodownloader.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenex.videodownloader.AppTestSupport;
import com.drarenex.videodownloader.NavigationMainActivity;
import com.drarenex.videodownloader.R;
import com.drarenex.videodownloader.SettingsActivity;
import com.drarenex.videodownloader.WebBrowserActivity;
import com.drarenex.videodownloader.config.entity.WebParseLogic;
import com.drarenex.videodownloader.config.entity.WebsiteInfo;
import com.drarenex.videodownloader.downloader.listeners.IDownloadFileData;
import com.drarenex.videodownloader.utils.Constants;
import com.drarenex.videodownloader.utils.Utility;
import com.drarenex.videodownloader.views.IVVideoThumbView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The config server is a local server giving stubs/config's samples (or the overrides).
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    /**
     * The property is captured when the test object is created, before startServer replaces it, so
     * tearDown can put it back. If it was unset, the test's value is left in place.
     */
    private final String mDefaultBase = System.getProperty(DownloaderConfigInfo.CONFIG_BASE_PROPERTY);
    private HttpServer mServer;
    /**
     * The maps are concurrent because the handler runs on the server's thread while the test
     * thread writes overrides and reads counts.
     */
    private final Map<String, String> mOverrides = new ConcurrentHashMap<>();
    /**
     * withoutConfigDefaultsApply points this at a folder that does not exist, so every file the
     * app asks for gets a 404.
     */
    private String mFolder = "stubs/config";
    private final Map<String, AtomicInteger> mHits = new ConcurrentHashMap<>();

    private void startServer() throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 means the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            // The leading slash is dropped, so "/config.txt" becomes "config.txt". That name is
            // used both as the hit key and as the file name.
            String name = exchange.getRequestURI().getPath().substring(1);
            // Counting happens before the 404 check, so failed requests are counted too;
            // withoutConfigDefaultsApply waits on such a count.
            mHits.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
            File file = new File(mFolder, name);
            if (!mOverrides.containsKey(name) && !file.exists()) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = mOverrides.containsKey(name) ? mOverrides.get(name).getBytes("UTF-8")
                    : Files.readAllBytes(file.toPath());
            // The exact body length is declared before writing; try-with-resources closes the
            // stream and ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        // The base is set only after start, once the chosen port is known. The trailing slash lets
        // file names be appended directly.
        System.setProperty(DownloaderConfigInfo.CONFIG_BASE_PROPERTY,
                "http://127.0.0.1:" + mServer.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() throws Exception {
        if (mServer != null) {
            mServer.stop(0);
        }
        if (mDefaultBase != null) {
            System.setProperty(DownloaderConfigInfo.CONFIG_BASE_PROPERTY, mDefaultBase);
        }
        // The caches are dropped so the next test fetches afresh instead of reusing this test's
        // config.
        newProcess();
    }

    /** Drops what the app holds in memory, as a new start of its process does. */
    private static void newProcess() throws Exception {
        for (Field field : new Field[]{DownloaderConfigInfo.class.getDeclaredField("smAppConfig"),
                Utility.class.getDeclaredField("smWebParseLogic")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private int hits(String name) {
        AtomicInteger count = mHits.get(name);
        return count == null ? 0 : count.get();
    }

    /**
     * This polls every 20 ms for up to 10 seconds, idling between checks, and fails with "timed
     * out". A last idle after success lets UI work triggered by the change finish.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            AppTestSupport.idle();
        }
        AppTestSupport.idle();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Opens settings' "Web Browser" header, as its click does; true when it offers blocking ads. */
    private static boolean browserSettingsOfferBlockAds(Activity from) {
        // EXTRA_SHOW_FRAGMENT opens the browser preferences directly, skipping the header list;
        // getFragments().get(0) is that fragment.
        Intent intent = new Intent(from, SettingsActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                SettingsActivity.AppThemePrefFragment.class.getName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment browser = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        return browser.findPreference("switch_pref_block_ads") != null;
    }

    @Test
    public void appStartFetchesConfigAndShowsWhatItAsks() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        startServer();
        String config = new String(Files.readAllBytes(Paths.get("stubs/config/config.txt")), "UTF-8");
        // The sample's "ve" value goes from 1 to 0; with this change the test expects the
        // non-cancelable update dialog checked below.
        mOverrides.put("config.txt", config.replace("\"ve\": 1", "\"ve\": 0"));
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        // Waiting for the page rules is the test's sign that the start-up fetches have finished.
        waitFor(() -> Utility.getWebParseLogic() != null);

        assertEquals(View.VISIBLE, visibility(activity, R.id.tr_download_help_button));
        assertEquals(View.VISIBLE, visibility(activity, R.id.tr_search_video_button));
        assertTrue(browserSettingsOfferBlockAds(activity));
        assertEquals("https://duckduckgo.com/?ia=videos&q=cats", Constants.getDefaultSearchEngine("cats"));
        assertTrue(Constants.shouldAttachSpecialKey("https://Clips.example.org/watch/1"));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("New version available",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Version 2.0 downloads more videos. Please update.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Update now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // The update button starts an intent to the app's store page, which carries its package
        // name as the id.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.drarenex.videodownloader",
                install.getDataString());

        IVVideoThumbView ad = activity.findViewById(R.id.in_house_ad_view);
        // The in-house ad view turns visible after its image arrives; the image's intrinsic width
        // must be 320.
        waitFor(() -> ad.getVisibility() == View.VISIBLE);
        assertEquals(320, ad.getDrawable().getIntrinsicWidth());
        // The site's rule asks to play the video first: the browser's download button says so.
        Intent page = new Intent(activity, WebBrowserActivity.class).putExtra(Intent.EXTRA_TEXT, "https://clips.example.org/watch/7");
        assertEquals("Play the video, then tap download.", ((TextView) Robolectric.buildActivity(WebBrowserActivity.class, page)
                .setup().get().findViewById(R.id.btn_browser_download)).getText().toString());

        WebParseLogic logic = Utility.getWebParseLogic();
        // The sample yields three site entries. The third has neither an address part nor a
        // pattern, and the second is the one matched for the clips page.
        assertEquals(3, logic.getWebInfoList().size());
        WebsiteInfo encoded = logic.getWebInfoList().get(2);
        assertNull(encoded.mWebsitePartAddress);
        assertNull(encoded.mWebsiteRegExp);
        assertEquals(logic.getWebInfoList().get(1),
                WebParseLogic.hasParsingLogic(logic.getWebInfoList(), "https://clips.example.org/watch/7"));
    }

    @Test
    public void keptConfigIsReadBackRefreshedWhenDueAndKeptOnErrors() throws Exception {
        startServer();
        String config = new String(Files.readAllBytes(Paths.get("stubs/config/config.txt")), "UTF-8");
        // "sr" goes from 1 to 0 and "v" from 2 to 1. The later start shows the search button and
        // menu item hidden and no dialog.
        mOverrides.put("config.txt", config.replace("\"sr\": 1", "\"sr\": 0").replace("\"v\": 2", "\"v\": 1"));
        AppTestSupport.startApp(null);
        // The first start fetches each file once.
        waitFor(() -> hits("webparse.txt") == 1 && Utility.getWebParseLogic() != null);
        assertEquals(1, hits("config.txt"));

        // Next start: the kept config answers at once, nothing is fetched.
        newProcess();
        // The server now serves broken JSON, but config.txt is still hit only once while
        // webparse.txt is hit again. The kept config is used, and page rules are fetched on every
        // start.
        mOverrides.put("config.txt", "{broken");
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        waitFor(() -> hits("webparse.txt") == 2 && Utility.getWebParseLogic() != null);
        assertEquals(1, hits("config.txt"));
        assertEquals(View.GONE, visibility(activity, R.id.tr_search_video_button));
        assertEquals(View.VISIBLE, visibility(activity, R.id.tr_download_help_button));
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_search).isVisible());
        assertNull(ShadowDialog.getLatestDialog());

        // Due: fetched again, and broken JSON leaves the kept config in use.
        File kept = new File(UserPreferedSettingsInfo.getConfigStorePath(), "config.txt");
        // Setting the kept file's time back 13 hours makes it due, so the next start requests
        // config.txt again. The broken reply is rejected and search stays off.
        assertTrue(kept.setLastModified(System.currentTimeMillis() - 13 * 3600 * 1000L));
        newProcess();
        AppTestSupport.startApp(null);
        waitFor(() -> hits("webparse.txt") == 3 && Utility.getWebParseLogic() != null);
        assertEquals(2, hits("config.txt"));
        assertFalse(DownloaderConfigInfo.isSearchEnabled());
        WebParseLogic logic = Utility.getWebParseLogic();

        // Server down: nothing changes.
        mServer.stop(0);
        // With the server stopped the callback throws if invoked; the checks after show search and
        // page rules left as they were.
        DownloaderConfigInfo.downloadPlayerConfig(() -> {
            throw new AssertionError("no config came");
        });
        Utility.prefetchParsingLogic();
        assertFalse(DownloaderConfigInfo.isSearchEnabled());
        // The same rules object is still cached after the failed prefetch.
        assertEquals(logic, Utility.getWebParseLogic());
    }

    @Test
    public void withoutConfigDefaultsApply() throws Exception {
        mFolder = "no-such-folder";
        startServer();
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        // Even a 404 is counted, so this waits for the page-rules request itself, not for rules to
        // arrive.
        waitFor(() -> hits("webparse.txt") == 1);
        assertNull(Utility.getWebParseLogic());
        assertEquals(View.VISIBLE, visibility(activity, R.id.tr_search_video_button));
        assertEquals(View.GONE, visibility(activity, R.id.tr_download_help_button));
        assertFalse(browserSettingsOfferBlockAds(activity));
        // With no config, every default applies: search shown, help hidden, no block-ads option,
        // and the built-in search address.
        assertEquals("https://www.google.com/search?tbm=vid&q=cats", Constants.getDefaultSearchEngine("cats"));

        // A config that turns search off comes while the screen is up.
        mOverrides.put("config.txt", "{\"sr\": 0}");
        // The activity itself is passed as the callback, so the new config hides the search button
        // without a restart.
        DownloaderConfigInfo.downloadPlayerConfig(activity);
        assertEquals(View.GONE, visibility(activity, R.id.tr_search_video_button));
    }

    @Test
    public void finishedDownloadRowOpensInAnInstalledPlayerOfTheConfig() throws Exception {
        startServer();
        // The override serves the bytes "video" as clip.mp4, so the download finishes quickly from
        // the local server.
        mOverrides.put("clip.mp4", "video");
        ComponentName player = new ComponentName("com.mxtech.videoplayer.ad", "com.mxtech.Player");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        Activity app = Robolectric.buildActivity(Activity.class).get();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, filter);
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        // The config is loaded once getAppBuildInfo is non-null; the row click below depends on
        // that config.
        waitFor(() -> DownloaderConfigInfo.getAppBuildInfo() != null);

        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.url)).setText("http://127.0.0.1:" + mServer.getAddress().getPort() + "/clip.mp4");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        IDownloadFileData item = activity.getDownloadService().getmAllDownloadInfoList().get(0);
        waitFor(item::isIsFinished);
        RecyclerView list = activity.findViewById(R.id.recycle_view_downloads_list);
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView create its view holders.
        // Without it findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The finished row opens the config's installed player by package, with the direct link as
        // data; no second activity is started.
        assertEquals(player.getPackageName(), started.getPackage());
        assertEquals(item.getDirectLink(), started.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
