package com.drarenex.videodownloader;

public class CollectionVideoListActivity extends BaseActivity {
}
