/*
 * Shows details for one local video, passed as a serializable PhoneVideoFileData under
 * "VIDEO_EXTRA": its name as the title, a thumbnail, its path, and a button that opens the player.
 * Duration, resolution and file size are read off the main thread by MediaMetaDataTask. Its
 * onPostExecute hides the progress indicator and fills in the text views. mLocalVideo is set in
 * onCreate before the task starts and is read by both the button and the task.
 */
package com.drarenex.videodownloader;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drarenex.videodownloader.cache.VideoThumbUtility;
import com.drarenex.videodownloader.player.entity.PhoneVideoFileData;
import com.drarenex.videodownloader.player.entity.VideoMetaData;
import com.drarenex.videodownloader.utils.MediaUtility;
import com.drarenex.videodownloader.utils.StartActivityUtility;
import com.drarenex.videodownloader.utils.Utility;
import com.drarenex.videodownloader.views.IVVideoThumbView;

public class VideoDetailedInfoActivity extends BaseActivity
{
	private PhoneVideoFileData mLocalVideo;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_detailed_info);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final Intent intent = getIntent();
		// The extra is required: if it is missing, mLocalVideo is null and the calls below on it
		// throw.
		mLocalVideo = (PhoneVideoFileData) intent.getSerializableExtra("VIDEO_EXTRA");
		FloatingActionButton fab = findViewById(R.id.fab_add_new_download);
		fab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				StartActivityUtility.startPlayerActivity(VideoDetailedInfoActivity.this,mLocalVideo, 0, null);
			}
		});
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setTitle(mLocalVideo.getName());
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		IVVideoThumbView thumb = findViewById(R.id.iv_video_preview);
		// The thumbnail view is given the file path before VideoThumbUtility.getImage, which loads
		// the image for that view.
		thumb.setmUrl(mLocalVideo.getPath());
		VideoThumbUtility.getImage(thumb);

		TextView videoPath = findViewById(R.id.txt_video_source_path);
		videoPath.setText(mLocalVideo.getPath());

		new MediaMetaDataTask().execute();

		loadNativeAdvancedAd(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * An inner (non-static) class, so it can read mLocalVideo and call the activity's
	 * findViewById.
	 */
	class MediaMetaDataTask extends AsyncTask<Void, Void, VideoMetaData>
	{

		@Override
		protected VideoMetaData doInBackground(Void... params)
		{
			VideoMetaData metaData_ = null;
			// Any failure leaves metaData_ null and shows no details.
			MediaMetadataRetriever med = new MediaMetadataRetriever();
			try {
				med.setDataSource(mLocalVideo.getPath());
				final String timeStr = med.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				String title = med.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
				String videoType = med.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
				String tempWidth = med.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String tempHeight = med.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				// The duration metadata is a millisecond count held as a string. A value that
				// cannot be parsed throws, which is caught below and leaves the result null.
				String duration = timeStr != null ? MediaUtility.millisToString(Long.parseLong(timeStr)) : null;
				// Set only when both values exist. For example, width 1280 and height 720 give
				// "1280 X 720".
				String videoDimension = (tempHeight != null && tempWidth != null) ? (tempWidth + " X " + tempHeight) : null;
				String fileSize = Utility.formatBytes(mLocalVideo.getSize());
				metaData_ = new VideoMetaData(duration, title, videoType, videoDimension, fileSize);
			}
			catch (Exception e)
			{

			}
			finally
			{
				try {
					// Release runs in finally so the retriever is freed whether or not reading
					// succeeded, and errors from release itself are ignored.
					med.release();
				} catch (Exception e) {
				}
			}
			return metaData_;
		}

		@Override
		protected void onPostExecute(VideoMetaData metaData)
		{
			// The indicator is hidden even when metadata is null, and in that case the text views
			// are left untouched.
			findViewById(R.id.progress_indicator).setVisibility(View.GONE);
			if (metaData != null)
			{
				TextView duration = findViewById(R.id.txt_video_duration);
				TextView dimension = findViewById(R.id.txt_video_dimension);
				TextView videoSize = findViewById(R.id.txt_video_file_size);

				Utility.setTextWithVisibility(duration, metaData.getVideoDuration());

				// The "Resolution: " label is added only when a dimension exists; otherwise null
				// is passed.
				Utility.setTextWithVisibility(dimension, metaData.getVideoDimension() != null ? "Resolution: " + metaData.getVideoDimension() : null);

				// The file size is always present on success, because formatBytes runs for every
				// video that was read.
				Utility.setTextWithVisibility(videoSize, "File size: " + metaData.getFileSize());
			}
		}
	}

}
