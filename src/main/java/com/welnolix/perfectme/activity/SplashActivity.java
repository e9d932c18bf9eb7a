/*
 * An entry screen that decides where to go once its window first gains focus. When it is started
 * by a share of an image, it decodes the shared Uri on a background thread, puts the bitmap into
 * PageCache and opens CoreActivity. Otherwise it routes to MainActivity or, on a first run, to
 * SplashVideoActivity, and finishes. A throwable from routing sends the user to MainActivity.
 * After routing it stores the app's version code in the perfectMeData preferences.
 */
package com.welnolix.perfectme.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.util6.PerfectMeSettings;

import com.welnolix.perfectme.activity.splash.SplashVideoActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;
import com.welnolix.video.activity.BasicsActivity;

public class SplashActivity extends BasicsActivity {

    /**
     * Set on the first focus, so routing runs once even though window focus can change many times.
     */
    private boolean initialized;

    private SharedPreferences getPrefs() {
        return getSharedPreferences("perfectMeData", MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPrefsEditor() {
        return getPrefs().edit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No routing happens here; it waits for the window to gain focus.
        super.onCreate(savedInstanceState);
    }

    private void handleSendIntent() {
        try {
            // other app open PerfectMe
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            // Only ACTION_SEND with a non-empty type containing image counts as a shared photo. A
            // send without a stream Uri starts nothing and leaves this activity open.
            if (Intent.ACTION_SEND.equals(action) && !TextUtils.isEmpty(type) && type.contains("image")) {
                final Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    ThreadUtil.runBackground(() -> {
                        try {
                            // Decoding runs in the background; the result goes back to the main
                            // thread before PageCache is touched or activities are started.
                            Bitmap bitmap = BitmapUtils.decodeUri(SplashActivity.this, uri);
                            ThreadUtil.runOnMain(() -> {
                                if (bitmap != null) {
                                    // The cache is cleared before the shared bitmap is stored, and
                                    // the Uri's path is recorded as the last path.
                                    PageCache.getInstance().clear();
                                    PageCache.getInstance().replaceBitmap(bitmap);
                                    PerfectMeSettings.getInstance().setLastPath(uri.getPath());
                                    startActivity(new Intent(this, CoreActivity.class));
                                    finish();
                                } else {
                                    showPhotoNotFound();
                                }
                            });
                        } catch (Exception e) {
                            // A failed decode shows a toast and closes the activity instead of
                            // routing.
                            showPhotoNotFound();
                        }
                    });
                }
            } else {
                // the app is already running below this activity
                if (!isTaskRoot()) {
                    finish();
                    return;
                }
                SharedPreferences sp = getPrefs();
                // MainActivity opens when splash_guide or copy_model_4 is already true. Otherwise
                // splash_guide is set and SplashVideoActivity is shown, so the video appears only
                // on the first normal launch.
                boolean isFirst = sp.getBoolean("splash_guide", false);
                if (isFirst || sp.getBoolean("copy_model_4", false)) {
                    startActivity(new Intent(this, MainActivity.class));
                } else {
                    getPrefsEditor().putBoolean("splash_guide", true).apply();
                    startActivity(new Intent(this, SplashVideoActivity.class));
                }
                finish();
            }
        } catch (Throwable ex) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void showPhotoNotFound() {
        // Posts to the main thread because it is also called from the background decode path.
        ThreadUtil.runOnMain(() -> {
            ToastUtil.show("Photo not find");
            finish();
        });
    }

    private void init() {
        if (initialized) return;
        initialized = true;

        try {
            handleSendIntent();
            // Runs after handleSendIntent has started the next screen and possibly finished this
            // one.
            getPrefsEditor().putInt("version_code", getVersionCode(SplashActivity.this)).apply();
        } catch (Throwable ex) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            init();
        }
    }

    public int getVersionCode(Context context) {
        // Fallback returned when the version cannot be read.
        int versionCode = 97;

        try {
            String pkgName = context.getPackageName();
            String versionCodeString = "";
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(pkgName, 0);
                // Appending to the empty string turns the int into text. If the lookup fails, the
                // string stays empty and Integer.valueOf throws, so the outer catch returns the
                // fallback.
                versionCodeString += pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            versionCode = Integer.valueOf(versionCodeString);
        } catch (Exception e) {
            versionCode = 97;
        }

        return versionCode;
    }

}
