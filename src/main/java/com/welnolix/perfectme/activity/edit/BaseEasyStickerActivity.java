/*
 * Lets the user place stickers on the current edit bitmap and edit them, optionally anchored to a
 * detected face. onCreate reads the function id and parameter from the intent, loads the matching
 * sticker JSON, and builds the touch view, target mesh, seek bars and the face-detection
 * component, in that order. addSticker inflates a StickerMeshView into the container, positions it
 * through the face placer or a weight cascade, and selects it after layout. The tool buttons
 * switch touchView modes and rebind the shared bars, and undo/redo are routed by mode. clickDone
 * enforces the pro gate, and saveAndFinish renders every sticker onto a copy of the current bitmap
 * on a worker thread, then stores it in EditHistory.
 */
package com.welnolix.perfectme.activity.edit;

import analytics.events.EventLogger;

import torratix.MeshParams;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Consumer;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.activity.pro.ProActivityHelper;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.data.PurchaseStore;
import com.welnolix.perfectme.data.StickerRepository;
import com.welnolix.perfectme.dialog.ProUnlockDialog;
import com.welnolix.perfectme.discover.component.BaseDetectComponent;
import com.welnolix.perfectme.discover.component.DetectListenerRegistry;
import com.welnolix.perfectme.discover.component.FaceDetectComponent;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.StickerGuideView;
import com.welnolix.perfectme.view.mesh.BaseMeshView;
import com.welnolix.perfectme.view.mesh.StickerMeshView;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.panel.color.HSVSeekBar;
import com.welnolix.perfectme.view.touch.EasyStickerTouchView;

