package com.drarenex.videodownloader;

public class LiveVideoLoadingActivity extends BaseActivity {
}
