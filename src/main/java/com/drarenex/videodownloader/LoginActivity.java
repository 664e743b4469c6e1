package com.drarenex.videodownloader;

public class LoginActivity extends BaseActivity {
}
