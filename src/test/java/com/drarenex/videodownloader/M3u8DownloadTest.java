/*
 * Covers M3U8 downloads against the test HTTP server from DownloadTestSupport. A typed master
 * playlist offers a quality list, and the chosen variant's segments are joined into one file. A
 * media playlist caught by the browser downloads at once and, after a pause, resumes from the
 * segment it had not finished. An unreadable or empty playlist gives a toast, while a master whose
 * only variant is missing gives an error row. serveMedia builds the served playlists and returns
 * the bytes a finished download must equal.
 */
package com.drarenex.videodownloader;

import static com.drarenex.videodownloader.AppTestSupport.waitFor;
import static com.drarenex.videodownloader.DownloadTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.drarenex.videodownloader.adapters.M3u8QuailityAdapter;
import com.drarenex.videodownloader.config.UserPreferedSettingsInfo;
import com.drarenex.videodownloader.downloader.entity.DownloadFileData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class M3u8DownloadTest {
    /**
     * Shared server, stopped after each test.
     */
    private final DownloadTestSupport mServer = new DownloadTestSupport();

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Serves dir + "index.m3u8" listing count 6-second segments s0.ts..; returns them joined. */
    private byte[] serveMedia(String dir, int count, int seed) {
        StringBuilder playlist = new StringBuilder("#EXTM3U\n");
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            // Segment i is 3000 + i bytes long, so s0.ts is 3000 bytes, s1.ts is 3001 bytes, and
            // so on.
            byte[] segment = bytes(3000 + i, seed + i);
            mServer.mFiles.put(dir + "s" + i + ".ts", segment);
            playlist.append("#EXTINF:6.0,\ns").append(i).append(".ts\n");
            joined.write(segment, 0, segment.length);
        }
        // EXT-X-ENDLIST marks the playlist as complete; each six-second segment is listed by a
        // name relative to the playlist.
        mServer.mFiles.put(dir + "index.m3u8", playlist.append("#EXT-X-ENDLIST\n").toString().getBytes());
        return joined.toByteArray();
    }

    @Test
    public void typedMasterPlaylistOffersQualitiesAndJoinsTheChosenOnesSegments() throws Exception {
        serveMedia("/hls/lo/", 2, 1);
        // Only the high variant's bytes are kept, since that is the one chosen below.
        byte[] hi = serveMedia("/hls/hi/", 2, 5);
        mServer.mFiles.put("/hls/master.m3u8", ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nlo/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2400000,RESOLUTION=1280x720\nhi/index.m3u8\n").getBytes());
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        newDownload(activity, mServer.url("/hls/master.m3u8"), 1);

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView qualities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(M3u8QuailityAdapter.class, qualities.getAdapter().getClass());
        View hiRow = qualities.getAdapter().getView(1, null, qualities);
        // The size is estimated from the playlist, not read from the files: 2,400,000 bits/s × 12
        // s / 8 = 3,600,000 bytes, about 3.4 MB.
        assertEquals("720p (3.4 MB)", text(hiRow, R.id.quality_name) + " " + text(hiRow, R.id.quality_size));
        // Position 1 is the 1280x720 variant.
        qualities.performItemClick(null, 1, 0);

        DownloadFileData item = item(activity, 0);
        waitFor(item::isIsFinished);
        assertArrayEquals(hi, file(item));
        // The file is named after the master playlist, with .mp4 in place of .m3u8.
        assertEquals("master.mp4", text(row(activity, 0), R.id.txt_video_file_name));
        assertEquals("Completed", text(row(activity, 0), R.id.txt_download_status));
    }

    @Test
    public void mediaPlaylistFromTheBrowserDownloadsAtOnceAndResumesAtItsNextSegment() throws Exception {
        byte[] joined = serveMedia("/tv/", 3, 9);
        // s1.ts is gated, so the download stalls after s0.ts until openGate is called.
        mServer.mGated.add("/tv/s1.ts");
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class,
                new Intent(activity, WebBrowserActivity.class).putExtra(Intent.EXTRA_TEXT, "http://page")).setup().get();
        WebView web = browser.findViewById(R.id.web_view_browser);
        // The browser's client is handed the playlist request directly, as if the page had loaded
        // it, so the download button has something to offer.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, WebBrowserTest.request(mServer.url("/tv/index.m3u8")));
        AppTestSupport.idle();
        browser.findViewById(R.id.btn_browser_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> activity.getDownloadService().getmAllDownloadInfoList().size() == 1);
        DownloadFileData item = item(activity, 0);
        // 3000 bytes is exactly s0.ts, the only segment that can finish before the gate opens.
        waitFor(() -> item.getDownloadedBytes() == 3000);
        assertEquals(UserPreferedSettingsInfo.getApi29AndHighDownloadLocName(), item.getLocation());
        popup(activity, 0, "Pause");
        // mBreak is set before the gate opens and cleared once the download has stopped, so the
        // paused attempt cannot complete s1.ts.
        mServer.mBreak = true;
        mServer.openGate();
        waitFor(() -> !running(item));
        mServer.mBreak = false;
        // Requests are cleared so that only those made after resuming are compared.
        mServer.mRequests.clear();
        popup(activity, 0, "Resume");
        waitFor(item::isIsFinished);
        assertArrayEquals(joined, file(item));
        // After resuming, only s1.ts and s2.ts are fetched, never s0.ts again.
        assertEquals(Arrays.asList("/tv/s1.ts null", "/tv/s2.ts null"), mServer.mRequests);
    }

    @Test
    public void unreadableOrEmptyPlaylistShowsAToastAndABrokenVariantAnErrorRow() throws Exception {
        mServer.mFiles.put("/empty.m3u8", "#EXTM3U\n#EXT-X-ENDLIST\n".getBytes());
        mServer.mFiles.put("/one.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\ngone.m3u8\n".getBytes());
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        String message = activity.getString(R.string.m3u8_playlist_not_read);
        // gone.m3u8 is not served and empty.m3u8 lists no segments; both must give the same toast.
        for (String path : new String[]{"/gone.m3u8", "/empty.m3u8"}) {
            // The toast is reset each time, so the wait cannot be met by the previous round's
            // toast.
            ShadowToast.reset();
            newDownload(activity, mServer.url(path), 1);
            waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        }
        // This master's only variant points at the missing gone.m3u8, so the download is added but
        // its row must show the 404.
        newDownload(activity, mServer.url("/one.m3u8"), 1);
        waitFor(() -> activity.getDownloadService().getmAllDownloadInfoList().size() == 1);
        waitFor(() -> "Error: HTTP 404".equals(text(row(activity, 0), R.id.txt_download_status)));
    }
}
