package com.drarenex.videodownloader;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        NavigationMainActivity activity = Robolectric.buildActivity(NavigationMainActivity.class).setup().get();
        assertNotNull(activity);
        System.out.println("TITLE " + activity.getTitle());
    }
}
