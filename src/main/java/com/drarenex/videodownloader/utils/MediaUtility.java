/*
 * Finds videos on the device, either by walking mounted storage folders or by querying MediaStore,
 * and groups the flat list into per-folder collections sorted by VideoCollectionComparator. The
 * folder walk stores its flat list and folder list in static fields, and
 * getCachedVideoDirectoryData hands back the folder list; the MediaStore query and getVideoFolders
 * leave those fields untouched. An optional IPartialVideoList gets the growing list after each
 * video and can stop either scan by returning false. A separate helper formats millisecond
 * durations as clock or short text strings.
 */
package com.drarenex.videodownloader.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.drarenex.videodownloader.comparator.VideoCollectionComparator;
import com.drarenex.videodownloader.comparator.VideoFileComparator;
import com.drarenex.videodownloader.config.UserPreferedSettingsInfo;
import com.drarenex.videodownloader.filters.VideoSubTitleFilters;
import com.drarenex.videodownloader.listeners.IPartialVideoList;
import com.drarenex.videodownloader.media.Media;
import com.drarenex.videodownloader.player.entity.PhoneVideoFileData;
import com.drarenex.videodownloader.player.entity.VideoCollectionData;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class MediaUtility {

    /**
     * Accepts non-hidden folders whose lowercased full path is not in Media.FOLDER_BLACKLIST, and
     * non-hidden entries whose extension, taken from the last dot and including it, is in
     * Media.VIDEO_EXTENSIONS; e.g. "Clip.MP4" yields ".mp4". Names without a dot are rejected.
     */
    private static class MediaItemFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            if (!pathname.isHidden()) {
                if (pathname.isDirectory() &&
                        !Media.FOLDER_BLACKLIST.contains( pathname.getPath().toLowerCase( Locale.ENGLISH ) )
                ) {
                    return true;
                }

                String name = pathname.getName().toLowerCase( Locale.ENGLISH );
                int p = name.lastIndexOf( "." );
                if (p != -1) {
                    String ext = name.substring( p );
                    if (Media.VIDEO_EXTENSIONS.contains( ext )) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Flat, sorted video list from the last getVideoFiles call; replaced on every call.
     */
    private static ArrayList<PhoneVideoFileData> smVideoList;
    /**
     * Folder list from the last getMediaFolders call; stays null until that method has run.
     */
    private static ArrayList<VideoCollectionData> smVideoCollectionDataList;

    /**
     * Returns the folder list of the last scan, or null if no scan was done yet.
     */
    public static ArrayList<VideoCollectionData> getCachedVideoDirectoryData() {
        return smVideoCollectionDataList;
    }

    /**
     * Converts the video files found into directories such that each
     * directory contains all the files presented in it.
     *
     * @param videoFiles The video file data
     * @return sorted list of directories with their video files, or null if videoFiles is null
     */
    private static ArrayList<VideoCollectionData> fromVideoListToDirectory(ArrayList<PhoneVideoFileData>
                                                                                   videoFiles) {
        if(videoFiles != null){
            ArrayList<VideoCollectionData> directories = new ArrayList<>();
            for (int l = 0; l < videoFiles.size(); l++) {
                PhoneVideoFileData item = videoFiles.get(l);
                // "Hide downloaded videos" leaves out the videos in the download location.
                if (UserPreferedSettingsInfo.isHideDownloadedVideo() && UserPreferedSettingsInfo.getDownloadLocation().equals(item.getParent())) {
                    continue;
                }

                // use parent name as directory
                String parentName = item.getParent();
                if (TextUtils.isEmpty(parentName)) {
                    // Set directory name as "Video Files" for unknown
                    addFileToFolder(directories, "Video Files", item);
                } else {
                    // Only the last path segment is passed as the folder name; whether same-named
                    // folders in different places merge depends on how VideoCollectionData
                    // compares entries.
                    addFileToFolder(directories, getFileName(parentName), item);
                }
            }
            // Sorting happens once after every file has been placed, so folder order comes only
            // from VideoCollectionComparator.
            Collections.sort(directories, new VideoCollectionComparator());
            return directories;
        }
        return null;
    }

    private static void addFileToFolder(ArrayList<VideoCollectionData> directories, String dir
            , PhoneVideoFileData fileData) {

        // Taken from the file's parent folder; a missing folder or null path gives 0.
        long lastModified = getLastModifiedDate(fileData.getParent());
        // A probe entry with no list is built only to find a matching folder through indexOf,
        // which relies on VideoCollectionData's equality.
        int index = directories.indexOf(new VideoCollectionData(dir, null, lastModified)); // folder index
        if (index > -1) {
            VideoCollectionData videoDirectoryItem = directories.get(index);
            if(videoDirectoryItem != null && videoDirectoryItem.getVideoList() != null){
                videoDirectoryItem.getVideoList().add(fileData);
                videoDirectoryItem.setNoOfVideos();
            }else{
                ArrayList<PhoneVideoFileData> phoneVideoFileData = new ArrayList<>();
                phoneVideoFileData.add(fileData);
                directories.add(new VideoCollectionData(dir, phoneVideoFileData, lastModified));
            }
        } else {
            ArrayList<PhoneVideoFileData> phoneVideoFileData = new ArrayList<>();
            phoneVideoFileData.add(fileData);
            directories.add(new VideoCollectionData(dir, phoneVideoFileData, lastModified));
        }
    }

    /**
     * Returns the text after the last '/', e.g. "/storage/emulated/0/Movies" gives "Movies"; a
     * path with no slash or only a leading one (p <= 0) falls back to "Video Files", and a
     * trailing slash gives an empty name.
     */
    private static String getFileName(String path) {
        try {
            int p = path.lastIndexOf("/");
            if (p > 0) {
                return path.substring(p + 1, path.length());
            }
        } catch (Exception ex) {

        }
        return "Video Files";
    }

    /**
     * Gets the subtitle file for a video file.
     *
     * @param videoFile The video file
     * @return Subtitle file, or null to mean no subtitle
     * found for video.
     */
    private static File getSubtitle(File videoFile, VideoSubTitleFilters fileFilter) {
        // Lists the video's folder with the subtitle filter; a lone match is taken whatever its
        // name, otherwise the first file whose Media.getFileName value equals or contains the
        // video's, ignoring case, is returned. Any exception ends the search with null.
        try {
            File videoFileDir = videoFile.getParentFile();
            if (videoFileDir != null && videoFileDir.isDirectory()) {
                File[] list = videoFileDir.listFiles(fileFilter);
                if (list != null && list.length == 1) {
                    return list[0];
                } else {
                    //multiple matching subtitles. Check which file name match this video.
                    for (int k = 0; k < list.length; k++) {
                        File file = list[k];

                        // Match an equal name or a name containing the video's name.
                        String subtitleFileName = Media.getFileName(file);
                        String videoFileName = Media.getFileName(videoFile);
                        if (subtitleFileName != null && videoFileName != null &&
                                (subtitleFileName.equalsIgnoreCase(videoFileName)
                                        || subtitleFileName.toLowerCase().contains(videoFileName.toLowerCase()))) {
                            return file;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * File.lastModified gives 0 for a path that does not exist, and a null path throws inside the
     * try, so both cases return 0.
     */
    private static long getLastModifiedDate(String path) {
        try {
            File f = new File(path);
            return f.lastModified();
        } catch (Exception ex) {

        }
        return 0;
    }

    /**
     * Reads the primary external volume through MediaStore, then sorts the videos in the chosen
     * order as the file scan does. Any exception, including a null cursor or a path without '/',
     * ends the scan. Rows read so far are still sorted, grouped and returned.
     */
    public static ArrayList<VideoCollectionData> getContentUriMediaFolders(Context context, IPartialVideoList iPartialVideoList) {
        ArrayList<PhoneVideoFileData> videoFiles = new ArrayList<>();
        Cursor cursor = null;
        try {
            // VOLUME_EXTERNAL_PRIMARY exists from API level 29, so this query reads only the
            // primary external volume.
            Uri uri = MediaStore.Video.Media.getContentUri( MediaStore.VOLUME_EXTERNAL_PRIMARY );
            String[] projection = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.SIZE
            };
            // The DESC date order only sets the order in which the listener sees rows; the final
            // list is re-sorted below.
            cursor = context.getContentResolver().query(
                    uri,
                    projection,
                    null,
                    null,
                    MediaStore.Video.Media.DATE_ADDED + " DESC");

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and an empty list is grouped.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // getColumnIndexOrThrow throws if a column is missing, which lands in the catch
                // and ends the scan.
                int idColumnIndex = cursor.getColumnIndexOrThrow( MediaStore.Video.Media._ID );
                int dateAddedColumnIndex = cursor.getColumnIndexOrThrow( MediaStore.Video.Media.DATE_ADDED );
                int nameColumnIndex = cursor.getColumnIndexOrThrow( MediaStore.Video.Media.DISPLAY_NAME );
                int pathColumnIndex = cursor.getColumnIndexOrThrow( MediaStore.Video.Media.DATA );
                int sizeColumnIndex = cursor.getColumnIndexOrThrow( MediaStore.Video.Media.SIZE );

                long id = cursor.getLong(idColumnIndex);
                String path = cursor.getString(pathColumnIndex);
                String name = cursor.getString(nameColumnIndex);
                long size = cursor.getLong(sizeColumnIndex);
                long dateAdded = cursor.getLong(dateAddedColumnIndex);

                // The per-row URI is built on EXTERNAL_CONTENT_URI from the row id, not on the
                // queried volume URI.
                Uri videoUri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        id);

                // Unlike the folder walk, rows carry their MediaStore id and content URI and never
                // a subtitle path.
                videoFiles.add( new PhoneVideoFileData( id, videoUri.toString(), name, path, getParent(path), null, size, dateAdded ) );

                // the listener may ask to stop the scan
                if (iPartialVideoList != null && !iPartialVideoList.onVideoObtained( videoFiles )) {
                    // Breaking here still reaches the sort and grouping below, unlike the folder
                    // walk, which returns its partial list unsorted and ungrouped.
                    break;
                }

                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Re-sorting with VideoFileComparator makes this path order videos the same way as the
        // folder walk.
        Collections.sort( videoFiles, new VideoFileComparator());
        return fromVideoListToDirectory( videoFiles );
    }

    private static String getParent(String path) {
        return path.substring(0, path.lastIndexOf("/"));
    }

	/**
	 * Runs the folder walk, then groups and caches the result; both static lists are replaced on
	 * each call.
	 */
	public static ArrayList<VideoCollectionData> getMediaFolders(Context context, IPartialVideoList iPartialVideoList) {

		ArrayList<PhoneVideoFileData> list = getVideoFiles( context, iPartialVideoList);
		if (list != null) {
            smVideoCollectionDataList = fromVideoListToDirectory( list );
			return smVideoCollectionDataList;
		}
		return null;
	}

	public static ArrayList<PhoneVideoFileData> getVideoFiles(Context context, IPartialVideoList iPartialVideoList) {
		smVideoList = getAllVideoFiles(context, iPartialVideoList);
		return smVideoList;
	}

	/**
	 * Walks every existing mounted media folder, records each accepted video file with its
	 * subtitle path, and returns the list sorted by VideoFileComparator.
	 */
	private static ArrayList<PhoneVideoFileData> getAllVideoFiles(Context context, IPartialVideoList iPartialVideoList) {
		Stack<File> directoryStack = new Stack<>();
		HashSet<String> directorySet = new HashSet<>();
		List<File> mediaDirectories = new ArrayList<>();

		// check mounted media storage
		for (String mediaDirectory : Utility.getMediaDirectories( context )) {
			File file = new File( mediaDirectory );
            if (file.exists()) {
                mediaDirectories.add( file );
            }
		}

		directoryStack.addAll( mediaDirectories );
		MediaItemFilter filter = new MediaItemFilter();
        VideoSubTitleFilters subTitleFilter = new VideoSubTitleFilters();
        ArrayList<PhoneVideoFileData> videoFiles = new ArrayList<>();
		// Although a Stack, folders are taken from the front (index 0) while new ones are pushed
		// at the end, so folders are visited first-in first-out, level by level.
		while (!directoryStack.isEmpty()) {
			File directory = directoryStack.firstElement();
			directoryStack.remove(0);

			// skip system pseudo file systems
			String path = directory.getAbsolutePath();
			// Checked on the absolute path before symlinks are resolved.
			if (path.startsWith( "/proc/" ) || path.startsWith( "/sys/" ) || path.startsWith( "/dev/" )) {
				continue;
			}

			try {
				// for every symlink (sdcard is for example) only scan once
				path = directory.getCanonicalPath();
			} catch (IOException ex) {

			}

			// The canonical path is the key, or the absolute path when resolving fails, so a
			// folder reached through two links is scanned once.
			if (directorySet.contains( path )) {
				continue;
			}
			directorySet.add( path );

			// if a .nomedia file exists, skip the directory
			// unless such directories are included in the settings
			File noMediaFile = new File( path + "/.nomedia" );
			if (noMediaFile.exists()) {
                if (!Settings.isIncludeNoMedia()) {
                    continue;
                }
			}

			try {
				// listFiles returns null when the folder cannot be read, and such folders are
				// skipped.
				File[] files = directory.listFiles( filter );
				if (files == null)
					continue;

				for (File file : files) {
					if (file.isFile()) {
                        File sub = getSubtitle(file, subTitleFilter);
                        String subPath = (sub != null) ? sub.getPath() : null;
                        // Id -1 and a null content URI mark entries found by the folder walk
                        // rather than by MediaStore.
                        videoFiles.add(new PhoneVideoFileData(-1, null, file.getName(), file.getPath(), file.getParent(), subPath, file.length(), file.lastModified()));
                        // the listener may ask to stop the scan; the partial list is returned unsorted
                        if (iPartialVideoList != null && !iPartialVideoList.onVideoObtained( videoFiles )) {
                            return videoFiles;
                        }
					} else if (file.isDirectory()) {
						directoryStack.push(file);
					}
				}
			} catch (Exception ex) {
			}
		}

		// Reached only when the walk ends without the listener stopping it.
		Collections.sort( videoFiles, new VideoFileComparator());
		return videoFiles;
	}

	/**
	 * Groups a caller-supplied list without touching the cached folder list; null in gives null
	 * out.
	 */
	public static ArrayList<VideoCollectionData> getVideoFolders(ArrayList<PhoneVideoFileData> videoFiles) {
        if(videoFiles != null) {
            return fromVideoListToDirectory(videoFiles);
        }
        return null;
    }

    /**
     * Clock style, e.g. 65000 gives "1:05".
     */
    public static String millisToString(long millis) {
        return millisToString(millis, false);
    }

    /**
     * Splits the absolute value into whole seconds, minutes and hours, then prefixes "-" for
     * negatives; e.g. 3723000 gives 3723 s, then 3 s, 2 min and 1 h, so "1:02:03", or "1h02min" in
     * text mode.
     */
    private static String millisToString(long millis, boolean text) {
        boolean negative = millis < 0;
        int millisPerSecond = 1000;

        millis = Math.abs(millis);

        millis /= millisPerSecond;
        int seconds = (int) (millis % 60);
        millis /= 60;
        int minutes = (int) (millis % 60);
        millis /= 60;
        // Hours are not wrapped at 24, so 90000000 ms gives "25:00:00".
        int hours = (int) millis;

        String time;
        // A US-locale format with pattern "00" pads minutes and seconds to two ASCII digits,
        // whatever the device locale.
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        // Text mode drops the smaller units: with hours it shows hours and minutes, with minutes
        // only minutes, otherwise seconds alone, e.g. "45s".
        if (text) {
            if (hours > 0) {
                time = (negative ? "-" : "") + hours + "h" + format.format(minutes) + "min";
            } else if (minutes > 0) {
                time = (negative ? "-" : "") + minutes + "min";
            } else {
                time = (negative ? "-" : "") + seconds + "s";
            }
        } else {
            if (hours > 0) {
                time = (negative ? "-" : "") + hours + ":" + format.format(minutes) + ":" + format.format(seconds);
            } else {
                time = (negative ? "-" : "") + minutes + ":" + format.format(seconds);
            }
        }
        return time;
    }

}
