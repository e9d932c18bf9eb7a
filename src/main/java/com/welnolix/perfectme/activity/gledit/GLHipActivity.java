/*
 * Lets the user reshape the hips of a person in the current photo, using sliders applied per
 * detected person, a draggable manual brush, and a mask that can be painted or erased. The work
 * happens on a GL view. All edits live in one shared Drawing, editState. Its points hold the
 * per-person slider records, its strokes hold manual brushes, its name holds the cached mask file
 * path and its index holds the selected person. Slider moves write into editState through
 * commitCurrentEdit and are pushed to the renderer by updateBodyState. Touch-end handlers push a
 * copy of editState onto the history stack, and undo/redo replays those copies. Startup runs
 * onCreate, then init, which sets up history, views and listeners, runs body detection on the
 * texture and finally posts a switch to the manual panel.
 */
package com.welnolix.perfectme.activity.gledit;

import crop.CropView;
import app.crop.TextDetectLayout;

import app.beauty2.TutorialType;

import com.welnolix.perfectme.util.BitmapUtils;
import app.util2.FaceRectUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Consumer;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.ButtPos;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.databinding.ActivityGlHipBinding;
import com.welnolix.perfectme.dialog.IdentifyingOverlay;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLHipTouchView;
import com.welnolix.video.view.HalfBodyModeView;
import com.welnolix.video.view.MultiHumanMarkView;

import drawing.Brush;
import drawing.Drawing;
import drawing.Point2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.rentalio.MoleDetector;

import app.util6.Assertions;
import app.util6.FileUtils;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;

import app.storage2.DirectoryManager;

import app.segment.BreastResult;

import body.shape.AutoTabBuilder;

import analytics.events.EventLogger;

public class GLHipActivity extends GLBasicsEditActivity {

    /**
     * Landmark values written by body detection in loadBodyBitmap. Null, empty or a non-positive
     * first value means no body was found. A first value above 1 also enables the multi-person
     * marker and the half-body controls.
     */
    private float[] bodyRects;
    private ActivityGlHipBinding binding;
    private IdentifyingOverlay loadingDialog;
    private MultiHumanMarkView humanMarkView;
    /**
     * The single working edit. Every history entry is a copy of it, and undo/redo copies entries
     * back into it rather than replacing the object.
     */
    private Drawing editState;
    private HistoryStack historyManager;
    private AutoTabBuilder photoTypeConfig;

    /**
     * Maps a person index to a half mode: 1 for left, 2 for right, 3 for both. Entries are added
     * only when the user picks a mode on the slider panel, and missing entries read as 3.
     */
    private Map halfModeMap;
    /**
     * 是否使用橡皮擦
     */
    private boolean isErasing;
    /**
     * Brush most recently written by a manual slider. syncSeekBarProgress reads its weight back,
     * and it is cleared on touch start, on a half-mode change and when a history state loads.
     */
    private Brush pendingParams;
    /**
     * Eraser sample radius kept per touch mode: this one for smudge mode, liftSampleRadius for
     * paint mode. eraserSeekListener writes them, and syncEraserSeek restores the matching one
     * when the mode changes.
     */
    private float hipSampleRadius = 50f;
    private float liftSampleRadius = 50f;

    // 默认左右半身都有
    private int defaultHalfMode = 3;
    /**
     * 手动框选人体区域的View
     */
    private CropView rectSelectView;

    /**
     * Flips mask editing. Turning it on resets the touch view's mask buffers and captures a fresh
     * body mask asynchronously. Turning it off drops the mask path. Both branches end by pushing a
     * history snapshot.
     */
    private void toggleMaskEditing() {
        if (!isErasing) {
            isErasing = true;
            binding.hipFakeTouchView.initMaskBuffers();
            // Runs on the main thread after computeMaskAsync has already stored the mask path, so
            // the snapshot taken in refreshEditState includes it.
            computeMaskAsync(result -> {
                binding.hipFakeTouchView.flashMask();
                if (result.hasMask()) {
                    binding.viewContainer.setMaskBitmap(result.getPath(), result.getBitmap());
                }
                refreshEditState();
            });
        } else {
            // setMaskPath(null) also clears isErasing and swaps the toggle icon, then the renderer
            // and pro overlay are brought in line with the mask-free state.
            isErasing = false;
            binding.hipFakeTouchView.redoRenderer();
            setMaskPath(null);
            refreshEditState();
            updateProOverlay();
            updateBodyState();
        }
    }

    private void initTexture() {
        loadBodyBitmap(null);
    }

    /**
     * Turns the touch view's painted mask into a cached file on a worker thread, then installs it
     * on the GL container and records its path on the main thread. If no valid mask exists, only
     * the name is cleared and the dialog is dismissed.
     */
    private void applyMaskFromEditor() {
        showLoadingDialog();
        ThreadUtil.runOnWorker(() -> {
            Bitmap maskBitmap = binding.hipFakeTouchView.getMaskImage();
            if (!BitmapUtil.isBitmapValid(maskBitmap)) {
                editState.setName(null);
                ThreadUtil.runOnMain(() -> hideLoadingDialog());
                return;
            }
            // buildImageResult may recycle the bitmap it is given, so it receives a separate
            // mutable copy instead of the touch view's image.
            Bitmap copy = maskBitmap.copy(maskBitmap.getConfig(), true);
            BreastResult result = buildImageResult(copy);
            ThreadUtil.runOnMain(() -> {
                binding.viewContainer.setMaskBitmap(result.getPath(), result.getBitmap());
                setMaskPath(result.getPath());
                hideLoadingDialog();
                refreshEditState();
                updateProOverlay();
                updateBodyState();
            });
        });
    }

    /**
     * Wraps a bitmap as a mask result. A fully transparent bitmap is recycled and gets no path.
     * Any other bitmap is saved to a new file in the hip cache, and that path becomes the mask
     * path that is stored.
     */
    private BreastResult buildImageResult(Bitmap bitmap) {
        BreastResult result = new BreastResult(bitmap);
        if (BitmapUtils.isTransparent(result.getBitmap())) {
            result.recycle();
        } else {
            result.setPath(createCacheFilePath());
            result.save();
        }
        return result;
    }

