/*
 * Base for editing screens that shows a lock prompt and sends the user to UpgradeProActivity.
 * Clicking the unlock button or the EditUnlockView sets unlockRequested, calls the subclass's
 * prepareUpgrade, and then launches the upgrade screen with unlockItems and the subclass's feature
 * and tag lists. updateUnlockPath stores the path as pendingPath and shows or hides the prompt
 * depending on ProPriceManager. Every window focus gain after the first re-applies pendingPath and
 * calls refreshUnlockState, so a purchase made on another screen shows up on return. A separate
 * "ins" badge is inflated into the root layout, animated in, and logs its clicks.
 */
package com.welnolix.perfectme.activity.edit;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import analytics.events.EventLogger;

import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.activity.pro.UpgradeProActivity;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.data.FaceDataCache;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.dialog.popup.PurchaseSucceedDialog;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.PerfectMePrefs;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.util.StoryArtUtil;
import com.welnolix.perfectme.view.EditUnlockView;
import com.weltetec.moledetect.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础构成
 */
public abstract class BasicsActivity extends com.welnolix.video.activity.BasicsActivity {

    /**
     * Set to true by either unlock control just before the upgrade screen is launched; subclasses
     * can read it.
     */
    protected boolean unlockRequested;
    public StickerBean.ResourceBean stickerResource;
    public static String intentDataKey = "intent_data";
    /**
     * Stays false until the window first gains focus, so onResume and onWindowFocusChanged can
     * tell the first display apart from later returns.
     */
    private boolean focusedOnce;
    /**
     * The last value passed to updateUnlockPath, null included; it is checked again on each later
     * focus gain.
     */
    private String pendingPath = null;
    /**
     * Maps an ins unlock key to a string resource for the badge title; initUnlockTitles fills it
     * and animateInsUnlock reads it.
     */
    private Map<String, Integer> unlockTitleResIds = new HashMap<>();
    /**
     * Handed to UpgradeProActivity. setUnlockItems replaces this reference rather than adding to
     * it.
     */
    private ArrayList<String> unlockItems = new ArrayList<>();

    private ViewGroup rootLayout;
    private EditUnlockView unlockView;
    private ConstraintLayout insUnlockLayout;
    //ins广告解锁状态
    public boolean insUnlocked;

    public BasicsActivity() {
        DensityUtil.dp2px(40.0F);
    }

    /**
     * The keys are matched against stickerResource.getInsUnlock() in animateInsUnlock. Any value
     * containing "Collage" also uses the Collage title.
     */
    protected void initUnlockTitles() {
        unlockTitleResIds.put("Film", R.string.lockPopUp_text_filmFade);
        unlockTitleResIds.put("Fresh", R.string.lockPopUp_text_natureFresh);
        unlockTitleResIds.put("Sunshine", R.string.lockPopUp_text_earlySunshine);
        unlockTitleResIds.put("Vaporwave", R.string.lockPopUp_text_vorporwave);
        unlockTitleResIds.put("Collage", R.string.lockPopUp_text_collage);
        unlockTitleResIds.put("Lens", R.string.lockPopUp_text_vignette);
    }

    // Basic View Binding

    private void initViews() {
        // showInsUnlock casts the badge's layout params to RelativeLayout.LayoutParams, so this
        // view has to be a RelativeLayout.
        rootLayout = findViewById(R.id.content_layout);
        View unlockBtn = findViewById(R.id.btn_unlock);
        if (unlockBtn != null) {
            unlockBtn.setOnClickListener(v -> {
                unlockRequested = true;
                prepareUpgrade();
                List<String> features = getUnlockFeatures();
                List<String> tags = getUnlockTags();
                // prepareUpgrade runs before the lists are read, so anything it sets through
                // setUnlockItems is what gets passed. Features and tags stay null unless a
                // subclass overrides getUnlockFeatures or getUnlockTags.
                UpgradeProActivity.launchWithLogs(this, "display", 5, "type", unlockItems, features, tags, intent -> {
                    intent.putExtra("enterLogs2", new String[]{"付费提示"});
                });
            });
        }
        unlockView = findViewById(R.id.unlock_view);
        if (unlockView != null) {
            // Follows the same path as the unlock button; margin changes are ignored here.
            unlockView.setCallback(new EditUnlockView.UnlockCallback() {
                @Override
                public void onUnlockClick() {
                    unlockRequested = true;
                    prepareUpgrade();
                    List<String> features = getUnlockFeatures();
                    List<String> tags = getUnlockTags();
                    UpgradeProActivity.launchWithLogs(BasicsActivity.this, "display", 5, "type", unlockItems, features, tags, intent -> {
                        intent.putExtra("enterLogs2", new String[]{"付费提示"});
                    });
                }

                @Override
                public void onMarginChanged(int devide, int top) {

                }
            });
        }

        ScreenUtil.fitScreen(this, rootLayout);

        // Runs from onCreate, so the title map is filled before any badge can be animated.
        initUnlockTitles();
    }

    public void onUnlockChanged() {

    }

    /**
     * Does nothing until the task posted by showInsUnlock has run and set insUnlockLayout.
     */
    public void hideInsUnlock() {
        if (insUnlockLayout != null) {
            insUnlockLayout.setVisibility(View.GONE);
        }
    }

    public void hideUnlockView() {
        if (unlockView != null) {
            unlockView.collapse();
        }
    }

