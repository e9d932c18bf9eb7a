/*
 * Lets the user lengthen and slim a body in a photo, in an auto mode driven by detected body
 * landmarks and a manual mode driven by draggable on-screen handles. Loading reads the current
 * bitmap into the texture view and runs landmark detection on the GL texture. It then either marks
 * the detected bodies or offers a rectangle to search in. Seek bar drags write into the one
 * mutable editRecord through applyProgress, and the texture is refreshed from it. On release a
 * copy goes onto historyManager, and undo and redo copy a stored snapshot back into editRecord.
 */
package com.welnolix.perfectme.activity.gledit;

import analytics.events.EventLogger;

import app.beauty2.TutorialType;

import app.body.BodyReshaper;

import app.body.StretchLegsRenderer;

import app.brush.RangeHandleView;

import crop.CropView;

import app.crop.TextDetectLayout;

import app.edit.SlimState;

import app.rentalio.MoleDetector;

import app.ui2.SeekBarPolicy;

import app.util2.FaceRectUtil;

import app.util6.GeometryUtils2;

import app.util6.ThreadUtil;

import app.util6.ToastUtil;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import body.shape.AutoTabBuilder;

import butterknife.OnClick;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.editmatrix.EditMatrix;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.databinding.ActivityGlLengthenBinding;
import com.welnolix.perfectme.dialog.IdentifyingOverlay;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLOperateView;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.video.view.MultiHumanMarkView;
import com.welnolix.video.view.operate.specific.BasicIconOperateView;
import com.welnolix.video.view.operate.specific.Pos;
import com.welnolix.video.view.operate.specific.SlimLegsOperateView;
import com.welnolix.video.view.operate.specific.SurfaceOperateView;

import lengthen.BodyData;
import lengthen.BodyPointItem;
import lengthen.LengthenRecord;
import lengthen.StretchItem;

import java.util.Collections;

/**
 * The current mode is never kept in a field: it is read back from which panel is visible
 * (sidePanel for manual, bottomPanel for auto), and from which tab view in that panel is selected.
 */
public class GLLengthenActivity extends GLBasicsEditActivity {

    private ActivityGlLengthenBinding binding;
    private SlimLegsOperateView slimLegsView;
    /**
     * Snapshots of the edit state; initRecords seeds it with an empty BodyData, so undoing back to
     * the start returns to an unedited image.
     */
    private HistoryStack<BodyData> historyManager;
    private RangeHandleView lengthenTouchOperate;
    /**
     * Live edit state; the getOrCreate helpers add items to it in place, and restoreRecord
     * overwrites its contents with copyFrom instead of replacing the reference.
     */
    private BodyData editRecord;

    private CropView rectSelectView;
    private IdentifyingOverlay identifyingOverlay;
    /**
     * Detector output: element 0 is the number of bodies found, and landmark values follow it;
     * null until the first detection finishes.
     */
    private float[] bodyInfo;
    private AutoTabBuilder configHolder;

    private MultiHumanMarkView humanMarkView;

