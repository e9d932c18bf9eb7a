/*
 * Runs the automatic body-reshape editor. onCreate builds the undo history and the mode list and
 * slider, checks that OpenCV loads, then detects faces and bodies once the texture view reports
 * its texture. When body rects are found, they are drawn in a mark view so the user can pick one
 * person; when detection is pending, a crop view lets the user draw a region and detection reruns
 * on it. Each mode choice or slider release updates autoReshapeBean, pushes it to the texture
 * view, and records a ReshapeStep in a HistoryStack that keeps a separate stack per body. Slider
 * positions are remembered per body and mode, and the Pro lock follows whether any body holds a
 * non-NONE step with nonzero strength.
 */
package com.welnolix.perfectme.activity.gledit;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util7.ClickThrottle;
import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.AutoReshapeAdapter;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.bean.autoreshape.AutoReshapeBean;
import com.welnolix.perfectme.bean.autoreshape.BaseReshapeValue;
import com.welnolix.perfectme.bean.autoreshape.DisplayItem;
import com.welnolix.perfectme.bean.autoreshape.ReshapeValueFactory;
import com.welnolix.perfectme.data.FaceDataCache;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.databinding.ActivityGlautoReshapeBinding;
import app.video.module.PortraitDetectModule;
import com.welnolix.perfectme.dialog.IdentifyingOverlay;
import com.welnolix.perfectme.edit.PurchaseItem;
import app.beauty2.TutorialType;
import app.util2.FaceRectUtil;
import com.welnolix.perfectme.helper.HistoryStack;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import app.util6.ToastUtil;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import app.crop.TextDetectLayout;
import crop.CropView;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.view.CenterLinearLayoutManager;
import com.welnolix.video.view.MultiHumanMarkView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opencv.android.OpenCVLoader;

public class GLAutoReshapeActivity extends GLBasicsEditActivity {
    private ActivityGlautoReshapeBinding binding;
    private IdentifyingOverlay loadingDialog;
    private PortraitDetectModule faceDetector;

    private AutoReshapeAdapter adapter;
    // 视图
    private CropView cropView;
    @Nullable
    private BaseReshapeValue currentValue; // 当前修改值
    private AutoReshapeBean autoReshapeBean = new AutoReshapeBean(); // 当前修改值
    /**
     * Maps body index to mode type to seek-bar progress, so returning to a mode on the same body
     * brings back its slider position.
     */
    private SparseArray<Map<String, Integer>> progressMap = new SparseArray<>();
    /**
     * Shared with the texture view in setupViews and switched to the chosen body's stack in
     * humanSelectListener.
     */
    private HistoryStack<ReshapeStep> stepStacker;  // 操作
    private MultiHumanMarkView humanMarkView;
    /**
     * Passing a null crop rect runs body detection over the whole image.
     */
    private void resetCrop() {
        startDetection(null);
    }

    @Override
    public void onTouchStart() {
        // While a touch is held the texture view shows the unedited image, and onTouchEnd switches
        // it back to the edited one.
        binding.textureView.showEdited = false;
        binding.textureView.postFaceUpdate();
    }
    @Override
    public void onTouchEnd() {
        binding.textureView.showEdited = true;
        binding.textureView.postFaceUpdate();
    }


    /**
     * Worked example: with a 1080 px screen, dpToPx giving 222 for 74 dp and 30 for 10 dp, and 4
     * items, spaceTotal is 1080 - 888 = 192, pendingSpace is 132, minSpace is 33, and the start
     * and end spaces are 63 each.
     */
    private void setupDecoration(int itemCount) {
        int itemWidth = DensityUtil.dpToPx(74);
        int spaceTotal = ScreenUtil.getScreenWidth() - itemWidth * itemCount;
        int ideaSpace = DensityUtil.dpToPx(10);
        int pendingSpace = spaceTotal - 2 * ideaSpace;
        // When the items are wider than the screen, pendingSpace goes negative and the gap is held
        // at a floor of 6 px.
        int minSpace = Math.max(6, pendingSpace / itemCount);
        int startSpace = minSpace + ideaSpace;
        int endSpace = minSpace + ideaSpace;
        HorizontalDecoration decoration = new HorizontalDecoration(minSpace, startSpace, endSpace);
        binding.rec.addItemDecoration(decoration);
    }