    /**
     * The work is posted to rootLayout, so it runs on the UI thread after the current frame. Each
     * call inflates and adds a new badge and points insUnlockLayout at it.
     */
    public void showInsUnlock() {
        rootLayout.post(() -> {
            insUnlockLayout = (ConstraintLayout) LayoutInflater.from(BasicsActivity.this).inflate(R.layout.layout_ins_unlock, null);
            int h = DensityUtil.dp2px(47f);
            rootLayout.addView(insUnlockLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h));

            // After addView, the parent has converted the plain ViewGroup params into its own
            // RelativeLayout type, which makes this cast possible.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) insUnlockLayout.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.bottomMargin = DensityUtil.dp2px(40f);
            insUnlockLayout.setLayoutParams(lp);

            // The badge starts INVISIBLE, so it takes up layout space but cannot be seen until
            // animateInsUnlock makes it visible.
            insUnlockLayout.setVisibility(View.INVISIBLE);
            insUnlockLayout.setOnClickListener(v -> {
                insUnlockLayout.setVisibility(View.INVISIBLE);
                insUnlocked = true;

                //记录ins解锁点击
                PerfectMePrefs.editor.putBoolean("click_ins_unlock", true).apply();
                // Inside these nested lambdas, this still refers to the activity.
                StoryArtUtil.getInstance().handleUnlock(this);
                //ins广告点击统计
                EventLogger.logResourceUse("ins_" + stickerResource.getInsEventType() + "_" + stickerResource.getInsUnlock() + "_enter");
            });
        });
    }

    public void showUnlockView() {
        if (unlockView != null) {
            unlockView.show();
        }
    }

    /**
     * Needs showInsUnlock to have run and stickerResource to be non-null. If the unlock key
     * matches no entry, the title keeps its layout text.
     */
    public void animateInsUnlock() {
        if (insUnlockLayout != null) {
            insUnlockLayout.setVisibility(View.VISIBLE);
            TextView tvUnlock = insUnlockLayout.findViewById(R.id.tv_title);
            ImageView ivUnlock = insUnlockLayout.findViewById(R.id.iv_title);
            if (!TextUtils.isEmpty(stickerResource.getInsUnlock())) {
                if (stickerResource.getInsUnlock().contains("Collage")) {
                    tvUnlock.setText(getString(unlockTitleResIds.get("Collage")));
                } else if (unlockTitleResIds.containsKey(stickerResource.getInsUnlock())) {
                    tvUnlock.setText(getString(unlockTitleResIds.get(stickerResource.getInsUnlock())));
                }
            }

            // The badge pops from 113% scale down to normal size over 400 ms.
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(insUnlockLayout, "ScaleX", 1.13f, 1f);
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(insUnlockLayout, "ScaleY", 1.13f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(objectAnimatorX);
            animatorSet.playTogether(objectAnimatorY);
            animatorSet.setDuration(400);
            animatorSet.start();
        }
    }

    public void onOffsetChanged(float dp, float py) {

    }

    // Abstract / Overriding

    public abstract void refreshUnlockState();

    /**
     * Called from both unlock controls before the upgrade screen is launched.
     */
    public abstract void prepareUpgrade();

    // Override

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rgb(254, 244, 245) and #FEF4F5 are the same color, so the status bar matches the window
        // background. setStatusBarColor exists only from Lollipop.
        getWindow().getDecorView().setBackgroundColor(Color.rgb(254, 244, 245));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#FEF4F5"));
        }
        // initViews looks views up, so they can only be found if the content view was set by the
        // time super.onCreate returned.
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Resets the shared launch flag and the cached face data before the superclass tears down.
        MainActivity.isSecondLaunch = false;
        FaceDataCache.clearAll();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the first focus, onWindowFocusChanged does the refresh instead, so returning to
        // the screen refreshes once, not twice.
        if (!focusedOnce) {
            refreshUnlockState();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The first focus only sets the flag. Later ones re-check pendingPath against the
            // current purchase state.
            if (focusedOnce) {
                updateUnlockPath(pendingPath);
                refreshUnlockState();
            }
            focusedOnce = true;
        }
    }

    // Function

    public void checkUnlockPath(String path) {
        // The view is updated only when the path is already unlocked, which always hides the
        // prompt, so this method can never show it.
        PurchaseSucceedDialog.showIfNeeded(this);
        if (ProPriceManager.isSkuUnlocked(path)) {
            updateUnlockPath(path);
        }
    }

    public void setUnlockItems(ArrayList<String> unlockItems) {
        this.unlockItems = unlockItems;
    }

    /**
     * A null or empty path hides the prompt, as does an unlocked SKU; a locked SKU shows it. The
     * path is kept even when null, so the next focus gain hides the prompt again.
     */
    public void updateUnlockPath(String path) {
        pendingPath = path;
        if (TextUtils.isEmpty(path) || ProPriceManager.isSkuUnlocked(path)) {
            hideUnlockView();
        } else {
            showUnlockView();
        }
    }

    /**
     * If condition is false, null is passed on, which hides the prompt.
     */
    public void updateUnlockPathIf(boolean condition, String path) {
        updateUnlockPath(condition ? path : null);
    }

    /**
     * Default hook: no feature list is sent to the upgrade screen.
     */
    protected List<String> getUnlockFeatures() {
        return null;
    }

    protected List<String> getUnlockTags() {
        return null;
    }
}
