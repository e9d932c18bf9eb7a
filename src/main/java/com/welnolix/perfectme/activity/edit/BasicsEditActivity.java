/*
 * Adds the shared editor chrome on top of the unlock handling. bindViews wires the back, done,
 * undo and redo buttons, the before/after compare touch, and two views that swallow stray touches.
 * The done, undo and redo buttons share one click debounce, then hand off to the subclass's
 * clickDone, clickUndo or clickRedo. Back, both as the key and as the iv_megnifier click, goes
 * through clickCancel, which sets result 300 and finishes. Focus gains fit the backup bitmap to
 * the mesh view once, hide the loading dialogs, call onFirstFocus a single time, and refresh
 * collegeType. The undo and redo stacks live in PageCache.
 */
package com.welnolix.perfectme.activity.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import analytics.events.EventLogger;

import com.welnolix.perfectme.activity.CollegeSaveActivity;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import app.tracking.AreaTracker;
import app.tracking.FeatureTracker;
import com.welnolix.perfectme.bean.SaveBean;
import app.flow.OnFinishListener;
import com.welnolix.perfectme.config.FeaturedStatsManager;
import com.welnolix.perfectme.data.CollegeDataManager;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.dialog.IdentifyingOverlay;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.dialog.LoadingSpinner;
import com.welnolix.perfectme.dialog.TutorialDialog;
import com.welnolix.perfectme.event.MagnifierEvent;
import app.blur.FaceDetectState;
import com.welnolix.perfectme.helper.TutorialHelper;
import com.welnolix.perfectme.util.AlbumUtil;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util6.ExecutorHolder;
import com.welnolix.perfectme.util.PerfectMePrefs;
import app.util6.PerfectMeSettings;
import com.welnolix.perfectme.view.mesh.StickerMeshView;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.touch.MeshTouchView;
import com.weltetec.moledetect.R;
import com.prilaren.jni.segment.SegmentProcessor;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 编辑基础构成：带有资源的唯一控制点
 */
public abstract class BasicsEditActivity extends BasicsActivity {

    /**
     * Ensures onFirstFocus runs only once for each activity instance.
     */
    private boolean layoutInitialized;

    /**
     * showContentDelayed increments this. A pending delayed show runs only if the value has not
     * changed, so bumping it from anywhere cancels any show still waiting.
     */
    public int visibilityToken = 0;
    public LoadingDialog mainDialog;
    /**
     * Created lazily by showLoadingDialog and null until then, which is why every use of it is
     * null-checked.
     */
    public LoadingSpinner progressDialog;
    /**
     * Read from the "func_id" intent extra (default 0) and stored in each SaveBean that saveEdit
     * adds.
     */
    public int funcId;
    public boolean isProcessing;
    public boolean isBusy;

    //编辑相关的View
    protected ViewGroup contentLayout;
    //比较按钮
    private View touchView;
    /**
     * Holds the edited image; its width and height set the size of the processed bitmap on the
     * first usable focus.
     */
    public MeshTouchView touchMeshView;
    public TargetMeshView targetMeshView;
    /**
     * Shows the untouched backup bitmap and is made visible only while the compare view is
     * pressed.
     */
    public TargetMeshView originMeshView;
    private StickerMeshView stickerMeshView;
    /**
     * Bound to iv_megnifier; a click on it cancels editing, and MagnifierEvent toggles its
     * visibility.
     */
    public ImageView magnifierView;
    //保存按钮
    public ImageView doneButton;
    //撤销按钮
    public ImageView undoButton;
    //重做按钮
    public ImageView redoButton;
    //提示View
    protected ImageView hintView;
    //大学Entry
    protected View collegeEntryView;
    private IdentifyingOverlay guideDialog;
    //提示图片
    private ImageView tipImageView;
    //背景容器
    private View containerView;
    //误触屏蔽View
    private View blockerViewA;
    private View blockerViewB;
    //获得焦点时是否自动隐藏加载对话框
    public boolean autoShowDialogs = true;
    /**
     * Decides whether handleDone records a save or a done.
     */
    public boolean isSaveMode = false;
    /**
     * Reset in onCreate. It becomes true once touchMeshView has a nonzero size at a focus gain,
     * and until then the bitmap fit is retried on each focus.
     */
    public boolean sizeInitialized;

