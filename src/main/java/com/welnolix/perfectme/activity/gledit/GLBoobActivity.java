/*
 * Edits the breast area of a photo shown in a GL texture view, in two modes. In auto mode the
 * vertical seek bar sets the strength of a SkinItem for the selected person. In manual mode a
 * Transform keyframe, placed with the touch view's handle, drives a warp grid. All edits live in
 * one LayerModel, editState, and a copy of it is pushed to a HistoryStack when a gesture ends;
 * undo and redo reload a copy on a worker thread and apply it on the main thread. A freeze mask
 * painted on the touch view is saved as a PNG and its path is kept in editState.name, while
 * StickerActivity results replace the model's ParamSpec.
 */
package com.welnolix.perfectme.activity.gledit;

import crop.CropView;
import app.crop.TextDetectLayout;

import app.beauty2.TutorialType;

import app.beauty4.FaceWarpGrid;

import com.welnolix.perfectme.util.BitmapUtils;
import app.util2.FaceRectUtil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.util.Consumer;

import app.segment.BreastResult;
import skin.SkinItem;

import butterknife.ButterKnife;
import butterknife.OnClick;

import app.model.LayerModel;
import app.model.ParamSpec;
import app.model.Transform;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.StickerActivity;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.databinding.ActivityGlBoobBinding;
import com.welnolix.perfectme.dialog.IdentifyingOverlay;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.manager.BitmapCache;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLBoobTouchView;
import com.welnolix.video.view.MultiHumanMarkView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import analytics.events.EventLogger;

import app.util6.ToastUtil;
import app.util6.ThreadUtil;
import app.util6.FileUtils;
import app.util6.Assertions;
import app.util6.GeometryUtils;

import app.storage2.DirectoryManager;

import body.shape.AutoTabBuilder;

import app.brush.OperateView;

import app.rentalio.MoleDetector;

/**
 * Hooks from GLBasicsEditActivity (done, undo, redo, touch start and end, tutorials) are
 * overridden here and routed into editState and the two views.
 */
public class GLBoobActivity extends GLBasicsEditActivity {

    /**
     * Inflated in onCreate before super.onCreate runs, so the base class and every helper below
     * can use it.
     */
    private ActivityGlBoobBinding binding;

    /**
     * The live model the views render from. history only ever receives copies of it, so later
     * edits never change entries that were already recorded.
     */
    private LayerModel editState;
    private HistoryStack history;
    /**
     * The keyframe being adjusted in manual mode. onEditStart and restoreState set it to null,
     * which makes syncSeekBar show 0 and makes ensureManualAdjust add a fresh keyframe on the next
     * drag.
     */
    private Transform modelInfo;
    private boolean autoMode;
    /**
     * True once a freeze mask path is set through setMaskPath, or as soon as toggleFreeze turns
     * freezing on; updateFreezeButtons reads it to pick the icon and show or hide the erase
     * controls.
     */
    private boolean state;
    /**
     * Holds whether showTutorial returned true when freezing was turned on. If it did, the
     * temporary mask display waits until onTutorialClosed.
     */
    private boolean freezeConsumed;

    private AutoTabBuilder featureConfig;

    /**
     * Landmark array filled by detectBody. Its first element is compared against thresholds: above
     * 0 counts as a usable result, and above 1 enables the multi-person marks.
     */
    private float[] bodyInfo;
    /**
     * Region picker created lazily by getMaskView. It lets the user pick an area to run detection
     * again when the first pass found nothing.
     */
    private CropView maskView;

    private MultiHumanMarkView humanMarkView;
    /**
     * Created on first use in computeDeform and sized to the current bitmap, then reused for every
     * later warp.
     */
    private FaceWarpGrid pointTransform;
    private IdentifyingOverlay overlay;

    /**
     * Brush size is remembered separately for the brush and erase modes; syncEraserProgress puts
     * the right value back on the horizontal bar when the mode changes. Both start at 50.
     */
    private float savedProgressV = 50.0F;
    private float savedProgressW = 50.0F;

