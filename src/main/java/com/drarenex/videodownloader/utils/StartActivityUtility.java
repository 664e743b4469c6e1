/*
 * Builds explicit intents that open the app's screens (settings, browser, player, folder video
 * list, video details, history, bookmarks, login and a file picker) and starts them. Where the
 * caller is an Activity, most helpers use startActivityForResult with this class's request codes,
 * so the result returns to that caller. The string constants are extra keys that the launching
 * code and the receiving screen must both use. Before the player opens for a phone video, the
 * collection is stored in the shared static PhoneVideoResumeUtility.smCurMediaItem.
 * handleFileChooser first asks which storage root to browse, then hands that root to a file or
 * folder picker.
 */
package com.drarenex.videodownloader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.nononsenseapps.filepicker.FilePickerActivity;
import com.drarenex.videodownloader.CollectionVideoListActivity;
import com.drarenex.videodownloader.LiveVideoLoadingActivity;
import com.drarenex.videodownloader.LoginActivity;
import com.drarenex.videodownloader.PlayerActivity;
import com.drarenex.videodownloader.SettingsActivity;
import com.drarenex.videodownloader.VideoDetailedInfoActivity;
import com.drarenex.videodownloader.VideoPlayerActivity;
import com.drarenex.videodownloader.WebBrowserActivity;
import com.drarenex.videodownloader.WebHistoryListActivity;
import com.drarenex.videodownloader.config.UserPreferedSettingsInfo;
import com.drarenex.videodownloader.player.entity.FavouriteVideoData;
import com.drarenex.videodownloader.player.entity.PhoneVideoFileData;
import com.drarenex.videodownloader.player.entity.VideoCollectionData;
import com.drarenex.videodownloader.player.utils.PhoneVideoResumeUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Only static helpers; the class keeps no instance state.
 */
public class StartActivityUtility {
	/**
	 * Request codes passed to startActivityForResult; the caller's onActivityResult compares the
	 * returned code with these values.
	 */
	public static final int REQUEST_CODE_BROWSER_ACTIVITY = 200;
	public static final int REQUEST_CODE_FOLDER_VIDEO_ACTIVITY = 201;
	
	public static final int LAUNCH_LOGIN_ACTIVITY = 303;
	public static final int REQEST_LOCK_SCREEN = 304;
	public static final int LAUNCH_HISTORY_ACTIVITY = 305;
	
	public static final String LOGIN_PASSWORD_SET = "login_password_set";
	public static final String LOGIN_SUCESSFULL = "login_sucessfull";
	
	public static final String STARTED_VIDEO_PLAYER = "StartActivityUtility.mStartedVideoPlayback";
	public static final String PLAYER_HEADERS = "StartActivityUtility.player_headers";
	
	private static final int REQUEST_CODE_SETTINGS_ACTIVITY = 201;
	
	/**
	 * Extra key for the stream or web URL the player loads; isPlayingIntentReceived also reads it
	 * from incoming intents.
	 */
	public static final String DEFAULT_VIDEO_URL_EXTRA = "data_url";
	
	public static final String DOWNLOAD_IN_PROGRESS = "download_in_progress";
	
	public static final String IS_USE_OK_HTTP_LIBRARY = "is_use_ok_http_library";

	public static final String VIDEO_EXTRA = "VIDEO_EXTRA";

	public static final String FOLDER_UPDATED_VIDEOS_EXTRA = "FOLDER_UPDATED_VIDEOS_EXTRA";
	public static final String FOLDER_DELETED_VIDEOS_EXTRA = "FOLDER_DELETED_VIDEOS_EXTRA";
	public static final String MEDIA_FOLDER_VIDEO_PATH = "MEDIA_FOLDER_VIDEO_PATH";
	public static final String MEDIA_FOLDER_SUBTITLE_PATH = "MEDIA_FOLDER_SUBTITLE_PATH";
	public static final String MEDIA_FOLDER_POSITION = "MEDIA_FOLDER_POSITION";
	/**
	 * Key under which the whole VideoCollectionData is passed to the folder video list screen.
	 */
	public static final String MEDIAL_FOLDER_EXTRA = "mediaitems";
	
