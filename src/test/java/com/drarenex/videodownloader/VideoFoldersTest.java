/*
 * Tests the video player's folder list with a fake MediaStore provider. Each test fills
 * FakeMediaStoreProvider's rows, registers it under MediaStore.AUTHORITY and grants the video read
 * permission before starting the app. It then opens the video player drawer entry and waits until
 * the folder RecyclerView holds the expected number of rows. sortBy drives the options menu and
 * waits for the folder names to appear in a given order. The second test checks that folders whose
 * names differ only in letter case stay separate.
 */
package com.drarenex.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.drarenex.videodownloader.config.UserPreferedSettingsInfo;
import com.drarenex.videodownloader.fragment.VideoCollectionListFragment;
import com.drarenex.videodownloader.utils.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Video folders at API 35, where the scan reads MediaStore.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoFoldersTest {

    @Test
    public void videosAreGroupedInFoldersSortedAndRescanned() {
        // The rows are static and shared across tests, so each test clears them first.
        FakeMediaStoreProvider.sRows.clear();
        FakeMediaStoreProvider.addVideo("/storage/emulated/0/Movies/Alpha/a1.mp4", 10);
        FakeMediaStoreProvider.addVideo("/storage/emulated/0/Movies/Beta/b1.mp4", 20);
        // Alpha gets a1 (size 10) and A2 (size 30); Beta gets only b1 (size 20).
        FakeMediaStoreProvider.addVideo("/storage/emulated/0/Movies/Alpha/A2.mp4", 30);
        Robolectric.setupContentProvider(FakeMediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);

        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        AppStartTest.selectDrawerItem(activity, R.id.nav_video_player);
        RecyclerView folders = activity.findViewById(R.id.rv_video_collection_list);
        // Three rows make two folders here, Alpha and Beta.
        AppTestSupport.waitFor(() -> folders.getAdapter().getItemCount() == 2);

        sortBy(activity, R.id.action_arrange_name_desc, folders, "Beta", "Alpha");
        // Under name descending, Beta comes first with the singular "1 Video" label and Alpha
        // second with "2 Videos".
        assertEquals(Arrays.asList("1 Video", "2 Videos"), AppTestSupport.rowTexts(folders, R.id.txt_no_of_video));
        sortBy(activity, R.id.action_arrange_name, folders, "Alpha", "Beta");
        folders.getChildAt(0).performClick();
        CollectionVideoListActivity alpha = Robolectric.buildActivity(CollectionVideoListActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        // Inside Alpha the file list reads a1.mp4 then A2.mp4.
        assertEquals(Arrays.asList("a1.mp4", "A2.mp4"), AppTestSupport.rowTexts(alpha.findViewById(R.id.rv_videos_in_collection), R.id.txt_video_file_name));
        // Sorting by length puts Beta, one video of size 20, ahead of Alpha, two videos of sizes
        // 10 and 30.
        sortBy(activity, R.id.action_arrange_len, folders, "Beta", "Alpha");
        sortBy(activity, R.id.action_arrange_len_desc, folders, "Alpha", "Beta");

        FakeMediaStoreProvider.addVideo("/storage/emulated/0/DCIM/Camera/c1.mp4", 40);
        FakeMediaStoreProvider.addVideo(UserPreferedSettingsInfo.getDownloadLocation() + "/d1.mp4", 50);
        // With switch_pref_hide_video on, the refresh is expected to show three folders. The rows
        // now span four folders, so one of them is left out.
        VideoDownloadApplication.getDefaultPref().edit().putBoolean("switch_pref_hide_video", true).apply();
        ((VideoCollectionListFragment) AppStartTest.section(activity)).onRefresh();
        AppTestSupport.waitFor(() -> folders.getAdapter().getItemCount() == 3);
        // The scan has to close every cursor the fake provider handed out.
        for (Cursor cursor : FakeMediaStoreProvider.sCursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void foldersWhoseNamesDifferOnlyInCaseKeepTheirVideosInOrder() {
        FakeMediaStoreProvider.sRows.clear();
        // Sizes 2, 3, 1 and 0, the last digit of each name.
        for (String video : new String[]{"Alpha/a2.mp4", "alpha/x3.mp4", "Beta/b1.mp4", "Alpha/a0.mp4"}) {
            // The size is the character just before ".mp4". For "Alpha/a2.mp4" (length 12) index 7
            // is '2', so the size is 2.
            FakeMediaStoreProvider.addVideo("/storage/emulated/0/Movies/" + video, video.charAt(video.length() - 5) - '0');
        }
        Robolectric.setupContentProvider(FakeMediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);

        Settings.setSortBy(1013); // size descending, so Alpha with two videos comes first
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        AppStartTest.selectDrawerItem(activity, R.id.nav_video_player);
        RecyclerView folders = activity.findViewById(R.id.rv_video_collection_list);
        // The three rows are Alpha, alpha and Beta: the case difference alone keeps Alpha and
        // alpha apart.
        AppTestSupport.waitFor(() -> folders.getAdapter().getItemCount() == 3);
        folders.getChildAt(0).performClick();
        CollectionVideoListActivity alpha = Robolectric.buildActivity(CollectionVideoListActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        // Opening Alpha lists only its own a2.mp4 and a0.mp4; alpha's x3.mp4 is not mixed in.
        assertEquals(Arrays.asList("a2.mp4", "a0.mp4"), AppTestSupport.rowTexts(alpha.findViewById(R.id.rv_videos_in_collection), R.id.txt_video_file_name));
    }

    private static void sortBy(NavigationMainActivity activity, int menuId, RecyclerView folders, String... expectedOrder) {
        // Folder names are shown in the txt_video_file_name view, so that id is the one compared
        // against the expected order.
        shadowOf(activity).clickMenuItem(menuId);
        List<String> expected = Arrays.asList(expectedOrder);
        AppTestSupport.waitFor(() -> expected.equals(AppTestSupport.rowTexts(folders, R.id.txt_video_file_name)));
    }
}
