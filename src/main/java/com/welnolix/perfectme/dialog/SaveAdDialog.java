/*
 * After a save, shows a full-screen dialog with the saved file's location, a check box and a
 * button, then decides what comes next: an interstitial ad, the Pro screen, or
 * RatePopupDialog.showOnSave. The class extends FrameLayout but adds no children; it only keeps
 * the Dialog, the activity and two counters. Each showSaveDialog call increments the save_ad,
 * save_count and ins_pop_count preferences, and save_ad decides between ad and Pro when the
 * removeads feature is not available. The key listener consumes every key, so back does not close
 * the dialog.
 */
package com.welnolix.perfectme.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.pro.ProLauncher;
import com.welnolix.perfectme.data.ProManager;

import analytics.events.EventLogger;

import app.util6.DebugViewHelper;
import app.util6.GeometryUtils;
import app.util6.ModelPaths;
import app.util6.PreferenceStore;
import app.util6.UriUtils;

import ads.InterstitialAds;

import app.ui.RatePopupDialog;

import ads2.AdsHelper;

public class SaveAdDialog extends FrameLayout {
    /**
     * Holds save_ad as read back after this show's increment; the button handler uses it.
     */
    private int saveAdCount;
    private int insPopCount;
    private Dialog dialog;

    private Activity activity;

    public SaveAdDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Its boolean result is ignored by every caller here.
     */
    private boolean checkPermission() {
        return RatePopupDialog.showOnSave(activity);
    }

    public void showInterstitialAd() {
        // On a false return checkPermission runs at once; otherwise it runs from onAdClosed or
        // onAdFailed, so it always follows the ad attempt.
        if (!InterstitialAds.showInterstitial(activity, new InterstitialAds.Callback2() {
            @Override
            public void onAdClosed() {
                checkPermission();
            }

            @Override
            public void onAdShown() {
                AdsHelper.logAdEvent("插屏广告_%s_弹出成功");
            }

            @Override
            public void onAdFailed() {
                checkPermission();
            }
        })) {
            checkPermission();
        }else{
            AdsHelper.logAdEvent("插屏广告_%s_准备弹出");
        }
    }

    /**
     * The parameter hides the field: the dialog and layout use this activity, while
     * checkPermission and the ad calls use the constructor's.
     */
    public void showSaveDialog(Activity activity) {
        dialog = new Dialog(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_save_ad, null);
        // Sized to the display's full pixel width and height, and the transparent window
        // background below removes the default dialog frame.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(DebugViewHelper.getDisplayMetrics().widthPixels, DebugViewHelper.getDisplayMetrics().heightPixels));
        dialog.setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        ImageView checkBox = (ImageView) contentView.findViewById(R.id.ad_check);
        TextView nverTv = contentView.findViewById(R.id.never_tv);
        TextView pathTV = contentView.findViewById(R.id.path_tv);
        ModelPaths.emptyPath = ModelPaths.getCurrentPath();
        String path = ModelPaths.getCurrentPath();
        // show a content/file uri as the file path starting at DCIM
        if (UriUtils.isContentOrFileUri(path)) {
            String realPath = UriUtils.getFilePathFromUriString(activity, path);
            if (realPath == null) {
                realPath = "";
            }
            // Example: "/storage/emulated/0/DCIM/Camera/a.jpg" becomes "../DCIM/Camera/a.jpg".
            // Without DCIM, lastIndexOf gives -1, Math.max turns it into 0 and the whole path is
            // kept; a null path shows as "../".
            path = "../" + realPath.substring(Math.max(0, realPath.lastIndexOf("DCIM")));
        }
        pathTV.setText(path);
        checkBox.setSelected(false);

        dialog.show();

        // The counters are updated only after dialog.show().
        int saveAdCounts = PreferenceStore.prefs.getInt("save_ad", 0);
        PreferenceStore.prefsEditor
                .putInt("save_ad", GeometryUtils.saturatingAdd(saveAdCounts, 1))
                .apply();
            saveAdCount = PreferenceStore.prefs.getInt("save_ad", 0);

        PreferenceStore.prefsEditor
                .putInt("save_count", GeometryUtils.saturatingAdd(PreferenceStore.prefs.getInt("save_count", 0), 1))
                .apply();

        insPopCount = PreferenceStore.prefs.getInt("ins_pop_count", 0);
        PreferenceStore.prefsEditor
                .putInt("ins_pop_count", ++insPopCount)
                .apply();

        // The check box keeps its state in the view's selected flag, which starts false for each
        // dialog.
        checkBox.setOnClickListener(view -> {
            checkBox.setSelected(!checkBox.isSelected());
        });
        // The button always dismisses; the check box only decides whether show_save_tip is set to
        // false in the activity's perfectMeData preferences.
        nverTv.setOnClickListener(view -> {
            dialog.dismiss();
            if (checkBox.isSelected()) {
                EventLogger.logEventPair("savepage", "save_prompt_never");
                SharedPreferences sp = activity.getSharedPreferences("perfectMeData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("show_save_tip", false);
                editor.apply();
            }

            if (ProManager.canUseFeature("com.welnolix.perfectme.removeads")) {
                checkPermission();
            } else {
                // Example: save_ad values 1 to 4 and 6 show an interstitial, while 5 and 10 open
                // the Pro screen.
                if (this.saveAdCount % 5 != 0) {
                    showInterstitialAd();

                } else {
                    // ProIntentConsumer adds display=2 to the Intent it is given.
                    ProLauncher.openPro(activity, new ProIntentConsumer(this));
                }
            }
        });

        // Returning true consumes every key, back included, and outside touches are already
        // disabled, so never_tv is the only way to close the dialog.
        dialog.setOnKeyListener((dialog, keyCode, event) -> true);
    }

    /**
     * A raw Consumer, so accept takes Object and casts it; any argument that is not an Intent
     * throws ClassCastException.
     */
    static class ProIntentConsumer implements Consumer {

        final SaveAdDialog saveAdDialog;

        ProIntentConsumer(SaveAdDialog saveAdDialog) {
            this.saveAdDialog = saveAdDialog;
        }

        public void putDisplayExtra(Intent intent) {
            intent.putExtra("display", 2);
        }

        @Override
        public void accept(Object o) {
            putDisplayExtra((Intent) o);
        }
    }


}
