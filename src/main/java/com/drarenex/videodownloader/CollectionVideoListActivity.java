package com.drarenex.videodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenex.videodownloader.adapters.VideosInCollectionAdapter;
import com.drarenex.videodownloader.player.entity.PhoneVideoFileData;
import com.drarenex.videodownloader.player.entity.VideoCollectionData;
import com.drarenex.videodownloader.utils.StartActivityUtility;

import java.util.ArrayList;

/**
 * The videos of one folder, handed over under "mediaitems". The videos deleted or renamed here are
 * kept and handed back with the folder as the screen's result, so the folder list can follow.
 */
public class CollectionVideoListActivity extends BaseActivity implements VideosInCollectionAdapter.OnListAdapterInteractionListener {

    private VideoCollectionData mVideoCollectionData;
    private final ArrayList<PhoneVideoFileData> mDeletedVideoList = new ArrayList<>();
    private final ArrayList<PhoneVideoFileData> mUpdatedVideoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_video_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mVideoCollectionData = (VideoCollectionData) getIntent().getSerializableExtra(StartActivityUtility.MEDIAL_FOLDER_EXTRA);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(mVideoCollectionData.getVideoFolderName());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = findViewById(R.id.rv_videos_in_collection);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, linearLayoutManager.getOrientation()));
        // The adapter removes deleted rows from the folder's own list, so the folder handed back
        // holds only the videos left.
        recyclerView.setAdapter(new VideosInCollectionAdapter(mVideoCollectionData.getVideoList(), this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The folder is the player's playlist. The adapter's position may be stale after a deletion,
     * so the video's current index in the folder is used.
     */
    @Override
    public void onListAdapterInteraction(PhoneVideoFileData item, int position) {
        int index = mVideoCollectionData.getVideoList().indexOf(item);
        StartActivityUtility.startPlayerActivity(this, item, index > -1 ? index : position, mVideoCollectionData);
    }

    @Override
    public void onDeleteVideo(PhoneVideoFileData inItem, int pos) {
        mDeletedVideoList.add(inItem);
        setFolderResult();
    }

    /**
     * The item is renamed in place, so a video renamed twice is listed once, with its last name.
     */
    @Override
    public void onRenamedVideo(PhoneVideoFileData inItem, int pos) {
        if (!mUpdatedVideoList.contains(inItem)) {
            mUpdatedVideoList.add(inItem);
        }
        setFolderResult();
    }

    @Override
    public void showVideoDetails(PhoneVideoFileData videoData) {
        StartActivityUtility.launchVideoDetails(this, videoData);
    }

    /**
     * Set again on every change, so whichever way the screen is left, the changes go back.
     */
    private void setFolderResult() {
        Intent data = new Intent();
        data.putExtra(StartActivityUtility.FOLDER_DELETED_VIDEOS_EXTRA, mDeletedVideoList);
        data.putExtra(StartActivityUtility.FOLDER_UPDATED_VIDEOS_EXTRA, mUpdatedVideoList);
        data.putExtra(StartActivityUtility.MEDIAL_FOLDER_EXTRA, mVideoCollectionData);
        setResult(RESULT_OK, data);
    }
}
