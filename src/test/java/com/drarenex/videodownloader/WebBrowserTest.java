/*
 * Tests WebBrowserActivity by calling its WebViewClient directly. The tests call onPageStarted,
 * shouldInterceptRequest and onPageFinished with hand-built requests from request(). This covers
 * the address bar, collecting video links as page requests pass, history and bookmark lists, and
 * how JavaScript, user agent and ad blocking follow preferences and the app config. Page rules and
 * app config live in static fields that tests set by reflection through set(). tearDown nulls them
 * and clears Settings so no test sees another's state.
 */
package com.drarenex.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.drarenex.videodownloader.config.DownloaderConfigInfo;
import com.drarenex.videodownloader.config.entity.AppConfig;
import com.drarenex.videodownloader.config.entity.WebParseLogic;
import com.drarenex.videodownloader.downloader.listeners.IDownloadFileData;
import com.drarenex.videodownloader.fragment.VideoDownloadListFragment;
import com.drarenex.videodownloader.utils.Constants;
import com.drarenex.videodownloader.utils.Settings;
import com.drarenex.videodownloader.utils.StartActivityUtility;
import com.drarenex.videodownloader.utils.Utility;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
    /**
     * This is the URL the address bar is expected to build from the schemeless text typed in the
     * first test.
     */
    private static final String PAGE = "http://127.0.0.1:8080/page.html";

    @After
    public void tearDown() throws Exception {
        // The two static fields hold the page rules and the app config for the whole process;
        // nulling them restores a start with neither loaded.
        Settings.clear();
        set(DownloaderConfigInfo.class, "smAppConfig", null);
        set(Utility.class, "smWebParseLogic", null);
    }

    @Test
    public void drawerBrowserSearchesOpensLinksAndDownloadsPageVideo() {
        NavigationMainActivity main = AppTestSupport.startApp(null).get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_favourite_videos));
        // The browser entry starts WebBrowserActivity for result with
        // REQUEST_CODE_BROWSER_ACTIVITY. The test builds it from that intent so the result can be
        // sent back later.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_webbrowser));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(StartActivityUtility.REQUEST_CODE_BROWSER_ACTIVITY, started.requestCode);
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, started.intent).setup().get();
        AppTestSupport.idle();

        WebView web = browser.findViewById(R.id.web_view_browser);
        EditText address = browser.findViewById(R.id.edit_text_browser_address);
        address.setText("cat videos");
        // Text that is not an address becomes a search, with the space encoded as %20.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(Constants.getDefaultSearchEngine("cat%20videos"), shadowOf(web).getLastLoadedUrl());
        address.setText("127.0.0.1:8080/page.html");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // onPageStarted fixes the page that the following requests are judged against and that is
        // recorded as a download's web page.
        client.onPageStarted(web, PAGE, null);
        // A script request is not intercepted. The mp4 request that follows is collected even with
        // a query string, and the download button then shows the count "Download (1)".
        assertNull(client.shouldInterceptRequest(web, request("http://127.0.0.1:8080/app.js")));
        client.shouldInterceptRequest(web, request("http://127.0.0.1:8080/clip.mp4?t=1"));
        AppTestSupport.idle();
        Button download = browser.findViewById(R.id.btn_browser_download);
        assertEquals("Download (1)", download.getText().toString());
        download.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        IDownloadFileData pageVideo = main.getDownloadService().getmAllDownloadInfoList().get(0);
        assertEquals("http://127.0.0.1:8080/clip.mp4?t=1", pageVideo.getUrl());
        assertEquals(PAGE, pageVideo.getWebPageUrl());
        assertEquals("clip.mp4", pageVideo.getFileName());

        browser.finish();
        // A canceled result with no data brings the main screen to the download list.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        AppTestSupport.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_housing_frame_layout)
                instanceof VideoDownloadListFragment);
        // Download again fetches the video, not the page.
        DownloadTestSupport.popup(main, 0, "Download again");
        // The re-download dialog's url field is prefilled with the collected video URL.
        assertEquals(pageVideo.getUrl(), ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.url)).getText().toString());
    }

    @Test
    public void historyFollowsTheSettingAndListsLoadTheChosenLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowserActivity.class);
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        WebView web = browser.findViewById(R.id.web_view_browser);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // History expectations: "/a" is kept, "/off" is not because storing was turned off, and
        // "/b" is kept. The bookmark is added while "/b" is the current page.
        client.onPageFinished(web, "http://127.0.0.1/a");
        Settings.setStoreBrowsingHistory(false);
        client.onPageFinished(web, "http://127.0.0.1/off");
        Settings.setStoreBrowsingHistory(true);
        client.onPageStarted(web, "http://127.0.0.1/b", null);
        client.onPageFinished(web, "http://127.0.0.1/b");
        shadowOf(browser).clickMenuItem(R.id.action_add_bookmark);

        shadowOf(browser).clickMenuItem(R.id.action_show_history);
        // History lists the newest page first, so "/b" comes before "/a".
        ListView history = openList(browser, "http://127.0.0.1/b", "http://127.0.0.1/a");
        // Clicking row 1, "/a", makes the list activity finish with RESULT_OK. Its result intent
        // is passed back, and the browser then loads "/a".
        shadowOf(history).performItemClick(1);
        Activity list = (Activity) history.getContext();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(browser).receiveResult(mStarted.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("http://127.0.0.1/a", shadowOf(web).getLastLoadedUrl());

        shadowOf(browser).clickMenuItem(R.id.action_show_bookmarks);
        openList(browser, "http://127.0.0.1/b");
    }

    /**
     * This holds the intent openList last took from the browser, so a result can be delivered
     * under the same request.
     */
    private ShadowActivity.IntentForResult mStarted;

    private ListView openList(Activity browser, String... urls) {
        // History and bookmarks both open WebHistoryListActivity with LAUNCH_HISTORY_ACTIVITY.
        mStarted = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(StartActivityUtility.LAUNCH_HISTORY_ACTIVITY, mStarted.requestCode);
        Activity list = Robolectric.buildActivity(WebHistoryListActivity.class, mStarted.intent).setup().get();
        ListView listView = list.findViewById(R.id.list_view_web_history);
        // The adapter is set some time after setup. This polls up to 200 times, idling and
        // sleeping 10 ms each round, before checking rows.
        for (int i = 0; i < 200 && listView.getAdapter() == null; i++) {
            AppTestSupport.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        assertEquals(urls.length, listView.getAdapter().getCount());
        for (int i = 0; i < urls.length; i++) {
            // Each row is a map, and its "url" entry must match the expected URL in order.
            assertEquals(urls[i], ((Map<?, ?>) listView.getAdapter().getItem(i)).get("url"));
        }
        return listView;
    }

    @Test
    public void pageRulesTellVideoLinks() throws Exception {
        set(Utility.class, "smWebParseLogic", WebParseLogic.parseData("{\"list\":[{\"w\":\"site.test\",\"m3u\":\"master.json\","
                + "\"bl\":\"preview\",\"blr\":\"ad[0-9]+\\\\.mp4\",\"gr\":0},{\"w\":\"open.test\",\"bl\":\"thumb\"}]}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowserActivity.class);
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        // For site.test only master.json links count. The one under "preview" and the
        // ".../ad12.mp4" one are dropped, and so is the plain movie.mp4.
        assertEquals(Arrays.asList("https://cdn.test/master.json?a=1", "https://cdn.test/b/master.json"), foundVideos(browser,
                "https://site.test/watch/1", "https://cdn.test/preview/master.json", "https://cdn.test/master.json?a=1",
                "https://cdn.test/master.json/ad12.mp4", "https://cdn.test/movie.mp4", "https://cdn.test/b/master.json"));
        // For open.test the "thumb" link is dropped; an upper-case ".MP4" with a query is still
        // found.
        assertEquals(Arrays.asList("https://cdn.test/movie.MP4?t=1", "https://cdn.test/a.mp4"), foundVideos(browser,
                "https://open.test/", "https://cdn.test/thumb.mp4", "https://cdn.test/movie.MP4?t=1", "https://cdn.test/a.mp4"));
        // A site without rules finds the m3u8 and the mp4 but not master.json.
        assertEquals(Arrays.asList("https://cdn.test/live.m3u8", "https://cdn.test/b.mp4"), foundVideos(browser,
                "https://other.test/", "https://cdn.test/master.json", "https://cdn.test/live.m3u8", "https://cdn.test/b.mp4"));
    }

    /** Opens the page and its requests through the browser's WebViewClient: the videos found, as the download button lists them. */
    private static List<String> foundVideos(WebBrowserActivity browser, String page, String... urls) {
        WebView web = browser.findViewById(R.id.web_view_browser);
        // Each call starts a new page, and the asserts show the list then holds only that page's
        // links.
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        for (String url : urls) {
            shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request(url));
        }
        AppTestSupport.idle();
        browser.findViewById(R.id.btn_browser_download).performClick();
        // The download button opens a dialog whose list items print as the found URLs.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> found = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            found.add(list.getAdapter().getItem(i).toString());
        }
        return found;
    }

    @Test
    public void helpJavascriptUserAgentAndAdBlockSettingsApply() throws Exception {
        // The preferences are written before the activity is built, so the WebView settings
        // applied during setup read them.
        VideoDownloadApplication.getDefaultPref().edit().putBoolean("switch_pref_javascript_enabled", false)
                .putString("list_pref_browser_useragent", "Desktop").apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowserActivity.class).putExtra("IS_SHOW_HELP", true);
        WebView web = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get().findViewById(R.id.web_view_browser);
        // The IS_SHOW_HELP extra makes the browser load a search for "how to download videos".
        assertEquals(Constants.getDefaultSearchEngine("how%20to%20download%20videos"), shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getJavaScriptEnabled());
        // The "Desktop" user agent is recognised by the "X11" it contains.
        assertTrue(web.getSettings().getUserAgentString().contains("X11"));

        set(Utility.class, "smWebParseLogic", WebParseLogic.parseData("{\"g\":\"ads.test\",\"gr\":\"track[0-9]\"}"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // With page rules only, the ad host is not blocked yet; blocking starts once the app
        // config sets mIsShowadbl.
        assertNull(client.shouldInterceptRequest(web, request("https://ads.test/banner")));
        AppConfig config = newAppConfig();
        config.mIsShowadbl = true;
        set(DownloaderConfigInfo.class, "smAppConfig", config);
        assertNotNull(client.shouldInterceptRequest(web, request("https://ads.test/banner")));
        // A non-null response means the request was intercepted. The rule's pattern blocks
        // "track7" on a host that is not the ad host.
        assertNotNull(client.shouldInterceptRequest(web, request("https://t.test/track7.gif")));
        assertNull(client.shouldInterceptRequest(web, request("https://cdn.test/clip.mp4")));
        // Turning the user's block-ads setting off stops interception even while the config allows
        // it.
        Settings.setBlockAds(false);
        assertNull(client.shouldInterceptRequest(web, request("https://ads.test/banner")));
    }

    private static AppConfig newAppConfig() throws Exception {
        // Building through the first public constructor works whatever its parameter list:
        // booleans get false, ints 0, anything else null.
        Constructor<?> constructor = AppConfig.class.getConstructors()[0];
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == int.class) {
                args[i] = 0;
            }
        }
        return (AppConfig) constructor.newInstance(args);
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // Passing null as the target makes this work only for static fields; the field may be
        // private.
        field.set(null, value);
    }

    static WebResourceRequest request(final String url) {
        // The request is always a GET that is not for the main frame and has no headers; only the
        // URL varies.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }
}