	public static final  String IS_DISPLAY_BOOKMARK = "IS_DISPLAY_BOOKMARK";
	
	/**
	 * An Activity context opens settings for a result; any other Context can only start it
	 * plainly, and no result comes back.
	 */
	public static void showSettings(Context context) {		
		Intent intent = new Intent();		
		intent.setClass(context, SettingsActivity.class);		
		if ( ( context instanceof Activity) ) {
			( (Activity) context ).startActivityForResult(intent, REQUEST_CODE_SETTINGS_ACTIVITY);
		} else {
			context.startActivity(intent);
		}
	}
	
	public static void startBrowserActivity(FragmentActivity activity , String url) {
		startBrowserActivity(activity, url, false);
	}
	
	/**
	 * A null url leaves EXTRA_TEXT out entirely, so the browser sees no extra rather than a null
	 * value; IS_SHOW_HELP is always set.
	 */
	public static void startBrowserActivity(FragmentActivity activity, String url, boolean show_help) {
		Intent intent = new Intent();
		if (url != null) {
			intent.putExtra(Intent.EXTRA_TEXT, url);
		}
		intent.putExtra("IS_SHOW_HELP", show_help);
		intent.setClass(activity, WebBrowserActivity.class);
		activity.startActivityForResult(intent, REQUEST_CODE_BROWSER_ACTIVITY);	
	}
	
	/**
	 * Passes the collection as a single extra and uses the same Activity versus plain-Context
	 * split as showSettings.
	 */
	public static void launchFolderVideodActivity(Context context, VideoCollectionData videoData) {
		Intent intent = new Intent();
	
		intent.putExtra(MEDIAL_FOLDER_EXTRA, videoData);
		intent.setClass(context, CollectionVideoListActivity.class);
		if ( ( context instanceof Activity) ) {
			( (Activity) context ).startActivityForResult(intent, REQUEST_CODE_SETTINGS_ACTIVITY);
		} else {
			context.startActivity(intent);
		}
	}
	
	/**
	 * Favourites are opened by URL, and the subtitle path is put even when it is null.
	 */
	public static void startPlayerActivity(Context context, FavouriteVideoData favData) {
		Intent intent = new Intent();
		intent.putExtra(DEFAULT_VIDEO_URL_EXTRA, favData.getUrl());
		intent.putExtra(MEDIA_FOLDER_SUBTITLE_PATH, favData.getSubTitlePath());
		intent.setClass(context, PlayerActivity.class);		
		context.startActivity(intent);
	}
	
	/**
	 * download_in_progress is put only when true, so the player finds the extra missing rather
	 * than false. An adPos of -1 means no banner position: adPos 2 puts INTENT_EXTRA_BANNER_AD_POS
	 * = 2, while adPos -1 puts nothing.
	 */
	public static void launchPlayer(Context context, String url , Bundle headers , boolean is_use_internal_player , int adPos, boolean download_in_progress) {
		Intent intent = new Intent();
		intent.putExtra(DEFAULT_VIDEO_URL_EXTRA, url);
		intent.setClass(context, PlayerActivity.class);		
		if ( headers != null) {
			intent.putExtra(PLAYER_HEADERS, headers);
		}
		
		intent.putExtra(IS_USE_OK_HTTP_LIBRARY, is_use_internal_player);
		
		if ( download_in_progress ) {
			intent.putExtra(DOWNLOAD_IN_PROGRESS, download_in_progress);
		}
		if ( adPos != -1)
			intent.putExtra("INTENT_EXTRA_BANNER_AD_POS", adPos);
		context.startActivity(intent);
	}
	
	/**
	 * Builds the same intent as the six-argument launchPlayer, except the download flag is never
	 * put.
	 */
	public static void launchPlayer(Context context, String url , Bundle headers , boolean is_use_internal_player , int adPos) {
		Intent intent = new Intent();
		intent.putExtra(DEFAULT_VIDEO_URL_EXTRA, url);
		intent.setClass(context, PlayerActivity.class);		
		if ( headers != null) {
			intent.putExtra(PLAYER_HEADERS, headers);
		}
		
		intent.putExtra(IS_USE_OK_HTTP_LIBRARY, is_use_internal_player);
		
		if ( adPos != -1)
			intent.putExtra("INTENT_EXTRA_BANNER_AD_POS", adPos);
		context.startActivity(intent);
	}
	
