/*
 * Serves in-memory files over loopback HTTP for the download tests and wraps the main-screen steps
 * those tests repeat. Every request is logged, then answered from mFiles either in full or in the
 * asked range. A gated answer waits on a one-shot latch that openGate releases, and after that
 * mBreak decides between sending the rest and cutting the connection. Tests change the fields from
 * their own thread while the server's pooled threads read them, which is why they are concurrent
 * collections and a volatile flag.
 */
package com.drarenex.videodownloader;


import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenex.videodownloader.downloader.entity.DownloadFileData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A file server on 127.0.0.1 for the download tests, and the steps a user takes on the main screen.
 * Paths in mNoRange ignore Range. Answers for paths in mGated stop halfway (at most 4096 bytes) until openGate(), and break off
 * there when mBreak is set.
 */
final class DownloadTestSupport {
    final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    final Set<String> mGated = ConcurrentHashMap.newKeySet();
    final Set<String> mNoRange = ConcurrentHashMap.newKeySet();
    /** "path range" of every request. */
    final List<String> mRequests = new CopyOnWriteArrayList<>();
    volatile boolean mBreak;
    /**
     * One-shot: once opened it stays open for the rest of the test, and openGate also empties
     * mGated, so later answers never wait.
     */
    private final CountDownLatch mGate = new CountDownLatch(1);
    private final HttpServer mServer;

    DownloadTestSupport() {
        try {
            // Port 0 lets the system pick a free port, which url() reads back.
            mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // A cached pool lets held answers wait without blocking other requests, which parallel
        // ranges need.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    void openGate() {
        mGated.clear();
        mGate.countDown();
    }

    void stop() {
        // Opening the gate first releases any handler still waiting, instead of leaving it until
        // its 20 second timeout.
        openGate();
        mServer.stop(0);
    }

    /**
     * A deterministic pattern that changes with the seed, so wrong bytes or misplaced ranges fail
     * the byte comparisons.
     */
    static byte[] bytes(int size, int seed) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31 + seed + i / 251);
        }
        return data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Logged as the path plus the Range value, which is null when the header is absent:
        // "/b/clip.mp4 null".
        String range = exchange.getRequestHeaders().getFirst("Range");
        mRequests.add(path + " " + range);
        byte[] data = mFiles.get(path);
        if (data == null) {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        int to = data.length - 1;
        boolean partial = range != null && !mNoRange.contains(path);
        if (partial) {
            // Drops "bytes=" and splits with limit -1, so an open range keeps its empty end.
            // "bytes=33333-66665" gives 33333 to 66665, which is 33333 bytes; "bytes=0-" runs to
            // the last byte.
            String[] parts = range.substring(6).split("-", -1);
            from = Integer.parseInt(parts[0]);
            to = parts[1].isEmpty() ? to : Integer.parseInt(parts[1]);
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        int length = to - from + 1;
        exchange.sendResponseHeaders(partial ? 206 : 200, length);
        // A gated range of 30000 bytes sends min(15000, 4096) = 4096 bytes first.
        int first = mGated.contains(path) ? Math.min(length / 2, 4096) : length;
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data, from, first);
            out.flush();
            if (first < length) {
                // After the wait, even one that timed out, the rest is sent unless mBreak is set;
                // the thrown IOException ends the body short of the announced length.
                mGate.await(20, TimeUnit.SECONDS);
                if (mBreak) {
                    throw new IOException("broken off");
                }
                out.write(data, from + first, length - first);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** FAB, then the dialog: URL (the file name follows it), thread count, Download. */
    static void newDownload(NavigationMainActivity activity, String url, int threads) {
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.url)).setText(url);
        ((Spinner) dialog.findViewById(R.id.spinner_speed_selector)).setSelection(threads - 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    /** The downloads list's row at the position, laid out as on screen. */
    static View row(NavigationMainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycle_view_downloads_list);
        // Measuring and laying out binds the view holders; without it,
        // findViewHolderForAdapterPosition finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the row's popup menu and clicks the entry with that title. */
    static void popup(NavigationMainActivity activity, int position, String title) {
        row(activity, position).findViewById(R.id.iv_action_more_options).performClick();
        AppTestSupport.idle();
        AppTestSupport.clickPopupItem(title);
    }

    static DownloadFileData item(NavigationMainActivity activity, int position) {
        return (DownloadFileData) activity.getDownloadService().getmAllDownloadInfoList().get(position);
    }

    /** Whether the item's thread still runs: the service starts it again only once it has ended. */
    static boolean running(DownloadFileData item) {
        try {
            // mIsRunning is private, so it is read through reflection.
            Field field = DownloadFileData.class.getDeclaredField("mIsRunning");
            field.setAccessible(true);
            return field.getBoolean(item);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] file(DownloadFileData item) throws IOException {
        return Files.readAllBytes(new File(item.getDirectLink()).toPath());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
