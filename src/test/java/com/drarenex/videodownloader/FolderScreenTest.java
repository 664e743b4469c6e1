package com.drarenex.videodownloader;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenex.videodownloader.adapters.VideosInCollectionAdapter;
import com.drarenex.videodownloader.player.utils.PhoneVideoResumeUtility;
import com.drarenex.videodownloader.utils.StartActivityUtility;
import com.drarenex.videodownloader.views.IVVideoThumbView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * J7 folder screen and J8 video details, reached from the folder list of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderScreenTest {

    /** Stands in for the system media provider: one video row per file the test made. */
    public static class MediaProvider extends ContentProvider {
        static final ArrayList<File> sFiles = new ArrayList<>();

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_display_name", "date_added", "_data", "_size"});
            for (File f : sFiles) {
                cursor.addRow(new Object[]{sFiles.indexOf(f) + 1, f.getName(), 0, f.getPath(), f.length()});
            }
            return cursor;
        }
    }

    private NavigationMainActivity mMain;
    private Intent mFolderIntent;

    @Before
    public void clearMedia() {
        MediaProvider.sFiles.clear();
    }

    @Test
    public void folderScreenPlaysRenamesDeletesSharesLikesAndHandsBack() throws Exception {
        File a = video("a.mp4", 160, 120, 2000, 100);
        File b = video("b.mp4", 160, 120, 2000, 100);
        CollectionVideoListActivity screen = openFolder();
        RecyclerView videos = rows(screen, R.id.rv_videos_in_collection, 2);
        for (int i = 0; i < 2; i++) {
            IVVideoThumbView thumb = row(videos, i).findViewById(R.id.iv_preview_video);
            await(() -> thumb.getDrawable() != null);
        }
        row(videos, 1).performClick();
        assertPlayer(screen, b, 1);
        assertEquals(2, PhoneVideoResumeUtility.smCurMediaItem.getVideoList().size());
        PhoneVideoResumeUtility.setResumePos(b.getPath(), 5000);
        menu(videos, 1, R.id.action_play_from_start);
        assertEquals(0, PhoneVideoResumeUtility.getResumePos(b.getPath()));
        assertPlayer(screen, b, 1);

        menu(videos, 0, R.id.action_share_download);
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Uri shared = ((Intent) shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals(screen.getPackageName() + ".provider", shared.getAuthority());
        menu(videos, 0, R.id.action_add_liked);
        menu(videos, 1, R.id.action_add_liked);

        rename(videos, "b", R.string.this_filename_already_present);
        rename(videos, "", R.string.not_able_to_rename_file);
        rename(videos, "c", R.string.file_renamed_to);
        assertFalse(a.exists());
        assertEquals("c.mp4", name(videos, 0));
        menu(videos, 1, R.id.action_delete_download);
        confirm();
        assertFalse(b.exists());
        assertEquals(1, videos.getAdapter().getItemCount());

        screen.onBackPressed();
        handBack(screen);
        assertEquals("1 Video", text(row(rows(mMain, R.id.rv_video_collection_list, 1), 0), R.id.txt_no_of_video));

        CollectionVideoListActivity again = openFolder();
        videos = rows(again, R.id.rv_videos_in_collection, 1);
        assertEquals("c.mp4", name(videos, 0));
        menu(videos, 0, R.id.action_delete_download);
        confirm();
        again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        handBack(again);
        rows(mMain, R.id.rv_video_collection_list, 0);

        drawer(R.id.nav_favourite_videos);
        RecyclerView liked = rows(mMain, R.id.recycle_view_browser_history_list, 2);
        String names = name(liked, 0) + name(liked, 1);
        assertTrue(names, names.contains("a.mp4") && names.contains("b.mp4"));
    }

    @Test
    public void detailsScreenShowsMetadataAndPlays() throws Exception {
        File clip = video("clip.mp4", 1280, 720, 3725000, 2048);
        CollectionVideoListActivity screen = openFolder();
        menu(rows(screen, R.id.rv_videos_in_collection, 1), 0, R.id.action_information);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        VideoDetailedInfoActivity details = Robolectric.buildActivity(VideoDetailedInfoActivity.class, intent).setup().get();
        await(() -> details.findViewById(R.id.progress_indicator).getVisibility() == View.GONE);
        View root = details.findViewById(android.R.id.content);

        assertEquals("clip.mp4", ((Toolbar) details.findViewById(R.id.toolbar)).getTitle());
        assertEquals(clip.getPath(), ((IVVideoThumbView) details.findViewById(R.id.iv_video_preview)).getImageUrl());
        assertEquals(clip.getPath(), text(root, R.id.txt_video_source_path));
        assertEquals("1:02:05", text(root, R.id.txt_video_duration));
        assertEquals("Resolution: 720 X 1280", text(root, R.id.txt_video_dimension));
        assertEquals("File size: 2.0 KB", text(root, R.id.txt_video_file_size));

        details.findViewById(R.id.fab_add_new_download).performClick();
        assertPlayer(details, clip, 0);
    }

    /** A video file in Movies with the metadata and middle frame the media framework reports. */
    private static File video(String name, int width, int height, long durationMs, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addFrame(path, durationMs * 500, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        MediaProvider.sFiles.add(file);
        return file;
    }

    /** Starts the app, opens the drawer's "Video Player" and taps the folder row. */
    private CollectionVideoListActivity openFolder() throws Exception {
        if (mMain == null) {
            Robolectric.setupContentProvider(MediaProvider.class, "media");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
            mMain = AppTestSupport.startApp(null).get();
            drawer(R.id.nav_video_player);
        }
        row(rows(mMain, R.id.rv_video_collection_list, 1), 0).performClick();
        mFolderIntent = shadowOf(mMain).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CollectionVideoListActivity.class, parcelled(mFolderIntent)).setup().get();
    }

    private void drawer(int itemId) {
        ((NavigationView) mMain.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        AppTestSupport.idle();
    }

    private void handBack(Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(mMain).receiveResult(mFolderIntent, shadowOf(screen).getResultCode(), parcelled(shadowOf(screen).getResultIntent()));
        AppTestSupport.idle();
    }

    /** A copy as another process gets it: the extras are serialized, not shared. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static void assertPlayer(Activity from, File video, int position) {
        Intent player = shadowOf(from).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getPath(), player.getStringExtra(StartActivityUtility.MEDIA_FOLDER_VIDEO_PATH));
        assertEquals(position, player.getIntExtra(StartActivityUtility.MEDIA_FOLDER_POSITION, -1));
    }

    /** Opens the row's popup and picks the item, as its menu would. */
    private static void menu(RecyclerView videos, int position, int itemId) {
        View row = row(videos, position);
        row.findViewById(R.id.iv_action_more_options).performClick();
        ((VideosInCollectionAdapter.ViewHolder) videos.getChildViewHolder(row)).onMenuItemClick(new RoboMenuItem(itemId));
        AppTestSupport.idle();
    }

    private static void rename(RecyclerView videos, String name, int toastRes) {
        menu(videos, 0, R.id.action_rename_video);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_rename_file_name)).setText(name);
        confirm();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(videos.getContext().getString(toastRes)));
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    private static RecyclerView rows(Activity activity, int id, int count) throws Exception {
        RecyclerView list = activity.findViewById(id);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        int size = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 2000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position) {
        return text(row(list, position), R.id.txt_video_file_name);
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Waits for background work (scan, thumbnails, tasks), running what it posts. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int t = 0; t < 500 && !condition.getAsBoolean(); t++) {
            Thread.sleep(10);
            AppTestSupport.idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