    /**
     * Used by undo/redo. oldState's visible flag, set in refreshEditState from isHipModeActive,
     * picks which panel to reopen, and then newState is loaded into editState.
     */
    private void switchEditState(Drawing newState, Drawing oldState) {
        if (oldState != null) {
            if (oldState.isVisible()) {
                enterAdjustMode();
            } else {
                enterManualMode();
            }
        }
        if (newState != null) {
            loadHipState(newState);
        }
    }

    /**
     * Restores a history state. The mask image is reloaded from disk only when the state's file
     * path differs from the current one, and the rest of the state is then copied into editState
     * on the main thread.
     */
    private void loadHipState(Drawing state) {
        showLoadingDialog();
        ThreadUtil.runOnWorker(() -> {
            // Compared before copyFrom runs, so the current path is still the old one. An equal
            // path, including both empty, skips decoding entirely.
            if (!TextUtils.equals(state.getName(), editState.getName())) {
                Bitmap bitmap = null;
                try {
                    if (!TextUtils.isEmpty(state.getName())) {
                        // An empty path leaves bitmap null, and the main-thread branch below then
                        // resets the renderer instead of setting a mask.
                        bitmap = BitmapFactory.decodeFile(state.getName());
                    }
                } catch (Exception e) {
                    Assertions.reportThrowable(e);
                } finally {
                    Bitmap finalBitmap = bitmap;
                    ThreadUtil.runOnMain(() -> {
                        if (BitmapUtil.isBitmapValid(finalBitmap)) {
                            binding.hipFakeTouchView.setMaskBitmap(finalBitmap);
                            BitmapUtil.recycle(finalBitmap);
                        } else {
                            binding.hipFakeTouchView.resetRenderer();
                        }
                    });
                }
            }
            // Posted after the mask update from the finally block, so the mask is applied before
            // the person index and seek bar reflect the restored state.
            ThreadUtil.runOnMain(() -> {
                hideLoadingDialog();
                updateSelectedHip(state);
                editState.copyFrom(state);
                setPendingParams(null);
                refreshHipState();
                updateBodyState();
            });
        });
    }

    /**
     * Hands the detected rects to the GL container and the multi-person marker. The marker stays
     * hidden until onClickMulBody shows it.
     */
    private void applyBodyRects() {
        if (hasValidBodyRect()) {
            getHumanMarkView().setRects(FaceRectUtil.landmarksToRects(bodyRects));
            getHumanMarkView().setVisibility(View.GONE);
        }

        binding.viewContainer.setBodyInfo(bodyRects);
        updateHalfModeView();
        updateHalfBodyVisibility();
    }

    private void refreshHipUi() {
        refreshHipState();
        updateTouchLayout();
        updateHalfBodyVisibility();
        hideRectPicker();
    }

    /**
     * Rebuilds every control that depends on editState. The seek bar is synced before setMaskPath
     * because later steps read the panel visibility and the current mask name.
     */
    private void refreshHipState() {
        syncSeekBarProgress();
        setMaskPath(editState.getName());
        updateHalfModeView();
        updateAutoToggles();
        updateProOverlay();
    }

    /**
     * Shows dots on the two slider options for the selected person according to which values its
     * record holds. A person with no record gets both dots cleared.
     */
    private void updateAutoToggles() {
        int hipIndex = getSelectedHip();
        for (Point2 record : (List<Point2>) editState.getPoints()) {
            if (record.getKind() == hipIndex) {
                binding.menuView6.setDotVisible(record.hasXy());
                binding.menuView7.setDotVisible(record.hasZ());
                return;
            }
        }
        binding.menuView6.setDotVisible(false);
        binding.menuView7.setDotVisible(false);
    }

    private void updateProOverlay() {
        binding.imageView.setVisibility(ProManager.isPro() ? View.INVISIBLE : View.VISIBLE);
        updateUnlockPathIf(true, getProTag(editState));
    }

    /**
     * A non-empty mask path is the only thing that makes the edit require pro access. Any other
     * edit returns null.
     */
    private String getProTag(Drawing params) {
        return params == null || TextUtils.isEmpty(params.getName()) ? null : "only.pro";
    }

    private Map getHalfModeMap() {
        return halfModeMap;
    }

    /**
     * Defaults to 3, meaning both halves, for a person who has never had a half mode picked, for
     * example a map with only {0: 1} asked about person 1.
     */
    private int getHalfModeOf(int hip, Map map) {
        Integer halfMode = (Integer) map.get(hip);
        if (halfMode == null) {
            return 3;
        }
        return halfMode;
    }

    /**
     * Reads the value the current option would edit and maps it from the 0..1 range onto the seek
     * bar. Manual options read pendingParams only when its solid or dashed type matches. Slider
     * options read the selected person's record.
     */
    private void syncSeekBarProgress() {
        float progress = 0;
        if (isManualHipSelected()) {
            // 用户手动选择-选中的是丰臀
            if (pendingParams != null && pendingParams.isSolid()) {
                progress = pendingParams.getWeight();
            }
        } else if (isManualLiftSelected()) {
            // 用户手动选择-选中的是提臀
            if (pendingParams != null && pendingParams.isDashed()) {
                progress = pendingParams.getWeight();
            }
        } else if (isAutoHipSelected()) {
            // 自动-选中的是丰臀
            Point2 record = findHipRecord();
            if (record != null) {
                progress = record.component(getHalfMode());
            }
        } else if (isAutoLiftSelected()) {
            // 自动-选中的是提臀
            Point2 record = findHipRecord();
            if (record != null) {
                progress = record.getZ();
            }
        }
        // The seek bar is two-sided only for the hip options; the lift options use one direction.
        binding.bidirectionalSeekBar.setBidirectional(isAutoHipSelected() || isManualHipSelected());
        // For example a stored value of 0.3 with a seek bar max of 100 gives progress 30, and a
        // missing record or brush gives 0.
        binding.bidirectionalSeekBar.setProgress((int) (progress * binding.bidirectionalSeekBar.getMax()));
    }