    /**
     * Shared by all four seek bars. A drag runs recordChange and disables the handles on start,
     * applies progress on each user move, and on release pushes a snapshot, applies the edit and
     * re-enables the handles.
     */
    private BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            // The snapshot is pushed before applyEdit, so history holds the values the drag ended
            // on.
            pushRecord();
            applyEdit();
            setTouchEnabled(true);
            setGuidelines(true);
            updateSelectionState();
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            recordChange();
            setTouchEnabled(false);
            setGuidelines(false);
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // Only user-flagged changes write into the record and refresh the texture.
            if (fromUser) {
                applyProgress();
                updateTouchRect();
            }
        }

        @Override
        public boolean allowSeek() {
            return SeekBarPolicy.allowSeek(this);
        }

        @Override
        public boolean blockSeek() {
            return SeekBarPolicy.blockSeek(this);
        }
    };

    private GLOperateView.OperateListener operateViewListener = new GLOperateView.OperateListener() {
        @Override
        public void onTouchEnd() {
            // After a touch on the GL surface, the slim-legs handle animates back to centre, but
            // only while manual slim is the active tab.
            if (isManualSlimSelected() && slimLegsView != null) {
                slimLegsView.startCenterMoveAnim();
            }
        }
    };

    private RangeHandleView.OperateListener touchOperateListener = new RangeHandleView.OperateListener() {
        @Override
        public void onOperateStart() {
            // Moving the range handles sets seekBar1 back to zero; recordChange then sees zero on
            // the next drag and appends a new manual item.
            resetProgress();
        }
    };

    private SurfaceOperateView.SurfaceOperateListener surfaceOperateListener = new SurfaceOperateView.SimpleSurfaceOperateListener() {
        @Override
        public void onOperateStart() {
            resetProgress();
        }

        @Override
        public RectF getTransformRect() {
            return binding.textureView.getTransformedRect();
        }
    };

    /**
     * Source of ids for new EditMatrix objects; it is incremented on each creation, so every
     * matrix made here gets a distinct id.
     */
    private int matrixCounter = 0;

    @Override
    protected void clickBack() {
    }

    /**
     * Derives x/y view scale factors for a manual stretch of the band between the margins. rate =
     * 1 + 0.5 × intensity, so it runs from 1 to 1.5. h is the band's share of the height; sh2 is
     * the extra height the band gains. The two rects are the view fits for the unstretched and the
     * stretched aspect ratios. Example: margins 0.2 and 0.3 give h = 0.5; with dh = 1000 and
     * intensity 1, sh = 500 and sh2 = 250, so r2 fits aspect dw/1250.
     */
    private float[] computeManualScale(StretchItem record) {
        float rate = toScale(record.getIntensity());
        float h = 1.0f - record.getTopMargin() - record.getBottomMargin();
        int targetId = record.getEditMatrix() == null ? -1 : record.getEditMatrix().getId();
        // Corner points of the image under this record's matrix (-1 when it has none); dw is taken
        // from x of points 0 and 2, and dh from y of points 1 and 5.
        float[] points = binding.textureView.getTransformedPoints(targetId);

        float dw = points[2] - points[0];
        float dh = points[5] - points[1];
        float sh = dh * h;
        float sh2 = sh * rate - sh;
        float viewW = binding.textureView.getViewWidth();
        float viewH = binding.textureView.getViewHeight();
        RectF r1 = GeometryUtils2.fitRectToAspect(viewW, viewH, dw / dh);
        RectF r2 = GeometryUtils2.fitRectToAspect(viewW, viewH, dw / (dh + sh2));
        float sx = r2.width() / r1.width();
        float sy = r2.height() / r1.height();
        if (dh + sh2 > viewH) {
            sx = r2.width() / r1.width();
        }
        return new float[]{sx, sy};
    }

    /**
     * Derives view scale factors for an auto lengthen, and returns identity (1, 1) when the
     * texture has no body data or a count of zero. Otherwise the renderer gives a clip rate for
     * the current body at the record's strength, and the new height is (1 − rate) × bitmap height.
     * Example: rate 0.25 with a 2000-pixel-high bitmap gives sh = 1500, so r2 fits aspect
     * bmpW/1500 against r1's bmpW/2000.
     */
    private float[] computeAutoScale(LengthenRecord record) {
        float[] points = binding.textureView.getBodyInfo();
        if (points == null || points[0] <= 0) {
            return new float[]{1.0f, 1.0f};
        }
        // The first value is the body count; the landmarks follow it.
        float[] trimmed = new float[points.length - 1];
        System.arraycopy(points, 1, trimmed, 0, trimmed.length);
        float viewW = binding.textureView.getViewWidth();
        float viewH = binding.textureView.getViewHeight();
        float bmpW = binding.textureView.contentWidth;
        float bmpH = binding.textureView.contentHeight;
        // The content size is truncated to int for the renderer.
        float rate = StretchLegsRenderer.computeClipY(trimmed, getCurrentIndex(), (int) bmpW, (int) bmpH, BodyReshaper.strengthToScale(record.getStrength()));
        float sh = (1.0f - rate) * bmpH;
        RectF r1 = GeometryUtils2.fitRectToAspect(viewW, viewH, bmpW / bmpH);
        RectF r2 = GeometryUtils2.fitRectToAspect(viewW, viewH, bmpW / sh);
        float sx = r2.width() / r1.width();
        float sy = r2.height() / r1.height();
        if (sh > viewH) {
            sx = r2.width() / r1.width();
        }
        return new float[]{sx, sy};
    }

    @OnClick(R.id.mul_body_fl)
    public void onClickMulBody() {
        // The texture transform is reset first, because the mark view's limit rect is built from
        // the untransformed view size and offsets.
        binding.textureView.resetTransform();
        showHumanMark();
    }

    @Override
    public void onTouchStart() {
        // Paired with onTouchEnd: while this touch lasts, the texture ignores input and the range
        // handles are disabled, and the end call undoes both.
        binding.textureView.setInputLocked(true);
        setTouchEnabled(false);
    }

    @Override
    public void onTouchEnd() {
        binding.textureView.setInputLocked(false);
        setTouchEnabled(true);
    }


    /**
     * History must exist before any listener can push to it, so initOperateViews runs first.
     * switchToManual is posted to the texture view so it runs on a later pass of the message loop.
     * By then initSlimLegsView can size the handle from topPanel's width and height.
     */
    private void init() {
        initOperateViews();
        initViews();
        loadSourceBitmap();
        binding.textureView.post(new Runnable() {
            @Override
            public void run() {
                switchToManual();
            }
        });
    }

    /**
     * Both handle views are created once. The slim-legs view fills topPanel and starts GONE;
     * updateTouchOperate shows it only for manual slim.
     */
    private void initSlimLegsView() {
        if (lengthenTouchOperate == null) {
            lengthenTouchOperate = new RangeHandleView(binding.textureView, touchOperateListener);
            lengthenTouchOperate.setMode(1);
        }
        if (slimLegsView == null) {
            slimLegsView = new SlimLegsOperateView(this, new Pos());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
            slimLegsView.initSize(binding.topPanel.getWidth(), binding.topPanel.getHeight());
            slimLegsView.setVisibility(View.GONE);
            binding.topPanel.addView(slimLegsView, lp);
            slimLegsView.setOperateListener(surfaceOperateListener);
            slimLegsView.setCanTouchOutside(true);
        }
    }

    private void loadSourceBitmap() {
        initEditTexture(null);
    }

    private void initOperateViews() {
        initRecords();
    }

    /**
     * menuView1 and menuView2 start selected, so each mode opens on its lengthen tab. The two
     * slim-tab labels depend on configHolder.isMale().
     */
    private void initViews() {
        binding.menuView1.setSelected(true);
        binding.menuView2.setSelected(true);
        binding.seekBar4.setSeekBarListener(seekBarListener);
        binding.seekBar2.setSeekBarListener(seekBarListener);
        binding.seekBar3.setSeekBarListener(seekBarListener);
        binding.seekBar1.setSeekBarListener(seekBarListener);
        binding.glOperateView.setOperateViewListener(operateViewListener);
        binding.textureView.setSlimOpposite(configHolder.isMale());
        binding.menuView4.setText(getString(configHolder.isMale() ? 2131887000 : 2131887460));
        binding.menuView3.setText(getString(configHolder.isMale() ? 2131887000 : 2131887460));
        updateLayoutParams();
    }

    /**
     * The base snapshot and editRecord are separate instances, so editing the live record never
     * alters the stored base.
     */
    private void initRecords() {
        historyManager = new HistoryStack<>();
        historyManager.push(new BodyData());
        editRecord = new BodyData();
    }

    @Override
    protected void clickDone() {
        EventLogger.logEventPair("save_page", "新增高瘦腿_应用");
        EventLogger.logEventPair("save_page", "height_done");
        String tutorialType = TutorialType.LEG.getType();
        checkProAccess(binding.textureView, null, null, 1, Collections.singletonList(tutorialType));
    }

    /**
     * The face update is always posted; the edit is applied again only for pro users.
     */
    @Override
    public void refreshUnlockState() {
        binding.textureView.postFaceUpdate();
        if (!ProManager.isPro()) {
            return;
        }
        applyEdit();
    }

    private void applyEdit() {
        updateUnlockPathIf(true, buildLabel(getEditRecord()));
    }

    private String buildLabel(BodyData data) {
        return null;
    }

    /**
     * Example: bodyInfo[0] = 1 passes hasBodyInfo but fails hasValidBody, so single-person photos
     * never use the multi-body marker.
     */
    private boolean hasBodyInfo() {
        return bodyInfo != null && bodyInfo.length > 0 && bodyInfo[0] > 0;
    }

    private boolean hasValidBody() {
        return hasBodyInfo() && bodyInfo[0] > 1;
    }

    /**
     * Moves the underline below the active mode's title by constraining both ends to titleView in
     * auto mode and to valueText1 in manual mode.
     */
    private void updateLayoutParams() {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.underlineView.getLayoutParams();
        int toId = isLongerVisible() ? binding.titleView.getId() : binding.valueText1.getId();
        lp.startToStart = toId;
        lp.endToEnd = toId;
        binding.underlineView.setLayoutParams(lp);
        binding.titleView.setSelected(isLongerVisible());
        binding.valueText1.setSelected(isManualVisible());
    }

    private void setGuidelines(boolean show) {
        BasicIconOperateView view = slimLegsView;
        if (view != null) {
            view.setShowGuidelines(show);
        }
    }

    private void setTouchEnabled(boolean enabled) {
        RangeHandleView view = lengthenTouchOperate;
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * The mode is stamped so that restoring this snapshot can switch panels back. A copy is pushed
     * because editRecord keeps being edited in place.
     */
    private void pushRecord() {
        editRecord.setAutoMode(isLongerVisible());
        historyManager.push(editRecord.copy());
        refreshUndoRedo();
    }

    private void refreshUndoRedo() {
        setUndoRedoEnabled(historyManager.hasPrevious(), historyManager.hasNext());
    }

    /**
     * Only with two or more bodies: it highlights the current body and hides undoIcon while the
     * marker is on screen.
     */
    private void showHumanMark() {
        if (!hasValidBody()) {
            return;
        }
        getHumanMarkView().setSelectRect(getCurrentIndex());
        getHumanMarkView().setVisibility(View.VISIBLE);
        binding.undoIcon.setVisibility(View.GONE);
    }

    /**
     * Choosing a different body updates the record and texture, refreshes the tabs and pushes a
     * snapshot. Choosing the current one only hides the marker and adds no history.
     */
    private final MultiHumanMarkView.HumanSelectListener humanSelectListener = index -> {
        hideHumanMark();
        if (index != getCurrentIndex()) {
            getEditRecord().setStretchIndex(index);
            binding.textureView.setStretchIndex(index);
            refreshUi();
            pushRecord();
        }
    };

    @Override
    protected void onFirstFocus() {
        TutorialType type = TutorialType.LEG;
        showCollegeEntry(type.getType(), null);
        showTutorial(type.getType(), null);
    }

    private void hideHumanMark() {
        if (!hasValidBody()) {
            return;
        }
        getHumanMarkView().setVisibility(View.INVISIBLE);
        binding.undoIcon.setVisibility(View.VISIBLE);
    }

    /**
     * With two or more bodies, undoIcon is shown in auto mode and removed in manual mode.
     */
    private void updateHumanMarkVisibility() {
        if (!hasValidBody()) {
            return;
        }
        binding.undoIcon.setVisibility(isLongerVisible() ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.title_long)
    public void onClickAutoTitle() {
        switchToAuto();
    }

    @OnClick(R.id.title_manual)
    public void onClickManualTitle() {
        EventLogger.logEventPair("save_page", "bodyedit_height_manual_click");
        switchToManual();
    }

    /**
     * Manual tabs form a pair, menuView2 (lengthen) and menuView3 (slim), and exactly one of them
     * is left selected.
     */
    @OnClick(R.id.tab_long_1)
    public void onClickManualLonger() {
        EventLogger.logEventPair("save_page", "bodyedit_height_manualheight");
        binding.menuView3.setSelected(false);
        binding.menuView2.setSelected(true);
        refreshUi();
    }

    @OnClick(R.id.tab_long_2)
    public void onClickManualSlim() {
        EventLogger.logEventPair("save_page", "bodyedit_height_manualslim");
        binding.menuView3.setSelected(true);
        binding.menuView2.setSelected(false);
        refreshUi();
    }

    private boolean isManualVisible() {
        return binding.sidePanel.getVisibility() == View.VISIBLE;
    }

    private boolean isManualSlimSelected() {
        return isManualVisible() && binding.menuView3.isSelected();
    }

    private boolean isManualLongerSelected() {
        return isManualVisible() && binding.menuView2.isSelected();
    }

    /**
     * Auto tabs form a pair, menuView1 (lengthen) and menuView4 (slim), and exactly one of them is
     * left selected.
     */
    @OnClick(R.id.tab_long_3)
    public void onClickAutoLonger() {
        EventLogger.logEventPair("save_page", "bodyedit_height_autoheight");
        binding.menuView1.setSelected(true);
        binding.menuView4.setSelected(false);
        refreshUi();
    }

    @OnClick(R.id.tab_long_4)
    public void onClickAutoSlim() {
        EventLogger.logEventPair("save_page", "bodyedit_height_autoslim");
        binding.menuView1.setSelected(false);
        binding.menuView4.setSelected(true);
        refreshUi();
    }

    private boolean isLongerVisible() {
        return binding.bottomPanel.getVisibility() == View.VISIBLE;
    }

    private boolean isAutoLongerSelected() {
        return isLongerVisible() && binding.menuView1.isSelected();
    }

    private boolean isAutoSlimSelected() {
        return isLongerVisible() && binding.menuView4.isSelected();
    }

    private RangeHandleView getTouchOperate() {
        return lengthenTouchOperate;
    }

    /**
     * Each getOrCreate helper returns the existing item from editRecord or adds a new one to it,
     * so callers can write values directly.
     */
    private SlimState getOrCreateSlimOperate() {
        BodyData data = getEditRecord();
        SlimState op = data.getManualSlim();
        if (op == null) {
            op = new SlimState();
            data.addManualSlim(op);
        }
        return op;
    }

    private StretchItem getOrCreateStretchData() {
        BodyData data = getEditRecord();
        StretchItem item = data.getManualStretch();
        if (item == null) {
            item = new StretchItem();
            data.addManualStretch(item);
        }
        return item;
    }

    /**
     * Auto slim items are kept per body and looked up by the current stretch index.
     */
    private BodyPointItem getOrCreateSlimData() {
        BodyPointItem item = getCurrentSlimData();
        if (item == null) {
            BodyData data = getEditRecord();
            item = new BodyPointItem(getCurrentIndex());
            data.addSlimItem(item);
        }
        return item;
    }

    /**
     * Only one lengthen record is kept; it is created with the current index, but
     * getCurrentLengthenData returns it whatever body is selected.
     */
    private LengthenRecord getOrCreateLengthenData() {
        LengthenRecord data = getCurrentLengthenData();
        if (data == null) {
            BodyData edit = getEditRecord();
            data = new LengthenRecord(getCurrentIndex());
            edit.setLengthenRecord(data);
        }
        return data;
    }

    private BodyPointItem getCurrentSlimData() {
        return getEditRecord().getSlimItem(getCurrentIndex());
    }

    private LengthenRecord getCurrentLengthenData() {
        return getEditRecord().getLengthenRecord();
    }

    /**
     * The auto-lengthen dot shows when the lengthen record is edited. The auto-slim dot follows
     * the first slim item matching the current body, and it is hidden when no item matches.
     */
    private void updateSelectionState() {
        int index = getCurrentIndex();
        LengthenRecord record = editRecord.getLengthenRecord();
        binding.menuView1.setDotVisible(record != null && record.isEdited());
        for (BodyPointItem item : editRecord.getSlimItems()) {
            if (item.matchesIndex(index)) {
                binding.menuView4.setDotVisible(item.isEdited());
                return;
            }
        }
        binding.menuView4.setDotVisible(false);
    }

    private int getCurrentIndex() {
        return editRecord.getStretchIndex();
    }

    private BodyData getEditRecord() {
        return editRecord;
    }

    /**
     * Created once and added hidden. The callback shifts the drawn box by the texture offsets and
     * clamps it to the image area from 0 to the view size minus twice the offset, keeping at least
     * one pixel of width and height. It then reruns detection inside it. Example: offsetX 50, view
     * width 1000, box 30..1200 gives full.left −20, so minX = 0, and maxX = min(1150, 900) = 900.
     */
    private CropView getRectSelectView() {
        if (rectSelectView != null) {
            return rectSelectView;
        }
        rectSelectView = new TextDetectLayout(this);
        rectSelectView.setBanOutsideTouch(true);
        rectSelectView.setCallback(box -> {
            BaseTextureView texture = binding.textureView;
            float offsetX = texture.offsetX;
            float offsetY = texture.offsetY;
            RectF full = new RectF(box.left - offsetX, box.top - offsetY, box.right - offsetX, box.bottom - offsetY);
            int minX = Math.max((int) full.left, 0);
            int maxX = Math.max(minX + 1, Math.min((int) full.right, (int) (binding.textureView.getViewWidth() - offsetX * 2.0f)));
            int minY = Math.max((int) full.top, 0);
            int maxY = Math.max(minY + 1, Math.min((int) full.bottom, (int) (binding.textureView.getViewHeight() - offsetY * 2.0f)));
            Rect selection = new Rect(minX, minY, maxX, maxY);
            initEditTexture(selection);
            rectSelectView.setVisibility(View.INVISIBLE);
        });
        rectSelectView.setVisibility(View.INVISIBLE);
        binding.topPanel.addView(rectSelectView);
        return rectSelectView;
    }

    /**
     * Created once; its limit rect is the image area inside the texture offsets, and it is added
     * to the root at full size but stays GONE.
     */
    private MultiHumanMarkView getHumanMarkView() {
        if (humanMarkView == null) {
            humanMarkView = new MultiHumanMarkView(this);
            humanMarkView.setHumanSelectListener(humanSelectListener);
            humanMarkView.setLimitRect(new RectF(binding.textureView.offsetX, binding.textureView.offsetY, binding.textureView.getViewWidth() - binding.textureView.offsetX, binding.textureView.getViewHeight() - binding.textureView.offsetY));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
            humanMarkView.setVisibility(View.GONE);
            humanMarkView.setDiffColor(true);
            humanMarkView.setFace(false);
            binding.getRoot().addView(humanMarkView, lp);
        }
        return humanMarkView;
    }

    /**
     * Shows the selector only once detection has run (bodyInfo non-null) and found no body, that
     * is an empty array or a count of zero or less.
     */
    protected void showRectSelectView() {
        if (bodyInfo == null || (bodyInfo.length > 0 && bodyInfo[0] > 0)) {
            return;
        }
        getRectSelectView().setVisibility(View.VISIBLE);
    }

    /**
     * Example: progress 35 of max 100 gives 0.35.
     */
    private float getSeekBarRatio(BidirectionalSeekBar seekBar) {
        return seekBar.getProgress() * 1.0f / seekBar.getMax();
    }

    /**
     * Maps a ratio of 0 to 1 onto a scale of 1 to 1.5; for example, 0.4 gives 1.2.
     */
    private float toScale(float progressRatio) {
        return 1.0f + 0.5f * progressRatio;
    }

    /**
     * With two or more bodies, marker rectangles are built from the landmarks but kept hidden
     * until the user asks; the texture always receives bodyInfo.
     */
    private void applyBodyInfo() {
        if (hasValidBody()) {
            getHumanMarkView().setRects(FaceRectUtil.landmarksToRects(bodyInfo));
            getHumanMarkView().setVisibility(View.GONE);
        }
        binding.textureView.setBodyInfo(bodyInfo);
        updateHumanMarkVisibility();
    }

    /**
     * The record is pushed to the texture first, so the range handles are fitted to the image rect
     * after the new transform.
     */
    private void updateTouchRect() {
        binding.textureView.setBodyData(editRecord);
        RangeHandleView view = getTouchOperate();
        if (view != null) {
            view.setBounds(binding.textureView.getMatrixTransformRect());
        }
    }

    /**
     * getTop and getBottom act as height fractions: a handle spanning 0.3 to 0.8 stores a top
     * margin of 0.3 and a bottom margin of 0.2. The scale is set around the view centre. It needs
     * lengthenTouchOperate, which exists once switchToManual has run.
     */
    private void applyManualScale() {
        StretchItem record = getOrCreateStretchData();
        record.setTopMargin(getTouchOperate().getTop());
        record.setBottomMargin(1.0f - getTouchOperate().getBottom());
        record.setIntensity(getSeekBarRatio(binding.seekBar1));
        EditMatrix op = record.getEditMatrix();
        if (op == null) {
            op = new EditMatrix(matrixCounter++);
            record.setEditMatrix(op);
        }
        float[] scale = computeManualScale(record);
        float cx = binding.textureView.getWidth() * 0.5f;
        float cy = binding.textureView.getHeight() * 0.5f;
        op.getMatrix().setScale(scale[0], scale[1], cx, cy);
    }

    /**
     * At zero strength an existing matrix is reset to identity and no new one is made; otherwise
     * the scale from computeAutoScale is set around the view centre.
     */
    private void applyAutoLonger() {
        LengthenRecord record = getOrCreateLengthenData();
        record.setStrength(getSeekBarRatio(binding.seekBar4));
        if (record.getStrength() == 0.0f) {
            EditMatrix op = record.getEditMatrix();
            if (op != null) {
                op.getMatrix().reset();
            }
            return;
        }
        EditMatrix op = record.getEditMatrix();
        if (op == null) {
            op = new EditMatrix(matrixCounter++);
            record.setEditMatrix(op);
        }
        float[] scale = computeAutoScale(record);
        float cx = binding.textureView.getWidth() * 0.5f;
        float cy = binding.textureView.getHeight() * 0.5f;
        op.getMatrix().setScale(scale[0], scale[1], cx, cy);
    }

    /**
     * Only the selected tab's data changes. Auto slim stores strength from seekBar3 and position
     * from seekBar2 directly on the item.
     */
    private void applyProgress() {
        if (isAutoSlimSelected()) {
            BodyPointItem data = getOrCreateSlimData();
            data.strength = getSeekBarRatio(binding.seekBar3);
            data.position = getSeekBarRatio(binding.seekBar2);
        } else if (isAutoLongerSelected()) {
            applyAutoLonger();
        } else if (isManualSlimSelected()) {
            updateManualSlim();
        } else if (isManualLongerSelected()) {
            applyManualScale();
        }
    }

    /**
     * A manual drag that starts from zero appends a new slim or stretch item before any values are
     * written. Since handle moves reset seekBar1 to zero, each adjustment after moving the handles
     * gets its own item.
     */
    private void recordChange() {
        if (binding.seekBar1.getProgress() == 0) {
            if (isManualSlimSelected()) {
                getEditRecord().addManualSlim(new SlimState());
            } else if (isManualLongerSelected()) {
                getEditRecord().addManualStretch(new StretchItem());
            }
        }
    }

    /**
     * A null snapshot counts as body 0. When the body changes, the texture follows and a toast
     * shows the 1-based body number (idx + 1).
     */
    private void applyStretchIndex(BodyData data) {
        int idx = data == null ? 0 : data.getStretchIndex();
        if (getCurrentIndex() == idx) {
            return;
        }
        getEditRecord().setStretchIndex(idx);
        binding.textureView.setStretchIndex(idx);
        ToastUtil.showText(String.format(getString(2131887540), idx + 1));
    }

    /**
     * The target's mode picks the panel first, and switching refreshes the whole UI. Then the
     * snapshot is copied into editRecord and applied. applyStretchIndex runs before copyFrom, so
     * it compares the old index with the snapshot's. Undo passes the live record as target, so the
     * panel follows the state being left; redo passes the next snapshot as both.
     */
    private void restoreRecord(BodyData current, BodyData target) {
        if (target != null) {
            if (target.isAutoMode()) {
                switchToAuto();
            } else {
                switchToManual();
            }
        }
        if (current != null) {
            applyStretchIndex(current);
            editRecord.copyFrom(current);
            refreshUi();
            applyEdit();
            updateTouchRect();
        }
    }

    /**
     * Auto slim shows its strength and position bars with their labels; every other tab shows
     * seekBar4 in their place.
     */
    private void updateOperateVisibility() {
        if (isAutoSlimSelected()) {
            binding.seekBar4.setVisibility(View.INVISIBLE);
            binding.seekBar3.setVisibility(View.VISIBLE);
            binding.seekBar2.setVisibility(View.VISIBLE);
            binding.valueText3.setVisibility(View.VISIBLE);
            binding.valueText2.setVisibility(View.VISIBLE);
        } else {
            binding.seekBar4.setVisibility(View.VISIBLE);
            binding.seekBar3.setVisibility(View.INVISIBLE);
            binding.seekBar2.setVisibility(View.INVISIBLE);
            binding.valueText3.setVisibility(View.INVISIBLE);
            binding.valueText2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stored ratios become progress by multiplying by 100; for example, 0.35 becomes 35. With no
     * slim item, position defaults to 0.5, giving 50. Manual tabs always start seekBar1 at zero.
     */
    private void updateSeekProgress() {
        updateOperateVisibility();
        if (isAutoLongerSelected()) {
            LengthenRecord data = getCurrentLengthenData();
            binding.seekBar4.setProgress((int) ((data != null ? data.getStrength() : 0.0f) * 100.0f));
        } else if (isAutoSlimSelected()) {
            BodyPointItem item = getCurrentSlimData();
            binding.seekBar3.setProgress((int) ((item != null ? item.strength : 0.0f) * 100.0f));
            binding.seekBar2.setProgress((int) ((item != null ? item.position : 0.5f) * 100.0f));
        } else {
            resetProgress();
        }
    }

    private void resetProgress() {
        binding.seekBar1.setProgress(0);
    }

    /**
     * The active tool is cleared first, then only one is enabled: range handles for manual
     * lengthen (with the texture transform reset) or the slim-legs view for manual slim.
     */
    private void updateTouchOperate() {
        binding.glOperateView.setTouchOperate(null);
        if (slimLegsView != null) {
            slimLegsView.setVisibility(View.GONE);
        }
        if (isManualLongerSelected()) {
            binding.glOperateView.setTouchOperate(lengthenTouchOperate);
            binding.textureView.resetTransform();
        } else if (isManualSlimSelected()) {
            if (slimLegsView != null) {
                slimLegsView.setVisibility(View.VISIBLE);
                slimLegsView.limitCenterMove();
            }
        }
    }

    private void switchToAuto() {
        binding.bottomPanel.setVisibility(View.VISIBLE);
        binding.sidePanel.setVisibility(View.INVISIBLE);
        binding.glOperateView.setDefSingleMove(true);
        // refreshAll reads panel visibility, so it must run after the panels are switched.
        refreshAll();
    }

    private void switchToManual() {
        binding.sidePanel.setVisibility(View.VISIBLE);
        binding.bottomPanel.setVisibility(View.INVISIBLE);
        binding.glOperateView.setDefSingleMove(false);
        // The handle views are created here because the manual-mode paths, such as
        // applyManualScale and updateManualSlim, use them.
        initSlimLegsView();
        refreshAll();
    }

    private void refreshUi() {
        updateSeekProgress();
        updateTouchOperate();
        updateSelectionState();
    }

    private void refreshAll() {
        refreshUi();
        updateLayoutParams();
        updateHumanMarkVisibility();
        showRectSelect();
    }

    /**
     * Manual mode always hides the selector; auto mode shows it only when detection found no body.
     */
    private void showRectSelect() {
        if (isManualVisible()) {
            View root = rectSelectView;
            if (root != null) {
                root.setVisibility(View.INVISIBLE);
            }
            return;
        }
        showRectSelectView();
    }

    /**
     * The handle's corners are mapped back into image space with the texture's inverse matrix and
     * offsets. Handle size, position and seekBar1's ratio are stored on the current manual slim
     * item.
     */
    private void updateManualSlim() {
        Matrix inverse = binding.textureView.getInvertMatrix();
        PointF p1 = slimLegsView.getTranslateLeftTop(inverse, binding.textureView.offsetX, binding.textureView.offsetY);
        PointF p2 = slimLegsView.getTranslateRightBottom(inverse, binding.textureView.offsetX, binding.textureView.offsetY);
        float radius = slimLegsView.getRadian();
        SlimState op = getOrCreateSlimOperate();
        op.getRect().set(p1.x, p1.y, p2.x, p2.y);
        op.setBrushSize(radius);
        op.setOperatePos(slimLegsView.getCurrentPos());
        op.setStrength(getSeekBarRatio(binding.seekBar1));
    }

    /**
     * The listener clears itself on its first call, so detection runs once per load. The bitmap
     * size is stored before detection, because the detector is set up with it. The result is
     * handled through ThreadUtil.runOnMain and dropped if the activity is finishing or destroyed.
     * Selection is null on the first load and the user's rectangle afterwards.
     */
    private void initEditTexture(Rect selection) {
        setLoading(true);
        Bitmap bmp = EditHistory.getInstance().getCurrentBitmap();
        videoWidth = bmp.getWidth();
        videoHeight = bmp.getHeight();
        binding.textureView.setOnTexInitListener(texture -> {
            binding.textureView.setOnTexInitListener(null);
            MoleDetector detector = new MoleDetector();
            detector.init(videoWidth, videoHeight);
            bodyInfo = detector.detectLandmarksInRect(texture.getId(), selection);
            detector.release();
            ThreadUtil.runOnMain(() -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // The same test as hasBodyInfo: a positive body count marks bodies; otherwise the
                // rectangle selector may be offered.
                if (bodyInfo != null && bodyInfo.length != 0 && !(bodyInfo[0] <= 0)) {
                    applyBodyInfo();
                } else {
                    showRectSelect();
                }
                setLoading(false);
            });
        });
    }

    @Override
    public void prepareUpgrade() {
    }

    /**
     * The overlay is created only when loading first starts; cancelling it hides it and closes the
     * activity.
     */
    protected void setLoading(boolean loading) {
        if (identifyingOverlay == null && loading) {
            identifyingOverlay = new IdentifyingOverlay(this, new IdentifyingOverlay.IdentifyingCancelListener() {
                @Override
                public void onCancel() {
                    identifyingOverlay.hide();
                    finish();
                }
            });
        }
        if (loading) {
            identifyingOverlay.show();
        } else if (identifyingOverlay != null) {
            identifyingOverlay.hide();
        }
    }

    @Override
    public void onGlViewMissing() {
        setGlView(binding.textureView);
        binding.glOperateView.setBaseSurface(binding.textureView);
    }

    /**
     * Redo passes the next snapshot as both arguments, so the panel follows that snapshot's mode.
     */
    @Override
    protected void clickRedo() {
        if (historyManager.hasNext()) {
            BodyData after = historyManager.next();
            restoreRecord(after, after);
            refreshUndoRedo();
        }
    }

    @Override
    protected void clickUndo() {
        if (historyManager.hasPrevious()) {
            // The live record is passed as target, so the panel switches to the mode of the state
            // being undone.
            BodyData before = historyManager.previous();
            restoreRecord(before, getEditRecord());
            refreshUndoRedo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // configHolder must be set before init, because initViews reads isMale() from it.
        configHolder = AutoTabBuilder.fromProfile(EditHistory.getInstance().getConfig());
        binding = ActivityGlLengthenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        super.onCreate(savedInstanceState);
        init();
        EventLogger.logEventPair("save_page", "bodyedit_height");
        logEvent("album_model_height");
        EventLogger.logEventPair("save_page", "新增高瘦腿_进入");
    }

    /**
     * One event is logged per kind of edit present; auto lengthen counts only at nonzero strength,
     * and the other kinds count when their lists are not empty.
     */
    @Override
    public void onEditSaved() {
        BodyData data = editRecord;
        if (data != null) {
            LengthenRecord ld = data.getLengthenRecord();
            if (ld != null && ld.getStrength() != 0.0f) {
                EventLogger.logEventPair("save_page", "height_done_auto_height");
            }
            if (data.getSlimItems().size() > 0) {
                EventLogger.logEventPair("save_page", "height_done_auto_slim");
            }
            if (data.getManualStretches().size() > 0) {
                EventLogger.logEventPair("save_page", "height_done_manual_height");
            }
            if (data.getManualSlims().size() > 0) {
                EventLogger.logEventPair("save_page", "height_done_manual_slim");
            }
        }
    }
}
