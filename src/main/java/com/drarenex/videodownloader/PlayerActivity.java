/*
 * Builds a list of ExoPlayer media items from the intent, picks a data source from the first
 * item's scheme, then starts playback at the start item and its saved position. The inputs are
 * checked in order: a phone video path, expanded to its whole folder when
 * PhoneVideoResumeUtility.smCurMediaItem still matches; otherwise an in-progress download from
 * PhoneVideoResumeUtility.getCurPlayItem or a plain link. onPause writes the position back under
 * the item's media id, which getResumePos reads on the next start. onDestroy releases the player,
 * and any playback error finishes the screen.
 */
package com.drarenex.videodownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.drarenex.videodownloader.downloader.listeners.IDownloadFileData;
import com.drarenex.videodownloader.player.datasource.RtmpDataSourceFactory;
import com.drarenex.videodownloader.player.entity.PhoneVideoFileData;
import com.drarenex.videodownloader.player.entity.VideoCollectionData;
import com.drarenex.videodownloader.player.utils.PhoneVideoResumeUtility;
import com.drarenex.videodownloader.utils.Settings;
import com.drarenex.videodownloader.utils.StartActivityUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Plays a link (data_url, with the caller's HTTP headers), a download whose file is still being
 * written, or a phone video with the rest of its folder as a playlist. Each video's position is
 * kept under its path or link, the media id of its item.
 */
public class PlayerActivity extends BaseActivity implements Player.Listener {
    /**
     * Null when onCreate returned early with nothing to play and after onDestroy; onPause and
     * onDestroy check for null before using it.
     */
    private ExoPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Settings.getScreenOrientation());
        setContentView(R.layout.activity_player);

        Intent intent = getIntent();
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        int startIndex = 0;
        String videoPath = intent.getStringExtra(StartActivityUtility.MEDIA_FOLDER_VIDEO_PATH);
        if (videoPath != null) {
            MediaItem startItem = buildMediaItem(videoPath, intent.getStringExtra(StartActivityUtility.MEDIA_FOLDER_SUBTITLE_PATH));
            int pos = intent.getIntExtra(StartActivityUtility.MEDIA_FOLDER_POSITION, 0);
            VideoCollectionData folder = PhoneVideoResumeUtility.smCurMediaItem;
            ArrayList<PhoneVideoFileData> videos = folder != null ? folder.getVideoList() : null;
            // The folder plays as a playlist when the position still points at the chosen video.
            if (videos != null && pos >= 0 && pos < videos.size() && videoPath.equals(videos.get(pos).getPath())) {
                // The start item is reused at its own index so it keeps the subtitle path from the
                // intent, while the others take each video's own subtitle. For example, with pos 2
                // in a folder of 5 videos, items 0, 1, 3 and 4 are built from the folder and item
                // 2 is startItem.
                for (PhoneVideoFileData video : videos) {
                    mediaItems.add(mediaItems.size() == pos ? startItem : buildMediaItem(video.getPath(), video.getSubTitlePath()));
                }
                startIndex = pos;
            } else {
                // With a missing or stale folder, the chosen video plays alone at index 0.
                mediaItems.add(startItem);
            }
        } else {
            String url = intent.getStringExtra(StartActivityUtility.DEFAULT_VIDEO_URL_EXTRA);
            IDownloadFileData download = PhoneVideoResumeUtility.getCurPlayItem();
            // A download still being written plays from its file.
            if (download != null && intent.getBooleanExtra(StartActivityUtility.DOWNLOAD_IN_PROGRESS, false)) {
                // A direct link wins; otherwise the file path is rebuilt from location and name,
                // and toUri makes it a file URI when it starts with a slash.
                url = download.getDirectLink() != null ? download.getDirectLink() : download.getLocation() + "/" + download.getFileName();
            }
            // A missing or empty link adds nothing, so the check below closes the screen.
            if (url != null && url.length() > 0) {
                mediaItems.add(buildMediaItem(url, intent.getStringExtra(StartActivityUtility.MEDIA_FOLDER_SUBTITLE_PATH)));
            }
        }
        if (mediaItems.isEmpty()) {
            Toast.makeText(this, R.string.no_video_to_play, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        DataSource.Factory dataSourceFactory;
        // Only the first item's scheme is tested, and the whole playlist then uses that one
        // factory; folder items are file URIs and take the default branch.
        if ("rtmp".equals(mediaItems.get(0).localConfiguration.uri.getScheme())) {
            dataSourceFactory = new RtmpDataSourceFactory();
        } else {
            // Redirects between http and https are followed.
            DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
            Bundle headers = intent.getBundleExtra(StartActivityUtility.PLAYER_HEADERS);
            if (headers != null) {
                HashMap<String, String> properties = new HashMap<>();
                for (String name : headers.keySet()) {
                    // Each header value, whatever its type, is sent in its string form.
                    properties.put(name, String.valueOf(headers.get(name)));
                }
                httpFactory.setDefaultRequestProperties(properties);
            }
            // DefaultDataSource hands network URIs to the HTTP factory and reads file and content
            // URIs itself.
            dataSourceFactory = new DefaultDataSource.Factory(this, httpFactory);
        }

        long startPos = 0;
        if (Settings.isResumeVideoLastPlayed()) {
            // Only the start item's position is looked up; the other playlist items start from 0.
            startPos = PhoneVideoResumeUtility.getResumePos(mediaItems.get(startIndex).mediaId);
        }
        mPlayer = new ExoPlayer.Builder(this).setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory)).build();
        mPlayer.addListener(this);
        mPlayer.setMediaItems(mediaItems, startIndex, startPos);
        mPlayer.setPlayWhenReady(true);
        mPlayer.prepare();
        StyledPlayerView playerView = findViewById(R.id.player_view);
        playerView.setPlayer(mPlayer);
    }

    /**
     * A file path becomes a file URI, anything else is taken as a link. The subtitle file, when
     * given, is shown by default.
     */
    private static MediaItem buildMediaItem(String path, String subTitlePath) {
        // The media id is the raw path or link, the key under which resume positions are read and
        // written.
        MediaItem.Builder builder = new MediaItem.Builder().setMediaId(path).setUri(toUri(path));
        if (subTitlePath != null && subTitlePath.length() > 0) {
            ArrayList<MediaItem.SubtitleConfiguration> subtitles = new ArrayList<>();
            subtitles.add(new MediaItem.SubtitleConfiguration.Builder(toUri(subTitlePath))
                    .setMimeType(getSubTitleMimeType(subTitlePath))
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                    .build());
            builder.setSubtitleConfigurations(subtitles);
        }
        return builder.build();
    }

    private static Uri toUri(String path) {
        // Paths starting with a slash are files, so "/sdcard/a.mp4" becomes a file URI, while an
        // http link is parsed as it is.
        return path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
    }

    /**
     * The type for the extensions of Media.SUBTITLE_EXTENSIONS that the player reads, else null.
     */
    private static String getSubTitleMimeType(String path) {
        // Locale.ENGLISH keeps the lowercasing independent of the device locale, so "SUB.SRT"
        // matches ".srt".
        String lower = path.toLowerCase(Locale.ENGLISH);
        if (lower.endsWith(".srt")) {
            return MimeTypes.APPLICATION_SUBRIP;
        } else if (lower.endsWith(".ssa") || lower.endsWith(".ass")) {
            return MimeTypes.TEXT_SSA;
        } else if (lower.endsWith(".vtt")) {
            return MimeTypes.TEXT_VTT;
        } else if (lower.endsWith(".ttml")) {
            return MimeTypes.APPLICATION_TTML;
        }
        // Any other extension, such as ".sub", yields null.
        return null;
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Any error, including one on a later playlist item, closes the player.
        Toast.makeText(this, R.string.unable_to_play_video, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Keeps where the current video was left; a video played to its end starts again next time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayer != null) {
            MediaItem item = mPlayer.getCurrentMediaItem();
            if (item != null) {
                // STATE_ENDED means the last item played to its end, so its saved position is
                // dropped rather than kept at the end.
                if (mPlayer.getPlaybackState() == Player.STATE_ENDED) {
                    PhoneVideoResumeUtility.removeResumePos(item.mediaId);
                } else {
                    PhoneVideoResumeUtility.setResumePos(item.mediaId, mPlayer.getCurrentPosition());
                }
            }
            mPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mPlayer != null) {
            // Release frees the player's resources, and the field is nulled afterwards.
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }
}