    /**
     * Copied from CollegeActivity.lastTutorialType on each focus gain. When non-empty,
     * checkSaveAndFinish may open the save page instead of finishing.
     */
    private String collegeType;
    //滑杆数值提示
    private TextView progressTip;
    //两次点击(完成/撤销/重做)的最短间隔，0为不限
    public long clickDebounceMs;
    /**
     * The time of the last accepted click, shared by done, undo and redo, so a fast redo right
     * after an undo is also rejected.
     */
    private long lastClickTime;

    public void unregisterEventBus(Activity activity) {
        EventBus.getDefault().unregister(activity);
    }

    @CallSuper
    protected void clickCancel() {
        // Order matters: the subclass handles its own back logic first, then the result code and
        // tracking are set, then the screen finishes. Overrides must call super because of
        // @CallSuper.
        clickBack();
        setResult(300);
        FeatureTracker.getInstance().trackPending();
        FeaturedStatsManager.getInstance().resetIfNeeded();
        finish();
    }

    @Override
    public void showUnlockView() {
        // For non-Pro users the done button is selected while the lock prompt shows;
        // hideUnlockView clears it.
        super.showUnlockView();
        if (doneButton != null) {
            doneButton.setSelected(!AlbumUtil.isPro());
        }
    }

    public void finishSavingWithoutCallback() {
        finishSaving(null);
    }

