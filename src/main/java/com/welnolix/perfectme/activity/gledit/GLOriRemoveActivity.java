/*
 * Runs a brush-based removal editor with four brush modes: 0 remove, 1 remove-erase, 2 mask and 3
 * mask-erase. The index of each mode button in viewList is the mode number, and each mode keeps
 * its own seekbar progress in progressValues. That progress sets a brush radius on the touch view.
 * Apply copies two masks from the touch view, shows a loader and hands an InpaintCallback to the
 * texture view; InpaintResultConsumer then records a history entry and re-enables apply. Undo/redo
 * state lives in the RemoveHistoryManager singleton, and saving, going back or destroying resets
 * it and deletes the cache directory.
 */
package com.welnolix.perfectme.activity.gledit;

import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;

import kotlin.Unit;

import analytics.events.EventLogger;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.SaveBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.dialog.ConfirmUpdateModelDialog;
import com.welnolix.perfectme.manager.RemoveFlowManager;
import com.welnolix.perfectme.manager.RemoveHistoryManager;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLOriRemoveTouchView;
import com.welnolix.perfectme.view.texture.RemoveTextureView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util7.DensityUtil;
import app.util6.ModelPaths;
import app.util6.PreferenceStore;
import app.util6.ThreadUtil;

import app.util6.FileUtils;

public class GLOriRemoveActivity extends GLBasicsEditActivity {

    /**
     * Inpaint results are written here as timestamp-named JPEGs; the whole directory is deleted by
     * clearCache.
     */
    private static final String removeCacheDir = MyApplication.appContext.getCacheDir() + File.separator + "remove_cache";

    /**
     * Brush radius range in pixels; seekbar progress 0–100 maps linearly onto it.
     */
    private static final int minRadiusPx = DensityUtil.dpToPx(10.0f);
    private static final int maxRadiusPx = DensityUtil.dpToPx(50.0f);

    @BindView(R.id.seekbar_adjust)
    BidirectionalSeekBar adjustSeekbar;
    @BindView(R.id.texture_view)
    RemoveTextureView textureView;
    @BindView(R.id.touch_view)
    GLOriRemoveTouchView touchView;
    @BindView(R.id.tv_apply)
    RelativeLayout tvApply;
    @BindView(R.id.tip_container)
    RelativeLayout tipContainer;
    @BindView(R.id.update_model)
    ImageView updateModel;

    /**
     * Binding order fixes mode numbers: remove, remove-erase, mask, mask-erase become 0–3.
     */
    @BindViews({R.id.tv_remove, R.id.tv_remove_back, R.id.tv_mask, R.id.tv_mask_back})
    public List<View> viewList;

    /**
     * Guards against a second inpaint while one is running; the inpaint callbacks set it back to
     * true when they finish.
     */
    boolean applyEnabled = true;

    /**
     * Must stay in 0–3, because it indexes progressValues and the buttons in viewList.
     */
    public int currentMode = 0;

    // 各模式的笔刷大小进度：0-消除 1-消除擦除 2-蒙版 3-蒙版擦除
    public int[] progressValues = new int[]{
            50, 50, 50, 50
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before the base onCreate runs, so the fields are already set from that
        // point on.
        setContentView(R.layout.activity_ori_remove);
        ButterKnife.bind(this);

        super.onCreate(savedInstanceState);

        textureView.setActivity(GLOriRemoveActivity.this);
        touchView.setBaseSurface(textureView);

        touchView.touchEnabled = true;
        // Starts at the midpoint of the range, matching progress 50: 10dp + 40dp / 2 = 30dp.
        touchView.radius = minRadiusPx + (maxRadiusPx - minRadiusPx) / 2f;
        // Posted so that setup runs from the view's message queue after this onCreate has
        // returned.
        touchView.post(() -> touchView.setup(GLOriRemoveActivity.this, textureView));

        setupListeners();

        EventLogger.logResourceUseKeyValue("remove_enter", "photoeditor");

        EventLogger.logResourceUseKeyValue("remove_clicktimes", "photoeditor");

        if (ModelPaths.isActiveModelPath()) {
            logEvent("album_model_remove");
        }

        PreferenceStore.getEditor().putBoolean("developing_need_show_pro_dialog", true).apply();

        EventLogger.logEventPair("save_page", "消除笔_旧版本_点击");

    }

