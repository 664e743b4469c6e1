package com.drarenex.videodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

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
}
