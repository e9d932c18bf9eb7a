/*
 * Keeps the user's personalized-ad choice in a preference flag and mirrors it into the reporting
 * and ads helpers whenever it changes. A lazily created singleton exposes the read side
 * (isPersonalAdEnabled, updateSwitchView) and the toggle (showPersonalAdDialog). The private
 * enable and disable steps are reached only through the toggle. Turning the option off needs a
 * confirmation dialog, while turning it on happens at once.
 */
package app.ads;

import android.view.View;

import analytics.events.EventLogger;
import analytics.report.ReportHelper;
import app.ads2.AdCacheManager;
import ads2.AdsHelper;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.dialog.ConfirmDialog;
import com.welnolix.video.activity.BasicsActivity;

import app.util6.PreferenceStore;

public class PersonalAdManager {
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile PersonalAdManager instance;

    private PersonalAdManager() {
    }

    /**
     * Always returns true here, so the early-out branches in isPersonalAdEnabled and
     * updateSwitchView are not taken.
     */
    private boolean isAdAvailable() {
        return true;
    }

    public static PersonalAdManager getInstance() {
        if (instance == null) {
            synchronized (PersonalAdManager.class) {
                if (instance == null) {
                    instance = new PersonalAdManager();
                }
            }
        }
        return instance;
    }

    private void disablePersonalAd() {
        PreferenceStore.getPrefs().edit().putBoolean("key_use_personal_ad", false).apply();
        ReportHelper.setPersonalizedTracking(false);
        AdsHelper.setRestrictedDataProcessing(false);
        // Disabling also drops the ad cache, and enablePersonalAd does not rebuild it.
        AdCacheManager.getInstance().destroy();
    }

    private void enablePersonalAd() {
        PreferenceStore.getPrefs().edit().putBoolean("key_use_personal_ad", true).apply();
        ReportHelper.setPersonalizedTracking(true);
        AdsHelper.setRestrictedDataProcessing(true);
    }

    public boolean isPersonalAdEnabled() {
        if (!isAdAvailable()) {
            return false;
        }
        // An unset preference reads as enabled, so the option reports on until the user first
        // switches it off.
        return PreferenceStore.getPrefs().getBoolean("key_use_personal_ad", true);
    }

    public void showPersonalAdDialog(BasicsActivity activity, Runnable onConfirm) {
        EventLogger.logDataSafety("设置页_个性广告_关闭");
        if (isPersonalAdEnabled()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(
                    activity,
                    activity.getString(R.string.turn_off_personal_title),
                    activity.getString(R.string.turn_off_personal_desc),
                    o -> {
                        EventLogger.logDataSafety("设置页_个性广告_关闭_确认");
                        // The dialog passes a Boolean; only true disables, but onConfirm runs
                        // whichever answer is given.
                        if ((Boolean) o) {
                            disablePersonalAd();
                        }
                        if (onConfirm != null) {
                            onConfirm.run();
                        }
                    });
            confirmDialog.setConfirmText(activity.getString(R.string.turn_off));
            confirmDialog.show();
        } else {
            EventLogger.logDataSafety("设置页_个性广告_开启");
            enablePersonalAd();
            if (onConfirm != null) {
                onConfirm.run();
            }
        }
    }

    public void updateSwitchView(View view) {
        if (!isAdAvailable()) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        // The selected state reflects the stored flag at call time, so call this again after a
        // toggle to keep the switch in step.
        view.setSelected(isPersonalAdEnabled());
    }

}
