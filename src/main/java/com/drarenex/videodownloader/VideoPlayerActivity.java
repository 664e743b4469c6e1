package com.drarenex.videodownloader;

public class VideoPlayerActivity extends BaseActivity {
}
