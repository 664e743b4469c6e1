package com.drarenex.videodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as the host would: the launcher intent, the download service created and bound.
 */
public final class AppTestSupport {
    public static ServiceController<VideoDownloadService> sServiceController;

    private AppTestSupport() {
    }

    /**
     * Creates the download service and registers its binder, so the main screen's bindService
     * reaches it, then launches the main screen with the given intent (null: launcher intent).
     */
    public static ActivityController<NavigationMainActivity> startApp(Intent intent) {
        VideoDownloadApplication application = (VideoDownloadApplication) RuntimeEnvironment.getApplication();
        sServiceController = Robolectric.buildService(VideoDownloadService.class).create();
        VideoDownloadService service = sServiceController.get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, VideoDownloadService.class), service.onBind(null));
        if (intent == null) {
            intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        }
        ActivityController<NavigationMainActivity> controller = Robolectric.buildActivity(NavigationMainActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, for work done on background threads.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Clicks the item with this title in the popup menu shown last (androidx PopupMenu).
     */
    public static void clickPopupItem(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Lays the list out and returns the text of the view with this id in each shown row.
     */
    public static List<String> rowTexts(RecyclerView recyclerView, int textViewId) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            TextView text = recyclerView.getChildAt(i).findViewById(textViewId);
            if (text.getWidth() == 0) {
                throw new AssertionError("row " + i + " lays out its text 0 px wide");
            }
            texts.add(text.getText().toString());
        }
        return texts;
    }
}
