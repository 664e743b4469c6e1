package com.drarenex.videodownloader;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        assertNotNull(activity.getDownloadService());
        System.out.println("TITLE " + activity.getTitle());
    }
}
