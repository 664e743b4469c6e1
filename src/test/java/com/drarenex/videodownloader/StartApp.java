package com.drarenex.videodownloader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: launches the main screen from the launcher intent under Robolectric and prints
 * what it shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        System.out.println("Title:   " + activity.getTitle());
        System.out.println("Section: " + AppStartTest.section(activity).getClass().getSimpleName());
        System.out.println("Shows:");
        printTexts(activity.findViewById(R.id.drawer_layout));
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
