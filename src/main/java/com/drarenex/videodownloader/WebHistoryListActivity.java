package com.drarenex.videodownloader;

public class WebHistoryListActivity extends BaseActivity {
}
