/*
 * Seeds two favourites directly into the favourites database, then opens the favourites section of
 * the main screen. It checks the list order, that removing a row drops it from both the list and
 * the database, and that tapping the remaining row starts the player with that row's stored
 * subtitle path.
 */
package com.drarenex.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.drarenex.videodownloader.db.FavouriteVideoSqliteUtility;
import com.drarenex.videodownloader.player.entity.FavouriteVideoData;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Favourites: newest first, removal, playing with the stored subtitle.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void favouritesListNewestFirstAndRemoveDropsOne() {
        // The database singleton is opened and closed around each use, here and again inside the
        // polling check below.
        FavouriteVideoSqliteUtility database = FavouriteVideoSqliteUtility.getInstance();
        database.open();
        database.insertLikedVideo(new FavouriteVideoData(1, "older.mp4", null, "/videos/older.mp4", 1000, "/videos/older.srt"));
        // Only the older entry has a subtitle path, and it is the row left after the removal, so
        // the player check at the end relies on the newer row being the one removed.
        database.insertLikedVideo(new FavouriteVideoData(2, "newer.mp4", null, "/videos/newer.mp4", 2000, null));
        database.close();

        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        AppStartTest.selectDrawerItem(activity, R.id.nav_favourite_videos);
        RecyclerView list = activity.findViewById(R.id.recycle_view_browser_history_list);
        // Polled because the list fills after the section opens; the expected order is the reverse
        // of insertion.
        AppTestSupport.waitFor(() -> Arrays.asList("newer.mp4", "older.mp4").equals(AppTestSupport.rowTexts(list, R.id.txt_video_file_name)));

        list.getChildAt(0).findViewById(R.id.iv_action_more_options).performClick();
        AppTestSupport.clickPopupItem("Remove from favourites");
        assertEquals(Collections.singletonList("older.mp4"), AppTestSupport.rowTexts(list, R.id.txt_video_file_name));
        AppTestSupport.waitFor(() -> {
            database.open();
            List<FavouriteVideoData> stored = database.getAllLikedVideo();
            database.close();
            return stored.size() == 1 && stored.get(0).getName().equals("older.mp4");
        });

        list.getChildAt(0).performClick();
        // The player is built from the intent the main activity recorded as started, so the check
        // sees exactly what the favourites row sent.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(Uri.parse("file:///videos/older.srt"), ((StyledPlayerView) player.findViewById(R.id.player_view)).getPlayer()
                .getCurrentMediaItem().localConfiguration.subtitleConfigurations.get(0).uri);
    }
}
