/*
 * At API 28 it checks two things. First, the main screen shows no section until the write
 * permission is granted and reported back through onRequestPermissionsResult. Second, the video
 * scan walks external storage and groups video files by folder, skipping non-video files and
 * folders marked with .nomedia.
 */
package com.drarenex.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.drarenex.videodownloader.fragment.VideoDownloadListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * API 28: the write permission gates the sections, and the video scan walks the storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 28)
public class LegacyStorageTest {

    @Test
    public void noSectionUntilStoragePermissionIsGranted() {
        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        assertNull(AppStartTest.section(activity));
        // The screen must have asked for the permission with request code 11, the code then passed
        // back by hand below.
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is recorded in the shadow first and the callback is then invoked as the system
        // would call it, so both the permission check and the result agree.
        activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppTestSupport.idle();
        assertTrue(AppStartTest.section(activity) instanceof VideoDownloadListFragment);
    }

    @Test
    public void storageScanGroupsVideoFilesInFolders() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        writeFile(new File(root, "Movies/one.mp4"));
        // An upper-case extension must still count as a video.
        writeFile(new File(root, "Movies/two.MKV"));
        writeFile(new File(root, "Movies/notes.txt"));
        writeFile(new File(root, "DCIM/Camera/three.3gp"));
        // Hidden holds a video but also a .nomedia file, so this folder must not appear.
        writeFile(new File(root, "Hidden/four.mp4"));
        writeFile(new File(root, "Hidden/.nomedia"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        NavigationMainActivity activity = AppTestSupport.startApp(null).get();
        AppStartTest.selectDrawerItem(activity, R.id.nav_video_player);
        shadowOf(activity).clickMenuItem(R.id.action_arrange_name);
        RecyclerView folders = activity.findViewById(R.id.rv_video_collection_list);
        // Sorted by name, Camera precedes Movies; each folder is named by its last path segment,
        // not its full path.
        AppTestSupport.waitFor(() -> Arrays.asList("Camera", "Movies").equals(AppTestSupport.rowTexts(folders, R.id.txt_video_file_name)));
        // Camera holds 1 video and Movies 2, checking both the singular and plural labels.
        assertEquals(Arrays.asList("1 Video", "2 Videos"), AppTestSupport.rowTexts(folders, R.id.txt_no_of_video));
    }

    private static void writeFile(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // Three bytes so the files are not empty.
            outputStream.write(new byte[]{1, 2, 3});
        }
    }
}
