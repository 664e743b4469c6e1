/*
 * Exercises the folder screen and the video details screen against videos written as real files
 * under Movies. Each video is registered in the fake media store and given metadata and a frame
 * through ShadowMediaMetadataRetriever. The main activity is started once per test and kept in
 * mMain. Each folder screen is built from the intent the main screen started for a result, after a
 * round trip through a Parcel. handBack then feeds the folder screen's result, parcelled the same
 * way, back to the main screen so the folder list can be checked afterwards.
 */
package com.drarenex.videodownloader;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenex.videodownloader.player.utils.PhoneVideoResumeUtility;
import com.drarenex.videodownloader.utils.StartActivityUtility;
import com.drarenex.videodownloader.views.IVVideoThumbView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Folder screen and video details, reached from the folder list of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderScreenTest {

    /**
     * Created by the first openFolder call and reused, so later calls only tap the folder row
     * again instead of restarting the app.
     */
    private NavigationMainActivity mMain;
    /**
     * Intent of the latest folder launch; handBack needs it to match the result to its request.
     */
    private Intent mFolderIntent;

    @Before
    public void clearMedia() {
        // The fake store's row list is static, so it is emptied before each test; otherwise rows
        // from another test would join this test's scan.
        FakeMediaStoreProvider.sRows.clear();
    }

    @Test
    public void folderScreenPlaysRenamesDeletesSharesLikesAndHandsBack() throws Exception {
        // b is written before a, and the fake store returns the newest rows first, so row 0 is
        // a.mp4 and row 1 is b.mp4.
        File b = video("b.mp4", 160, 120, 2000, 100);
        File a = video("a.mp4", 160, 120, 2000, 100);
        CollectionVideoListActivity screen = openFolder();
        RecyclerView videos = rows(screen, R.id.rv_videos_in_collection, 2);
        // Waits for both thumbnails, which come from the frames registered in video().
        for (int i = 0; i < 2; i++) {
            IVVideoThumbView thumb = row(videos, i).findViewById(R.id.iv_preview_video);
            AppTestSupport.waitFor(() -> thumb.getDrawable() != null);
        }
        row(videos, 1).performClick();
        assertPlayer(screen, b, 1);
        // The player is handed the whole folder, not just the tapped video.
        assertEquals(2, PhoneVideoResumeUtility.smCurMediaItem.getVideoList().size());
        // A stored resume position of 5000 must be reset to 0 by "Play from start", which then
        // starts the player on b again.
        PhoneVideoResumeUtility.setResumePos(b.getPath(), 5000);
        menu(videos, 1, "Play from start");
        assertEquals(0, PhoneVideoResumeUtility.getResumePos(b.getPath()));
        assertPlayer(screen, b, 1);

        menu(videos, 0, "Share");
        AppTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The started intent is a chooser; the shared file is the first EXTRA_STREAM URI of the
        // intent it wraps.
        Uri shared = ((Intent) shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals(screen.getPackageName() + ".provider", shared.getAuthority());
        // Both videos are liked before the rename and the deletes; the last check of the test
        // expects their original names in favourites.
        menu(videos, 0, "Add to favourites");
        menu(videos, 1, "Add to favourites");

        // rename always works on row 0 (a.mp4): "b" collides with b.mp4, an empty name is refused,
        // and "c" succeeds. The extension is kept, giving c.mp4.
        rename(videos, "b", R.string.this_filename_already_present);
        rename(videos, "", R.string.not_able_to_rename_file);
        rename(videos, "c", R.string.file_renamed_to);
        assertFalse(a.exists());
        assertEquals("c.mp4", name(videos, 0));
        menu(videos, 1, "Delete");
        confirm();
        assertFalse(b.exists());
        assertEquals(1, videos.getAdapter().getItemCount());

        // Leaving through back press; handBack asserts the screen is finishing and delivers its
        // result before the folder count is read.
        screen.onBackPressed();
        handBack(screen);
        assertEquals("1 Video", AppTestSupport.rowTexts(rows(mMain, R.id.rv_video_collection_list, 1), R.id.txt_no_of_video).get(0));

        // Shows only c.mp4, although the fake store's rows still name a.mp4 and b.mp4, because
        // that provider's delete and update change nothing.
        CollectionVideoListActivity again = openFolder();
        videos = rows(again, R.id.rv_videos_in_collection, 1);
        assertEquals("c.mp4", name(videos, 0));
        menu(videos, 0, "Delete");
        confirm();
        // Leaving through the toolbar's home item this time, which must also finish the screen.
        again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        handBack(again);
        // With its last video deleted, the folder must vanish from the list.
        rows(mMain, R.id.rv_video_collection_list, 0);

        AppStartTest.selectDrawerItem(mMain, R.id.nav_favourite_videos);
        RecyclerView liked = rows(mMain, R.id.recycle_view_browser_history_list, 2);
        String names = name(liked, 0) + name(liked, 1);
        // The two favourite rows are joined into one string so the check does not depend on their
        // order.
        assertTrue(names, names.contains("a.mp4") && names.contains("b.mp4"));
    }

    @Test
    public void detailsScreenShowsMetadataAndPlays() throws Exception {
        // A duration of 0 gives raw.mp4 no metadata and no frame. clip.mp4 is written later, so
        // clip.mp4 is row 0.
        video("raw.mp4", 0, 0, 0, 1024);
        File clip = video("clip.mp4", 1280, 720, 3725000, 2048);
        CollectionVideoListActivity screen = openFolder();
        RecyclerView videos = rows(screen, R.id.rv_videos_in_collection, 2);
        VideoDetailedInfoActivity details = details(screen, videos, 0);
        View root = details.findViewById(android.R.id.content);

        assertEquals("clip.mp4", ((Toolbar) details.findViewById(R.id.toolbar)).getTitle());
        assertEquals(clip.getPath(), ((IVVideoThumbView) details.findViewById(R.id.iv_video_preview)).getImageUrl());
        assertEquals(clip.getPath(), text(root, R.id.txt_video_source_path));
        // 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s.
        assertEquals("1:02:05", text(root, R.id.txt_video_duration));
        assertEquals("Resolution: 1280 X 720", text(root, R.id.txt_video_dimension));
        // 2048 zero bytes are written, so the size is 2048 / 1024 = 2.0 KB; raw.mp4's 1024 bytes
        // give 1.0 KB below.
        assertEquals("File size: 2.0 KB", text(root, R.id.txt_video_file_size));

        details.findViewById(R.id.fab_add_new_download).performClick();
        assertPlayer(details, clip, 0);

        root = details(screen, videos, 1).findViewById(android.R.id.content);
        // With no metadata the duration and resolution views are hidden, so text returns null.
        assertNull(text(root, R.id.txt_video_duration));
        assertNull(text(root, R.id.txt_video_dimension));
        assertEquals("File size: 1.0 KB", text(root, R.id.txt_video_file_size));
    }

    /** Folder screen at API 28 (file scan): a dotted name keeps what follows its last dot, and a video renamed twice is handed back under its last name. */
    @Test
    @Config(sdk = 28)
    public void dottedNameRenamedTwiceIsHandedBack() throws Exception {
        // The name has several dots; each rename must keep only what follows the last one (mkv)
        // and replace the rest.
        video("My.Show.S01E02.mkv", 160, 120, 2000, 100);
        CollectionVideoListActivity screen = openFolder();
        RecyclerView videos = rows(screen, R.id.rv_videos_in_collection, 1);
        rename(videos, "c", R.string.file_renamed_to);
        rename(videos, "e", R.string.file_renamed_to);
        assertEquals("e.mkv", name(videos, 0));
        screen.onBackPressed();
        handBack(screen);
        assertEquals("e.mkv", name(rows(openFolder(), R.id.rv_videos_in_collection, 1), 0));
    }

    /** Opens the row's details and waits for its metadata. */
    private static VideoDetailedInfoActivity details(Activity screen, RecyclerView videos, int position) {
        menu(videos, position, "Information");
        VideoDetailedInfoActivity details = Robolectric.buildActivity(VideoDetailedInfoActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The progress indicator is hidden once the metadata has loaded, so the fields can be
        // read.
        AppTestSupport.waitFor(() -> details.findViewById(R.id.progress_indicator).getVisibility() == View.GONE);
        return details;
    }

    /** A video file in Movies with the metadata and middle frame the media framework reports (none for no duration). */
    private static File video(String name, int width, int height, long durationMs, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is zeros; only its length matters, since the details screen shows the
            // file size.
            out.write(new byte[size]);
        }
        String path = file.getPath();
        // No duration means the retriever has nothing for this path, as with an unreadable file.
        if (durationMs > 0) {
            ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "" + width);
            ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "" + height);
            ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "" + durationMs);
            // The frame time is in microseconds: durationMs × 500 is half the duration, so 2000 ms
            // gives 1,000,000 µs, the middle.
            ShadowMediaMetadataRetriever.addFrame(path, durationMs * 500, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }
        // Also listed in the fake media store, where the scan at API 29 and above finds it.
        FakeMediaStoreProvider.addVideo(path, size);
        return file;
    }

    /** Starts the app, opens the drawer's "Video Player" and taps the folder row. */
    private CollectionVideoListActivity openFolder() throws Exception {
        if (mMain == null) {
            // Only on the first call: the fake provider is installed under the MediaStore
            // authority, the permissions are granted, and the app is started before the first
            // scan.
            Robolectric.setupContentProvider(FakeMediaStoreProvider.class, MediaStore.AUTHORITY);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            mMain = AppTestSupport.startApp(null).get();
            AppStartTest.selectDrawerItem(mMain, R.id.nav_video_player);
        }
        // All videos live in Movies, so exactly one folder row is expected.
        row(rows(mMain, R.id.rv_video_collection_list, 1), 0).performClick();
        mFolderIntent = shadowOf(mMain).getNextStartedActivityForResult().intent;
        // The intent is parcelled first, so the folder screen gets only what survives
        // serialization.
        return Robolectric.buildActivity(CollectionVideoListActivity.class, parcelled(mFolderIntent)).setup().get();
    }

    private void handBack(Activity screen) {
        assertTrue(screen.isFinishing());
        // The result intent is parcelled as well, and the main screen is idled so it can act on
        // the result.
        shadowOf(mMain).receiveResult(mFolderIntent, shadowOf(screen).getResultCode(), parcelled(shadowOf(screen).getResultIntent()));
        AppTestSupport.idle();
    }

    /** A copy as another process gets it: the extras are serialized, not shared. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start after writing; otherwise reading would begin at the end of the
        // written data.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static void assertPlayer(Activity from, File video, int position) {
        // getNextStartedActivity takes the recorded intent off the queue, so each call checks a
        // single new start.
        Intent player = shadowOf(from).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getPath(), player.getStringExtra(StartActivityUtility.MEDIA_FOLDER_VIDEO_PATH));
        // The default of -1 makes a missing extra fail for any expected position.
        assertEquals(position, player.getIntExtra(StartActivityUtility.MEDIA_FOLDER_POSITION, -1));
    }

    /** Opens the row's popup and picks the item. */
    private static void menu(RecyclerView videos, int position, String title) {
        row(videos, position).findViewById(R.id.iv_action_more_options).performClick();
        AppTestSupport.clickPopupItem(title);
    }

    private static void rename(RecyclerView videos, String name, int toastRes) {
        // Always row 0, the video being renamed in both rename tests.
        menu(videos, 0, "Rename");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_rename_file_name)).setText(name);
        confirm();
        // Only the start of the toast is compared, so text after the string resource, such as a
        // new name, does not matter.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(videos.getContext().getString(toastRes)));
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles after the click so work posted by the dialog's handler has run before the next
        // check.
        AppTestSupport.idle();
    }

    private static RecyclerView rows(Activity activity, int id, int count) throws Exception {
        RecyclerView list = activity.findViewById(id);
        // Also waits for the adapter to exist; a count of 0 confirms an empty list.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // The list is measured and laid out to 2000 × 2000 pixels so a view holder exists for the
        // position before it is looked up.
        int size = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 2000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position) {
        return AppTestSupport.rowTexts(list, R.id.txt_video_file_name).get(position);
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Returns null for a hidden view, so tests can assert that a field is not shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

}