import app.beauty2.EditFeature;
import app.blur.FaceDetector2;
import app.face.sticker.StickerPlacer;
import app.sticker.StickerEditView;
import app.ui2.SeekBarPolicy;
import app.util7.DensityUtil;
import app.util6.FileUtils;
import app.util6.ModelPaths;
import app.util6.PreferenceStore;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;
import torratix.PlacementInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public abstract class BaseEasyStickerActivity extends BasicsStickerActivity {
    /**
     * Parallel arrays filled by initViews. Slot 0 is restore, whose highlight is driven by
     * updateSelectedState. Slots 1–4 are hue, eraser, brush (btnEraserUndo) and reshape, and
     * selectMode highlights them.
     */
    private final ImageView[] iconViews = new ImageView[5];
    private final TextView[] labelViews = new TextView[5];
    /**
     * Set in onCreate; addSticker records each added resource here as recent unless
     * isSingleSticker returns true.
     */
    protected StickerRepository repository;

    @BindView(R.id.container_root)
    ConstraintLayout rootView;
    @BindView(R.id.rl_edit)
    RelativeLayout mRlEdit;
    @BindView(R.id.v_test_btn)
    ImageView testBtn;
    @BindView(R.id.iv_restore)
    ImageView ivRestore;
    @BindView(R.id.rl_gradient)
    RelativeLayout rlGradient;
    @BindView(R.id.eraser_bar)
    BidirectionalSeekBar eraserBar;
    @BindView(R.id.eraser_line)
    View eraserLine;
    @BindView(R.id.iv_restore2)
    ImageView btnEraserUndo;
    @BindView(R.id.txtReshape)
    TextView txtReshape;
    @BindView(R.id.tvEraser)
    TextView txtEraser;
    @BindView(R.id.txt_restore)
    TextView tvRestore;
    @BindView(R.id.iv_hue)
    ImageView ivHue;
    @BindView(R.id.tvHue)
    TextView tvHue;
    @BindView(R.id.iv_eraser)
    ImageView btnEraser;
    @BindView(R.id.iv_add)
    ImageView btnAdd;
    @BindView(R.id.iv_reshape)
    ImageView btnReshape;
    @BindView(R.id.sb_opacity)
    public BidirectionalSeekBar opacityBar;

    @BindView(R.id.tvChangeFace)
    ImageView tvChangeFace;
    /**
     * Central editing view holding the sticker list, the selected sticker, the tool mode and the
     * erase history. It is looked up in initViews, not bound by ButterKnife, so nothing may touch
     * it before initViews runs.
     */
    private EasyStickerTouchView touchView;
    /**
     * First sticker view attached to touchView; the change-face button hands it back to touchView
     * through setNoneMeshView.
     */
    @BindView(R.id.idSecondStickerView)
    StickerMeshView placeholderStickerView;

    @BindView(R.id.iv_eraser_bar)
    ImageView txtEraserBar;
    @BindView(R.id.sb_gradient)
    BidirectionalSeekBar sbGradient;
    @BindView(R.id.rl_opacity)
    View rlOpacity;
    @BindView(R.id.hue_bar)
    HSVSeekBar hueBar;
    @BindView(R.id.iv_hue_bar)
    ImageView txtHueBar;

    @BindView(R.id.icon_left)
    ImageView iconLeft;

    @BindView(R.id.v_bottom_bar_main)
    View bottomBarMain;
    @BindView(R.id.v_bottom_bar_sub)
    View bottomBarSub;
    @BindView(R.id.sub_cancel)
    View subCancel;

    @BindView(R.id.guideView)
    StickerGuideView guideView;

    /**
     * Shows the current edit bitmap; its scale, offsetX and offsetY are the zoom state that the
     * animations, the display matrix and saveAndFinish all read.
     */
    private TargetMeshView targetMeshView;
    /**
     * Shows the same bitmap. It is swapped in while the origin button is held and during saving,
     * when targetMeshView is hidden.
     */
    private TargetMeshView originTargetMeshView;
    private RelativeLayout stickerContainer;

    /**
     * The latest zoom animation. focusOnFace and animateToOriginal strip its listeners and cancel
     * it before starting another, so a stale end runnable or update cannot fire.
     */
    private ValueAnimator animator;

    /**
     * Created lazily once by initDetectComponent and only in face mode; while it is null,
     * getFaceInfo returns null.
     */
    private FaceDetectComponent detectComponent;
    /**
     * True between enterEditMode and exitEditMode; it gates which bar row updateBarVisibility
     * shows and whether a newly added sticker switches to the hue tool.
     */
    private boolean editing = false;
    /**
     * Result of guideView.showIfNeeded. While the guide is up, face marks start disabled, and the
     * guide's dismiss action enables them and starts face selection.
     */
    private boolean guideShown = false;

    protected String funcParam;
    private String editType;
    /**
     * 12 is the sticker flow and 13 the dress-up flow, overridden by the intent extra "func_id";
     * it also indexes EditHistory.slots in saveAndFinish.
     */
    protected int funcId = 12;

    /**
     * Face-detection callbacks. The change-face button is shown only when more than one face is
     * found. Choosing a face zooms onto it and reveals the touch view that the change-face button
     * hid.
     */
    private BaseDetectComponent.DetectListener detectCallback = new BaseDetectComponent.DetectListener() {
        @Override
        public void onDetectStart() {
            DetectListenerRegistry.addListener(this);
            return;
        }

        @Override
        public void onFacesDetected(List list) {
            tvChangeFace.setVisibility(list.size() > 1 ? View.VISIBLE : View.GONE);
            detectComponent.dismissDetectDialog();
        }

        @Override
        public void onDetectFailed() {
            DetectListenerRegistry.removeListener(this);
        }

        @Override
        public void onFaceSelected(Object face, int index) {
            handleFaceSelected((FaceInfoBean) face, index);
        }

        public void handleFaceSelected(FaceInfoBean bean, int index) {
            focusOnFace();
            touchView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Same as startAnimation with no completion action.
     */
    private void animateTo(float startScale, float endScale, float offsetStartX, float offsetEndX, float offsetStartY, float offsetEndY) {
        startAnimation(startScale, endScale, offsetStartX, offsetEndX, offsetStartY, offsetEndY, null);
    }

    /**
     * Tweens a fraction from 0 to 1 over 300 ms and replaces the animator field. Each frame
     * interpolates an absolute scale and offsets. It passes applyTransform the ratio to the mesh's
     * current scale and the difference from its current offsets, not the absolute values.
     */
    private void startAnimation(float startScale, float endScale, float offsetStartX, float offsetEndX, float offsetStartY, float offsetEndY, Runnable runnable) {
        animator = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(300L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float animatedValue = (Float) animator.getAnimatedValue();
                // Example: the mesh is at scale 1.5 and this frame's interpolated scale is 2.0, so
                // applyTransform receives 2.0 / 1.5 ≈ 1.33.
                float scale = (startScale + (endScale - startScale) * animatedValue) / targetMeshView.scale;
                float offsetX = offsetStartX + (offsetEndX - offsetStartX) * animatedValue - targetMeshView.offsetX;
                float offsetY = offsetStartY + (offsetEndY - offsetStartY) * animatedValue - targetMeshView.offsetY;
                touchView.applyTransform(offsetX, offsetY, scale);
            }
        });
        // The completion action runs at the end. Callers clear listeners before cancel, so a
        // cancelled animation does not run it.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        animator.start();
    }

    /**
     * Zooms back from the mesh's current scale and offsets to scale 1 and its
     * baseOffsetX/baseOffsetY. The change-face button uses the runnable to begin face selection
     * only after the zoom-out ends.
     */
    private void animateToOriginal(Runnable runnable) {
        ValueAnimator valueAnimator = animator;
        if (valueAnimator != null) {
            valueAnimator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        BaseMeshView baseMesh = targetMeshView;
        startAnimation(baseMesh.scale, 1.0F, baseMesh.offsetX, baseMesh.baseOffsetX, baseMesh.offsetY, baseMesh.baseOffsetY, runnable);
    }

    /**
     * Zooms onto the selected face and does nothing when none is selected. The face rectangle is
     * converted from detection-bitmap pixels to view pixels: it is divided by the detection size,
     * multiplied by the displayed image size and shifted by the image origin. Example: left 100
     * with detect width 400 gives 0.25, imageWidth 800 gives 200, and imageX 40 gives 240.
     */
    private void focusOnFace() {
        FaceInfoBean faceInfo = getFaceInfo();
        if (faceInfo == null) {
            return;
        }
        ValueAnimator valueAnimator = animator;
        if (valueAnimator != null) {
            valueAnimator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        RectF rectF = new RectF(faceInfo.getRectF());
        rectF.left /= (float) faceInfo.getDetectW();
        rectF.right /= (float) faceInfo.getDetectW();
        rectF.top /= (float) faceInfo.getDetectH();
        rectF.bottom /= (float) faceInfo.getDetectH();
        TargetMeshView meshView = targetMeshView;
        float imageWidth = meshView.imageWidth;
        float imageHeight = meshView.imageHeight;
        rectF.left *= imageWidth;
        rectF.right *= imageWidth;
        rectF.top *= imageHeight;
        rectF.bottom *= imageHeight;
        rectF.offset(meshView.imageX, meshView.imageY);
        float centerX = targetMeshView.getWidth() / 2.0F;
        float centerY = targetMeshView.getHeight() / 2.0F;
        // Zoom so that the face spans half of the displayed image width
        float targetScale = targetMeshView.imageWidth * 0.5F / rectF.width();
        // Pushes the face centre toward the view centre after scaling. Example: view width 1000,
        // face centre x 600 and targetScale 2 give targetX = 500 + (500 − 600) × 2 = 300, a shift
        // of −200 added to the current offset.
        float targetX = targetMeshView.getWidth() / 2.0F + (targetMeshView.getWidth() / 2.0F - rectF.centerX()) * targetScale;
        float targetY = targetMeshView.getHeight() / 2.0F + (targetMeshView.getHeight() / 2.0F - rectF.centerY()) * targetScale;
        BaseMeshView baseMesh = targetMeshView;
        float offsetX = baseMesh.offsetX;
        float offsetY = baseMesh.offsetY;
        // The animation always starts from scale 1.0. addSticker only calls this when the mesh
        // scale is exactly 1.0.
        animateTo(1.0F, targetScale, offsetX, offsetX + (targetX - centerX), offsetY, offsetY + (targetY - centerY));
    }

    /**
     * Only in face mode, and deferred until targetMeshView reports its reset finished. The hook
     * clears itself and skips creation if a component exists, so detection runs once. The mark
     * area is the image rectangle inside the view, inset by imageX/imageY on both sides. Detection
     * runs on EditHistory's scaled bitmap.
     */
    private void initDetectComponent() {
        if (hasFaceMode()) {
            BaseEasyStickerActivity activity = this;
            targetMeshView.setResetFinishRun(() -> {
                activity.targetMeshView.setResetFinishRun(null);
                if (activity.detectComponent == null) {
                    activity.detectComponent = new FaceDetectComponent(activity, new FaceDetector2.DetectOptions(1));
                    activity.detectComponent.setDetectCallback(activity.detectCallback).setAutoDetect(true).setMarkArea(new RectF(activity.targetMeshView.imageX, activity.targetMeshView.imageY, (float) activity.targetMeshView.getWidth() - activity.targetMeshView.imageX, (float) activity.targetMeshView.getHeight() - activity.targetMeshView.imageY), activity.rootView).setMarksEnabled(!activity.guideShown);
                    activity.detectComponent.detectImage(EditHistory.getInstance().getScaledBitmap());
                }
            });
        }
    }

    /**
     * Eraser tool: mode 3, highlight slot 2, and the shared size bar, restored to the eraser's own
     * remembered progress.
     */
    private void clickEraser() {
        touchView.setMode(3);
        updateBarVisibility();
        selectMode(2);
        hueBar.setVisibility(View.GONE);
        txtHueBar.setVisibility(View.GONE);
        eraserBar.setVisibility(View.VISIBLE);
        txtEraserBar.setVisibility(View.VISIBLE);
        txtEraserBar.setSelected(false);
        btnEraserUndo.setVisibility(View.VISIBLE);
        eraserLine.setVisibility(View.VISIBLE);
        eraserBar.setProgress(touchView.eraseBarProgress);
        EventLogger.logResourceStatus("sticker_erase");
    }

    /**
     * Brush tool: mode 4, highlight slot 3. It reuses the eraser bar row, which is already showing
     * because its button is only visible in eraser mode. Brush and eraser keep separate progress
     * values in touchView.
     */
    private void clickBrush() {
        touchView.setMode(4);
        updateBarVisibility();
        selectMode(3);
        txtEraserBar.setSelected(true);
        eraserBar.setProgress(touchView.brushBarProgress);
        EventLogger.logResourceStatus("sticker_brush");
    }

    /**
     * Reshape tool: mode 1, highlight slot 4, with the hue, eraser and brush controls all hidden.
     */
    private void clickReshape() {
        touchView.setMode(1);
        updateBarVisibility();
        selectMode(4);
        syncHueBar();
        hueBar.setVisibility(View.GONE);
        txtHueBar.setVisibility(View.GONE);
        eraserBar.setVisibility(View.GONE);
        txtEraserBar.setVisibility(View.GONE);
        btnEraserUndo.setVisibility(View.GONE);
        eraserLine.setVisibility(View.GONE);
        EventLogger.logResourceStatus("stickers_reshape");
    }

    /**
     * Hue tool: mode 5, highlight slot 1. It is the default tool that enterEditMode and addSticker
     * switch to.
     */
    private void clickHue() {
        touchView.setMode(5);
        updateBarVisibility();
        selectMode(1);
        syncHueBar();
        hueBar.setVisibility(View.VISIBLE);
        txtHueBar.setVisibility(View.VISIBLE);
        eraserBar.setVisibility(View.GONE);
        txtEraserBar.setVisibility(View.GONE);
        eraserLine.setVisibility(View.GONE);
        btnEraserUndo.setVisibility(View.GONE);
        EventLogger.logResourceStatus("sticker_hue");
    }

    /**
     * Acts only when the selected sticker has changes. saveState is taken before reset so the
     * restore itself can be undone through the sticker's undo. The restore highlight is refreshed
     * through a main-thread post.
     */
    private void clickRestore() {
        if (touchView.selectedSticker != null && touchView.selectedSticker.hasChanges()) {
            touchView.selectedSticker.saveState();
            touchView.selectedSticker.reset();
            touchView.invalidate();
            syncHueBar();
            syncOpacityBar();
            ThreadUtil.runOnMain(this::updateSelectedState);
        }
        EventLogger.logResourceStatus("sticker_restore");
    }

    /**
     * Eraser and brush modes (3, 4) read the touch view's erase history; other modes read the
     * selected sticker's history. With no selection in those modes the buttons keep their previous
     * state.
     */
    public void updateControls() {
        if (touchView.mode == 3 || touchView.mode == 4) {
            setUndoEnabled(touchView.canUndo());
            setRedoEnabled(touchView.canRedo());
        } else {
            if (touchView.selectedSticker != null) {
                setUndoEnabled(touchView.selectedSticker.canUndo());
                setRedoEnabled(touchView.selectedSticker.canRedo());
            }
        }
    }

    /**
     * Expects 1–4. It clears the other three of those slots and leaves slot 0 alone, since the
     * restore highlight follows updateSelectedState. It ends by refreshing undo/redo for the new
     * mode.
     */
    public void selectMode(int mode) {
        for (int i = 1; i < 5; i++) {
            if (mode != i) {
                iconViews[i].setSelected(false);
                labelViews[i].setSelected(false);
            }
        }
        iconViews[mode].setSelected(true);
        labelViews[mode].setSelected(true);
        updateControls();
    }

    /**
     * Outside edit mode both rows are hidden. In edit mode the gradient row shows for eraser/brush
     * and the opacity row for the other modes. INVISIBLE keeps their layout space.
     */
    public void updateBarVisibility() {
        rlGradient.setVisibility((touchView.mode != 3 && touchView.mode != 4) || !editing ? View.INVISIBLE : View.VISIBLE);
        rlOpacity.setVisibility(touchView.mode == 3 || touchView.mode == 4 || !editing ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Ordering matters: touchView is looked up before initOriginMeshView, which hands it the
     * origin mesh, and before any listener that uses it. The target mesh loads EditHistory's
     * current bitmap. The edit frame and icons start hidden, and mode 7 is set before subclasses
     * add views in initExtraViews.
     */
    private void initViews() {
        int index = 0;
        ImageView icon = this.ivRestore;
        this.iconViews[index++] = icon;
        icon = this.ivHue;
        this.iconViews[index++] = icon;
        icon = this.btnEraser;
        this.iconViews[index++] = icon;
        icon = this.btnEraserUndo;
        this.iconViews[index++] = icon;
        icon = this.btnReshape;
        this.iconViews[index++] = icon;
        index = 0;
        TextView label = this.tvRestore;
        this.labelViews[index++] = label;
        label = this.tvHue;
        this.labelViews[index++] = label;
        label = this.txtEraser;
        this.labelViews[index++] = label;
        label = this.txtEraser;
        this.labelViews[index++] = label;
        label = this.txtReshape;
        this.labelViews[index++] = label;
        touchView = this.findViewById(R.id.editing_sticker_view);
        this.initOriginMeshView();
        touchView.attachSticker(this.placeholderStickerView);
        stickerContainer = this.findViewById(R.id.idStickerView);
        targetMeshView = this.findViewById(R.id.target_mesh_view);
        targetMeshView.setBitmap(EditHistory.getInstance().getCurrentBitmap());
        touchView.setTargetMeshView(targetMeshView);
        FrameLayout contentLayout = this.findViewById(R.id.fl_curve_view);
        touchView.setFlContent(contentLayout);
        touchView.showEditFrame = false;
        touchView.showEditIcons = false;
        testBtn.setVisibility(View.INVISIBLE);
        touchView.setIconCallBack(new StickerEditView.IconCallBack() {
            @Override
            public void onDelete() {
            }

            @Override
            public void onCopy() {
            }

            @Override
            public void onFlip() {
            }

            @Override
            public void onSelect() {
                enterEditMode();
            }

            @Override
            public void onEdit() {
                enterEditMode();
            }
        });
        touchView.setMode(7);
        this.initExtraViews();
        BaseEasyStickerActivity activity = this;
        int originButtonId = R.id.main_origin;
        // Press-and-hold comparison: ACTION_DOWN (0) swaps in the origin mesh and ACTION_UP (1)
        // swaps back. The touch is always consumed.
        this.findViewById(originButtonId).setOnTouchListener((view, event) -> {
            boolean handled;
            if (event.getAction() == 0) {
                activity.targetMeshView.setVisibility(View.GONE);
                activity.touchView.showOrigin(true);
                activity.originTargetMeshView.setVisibility(View.VISIBLE);
            }

            if (event.getAction() == 1) {
                activity.touchView.showOrigin(false);
                activity.targetMeshView.setVisibility(View.VISIBLE);
                activity.originTargetMeshView.setVisibility(View.GONE);
            }

            handled = true;
            return handled;
        });
        // Leaves edit mode, hands touchView the placeholder sticker and zooms out. Only then does
        // it start face selection and hide the touch view until a face is chosen.
        this.tvChangeFace.setOnClickListener(view -> {
            this.exitEditMode();
            this.touchView.setNoneMeshView(this.placeholderStickerView);
            this.animateToOriginal(() -> {
                if (this.detectComponent != null) {
                    this.detectComponent.startSelect();
                    this.touchView.setVisibility(View.INVISIBLE);
                }

            });
        });
        this.ivRestore.setOnClickListener(view -> {
            this.clickRestore();
        });
        this.ivHue.setOnClickListener(view -> {
            this.clickHue();
        });
        this.btnEraser.setOnClickListener(view -> {
            this.clickEraser();
        });
        // This button opens the brush tool rather than undoing.
        this.btnEraserUndo.setOnClickListener(view -> {
            this.clickBrush();
        });
        this.btnAdd.setOnClickListener(view -> {
            this.exitEditMode();
        });
        this.btnReshape.setOnClickListener(view -> {
            this.clickReshape();
        });
        this.subCancel.setOnClickListener(view -> {
            EventLogger.logResourceStatus(this.editType + "_edit_done");
            this.exitEditMode();
        });
        this.updateBarVisibility();
        // funcId must already hold the intent value here, since it selects which guide is checked.
        guideShown = this.guideView.showIfNeeded(funcId);
        if (guideShown) {
            this.guideView.setDismissRun(() -> {
                if (this.detectComponent != null) {
                    this.detectComponent.setMarksEnabled(true);
                    this.detectComponent.startSelect();
                }

            });
        }

        touchView.invalidate();
        return;
    }

    /**
     * Outside eraser/brush modes it redoes the selected sticker and the linked mesh view, then
     * resyncs bars, the restore highlight and buttons. In eraser/brush modes every sticker in
     * touchView's redo list replays its erase step and only the redo button is refreshed.
     */
    @Override
    protected void clickRedo() {
        if (touchView.mode != 3 && touchView.mode != 4) {
            if (touchView.selectedSticker != null) {
                touchView.selectedSticker.redo();
            }

            if (touchView.linkedMeshView != null) {
                touchView.linkedMeshView.redo();
            }

            syncHueBar();
            syncOpacityBar();
            updateSelectedState();
            updateControls();
        } else {
            Iterator iterator = touchView.getRedoList().iterator();

            while (iterator.hasNext()) {
                StickerMeshView stickerView = (StickerMeshView) iterator.next();
                stickerView.redoErase();
            }

            setRedoEnabled(touchView.canRedo());
        }

        touchView.invalidate();
    }

    /**
     * Mirror of clickRedo: in eraser/brush modes it steps back each sticker in touchView's undo
     * list, otherwise the selected sticker and the linked mesh view.
     */
    @Override
    protected void clickUndo() {
        if (touchView.mode != 3 && touchView.mode != 4) {
            if (touchView.selectedSticker != null) {
                touchView.selectedSticker.undo();
            }

            if (touchView.linkedMeshView != null) {
                touchView.linkedMeshView.undo();
            }

            syncHueBar();
            syncOpacityBar();
            updateSelectedState();
            updateControls();
        } else {
            Iterator iterator = touchView.getUndoList().iterator();

            while (iterator.hasNext()) {
                StickerMeshView stickerView = (StickerMeshView) iterator.next();
                stickerView.undoErase();
            }

            setUndoEnabled(touchView.canUndo());
        }

        touchView.invalidate();
    }

    /**
     * Loads the same current bitmap as the target mesh so the origin comparison matches the
     * editing base.
     */
    private void initOriginMeshView() {
        originTargetMeshView = this.findViewById(R.id.origin_mesh_view);
        originTargetMeshView.setBitmap(EditHistory.getInstance().getCurrentBitmap());
        touchView.setOriginTargetMeshView(originTargetMeshView);
    }

    /**
     * Wires four bars. Opacity 0–100 maps to alpha ÷100. Hue 0–1 maps to degrees ×360, e.g. 0.5
     * gives 180°. Eraser progress maps to a brush size. Gradient 0–100 maps to 0–1. The opacity
     * bar and hue bar save sticker state when a drag starts, so the whole drag undoes as one step.
     */
    private void initSeekBars() {
        opacityBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                if (touchView.selectedSticker != null) {
                    touchView.selectedSticker.setAlpha(progress / 100.0F);
                    updateSelectedState();
                }
            }

            @Override
            public void onStartTrackingTouch(BidirectionalSeekBar seekBar) {
                // Only an active selected sticker gets a state snapshot, so dragging with an
                // inactive selection leaves no undo entry.
                if (touchView.selectedSticker != null && touchView.selectedSticker.isActive()) {
                    touchView.selectedSticker.saveState();
                }
            }

            @Override
            public void onStopTrackingTouch(BidirectionalSeekBar seekBar) {
                
            }

            @Override
            public boolean allowSeek() {
                return SeekBarPolicy.allowSeek(this);
            }

            @Override
            public boolean blockSeek() {
                return SeekBarPolicy.blockSeek(this);
            }
        });
        hueBar.setOnChangeListener((seekBar, value, fromUser) -> {
            // Only user drags change the hue; syncHueBar's programmatic setProgress does not write
            // back.
            if (fromUser) {
                if (touchView.selectedSticker != null) {
                    touchView.selectedSticker.setHue(value * 360.0F);
                    updateSelectedState();
                }
            }

        });
        hueBar.setOnOperationListener(new HSVSeekBar.OnOperationListener() {
            @Override
            public void onStart(HSVSeekBar seekBar, float value) {
                if (touchView.selectedSticker != null) {
                    touchView.selectedSticker.saveState();
                }

            }

            @Override
            public void onStop(HSVSeekBar seekBar, float value) {
                
            }
        });
        // Initial eraser progress 30 gives (int)(30 × 0.7 + 50) / 2.5 = 71 / 2.5 = 28.4 dp.
        eraserBar.setProgress(30);
        eraserBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                // Progress p maps to (int)(0.7p + 50) / 2.5 dp, from 20 dp at 0 up to 48 dp at
                // 100, converted to pixels. The progress is stored for whichever of eraser or
                // brush is active.
                touchView.setEraseProgress(DensityUtil.dpToPx((int) (progress * 0.7F + 50.0F) / 2.5F));
                if (touchView.mode == 3) {
                    touchView.eraseBarProgress = progress;
                } else if (touchView.mode == 4) {
                    touchView.brushBarProgress = progress;
                }

            }

            @Override
            public void onStartTrackingTouch(BidirectionalSeekBar seekBar) {
                touchView.showEraserPreview = true;
                touchView.invalidate();
            }

            @Override
            public void onStopTrackingTouch(BidirectionalSeekBar seekBar) {
                touchView.showEraserPreview = false;
                touchView.invalidate();
            }

            @Override
            public boolean allowSeek() {
                return SeekBarPolicy.allowSeek(this);
            }

            @Override
            public boolean blockSeek() {
                return SeekBarPolicy.blockSeek(this);
            }
        });
        // 100 gives a gradient of 1.0 at start.
        sbGradient.setProgress(100);
        sbGradient.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                touchView.setGradient(seekBar.getProgress() / 100.0F);
            }

            @Override
            public void onStartTrackingTouch(BidirectionalSeekBar seekBar) {
                
            }

            @Override
            public void onStopTrackingTouch(BidirectionalSeekBar seekBar) {
                touchView.showGradientPreview = false;
                touchView.invalidate();
            }

            @Override
            public boolean allowSeek() {
                return SeekBarPolicy.allowSeek(this);
            }

            @Override
            public boolean blockSeek() {
                return SeekBarPolicy.blockSeek(this);
            }
        });
    }

    /**
     * The ins-unlock dialog appears only if the resource has an unlock key, the pro filter feature
     * is not usable, and the "click_ins_unlock" preference is still false. The resource is kept
     * for onInsUnlocked. Otherwise the unlock tip is hidden.
     */
    private void checkInsUnlock(StickerBean.ResourceBean resource) {
        if (!TextUtils.isEmpty(resource.getInsUnlock()) && !PurchaseStore.canUseFeature("com.welnolix.perfectme.profilter") && !PreferenceStore.prefs.getBoolean("click_ins_unlock", false)) {
            insUnlockResource = resource;
            resource.setInsEventType("sticker");
            showInsUnlockDialog();
            return;
        }

        hideUnlockTip();
    }

    /**
     * If any placed sticker is pro, the sticker pack is not usable and no active model path
     * exists, a dialog offers a feature-specific or a general pro page. Both tag the intent's
     * "enterLogs2" extra with a value chosen by isDressUp. Otherwise it logs, records usage with
     * the pack name only when pro stickers are present, and saves.
     */
    @Override
    public void clickDone() {
        if (hasProStickers() && !PurchaseStore.canUseFeature("com.welnolix.perfectme.stickerspack") && !ModelPaths.isActiveModelPath()) {
            BaseEasyStickerActivity activity = this;
            ProUnlockDialog.show(this, () -> {
                ProActivityHelper.openFeatureProPage(activity, new ArrayList<>(Collections.singletonList(EditFeature.STICKER.getName())), (Consumer<Intent>) intent -> {
                    if (activity.isDressUp()) {
                        intent.putExtra("enterLogs2", new String[]{"图片_装扮"});
                    } else {
                        intent.putExtra("enterLogs2", new String[]{"图片_贴纸"});
                    }

                });
            }, () -> {
                ProActivityHelper.openProPage(activity, (Consumer<Intent>) intent -> {
                    if (activity.isDressUp()) {
                        intent.putExtra("enterLogs2", new String[]{"图片_装扮"});
                    } else {
                        intent.putExtra("enterLogs2", new String[]{"图片_贴纸"});
                    }

                });
            });
        } else {
            if (hasProStickers()) {
                logAlbumModel("album_model_stickerpro_done");
            }

            String packName = hasProStickers() ? "com.welnolix.perfectme.stickerspack" : null;
            this.recordProUsage(packName, funcId);
            this.logDone();
            this.saveAndFinish();
        }
    }

    /**
     * Returns false with a toast once 11 stickers exist, unless ignoreLimit is set. Otherwise it
     * inflates a sticker without attaching it, adds it to the container, and copies the mesh's
     * current zoom as the sticker's initial transform. It tries face placement and falls back to
     * the weight cascade, then finishes sizing and selection after layout. It returns true even
     * though that layout work runs later.
     */
    public boolean addSticker(Bitmap bitmap, String path, StickerBean.ResourceBean resource, boolean ignoreLimit, boolean centerAfterLayout) {
        if (touchView.stickerViews.size() >= 11 && !ignoreLimit) {
            ToastUtil.showText(getResources().getString(R.string.limit_sticker));
            return false;
        } else {
            if (!isSingleSticker()) {
                repository.addRecentSticker(resource);
            }

            StickerMeshView stickerView = (StickerMeshView) LayoutInflater.from(this).inflate(R.layout.item_sticker_view, stickerContainer, false);
            stickerView.resource = resource;
            stickerView.stickerName = resource.getImageName();
            stickerView.setViewCallback(meshCallback);
            stickerContainer.addView(stickerView);
            stickerView.setStickerBitmap(bitmap);
            stickerView.setPro(resource.isPro());
            BaseMeshView baseMesh = touchView.targetMesh;
            if (baseMesh != null) {
                stickerView.initScale = baseMesh.scale;
                stickerView.initOffsetX = baseMesh.offsetX;
                stickerView.initOffsetY = baseMesh.offsetY;
            }

            boolean placedOnFace = false;
            if (hasFaceMode()) {
                PlacementInput input = new PlacementInput();
                // The size excludes the image margins on both sides. The placer's centre is
                // image-relative, so it is shifted by imageX/imageY into view coordinates.
                input.setResource(resource).setAspectRatioFrom(bitmap).setSize(new Size(targetMeshView.getWidth() - targetMeshView.imageX * 2, targetMeshView.getHeight() - targetMeshView.imageY * 2)).setPath(FileUtils.stripExtension(path)).setFaceInfo(getFaceInfo());
                MeshParams params = StickerPlacer.resolvePlacement(input);
                if (params != null) {
                    params.center.offset(targetMeshView.imageX, targetMeshView.imageY);
                    stickerView.setInitLocation(params);
                    touchView.attachSticker(stickerView);
                }

                if (params != null) {
                    placedOnFace = true;
                }
            }

            // Each new sticker is offset from the selected one. Y grows by 0.06; once the previous
            // Y + 0.05 reaches 0.9, Y resets to 0.34 and X steps by 0.1, wrapping above 0.9 to
            // 0.2. Example: previous (0.7, 0.86) gives 0.91 ≥ 0.9, so X becomes 0.8 and Y becomes
            // min(0.34 + 0.06, 1) = 0.40.
            float weightX = 0.0F;
            float weightY;
            if (!placedOnFace) {
                StickerMeshView selected = touchView.selectedSticker;
                weightX = 0.7F;
                if (selected != null && touchView.stickerViews.size() > 1) {
                    StickerMeshView current = touchView.selectedSticker;
                    float lastWeightX = current.getWeightX();
                    weightY = current.getWeightY();
                    if (current.getWeightY() + 0.05F >= 0.9F) {
                        lastWeightX += 0.1F;
                        if (lastWeightX > 0.9F) {
                            lastWeightX = 0.2F;
                        }

                        weightY = 0.34F;
                    }

                    float nextWeightY = Math.max(0.0F, Math.min(0.06F + weightY, 1.0F));
                    // Placer-supported resources are halved in scale and keep X 0.7, or 0.3 for a
                    // path containing "left". Only the "left" case takes the advanced Y; otherwise
                    // Y stays the selected sticker's Y, or 0.34 after a wrap.
                    if (StickerPlacer.isSupportedResource(resource)) {
                        stickerView.setScale(0.5F);
                        if (path.contains("left")) {
                            weightY = nextWeightY;
                            weightX = 0.3F;
                        }
                    } else {
                        weightX = Math.max(Math.min(lastWeightX, 1.0F), 0.0F);
                        weightY = nextWeightY;
                    }
                } else {
                    // The first sticker, or one added with no selection, goes to Y 0.4 and X 0.5.
                    // Supported resources instead use X 0.7, or 0.3 when the path contains "left".
                    if (StickerPlacer.isSupportedResource(resource)) {
                        stickerView.setScale(0.5F);
                        if (path.contains("left")) {
                            weightX = 0.3F;
                        }
                    } else {
                        weightX = 0.5F;
                    }

                    weightY = 0.4F;
                }

                touchView.placeSticker(stickerView, weightX, weightY);
            } else {
                weightY = 0.0F;
            }

            if (resource.isPro()) {
                this.updateProPack("com.welnolix.perfectme.stickerspack");
            }

            // After adding, the view returns to mode 7 and both undo and redo are disabled.
            touchView.setMode(7);
            setRedoEnabled(false);
            setUndoEnabled(false);
            this.openStickerPack();
            this.checkInsUnlock(resource);
            BaseEasyStickerActivity activity = this;
            boolean needLayout = !placedOnFace;
            float layoutWeightX = weightX;
            float layoutWeightY = weightY;
            // Runs after the view is laid out so initMesh gets real width and height. Face-placed
            // stickers skip the weight layout. The sticker is then selected and the bars synced.
            // It switches to hue when editing, and focuses on the face only when unzoomed and a
            // face is known.
            stickerView.post(() -> {
                stickerView.initMesh(stickerView.getWidth(), stickerView.getHeight());
                if (needLayout) {
                    activity.touchView.layoutSticker(stickerView, layoutWeightX, layoutWeightY);
                }

                activity.touchView.selectSticker(stickerView);
                activity.syncHueBar();
                activity.syncOpacityBar();
                if (activity.editing) {
                    activity.clickHue();
                }

                if (centerAfterLayout && activity.hasFaceMode() && activity.targetMeshView.scale == 1.0F && activity.getFaceInfo() != null) {
                    activity.focusOnFace();
                }

            });
            return true;
        }
    }

    /**
     * Null without face mode or before a face has been selected.
     */
    private FaceInfoBean getFaceInfo() {
        return detectComponent != null ? (FaceInfoBean) detectComponent.getSelectedFace() : null;
    }

    public void openStickerPack() {
        this.showProTip(this.hasProStickers(), "com.welnolix.perfectme.stickerspack");
    }

    /**
     * True as soon as one placed sticker reports pro; false for an empty list.
     */
    public boolean hasProStickers() {
        for (StickerMeshView stickerView : touchView.stickerViews) {
            if (stickerView.isProSticker()) {
                return true;
            }
        }

        return false;
    }

    protected final void invalidateTouchView() {
        touchView.invalidate();
    }

    /**
     * Alpha 0–1 maps to progress 0–100, truncated; no-op without a selection.
     */
    public void syncOpacityBar() {
        if (touchView.selectedSticker != null) {
            opacityBar.setProgress((int) (touchView.selectedSticker.getAlpha() * 100.0F));
        }

    }

    public void syncHueBar() {
        if (touchView.selectedSticker != null) {
            hueBar.setProgress(touchView.selectedSticker.getHue() / 360.0F);
        }

    }

    /**
     * Slot 0 (restore) is highlighted exactly when the selected sticker has changes to restore.
     */
    public void updateSelectedState() {
        if (touchView.selectedSticker != null && touchView.selectedSticker.hasChanges()) {
            iconViews[0].setSelected(true);
            labelViews[0].setSelected(true);
        } else {
            iconViews[0].setSelected(false);
            labelViews[0].setSelected(false);
        }
    }

    /**
     * Runs only while the activity is alive with a pending unlock for a resource that has a key.
     * It clears the pending flag first, so it acts once per unlock. It persists the key and
     * unlocks every resource sharing it, both in the repository and on placed stickers, then
     * refreshes the pro pack state.
     */
    public void onInsUnlocked() {
        if (!this.isDestroyed() && insUnlockPending && insUnlockResource != null && !TextUtils.isEmpty(insUnlockResource.getInsUnlock())) {
            insUnlockPending = false;
            EventLogger.logFeatureUnlock("ins_sticker_" + insUnlockResource.getInsUnlock() + "_unlock");
            ToastUtil.showTextCentered(this.getString(R.string.ins_unlock_success));
            PreferenceStore.prefsEditor.putString("click_ins_unlock_key", insUnlockResource.getInsUnlock()).apply();
            StickerRepository.unlockSameInsResources(insUnlockResource);
            Iterator iterator = touchView.stickerViews.iterator();

            while (iterator.hasNext()) {
                StickerMeshView stickerView = (StickerMeshView) iterator.next();
                if (stickerView.resource != null && !TextUtils.isEmpty(stickerView.resource.getInsUnlock()) && stickerView.resource.getInsUnlock().equals(insUnlockResource.getInsUnlock())) {
                    stickerView.setPro(false);
                }
            }

            this.updateProPack(null);
        }

    }

    /**
     * Logs completion by funcId and marks this function's EditHistory slot. It converts each
     * sticker's transform to be relative to the mesh zoom, resets the mesh to the origin, and
     * renders on a worker thread.
     */
    public void saveAndFinish() {
        if (funcId == 13) {
            EventLogger.logResourceStatus("FaceEdit_dressup_done");
            logAlbumModelDone("album_model_dressup_done");
            if (MainActivity.fromHomepage) {
                EventLogger.logResourceStatus("homepage_dressup_done");
            }
        } else if (funcId == 12) {
            logAlbumModelDone("album_model_sticker_done");
            EventLogger.logResourceStatus("sticker_done");
            EventLogger.logResourceKeyValue("sticker_done", "photoeditor");
            if (touchView.stickerViews.size() > 0 && touchView.stickerViews.get(0).meshBitmap != null) {
                EventLogger.logResourceStatus("Sticker_done");
                EventLogger.logResourceStatus("Sticker_donewith" + touchView.stickerViews.size());
            }
        }

        EditHistory.getInstance().slots[funcId] = 1;
        this.showLoading();
        boolean hueLogged = false;
        boolean eraseLogged = false;
        Iterator iterator = touchView.stickerViews.iterator();

        while (iterator.hasNext()) {
            StickerMeshView stickerView = (StickerMeshView) iterator.next();
            if (stickerView.meshBitmap != null) {
                // Offsets are taken relative to the mesh offset and scale divided by the mesh
                // scale, so the transform no longer depends on the zoom. Example: sticker scale 3
                // on mesh scale 2 stores 1.5.
                stickerView.setImageTransform(stickerView.offsetX - targetMeshView.offsetX, stickerView.offsetY - targetMeshView.offsetY, stickerView.scale / targetMeshView.scale);
            }

            if (!TextUtils.isEmpty(stickerView.stickerName)) {
                EventLogger.logResourceStatus("stickers_" + stickerView.stickerName);
            }

            if (stickerView.resource != null) {
                EventLogger.logResourceDone("done", "sticker", stickerView.resource.getCategory(), stickerView.resource.getImageName());
            }

            if (stickerView.resource != null && (stickerView.resource.isAll() || stickerView.resource.isAdd())) {
                String source = stickerView.resource.isAdd() ? "add" : "all";
                String feature = this.isDressUp() ? "dress_up" : "sticker";
                EventLogger.logResourceEvent("done", source, feature, stickerView.resource.getImageName());
            }

            if (!hueLogged && stickerView.getHue() != 0.0F) {
                EventLogger.logResourceStatus("sticker_donewithhue");
                hueLogged = true;
            }

            if (!eraseLogged && stickerView.erasePaths.size() > 0) {
                EventLogger.logResourceStatus("sticker_donewitherase");
                eraseLogged = true;
            }
        }

        // The origin mesh covers the view while the target mesh is reset to offset 0 and zoom 1
        // before rendering.
        this.targetMeshView.setVisibility(View.INVISIBLE);
        this.originTargetMeshView.setVisibility(View.VISIBLE);
        this.targetMeshView.moveTo(0.0F, 0.0F);
        this.targetMeshView.zoomTo(1.0F);
        BaseEasyStickerActivity activity = this;
        ThreadUtil.runOnWorker(() -> {
            try {
                Bitmap result = EditHistory.getInstance().getCurrentBitmap();
                // A mutable ARGB_8888 copy is needed because the Canvas draws into it and the
                // current bitmap itself is left untouched.
                result = result.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(result);
                Iterator stickerIterator = activity.touchView.stickerViews.iterator();

                // The inner loop skips stickers without a mesh bitmap. When the iterator is
                // exhausted, the result replaces EditHistory's bitmap and the activity finishes on
                // the UI thread.
                while (true) {
                    StickerMeshView stickerView;
                    do {
                        if (!stickerIterator.hasNext()) {
                            EditHistory.getInstance().updateBitmap(result, true);
                            activity.runOnUiThread(() -> {
                                activity.dismissLoading();
                                activity.finish();
                            });
                            return;
                        }

                        stickerView = (StickerMeshView) stickerIterator.next();
                    } while (stickerView.meshBitmap == null);

                    stickerView.drawOnto(canvas, activity.targetMeshView);
                }
            } catch (Exception e) {
                // On any exception only the loading indicator is dismissed, and the activity stays
                // open with the stickers in place.
                activity.runOnUiThread(() -> {
                    activity.dismissLoading();
                });
            }

        });
    }

    /**
     * No-op unless editing. It restores mode 7, hides the tool bars, edit frame and icons, and
     * swaps back to the main bottom bar.
     */
    public void exitEditMode() {
        if (editing) {
            touchView.setMode(7);
            txtHueBar.setVisibility(View.INVISIBLE);
            hueBar.setVisibility(View.INVISIBLE);
            eraserBar.setVisibility(View.GONE);
            txtEraserBar.setVisibility(View.GONE);
            btnEraserUndo.setVisibility(View.GONE);
            editing = false;
            touchView.showEditFrame = false;
            touchView.showEditIcons = false;
            touchView.invalidate();
            bottomBarMain.setVisibility(View.VISIBLE);
            bottomBarSub.setVisibility(View.INVISIBLE);
            updateBarVisibility();
            updateControls();
        }
    }

    public boolean isDressUp() {
        return funcId == 13;
    }

    /**
     * When true, added stickers are not recorded as recent.
     */
    public abstract boolean isSingleSticker();

    /**
     * Enables face detection, face-based placement and the zoom onto the face.
     */
    public abstract boolean hasFaceMode();

    /**
     * Called from initViews after mode 7 is set and before the button listeners are wired.
     */
    protected abstract void initExtraViews();

    /**
     * Only enters when not already editing and the selected sticker is active. It shows the edit
     * frame and sub bar and starts on the hue tool.
     */
    public void enterEditMode() {
        if (!editing && touchView.selectedSticker != null && touchView.selectedSticker.isActive()) {
            EventLogger.logResourceStatus(this.editType + "_edit");
            editing = true;
            touchView.showEditFrame = true;
            touchView.showEditIcons = true;
            touchView.invalidate();
            bottomBarMain.setVisibility(View.INVISIBLE);
            bottomBarSub.setVisibility(View.VISIBLE);
            syncHueBar();
            clickHue();
            updateControls();
        }
    }

    /**
     * Maps between sticker and display space using the mesh zoom: scale about the view centre,
     * then translate by the mesh offsets. Example: view 1000×800, scale 2, offset (10, 0) sends
     * (600, 400) to (700, 400), then (710, 400). Both matrices are reused, so each call overwrites
     * the previous result.
     */
    private StickerMeshView.Listener meshCallback = new StickerMeshView.Listener() {
        private Matrix transform = new Matrix();
        private Matrix inverse = new Matrix();

        @Override
        public Matrix getDisplayMatrix() {
            transform.reset();
            transform.postScale(targetMeshView.scale, targetMeshView.scale, targetMeshView.getWidth() / 2.0F, targetMeshView.getHeight() / 2.0F);
            transform.postTranslate(targetMeshView.offsetX, targetMeshView.offsetY);
            return transform;
        }

        @Override
        public void mapToDisplay(MeshParams params) {
            // The size is scaled by the mesh zoom and truncated to whole pixels before the centre
            // is mapped.
            params.size = new Size((int) (params.size.getWidth() * targetMeshView.scale), (int) (params.size.getHeight() * targetMeshView.scale));
            Matrix matrix = getDisplayMatrix();
            float centerX = params.center.x;
            float centerY = params.center.y;
            float[] points = new float[]{centerX, centerY};
            matrix.mapPoints(points);
            params.center.set(points[0], points[1]);
        }

        @Override
        public Matrix getInverseDisplayMatrix() {
            Matrix matrix = getDisplayMatrix();
            // If the display matrix cannot be inverted (mesh scale 0), Matrix.invert leaves the
            // previous inverse in place.
            matrix.invert(inverse);
            return inverse;
        }
    };

    @Override
    protected void initTutorial() {}

    @Override
    public void clickPro() {
        showProPage(new ArrayList<>(Collections.singleton(EditFeature.STICKER.getName())));
    }

    /**
     * Records the pack purchase and, when an ins unlock is pending, persists its key and unlocks
     * matching resources. The tip is hidden only if the pack is now usable. onInsUnlocked is
     * queued behind the current main-thread message.
     */
    @Override
    public void onPurchaseSuccess() {
        onPackPurchased("com.welnolix.perfectme.stickerspack");
        if (insUnlockPending && insUnlockResource != null && !TextUtils.isEmpty(insUnlockResource.getInsUnlock())) {
            PreferenceStore.prefsEditor.putString("click_ins_unlock_key", insUnlockResource.getInsUnlock()).apply();
            StickerRepository.unlockSameInsResources(insUnlockResource);
        }

        if (PurchaseStore.canUseFeature("com.welnolix.perfectme.stickerspack")) {
            this.hideUnlockTip();
        }

        (new Handler(this.getMainLooper())).postDelayed(this::onInsUnlocked, 0L);
    }

    /**
     * Only logs the back event, chosen by whether this is the dress-up flow.
     */
    @Override
    protected void clickBack() {
        if (funcId == 13) {
            EventLogger.logResourceStatus("faceedit_dressup_back");
        } else {
            EventLogger.logResourceStatus("Sticker_back");
        }

    }

    /**
     * Order matters: views are bound before initViews, and funcId is read before loadStickerJson
     * and initViews. editType is set only after initialisation, before any user action can log
     * with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        this.registerCallback(this);
        this.funcId = this.getIntent().getIntExtra("func_id", this.funcId);
        this.funcParam = this.getIntent().getStringExtra("func_param");
        this.repository = StickerRepository.getInstance();
        this.loadStickerJson();
        this.initViews();
        this.initSeekBars();
        this.initBaseViews();
        this.initDetectComponent();
        if (this.funcId == 13) {
            this.editType = "dressup";
            EventLogger.logEvent("save_pagefaceedit_dressup");
            this.logAlbumModel("album_model_dressup");
            if (MainActivity.fromHomepage) {
                EventLogger.logResourceUseSimple("homepage_dressup_enter");
            }
        } else if (this.funcId == 12) {
            this.editType = "sticker";
            EventLogger.logResourceKeyValue("sticker_clicktimes", "photoeditor");
            this.logAlbumModel("album_model_sticker");
            EventLogger.logEventPair("save_page", "sticker_enter");
            EditHistory.getInstance().cropRect = null;
        }

    }

    /**
     * Chooses the dress-up or the sticker resource JSON by funcId; subclasses may override the
     * source.
     */
    protected void loadStickerJson() {
        StickerRepository.getInstance().loadJson(funcId == 13 ? "resource/dress_up.json" : "resource/sticker2.json");
    }

    /**
     * Each placed sticker is released after the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        this.unregisterCallback(this);
        super.onDestroy();
        Iterator iterator = this.touchView.stickerViews.iterator();

        while (iterator.hasNext()) {
            StickerMeshView stickerView = (StickerMeshView) iterator.next();
            stickerView.release();
        }

    }
}