    private void showUpdateModelDialog() {
        EventLogger.logEventPair("save_page", "消除笔_旧版本_更新弹窗_弹出");
        // The second callback opens the new removal flow and finishes this screen only when both
        // undo and redo stacks are empty; with any history it does nothing, keeping the user's
        // edits.
        ConfirmUpdateModelDialog dialog = new ConfirmUpdateModelDialog(GLOriRemoveActivity.this, "cac36801c62e8f18.dat", () -> {
            EventLogger.logEventPair("save_page", "消除笔_旧版本_更新弹窗_下载_点击");
            return Unit.INSTANCE;
        }, () -> {
            if (RemoveHistoryManager.getInstance().getUndoStack().size() > 0 ||
                    RemoveHistoryManager.getInstance().getRedoStack().size() > 0) {
                return Unit.INSTANCE;
            }
            RemoveFlowManager.INSTANCE.startRemoveActivity(GLOriRemoveActivity.this);
            finish();
            return Unit.INSTANCE;
        });
        dialog.show();
        // Recorded so setupListeners shows the dialog automatically only once; the button still
        // opens it later.
        PreferenceStore.getEditor().putBoolean("showed_update_remove_model_dialog", true).apply();
    }

    /**
     * Highlights only the button at index mode and restores that mode's stored progress on the
     * seekbar; mode outside 0–3 throws on the array access.
     */
    private void selectMode(int mode) {
        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).setSelected(mode == i);
        }
        currentMode = mode;

        adjustSeekbar.setProgress(progressValues[mode]);

        if (isMaskMode()) {
            EventLogger.logResourceUseSimple("remove_mask");
        } else if (isMaskEraseMode()) {
            EventLogger.logResourceUseSimple("remove_mask_erase");
        } else if (isRemoveEraseMode()) {
            EventLogger.logResourceUseSimple("remove_remove_erase");
        } else {
            EventLogger.logResourceUseSimple("remove_remove");
        }

        refreshButtons();
    }

    private void setupListeners() {
        // Initial mode comes from the launching intent and defaults to remove; it must be 0–3.
        currentMode = getIntent().getIntExtra("intent_data", 0);

        adjustSeekbar.setProgress(50);
        adjustSeekbar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
                // The brush cursor is hidden while the seekbar is dragged and shown again on
                // release.
                touchView.showCursor = false;
                touchView.invalidate();
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                touchView.showCursor = true;
                touchView.invalidate();
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean setByUser) {
                // The product is an int and is divided as a float; for example, progress 25 gives
                // 10dp + 40dp × 25 / 100 = 20dp, in pixels.
                float newRadius = minRadiusPx + (maxRadiusPx - minRadiusPx) * progress / 100f;
                // Each mode writes a different radius field; mode 3 falls through to
                // defaultRadius.
                if (isRemoveMode()) {
                    touchView.normalRadius = newRadius;
                } else if (isRemoveEraseMode()) {
                    touchView.smallRadius = newRadius;
                } else if (isMaskMode()) {
                    touchView.largeRadius = newRadius;
                } else {
                    touchView.defaultRadius = newRadius;
                }
                // Stored per mode so switching back restores the same brush size.
                progressValues[currentMode] = progress;
                touchView.invalidate();
            }
        });

        for (int i = 0; i < viewList.size(); i++) {
            int finalI = i;
            viewList.get(i).setOnClickListener(v -> {
                // Tapping the active mode is ignored, so no event is logged and the cursor flag is
                // not set.
                if (finalI == currentMode) {
                    return;
                }
                touchView.showCursorOnce = true;
                selectMode(finalI);
                v.setSelected(true);
            });
        }

        // Applies the intent's mode after the listeners exist, so its button is highlighted and
        // its progress restored.
        selectMode(currentMode);

        showCollegeEntry(TutorialType.REMOVE.getType(), null);

        tvApply.setOnClickListener(v -> {
            applyRemoval();
        });

        updateModel.setOnClickListener(v -> showUpdateModelDialog());

        SharedPreferences prefs = PreferenceStore.getPrefs();

        if (!prefs.getBoolean("showed_update_remove_model_dialog", false)) {
            showUpdateModelDialog();
        }

    }

    /**
     * Does nothing unless the apply button was marked selected through setApplySelected.
     */
    private void applyRemoval() {
        if (!tvApply.isSelected()) {
            return;
        }

        EventLogger.logResourceUseKeyValue("remove_clicktimes", "photoeditor");

        EventLogger.logResourceKeyValue("remove_apply", "photoeditor");

        hideTip();

        // Both mask copies go into the callback, which recycles them after inpainting.
        Bitmap maskBitmap = touchView.copyFirstMask();
        Bitmap originBitmap = touchView.copySecondMask();

        // Only the first tap starts a run; later taps are dropped until applyEnabled is reset.
        if (applyEnabled) {
            applyEnabled = false;

            showLoadingDialog();

            textureView.setResultCallback(new InpaintCallback(this, maskBitmap, originBitmap));
        }
    }

    private void clearCache() {
        FileUtils.deletePath(removeCacheDir);
    }

    /**
     * Creates the cache directory if needed and names the file by the current millisecond time.
     */
    final String newCacheFilePath() {
        String dir = removeCacheDir;
        FileUtils.ensureDir(dir);
        return dir + File.separator + System.currentTimeMillis() + ".jpg";
    }

    /**
     * True for the two non-erase modes, remove (0) and mask (2).
     */
    public boolean isEvenMode() {
        return currentMode == 0 || currentMode == 2;
    }

    /**
     * The *Index variants test a given mode number instead of currentMode.
     */
    public boolean isEvenModeIndex(int index) {
        return index == 0 || index == 2;
    }

    public boolean isRemoveEraseMode() {
        return currentMode == 1;
    }

    public boolean isRemoveEraseModeIndex(int index) {
        return index == 1;
    }

    public boolean isMaskEraseMode() {
        return currentMode == 3;
    }

    public boolean isMaskEraseModeIndex(int index) {
        return index == 3;
    }

    public boolean isMaskMode() {
        return currentMode == 2;
    }

    public boolean isMaskModeIndex(int index) {
        return index == 2;
    }

    public boolean isRemoveMode() {
        return currentMode == 0;
    }

    public boolean isRemoveModeIndex(int index) {
        return index == 0;
    }

    /**
     * Family checks group each mode with its erase counterpart: 0 and 1 versus 2 and 3.
     */
    public boolean isRemoveFamily() {
        return currentMode == 0 || currentMode == 1;
    }

    public boolean isMaskFamily() {
        return currentMode == 2 || currentMode == 3;
    }

    public void setHintVisible(boolean visible) {
        if (hintView != null) {
            hintView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setApplySelected(boolean selected) {
        tvApply.setSelected(selected);
    }

    /**
     * Undo and redo are enabled only when their history stacks are non-empty.
     */
    public void refreshButtons() {
        setUndoEnabled(RemoveHistoryManager.getInstance().getUndoStack().size() > 0);
        setRedoEnabled(RemoveHistoryManager.getInstance().getRedoStack().size() > 0);
        touchView.invalidate();
    }

    @Override
    public void onEditSaved() {
        RemoveHistoryManager.getInstance().reset();
        GLOriRemoveActivity.this.clearCache();
    }

    @Override
    public void onGlViewMissing() {
        setGlView(textureView);
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.REMOVE.getType());
        showCollegeEntry(TutorialType.REMOVE.getType(), null);
    }

    /**
     * The tag depends on whether unlock was requested and on the mode; the erase modes return an
     * empty list.
     */
    @Override
    protected List getUnlockFeatures() {
        List<String> arrayList = new ArrayList<>();
        if (unlockRequested) {
            if (isRemoveMode()) {
                arrayList.add("paypage_pop_remove");
            } else if (isMaskMode()) {
                arrayList.add("paypage_pop_mask");
            }
        } else {
            if (isRemoveMode()) {
                arrayList.add("paypage_remove");
            } else if (isMaskMode()) {
                arrayList.add("paypage_mask");
            }
        }
        return arrayList;
    }

    @Override
    protected List getUnlockTags() {
        List<String> arrayList = new ArrayList<>();
        if (unlockRequested) {
            if (isRemoveMode()) {
                arrayList.add("paypage_pop_remove_unlock");
            } else if (isMaskMode()) {
                arrayList.add("paypage_pop_mask_unlock");
            }
        } else {
            if (isRemoveMode()) {
                arrayList.add("paypage_remove_unlock");
            } else if (isMaskMode()) {
                arrayList.add("paypage_mask_unlock");
            }
        }
        return arrayList;
    }

    @Override
    protected void clickUndo() {
        touchView.undo();
    }

    @Override
    protected void clickRedo() {
        touchView.redo();
    }

    @Override
    public void clickDone() {
        EventLogger.logResourceUseSimple("remove_done");
        // Flags a save event for each kind of removal history that is active; both can be set.
        if (RemoveHistoryManager.getInstance().isSkinActive()) {
            EventLogger.logResourceUseSimple("remove_remove_done");
            SaveEvent.REMOVE_REMOVE.setSave(true);
        }
        if (RemoveHistoryManager.getInstance().isSkinPatchActive()) {
            EventLogger.logResourceUseSimple("remove_mask_done");
            SaveEvent.REMOVE_MASK.setSave(true);
        }

        if (RemoveHistoryManager.getInstance().isEffectActive()) {
            EventLogger.logResourceUseKeyValue("remove_donewithedit", "photoeditor");
        }

        // When no effect is active, or the model path is active, pushes an empty page-level
        // history step, clears redo and saves history off the UI thread.
        if (!RemoveHistoryManager.getInstance().isEffectActive() || ModelPaths.isActiveModelPath()) {
            autoShowDialogs = false;
            PageCache.getInstance().getUndoList().add(new SaveBean());
            PageCache.getInstance().getRedoList().clear();
            ThreadUtil.runOnWorker(() -> {
                PageCache.getInstance().saveHistory(null);
            });
        }

        checkProAccess(textureView, null, new ArrayList<>(), 28, Collections.singletonList(TutorialType.REMOVE.getType()));
    }

    @Override
    public void clickBack() {
        EventLogger.logResourceUseSimple("remove_back");
        RemoveHistoryManager.getInstance().reset();
        GLOriRemoveActivity.this.clearCache();
    }

    /**
     * Returns the mode itself for 1–3 and 0 for anything else, for example -1 gives 0.
     */
    public int getStrengthLevel(int mode) {
        if (mode == 1) {
            return 1;
        } else if (mode == 2) {
            return 2;
        } else if (mode == 3) {
            return 3;
        } else {
            return 0;
        }
    }

    public int getProgress(int mode) {
        return progressValues[mode];
    }

    public void hideTip() {
        tipContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Shown once per install via a preference; the inflated tip attaches to tipContainer and hides
     * the container when tapped.
     */
    public void showApplyGuide() {
        SharedPreferences prefs = PreferenceStore.prefs;

        if (prefs.getBoolean("showed_remove_apply_guide", false)) {
            return;
        }
        tipContainer.setVisibility(View.VISIBLE);
        prefs.edit().putBoolean("showed_remove_apply_guide", true).apply();

        View view = LayoutInflater.from(GLOriRemoveActivity.this).inflate(R.layout.view_tip_remove, tipContainer);
        view.setOnClickListener(v -> tipContainer.setVisibility(View.INVISIBLE));
    }

    @Override
    public void onTouchEnd() {
        // While a finger is down the texture view shows the unedited image; it shows the edited
        // one on release.
        textureView.setShowEdited(true);
    }

    @Override
    public void onTouchStart() {
        textureView.setShowEdited(false);
    }

    @Override
    public void prepareUpgrade() {

    }

    @Override
    public void refreshUnlockState() {
        // Mask refresh is delayed 200 ms on the texture view's queue.
        textureView.postDelayed(() -> touchView.updateMask(), 200);
    }

    /**
     * Base teardown runs first, then history and cached results are dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RemoveHistoryManager.getInstance().reset();
        GLOriRemoveActivity.this.clearCache();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