    // 选择模式
    private void selectMode(String mode) {
        // The factory may return null, which leaves currentValue null; the null check keeps the
        // click log from being called in that case.
        BaseReshapeValue reshapeValueAdapter = ReshapeValueFactory.getReshapeValueAdapter(mode);
        currentValue = reshapeValueAdapter;
        if (reshapeValueAdapter != null && !reshapeValueAdapter.getModeType().equals("NONE")) {
            EventLogger.logResource(String.format("body_magic_%s_click", currentValue.getModeType()));
        }
        // Order matters here. updateMode first moves the slider to the stored progress for the new
        // mode, then updateBeanValue and pushStep read that same progress.
        updateMode(mode);
        updateBeanValue();
        pushStep();
        checkProLock();
        binding.textureView.updateBean(autoReshapeBean);
    }

    private void updateMode(String mode) {
        // getCurrentProgress keys on currentValue, so callers that want the new mode's slider must
        // set currentValue before calling this.
        restoreProgress();
        adapter.selectType(mode);
        // INVISIBLE rather than GONE keeps the slider's space in the layout when the mode is NONE.
        binding.seekBar.setVisibility(TextUtils.equals("NONE", mode) ? View.INVISIBLE : View.VISIBLE);
    }

    protected void showLoading(boolean show) {
        // The dialog is created lazily on the first show. Its cancel action hides it and closes
        // the editor, and a hide before any show does nothing.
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

    private void startDetection(Rect cropRect) {
        showLoading(true);
        Bitmap backupBitmap = PageCache.getInstance().getBackupBitmap();
        // The image size comes from the page cache's backup bitmap, and a fresh detector is made
        // on every call, so a crop rerun gets its own.
        videoWidth = backupBitmap.getWidth();
        videoHeight = backupBitmap.getHeight();
        faceDetector = new PortraitDetectModule(this);
        binding.textureView.setOnTexInitListener(texture -> {
            // The listener removes itself, so detection runs once per call even if the texture is
            // initialised again.
            binding.textureView.setOnTexInitListener(null);
            // Releases the detector of an earlier load before this one initialises it again.
            faceDetector.prepare();
            // 人脸检测
            faceDetector.detectAndStore(getTypeIndex(), texture.getId(), FaceDataCache.DetectType.FACE, null);
            // 身体检测
            faceDetector.detectAndStore(getTypeIndex(), texture.getId(), FaceDataCache.DetectType.BODY, cropRect);
            // 获取结果
            ThreadUtil.runOnUiThread(() -> {
                // Results are handled on the UI thread and dropped if the activity is already
                // going away.
                if (!isFinishing() && !isDestroyed()) {
                    // isDetectPending also shows the crop view when it returns true; the loading
                    // overlay is then hidden after 50 ms.
                    if (isDetectPending()) {
                        binding.container.postDelayed(() -> showLoading(false), 50);
                    } else {
                        applyDetectedRects();
                        showLoading(false);
                    }
                }
            });
        });
    }

    private MultiHumanMarkView.HumanSelectListener humanSelectListener = new MultiHumanMarkView.HumanSelectListener() {
        @Override
        public void onSelect(int index) {
            // The chosen body is stored in the shared RedactStatus.selectedBody and the history
            // switches to that body's stack. Restoring that stack's current step makes the mode
            // and slider show what was set for that person.
            RedactStatus.selectedBody = index;
            binding.textureView.setStretchIndex(RedactStatus.selectedBody);
            binding.tvTip.setVisibility(View.GONE);
            getHumanMarkView().setVisibility(View.GONE);
            binding.viewMask.setVisibility(View.GONE);
            stepStacker.switchTo(index);
            refreshUndoRedo();
            restoreStep(stepStacker.getCurrent());
            binding.textureView.refreshAllBodies(null);
        }
    };

    // 重新拿值
    private void restoreStep(ReshapeStep reshapeStep) {
        // A null step, for example from an empty stack, restores mode NONE with zero strength.
        String modeType = "NONE";
        float strength = 0;
        if (reshapeStep != null) {
            modeType = reshapeStep.modeType;
            strength = reshapeStep.strength;
        }
        // 改动modeType
        updateMode(modeType);
        // Strength is a fraction of the slider's range: a step with 0.4 on a max of 100 sets
        // progress 40. This overrides the value restoreProgress just set for the previous mode.
        binding.seekBar.setProgress((int) (binding.seekBar.getMax() * strength));
        // 切换currentValue
        currentValue = ReshapeValueFactory.getReshapeValueAdapter(modeType);
        // 记录当前进度
        saveProgress();
        // 改动beanValue的值
        updateBeanValue();
    }
    /**
     * Creates the crop view once and hides it until isDetectPending shows it. Its callback shifts
     * the drawn rect by the texture view's offsets and clamps it to the image area, keeping it at
     * least 1 px wide and high. For example, with offsetX 20, a view width of 1080 and a rect from
     * 10 to 1100, the result runs from 0 to 1040.
     */
    private CropView ensureCropView() {
        if (cropView != null) {
            return cropView;
        }
        cropView = new TextDetectLayout(this);
        cropView.setBanOutsideTouch(true);
        cropView.setCallback(cropRect -> {
            float offsetX = binding.textureView.offsetX;
            float offsetY = binding.textureView.offsetY;
            RectF rectF = new RectF(cropRect.left - offsetX, cropRect.top - offsetY,
                    cropRect.right - offsetX, cropRect.bottom - offsetY);
            int maxX = Math.max((int) rectF.left, 0);
            int minX = Math.max(maxX + 1, Math.min((int) rectF.right, (int) (binding.textureView.getViewWidth() - 2 * offsetX)));
            int maxY = Math.max((int) rectF.top, 0);
            int minY = Math.max(maxY + 1, Math.min((int) rectF.bottom, (int) (binding.textureView.getViewHeight() - 2 * offsetY)));
            // Detection reruns limited to the drawn rect, and the crop view hides once the rect is
            // handed over.
            startDetection(new Rect(maxX, maxY, minX, minY));
            cropView.setVisibility(View.INVISIBLE);
        });
        cropView.setVisibility(View.INVISIBLE);
        binding.container.addView(cropView);
        return cropView;
    }

    private int getCurrentProgress() {
        int selectedBody = RedactStatus.selectedBody;
        int progress = 0;
        // With no mode the result is 0; a mode never saved for this body starts at 50.
        if (currentValue != null) {
            Map<String, Integer> map = progressMap.get(selectedBody);
            progress = 50;
            if (map != null) {
                Integer progressInteger = map.get(currentValue.getModeType());
                if (progressInteger != null) {
                    progress = progressInteger;
                }
            }
        }
        return progress;
    }

    // 保存当前进度
    private void saveProgress() {
        int selectedBody = RedactStatus.selectedBody;
        if (currentValue != null) {
            Map<String, Integer> stringIntegerMap = progressMap.get(selectedBody);
            if (stringIntegerMap == null) {
                stringIntegerMap = new HashMap<>();
                progressMap.put(selectedBody, stringIntegerMap);
            }
            stringIntegerMap.put(currentValue.getModeType(), binding.seekBar.getProgress());
        }
    }

    private void pushStep() {
        // The first push adds a NONE step with zero strength as the baseline, so the first real
        // change can be undone back to no reshape.
        if (stepStacker.getItems().isEmpty()) {
            stepStacker.push(new ReshapeStep());
        }
        // Strength is stored as a fraction, so progress 75 of a max of 100 is recorded as 0.75.
        ReshapeStep step = new ReshapeStep(currentValue == null ? "NONE" : currentValue.getModeType(), binding.seekBar.getProgress() * 1f / binding.seekBar.getMax());
        stepStacker.push(step);
        refreshUndoRedo();
    }

    /**
     * One history entry: a mode type plus a strength between 0 and 1 of the slider range.
     */
    public static class ReshapeStep {
        public String modeType; // 当前修改值
        public float strength;

        public ReshapeStep() {
            this("NONE", 0);
        }

        public ReshapeStep(String modeType, float strength) {
            this.modeType = modeType;
            this.strength = strength;
        }
    }

    private void applyDetectedRects() {
        // Converts the cached body landmarks to rects for the mark view and shows it with no rect
        // selected, so the user has to pick a body. The texture view loads body data in every
        // case.
        float[] rects = FaceDataCache.bodyLandmarksById.get(getTypeIndex());
        float[] facePoint = FaceDataCache.faceLandmarksById.get(getTypeIndex());
        if (rects != null && rects[0] > 1) {
            getHumanMarkView().setRects(FaceRectUtil.landmarksToRects(rects));
            binding.btnMulBody.setVisibility(View.VISIBLE);
            showHumanMark();
            getHumanMarkView().setSelectRect(-1);
        }
        binding.textureView.loadBodyData();
        refreshUndoRedo();
    }

    private void showHumanMark() {
        getHumanMarkView().setVisibility(View.VISIBLE);
        // The body currently stored in RedactStatus is highlighted, and the tip and mask are shown
        // along with the mark view.
        getHumanMarkView().setSelectRect(RedactStatus.selectedBody);
        binding.tvTip.setVisibility(View.VISIBLE);
        binding.viewMask.setVisibility(View.VISIBLE);
    }

    private MultiHumanMarkView getHumanMarkView() {
        // Built once. Selection is limited to the image area inside the texture view's offsets,
        // and the view fills flControl (-1 is MATCH_PARENT) but starts hidden.
        if (humanMarkView == null) {
            humanMarkView = new MultiHumanMarkView(this);
            humanMarkView.setHumanSelectListener(humanSelectListener);
            humanMarkView.setLimitRect(new RectF(binding.textureView.offsetX, binding.textureView.offsetY, binding.textureView.getViewWidth() - binding.textureView.offsetX, binding.textureView.getViewHeight() - binding.textureView.offsetY));

            FrameLayout.LayoutParams humanMarkLayoutParams = new FrameLayout.LayoutParams(-1, -1);
            humanMarkView.setVisibility(View.GONE);
            humanMarkView.setDiffColor(true);
            binding.flControl.addView(humanMarkView, humanMarkLayoutParams);
        }
        return humanMarkView;
    }

    private void refreshUndoRedo() {
        setRedoEnabled(stepStacker.hasNext());
        setUndoEnabled(stepStacker.hasPrevious());
    }


    private void restoreProgress() {
        int currentProgress = getCurrentProgress();
        binding.seekBar.setProgress(currentProgress);
    }

    private void initStepStacker() {
        stepStacker = new HistoryStack<>();
    }

    private void updateBeanValue() {
        // The current seek-bar position is passed to the bean as a fraction of the slider's max,
        // along with currentValue even when it is null.
        autoReshapeBean.updateValue(currentValue, binding.seekBar.getProgress() * 1f / binding.seekBar.getMax());
    }

    private void bindNoopClick() {
        // An empty listener makes the mask clickable, so taps on it do not reach the views beneath
        // while the mark view is up.
        binding.viewMask.setOnClickListener(view -> {
        });
    }

    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    // 保存判断是否需要Pro许可

    private boolean hasAdjustment() {
        // For each body's stack this checks one step: the live history position for the selected
        // body and the top item for every other body. It returns true as soon as one step has a
        // non-NONE mode with nonzero strength. For example, if body 0 is undone to its baseline
        // but body 1's top step is at 0.5, the result is true.
        Map<Integer, List<ReshapeStep>> buckets = stepStacker.getStacksByKey();
        for (Map.Entry<Integer, List<ReshapeStep>> entry : buckets.entrySet()) {
            List<ReshapeStep> items = entry.getValue();
            if (items == null) {
                continue;
            }
            int index = items.size() - 1;
            int key = entry.getKey();
            if (key == RedactStatus.selectedBody) {
                index = stepStacker.getIndex();
            }
            if (index >= 0 && index < items.size()) {
                ReshapeStep item = items.get(index);
                if (item != null) {
                    if (!item.modeType.equals("NONE") && item.strength != 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void checkProLock() {
        // Re-evaluated after every push, undo, redo and mode change, so the lock matches the
        // current history.
        updateUnlockPathIf(hasAdjustment(), "only.pro");
    }

    @Override
    public void clickDone() {
        EventLogger.logResource("body_magic_done");
        if (currentValue != null) {
            if (!currentValue.getModeType().equals("NONE"))
                EventLogger.logResource(String.format("body_magic_%s_apply", currentValue.getModeType()));
        }
        // The Pro key is passed only when some body still holds an adjustment; otherwise null is
        // passed.
        super.checkProAccess(binding.textureView,
                hasAdjustment() ? "only.pro" : null,
                new ArrayList<>(Collections.singleton(PurchaseItem.AUTO_RESHAPE.getName())),
                52,
                null);
    }

    // 返回键
    @Override
    public void clickBack() {
        // 点击返回键时，什么都不做
    }

    // 重做
    @Override
    protected void clickRedo() {
        // The step is restored before updateBean, so the texture view gets the bean rebuilt from
        // that step.
        restoreStep(stepStacker.next());
        binding.textureView.updateBean(autoReshapeBean);
        refreshUndoRedo();
        checkProLock();
    }

    // 撤销
    @Override
    protected void clickUndo() {
        restoreStep(stepStacker.previous());
        binding.textureView.updateBean(autoReshapeBean);
        refreshUndoRedo();
        checkProLock();
    }

    @Override
    public void onEditSaved() {

    }

    @Override
    public void prepareUpgrade() {
        // 本界面无此功能
    }

    @Override
    public void refreshUnlockState() {
        super.checkUnlockPath("only.pro");
        notifyAdapterChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before ButterKnife.bind, which looks up views in the activity's
        // hierarchy.
        binding = ActivityGlautoReshapeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        EventLogger.logResourceUse("bodyreshape_clicktimes");
        // 生成操作栈
        initStepStacker();
        setupViews();
        // If OpenCV fails to load, the editor shows a toast and closes before any detection
        // starts.
        if (!OpenCVLoader.initDebug()) {
            ToastUtil.showToast(getString(R.string.Toast_OpenCV_init_fail));
            finish();
            return;
        }
        resetCrop();
    }

    private void setupViews() {
        bindNoopClick();
        notifyAdapterChanged();
        binding.textureView.setStepStacker(stepStacker);
        binding.textureView.setAutoReshapeCallback(() -> getTypeIndex());
        binding.seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {

            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                // A history entry is recorded only on release, so one drag gives one undo step
                // instead of one per progress change.
                saveProgress();
                pushStep();
                checkProLock();
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls during restore are not from the user, so they do
                // not push the bean again here.
                if (fromUser) {
                    updateBeanValue();
                    binding.textureView.updateBean(autoReshapeBean);
                }
            }
        });
        binding.btnMulBody.setOnClickListener(view -> {
            // The texture view's transform is reset before the body picker is shown again.
            binding.textureView.resetTransform();
            showHumanMark();
        });
        adapter = new AutoReshapeAdapter(this);
        adapter.setListener(new AutoReshapeAdapter.OnReshapeListener() {
            @Override
            public void onSelect(int position) {
                binding.rec.smoothScrollToPosition(position);
            }
            @Override
            public void onItemApplied(DisplayItem item, boolean isFirstApply) {
                selectMode(item.type);
            }
        });
        List<DisplayItem> items = ReshapeValueFactory.getDisplayItems();
        adapter.setItems(items);
        binding.rec.setLayoutManager(new CenterLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        binding.rec.setAdapter(adapter);
        binding.rec.setItemAnimator(null);
        // The decoration is sized only after the item count is known.
        setupDecoration(items.size());
        // The editor starts in NONE, which hides the slider.
        updateMode("NONE");
    }

    // 检查身体检测是否完毕、是否需要裁剪
    protected boolean isDetectPending() {
        // Null landmarks mean not pending. Cached landmarks whose first entry is not above 0 show
        // the crop view and count as pending.
        float[] rects = FaceDataCache.bodyLandmarksById.get(getTypeIndex());
        if (rects != null && !(rects[0] > 0)) {
            ensureCropView().setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shared static redaction state such as the selected body is restored when the editor
        // closes, and the detector is released if one was made.
        RedactStatus.restore();
        if (faceDetector != null) {
            faceDetector.release();
        }
    }

    @OnClick(R.id.btn_this_done)
    @Override
    public void clickBtnDone() {
        // Taps arriving too soon after an accepted one are ignored.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        super.clickBtnDone();
    }

    @Override
    @Nullable
    protected String[] getEnterLogs() {
        return new String[]{"图片_一键塑形"};
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.AUTO_RESHAPE.getType());
    }

    @Override
    public void onGlViewMissing() {
        setGlView(binding.textureView);
        binding.touchView.setBaseSurface(binding.textureView);
    }

    private int getTypeIndex() {
        // Used as the key for the face and body entries in FaceDataCache and for detection.
        return 1;
    }
}
