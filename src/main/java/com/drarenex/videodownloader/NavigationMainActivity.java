/*
 * Hosts the app's main screen: a navigation drawer whose choices swap the download list, the video
 * folder list or the liked list into one container, or start the browser or settings activities.
 * In onCreate the activity starts and binds the background download service through a
 * VideoDownloadServiceConnection, and the download list, the dialogs and the delete handling reach
 * the service through it. A link from the launching or a new intent is stored first and opened in
 * the download dialog by the next onResume. MediaStore delete confirmations are started with the
 * item and adapter stored in fields, and onActivityResult finishes and clears them. Ads consent,
 * the lock-screen password and the remote config download are also wired in here.
 */
package com.drarenex.videodownloader;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.MobileAds;
import com.nononsenseapps.filepicker.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.drarenex.videodownloader.adapters.DownloadsRecyclerViewAdapter;
import com.drarenex.videodownloader.adapters.VideoCollectionAdapter;
import com.drarenex.videodownloader.config.DownloaderConfigInfo;
import com.drarenex.videodownloader.config.entity.AppConfig;
import com.drarenex.videodownloader.config.listener.IConfigDownloadListener;
import com.drarenex.videodownloader.downloader.entity.DownloadFileData;
import com.drarenex.videodownloader.downloader.helper.DownloadDialogUtility;
import com.drarenex.videodownloader.downloader.listeners.IDownloadFileData;
import com.drarenex.videodownloader.fragment.UserLikedListFragment;
import com.drarenex.videodownloader.fragment.VideoCollectionListFragment;
import com.drarenex.videodownloader.fragment.VideoDownloadListFragment;
import com.drarenex.videodownloader.player.entity.VideoCollectionData;
import com.drarenex.videodownloader.player.utils.PhoneVideoResumeUtility;
import com.drarenex.videodownloader.utils.PermissionUtility;
import com.drarenex.videodownloader.utils.PreferenceUtility;
import com.drarenex.videodownloader.utils.Settings;
import com.drarenex.videodownloader.utils.StartActivityUtility;
import com.drarenex.videodownloader.utils.Utility;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the listener for both list fragments, the drawer, the add-download button and the config
 * download, so those parts call back into this activity rather than into each other.
 */
