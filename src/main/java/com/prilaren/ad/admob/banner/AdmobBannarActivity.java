/*
 * Base activity that gives a subclass's layout a managed banner. The controller is built lazily on
 * the first onResume, and from then on it receives pause, resume and destroy from the activity
 * lifecycle. Activity launches through startActivityForResult are filtered by ClickThrottle.
 */
package com.prilaren.ad.admob.banner;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.util7.ClickThrottle;

public class AdmobBannarActivity extends FragmentActivity {
    private AdBannerView bannerController;

    protected void setTestMode(boolean active) {
        // Before the first onResume there is no controller, so this call has no effect then.
        if (bannerController != null) {
            bannerController.setTestMode(active);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerController != null) {
            bannerController.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerController != null) {
            bannerController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerController == null) {
            bannerController = new AdBannerView(this);
        }
        bannerController.resume();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // When ClickThrottle.shouldNavigate returns false, the launch is dropped without notice.
        if (!ClickThrottle.shouldNavigate(this, intent)) {
            return;
        }
        super.startActivityForResult(intent, requestCode);
    }
}