	public static void startPlayerActivity(Context context, PhoneVideoFileData file , int pos, VideoCollectionData collectionData) {
		// Only the path, subtitle and position travel in the intent, so the player reaches the
		// collection through this static; each call overwrites it, and the last launch wins.
		PhoneVideoResumeUtility.smCurMediaItem = collectionData;
		Intent intent = new Intent();
		intent.putExtra(MEDIA_FOLDER_VIDEO_PATH, file.getPath());
		String subTitlePath = file.getSubTitlePath();
		// A null or empty subtitle path leaves the subtitle extra out.
		if ( subTitlePath != null && !TextUtils.isEmpty(subTitlePath)) {
			intent.putExtra(MEDIA_FOLDER_SUBTITLE_PATH, file.getSubTitlePath());
		}
		intent.putExtra(MEDIA_FOLDER_POSITION, pos);
		intent.setClass(context, PlayerActivity.class);	
		context.startActivity(intent);
	}
	
	public static void launchVideoDetails(Context context , PhoneVideoFileData file) {
		Intent intent = new Intent();
		intent.putExtra(VIDEO_EXTRA, file);
		intent.setClass(context, VideoDetailedInfoActivity.class);	
		context.startActivity(intent);
	}
	
	public static final int FILE_CODE = 101;
	/**
	 * If the SD card lookup returns null, no dialog is shown and the picker opens straight at the
	 * download location. Otherwise a dialog lists Internal Memory first, then the other roots. The
	 * tapped index is used to read list, so list and sdCardListArray must grow in step. isFile
	 * chooses a file picker over a folder picker.
	 */
	public static void handleFileChooser(final Activity context , final int inRequestCode , final boolean isFile) {
		HashSet<String> paths =  Utility.getExternalSdCardPath();
		final ArrayList<String> list = new ArrayList<String>();
		if ( paths != null ) {
			int count = 0;			
			ArrayList<String> sdCardListArray = new ArrayList<String>();
			final String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			if ( defaultPath != null ) {
				list.add(defaultPath);
				sdCardListArray.add("Internal Memory");
			}
		
			Iterator<String> iterator = paths.iterator();
			while (iterator.hasNext()) {
				String path = iterator.next();
				// A root is added only when defaultPath is non-null and differs from it ignoring
				// case, which keeps internal storage from appearing twice.
				if ( defaultPath != null && !path.equalsIgnoreCase(defaultPath)) {
					list.add(path);
					// Numbering starts from the second card: the first extra root is "External
					// SDCard", the second "External SDCard 1", the third "External SDCard 2".
					sdCardListArray.add("External SDCard" + (count == 0 ? "" : " "+count));
					count++;
				}
			}
			
			sdCardListArray.trimToSize();
			// setItems takes an array, so the labels are copied out of the list.
			final CharSequence[] items = new CharSequence[sdCardListArray.size()]; 
			
			for (int i = 0; i < sdCardListArray.size(); i++) { 
				items[i] = sdCardListArray.get(i);
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    // item is the tapped row, which is also the index into list because both lists
			    // were filled together.
			    public void onClick(DialogInterface dialog, int item) {
			    	if ( isFile ) {
			    		launchSubtitleFileSelector(context , list.get(item), inRequestCode);
			    	} else {
			    		launchFileSelector(context,list.get(item), inRequestCode);
			    	}
			    }
			});
			builder.setCancelable(true);
			builder.setTitle("Select Memory Drive");
			builder.create().show();	
		} else {
			String downloadPath = UserPreferedSettingsInfo.getDownloadLocation();
			if ( isFile ) {
	    		launchSubtitleFileSelector(context,downloadPath, inRequestCode);
	    	} else {
	    		launchFileSelector(context,downloadPath, inRequestCode);
	    	}
		}
	}
	
	/**
	 * MODE_DIR lets the user pick one folder and create folders. The choice returns to the
	 * caller's onActivityResult under inRequestCode.
	 */
	private static void launchFileSelector(Activity context ,String startPath, final int inRequestCode) {
		Intent i = new Intent(context, FilePickerActivity.class);
		i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
		i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);
		i.putExtra("nononsense.intent.MODE", FilePickerActivity.MODE_DIR);
		i.putExtra("nononsense.intent.START_PATH", startPath);
		context.startActivityForResult(i, inRequestCode);
	}
	
	/**
	 * Same as launchFileSelector, but MODE_FILE returns a single file instead of a folder.
	 */
	private static void launchSubtitleFileSelector(Activity context ,String startPath, final int inRequestCode) {
		Intent i = new Intent(context, FilePickerActivity.class);
		i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
		i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);
		i.putExtra("nononsense.intent.MODE", FilePickerActivity.MODE_FILE);
		i.putExtra("nononsense.intent.START_PATH", startPath);
		context.startActivityForResult(i, inRequestCode);
	}
	
	public static void showHistoryActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, WebHistoryListActivity.class);
		activity.startActivityForResult(intent, LAUNCH_HISTORY_ACTIVITY);
	}
	
	/**
	 * Opens the same screen as history; IS_DISPLAY_BOOKMARK set to true switches it to bookmarks,
	 * and results share LAUNCH_HISTORY_ACTIVITY.
	 */
	public static void showBookmarkActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, WebHistoryListActivity.class);
		intent.putExtra(IS_DISPLAY_BOOKMARK, true);
		activity.startActivityForResult(intent, LAUNCH_HISTORY_ACTIVITY);
	}
	
	/**
	 * ACTION_VIEW lets the system pick a handler. Any exception, such as no app handling the URI,
	 * is caught and ignored, so the caller gets no signal.
	 */
	public static void showLinkInExternalBrowser(Context compatActivity, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
			compatActivity.startActivity(intent);
		} catch (Exception ex) {
			
		}
	}
	
	public static void showLoginScreen(Activity context, int requestCode ) {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		context.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Without an explicit request code, the result comes back under LAUNCH_LOGIN_ACTIVITY.
	 */
	public static void showLoginScreen(Activity context ) {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		context.startActivityForResult(intent, LAUNCH_LOGIN_ACTIVITY);
	}

	/**
	 * getLaunchIntentForPackage returns null when the package has no launch entry; starting that
	 * null intent throws, which lands in the catch and returns false.
	 */
	public static boolean openApp(Activity activity, String packageName , boolean showErrorMsgIfAppNotFound) {
		try {
			Intent app = activity.getPackageManager().getLaunchIntentForPackage(packageName);
			activity.startActivity(app);
			return true;
		} catch (Exception ex) {
			if ( showErrorMsgIfAppNotFound ) {
				Toast.makeText(activity, "Sorry, No app found", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	}

	public static boolean isPlayingIntentReceived(Activity context, Intent intent) {
		try {
			String url = intent.getStringExtra(DEFAULT_VIDEO_URL_EXTRA);
			if ( url != null && url.startsWith("mmsh") ) {
				launchVideoPlayerActivity(context, intent);
				return true;
			} else if ( url == null){
				Uri uri = intent.getData();
				if ( uri != null && uri.toString().startsWith("mmsh")) {
					launchVideoPlayerActivity(context, intent);
					return true;
				}
			}
		} catch (Exception ex) {}
		return false;
	}

	/**
	 * Copies the incoming intent's data URI and all its extras onto a new explicit intent, so the
	 * player reads the same fields under the same keys.
	 */
	private static void launchVideoPlayerActivity(Activity context, Intent intent) {
		Intent playerIntent = new Intent();
		Uri uri = intent.getData();
		if ( uri != null)
			playerIntent.setData(uri);
		playerIntent.putExtras(intent);
		playerIntent.setClass(context, VideoPlayerActivity.class);
		context.startActivity(playerIntent);
	}
	
	/**
	 * Same copy as launchVideoPlayerActivity, but the target is LiveVideoLoadingActivity.
	 */
	public static void launchLiveLoadingActivity(Activity context, Intent intent) {
		Intent playerIntent = new Intent();
		Uri uri = intent.getData();
		if ( uri != null)
			playerIntent.setData(uri);
		playerIntent.putExtras(intent);
		playerIntent.setClass(context, LiveVideoLoadingActivity.class);
		context.startActivity(playerIntent);
	}
}
