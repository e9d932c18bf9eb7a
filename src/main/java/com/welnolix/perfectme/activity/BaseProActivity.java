package com.welnolix.perfectme.activity;

import com.welnolix.video.activity.BasicsActivity;

/**
 * Base of the WeChat sign-in and pay screens. The account server's answer to binding a WeChat
 * account reaches the screen through these two calls; a screen that binds overrides them.
 */
public abstract class BaseProActivity extends BasicsActivity {

    /**
     * Both are empty by default, so screens that don't bind ignore the server's answer.
     */
    public void onBindFailed() {
    }

    public void onBindSuccess() {
    }
}
