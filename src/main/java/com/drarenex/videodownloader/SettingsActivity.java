/*
 * Hosts the settings screen as a header-based preference activity. Headers come from a resource,
 * and on extra-large screens headers and fragments are shown side by side. Three nested fragments
 * each inflate their preference XML and wire listeners that pass new values to Settings or to
 * summaries. Each fragment also offers a reset action that removes its keys from the default
 * SharedPreferences and rebuilds the screen. The downloader fragment registers itself in
 * mDownloadPrefFragmentInstance while attached, so onActivityResult can show a folder chosen in
 * the file picker and store it through UserPreferedSettingsInfo.
 */
package com.drarenex.videodownloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.drarenex.videodownloader.config.DownloaderConfigInfo;
import com.drarenex.videodownloader.config.UserPreferedSettingsInfo;
import com.drarenex.videodownloader.utils.Settings;
import com.drarenex.videodownloader.utils.StartActivityUtility;
import com.drarenex.videodownloader.utils.Utility;
import com.nononsenseapps.filepicker.Utils;

import java.util.List;

public class SettingsActivity extends AppCompatPreferenceActivity
{
	/**
	 * Request code that links the file chooser opened by the downloader fragment to the branch in
	 * onActivityResult.
	 */
	private static final int FILE_LAUNCH_CODE = 101;
	/**
	 * Set in the downloader fragment's onAttach and cleared in its onDetach. While it is null, a
	 * chosen folder is still stored, but no summary is updated.
	 */
	private VideoDownloaderPrefFragment mDownloadPrefFragmentInstance;
	/**
	 * Returns whether the device has an extra-large screen.
	 */
	private static boolean isXLargeTablet(Context context)
	{
		// The size bits of screenLayout are masked out and compared as ordered constants, so only
		// the extra-large size class passes.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	/**
	 * Shared summary listener. For list preferences the summary shows the display entry that
	 * matches the stored value, and a value with no matching entry clears the summary. Other types
	 * show the raw string. Returning true lets every change be saved.
	 */
	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener()
	{
		@Override
		public boolean onPreferenceChange(Preference preference, Object value)
		{
			String stringValue = value.toString();
			if (preference instanceof ListPreference)
			{
				ListPreference listPreference = (ListPreference)preference;
				int index = listPreference.findIndexOfValue(stringValue);
				preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
			}
			else {
				preference.setSummary(stringValue);
			}
			return true;
		}
	};

	/**
	 * Binds a preference's summary to its value. More specifically, when the
	 * preference's value is changed, its summary (line of text below the
	 * preference title) is updated to reflect the value. The summary is also
	 * immediately updated upon calling this method. The exact display format is
	 * dependent on the type of preference.
	 *
	 * @see #sBindPreferenceSummaryToValueListener
	 */
	private static void bindPreferenceSummaryToValue(Preference preference)
	{
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
		// The stored value is read with getString, so this suits only string-backed preferences. A
		// missing key gives "", which for a list preference finds no entry unless one entry value
		// is empty.
		sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// The Up arrow closes the whole activity instead of going back one pane.
		if (id == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupActionBar();
	}
	/**
	 * Shows the Up button in the action bar, if there is one.
	 */
	private void setupActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Show the Up button in the action bar.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
	/**
	 * Does nothing when given null, which fragments pass once getActivity() returns null after
	 * detaching. If onBackPressed throws, the activity is finished instead.
	 */
	private static void goBack(Activity mActivity)
	{
		if(mActivity!=null) {
			try {
				mActivity.onBackPressed();
			} catch (Exception e) {
				mActivity.finish();
			}
		}
	}
	@Override
	public boolean onIsMultiPane()
	{
		return isXLargeTablet(this);
	}

	@Override
	public void onBuildHeaders(List<PreferenceActivity.Header> target)
	{
		loadHeadersFromResource(R.xml.pref_headers, target);
	}

	/**
	 * This method stops fragment injection in malicious applications.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName)
	{
		// Only these four fragment class names can be loaded, so any fragment added to
		// pref_headers must also be listed here or it will not open.
		return PreferenceFragment.class.getName().equals(fragmentName)
				|| VideoPlayerPrefFragment.class.getName().equals(fragmentName)
				|| VideoDownloaderPrefFragment.class.getName().equals(fragmentName)
				|| AppThemePrefFragment.class.getName().equals(fragmentName);
	}

	/**
	 * This fragment shows video player preferences.
	 */
	public static class VideoPlayerPrefFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener
	{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings_video_player);
			setHasOptionsMenu(true);
			initPrefUI();
		}

		private void initPrefUI()
		{
			// findPreference returns null if the key is missing from settings_video_player, and
			// the next call would then throw.
			Preference myPref = findPreference("list_pref_player_screen_rotation");
			myPref.setOnPreferenceChangeListener(this);
			// Calling the listener by hand with the stored value fills in the rotation summary at
			// once and also passes the value to Settings.updateScreenRotation.
			onPreferenceChange(myPref, PreferenceManager.getDefaultSharedPreferences(myPref.getContext()).getString(myPref.getKey(), ""));

			// The switches only get the listener, because their checked state is loaded from the
			// stored boolean without an initial call.
			myPref = findPreference("switch_pref_resume_video_plaback");
			myPref.setOnPreferenceChangeListener(this);

			myPref = findPreference("switch_pref_include_videos_in_nomedia");
			myPref.setOnPreferenceChangeListener(this);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			int id = item.getItemId();
			if (id == android.R.id.home)
			{
				SettingsActivity.goBack(getActivity());
				return true;
			}
			else if(id==R.id.action_reset_to_default) 
			{
				// Removing the keys makes each preference fall back to its XML default when the
				// screen is rebuilt.
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				Editor e=sharedPref.edit();
				e.remove("list_pref_player_screen_rotation").remove("switch_pref_resume_video_plaback")
						.remove("switch_pref_include_videos_in_nomedia").apply();
				// Clearing the screen before inflating again keeps duplicate preferences from
				// being added. initPrefUI then binds the listeners again, because the Preference
				// objects are new.
				setPreferenceScreen(null);
				addPreferencesFromResource(R.xml.settings_video_player);
				initPrefUI();

				Settings.clear();
			}
			// After a reset, the result comes from the superclass rather than a plain true.
			return super.onOptionsItemSelected(item);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
		{
			inflater.inflate(R.menu.setting_menu, menu);
			super.onCreateOptionsMenu(menu, inflater);
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			if (preference instanceof ListPreference)
			{
				// For list preferences, look up the correct display value in
				// the preference's 'entries' list.
				String stringValue = newValue.toString();
				// Only the rotation list is passed to Settings. Other list preferences just get
				// their summary updated.
				if(preference.getKey().equalsIgnoreCase("list_pref_player_screen_rotation"))
					Settings.updateScreenRotation(stringValue);

				ListPreference listPreference = (ListPreference)preference;
				int index = listPreference.findIndexOfValue(stringValue);
				// Set the summary to reflect the new value.
				preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
			}
			else if(preference instanceof SwitchPreference)
			{
				// A value that is not a Boolean is still accepted (true is returned) but is not
				// passed to Settings.
				if(newValue==null || !(newValue instanceof Boolean))
					return true;

				String key=preference.getKey();
				if(key.equalsIgnoreCase("switch_pref_include_videos_in_nomedia"))
				{
					Settings.setNoMediaFoldersPref((Boolean)newValue);
				}
				else if(key.equalsIgnoreCase("switch_pref_resume_video_plaback"))
				{
					Settings.setResumeVideoLastPlayedPref((Boolean)newValue);
				}
			}
			return true;
		}
	}

	/**
	 * This fragment shows web browser preferences.
	 */
	public static class AppThemePrefFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener
	{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// The XML chosen depends on DownloaderConfigInfo.isShowAdbl(). initPrefUI makes the
			// same check before it looks up the block-ads switch.
			if (DownloaderConfigInfo.isShowAdbl()) {
				addPreferencesFromResource(R.xml.settings_webbrowser);
			} else {
				addPreferencesFromResource(R.xml.settings_browser_history_only);
			}
			setHasOptionsMenu(true);
			initPrefUI();
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{

			int id = item.getItemId();
			if (id == android.R.id.home)
			{
				SettingsActivity.goBack(getActivity());
				return true;
			}
			else if(id==R.id.action_reset_to_default)
			{
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				Editor e=sharedPref.edit();
				// Keys from both possible layouts are removed, and removing a key that was never
				// stored has no effect.
				e.remove("switch_pref_block_ads").remove("switch_pref_javascript_enabled").remove("list_pref_browser_useragent")
						.remove("switch_pref_store_history").apply();
				setPreferenceScreen(null);
				if (DownloaderConfigInfo.isShowAdbl()) {
					addPreferencesFromResource(R.xml.settings_webbrowser);
				} else {
					addPreferencesFromResource(R.xml.settings_browser_history_only);
				}
				initPrefUI();
				Settings.clear();
			}
			return super.onOptionsItemSelected(item);
		}

		private void initPrefUI()
		{
			// Any exception, such as a null result from findPreference, ends the wiring silently
			// and leaves later preferences without listeners.
			try {


				Preference myPref;
				if (DownloaderConfigInfo.isShowAdbl()) {
					myPref = findPreference("switch_pref_block_ads");
					myPref.setOnPreferenceChangeListener(this);
				}

				myPref = findPreference("switch_pref_store_history");
				myPref.setOnPreferenceChangeListener(this);
				// The user-agent list gets the shared summary listener instead of this fragment,
				// so a change there updates only its summary.
				bindPreferenceSummaryToValue(findPreference("list_pref_browser_useragent"));
			}
			catch (Exception e)
			{}
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
		{
			inflater.inflate(R.menu.setting_menu, menu);
			super.onCreateOptionsMenu(menu, inflater);
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			if(preference instanceof SwitchPreference)
			{
				// A value that is not a Boolean is accepted without being passed to Settings.
				if(newValue==null || !(newValue instanceof Boolean))
					return  true;

				String key=preference.getKey();
				if(key.equalsIgnoreCase("switch_pref_block_ads"))
				{
					Settings.setBlockAds((Boolean)newValue);
				}
				else if(key.equalsIgnoreCase("switch_pref_store_history"))
				{
					Settings.setStoreBrowsingHistory((Boolean)newValue);
				}
			}
			return true;
		}

	}

	/**
	 * This fragment shows downloader preferences.
	 */
	public static class VideoDownloaderPrefFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener
	{
		/**
		 * Binds summaries for the three downloader preferences. The location summary falls back to
		 * UserPreferedSettingsInfo.getDownloadLocation() when the bound summary is empty, for
		 * example when no folder has ever been stored. The click listener for picking a folder is
		 * attached only when Utility.isApiLevel28AndBelow() is true.
		 */
		private static void initializePrefrences(Preference downloadLocation, Preference maxDownloadThreadCount, Preference.OnPreferenceClickListener preferenceClickListener, Preference maxSimultaneousDownloads)
		{
			bindPreferenceSummaryToValue(downloadLocation);
			if(TextUtils.isEmpty(downloadLocation.getSummary()))
			{
				downloadLocation.setSummary(UserPreferedSettingsInfo.getDownloadLocation());
			}

			bindPreferenceSummaryToValue(maxSimultaneousDownloads);
			bindPreferenceSummaryToValue(maxDownloadThreadCount);

			if(Utility.isApiLevel28AndBelow())
			{
				downloadLocation.setOnPreferenceClickListener(preferenceClickListener);
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings_downloader);
			setHasOptionsMenu(true);
			initPref();
		}

		private void initPref()
		{
			Preference downloadLocation = findPreference("download_location");
			Preference maxSimultaneousDownloads=findPreference("list_pref_max_simultaneous_downloads");
			Preference threadcount = findPreference("list_downloading_thread_count");
			initializePrefrences(downloadLocation,threadcount, this, maxSimultaneousDownloads);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{

			int id = item.getItemId();
			if (id == android.R.id.home)
			{
				SettingsActivity.goBack(getActivity());
				return true;
			}
			else if(id==R.id.action_reset_to_default)
			{
				// This reset also removes keys that are not wired in initPref, such as auto
				// resume, notifications and hide video. Unlike the other two fragments, it does
				// not call Settings.clear().
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				Editor e=sharedPref.edit();
				e.remove("download_location")
						.remove("switch_pref_auto_resume")
						.remove("switch_pref_show_notification")
						.remove("list_pref_max_simultaneous_downloads")
						.remove("list_downloading_thread_count")
						.remove("switch_pref_hide_video")
				.apply();
				setPreferenceScreen(null);
				addPreferencesFromResource(R.xml.settings_downloader);
				initPref();
			}
			return super.onOptionsItemSelected(item);
		}

		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			// Returning false leaves the click unreported as handled. The chooser is opened with
			// FILE_LAUNCH_CODE, which the activity's onActivityResult checks for.
			Activity activity = getActivity();
			if(activity != null) {
				StartActivityUtility.handleFileChooser(activity, FILE_LAUNCH_CODE, false);
			}
			return false;
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
		{
			inflater.inflate(R.menu.setting_menu, menu);
			super.onCreateOptionsMenu(menu, inflater);
		}

		/**
		 * Only changes the visible summary, because the caller stores the path.
		 */
		public void setDownloadPath(String path)
		{
			Preference downloadLocation = findPreference("download_location");
			downloadLocation.setSummary(path);
		}
		@Override
		public void onAttach(Context context)
		{
			super.onAttach(context);
			// getActivity() is already set here, so the fragment can register itself with its
			// host.
			Activity activity = getActivity();
			if(activity != null) {
				if(activity instanceof SettingsActivity) {
					((SettingsActivity)activity).mDownloadPrefFragmentInstance = this;
				}
			}
		}

		@Override
		public void onDetach()
		{
			// The reference is cleared before super.onDetach(), while getActivity() still returns
			// the host.
			Activity activity = getActivity();
			if(activity != null)
			{
				if(activity instanceof SettingsActivity)
				{
					((SettingsActivity)activity).mDownloadPrefFragmentInstance = null;
				}
			}
			super.onDetach();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Cancelled picks and other request codes are ignored.
		if(requestCode == FILE_LAUNCH_CODE && resultCode == Activity.RESULT_OK)
		{
			Uri folderUri=data.getData();
			String selectedPath = Utils.getFileForUri(folderUri).getPath();
			if(selectedPath!=null)
			{
				if(selectedPath.contains("file://"))
					selectedPath=selectedPath.replace("file://", "");
				if(Utility.isAValidPath(selectedPath))
				{
					// For a valid path the folder is saved, the summary is updated if the fragment
					// is attached, and the early return skips the error toast.
					UserPreferedSettingsInfo.setDownloadLocation(selectedPath);
					if(mDownloadPrefFragmentInstance != null)
					{
						mDownloadPrefFragmentInstance.setDownloadPath(selectedPath);
					}
					return;
				}
				else
				{
					Toast.makeText(this,R.string.videos_cannot_be_saved_here,Toast.LENGTH_LONG).show();
				}
			}
			// Reached when the path is null or fails Utility.isAValidPath. In the second case this
			// toast follows the one above.
			Toast.makeText(VideoDownloadApplication.getContext(),"Download Folder selected is INVALID",Toast.LENGTH_SHORT).show();
        }
    }
}
