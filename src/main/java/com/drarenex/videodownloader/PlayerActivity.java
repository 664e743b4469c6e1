package com.drarenex.videodownloader;

public class PlayerActivity extends BaseActivity {
}