public class NavigationMainActivity extends BaseActivity implements
        VideoCollectionListFragment.OnListFragmentInteractionListener,
        NavigationView.OnNavigationItemSelectedListener,
        VideoDownloadListFragment.OnListFragmentInteractionListener,
        View.OnClickListener,
        IConfigDownloadListener
{
    /**
     * This drawer id is the default section. A status notification sends it under
     * INT_EXTRA_CUR_TAB to open the download list, and handleNavigation falls back to it for any
     * id it does not match.
     */
    public static final int DOWNLOAD_FRAGMENT = R.id.nav_video_download;
    public static final String CUR_SELECTED_TAB = "DownloadPlayMainActivity.CUR_SELECTED_TAB";
    public static final String INT_EXTRA_CUR_TAB = "INT_EXTRA_CUR_TAB";
    /**
     * Holds a link from the launching intent's data URI or its newdownload extra.
     * storeIntentDataWhileLaunch sets it, and onResume clears it once it has opened the download
     * dialog.
     */
    private String mLaunchIntentData;
    /**
     * Request codes for the two MediaStore delete confirmations. onActivityResult tells a
     * single-file delete from a folder delete by them, so they must differ from each other and
     * from the StartActivityUtility codes.
     */
    private static final int DELETE_SINGLE_FILE = 1964;
    private static final int DELETE_VIDEO_FOLDER = 1974;
    /**
     * Last dialog returned by DownloadDialogUtility, kept so that a folder chosen in the directory
     * picker can be written into its location field.
     */
    private AlertDialog mNewDownloadAlerDialog;
    /**
     * Null before startBGVideoDownloadService runs and after onDestroy, so the lifecycle methods
     * and helpers below check it before use.
     */
    private VideoDownloadServiceConnection mConnection;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    /**
     * Makes sure the ads SDK starts and the banner loads at most once, although both the consent
     * callback and onCreate may call initializeMobileAdsSdk.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Collects items deleted while the activity runs; onStop hands them to the service's
     * clearDownloadsCache.
     */
    private ArrayList<IDownloadFileData> mDeletedItems;
    /**
     * File of the single-file delete that awaits system confirmation. deleteMediaInSharedStorage
     * sets it, and onActivityResult resets it to null whatever the result.
     */
    private IDownloadFileData mPresentDeletingFile;
    private DownloadsRecyclerViewAdapter mDownloadsRecyclerViewAdapter;
    /**
     * Adapter and folder of a pending folder delete, kept and cleared in the same way as the
     * single-file fields but under DELETE_VIDEO_FOLDER.
     */
    private VideoCollectionAdapter mVideoCollectionAdapter;
    private VideoCollectionData mVideoCollectionData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Add AdMob information to the app.
        try
        {
            // If any part of the consent setup throws, the catch below falls back to initializing
            // the ads SDK directly with an empty completion callback.
            googleMobileAdsConsentManager = new GoogleMobileAdsConsentManager(this);
            googleMobileAdsConsentManager.gatherConsent(
                    consentError -> {
                        // This callback runs once consent gathering ends. Because
                        // initializeMobileAdsSdk ignores repeat calls, calling it both here and
                        // after gatherConsent starts the SDK only once.
                        if (googleMobileAdsConsentManager.canRequestAds()) {initializeMobileAdsSdk();}
                        if (googleMobileAdsConsentManager.isPrivacyOptionsRequired())
                        {
                            // Regenerate the options menu to include a privacy setting.
                            invalidateOptionsMenu();
                        }
                    });

            // Attempt to load ads using consent obtained in the previous session.
            if (googleMobileAdsConsentManager.canRequestAds()) {initializeMobileAdsSdk();}
        }
        catch (Exception _e)
        {
            MobileAds.initialize(this, initializationStatus -> {});
        }
        // The list is created here so that onStop can call isEmpty on it without a null check.
        mDeletedItems = new ArrayList<>();

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDownloadDialog(null);
            }
        });

        // The service is both started and bound, so it keeps running after unbindService in
        // onDestroy.
        startBGVideoDownloadService();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Check for the permission.
        if (PermissionUtility.hasPermission(NavigationMainActivity.this))
        {
            // A launch from the download notification overrides the saved drawer selection, so the
            // download list opens first.
            if(isHandleIntentFromStatusNotify(getIntent()))
                PreferenceUtility.setCurNavigationSelection(DOWNLOAD_FRAGMENT);

            // Without the storage permission the container stays empty here. The grant branch of
            // onRequestPermissionsResult calls handleNavigation later.
            handleNavigation(PreferenceUtility.getCurNavigationSelection());
        }
        else
            PermissionUtility.requestPermission(NavigationMainActivity.this);

        AppConfig.downloadPlayerConfig(this);

        // The link is only stored at this point. onResume runs after onCreate and opens the
        // download dialog for it.
        storeIntentDataWhileLaunch(getIntent());

        // Ask for the password only on a fresh launch, not when the activity is recreated. The lock
        // screen request finishes the activity unless the result is OK.
        if(savedInstanceState == null)
        {
            // Ask for the lock screen password on a fresh launch.
            if(Settings.isLoginPasswordSet())
                StartActivityUtility.showLoginScreen(this, StartActivityUtility.REQEST_LOCK_SCREEN);
        }

        // The launching intent gets the same playing-intent check that onNewIntent gives to later
        // intents.
        StartActivityUtility.isPlayingIntentReceived(this, getIntent());
    }

    private void initializeMobileAdsSdk()
    {
        // getAndSet returns the old value, so only the first caller sees false and goes on; every
        // later caller returns here.
        if (isMobileAdsInitializeCalled.getAndSet(true))
            return;

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(NavigationMainActivity.this);

        // The banner is loaded only after the SDK initialize call above.
        loadAdMobBannerAds();
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if(drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.navigation_main, menu);
        // The privacy settings item is visible only while the consent manager requires privacy
        // options. The consent callback in onCreate calls invalidateOptionsMenu, so this check
        // runs again.
        MenuItem menuItem = menu.findItem(R.id.action_ads_settings);
        if(menuItem != null)
            menuItem.setVisible(googleMobileAdsConsentManager.isPrivacyOptionsRequired());

        // If reading the search flag or finding the item fails, the search item simply stays
        // visible.
        try
        {
            if(!DownloaderConfigInfo.isSearchEnabled())
                menu.findItem(R.id.action_search).setVisible(false);
        }catch(Exception e){}

        // Exactly one of the two lock-screen menus is added, chosen by whether a password is set.
        // invalidateOptionsMenu rebuilds the menu after the lock screen is removed or the login
        // activity returns.
        if(Settings.isLoginPasswordSet())
            getMenuInflater().inflate(R.menu.remove_lockscreen, menu);
        else
            getMenuInflater().inflate(R.menu.setpassword, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will automatically handle clicks on
        // the Home/Up button, so long as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Only the settings and ads-settings branches return true directly. The other handled
        // items fall through to the superclass call at the end.
        if(id == R.id.action_settings)
        {
            StartActivityUtility.showSettings(this);

            return true;
        }
        else if(id == R.id.action_web_browser)
            showWebBrowserActity(null);
        else if(id == R.id.action_search)
            showWebBrowserActity(null);
        else if(id == R.id.action_new_download)
            showDownloadDialog(null);
        else if(id == R.id.action_give_rating)
            Utility.launchGooglePlayStore(this);
        else if(id == R.id.action_setpassword)
            StartActivityUtility.showLoginScreen(this);
        else if(id == R.id.action_remove_lockscreen)
        {
            // Rebuilding the menu swaps the remove-lock-screen item for the set-password one.
            Settings.removeLockscreen();
            invalidateOptionsMenu();
        }
        else if (id == R.id.action_ads_settings)
        {
            // Handle changes to User Messaging Platform consent, like changing a consent
            // response.
            googleMobileAdsConsentManager.showPrivacyOptionsForm(
                    this,
                    formError -> {
                        // A null formError means the form closed normally; only an error message
                        // is shown.
                        if (formError != null)
                            Toast.makeText(this, formError.getMessage(), Toast.LENGTH_SHORT).show();
                    });
            return true;
        }
        if(id == R.id.action_settings)
            return true;

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The drawer uses the same handleNavigation as the start-up path. List items replace the
        // fragment, while browser, search and settings start other activities.
        handleNavigation(id);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Stores the id so the next launch reopens the same section, and marks it as checked in the
     * drawer.
     */
    private void setSelected(int id)
    {
        PreferenceUtility.setCurNavigationSelection(id);
        ((NavigationView) findViewById(R.id.nav_view)).setCheckedItem(id);
    }

    private void replaceContainerWithFragment(Fragment fragment)
    {
        try
        {
            // commit throws once the activity state has been saved. The fallback then uses
            // commitAllowingStateLoss, whose change can be lost if the activity is later restored.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_housing_frame_layout, fragment).commit();
        }
        catch(Exception ex)
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_housing_frame_layout, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The stored link is used only if it starts with http. A stored value without that prefix,
        // such as a content URI string, is kept and no dialog opens.
        if(mLaunchIntentData != null)
        {
            if(mLaunchIntentData.startsWith("http"))
            {
                showDownloadDialog(mLaunchIntentData);
                mLaunchIntentData = null;
            }
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // On return from the stopped state, the connection re-registers its database listener. Any
        // failure here is ignored.
        try
        {
            if (mConnection != null)
                mConnection.updateOnDatabaseListener();
        }
        catch (Exception ignored)
        {

        }
    }

    @Override
    protected void onStop()
    {
        try
        {
            // Before the activity stops, the service receives the items deleted here so that it
            // can drop them from its downloads cache.
            if ((!mDeletedItems.isEmpty()) && mConnection != null)
            {
                VideoDownloadService videoDownloadService = mConnection.getDownloadService();
                if (videoDownloadService != null)
                    videoDownloadService.clearDownloadsCache(mDeletedItems);
            }
        }
        catch (Exception _e) { }
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            // Unbinds first, then clears the connection's references and nulls the field, so the
            // null checks elsewhere see no connection.
            if(mConnection != null)
            {
                unbindService(mConnection);
                mConnection.clearObjects();
                mConnection = null;
            }
        }
        catch(Exception _e) {}

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // When the activity already exists, a notification intent switches straight to the
        // download list instead of going through the saved selection as onCreate does.
        if(isHandleIntentFromStatusNotify(intent))
        {
            replaceContainerWithFragment(new VideoDownloadListFragment());
            setSelected(DOWNLOAD_FRAGMENT);
        }

        // Any link from the new intent is stored, and the onResume that follows opens the dialog
        // for it.
        storeIntentDataWhileLaunch(intent);
        StartActivityUtility.isPlayingIntentReceived(this, intent);
    }

    /**
     * Does nothing without the storage permission. Browser, search and settings ids start other
     * activities and leave the fragment and saved selection as they are. Any id not matched,
     * including a stale saved one, shows the download list.
     */
    private void handleNavigation(int launchResId)
    {
        if (PermissionUtility.hasPermission(NavigationMainActivity.this))
        {
            if (launchResId == R.id.nav_video_player)
            {
                replaceContainerWithFragment(new VideoCollectionListFragment());
                setSelected(launchResId);
                setTitle(R.string.video_player);
            }
            else if (launchResId == R.id.nav_favourite_videos)
            {
                replaceContainerWithFragment(new UserLikedListFragment());
                setSelected(launchResId);
                setTitle(R.string.favourite_videos);
            }
            else if (launchResId == R.id.nav_webbrowser)
                StartActivityUtility.startBrowserActivity(this, null);
            else if (launchResId == R.id.nav_search)
                StartActivityUtility.startBrowserActivity(this, null);
            else if (launchResId == R.id.nav_settings)
                StartActivityUtility.showSettings(this);
            else
            {
                replaceContainerWithFragment(new VideoDownloadListFragment());
                setSelected(DOWNLOAD_FRAGMENT);
                setTitle(R.string.video_downloader);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        // The request codes are bare numbers, and onPermissionDenied matches the same ones, so the
        // two must change together.
        switch (requestCode)
        {
            // Write access request.
            case 11:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // A grant shows the saved section that onCreate skipped, and opens the drawer
                    // if the first-time drawer preference is still unset.
                    handleNavigation(PreferenceUtility.getCurNavigationSelection());
                    handleOverlayDrawer();
                }
                else
                    Snackbar.make(findViewById(R.id.fab), getString(R.string.app_required_write_stoage_permission), Snackbar.LENGTH_LONG).setAction("Give permission", null).show();

                return;
            }
            // Read access requests.
            case 12:
            case 14:
            {
                // The video list is refreshed whether or not read access was granted. The snackbar
                // for a refusal appears only on API 29 and above.
                if (PreferenceUtility.getCurNavigationSelection() == R.id.nav_video_player)
                    refreshVideoFragment();
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    if (Utility.isApiLevel29AndAbove())
                        Snackbar.make(findViewById(R.id.fab), getString(R.string.app_required_read_stoage_permission), Snackbar.LENGTH_LONG).setAction("Give permission", null).show();

                return;
            }
        }
    }

    private void refreshVideoFragment()
    {
        // An existing video list is marked as having the permission and reloaded with its current
        // hidden-videos mode; otherwise a new list is installed.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_housing_frame_layout);
        if(currentFragment instanceof VideoCollectionListFragment)
        {
            VideoCollectionListFragment _videoCollectionListFragment = (VideoCollectionListFragment)currentFragment;
            _videoCollectionListFragment.mPermissionPresent = true;
            _videoCollectionListFragment.refreshData(_videoCollectionListFragment.mIsHiddenVideos);
        }
        else
            replaceContainerWithFragment(new VideoCollectionListFragment());

        setTitle(R.string.video_player);
    }

    private void handleOverlayDrawer()
    {
        // The preference is read with a default of false, so the drawer opens whenever the flag is
        // missing or false.
        if (!VideoDownloadApplication.getDefaultPref().getBoolean("OVERLAY_DRAWER_SHOWN_FIRST_TIME", false))
            showOverlayDrawer();
    }

    private void showOverlayDrawer()
    {
        try
        {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            // Any failure to find or open the drawer is ignored.
            drawer.openDrawer(GravityCompat.START);
        }
        catch (Exception e) {}
    }

    @Override
    public void onListFragmentInteraction(VideoCollectionData _videoCollectionData)
    {
        StartActivityUtility.launchFolderVideodActivity(this, _videoCollectionData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Branches are tested in order, so the folder-video branch is reached only when data is
        // non-null, the result is OK and the two earlier request codes did not match.
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a newly started download.
        if(requestCode == StartActivityUtility.REQUEST_CODE_BROWSER_ACTIVITY)
        {
            // Returning from the browser switches to the download list and refreshes its data from
            // the service.
            showVideoDownloaderFragment();
            mConnection.updateFragmentsDataFromService();
        }
        // Returning from the download directory selection.
        else if(requestCode == StartActivityUtility.FILE_CODE && resultCode == AppCompatActivity.RESULT_OK)
        {
            Uri _folderUri = data.getData();
            String _folderPath = null;
            if (_folderUri != null)
                _folderPath = Utils.getFileForUri(_folderUri).getPath();

            if (_folderPath != null)
            {
                if(_folderPath.contains("file://"))
                    _folderPath = _folderPath.replace("file://", "");

                if (Utility.isAValidPath(_folderPath))
                {
                    if( (mNewDownloadAlerDialog != null) && (mNewDownloadAlerDialog.isShowing()) )
                    {
                        EditText editTextDownloadLocation = mNewDownloadAlerDialog.findViewById(R.id.edit_text_download_location);
                        if(editTextDownloadLocation != null)
                            editTextDownloadLocation.setText(_folderPath);
                    }
                }
                else
                    Toast.makeText(NavigationMainActivity.this, R.string.videos_cannot_be_saved_here, Toast.LENGTH_LONG).show();
            }
        }
        // Returning from a video folder with deleted or updated videos.
        else if (data != null && resultCode == Activity.RESULT_OK && requestCode == StartActivityUtility.REQUEST_CODE_FOLDER_VIDEO_ACTIVITY)
        {
            try
            {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_housing_frame_layout);
                if ((currentFragment != null) && (currentFragment instanceof VideoCollectionListFragment))
                {
                    ArrayList mFileDeletedArrayList = null;
                    ArrayList mFileUpdatesArrayList = null;

                    VideoCollectionListFragment _videoCollectionListFragment = (VideoCollectionListFragment) currentFragment;
                    // Either extra may be missing. The folder list is updated only when the media
                    // item is present and at least one of the two lists is non-empty. Any failure,
                    // such as an extra of another type, is ignored.
                    if (data.hasExtra("FOLDER_DELETED_VIDEOS_EXTRA"))
                        mFileDeletedArrayList = (ArrayList) data.getSerializableExtra("FOLDER_DELETED_VIDEOS_EXTRA");
                    if (data.hasExtra("FOLDER_UPDATED_VIDEOS_EXTRA"))
                        mFileUpdatesArrayList = (ArrayList) data.getSerializableExtra("FOLDER_UPDATED_VIDEOS_EXTRA");

                    VideoCollectionData _mVideoCollectionData = (VideoCollectionData) data.getSerializableExtra("mediaitems");
                    if ((_mVideoCollectionData != null) && (((mFileDeletedArrayList != null) && (!mFileDeletedArrayList.isEmpty())) || ((mFileUpdatesArrayList != null) && (!mFileUpdatesArrayList.isEmpty()))))
                        _videoCollectionListFragment.updateVideoDirectoryInfo(_mVideoCollectionData, mFileDeletedArrayList, mFileUpdatesArrayList);
                }
            } catch (Exception _e)
            {
            }
        }
        else if(requestCode == StartActivityUtility.LAUNCH_LOGIN_ACTIVITY)
            invalidateOptionsMenu();
        else if(requestCode == StartActivityUtility.REQEST_LOCK_SCREEN)
        {
            // Any result other than OK from the lock screen started in onCreate closes the
            // activity.
            if(resultCode != AppCompatActivity.RESULT_OK)
            {
                Toast.makeText(this, "Please enter the proper password to view this app.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
        else if(requestCode == DELETE_SINGLE_FILE)
        {
            // With an adapter, the adapter handles the deleted file. Without one, the file is
            // marked deleted and passed to onItemDeleted directly. A cancelled confirmation keeps
            // the file.
            if(resultCode == AppCompatActivity.RESULT_OK)
            {
                if(mDownloadsRecyclerViewAdapter != null)
                    mDownloadsRecyclerViewAdapter.onItemDeleted(mPresentDeletingFile);
                else if(mPresentDeletingFile != null)
                {
                    mPresentDeletingFile.setDeleted();
                    onItemDeleted(mPresentDeletingFile);
                }

            }

            // The pending delete fields are cleared for every result, so a later result cannot act
            // on a stale item.
            mDownloadsRecyclerViewAdapter = null;
            mPresentDeletingFile = null;
        }
        else if(requestCode == DELETE_VIDEO_FOLDER)
        {
            if(resultCode == AppCompatActivity.RESULT_OK)
            {
                if(mVideoCollectionAdapter != null)
                {
                    // The folder is removed from the list only after the user confirms; on cancel
                    // the fields are still reset.
                    mVideoCollectionAdapter.onItemDeleted(mVideoCollectionData);
                }
            }
            mVideoCollectionAdapter = null;
            mVideoCollectionData = null;
        }
    }

    private void showVideoDownloaderFragment()
    {
        // Navigates only when another section is selected, so an already visible download list is
        // not replaced.
        if(PreferenceUtility.getCurNavigationSelection() != R.id.nav_video_download)
            handleNavigation(R.id.nav_video_download);
    }

    public void setDownloadListData()
    {
        // Lets fragments ask for fresh download data; nothing happens while no connection exists.
        if (mConnection != null)
            mConnection.updateFragmentsDataFromService();
    }

    public VideoDownloadService getDownloadService()
    {
        // Returns null when no connection exists, and otherwise whatever the connection holds.
        if (mConnection != null)
            return mConnection.getDownloadService();

        return null;
    }

    @Override
    public void onListFragmentInteraction(IDownloadFileData _downloadFileData, boolean _playLocally)
    {
        String _mediaStoreUri = null;
        // Picks the address to play in order: MediaStore URI, then direct link, then location plus
        // file name. For example, location /sdcard/Videos and name a.mp4 give
        // /sdcard/Videos/a.mp4.
        if (_downloadFileData.getMediaStoreUri() != null)
            _mediaStoreUri = _downloadFileData.getMediaStoreUri();
        else if (_downloadFileData.getDirectLink() != null)
            _mediaStoreUri = _downloadFileData.getDirectLink();
        else
            _mediaStoreUri = _downloadFileData.getLocation() + "/" + _downloadFileData.getFileName();

        boolean isToResume = false;
        // On API 29 and above, an unfinished download is registered with PhoneVideoResumeUtility
        // and played in resume mode, and a finished one clears the current item.
        if (Utility.isApiLevel29AndAbove() && (_downloadFileData instanceof DownloadFileData))
        {
            DownloadFileData _mDownloadFileData = (DownloadFileData)_downloadFileData;
            if (!_mDownloadFileData.isIsFinished())
            {
                PhoneVideoResumeUtility.setCurPlayItem(_mDownloadFileData);
                isToResume = true;
            }
            else
                PhoneVideoResumeUtility.setCurPlayItem(null);
        }

        // When playing locally, the config's playURI gets the first try and the built-in player
        // starts only if it returns false. Otherwise the built-in player always starts.
        if(_playLocally && (!DownloaderConfigInfo.playURI(this, _mediaStoreUri, _downloadFileData.getContentType())) )
            StartActivityUtility.launchPlayer(this, _mediaStoreUri, null, false, -1, isToResume);
        else if(!_playLocally)
            StartActivityUtility.launchPlayer(this, _mediaStoreUri, null, false, -1, isToResume);
    }

    @Override
    public void postRunnable(Runnable runnable)
    {
        // Lets listener callbacks run their work on the main thread.
        runOnUiThread(runnable);
    }

    @Override
    public void onItemDeleted(IDownloadFileData item)
    {
        // While no connection exists the deletion is neither reported nor recorded. Otherwise the
        // connection is told and the item is queued for onStop.
        if(mConnection != null)
        {
            mConnection.onDownloadDeleted(item);
            if (mDeletedItems != null)
                mDeletedItems.add(item);
        }
    }

    @Override
    public void deleteMediaFolder(ArrayList<Uri> uriArrayList, VideoCollectionData _videoCollectionData, VideoCollectionAdapter videoCollectionAdapter) throws IntentSender.SendIntentException
    {
        // Asks the user to confirm deleting every URI of the folder. The folder and adapter are
        // stored after launching, but the result only arrives later through onActivityResult, so
        // they are in place by then.
        PendingIntent _PendingIntent = MediaStore.createDeleteRequest(getContentResolver(), uriArrayList);
        startIntentSenderForResult(_PendingIntent.getIntentSender(), DELETE_VIDEO_FOLDER, null, 0, 0, 0);
        mVideoCollectionData = _videoCollectionData;
        mVideoCollectionAdapter = videoCollectionAdapter;
    }

    @Override
    public void deleteMediaInSharedStorage(IDownloadFileData _downloadFileData, DownloadsRecyclerViewAdapter downloadsRecyclerViewAdapter) throws IntentSender.SendIntentException
    {
        ArrayList<Uri> _deletedUriArrayList = new ArrayList<Uri>();
        // The item's MediaStore URI becomes the single entry of the delete request, so the item
        // must carry one.
        Uri _uri = Uri.parse(_downloadFileData.getMediaStoreUri());
        _deletedUriArrayList.add(_uri);

        PendingIntent _PendingIntent = MediaStore.createDeleteRequest(getContentResolver(), _deletedUriArrayList);
        startIntentSenderForResult(_PendingIntent.getIntentSender(), DELETE_SINGLE_FILE, null, 0, 0, 0);
        mPresentDeletingFile = _downloadFileData;
        mDownloadsRecyclerViewAdapter = downloadsRecyclerViewAdapter;
    }

    public void showDownloadDialog(String _link)
    {
        // The returned dialog is kept for the folder picker result. Without permission, only the
        // permission request is made.
        if (PermissionUtility.hasPermission(NavigationMainActivity.this))
            mNewDownloadAlerDialog = DownloadDialogUtility.showDownloadDialog(NavigationMainActivity.this, mConnection, _link, null, null, true, null);
        else
            PermissionUtility.requestPermission(NavigationMainActivity.this);
    }

    @Override
    public void onConfigDownloadComplete()
    {
        try
        {
            // The work is posted with runOnUiThread so the menu and fragment updates run on the
            // main thread whatever thread calls this. An exception in one step skips the steps
            // after it.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        addInHouseAd();
                        handleAppUpdate();
                        handleConfigUpdate();
                    }
                    catch (Exception _e) {}
                }
            });
        }
        catch(Exception _e) {}
    }

    private void handleConfigUpdate()
    {
        // Rebuilding the menu lets the search item follow the new config, and a visible download
        // list gets to update its no-downloads button.
        invalidateOptionsMenu();
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_housing_frame_layout);
        if ((currentFragment != null) && (currentFragment instanceof VideoDownloadListFragment))
            ((VideoDownloadListFragment) currentFragment).updateNoDownloadsBtn();
    }

    @Override
    public void onClick(View v)
    {
        // Behaves like the floating button and opens an empty download dialog.
        showDownloadDialog(null);
    }

    public void showWebBrowserActity(String _aLink)
    {
        // A null link opens the browser without a preset address, as the menu and drawer items do.
        StartActivityUtility.startBrowserActivity(this, _aLink);
    }

    private void startBGVideoDownloadService()
    {
        Intent _serviceIntent = new Intent();
        _serviceIntent.setClass(this, VideoDownloadService.class);
        startService(_serviceIntent);

        mConnection = new VideoDownloadServiceConnection();
        mConnection.setFragmentActivity(this);
        // BIND_AUTO_CREATE creates the service if needed. The connection gets this activity before
        // binding so its callbacks can reach the fragments.
        bindService(_serviceIntent, mConnection, BIND_AUTO_CREATE);
    }

    private boolean isHandleIntentFromStatusNotify(Intent intent)
    {
        // True only for a non-null intent whose INT_EXTRA_CUR_TAB extra equals the download menu
        // id; a missing extra reads as -1.
        return ( (intent != null) && (intent.getIntExtra(INT_EXTRA_CUR_TAB, -1) == DOWNLOAD_FRAGMENT));
    }

    private void storeIntentDataWhileLaunch(Intent intent)
    {
        if(intent != null)
        {
            // A data URI is stored as it is. A newdownload text extra is kept only when it starts
            // with http, so shared text that merely contains a link somewhere later is ignored.
            Uri videoURI = intent.getData();
            if(videoURI != null)
                mLaunchIntentData = videoURI.toString();
            else
            {
                String _shareSnippet = intent.getStringExtra("newdownload");
                if(_shareSnippet != null)
                {
                    if (_shareSnippet.startsWith("http"))
                        mLaunchIntentData = _shareSnippet;
                }
            }
        }
    }

    public void onPermissionDenied(int requestCode)
    {
        // Repeats the refusal branches of onRequestPermissionsResult for the same request codes.
        // Any other code does nothing.
        if(requestCode == 11)
            Snackbar.make(findViewById(R.id.fab), getString(R.string.app_required_write_stoage_permission), Snackbar.LENGTH_LONG).setAction("Give permission", null).show();
        else if((requestCode == 12) || (requestCode == 14) )
        {
            if(PreferenceUtility.getCurNavigationSelection() ==  R.id.nav_video_player)
                refreshVideoFragment();
            if (Utility.isApiLevel29AndAbove())
                Snackbar.make(findViewById(R.id.fab), getString(R.string.app_required_read_stoage_permission), Snackbar.LENGTH_LONG).setAction("Give permission", null).show();
        }
    }

}
