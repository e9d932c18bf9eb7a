/*
 * Runs a manual eye-retouch screen where the user paints brush or eraser strokes in one of eight
 * modes: brighten, detail, whiten and color, each with its own eraser. The active mode is held as
 * an EditMode ordinal in mode, and the button row, both sliders, the touch view's brush radii and
 * the texture view's intensities are all keyed off it. Strokes live in the touch view's undoPaths
 * and redoPaths; after each undo or redo, refreshEditState rechecks whether whiten or color
 * strokes require the paid unlock. A static cachedBitmap is set by start before launch and cleared
 * on save.
 */
package com.welnolix.perfectme.activity.gledit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import butterknife.ButterKnife;

import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.WidthPathBean;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.databinding.ActivityGlEyesManualBinding;
import app.blur.FaceDetectState;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.edit.SaveEvent;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.LocationHelper;
import com.welnolix.perfectme.util.MainThreadExecutor;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLEyesManualTouchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GLEyesManualActivity extends GLBasicsEditActivity {

    /**
     * Gate that blocks a second undo or redo until the touch view's callback for the previous one
     * has run on the UI thread.
     */
    private boolean historyEnabled = true;
    /**
     * Read from the launching intent; when true, needsFaceRetouchUnlock demands the unlock even
     * with no whiten or color strokes here.
     */
    private boolean autoUsedPro;

    private ActivityGlEyesManualBinding binding;

    /**
     * Holds an EditMode ordinal, not an index into any other list; it starts on the brighten
     * brush.
     */
    public int mode = EditMode.BRIGHTEN.ordinal();

    /**
     * Brush-size progress per feature, shared by a brush and its eraser, so switching between them
     * keeps the slider position.
     */
    private int brightenProgress = 50;
    private int detailProgress = 50;
    private int whitenProgress = 50;
    private int colorProgress = 50;
    /**
     * Despite the names, these hold the sbStrength slider values, which set each feature's render
     * intensity; like the size fields they are shared by a brush and its eraser.
     */
    private int brightenEraseProgress = 50;
    private int detailEraseProgress = 50;
    private int whitenEraseProgress = 50;
    private int colorEraseProgress = 50;

    @Override
    protected void onCreate(Bundle bundle) {
        // The content view is set and ButterKnife bound before super.onCreate, so the base class
        // setup runs against this layout.
        setContentView((binding = ActivityGlEyesManualBinding.inflate(getLayoutInflater())).getRoot());
        ButterKnife.bind(this);
        super.onCreate(bundle);
        autoUsedPro = getIntent().getBooleanExtra("autoUsedPro", false);
        initTouchView();
        initModeButtons();
        updateModeViews();
        updateProViews();
        initTouchListener();
        initSeekBarListeners();
        // Clears shared face-detection state; this screen works from manual strokes only.
        FaceDetectState.getInstance().setFaces(null);
        EventLogger.logResourceUse("eyes_manual_enter");
    }


    @Override
    protected void onFirstFocus() {

    }

    private void initModeButtons() {

        // Array order must match EditMode order, because the loop index is stored directly as the
        // mode ordinal.
        final View[] modeViews = {binding.ivBrighten, binding.ivBrightenEraser,
                binding.ivDetail, binding.ivDetailEraser,
                binding.ivWhiten, binding.ivWhitenEraser,
                binding.ivColor, binding.ivColorEraser};
        for (int finalI = 0; finalI < modeViews.length; finalI++) {
            int curMode = finalI;
            modeViews[finalI].setOnClickListener(v -> {
                // Tapping the active mode again does nothing, so the sliders and logging are not
                // re-triggered.
                if (curMode == mode) {
                    return;
                }
                mode = curMode;
                // The paint icon shows the adjust image for the four brush modes and the erase
                // image for the four eraser modes.
                binding.ivPaint.setImageResource(isAdjustableMode() ? R.drawable.img_manual_adjust : R.drawable.img_manual_erase);
                updateModeViews();
                binding.touchView.modeChanged = true;
                binding.touchView.invalidate();
                // Loads the new mode's stored values into both sliders; setProgress presumably
                // fires onProgressChanged, which pushes the radius and intensity back out.
                binding.sbPaint.setProgress(getStrength());
                binding.sbStrength.setProgress(getEraseStrength());

                logModeEnter();
            });
        }

        // Switches to the automatic eyes screen: the GL view is captured asynchronously, and only
        // on the UI thread is the dialog dismissed, the bitmap passed on with the current unlock
        // flag, and this screen finished.
        binding.autoTitle.setOnClickListener(view -> {
            mainDialog.show();
            binding.textureView.captureBitmap(bmp -> runOnUiThread(() -> {
                mainDialog.dismiss();
                GLEditEyesActivity.launch(bmp, GLEyesManualActivity.this, needsFaceRetouchUnlock());
                finish();
            }));
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTouchListener() {
        // Press-and-hold compare: ACTION_DOWN renders the unedited image, ACTION_UP restores the
        // edit, and each change posts a frame to the render thread. Returning true consumes the
        // gesture so the UP event arrives here.
        binding.btnOrigins.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                binding.textureView.showEdited = false;
                binding.textureView.postToRenderThread(() -> binding.textureView.onFrameUpdate());
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                binding.textureView.showEdited = true;
                binding.textureView.postToRenderThread(() -> binding.textureView.onFrameUpdate());
            }
            return true;
        });
    }

    private void initSeekBarListeners() {
        binding.sbPaint.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    showProgressTip(progress, binding.sbPaint.getMax());
                }
                // Maps progress to a pixel radius, e.g. progress 50 gives (int)(30+25)=55,
                // 55/1.5≈36.7 dp, converted to pixels and halved; progress 0 gives about 16.7 dp
                // and 100 about 56.7 dp before halving.
                float radius = DensityUtil.dp2px((int) (progress * 0.6F + 25.0F) / 1.5F) / 2.0f;
                // A brush and its eraser share one radius field on the touch view; color and its
                // eraser fall into the final else.
                if (isBrighten() || isBrightenEraser()) {
                    brightenProgress = progress;
                    binding.touchView.defaultRadius = radius;
                } else if (isDetail() || isDetailEraser()) {
                    detailProgress = progress;
                    binding.touchView.detailRadius = radius;
                } else if (isWhiten() || isWhitenEraser()) {
                    whitenProgress = progress;
                    binding.touchView.whitenRadius = radius;
                } else {
                    colorProgress = progress;
                    binding.touchView.colorRadius = radius;
                }
                binding.touchView.invalidate();
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
                // The cursor appears only while the slider is held, so the user can preview the
                // brush size on the image.
                binding.touchView.showCursor = true;
                binding.touchView.invalidate();
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                onAdjustEnd();
                binding.touchView.showCursor = false;
                binding.touchView.invalidate();

                // Logged once per drag, at touch end, for the current brush or eraser mode.
                logModeEvent();
            }
        });

        binding.sbStrength.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    showProgressTip(progress, seekBar.getMax());
                }
                if (isBrighten() || isBrightenEraser()) {
                    brightenEraseProgress = progress;
                    // Progress maps linearly to intensity, e.g. 50 becomes 0.5; the cache flag
                    // makes the texture view re-render with the new value before the frame is
                    // posted.
                    binding.textureView.brightenIntensity = progress / 100.0f;
                    binding.textureView.setNeedUpdateCache(true);
                } else if (isDetail() || isDetailEraser()) {
                    detailEraseProgress = progress;
                    binding.textureView.detailIntensity = progress / 100.0f;
                    binding.textureView.setNeedUpdateCache(true);
                } else if (isWhiten() || isWhitenEraser()) {
                    whitenEraseProgress = progress;
                    binding.textureView.whitenIntensity = progress / 100.0f;
                    binding.textureView.setNeedUpdateCache(true);
                } else {
                    colorEraseProgress = progress;
                    binding.textureView.colorIntensity = progress / 100.0f;
                    binding.textureView.setNeedUpdateCache(true);
                }
                binding.textureView.postToRenderThread(() -> binding.textureView.onFrameUpdate());

            }

            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                onAdjustEnd();
            }
        });
    }

    /**
     * Returns the stored size progress for the active feature pair, defaulting to color for the
     * remaining modes.
     */
    private int getStrength() {
        if (isBrighten() || isBrightenEraser()) {
            return brightenProgress;
        } else if (isDetail() || isDetailEraser()) {
            return detailProgress;
        } else if (isWhiten() || isWhitenEraser()) {
            return whitenProgress;
        }
        return colorProgress;
    }

    /**
     * Same lookup as getStrength, but for the intensity slider's stored values.
     */
    private int getEraseStrength() {
        if (isBrighten() || isBrightenEraser()) {
            return brightenEraseProgress;
        } else if (isDetail() || isDetailEraser()) {
            return detailEraseProgress;
        } else if (isWhiten() || isWhitenEraser()) {
            return whitenEraseProgress;
        }
        return colorEraseProgress;
    }

    private void initTouchView() {
        binding.textureView.setActivity(this);
        binding.touchView.setBaseSurface(binding.textureView);
        binding.touchView.showMagnifier = true;
        binding.textureView.setMagnifierCallback(new EyesManualAdapter(this));
        // Setup is posted so it runs after the touch view has been laid out; the cursor is then
        // shown for 1000 ms as a brush-size hint.
        binding.touchView.post(() -> {
            binding.touchView.setup(this, binding.textureView);
            // briefly show the brush cursor when the screen opens
            binding.touchView.showCursor = true;
            binding.touchView.invalidate();
            MainThreadExecutor.postDelayed(() -> {
                binding.touchView.showCursor = false;
                binding.touchView.invalidate();
            }, 1000);
        });
    }

    public boolean isBrighten() {
        return mode == EditMode.BRIGHTEN.ordinal();
    }

    public boolean isBrightenEraser() {
        return mode == EditMode.BRIGHTEN_ERASER.ordinal();
    }

    /**
     * Tests a given ordinal instead of the current mode; used for ordinals such as a stored
     * stroke's skin mode.
     */
    public boolean isBrightenEraserMode(int mode) {
        return mode == EditMode.BRIGHTEN_ERASER.ordinal();
    }

    public boolean isBrightenMode(int mode) {
        return mode == EditMode.BRIGHTEN.ordinal();
    }

    /**
     * Returns the bitmap handed over by start; it stays set until clearCachedBitmap runs in
     * onEditSaved.
     */
    public static Bitmap getCachedBitmap() {
        return cachedBitmap;
    }

    public static void clearCachedBitmap() {
        cachedBitmap = null;
    }


    public boolean isDetail() {
        return mode == EditMode.DETAIL.ordinal();
    }

    public boolean isDetailEraser() {
        return mode == EditMode.DETAIL_ERASER.ordinal();
    }

    public boolean isDetailEraserMode(int mode) {
        return mode == EditMode.DETAIL_ERASER.ordinal();
    }

    public boolean isDetailMode(int mode) {
        return mode == EditMode.DETAIL.ordinal();
    }

    public boolean isColor() {
        return mode == EditMode.COLOR.ordinal();
    }

    public boolean isColorEraser() {
        return mode == EditMode.COLOR_ERASER.ordinal();
    }

    public boolean isColorMode(int mode) {
        return mode == EditMode.COLOR.ordinal();
    }

    /**
     * True only for the four brush modes; each eraser mode returns false.
     */
    public boolean isAdjustableMode() {
        return isBrighten() || isDetail() || isWhiten() || isColor();
    }

    public boolean isWhiten() {
        return mode == EditMode.WHITEN.ordinal();
    }

    public boolean isWhitenEraser() {
        return mode == EditMode.WHITEN_ERASER.ordinal();
    }

    public boolean isWhitenMode(int mode) {
        return mode == EditMode.WHITEN.ordinal();
    }

    public boolean isWhitenEraserMode(int mode) {
        return mode == EditMode.WHITEN_ERASER.ordinal();
    }

    /**
     * Ordinal order is load-bearing: it must match the modeViews array and the skin modes stored
     * on strokes, so reordering or inserting constants changes the meaning of existing values.
     */
    public enum EditMode {
        BRIGHTEN,
        BRIGHTEN_ERASER,
        DETAIL,
        DETAIL_ERASER,
        WHITEN,
        WHITEN_ERASER,
        COLOR,
        COLOR_ERASER
    }

    @Override
    public void refreshUnlockState() {
        // Rechecks the unlock path, then refreshes the pro badges, e.g. after a purchase.
        checkUnlockPath("com.welnolix.perfectme.faceretouch");
        updateProViews();
    }

    /**
     * Each feature's eraser button and underline are shown only while that feature or its eraser
     * is active; the label is selected for both, and the brush icon only for the brush.
     */
    private void updateModeViews() {
        binding.ivBrighten.setSelected(isBrighten());
        binding.tvBrighten.setSelected(isBrighten() || isBrightenEraser());

        binding.ivBrightenEraser.setVisibility(isBrighten() || isBrightenEraser() ? View.VISIBLE : View.GONE);
        binding.ivBrightenEraser.setSelected(isBrightenEraser());
        binding.brightenLine.setVisibility(isBrighten() || isBrightenEraser() ? View.VISIBLE : View.GONE);

        binding.ivDetail.setSelected(isDetail());
        binding.tvDetail.setSelected(isDetail() || isDetailEraser());
        binding.ivDetailEraser.setVisibility(isDetail() || isDetailEraser() ? View.VISIBLE : View.GONE);
        binding.ivDetailEraser.setSelected(isDetailEraser());
        binding.detailsLine.setVisibility(isDetail() || isDetailEraser() ? View.VISIBLE : View.GONE);

        binding.ivWhiten.setSelected(isWhiten());
        binding.tvWhiten.setSelected(isWhiten() || isWhitenEraser());
        binding.ivWhitenEraser.setVisibility(isWhiten() || isWhitenEraser() ? View.VISIBLE : View.GONE);
        binding.ivWhitenEraser.setSelected(isWhitenEraser());
        binding.whitenLine.setVisibility(isWhiten() || isWhitenEraser() ? View.VISIBLE : View.GONE);

        binding.tvColor.setSelected(isColor() || isColorEraser());
        binding.ivColor.setSelected(isColor());
        binding.ivColorEraser.setVisibility(isColor() || isColorEraser() ? View.VISIBLE : View.GONE);
        binding.ivColorEraser.setSelected(isColorEraser());
        binding.colorLine.setVisibility(isColor() || isColorEraser() ? View.VISIBLE : View.GONE);
    }

    /**
     * The whiten and color pro badges are shown only when the purchase is absent and the region
     * check returns false; INVISIBLE keeps their layout space when hidden.
     */
    private void updateProViews() {
        if (!ProPriceManager.isPurchased("com.welnolix.perfectme.faceretouch")
                && !LocationHelper.getInstance().isChinaUser()) {
            binding.ivWhitenPro.setVisibility(View.VISIBLE);
            binding.ivColorPro.setVisibility(View.VISIBLE);
        } else {
            binding.ivWhitenPro.setVisibility(View.INVISIBLE);
            binding.ivColorPro.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected List<String> getUnlockFeatures() {
        List<String> features = new ArrayList<>();
        if (binding.touchView.isModeUsed(EditMode.WHITEN.ordinal())) {
            if (unlockRequested) {
                features.add("paypage_pop_eyes_manual_whiten_enter");
            } else {
                features.add("paypage_eyes_manual_whiten_enter");
            }
        }
        if (binding.touchView.isModeUsed(EditMode.COLOR.ordinal())) {
            if (unlockRequested) {
                features.add("paypage_pop_eyes_manual_color_enter");
            } else {
                features.add("paypage_eyes_manual_color_enter");
            }
        }
        return features;
    }

    @Override
    protected List<String> getUnlockTags() {
        List<String> tags = new ArrayList<>();
        if (binding.touchView.isModeUsed(EditMode.WHITEN.ordinal())) {
            if (unlockRequested) {
                tags.add("paypage_pop_eyes_manual_whiten_unlock");
            } else {
                tags.add("paypage_eyes_manual_whiten_unlock");
            }
        }
        if (binding.touchView.isModeUsed(EditMode.COLOR.ordinal())) {
            if (unlockRequested) {
                tags.add("paypage_pop_eyes_manual_color_unlock");
            } else {
                tags.add("paypage_eyes_manual_color_unlock");
            }
        }
        return tags;
    }

    // Whiten and color strokes are paid features; so is anything carried over as auto-used pro.
    public boolean needsFaceRetouchUnlock() {
        // Only strokes in undoPaths count, so undone strokes sitting in redoPaths do not require
        // the unlock. Example: autoUsedPro false with a brighten stroke then a whiten stroke gives
        // true; empty undoPaths with autoUsedPro false gives false and the unlock path is cleared
        // to null. The call also updates the unlock path as a side effect.
        boolean unlockFeature = autoUsedPro;
        if (unlockFeature || binding.touchView.undoPaths.size() > 0) {
            for (WidthPathBean pathBean : binding.touchView.undoPaths) {
                if (isWhitenMode(pathBean.getSkinMode())
                        || isColorMode(pathBean.getSkinMode())) {
                    unlockFeature = true;
                    break;
                }
            }
        }
        if (unlockFeature) {
            updateUnlockPath("com.welnolix.perfectme.faceretouch");
            return true;
        }
        updateUnlockPath((String) null);
        return false;
    }

    private void logModeEvent() {
        if (isBrighten()) {
            EventLogger.logResourceUse("eyes_manual_brighteye_brush");
        } else if (isBrightenEraser()) {
            EventLogger.logResourceUse("eyes_manual_brighteye_erase");
        } else if (isDetail()) {
            EventLogger.logResourceUse("eyes_manual_details_brush");
        } else if (isDetailEraser()) {
            EventLogger.logResourceUse("eyes_manual_details_erase");
        } else if (isWhiten()) {
            EventLogger.logResourceUse("eyes_manual_whiten_brush");
        } else if (isWhitenEraser()) {
            EventLogger.logResourceUse("eyes_manual_whiten_erase");
        } else if (isColor()) {
            EventLogger.logResourceUse("eyes_manual_color_brush");
        } else {
            EventLogger.logResourceUse("eyes_manual_color_erase");
        }
    }

    /**
     * Only the four brush modes log an entry event; selecting an eraser logs nothing here.
     */
    private void logModeEnter() {
        if (isBrighten()) {
            EventLogger.logResourceUse("eyes_manual_brighteye");
        } else if (isDetail()) {
            EventLogger.logResourceUse("eyes_manual_details");
        } else if (isWhiten()) {
            EventLogger.logResourceUse("eyes_manual_whiten");
        } else if (isColor()) {
            EventLogger.logResourceUse("eyes_manual_color");
        }
    }

    @Override
    public void onEditSaved() {
        EventLogger.logResourceUse("eyes_done");
        EventLogger.logResourceUse("eyes_manual_done");
        // edited becomes true if any brush mode was used, and each used mode also sets its own
        // SaveEvent flag.
        boolean edited = false;
        if (binding.touchView.isModeUsed(EditMode.BRIGHTEN.ordinal())) {
            edited = true;
            SaveEvent.EYES_MANUAL_BRIGHTEN.setSave(true);
            EventLogger.logResourceUse("eyes_manual_brighteye_done");
        }
        if (binding.touchView.isModeUsed(EditMode.DETAIL.ordinal())) {
            edited = true;
            SaveEvent.EYES_MANUAL_DETAIL.setSave(true);
            EventLogger.logResourceUse("eyes_manual_details_done");
        }
        if (binding.touchView.isModeUsed(EditMode.WHITEN.ordinal())) {
            edited = true;
            SaveEvent.EYES_MANUAL_WHITEN.setSave(true);
            EventLogger.logResourceUse("eyes_manual_whiten_done");
        }
        if (binding.touchView.isModeUsed(EditMode.COLOR.ordinal())) {
            edited = true;
            SaveEvent.EYES_MANUAL_COLOR.setSave(true);
            EventLogger.logResourceUse("eyes_manual_color_done");
        }
        if (edited) {
            EventLogger.logResourceUse("eyes_manual_donewithedit");
            SaveEvent.EYES_EDIT.setSave(true);
            SaveEvent.EYES_MANUAL.setSave(true);
        }
        // A bitmap handed over by start also counts as an edited save for the overall eyes event,
        // even with no manual strokes.
        if (edited || cachedBitmap != null) {
            EventLogger.logResourceUse("eyes_donewithedit");
        }
        // Both static bitmap caches are released once the save is recorded.
        clearCachedBitmap();
        GLEditEyesActivity.clearCachedBitmaps();
    }

    @Override
    public void clickBack() {
        EventLogger.logResourceUse("eyes_manual_back");
    }

    @Override
    public void prepareUpgrade() {

    }

    @Override
    public void clickDone() {
        // The unlock path is passed only when needsFaceRetouchUnlock is true, which also refreshes
        // the stored path before the check.
        checkProAccess(binding.textureView, needsFaceRetouchUnlock() ? "com.welnolix.perfectme.faceretouch" : null,
                new ArrayList<>(Collections.singleton(PurchaseItem.SKIN.getName())), 35, null);
    }

    @Override
    public void onTouchStart() {
    }

    @Override
    public void onTouchEnd() {
    }

    @Override
    protected void clickUndo() {
        if (!historyEnabled) {
            return;
        }
        // Disabled before onEditStart and re-enabled only in the callback, so rapid taps cannot
        // start overlapping undos.
        historyEnabled = false;
        onEditStart();
        binding.touchView.undo(() -> {
            runOnUiThread(() -> {
                // The callback may arrive after the activity is gone; it then returns without
                // touching views, leaving history disabled.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                refreshEditState(true);
                initUnlockTitles();
                historyEnabled = true;
            });
        });
    }

    @Override
    protected void clickRedo() {
        if (!historyEnabled) {
            return;
        }
        // Same single-flight guard as clickUndo, applied to redo.
        historyEnabled = false;
        onEditStart();
        binding.touchView.redo(() -> {
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                refreshEditState(true);
                initUnlockTitles();
                historyEnabled = true;
            });
        });
    }

    /**
     * A pro dot is shown for whiten or color only when the purchase is absent, the region check is
     * false and the touch view reports that mode used.
     */
    public void updateUnlockIcons() {
        if (!ProPriceManager.isPurchased("com.welnolix.perfectme.faceretouch")
                && !LocationHelper.getInstance().isChinaUser()
                && binding.touchView.isModeUsed(EditMode.WHITEN.ordinal())) {
            binding.ivWhitenProDot.setVisibility(View.VISIBLE);
        } else {
            binding.ivWhitenProDot.setVisibility(View.INVISIBLE);
        }
        if (!ProPriceManager.isPurchased("com.welnolix.perfectme.faceretouch")
                && !LocationHelper.getInstance().isChinaUser()
                && binding.touchView.isModeUsed(EditMode.COLOR.ordinal())) {
            binding.ivColorProDot.setVisibility(View.VISIBLE);
        } else {
            binding.ivColorProDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Undo and redo buttons follow whether each path list is non-empty; the unlock state and pro
     * dots are then recomputed from the current strokes.
     */
    public void refreshEditState(boolean touchUp) {
        setUndoEnabled(binding.touchView.undoPaths.size() > 0);
        setRedoEnabled(binding.touchView.redoPaths.size() > 0);
        binding.touchView.updateEditState(touchUp);
        binding.touchView.invalidate();
        needsFaceRetouchUnlock();
        updateUnlockIcons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The touch view's bitmap is recycled after the base class teardown.
        binding.touchView.recycleBitmap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlock state and dots are re-evaluated on every resume.
        needsFaceRetouchUnlock();
        updateUnlockIcons();
    }

    @Override
    public void onGlViewMissing() {
        // Supplies this layout's texture view when the base class has no GL view.
        setGlView(binding.textureView);
    }

    public void setCancelVisible(boolean show) {
        if (mIvCancel != null) {
            mIvCancel.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public static void start(Bitmap bmp, GLEditEyesActivity activity, boolean autoUsedPro) {
        // The bitmap is passed through the static field rather than the intent; only the
        // auto-used-pro flag travels as an extra.
        cachedBitmap = bmp;
        Intent intent = new Intent(activity, GLEyesManualActivity.class);
        intent.putExtra("autoUsedPro", autoUsedPro);
        activity.startActivity(intent);
    }

    private static Bitmap cachedBitmap;

}