    @Subscribe
    public void magnifierEvent(MagnifierEvent magnifierEvent) {
        if (magnifierView != null) {
            magnifierView.setVisibility(magnifierEvent.isShowUI() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void hideLoadingDialog() {
        if (progressDialog != null) {
            progressDialog.hideLoading();
        }
    }

    /**
     * The spinner shows first and stays up until hideLoadingDialog, or a focus gain with
     * autoShowDialogs, hides it.
     */
    public void handleDone() {
        showLoadingDialog();
        PerfectMeSettings.getInstance().setCameraReady(false);
        if (isSaveMode) {
            FeatureTracker.getInstance().trackSave();
            FeaturedStatsManager.getInstance().trackSave();
        } else {
            FeatureTracker.getInstance().trackDone();
            FeaturedStatsManager.getInstance().trackDone();
            AreaTracker.getInstance().reportApp();
        }

        clickDone();
    }

    // Override Functions

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen finishing with 100 or 200 passes that code up and closes this screen too,
        // including CollegeSaveActivity opened from checkSaveAndFinish.
        if (resultCode == 100 || resultCode == 200) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the inherited flag is already true while the superclass
        // runs its onCreate.
        this.isEditActivity = true;
        super.onCreate(savedInstanceState);
        FaceDetectState.getInstance().setRunning(false);
        mainDialog = new LoadingDialog(this);
        // Makes the first usable focus fit the backup bitmap again for this instance.
        sizeInitialized = false;
        funcId = getIntent().getIntExtra("func_id", 0);
    }

    @Override
    protected void onDestroy() {
        // The superclass has already cleared FaceDataCache by the time the edit state, tutorial
        // type and segmenter are reset here.
        super.onDestroy();

        PageCache.getInstance().setSaveBean(new SaveBean());
        CollegeActivity.lastTutorialType = "";
        collegeType = "";

        SegmentProcessor.release();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed, so the default back handling does not finish the screen a second
        // time, skipping clickCancel's result and tracking.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && !sizeInitialized) {
            if (touchMeshView != null) {
                // Until the view has been laid out its size is 0, so the fit is skipped and
                // sizeInitialized stays false for a later try.
                if (touchMeshView.getHeight() > 0 && touchMeshView.getWidth() > 0) {
                    sizeInitialized = true;
                    Bitmap bgBitmap = PageCache.getInstance().getBackupBitmap();
                    // The backup bitmap is fitted to the mesh view's current width and height and
                    // cached as the processed bitmap that editing starts from.
                    bgBitmap = BitmapUtils.scaleToFitBox(bgBitmap, touchMeshView.getWidth(), touchMeshView.getHeight());
                    PageCache.getInstance().setProcessedBitmap(bgBitmap);
                }
            }
        }

        if (hasFocus) {
            if (tipImageView != null) {
                tipImageView.setVisibility(View.GONE);
            }
        }

        // Loading shown while focus was lost, for example behind another screen, is cleared when
        // focus returns, unless autoShowDialogs is false.
        if (hasFocus && mainDialog != null && autoShowDialogs) {
            mainDialog.hide();
        }
        if (hasFocus && progressDialog != null && autoShowDialogs) {
            progressDialog.hideLoading();
        }

        // Runs after the size fit and dialog hiding above, so onFirstFocus sees them done.
        if (hasFocus && !layoutInitialized) {
            layoutInitialized = true;
            onFirstFocus();
        }

        if (hasFocus) {
            // Picks up a tutorial type set while another screen was in front.
            collegeType = CollegeActivity.lastTutorialType;
        }
    }

    // Protected / Public Functions

    protected void bindViews() {

        // 提示
        tipImageView = findViewById(R.id.tip_iv);
        // 返回按钮
        magnifierView = findViewById(R.id.iv_megnifier);
        if (magnifierView != null) {
            // Despite the view's name, its click leaves the editor through clickCancel.
            magnifierView.setOnClickListener(v -> clickCancel());
        }
        // 保存按钮
        doneButton = findViewById(R.id.iv_done);
        if (doneButton != null) {
            doneButton.setOnClickListener(v -> {
                // A click rejected by the debounce is dropped without any feedback.
                if (acceptClick()) handleDone();
            });
        }
        // 撤销按钮
        undoButton = findViewById(R.id.iv_undo);
        if (undoButton != null) {
            // Undo starts disabled until a subclass calls setUndoEnabled(true).
            setUndoEnabled(false);
            undoButton.setOnClickListener(v -> {
                if (acceptClick()) clickUndo();
            });
        }
        // 重做按钮
        redoButton = findViewById(R.id.iv_redo);
        if (redoButton != null) {
            setRedoEnabled(false);
            redoButton.setOnClickListener(v -> {
                if (acceptClick()) clickRedo();
            });
        }
        // 提示按钮
        hintView = findViewById(R.id.iv_hint);
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
        // 大学页
        collegeEntryView = findViewById(R.id.img_college);
        // 编辑界面
        contentLayout = findViewById(R.id.content_layout);
        touchMeshView = findViewById(R.id.touch_mesh_view);
        targetMeshView = findViewById(R.id.target_mesh_view);
        stickerMeshView = findViewById(R.id.sticker_mesh_view);
        originMeshView = findViewById(R.id.origin_mesh_view);
        // The origin view gets the untouched backup bitmap and is linked to the touch view, but
        // stays hidden until a compare press.
        if (originMeshView != null && touchMeshView != null) {
            originMeshView.setSourceBitmap(PageCache.getInstance().getBackupBitmap());
            touchMeshView.setOriginTargetMeshView(originMeshView);
            originMeshView.setVisibility(View.INVISIBLE);
        }
        touchView = findViewById(R.id.compare_touch_view);// 比较视图
        // Pressing the compare view shows the original image in place of the edited views, and
        // releasing restores them.
        if (touchView != null && targetMeshView != null && touchMeshView != null) {
            touchView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (originMeshView == null || targetMeshView == null) {
                        return true;
                    }

                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        touchMeshView.setVisibility(View.INVISIBLE);
                        targetMeshView.setVisibility(View.GONE);
                        originMeshView.setVisibility(View.VISIBLE);
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        touchMeshView.setVisibility(View.VISIBLE);
                        targetMeshView.setVisibility(View.VISIBLE);
                        originMeshView.setVisibility(View.INVISIBLE);
                    }
                    return true;
                }
            });
        }
        // A view keeps only one OnTouchListener, so in screens with a sticker mesh this replaces
        // the compare listener set above.
        if (touchView != null && stickerMeshView != null) {
            touchView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (originMeshView == null || stickerMeshView == null) {
                        return true;
                    }

                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        stickerMeshView.setVisibility(View.GONE);
                        originMeshView.setVisibility(View.VISIBLE);
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        stickerMeshView.setVisibility(View.VISIBLE);
                        originMeshView.setVisibility(View.INVISIBLE);
                    }
                    return true;
                }
            });
        }
        // 背景
        containerView = findViewById(R.id.container);
        if (containerView != null) {
            containerView.setBackgroundColor(getResources().getColor(R.color.theme_bg_primary));
        }
        // 误触阻止
        blockerViewA = findViewById(R.id.view_blocker_a);
        // Unlike blocker B, this is not null-checked, so any layout used with bindViews needs
        // view_blocker_a. Returning true swallows every touch so nothing beneath receives it.
        blockerViewA.setOnTouchListener((v, event) -> true);
        blockerViewB = findViewById(R.id.view_blocker_b);
        if (blockerViewB != null) {
            blockerViewB.setOnTouchListener((v, event) -> true);
        }
    }

    /**
     * Called once, on the first focus gain, after the dialogs are hidden and the bitmap fit has
     * been attempted.
     */
    protected abstract void onFirstFocus();

    /** False for a click that comes sooner than clickDebounceMs after the last accepted one. */
    private boolean acceptClick() {
        long now = System.currentTimeMillis();
        // With a 500 ms window, an undo at 1000 is accepted, a redo at 1300 is rejected, and a
        // redo at 1600 is accepted. Rejected clicks do not move lastClickTime.
        if (clickDebounceMs > 0 && now - lastClickTime < clickDebounceMs) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /** Shows the slider value, as a percent of max, in the middle of the edit area. */
    public void showProgressTip(int progress, int max) {
        // A max of 0 returns early so that the division below is never by zero.
        if (contentLayout == null || max == 0) {
            return;
        }
        // The tip is built once and centered in contentLayout; later calls only update its text.
        if (progressTip == null) {
            progressTip = new TextView(this);
            progressTip.setTextColor(android.graphics.Color.WHITE);
            progressTip.setTextSize(24);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentLayout.addView(progressTip, lp);
        }
        // Uses integer percent, truncated: 37 of 50 gives 3700 / 50 = 74, and 1 of 3 gives 33.
        progressTip.setText(String.valueOf(progress * 100 / max));
        progressTip.setVisibility(View.VISIBLE);
    }

    public void hideProgressTip() {
        if (progressTip != null) {
            progressTip.setVisibility(View.GONE);
        }
    }

    /** Shows or hides the tip image (R.id.tip_iv), with a new picture when one is given. */
    protected void setTipVisible(boolean visible, Bitmap tip) {
        if (tipImageView != null) {
            if (tip != null) {
                tipImageView.setImageBitmap(tip);
            }
            // Passing null keeps the current picture and only changes visibility.
            tipImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** A slider drag has ended: the value tip goes away. */
    public void onAdjustEnd() {
        hideProgressTip();
    }

    protected void dismissGuide() {
        if (guideDialog != null) {
            guideDialog.hide();
        }
    }

    /**
     * Passed to IdentifyingOverlay as its dismiss callback in showGuide.
     */
    protected void onGuideDismiss() {
        dismissGuide();
    }

    public void showLoadingDialog() {
        // The top offset is taken only when the spinner is first created, so it is 0 if the
        // container has no height yet, and later size changes are not applied.
        if (progressDialog == null) {
            progressDialog = new LoadingSpinner(this);
            if (containerView != null) {
                progressDialog.setOffsetTop(containerView.getHeight() / 2);
            }
        }
        progressDialog.showLoading();
    }

    public void showContentDelayed() {
        // For example, calls at 0 ms and 200 ms get tokens 1 and 2. At 500 ms the first sees 1 ≠ 2
        // and skips, and at 700 ms the second shows the content. contentLayout must be bound by
        // then.
        final int token = ++visibilityToken;
        Handler handler = new Handler(getMainLooper());

        handler.postDelayed(() -> {
            if (token != visibilityToken) {
                return;
            }
            contentLayout.setVisibility(View.VISIBLE);
        }, 500L);
    }

    protected void showGuide() {
        // The overlay is created once and reused on later calls.
        if (guideDialog == null) {
            guideDialog = new IdentifyingOverlay(this, this::onGuideDismiss);
        }
        guideDialog.showDelayed();
    }

    public void showMeshView() {
        // Requires bindViews to have found touch_mesh_view.
        touchMeshView.setVisibility(View.VISIBLE);
    }

    public void hideMeshView() {
        touchMeshView.setVisibility(View.INVISIBLE);
    }

    public void registerEventBus(Activity activity) {
        EventBus.getDefault().register(activity);
    }

    // Abstract Functions

    /**
     * 点击返回按钮
     */
    protected abstract void clickBack();

    /**
     * 点击重做
     */
    protected abstract void clickRedo();

    /**
     * 点击撤销
     */
    protected abstract void clickUndo();

    /**
     * 点击保存
     */
    protected abstract void clickDone();

    /**
     * 结束页面，需要时先进入大学保存页
     */
    public void checkSaveAndFinish() {
        // The save page opens only for a set collegeType whose tutorial is not done while payment
        // is needed. In that case this screen stays open, and the result 100/200 closes it through
        // onActivityResult.
        if (!TextUtils.isEmpty(collegeType) && !CollegeDataManager.getInstance().isTutorialDone(collegeType)
                && CollegeActivity.needsPayment) {
            startActivityForResult(new Intent(this, CollegeSaveActivity.class)
                    .putExtra("collegeType", collegeType), 100);
            return;
        }

        finish();

        // Once the tutorial is done, the payment need is cleared. If an entry source was recorded
        // (not -1), skipFlag is set, and the source is reset.
        if (CollegeDataManager.getInstance().isTutorialDone(collegeType)) {
            CollegeActivity.needsPayment = false;
            if (CollegeActivity.entrySource != -1) {
                CollegeActivity.skipFlag = true;
            }
            CollegeActivity.entrySource = -1;
        }
    }

    public void logEvent(String event) {
        // Logged only for Pro users.
        if (AlbumUtil.isPro()) {
            EventLogger.logResourceUse(event);
        }
    }

    public void logStat(String category) {
        if (AlbumUtil.isPro()) {
            EventLogger.logResource(category);
        }
    }

    public void saveEdit(String event) {
        // Pushes one undo step tagged with the event and this screen's funcId.
        addSaveBean(event, funcId);
    }

    public boolean showTutorial(String category) {
        return TutorialDialog.showIfNeeded(this, category);
    }

    public void showCollegeEntry(String type, String log) {
        // The entry stays hidden unless this is called, and each call replaces the click listener
        // with one for the new type.
        if (collegeEntryView != null) {
            collegeEntryView.setVisibility(View.VISIBLE);
            collegeEntryView.setOnClickListener(v -> CollegeActivity.openFromSetting(this, type));
        }
    }

    @Override
    public void hideUnlockView() {
        super.hideUnlockView();
        if (doneButton != null) {
            doneButton.setSelected(false);
        }
    }

    public void setUndoEnabled(boolean enabled) {
        // Does nothing if the screen has no undo button.
        if (undoButton == null) {
            return;
        }

        undoButton.setEnabled(enabled);
    }

    public void setRedoEnabled(boolean enabled) {
        if (redoButton == null) {
            return;
        }

        redoButton.setEnabled(enabled);
    }

    public void finishSaving(final OnFinishListener listener) {
        // saveHistory runs on the executor thread, and so does the listener, which must switch to
        // the main thread before touching views.
        ExecutorHolder.getInstance().getExecutor().submit(() -> {
            PageCache.getInstance().saveHistory(null);
            if (listener != null) {
                listener.onFinish();
            }
        });
    }

    public void addSaveBean(String sku, int funcId) {
        // A new step makes the redo history invalid, so the redo list is cleared. The placeholder
        // just added is then replaced, so the net result is a single SaveBean(sku, null, funcId)
        // at the end of the undo list.
        PageCache.getInstance().getUndoList().add(new SaveBean());
        PageCache.getInstance().getRedoList().clear();
        if (PageCache.getInstance().getUndoList().size() > 0) {
            PageCache.getInstance().getUndoList().set(PageCache.getInstance().getUndoList().size() - 1, new SaveBean(sku, null, funcId));
        }
    }

    public void markUnlocked(List<String> tags) {
        // A null list changes nothing. Each tag's learn key is stored as true, and apply() writes
        // it asynchronously.
        if (tags == null) {
            return;
        }

        for (String tag : tags) {
            PerfectMePrefs.editor.putBoolean(TutorialHelper.toLearnKey(tag), true).apply();
        }
    }
}
