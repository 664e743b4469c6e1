package com.drarenex.videodownloader;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.drarenex.videodownloader.utils.Settings;
import com.drarenex.videodownloader.utils.StartActivityUtility;

/**
 * Plays an mmsh link, from data_url or the intent data, in the platform's VideoView.
 */
public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnErrorListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Settings.getScreenOrientation());
        setContentView(R.layout.activity_video_player);

        Intent intent = getIntent();
        String url = intent.getStringExtra(StartActivityUtility.DEFAULT_VIDEO_URL_EXTRA);
        if (url == null && intent.getData() != null) {
            url = intent.getData().toString();
        }
        if (url == null || url.length() == 0) {
            Toast.makeText(this, R.string.no_video_to_play, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(this);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(this, R.string.unable_to_play_video, Toast.LENGTH_SHORT).show();
        finish();
        return true;
    }
}