    /**
     * Moves the underline under the active tab by pointing both its start and end constraints at
     * the same tab view.
     */
    private void updateTouchLayout() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.tabUnderlineView.getLayoutParams();
        int endId = isHipModeActive() ? binding.textView3.getId() : binding.textView1.getId();
        params.endToEnd = endId;
        params.startToStart = endId;
        binding.tabUnderlineView.setLayoutParams(params);
        binding.textView3.setSelected(isHipModeActive());
        binding.textView1.setSelected(isAdjustMode());
    }

    /**
     * True when the slider panel is visible inside the edit container. enterAdjustMode is what
     * makes it visible.
     */
    private boolean isHipModeActive() {
        return binding.constraintLayout.getVisibility() == View.VISIBLE && binding.constraintLayout2.getVisibility() == View.VISIBLE;
    }

    /**
     * True while the mask paint/erase panel is open, which enterEraseMode shows and
     * enterHipEditMode hides.
     */
    private boolean isMaskVisible() {
        return binding.constraintLayout1.getVisibility() == View.VISIBLE;
    }

    private boolean isAutoHipSelected() {
        return binding.menuView6.isSelected() && isHipModeActive();
    }

    private boolean isManualHipSelected() {
        return binding.menuView8.isSelected() && isAdjustMode();
    }

    private boolean isAutoLiftSelected() {
        return binding.menuView7.isSelected() && isHipModeActive();
    }

    private boolean isManualLiftSelected() {
        return binding.menuView9.isSelected() && isAdjustMode();
    }

    /**
     * True when the manual panel is visible inside the edit container. enterManualMode is what
     * makes it visible, despite this method's name.
     */
    private boolean isAdjustMode() {
        return binding.constraintLayout.getVisibility() == View.VISIBLE && binding.constraintLayout3.getVisibility() == View.VISIBLE;
    }

    /**
     * The manual panel shares one half mode for all people. The slider panel keeps one per
     * selected person.
     */
    private int getHalfMode() {
        if (isAdjustMode()) {
            return defaultHalfMode;
        }
        return getHalfModeOf(getSelectedHip(), getHalfModeMap());
    }

    /**
     * A null state selects person 0. The toast is shown only when the index actually changes.
     */
    private void updateSelectedHip(Drawing state) {
        int newHipIndex = 0;
        if (state != null) {
            newHipIndex = state.getIndex();
        }
        if (getSelectedHip() == newHipIndex) {
            return;
        }
        editState.setIndex(newHipIndex);
        // The index is 0-based, so the message shows it plus 1; person 0 appears as 1.
        ToastUtil.showText(String.format(getString(2131887540), newHipIndex + 1));
    }

    private int getSelectedHip() {
        return editState.getIndex();
    }

    /**
     * Returns the first point whose kind equals the selected person index. Each person is expected
     * to have at most one such record because getOrCreateRecord adds one only when none is found.
     */
    private Point2 findHipRecord() {
        for (Point2 record : (List<Point2>) editState.getPoints()) {
            if (record.getKind() == getSelectedHip()) {
                return record;
            }
        }
        return null;
    }

    /**
     * Shows or hides the left/right/both control and tells the touch view which half is being
     * edited. Whenever the control is hidden, the touch view is forced back to both halves.
     */
    private void updateHalfModeView() {
        // Grouped as (neither hip option selected) or (mask panel open) or (no body rects). Any
        // one of these hides the control.
        if (!isAutoHipSelected() && !isManualHipSelected() || isMaskVisible() || !hasBodyRects()) {
            binding.relativeLayout1.setVisibility(View.INVISIBLE);
            binding.hipHelpSmallQustion.setVisibility(View.INVISIBLE);
            // 隐藏左右也改为都有
            binding.hipFakeTouchView.setHalfMode(3);
        } else {
            int mode = getHalfMode();
            // If the expanded chooser is already open it stays open with the current mode
            // highlighted; otherwise the collapsed button is shown.
            if (binding.hipHelpSmallQustion.getVisibility() != View.VISIBLE) {
                binding.relativeLayout1.setVisibility(View.VISIBLE);
            } else {
                binding.relativeLayout1.setVisibility(View.INVISIBLE);
                binding.hipHelpSmallQustion.selectHalfMode(mode);
            }
            switch (mode) {
                case 1:
                    binding.themedImageView.setImageResource(2131231692);
                    break;
                case 2:
                    binding.themedImageView.setImageResource(2131231694);
                    break;
                case 3:
                    binding.themedImageView.setImageResource(2131231691);
                    break;
            }
            binding.hipFakeTouchView.setHalfMode(mode);
        }
    }

    /**
     * The manual panel never shows the rect picker. Other panels defer to showFallbackRect, which
     * shows it only when detection found no body.
     */
    private void hideRectPicker() {
        if (isAdjustMode()) {
            // 手动调整模式不需要显示
            if (rectSelectView != null) {
                rectSelectView.setVisibility(View.INVISIBLE);
            }
        } else {
            showFallbackRect();
        }
    }

    private boolean hasBodyRects() {
        return bodyRects != null && bodyRects.length > 0 && bodyRects[0] > 0.f;
    }

    /**
     * Stricter than hasBodyRects: the first value must exceed 1, not just 0. Marker and half-body
     * visibility changes depend on this check.
     */
    private boolean hasValidBodyRect() {
        return hasBodyRects() && bodyRects[0] > 1f;
    }

    private void updateBodyState() {
        binding.viewContainer.setMaskInfo(editState);
    }

    private void updateEraserButtons() {
        binding.menuView3.setSelected(binding.hipFakeTouchView.isSmudgeMode());
        binding.menuView4.setSelected(binding.hipFakeTouchView.isPaintMode());
    }

    /**
     * Without a valid rect, imageView4 is left as it is. Otherwise it is shown only while the
     * slider panel is active.
     */
    private void updateHalfBodyVisibility() {
        if (!hasValidBodyRect()) {
            return;
        }
        binding.imageView4.setVisibility(isHipModeActive() ? View.VISIBLE : View.GONE);
    }

    /**
     * isErasing is driven by setMaskPath, so these views follow whether editState currently has a
     * mask path.
     */
    private void updateMaskUi() {
        if (isErasing) {
            binding.view.setVisibility(View.VISIBLE);
            binding.imageView11.setVisibility(View.VISIBLE);
            binding.imageView13.setImageResource(2131231540);
        } else {
            binding.view.setVisibility(View.GONE);
            binding.imageView11.setVisibility(View.GONE);
            binding.imageView13.setImageResource(2131231539);
        }
    }

    /**
     * Seeds the size seek bar with the radius remembered for the active eraser mode. Other modes
     * leave the seek bar as it is.
     */
    private void syncEraserSeek() {
        if (binding.hipFakeTouchView.isSmudgeMode()) {
            binding.stepDegreeSeekbar.setProgress((int) hipSampleRadius);
        } else if (binding.hipFakeTouchView.isPaintMode()) {
            binding.stepDegreeSeekbar.setProgress((int) liftSampleRadius);
        }
    }

    /**
     * Creates the manual body-rect picker lazily and only once. Confirming a rect reruns body
     * detection limited to that rect and hides the picker.
     */
    private CropView getRectPicker() {
        if (rectSelectView != null) {
            return rectSelectView;
        }
        rectSelectView = new TextDetectLayout(this);
        rectSelectView.setBanOutsideTouch(true);
        rectSelectView.setCallback(rectF -> {
            // The picker reports view coordinates; subtracting the container offsets moves them
            // into image space.
            float dx = binding.viewContainer.offsetX;
            float dy = binding.viewContainer.offsetY;

            rectF = new RectF(rectF.left - dx, rectF.top - dy, rectF.right - dx, rectF.bottom - dy);

            int left = Math.max((int) rectF.left, 0);
            // The rect is clamped to the image and kept at least 1 pixel wide. For example, with a
            // view width of 1080 and dx of 40 the limit is 1000, so a right edge of 1020 becomes
            // 1000, and a left edge of -5 becomes 0.
            int right = Math.max(left + 1, Math.min((int) rectF.right, (int) (binding.viewContainer.getViewWidth() - dx * 2)));
            int top = Math.max((int) rectF.top, 0);
            int bottom = Math.max(top + 1, Math.min((int) rectF.bottom, (int) (binding.viewContainer.getViewHeight() - dy * 2)));

            loadBodyBitmap(new Rect(left, top, right, bottom));
            rectSelectView.setVisibility(View.INVISIBLE);
        });
        rectSelectView.setVisibility(View.INVISIBLE);
        binding.relativeLayout.addView(rectSelectView);
        return rectSelectView;
    }

    /**
     * Logs a base save event, then one extra event for each kind of edit present: one if any
     * slider records exist and one if any manual strokes exist.
     */
    @Override
    public void onEditSaved() {
        EventLogger.logEventPair("save_page", "图片_新美胯_确定");
        if (editState == null) {
            return;
        }
        if (!editState.getPoints().isEmpty()) {
            EventLogger.logEventPair("save_page", "图片_新美胯_确定_自动");
        }
        if (!editState.getStrokes().isEmpty()) {
            EventLogger.logEventPair("save_page", "图片_新美胯_确定_手动");
        }
    }

    @Override
    protected String[] getEnterLogs() {
        if (photoTypeConfig.isMale()) {
            return new String[]{"图片_增肌"};
        }
        return new String[]{"图片_丰胸"};
    }

    /**
     * Undo is enabled when the history stack has an earlier entry, redo when it has a later one.
     */
    private void syncUndoRedo() {
        setUndoRedoEnabled(historyManager.hasPrevious(), historyManager.hasNext());
    }

    public void setUndoRedoEnabled(boolean undoEnabled, boolean redoEnabled) {
        setRedoEnabled(redoEnabled);
        setUndoEnabled(undoEnabled);
    }

    private void refreshUndoRedo() {
        setUndoRedoEnabled(historyManager.hasPrevious(), historyManager.hasNext());
    }

    /**
     * Only when multiple bodies were detected. The current person is highlighted and the half-body
     * indicator is hidden while the marker is up.
     */
    private void showMultiHumanMark() {
        if (!hasValidBodyRect()) {
            return;
        }
        getHumanMarkView().setSelectRect(getSelectedHip());
        getHumanMarkView().setVisibility(View.VISIBLE);
        binding.imageView4.setVisibility(View.GONE);
    }

    private void hideMultiHumanMark() {
        if (!hasValidBodyRect()) {
            return;
        }
        getHumanMarkView().setVisibility(View.INVISIBLE);
        binding.imageView4.setVisibility(View.VISIBLE);
    }

    protected void showFallbackRect() {
        // Runs only after detection produced an empty array or one whose first value is not
        // positive; a null array leaves the picker hidden.
        if (bodyRects == null || (bodyRects.length > 0 && bodyRects[0] > 0.0f)) {
            return;
        }
        getRectPicker().setVisibility(View.VISIBLE);
    }

    /**
     * The untouched empty state is pushed first, so the earliest undo target is the original
     * image. This must run before any method that reads editState or halfModeMap.
     */
    private void initHistory() {
        editState = new Drawing();
        historyManager = new HistoryStack();
        historyManager.push(editState.copy());
        halfModeMap = new HashMap<>();
    }

    /**
     * Preselects the first slider option and the first manual option, and links the touch view to
     * the GL container before the first refresh reads panel state.
     */
    private void setupDefaultViews() {
        showTutorial(TutorialType.HIP.getType());
        binding.menuView6.setSelected(true);
        binding.menuView8.setSelected(true);
        binding.bidirectionalSeekBar.setProgress(0);
        binding.hipFakeTouchView.setBaseSurface(binding.viewContainer);
        refreshHipState();
        updateTouchLayout();
        updateProOverlay();
    }

    private void setupHalfBodyCallbacks() {
        binding.relativeLayout1.setOnClickListener(v -> {
            binding.relativeLayout1.setVisibility(View.INVISIBLE);
            binding.hipHelpSmallQustion.setVisibility(View.VISIBLE);
        });
        binding.hipHelpSmallQustion.setCallback(new HalfBodyModeView.Callback() {
            @Override
            public void onLeft() {
                applyHalfMode(1);
            }

            @Override
            public void onRight() {
                applyHalfMode(2);
            }

            @Override
            public void onBoth() {
                applyHalfMode(3);
            }

            // A new half mode may point the slider at a different value, so the pending brush is
            // dropped and the seek bar is re-read from the saved data.
            private void applyHalfMode(int mode) {
                binding.hipHelpSmallQustion.setVisibility(View.INVISIBLE);
                saveHalfModeSelection(mode);
                updateHalfModeView();
                setPendingParams(null);
                syncSeekBarProgress();
            }
        });
    }

    /**
     * Writes to the shared default on the manual panel, or to the selected person's entry on the
     * slider panel, matching where getHalfMode reads.
     */
    private void saveHalfModeSelection(int mode) {
        if (isAdjustMode()) {
            defaultHalfMode = mode;
        } else {
            putHalfMode(mode, getSelectedHip(), getHalfModeMap());
        }
    }

    /**
     * Wires the tabs, mask buttons and eraser modes. updateMaskUi runs here so the mask toggle
     * icon matches isErasing before the first tap.
     */
    private void setupClickListeners() {
        binding.textView3.setOnClickListener(v -> enterAdjustMode());
        binding.textView1.setOnClickListener(v -> {
            EventLogger.logEventPair("save_page", "图片_新美胯_手动_点击");
            enterManualMode();
        });
        binding.imageView13.setOnClickListener(v -> toggleMaskEditing());
        binding.imageView11.setOnClickListener(v -> enterEraseMode());
        updateMaskUi();
        binding.imageView8.setOnClickListener(v -> enterHipEditMode());
        binding.menuView3.setOnClickListener(v -> onEraserAdd());
        binding.menuView4.setOnClickListener(v -> onEraser());
        // First runs onEraserFill, then ends in paint mode (4) with its radius restored.
        binding.menuView2.setOnClickListener(v -> {
            onEraserFill();
            onEraser();
        });
        // First runs onEraserClear, then ends in smudge mode (5) with its radius restored.
        binding.menuView1.setOnClickListener(v -> {
            onEraserClear();
            onEraserAdd();
        });
        // Recaptures the body mask without a follow-up action, so computeMaskAsync recycles the
        // result once the mask path is stored.
        binding.menuView.setOnClickListener(view -> computeMaskAsync(null));

        binding.bidirectionalSeekBar.setSeekBarListener(hipSeekListener);
        binding.hipFakeTouchView.setHipCallback(touchListener);
    }

    /**
     * Closes the mask panel. If the user made no strokes there, the editor's current mask is
     * applied and the touch view's stroke history is cleared.
     */
    private void enterHipEditMode() {
        binding.constraintLayout1.setVisibility(View.INVISIBLE);
        binding.constraintLayout.setVisibility(View.VISIBLE);
        binding.hipFakeTouchView.setMode(1);
        if (binding.hipFakeTouchView.isHistoryEmpty()) {
            applyMaskFromEditor();
            binding.hipFakeTouchView.setHasUseMask(true);
            binding.hipFakeTouchView.clearHistory();
        }
        refreshHipState();
        syncUndoRedo();

        showTutorial(TutorialType.HIP.getType());
    }

    /**
     * Opens the mask panel in smudge mode (5) with fresh history and buffers, and hides the
     * half-mode control via updateHalfModeView.
     */
    private void enterEraseMode() {
        binding.hipFakeTouchView.resetHistory();
        onEraserAdd();
        binding.hipFakeTouchView.initMaskBuffers();
        binding.constraintLayout1.setVisibility(View.VISIBLE);
        binding.constraintLayout.setVisibility(View.INVISIBLE);
        binding.hipFakeTouchView.notifyStateChanged();
        binding.imageView10.setVisibility(View.INVISIBLE);
        updateHalfModeView();
    }

    /**
     * Shows the slider panel in touch mode 0 and routes the seek bar to hipSeekListener.
     */
    private void enterAdjustMode() {
        binding.constraintLayout2.setVisibility(View.VISIBLE);
        binding.constraintLayout3.setVisibility(View.INVISIBLE);
        binding.hipFakeTouchView.setMode(0);
        binding.bidirectionalSeekBar.setSeekBarListener(hipSeekListener);
        refreshHipUi();
    }

    /**
     * Shows the manual panel in touch mode 1. The seek bar goes to liftSeekListener and the size
     * seek bar goes to the eraser radius listener.
     */
    private void enterManualMode() {
        binding.constraintLayout2.setVisibility(View.INVISIBLE);
        binding.constraintLayout3.setVisibility(View.VISIBLE);
        binding.constraintLayout.setVisibility(View.VISIBLE);
        binding.hipFakeTouchView.setMode(1);
        binding.bidirectionalSeekBar.setSeekBarListener(liftSeekListener);
        binding.stepDegreeSeekbar.setSeekBarListener(eraserSeekListener);
        refreshHipUi();
    }

    /**
     * Created once and added over the whole layout. Selection is limited to the image area inside
     * the container's offsets.
     */
    private MultiHumanMarkView getHumanMarkView() {
        if (humanMarkView == null) {
            humanMarkView = new MultiHumanMarkView(this);
            humanMarkView.setHumanSelectListener(humanSelectListener);
            humanMarkView.setLimitRect(new RectF(binding.viewContainer.offsetX, binding.viewContainer.offsetY, binding.viewContainer.getViewWidth() - binding.viewContainer.offsetX, binding.viewContainer.getViewHeight() - binding.viewContainer.offsetY));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            humanMarkView.setVisibility(View.GONE);
            humanMarkView.setDiffColor(true);
            humanMarkView.setFace(false);
            binding.getRoot().addView(humanMarkView, layoutParams);
        }
        return humanMarkView;
    }

    private void onEraser() {
        binding.hipFakeTouchView.setMode(4);
        syncEraserSeek();
        updateEraserButtons();
    }

    private void onEraserAdd() {
        binding.hipFakeTouchView.setMode(5);
        syncEraserSeek();
        updateEraserButtons();
    }

    /**
     * Calls undoRenderer on the touch view and then switches it to paint mode.
     */
    private void onEraserFill() {
        binding.hipFakeTouchView.undoRenderer();
        onEraser();
    }

    /**
     * Calls redoRenderer on the touch view and then switches it to smudge mode.
     */
    private void onEraserClear() {
        binding.hipFakeTouchView.redoRenderer();
        onEraserAdd();
    }

    /**
     * Writes the seek bar ratio into editState for the selected option. The slider options update
     * the selected person's record. The manual options update the last stroke and keep it as
     * pendingParams.
     */
    private void commitCurrentEdit() {
        if (isAutoHipSelected()) {
            getOrCreateRecord().setComponent(getHalfMode(), seekRatio(binding.bidirectionalSeekBar));
        } else if (isAutoLiftSelected()) {
            getOrCreateRecord().setZ(seekRatio(binding.bidirectionalSeekBar));
        } else if (isManualHipSelected()) {
            // Mode 0 uses the current half mode as its kind; the lift branch below uses mode 1 and
            // always kind 3.
            Brush params = getOrCreateParams();
            params.setMode(0);
            params.setKind(getHalfMode());
            fillButtParams(params);
            setPendingParams(params);
        } else if (isManualLiftSelected()) {
            Brush params = getOrCreateParams();
            params.setMode(1);
            params.setKind(3);
            fillButtParams(params);
            setPendingParams(params);
        }
    }

    private void setPendingParams(Brush params) {
        pendingParams = params;
    }

    /**
     * Adds a record for the selected person on first use, so later slider moves edit that same
     * record.
     */
    private Point2 getOrCreateRecord() {
        Point2 record = findHipRecord();
        if (record == null) {
            record = new Point2(getSelectedHip());
            editState.addPoint(record);
        }
        return record;
    }

    /**
     * Reuses the last stroke, so repeated slider moves adjust one brush. recordSnapshot adds a new
     * stroke to start a separate brush.
     */
    private Brush getOrCreateParams() {
        Brush params = editState.getLastStroke();
        if (params == null) {
            params = new Brush();
            editState.addStroke(params);
        }
        return params;
    }

    /**
     * Stores the brush centre as a 0..1 position in the displayed image and its size as a fraction
     * of that area. The rotation is stored negated in pressure and the seek ratio in weight.
     */
    private void fillButtParams(Brush params) {
        ButtPos buttPos = binding.hipFakeTouchView.getButtPos();
        mapButtPosToImage(buttPos);

        params.setX2(toImageX(buttPos.getCenterX()));
        params.setY2(toImageY(buttPos.getCenterY()));
        params.setX1(widthRatio(buttPos.getWidth()));
        params.setY1(heightRatio(buttPos.getHeight()));
        params.setPressure(-buttPos.getRadian());
        params.setWeight(seekRatio(binding.bidirectionalSeekBar));
    }

    /**
     * For example, with offsetX 40 and width 1080 the usable width is 1000, so a view x of 540
     * maps to 0.5.
     */
    private float toImageX(float viewX) {
        return (viewX - binding.viewContainer.offsetX) / (binding.viewContainer.getWidth() - 2 * binding.viewContainer.offsetX);
    }

    private float toImageY(float viewY) {
        return (viewY - binding.viewContainer.offsetY) / (binding.viewContainer.getHeight() - 2 * binding.viewContainer.offsetY);
    }

    private float widthRatio(float width) {
        return width / (binding.viewContainer.getWidth() - 2 * binding.viewContainer.offsetX);
    }

    private float heightRatio(float height) {
        return height / (binding.viewContainer.getHeight() - 2 * binding.viewContainer.offsetY);
    }

    /**
     * Changes buttPos in place: the centre is mapped through the container's inverse matrix and
     * the size is divided by its scale, which undoes any zoom.
     */
    private void mapButtPosToImage(ButtPos buttPos) {
        float[] point = new float[]{buttPos.getCenterX(), buttPos.getCenterY()};
        binding.viewContainer.getInvertMatrix().mapPoints(point);
        buttPos.setCenterX(point[0]);
        buttPos.setCenterY(point[1]);
        buttPos.setWidth(buttPos.getWidth() / binding.viewContainer.scale);
        buttPos.setHeight(buttPos.getHeight() / binding.viewContainer.scale);
    }

    /**
     * For example, progress 30 of max 100 gives 0.3.
     */
    private float seekRatio(BidirectionalSeekBar seekBar) {
        return seekBar.getProgress() * 1.0f / seekBar.getMax();
    }

    private void putHalfMode(int halfMode, int hipIndex, Map rectMap) {
        rectMap.put(hipIndex, halfMode);
    }

    /**
     * When the manual slider is grabbed at zero, a new empty stroke is added. getOrCreateParams
     * then edits that new stroke instead of the previous brush.
     */
    private void recordSnapshot() {
        if (binding.bidirectionalSeekBar.getProgress() == 0) {
            // 添加一条滑竿归零历史记录
            editState.addStroke(new Brush());
        }
    }

    /**
     * Called when the touch view starts a drag. It drops the pending brush so the seek bar shows 0
     * for the new placement.
     */
    private void resetCurrentHip() {
        setPendingParams(null);
        syncSeekBarProgress();
    }

    /**
     * Captures the body mask from the GL container, builds the mask image on a worker thread, then
     * on the main thread loads it into the touch view and stores its path. The consumer takes
     * ownership of the result; without one the result is recycled here.
     */
    private void computeMaskAsync(Consumer<BreastResult> consumer) {
        showLoadingDialog();
        binding.viewContainer.fetchBodyMask(bitmap -> {
            ThreadUtil.runOnWorker(() -> {
                // 在纯色底上挖掉捕获到的区域，得到蒙版
                Bitmap bm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                canvas.drawColor(0xFFFF9889);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_OUT clears the fill wherever the captured bitmap is opaque, so the result is
                // solid only where the capture was transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                canvas.drawBitmap(bitmap, 0, 0, paint);
                // The captured bitmap is not used after drawing, so it is recycled before the
                // result is saved.
                bitmap.recycle();
                BreastResult result = buildImageResult(bm);
                ThreadUtil.runOnMain(() -> {
                    // No mask means every pixel was cut away. In that case the touch view gets
                    // redoRenderer instead of an image, and the stored path is the result's path.
                    if (!result.hasMask()) {
                        binding.hipFakeTouchView.redoRenderer();
                    } else {
                        binding.hipFakeTouchView.setImage(result.getPath(), result.getBitmap());
                    }
                    setMaskPath(result.getPath());
                    hideLoadingDialog();
                    if (consumer != null) {
                        consumer.accept(result);
                    } else {
                        result.recycle();
                    }
                });
            });
        });
    }

    /**
     * The mask path and isErasing change together: any non-empty path turns erasing on and null or
     * empty turns it off.
     */
    private void setMaskPath(String path) {
        editState.setName(path);
        isErasing = !TextUtils.isEmpty(path);
        updateMaskUi();
    }

    /**
     * The cache folder is created if missing. Files are named by the current time in milliseconds
     * with a .png extension.
     */
    private String createCacheFilePath() {
        File cacheDir = DirectoryManager.getChildFile("hip_cache");
        FileUtils.ensureDir(cacheDir.getAbsolutePath());
        String fileName = System.currentTimeMillis() + ".png";
        return cacheDir.getAbsolutePath() + File.separator + fileName;
    }

    /**
     * Records whether the slider panel is active so switchEditState can reopen the right panel,
     * then pushes a copy onto history and refreshes undo/redo and pro state.
     */
    private void refreshEditState() {
        editState.setVisible(isHipModeActive());
        historyManager.push(editState.copy());
        refreshUndoRedo();
        updateProOverlay();
    }

    /**
     * Reads the current photo's size and runs landmark detection on the GL texture once it is
     * ready. A null rect comes from initTexture, a non-null one from the rect picker.
     */
    private void loadBodyBitmap(Rect rect) {
        toggleLoading(true);
        Bitmap bitmap = EditHistory.getInstance().getCurrentBitmap();
        videoWidth = bitmap.getWidth();
        videoHeight = bitmap.getHeight();
        binding.viewContainer.setOnTexInitListener(tex -> {
            // The listener removes itself first, so each loadBodyBitmap call detects exactly once.
            binding.viewContainer.setOnTexInitListener(null);
            MoleDetector detect = new MoleDetector();
            detect.init(videoWidth, videoHeight);
            bodyRects = detect.detectLandmarksInRect(tex.getId(), rect);
            detect.release();
            ThreadUtil.runOnMain(() -> {
                // Detection can outlast the activity, so results for a finishing or destroyed
                // activity are dropped and the loading overlay is left as is.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // No body found: the picker may be offered through hideRectPicker. Otherwise the
                // rects are applied.
                if (bodyRects == null || bodyRects.length == 0 || bodyRects[0] <= 0.f) {
                    hideRectPicker();
                } else {
                    applyBodyRects();
                }
                toggleLoading(false);
            });
        });
    }

    /**
     * Creates the overlay lazily on the first show. Cancelling it hides the overlay and closes the
     * activity, and hiding before creation does nothing.
     */
    protected void toggleLoading(boolean show) {
        if (loadingDialog == null && show) {
            loadingDialog = new IdentifyingOverlay(this, new IdentifyingOverlay.IdentifyingCancelListener() {
                @Override
                public void onCancel() {
                    loadingDialog.hide();
                    finish();
                }
            });
        }
        if (show) {
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.hide();
            }
        }
    }

    /**
     * Ends the marker and, if a different person was tapped, selects them, refreshes the controls
     * and pushes a history snapshot.
     */
    private final MultiHumanMarkView.HumanSelectListener humanSelectListener = new MultiHumanMarkView.HumanSelectListener() {
        @Override
        public void onSelect(int index) {
            hideMultiHumanMark();
            if (index == getSelectedHip()) {
                return;
            }
            editState.setIndex(index);
            refreshHipState();
            refreshEditState();
        }
    };

    /**
     * Drives the slider-panel seek bar: each user change is applied live and one snapshot is
     * pushed on release.
     */
    private BidirectionalSeekBar.SeekBarListener hipSeekListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            refreshEditState();
            updateAutoToggles();
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            binding.hipFakeTouchView.hideControls();
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                commitCurrentEdit();
                updateBodyState();
            }
        }
    };

    /**
     * Drives the manual-panel seek bar. It also starts a new brush when grabbed at zero and shows
     * the touch view's controls again on release.
     */
    private BidirectionalSeekBar.SeekBarListener liftSeekListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            refreshEditState();
            binding.hipFakeTouchView.refreshControls();
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            recordSnapshot();
            binding.hipFakeTouchView.hideControls();
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                commitCurrentEdit();
                updateBodyState();
            }
        }
    };

    /**
     * Changes only the eraser radius for the active touch mode, showing the sample circle while
     * the seek bar is dragged.
     */
    private BidirectionalSeekBar.SeekBarListener eraserSeekListener = new BidirectionalSeekBar.SeekBarListener() {

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            binding.hipFakeTouchView.setShowSampleCircle(false);
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            binding.hipFakeTouchView.setShowSampleCircle(true);
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                if (binding.hipFakeTouchView.isSmudgeMode()) {
                    hipSampleRadius = progress;
                } else if (binding.hipFakeTouchView.isPaintMode()) {
                    liftSampleRadius = progress;
                }
                binding.hipFakeTouchView.invalidate();
            }
        }
    };

    private GLHipTouchView.HipCallback touchListener = new GLHipTouchView.HipCallback() {
        @Override
        public void onTouchStart() {
            resetCurrentHip();
        }

        @Override
        public void onLoadingChanged(boolean loading) {
            if (loading) {
                showLoadingDialog();
            } else {
                hideLoadingDialog();
            }
        }

        @Override
        public void onHistoryChanged(boolean redoEnabled, boolean undoEnabled) {
            setUndoRedoEnabled(undoEnabled, redoEnabled);
        }

        @Override
        public float getEraserSize() {
            // Maps progress linearly onto a brush size: 0 gives 20, 50 gives 45 and 100 gives 70.
            return binding.stepDegreeSeekbar.getProgress() / 100.0F * 50.0f + 20.0f;
        }
    };

    /**
     * The binding is inflated and set as the content view before super.onCreate. init runs after
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        photoTypeConfig = AutoTabBuilder.fromProfile(EditHistory.getInstance().getConfig());
        binding = ActivityGlHipBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // ButterKnife binds the @OnClick handlers to views in the content view, so this must
        // follow setContentView.
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * initHistory comes first because the setup steps after it read editState and halfModeMap.
     */
    private void init() {
        EventLogger.logEventPair("save_page", "图片_新美胯_进入");
        initHistory();
        setupDefaultViews();
        setupHalfBodyCallbacks();
        setupClickListeners();
        initTexture();
        // Posting to the container runs the manual panel switch after the current setup has
        // finished.
        binding.viewContainer.post(this::enterManualMode);
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.HIP.getType());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (binding != null) {
            binding.hipFakeTouchView.release();
        }
    }

    /**
     * Each option click selects one of a pair and clears the other, then refreshState re-reads the
     * seek bar and controls for it.
     */
    @OnClick(R.id.auto_hip)
    public void onClickAutoHip() {
        EventLogger.logEventPair("save_page", "图片_新美胯_自动_丰臀_点击");
        binding.menuView6.setSelected(true);
        binding.menuView7.setSelected(false);
        refreshHipState();
    }

    @OnClick(R.id.auto_lift)
    public void onClickAutoLift() {
        EventLogger.logEventPair("save_page", "图片_新美胯_自动_提臀_点击");
        binding.menuView6.setSelected(false);
        binding.menuView7.setSelected(true);
        refreshHipState();
    }

    @OnClick(R.id.manual_hip)
    public void onClickManualHip() {
        EventLogger.logEventPair("save_page", "图片_新美胯_手动_丰臀_点击");
        binding.menuView8.setSelected(true);
        binding.menuView9.setSelected(false);
        refreshHipState();
    }

    @OnClick(R.id.manual_lift)
    public void onClickManualLift() {
        EventLogger.logEventPair("save_page", "图片_新美胯_手动_提臀_点击");
        binding.menuView8.setSelected(false);
        binding.menuView9.setSelected(true);
        refreshHipState();
    }

    /**
     * Resets pan and zoom first so the marker rects line up with the unzoomed image.
     */
    @OnClick(R.id.ll_mul_body)
    public void onClickMulBody() {
        binding.viewContainer.resetTransform();
        showMultiHumanMark();
    }

    @Override
    public void onGlViewMissing() {
        setGlView(binding.viewContainer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateProOverlay();
    }

    @Override
    public void clickBack() {
    }

    @Override
    public void clickDone() {
        checkProAccess(binding.viewContainer, getProTag(editState), new ArrayList<>(), 44, null);
    }

    @Override
    public void refreshUnlockState() {
        updateUnlockPath(getProTag(editState));
    }

    /**
     * Restores container input and the mask display that onTouchStart turned off during the drag.
     */
    @Override
    public void onTouchEnd() {
        binding.viewContainer.inputEnabled = true;
        binding.hipFakeTouchView.setShowMask(true);
        binding.viewContainer.postFaceUpdate();
    }

    @Override
    public void onTouchStart() {
        binding.viewContainer.inputEnabled = false;
        binding.hipFakeTouchView.setShowMask(false);
        binding.viewContainer.postFaceUpdate();
    }

    @Override
    public void prepareUpgrade() {
    }

    /**
     * In paint or smudge mode, redo goes to the touch view's own stroke history. Otherwise it
     * steps forward through the editState history.
     */
    @Override
    protected void clickRedo() {
        if (binding.hipFakeTouchView.isPaintMode() || binding.hipFakeTouchView.isSmudgeMode()) {
            binding.hipFakeTouchView.redo();
        } else {
            if (historyManager.hasNext()) {
                Drawing nextState = (Drawing) historyManager.next();
                switchEditState(nextState, nextState);
                refreshUndoRedo();
            }
        }
    }

    /**
     * In paint or smudge mode, undo goes to the touch view's own stroke history. Otherwise the
     * previous snapshot is loaded, and the panel to reopen is picked from the current editState.
     */
    @Override
    protected void clickUndo() {
        if (binding.hipFakeTouchView.isPaintMode() || binding.hipFakeTouchView.isSmudgeMode()) {
            binding.hipFakeTouchView.undo();
        } else {
            if (historyManager.hasPrevious()) {
                Drawing prevState = (Drawing) historyManager.previous();
                switchEditState(prevState, editState);
                refreshUndoRedo();
            }
        }
    }

    /**
     * Returns "muscles" for male profiles; other profiles fall back to the parent's tag.
     */
    @Override
    public String getEditTag() {
        if (photoTypeConfig.isMale()) {
            return "muscles";
        }
        return super.getEditTag();
    }
}