    /**
     * Picking the person who is already selected only hides the marks. Picking another index
     * changes editState.order, refreshes the controls for that person and records a history step.
     */
    private final MultiHumanMarkView.HumanSelectListener humanSelectListener = new MultiHumanMarkView.HumanSelectListener() {
        @Override
        public void onSelect(int index) {
            hideHumanMark();
            if (index == getSelectedIndex()) {
                return;
            }
            editState.order = index;
            refreshEditState();
            recordHistory();
        }
    };
    /**
     * Strength is applied live while dragging, but history is recorded only at touch end, so one
     * drag is one undo step.
     */
    private BidirectionalSeekBar.SeekBarListener autoSeekListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            recordHistory();
            refreshFeatureButtons();
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            binding.boobTouchView.hideOperateView();
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                updateFeatureStrength();
                updatePreview();
            }
        }
    };

    /**
     * At touch start a keyframe is made sure to exist before any progress callback writes position
     * and alpha. History is pushed once, at touch end.
     */
    private BidirectionalSeekBar.SeekBarListener manualSeekListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            recordHistory();
            binding.boobTouchView.refreshOperateVisibility();
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            // ensureManualAdjust runs only when modelInfo is null. After an edit start it appends
            // a new Transform, and saveBreastPos then writes to it as the last keyframe.
            ensureManualAdjust();
            binding.boobTouchView.hideOperateView();
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                saveBreastPos();
                updatePreview();
            }
        }
    };

    /**
     * The sample circle is shown only while the finger is on the bar. Progress is saved into the
     * slot of whichever mode is active, brush or erase.
     */
    private BidirectionalSeekBar.SeekBarListener eraserSeekListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            binding.boobTouchView.setShowSampleCircle(false);
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            binding.boobTouchView.setShowSampleCircle(true);
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                if (binding.boobTouchView.isBrushMode()) {
                    savedProgressV = progress;
                } else if (binding.boobTouchView.isEraseMode()) {
                    savedProgressW = progress;
                }
                binding.boobTouchView.invalidate();
            }
        }
    };

    private GLBoobTouchView.TouchListener touchCallback = new GLBoobTouchView.TouchListener() {
        @Override
        public void onHistoryChanged(boolean hasPrev, boolean hasNext) {
            setUndoRedoEnabled(hasPrev, hasNext);
        }

        @Override
        public void onEditStart() {
            // Dropping the current keyframe means the next manual drag starts a new one. In manual
            // mode syncSeekBar then resets the bar to 0.
            setCurrentBoob(null);
            syncSeekBar();
        }

        @Override
        public void setLoading(boolean modified) {
            if (modified) {
                showLoadingDialog();
            } else {
                hideLoadingDialog();
            }
        }

        @Override
        public float getEraserSize() {
            // Maps bar progress to a brush size from 20 to 70: progress 0 gives 20, progress 50
            // gives 50/100*50+20 = 45, and progress 100 gives 70.
            return binding.subMenuHorizontalSeekBar.getProgress() / 100.0F * 50.0F + 20.0F;
        }
    };

    /**
     * Only request codes 4 and 8 with RESULT_OK are handled. These are the two codes
     * openStickerActivity uses, and each leads to a different log key.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode != 8 && requestCode != 4) || resultCode != RESULT_OK) {
            return;
        }
        Bitmap image = BitmapCache.getInstance().getSecondImage();
        if (image == null) return;

        // The image and the path are read from BitmapCache before clear() is called. The local
        // image reference is still handed on to saveStickerBitmap.
        String name = BitmapCache.getInstance().getPath();
        BitmapCache.getInstance().clear();
        if (requestCode == 4) {
            EventLogger.logResourceKeyValue("新丰胸美臀_乳沟_确定", "photoeditor");
        } else {
            EventLogger.logResourceKeyValue("新丰胸美臀_锁骨_确定", "photoeditor");
        }

        // requestCode is passed on as funcId, so it ends up stored in the new ParamSpec.
        saveStickerBitmap(image, name, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read first because init, which runs after super.onCreate, branches on isMale.
        featureConfig = AutoTabBuilder.fromProfile(EditHistory.getInstance().getConfig());
        binding = ActivityGlBoobBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Binds the @OnClick handler onClickMulBody.
        ButterKnife.bind(this);

        super.onCreate(savedInstanceState);
        EventLogger.logResourceUseKeyValue("newboobbutt_click", "photoeditor");
        EventLogger.logEventPair("save_page", "图片_新丰胸_进入");
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (binding != null) {
            // binding is null only if onCreate did not get as far as inflating the layout.
            binding.boobTouchView.releaseMask();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateProInfo();
    }


    //region 初始化
    private void init() {
        editState = new LayerModel();
        history = new HistoryStack();
        // The empty model is pushed as the base entry, so an undo can go back to the state before
        // any edit.
        history.push(editState.copy());
        setupViews();
        bindListeners();

        // Only the non-male path runs body detection. In the male path bodyInfo stays null, so
        // hasBodyDetected is false and the person marks and contrastTouch are never shown.
        if (!featureConfig.isMale()) {
            resetBodyDetect();
            enterManualMode();
            return;
        }
        initMaleMode();
    }

    private void initMaleMode() {
        enterManualMode();
        binding.botSelectMarkLayout.setVisibility(View.GONE);
        binding.editTopBar.setVisibility(View.GONE);
        // Sets the title through a raw resource id.
        binding.editTvTitle.setText(2131886716);
    }

    private void setupViews() {
        binding.subMenuVerticalSeekBar.setProgress(0);
        // Links the touch overlay with the texture view it draws over.
        binding.boobTouchView.setBaseSurface(binding.boobTextureView);
        binding.subMenuVignette.setSelected(true);
        binding.subMenuHslToggleBtn.setSelected(true);
    }

    private void bindListeners() {
        binding.subMenuTwo.setOnClickListener(v -> {
            EventLogger.logEventPair("save_page", "图片_新丰胸_手动_点击");
            EventLogger.logEventPair("save_page", "图片_新丰胸_切换手动_点击");
            enterManualMode();
        });
        binding.subMenuCropConfirm.setOnClickListener(v -> {
            EventLogger.logEventPair("save_page", "图片_新丰胸_切换自动_点击");
            enterAutoMode();
        });
        binding.subMenuVignetteArrowDown.setOnClickListener(v -> toggleFreeze());
        binding.subMenuTabShapeLeftImg.setOnClickListener(v -> {
            EventLogger.logResourceKeyValue("手动丰胸_锁定_擦除", "photoeditor");
            clearFreezeArea();
        });
        // Called while state is still false, so the freeze icon starts unchecked and the erase
        // button and shapeView start hidden.
        updateFreezeButtons();
        binding.shortcutMenu9.setOnClickListener(v -> applyMaskEdit());
        binding.subMenuCropCancel.setOnClickListener(v -> onEraserAdd());
        binding.subMenuCropRotateLeft.setOnClickListener(v -> onEraser());
        // Fills the whole mask canvas and then switches to erase mode; the next button does the
        // reverse, clearing the canvas and switching to brush mode.
        binding.subMenuContrast.setOnClickListener(v -> {
            onEraserFill();
            onEraser();
        });
        binding.subMenuBrightness.setOnClickListener(v -> {
            onEraserClear();
            onEraserAdd();
        });
        // Renders the freeze mask again with no callback, so applyFreezeMask recycles the result
        // once it has been applied.
        binding.subMenuAuto.setOnClickListener(v -> applyFreezeMask(null));
        binding.botSelectedBg.setOnClickListener(v -> {
        });
        binding.invisibleTvTitle1.setOnClickListener(v -> openBreastSticker());
        binding.invisibleTvTitle.setOnClickListener(v -> openLockBoneSticker());
        binding.shortcutMenu9ArrowUp.setOnClickListener(v -> {
            EventLogger.logResourceUseSimple("Boob&Butt_tutorial");
            CollegeActivity.openFromSetting(GLBoobActivity.this, TutorialType.BREAST.getType());
        });
        binding.shortcutMenu9ArrowDown.setOnClickListener(v -> {
            EventLogger.logResourceUseSimple("Boob&boobbutt_freeze_tutorial");
            CollegeActivity.openFromSetting(GLBoobActivity.this, TutorialType.SEXY_FREEZE.getType());
        });
        binding.subMenuHorizontalSeekBar.setSeekBarListener(eraserSeekListener);
        binding.boobTouchView.setBoobCallback(touchCallback);
    }
    //endregion

    private void recordHistory() {
        // The current mode is stored in the model before copying, so applyHistoryState can switch
        // back to it on undo or redo.
        editState.enabled = isAutoMode();
        history.push(editState.copy());
        updateHistoryButtons();
        updateProInfo();
    }

    /**
     * current decides the mode and target supplies the state to restore. Undo passes the live
     * state as current, so the mode comes from the state being left; redo passes the restored
     * state for both. In the male config the mode never changes.
     */
    private void applyHistoryState(LayerModel target, LayerModel current) {
        if (current != null) {
            if (!featureConfig.isMale()) {
                if (current.enabled) {
                    enterAutoMode();
                } else {
                    enterManualMode();
                }
            }
        }
        if (target != null) {
            restoreState(target);
        }
    }

    /**
     * The mask bitmap is reloaded only when the mask path differs from the live one. Decoding runs
     * on a worker thread and the views are updated on the main thread. An empty name, or a decode
     * that throws, leaves image null, and the touch view is then cleared.
     */
    private void restoreState(LayerModel target) {
        showLoadingDialog();
        ThreadUtil.runOnWorker(() -> {
            if (!TextUtils.equals(target.name, editState.name)) {
                Bitmap image = null;
                try {
                    image = TextUtils.isEmpty(target.name) ? null : BitmapFactory.decodeFile(target.name);
                } catch (Exception e) {
                    Assertions.reportThrowable(e);
                } finally {
                    Bitmap finalImage = image;
                    ThreadUtil.runOnMain(() -> {
                        if (BitmapUtil.isBitmapValid(finalImage)) {
                            binding.boobTouchView.applyBitmap(finalImage);
                            // The decoded bitmap is recycled right after it is handed to
                            // applyBitmap.
                            BitmapUtil.recycle(finalImage);
                        } else {
                            binding.boobTouchView.clearAll();
                        }
                    });
                }
            }
            ThreadUtil.runOnMain(() -> {
                hideLoadingDialog();
                // Runs before copyFrom so that it compares against the old order and shows a toast
                // only when the selected person changes.
                updateFocusIndex(target);
                editState.copyFrom(target);
                // Clears modelInfo so the next manual drag appends a new keyframe through
                // ensureManualAdjust.
                setCurrentBoob(null);
                refreshEditState();
                updatePreview();
            });
        });
    }

    private void updatePreview() {
        // Hands the whole live model to the texture view, which then renders it.
        binding.boobTextureView.setMaterial(editState);
    }

    private void refreshEditState() {
        // Order matters: syncMaskPath resets the freeze flag from the restored name before the
        // seek bar, the dots and the pro info are read from the same model.
        syncMaskPath();
        syncSeekBar();
        refreshFeatureButtons();
        updateProInfo();
    }

    /**
     * The first SkinItem that matches the selected person through isFaceIndex decides whether the
     * dots are shown. If there is no match, both dots are hidden.
     */
    private void refreshFeatureButtons() {
        int faceIndex = getSelectedIndex();
        for (SkinItem feature : editState.filters) {
            if (feature.isFaceIndex(faceIndex)) {
                boolean value = feature.hasEffect();
                binding.subMenuHslToggleBtn.setDotVisible(value);
                binding.subMenuCropConfirm.setDotVisible(value);
                return;
            }
        }
        binding.subMenuHslToggleBtn.setDotVisible(false);
        binding.subMenuCropConfirm.setDotVisible(false);
    }

    private void syncMaskPath() {
        setMaskPath(editState.name);
    }

    /**
     * Keeps editState.name and state in step. A null or empty path turns freezing off and updates
     * the buttons.
     */
    private void setMaskPath(String path) {
        editState.name = path;
        state = !TextUtils.isEmpty(path);
        updateFreezeButtons();
    }

    private void updateFreezeButtons() {
        if (state) {
            binding.subMenuVignetteArrowDown.setImageResource(R.drawable.gledit_sexy_freeze_water_checked);
            binding.subMenuTabShapeLeftImg.setVisibility(View.VISIBLE);
            binding.shapeView.setVisibility(View.VISIBLE);
        } else {
            binding.subMenuVignetteArrowDown.setImageResource(R.drawable.gledit_sexy_freeze_water);
            binding.subMenuTabShapeLeftImg.setVisibility(View.GONE);
            binding.shapeView.setVisibility(View.GONE);
        }
    }

    private void updateFeatureStrength() {
        // Sets strength from progress over max; for example 30 of 100 gives 0.3. getFeature
        // creates the selected person's SkinItem if it is missing.
        float ratio = getSeekProgressRatio(binding.subMenuVerticalSeekBar);
        SkinItem feature = getFeature();
        feature.setIntensity(ratio);
    }

    private SkinItem getFeature() {
        SkinItem item = findSelectedFeature();
        if (item == null) {
            item = new SkinItem(getSelectedIndex());
            editState.addFilter(item);
        }
        return item;
    }

    /**
     * Returns the first SkinItem whose index equals editState.order, or null. Unlike getFeature,
     * it never adds one.
     */
    private SkinItem findSelectedFeature() {
        int faceIndex = getSelectedIndex();
        for (SkinItem item : editState.filters) {
            if (item.getIndex() == faceIndex) {
                return item;
            }
        }
        return null;
    }

    private int getSelectedIndex() {
        return editState.order;
    }

    /**
     * Auto mode shows the selected SkinItem's intensity and manual mode shows the alpha of
     * modelInfo; either falls back to 0. The value is truncated: 0.456 with max 100 gives progress
     * 45.
     */
    private void syncSeekBar() {
        float ratio;
        if (isAutoMode()) {
            SkinItem feature = findSelectedFeature();
            ratio = feature != null ? feature.getIntensity() : 0.0F;
        } else {
            ratio = modelInfo != null ? modelInfo.getAlpha() : 0.0F;
        }
        BidirectionalSeekBar bar = binding.subMenuVerticalSeekBar;
        bar.setProgress((int) (ratio * bar.getMax()));
    }

    private void updateHistoryButtons() {
        setUndoRedoEnabled(history.hasPrevious(), history.hasNext());
    }

    /**
     * Public because touchCallback also drives undo and redo while brushing, using the touch
     * view's own stroke history.
     */
    public void setUndoRedoEnabled(boolean undo, boolean redo) {
        setRedoEnabled(redo);
        setUndoEnabled(undo);
    }

    private void updateUndoRedoButtons() {
        setUndoRedoEnabled(history.hasPrevious(), history.hasNext());
    }

    /**
     * Plain mode means auto mode is off and botSelectedBg is not visible. In that mode the region
     * picker is hidden; otherwise showCircleView shows it only when detection found nothing.
     */
    private void refreshOverlay() {
        if (isPlainMode()) {
            if (maskView != null) {
                maskView.setVisibility(View.INVISIBLE);
            }
        } else {
            showCircleView();
        }
    }

    private void updateFocusIndex(LayerModel target) {
        // A null target counts as person 0. The toast shows the number starting from 1, so order 2
        // shows as 3.
        int targetIndex = target == null ? 0 : target.order;
        if (getSelectedIndex() == targetIndex) return;
        editState.order = targetIndex;
        ToastUtil.showText(String.format(getString(R.string.func_multi_face_focus), targetIndex + 1));
    }


    @Override
    public String getEditTag() {
        if (featureConfig.isMale()) {
            return "muscles";
        }
        return super.getEditTag();
    }

    @OnClick(R.id.ivMulBody)
    public void onClickMulBody() {
        // The texture view's transform is reset before the marks are shown; showHumanMark does
        // nothing unless hasBodyDetected is true.
        binding.boobTextureView.resetTransform();
        showHumanMark();
    }

    @Override
    protected String[] getEnterLogs() {
        if (featureConfig.isMale()) {
            return new String[]{"图片_增肌"};
        }
        return new String[]{"图片_丰胸"};
    }

    @Override
    public void clickBack() {
    }

    @Override
    public void prepareUpgrade() {
    }

    @Override
    public void onEditSaved() {
        EventLogger.logEventPair("save_page", "图片_新丰胸_确定");
        // Both flags are checked on their own, so a save can log the auto event, the manual event,
        // or both.
        LayerModel layer = editState;
        if (layer == null) return;
        if (layer.hasFilters) {
            EventLogger.logEventPair("save_page", "图片_新丰胸_确定_自动");
        }
        if (layer.hasKeyframes) {
            EventLogger.logEventPair("save_page", "图片_新丰胸_确定_手动");
        }
    }

    @Override
    protected void onFirstFocus() {
        TutorialType tutorial = TutorialType.BREAST;
        showTutorial(tutorial.getType());
        showCollegeEntry(tutorial.getType(), null);
    }

    @Override
    public void clickDone() {
        // The slot index 44 is the same value passed to checkProAccess below.
        EditHistory.getInstance().slots[44] = 1;
        EventLogger.logResourceKeyValue("newboobbutt_done", "photoeditor");

        // Logging reads the state at history.peek() rather than editState.
        LayerModel layer = (LayerModel) history.peek();
        if (layer != null) {
            // Logs at most once, on the first keyframe whose alpha is not near zero.
            for (Transform info : layer.keyframes) {
                if (!GeometryUtils.FloatCompare.equalsEpsilon(info.getAlpha(), 0.0F)) {
                    EventLogger.logResourceKeyValue("newboobbutt_done_boob", "photoeditor");
                    break;
                }
            }
            ParamSpec spec = layer.spec;
            if (spec != null) {
                // Bits 4 and 8 are tested on their own, so a version with both set logs both
                // events.
                if ((spec.getVersion() & 4) == 4) {
                    EventLogger.logResourceKeyValue("新丰胸美臀_应用_乳沟", "photoeditor");
                }
                if ((spec.getVersion() & 8) == 8) {
                    EventLogger.logResourceKeyValue("新丰胸美臀_应用_锁骨", "photoeditor");
                }
            }
        }
        if (binding.boobTouchView.hasUseMask()) {
            EventLogger.logResourceKeyValue("newboobbutt_done_freeze", "photoeditor");
            EventLogger.logResourceKeyValue("手动丰胸_确定_有锁定", "photoeditor");
        }
        String tag = getStateTag(layer);
        List<String> composition = new ArrayList<>();
        // tag comes from getStateTag and the composition list is passed empty.
        checkProAccess(binding.boobTextureView, tag, composition, 44, getFreezeTypes());
    }

    private List getFreezeTypes() {
        List<String> types = new ArrayList<>();
        // The freeze tutorial type goes first, and only when a mask was used; the breast type is
        // always added last.
        if (binding.boobTouchView.hasUseMask()) {
            types.add(TutorialType.SEXY_FREEZE.getType());
        }
        types.add(TutorialType.BREAST.getType());
        return types;
    }

    /**
     * A mask path takes priority and gives "only.pro". Otherwise a spec with a non-empty name
     * gives its path, and anything else gives null. For example, a layer with a mask and a spec
     * still gives "only.pro".
     */
    private String getStateTag(LayerModel layer) {
        if (layer == null) return null;
        if (!TextUtils.isEmpty(layer.name)) {
            return "only.pro";
        }
        ParamSpec spec = layer.spec;
        if (spec != null && !TextUtils.isEmpty(spec.getName())) {
            return spec.getPath();
        }
        return null;
    }

    @Override
    public void refreshUnlockState() {
        updateUnlockPath(getStateTag(editState));
    }

    @Override
    public void onTouchStart() {
        // While the finger is down, texture input is off and the mask overlay is hidden;
        // onTouchEnd turns both back on. Each side posts a face update.
        binding.boobTextureView.inputEnabled = false;
        binding.boobTouchView.setShowMask(false);
        binding.boobTextureView.postFaceUpdate();
    }

    @Override
    public void onTouchEnd() {
        binding.boobTextureView.inputEnabled = true;
        binding.boobTouchView.setShowMask(true);
        binding.boobTextureView.postFaceUpdate();
    }

    @Override
    public void onGlViewMissing() {
        setGlView(binding.boobTextureView);
    }

    @Override
    protected void clickUndo() {
        // In brush or erase mode, undo steps back through the touch view's strokes instead of the
        // layer history.
        if (binding.boobTouchView.isEraseMode() || binding.boobTouchView.isBrushMode()) {
            binding.boobTouchView.undo();
        } else if (history.hasPrevious()) {
            applyHistoryState((LayerModel) history.previous(), editState);
            updateHistoryButtons();
        }
    }

    @Override
    protected void clickRedo() {
        if (binding.boobTouchView.isEraseMode() || binding.boobTouchView.isBrushMode()) {
            binding.boobTouchView.redo();
        } else if (history.hasNext()) {
            LayerModel current = (LayerModel) history.next();
            applyHistoryState(current, current);
            updateHistoryButtons();
        }
    }

    @Override
    protected void onTutorialClosed() {
        super.onTutorialClosed();
        // Shows the mask that toggleFreeze held back while the freeze tutorial was open, then
        // resets the flag.
        if (freezeConsumed) {
            binding.boobTouchView.showTemporarily();
            freezeConsumed = false;
        }
    }

    private void hideHumanMark() {
        // Does nothing when no body was detected, because the mark view may never have been
        // created.
        if (!hasBodyDetected()) {
            return;
        }
        getHumanMarkView().setVisibility(View.INVISIBLE);
        binding.contrastTouch.setVisibility(View.VISIBLE);
    }

    /**
     * Detection waits for the texture to be ready. The listener is removed first, so it runs only
     * once. A null area comes from resetBodyDetect, and a clamped rectangle comes from the region
     * picker.
     */
    private void detectBody(final Rect detectArea) {
        showLoading(true);
        Bitmap bitmap = EditHistory.getInstance().getCurrentBitmap();
        // The inherited size fields are set from the current bitmap and then used to initialise
        // the detector.
        videoWidth = bitmap.getWidth();
        videoHeight = bitmap.getHeight();
        binding.boobTextureView.setOnTexInitListener(texture -> {
            binding.boobTextureView.setOnTexInitListener(null);
            MoleDetector moleDetector = new MoleDetector();
            moleDetector.init(videoWidth, videoHeight);
            bodyInfo = moleDetector.detectLandmarksInRect(texture.getId(), detectArea);
            moleDetector.release();
            ThreadUtil.runOnMain(() -> {
                if (isFinishing() || isDestroyed()) return;
                // Needs a non-empty array whose first element is above 0. Otherwise refreshOverlay
                // may offer the region picker. Nothing runs once the activity is finishing or
                // destroyed.
                if (bodyInfo != null && bodyInfo.length != 0 && !(bodyInfo[0] <= 0.0F)) {
                    refreshBodyInfo();
                } else {
                    refreshOverlay();
                }
                showLoading(false);
            });
        });
    }

    private void resetBodyDetect() {
        detectBody(null);
    }

    /**
     * The mark rectangles are filled in but stay hidden until onClickMulBody. The texture view
     * gets bodyInfo even when hasBodyDetected is false.
     */
    private void refreshBodyInfo() {
        if (hasBodyDetected()) {
            getHumanMarkView().setRects(FaceRectUtil.landmarksToRects(bodyInfo));
            getHumanMarkView().setVisibility(View.GONE);
        }
        binding.boobTextureView.setBodyInfo(bodyInfo);
        updateBodyVisibility();
    }

    private void updateBodyVisibility() {
        if (!hasBodyDetected()) {
            return;
        }
        // contrastTouch is shown only in auto mode, and only after body detection has succeeded.
        binding.contrastTouch.setVisibility(isAutoMode() ? View.VISIBLE : View.GONE);
    }

    protected void showLoading(boolean show) {
        // The overlay is created only when it is first shown, so a hide request before that does
        // nothing. Cancelling it closes the activity.
        if (overlay == null && show) {
            overlay = new IdentifyingOverlay(this, new IdentifyingOverlay.IdentifyingCancelListener() {
                @Override
                public void onCancel() {
                    overlay.hide();
                    finish();
                }
            });
        }
        if (show) {
            overlay.show();
        } else if (overlay != null) {
            overlay.hide();
        }
    }

    private MultiHumanMarkView getHumanMarkView() {
        if (humanMarkView == null) {
            humanMarkView = new MultiHumanMarkView(this);
            humanMarkView.setHumanSelectListener(humanSelectListener);
            // The limit rectangle is the view inset by the texture offsets on every side, which is
            // the area where the image is drawn.
            humanMarkView.setLimitRect(new RectF(binding.boobTextureView.offsetX, binding.boobTextureView.offsetY, binding.boobTextureView.getViewWidth() - binding.boobTextureView.offsetX, binding.boobTextureView.getViewHeight() - binding.boobTextureView.offsetY));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            humanMarkView.setVisibility(View.GONE);
            humanMarkView.setDiffColor(true);
            humanMarkView.setFace(false);
            binding.getRoot().addView(humanMarkView, params);
        }
        return humanMarkView;
    }

    private void showHumanMark() {
        if (!hasBodyDetected()) {
            return;
        }
        getHumanMarkView().setSelectRect(getSelectedIndex());
        getHumanMarkView().setVisibility(View.VISIBLE);
        binding.contrastTouch.setVisibility(View.GONE);
    }

    /**
     * Created once. Its callback moves the chosen rectangle from view coordinates into image
     * coordinates by subtracting the offsets, clamps it, runs detection again and hides itself.
     */
    private CropView getMaskView() {
        if (maskView != null) {
            return maskView;
        }
        maskView = new TextDetectLayout(this);
        maskView.setBanOutsideTouch(true);
        maskView.setCallback(dstRectF -> {
            float offsetX = binding.boobTextureView.offsetX;
            float offsetY = binding.boobTextureView.offsetY;
            RectF rect = new RectF(dstRectF.left - offsetX, dstRectF.top - offsetY,
                    dstRectF.right - offsetX, dstRectF.bottom - offsetY);
            // Clamp the selection to the image area, keeping it at least one pixel wide and high
            int x = Math.max((int) rect.left, 0);
            // For example, a view 1080 wide with offsetX 40 gives an image width of 1000: right
            // 1200 becomes 1000, and if left were also past the edge the width would still be at
            // least 1.
            int x2 = Math.max(x + 1, Math.min((int) rect.right, (int) (binding.boobTextureView.getViewWidth() - offsetX * 2.0F)));
            int y = Math.max((int) rect.top, 0);
            int y2 = Math.max(y + 1, Math.min((int) rect.bottom, (int) (binding.boobTextureView.getViewHeight() - offsetY * 2.0F)));
            detectBody(new Rect(x, y, x2, y2));
            maskView.setVisibility(View.INVISIBLE);
        });
        maskView.setVisibility(View.INVISIBLE);
        binding.llHint.addView(maskView);
        return maskView;
    }

    protected void showCircleView() {
        // Returns when detection has not produced an array yet, or when it found something; the
        // picker is shown only for an empty array or a first element at or below 0.
        if (bodyInfo == null || (bodyInfo.length > 0 && bodyInfo[0] > 0)) return;
        getMaskView().setVisibility(View.VISIBLE);
    }

    private void setCurrentBoob(Transform transform) {
        modelInfo = transform;
    }

    private void ensureManualAdjust() {
        if (modelInfo == null) {
            editState.addKeyframe(new Transform());
        }
    }

    /**
     * Maps the handle's view position back through the inverse matrix and zoom scale. It then
     * normalises the result to the image area, takes alpha from the bar, rebuilds the warp and
     * makes this keyframe current.
     */
    private void saveBreastPos() {
        Transform info = getBoobInfo();
        OperateView.PosInfo posInfo = binding.boobTouchView.getBreastPos();
        transformBreastPos(posInfo);
        info.setX(normalizeX(posInfo.getX()));
        info.setY(normalizeY(posInfo.getY()));
        info.setScaleX(normalizeWidth(posInfo.getScale()));
        info.setAlpha(getSeekProgressRatio(binding.subMenuVerticalSeekBar));

        computeDeform(info);
        setCurrentBoob(info);
    }

    private void computeDeform(Transform newInfo) {
        if (pointTransform == null) {
            pointTransform = new FaceWarpGrid();
            pointTransform.initGrid(EditHistory.getInstance().getCurrentBitmap().getWidth(),
                    EditHistory.getInstance().getCurrentBitmap().getHeight());
        }
        // The grid is reset from sharedGrid before each warp, so repeated drags do not stack on
        // each other.
        pointTransform.setGrid(FaceWarpGrid.copyGrid(FaceWarpGrid.sharedGrid));
        // y is flipped with 1 - y. Strength is 1 + 2*alpha, so alpha 0.5 gives 2. The last
        // argument is scaleX squared, so 0.3 gives 0.09.
        pointTransform.applyWarp(new PointF(newInfo.x, 1 - newInfo.y), 1 + 2 * newInfo.alpha, newInfo.scaleX * newInfo.scaleX);
        newInfo.weights = FaceWarpGrid.copyGrid(pointTransform.getGrid());
    }

    private void transformBreastPos(OperateView.PosInfo posInfo) {
        float[] pts = {posInfo.getX(), posInfo.getY()};
        Matrix mat = binding.boobTextureView.getInvertMatrix();
        mat.mapPoints(pts);
        posInfo.setX(pts[0]);
        posInfo.setY(pts[1]);
        // Scale is divided by the current zoom so that the value matches the unzoomed image.
        posInfo.setScale(posInfo.getScale() / binding.boobTextureView.scale);
    }

    /**
     * Position inside the image width: with width 1080, offset 40 and value 540, the result is
     * (540-40)/1000 = 0.5.
     */
    private float normalizeX(float value) {
        return (value - binding.boobTextureView.offsetX) / (binding.boobTextureView.getWidth() - 2 * binding.boobTextureView.offsetX);
    }

    private float normalizeY(float value) {
        return (value - binding.boobTextureView.offsetY) / (binding.boobTextureView.getHeight() - 2 * binding.boobTextureView.offsetY);
    }

    /**
     * With width 1080 and offset 40, a handle 250 wide gives 250/1000 = 0.25.
     */
    private float normalizeWidth(float width) {
        return 1.0F * width / (binding.boobTextureView.getWidth() - binding.boobTextureView.offsetX * 2);
    }


    private boolean isAutoMode() {
        return autoMode;
    }

    private boolean isManualVisible() {
        return binding.botSelectedBg.getVisibility() == View.VISIBLE;
    }

    private boolean isPlainMode() {
        return !isAutoMode() && !isManualVisible();
    }

    /**
     * Swaps in the auto seek listener, shows the auto tab and puts the touch view in mode 1.
     * refreshViews then syncs the bar to the selected person's intensity.
     */
    private void enterAutoMode() {
        autoMode = true;
        binding.subMenuVerticalSeekBar.setSeekBarListener(autoSeekListener);
        binding.botSelectedBg.setVisibility(View.INVISIBLE);
        binding.cropTickTab.setVisibility(View.VISIBLE);
        binding.editTopBar.setVisibility(View.INVISIBLE);
        binding.boobTouchView.setMode(1);
        refreshViews();
    }

    /**
     * state is set to true at once, before the mask is ready; setMaskPath inside applyFreezeMask
     * later settles it from the real path. Turning freezing off erases the mask, clears the path,
     * records history and refreshes the preview.
     */
    private void toggleFreeze() {
        if (!state) {
            EventLogger.logResourceKeyValue("手动丰胸_锁定_点击", "photoeditor");
            freezeConsumed = showTutorial(TutorialType.SEXY_FREEZE.getType());
            state = true;
            binding.boobTouchView.initMask();
            // The mask is flashed on screen unless the tutorial was shown, and it is given to the
            // texture view only when it is not empty. History is recorded once the mask is in
            // place.
            applyFreezeMask(result -> {
                if (!freezeConsumed) {
                    binding.boobTouchView.showTemporarily();
                }
                if (result.hasMask()) {
                    binding.boobTextureView.setMaskImage(result.getPath(), result.getBitmap());
                }
                recordHistory();
            });
        } else {
            state = false;
            EventLogger.logResourceKeyValue("手动丰胸_锁定_关闭", "photoeditor");
            binding.boobTouchView.eraseAll();
            setMaskPath(null);
            recordHistory();
            updateProInfo();
            updatePreview();
        }
    }

    /**
     * Exports the rendered image. On a worker thread it cuts the image out of a solid layer with
     * DST_OUT, so the layer stays opaque only where the export is transparent. The result is saved
     * through createStickerInfo, and the touch view and mask path are updated on the main thread.
     */
    private void applyFreezeMask(Consumer<BreastResult> callback) {
        showLoadingDialog();
        binding.boobTextureView.exportBitmap(src -> ThreadUtil.runOnWorker(() -> {
            // Pink layer with the rendered area cut out of it
            Bitmap maskBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(maskBitmap);
            canvas.drawColor(0xFFFF9889);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(src, 0, 0, paint);
            // The export is recycled once it has been drawn into the mask.
            src.recycle();
            BreastResult result = createStickerInfo(maskBitmap);
            ThreadUtil.runOnMain(() -> {
                if (!result.hasMask()) {
                    binding.boobTouchView.eraseAll();
                } else {
                    binding.boobTouchView.setImage(result.getPath(), result.getBitmap());
                }
                setMaskPath(result.getPath());
                hideLoadingDialog();
                if (callback != null) {
                    callback.accept(result);
                } else {
                    result.recycle();
                }
            });
        }));
    }

    /**
     * Returns to manual mode. Only if the touch view was changed is its mask saved, marked as used
     * and its stroke history cleared.
     */
    private void applyMaskEdit() {
        enterManualMode();
        updateUndoRedoButtons();
        if (binding.boobTouchView.isModified()) {
            applyMaskImage();
            binding.boobTouchView.setHasUseMask(true);
            binding.boobTouchView.clearHistory();
        }
    }

    private void applyMaskImage() {
        showLoadingDialog();
        ThreadUtil.runOnWorker(() -> {
            // The mask bitmap is read on a worker thread; a mutable copy of it is passed to
            // createStickerInfo, which recycles its result when that result is fully transparent.
            Bitmap bitmap = binding.boobTouchView.getMaskImage();
            if (!BitmapUtil.isBitmapValid(bitmap)) {
                ThreadUtil.runOnMain(() -> {
                    // An invalid mask only clears the name, and no history entry is recorded.
                    editState.name = null;
                    hideLoadingDialog();
                });
                return;
            }
            BreastResult info = createStickerInfo(bitmap.copy(bitmap.getConfig(), true));
            ThreadUtil.runOnMain(() -> {
                binding.boobTextureView.setMaskImage(info.getPath(), info.getBitmap());
                setMaskPath(info.getPath());
                hideLoadingDialog();
                recordHistory();
                updatePreview();
            });
        });
    }

    /**
     * Starts a fresh freeze edit: the stroke history is reset, brush mode is chosen and a new mask
     * is created. The bottom panel is shown, which makes isManualVisible true.
     */
    private void clearFreezeArea() {
        EventLogger.logResourceUseSimple("boobbutt_freeze");
        binding.boobTouchView.resetHistory();
        onEraserAdd();
        binding.boobTouchView.initMask();
        binding.botSelectedBg.setVisibility(View.VISIBLE);
        binding.boobTouchView.notifyHistoryChanged();
    }

    /**
     * Swaps in the manual seek listener, shows the top bar, puts the touch view in mode 2 and
     * hides the bottom panel, so refreshViews treats this as plain mode.
     */
    private void enterManualMode() {
        autoMode = false;
        binding.subMenuVerticalSeekBar.setSeekBarListener(manualSeekListener);
        binding.botSelectedBg.setVisibility(View.INVISIBLE);
        binding.cropTickTab.setVisibility(View.INVISIBLE);
        binding.editTopBar.setVisibility(View.VISIBLE);
        binding.boobTouchView.setMode(2);
        refreshViews();
    }

    /**
     * Returns the last keyframe, adding an empty one first if the layer has none.
     */
    private Transform getBoobInfo() {
        LayerModel layer = editState;
        Transform info = layer.lastKeyframe();
        if (info == null) {
            info = new Transform();
            layer.addKeyframe(info);
        }
        return info;
    }

    /**
     * A fully transparent bitmap is recycled and returned without a path being set. Otherwise the
     * bitmap is saved to a new cache file.
     */
    private BreastResult createStickerInfo(Bitmap source) {
        BreastResult info = new BreastResult(source);
        if (BitmapUtils.isTransparent(info.getBitmap())) {
            info.recycle();
            return info;
        }
        info.setPath(createCachePath());
        info.save();
        return info;
    }

    private String createCachePath() {
        File dir = DirectoryManager.getChildFile("boob_cache");
        FileUtils.ensureDir(dir.getAbsolutePath());
        // The file name is the current time in milliseconds with a .png extension.
        String name = System.currentTimeMillis() + ".png";
        return dir.getAbsolutePath() + File.separator + name;
    }

    /**
     * The sticker bitmap is previewed at once. It is then saved to sticker_cache on a worker
     * thread, after which the model is reset to a ParamSpec holding the save path, the source path
     * and funcId, and history is recorded.
     */
    private void saveStickerBitmap(Bitmap bitmap, String path, int funcId) {
        if (!BitmapUtil.isBitmapValid(bitmap)) return;
        binding.boobTextureView.setPreviewBitmap(bitmap);
        String savePath = createStickerPath();
        ParamSpec spec = new ParamSpec(savePath, path, funcId);
        showLoadingDialog();
        ThreadUtil.runOnWorker(() -> {
            FileUtils.savePngFile(bitmap, savePath);
            BitmapUtils.recycleSafely(bitmap);
            ThreadUtil.runOnMain(() -> {
                hideLoadingDialog();
                editState.reset(spec);
                refreshEditState();
                recordHistory();
                updatePreview();
            });
        });
    }

    private float getSeekProgressRatio(BidirectionalSeekBar bar) {
        // Progress over max; for example 25 of 100 gives 0.25.
        return 1.0F * bar.getProgress() / bar.getMax();
    }

    /**
     * Captures the current render, puts it in BitmapCache and starts StickerActivity. Request code
     * 4 and any other value choose different log head extras.
     */
    private void openStickerActivity(final int funcId, final int requestCode) {
        showLoadingDialog();
        binding.boobTextureView.getResultAsync(image -> ThreadUtil.runOnMain(() -> {
            hideLoadingDialog();
            BitmapCache.getInstance().clear();
            BitmapCache.getInstance().setImage(image);
            Intent intent = new Intent(GLBoobActivity.this, StickerActivity.class)
                    .putExtra("func_id", funcId)
                    .putExtra("fromMain", false)
                    .putExtra("subGaHead", requestCode == 4 ? "新丰胸美臀_乳沟" : "新丰胸美臀_锁骨")
                    .putExtra("forSubFunc", true);
            startActivityForResult(intent, requestCode);
        }));
    }

    private String createStickerPath() {
        String name = System.currentTimeMillis() + ".png";
        File file = DirectoryManager.getChildFile("sticker_cache/" + name);
        return file.getAbsolutePath();
    }

    private void onEraser() {
        // Mode 3 is the mode that updateEraserButtons reports as erase.
        binding.boobTouchView.setMode(3);
        syncEraserProgress();
        updateEraserButtons();
    }

    private void onEraserAdd() {
        // Mode 4 is the mode that updateEraserButtons reports as brush.
        binding.boobTouchView.setMode(4);
        syncEraserProgress();
        updateEraserButtons();
    }

    private void onEraserClear() {
        binding.boobTouchView.eraseAll();
    }

    private void onEraserFill() {
        binding.boobTouchView.fillCanvas();
    }

    /**
     * Values are cast to int, and nothing is restored when the touch view is in neither mode.
     */
    private void syncEraserProgress() {
        if (binding.boobTouchView.isBrushMode()) {
            binding.subMenuHorizontalSeekBar.setProgress((int) savedProgressV);
        } else if (binding.boobTouchView.isEraseMode()) {
            binding.subMenuHorizontalSeekBar.setProgress((int) savedProgressW);
        }
    }

    private void updateEraserButtons() {
        binding.subMenuCropCancel.setSelected(binding.boobTouchView.isBrushMode());
        binding.subMenuCropRotateLeft.setSelected(binding.boobTouchView.isEraseMode());
    }

    private boolean hasBodyDetected() {
        // Stricter than hasBodyInfo: a first element of 2 passes and 1 does not.
        return hasBodyInfo() && bodyInfo[0] > 1;
    }

    private boolean hasBodyInfo() {
        return bodyInfo != null && bodyInfo.length > 0 && bodyInfo[0] > 0;
    }

    private void updateProInfo() {
        String tag = getStateTag(editState);
        // The pro badge is hidden for pro users; the unlock path follows the tag from getStateTag.
        binding.botSelectedImgBtn.setVisibility(ProManager.isPro() ? View.INVISIBLE : View.VISIBLE);
        updateUnlockPathIf(true, tag);
    }

    private void openBreastSticker() {
        EventLogger.logResourceKeyValue("新丰胸美臀_乳沟_进入", "photoeditor");
        EventLogger.logEventPair("save_page", "图片_新丰胸_乳沟_点击");
        // Uses funcId 22 with request code 4; the clavicle entry below uses 27 with 8.
        openStickerActivity(22, 4);
    }

    private void openLockBoneSticker() {
        EventLogger.logResourceKeyValue("新丰胸美臀_锁骨_进入", "photoeditor");
        EventLogger.logEventPair("save_page", "图片_新丰胸_锁骨_点击");
        openStickerActivity(27, 8);
    }

    /**
     * Runs after every mode switch: contrastTouch visibility, then the seek bar value, then the
     * region picker.
     */
    private void refreshViews() {
        updateBodyVisibility();
        syncSeekBar();
        refreshOverlay();
    }
}
