/*
 * Runs an editing panel that applies an automatic or a manually positioned intensity effect over
 * time segments of a video, with one set of segments per detected body. Each segment's
 * BreastEditInfo lives in the shared SegmentPool, is mirrored on the activity's timeline under the
 * same id, and is drawn by the EditPlayer renderer, whose breast pass updateHasEditFlag switches
 * on or off. Player and timeline callbacks keep currentSegment in step with the playhead and drive
 * the no-body tip from DetectData.bodyInfo. Each committed change is snapshotted into a
 * BreastEditStep of edit type 9 on a local StepStacker for in-panel undo and redo; onApply hands
 * the newest snapshot to the activity, while onBack reapplies the activity's stored step. The
 * static EditStatus.selectedBody picks whose segments are shown and edited.
 */
package com.prilaren.prettyo.activity.panel;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.shared.core.dialog.ConfirmDialog;
import app.shared.core.analytics.Analytics;
import app.shared.core.video.player.EditPlayer;
import com.welnolix.perfectme.util.ScreenUtil;
import app.shared.core.util.UiHandler;
import app.util6.ToastUtil;
import app.shared.core.util.PlayUtil;
import app.shared.core.util.FaceDetectUtil;

import butterknife.BindView;

import com.welnolix.perfectme.R;
import com.prilaren.album.view.SmartRecyclerView;
import com.prilaren.album.view.SmoothLinearLayoutManager;
import com.prilaren.prettyo.activity.VideoEditActivity;
import com.prilaren.prettyo.adapter.BaseAdapter;
import com.prilaren.prettyo.adapter.MenuAdapter;
import com.prilaren.prettyo.bean.MenuBean;
import com.prilaren.prettyo.model.DetectData;
import com.prilaren.prettyo.model.edit.BaseEditInfo;
import com.prilaren.prettyo.model.edit.BreastEditInfo;
import com.prilaren.prettyo.model.edit.BreastEditStep;
import com.prilaren.prettyo.model.edit.EditSegment;
import com.prilaren.prettyo.model.edit.EditStatus;
import com.prilaren.prettyo.model.edit.EditStep;
import com.prilaren.prettyo.model.edit.SegmentPool;
import com.prilaren.prettyo.model.edit.StepStacker;
import com.prilaren.prettyo.view.AdjustSeekBar;
import com.prilaren.prettyo.view.control.BreastControlView;

import java.util.ArrayList;
import java.util.List;

public class EditBreastPanel extends EditPanel {
    @BindView(R.id.rv_breast_menus)
    SmartRecyclerView menusRv;
    @BindView(R.id.iv_multi_body)
    ImageView multiBodyIv;
    @BindView(R.id.fl_control)
    FrameLayout controlLayout;
    @BindView(R.id.iv_segment_add)
    ImageView segmentAddIv;
    @BindView(R.id.iv_segment_delete)
    ImageView segmentDeleteIv;
    @BindView(R.id.sb_breast)
    AdjustSeekBar adjustSb;

    /**
     * Created on first use in showDeleteDialog and reused afterwards.
     */
    private ConfirmDialog deleteDialog;
    /**
     * Local undo stack for this panel session: onEnter pushes the activity's stored step as its
     * base, pushEditStep adds later snapshots, and restoreLastStep and onBack clear it.
     */
    private StepStacker stepStacker = new StepStacker();

    /**
     * Id 100 is the auto menu and 101 the manual one (see initMenus); while null, the seek bar is
     * hidden and setIntensity does nothing.
     */
    private MenuBean selectedMenu;
    private MenuAdapter menuAdapter;
    private List<MenuBean> menuList;

    private BreastControlView breastControlView;
    /**
     * Counters used as tokens by the delayed tasks below: only a task whose captured value still
     * equals the counter acts, so a newer call or click cancels an older pending one.
     */
    private int multiBodyHideCount;
    private int multiBodyClickCount;
    /**
     * When set, applyBodyDetect and the menu listener skip the no-body tip; it is cleared on hide,
     * on a multi-body click and on a rect selection.
     */
    private boolean ignoreDetect;
    /**
     * Makes checkSeekBarPos run its guide logic at most once per panel instance.
     */
    private boolean hasShownTip;
    /**
     * Allows the no-body tip to switch to the manual menu only once; a user time change while
     * paused also clears it.
     */
    private boolean firstShow = true;

    /**
     * Segment of the selected body being edited. It becomes null when the playhead leaves it, when
     * the body changes, when it is deleted and on hide.
     */
    EditSegment<BreastEditInfo> currentSegment;
    /**
     * True only when some segment uses auto intensity and FaceDetectUtil reports not unlocked;
     * hasChanges returns it.
     */
    private boolean canSave;

    /**
     * Runs on each menu selection, including the one made programmatically in onEnter and
     * showBodyTip, and returns true to accept it. The manual menu prepares editing and either
     * stops playback or, when already stopped, moves the control handle to the segment's stored
     * position; any other menu only re-evaluates control visibility, which hides the handle.
     */
    private BaseAdapter.ItemSelectListener<MenuBean> menuListener = (position, menuBean, isInit) -> {
        selectedMenu = menuBean;
        updateSeekBar();
        if (selectedMenu.id == 101) {
            activity.prepareEdit();
            if (activity.isPlaying()) {
                activity.stopVideo();
            } else {
                seekToSegmentPos();
            }
        } else {
            updateControlVisibility();
        }
        // Re-checks the tip at the player's time, because showBodyTip only shows it while the auto
        // menu is selected.
        if (!ignoreDetect) {
            float[] info = DetectData.bodyInfo.get(editPlayer.getPlayTime());
            showBodyTip(info);
        }

        Analytics.logEvent("boob_" + menuBean.innerName, "1.4.0", "v_");
        if (activity.modelMode) {
            Analytics.logEvent(String.format("model_boob_%s", menuBean.innerName), "1.4.0", "v_");
        }
        return true;
    };

    /**
     * Seek bar and control view events are handled by separate listener classes that receive this
     * panel.
     */
    private AdjustSeekBar.OnSeekBarChangedListener seekBarListener = new BreastSeekListener(this);
    private BreastControlView.OnControlListener controlListener = new BreastControlListener(this);

    /**
     * Ignored until the player is prepared, since addSegment reads the player's duration.
     */
    private View.OnClickListener addClickListener = view -> {
        if (editPlayer == null || !editPlayer.isPrepared()) {
            return;
        }
        UiHandler.postDelayed(() -> {
            if (isReleased() || isShowing()) {
                return;
            }
        }, 500);
        // The panel is refreshed only when a segment was actually created; a span that is too
        // short leaves everything as it was.
        boolean add = addSegment();
        if (add) {
            refreshPanel();
        }
    };

    /**
     * Needs a selected segment; playback stops before the confirmation dialog opens.
     */
    private View.OnClickListener deleteClickListener = view -> {
        if (currentSegment == null) {
            return;
        }
        activity.stopVideo();
        //删除片段时 弹窗提示
        showDeleteDialog();
    };

    public EditBreastPanel(VideoEditActivity activity) {
        super(activity);
    }

    /**
     * Segment selection uses the timeline's time, while detection lookups use
     * editPlayer.getPlayTime().
     */
    public long getCurrentTime() {
        return activity.getTimeline().getCurrentTime();
    }

    @Override
    public boolean hasChanges() {
        return canSave;
    }

    @Override
    public void onPlay() {
        if (isReleased() || !isShowing()) {
            return;
        }
        UiHandler.runOnUiThread(() -> {
            updateGuidelines();
        });
        Analytics.logEvent("boob_play", "1.4.0");
    }

    @Override
    public void onTimeChanged(long targetTime, int via) {
        if (via == 1 && isShowing()) {
            if (editPlayer != null && !editPlayer.isPlaying()) {
                applyBodyDetect(editPlayer.getPlayTime());
                firstShow = false;
            }
        }
    }

    @Override
    public void onPlayStop(long targetTime) {
        if (isReleased() || !isShowing()) {
            return;
        }
        UiHandler.runOnUiThread(() -> {
            applyBodyDetect(targetTime);
            updateControlVisibility();
            updateGuidelines();
            boolean select = selectSegmentAt(getCurrentTime());
            if (select) {
                refreshPanel();
            }
        });
        Analytics.logEvent("boob_stop", "1.4.0");
    }

    @Override
    public void onPlayProgress(long targetTime, long startTime, long endTime, long duration) {
        if (PlayUtil.isProcessing() || !isShowing() || isReleased()) {
            return;
        }
        UiHandler.runOnUiThread(() -> {
            if (isReleased() || !isShowing()) {
                return;
            }
            applyBodyDetect(targetTime);
            boolean out = checkSegmentOutOfRange(targetTime);
            if (out) {
                refreshPanel();
            }
        });
    }

    @Override
    public void onTimelineProgress(long targetTime, long startTime, long endTime, long duration, long playDuration, boolean isQuick) {
        if (PlayUtil.isProcessing() || !isShowing() || isReleased()) {
            return;
        }
        // Detection here is looked up at startTime, not targetTime.
        UiHandler.runOnUiThread(() -> applyBodyDetect(startTime));
    }

    @Override
    public void onTimelineScroll(long targetTime) {
        if (!isShowing() || isReleased()) {
            return;
        }
        boolean out = checkSegmentOutOfRange(targetTime);
        boolean select = selectSegmentAt(targetTime);
        if (select || out) {
            refreshPanel();
        }
    }

    @Override
    public void onApply() {
        restoreLastStep();
        super.onApply();
        refreshMenuState();
        reportBreastDone();
    }

    private void resetEdit() {
    }

    @Override
    public void onBack() {
        super.onBack();
        BreastEditStep step = (BreastEditStep) activity.getEditStep(9);
        applyStep(step);
        stepStacker.clear();
        refreshMenuState();
        Analytics.logEvent("boob_back", "1.4.0", "v_");
    }

    @Override
    protected void onHide() {
        super.onHide();
        adjustSb.setVisibility(View.INVISIBLE);
        setRectsVisible(false);
        updateControlVisibility();
        multiBodyIv.setSelected(false);
        multiBodyIv.setVisibility(View.INVISIBLE);
        segmentDeleteIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setOnClickListener(null);
        segmentDeleteIv.setOnClickListener(null);
        activity.showTip(false, null);
        setSegmentsVisible(EditStatus.selectedBody, false, -1);
        currentSegment = null;
        ignoreDetect = false;
        updateHasEditFlag(false);
    }

    @Override
    protected int getControlViewId() {
        return R.id.cl_breast_panel;
    }

    @Override
    protected int getStubViewId() {
        return R.id.stub_breast_panel;
    }

    @Override
    protected void onInitView() {
        adjustSb.setSeekBarListener(seekBarListener);

        initMenus();
        initControlView();
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        updateControlVisibility();
        adjustSb.setVisibility(View.VISIBLE);

        checkSeekBarPos();
        initMultiBodyClick();
        initRectSelect();
        setRectsVisible(true);
        updateGuidelines();
        applyBodyDetect(editPlayer.getPlayTime());

        setSegmentsVisible(EditStatus.selectedBody, true, -1);
        selectSegmentAt(getCurrentTime());
        refreshPanel();

        segmentAddIv.setOnClickListener(addClickListener);
        segmentDeleteIv.setOnClickListener(deleteClickListener);

        pushCurrentStep();
        updateStepButtons();
        refreshUi(true);
        updateHasEditFlag(true);

        if (selectedMenu == null) {
            menuAdapter.selectItem(0);
        }
        Analytics.logEvent("boob_enter", "1.4.0", "v_");
    }

    @Override
    public void onSegmentTimeChanged(int segmentId, long startTime, long endTime) {
        if (currentSegment != null && currentSegment.id == segmentId) {
            currentSegment.startTime = startTime;
            currentSegment.endTime = endTime;
            checkSegmentTime();
            pushEditStep();
        }
    }

    @Override
    public void onSegmentSelected(int segmentId) {
        currentSegment = SegmentPool.getInstance().findBreastSegment(segmentId);
        checkSegmentTime();
        refreshPanel();
    }

    /**
     * Start is 0 when the selected body has no segments, otherwise the timeline time; end is the
     * next segment's start or the video duration. Example: time 3000000, next segment at 3050000
     * gives a span of 50000, under the 100000 minimum, so a tip is shown and false returned. With
     * no segments, the new one covers 0 to the duration. If start falls inside an existing
     * segment, the new one starts as that segment's instanceCopy(false).
     */
    private boolean addSegment() {
        long start;
        if (isEmpty(SegmentPool.getInstance().findBreastSegmentsId(EditStatus.selectedBody))) {
            start = 0;
        } else {
            start = activity.getTimeline().getCurrentTime();
        }
        long duration = editPlayer.getDuration();
        long end = duration;
        EditSegment<BreastEditInfo> next = SegmentPool.getInstance().findNextBreastSegment(start, EditStatus.selectedBody);
        if (next != null) {
            end = next.startTime;
        }
        // Spans shorter than 100000 time units are rejected; the tip text is formatted with 0.1.
        if (end - start < 100000.0F) {
            ToastUtil.show(String.format(getString(R.string.add_segment_short_tip), 0.1f));
            return false;
        }
        EditSegment<BreastEditInfo> oldSegment = SegmentPool.getInstance().findContainTimeBreastSegment(start, EditStatus.selectedBody);
        EditSegment<BreastEditInfo> newSegment;
        if (oldSegment != null) {
            newSegment = oldSegment.instanceCopy(false);
            newSegment.startTime = start;
            newSegment.endTime = end;
        } else {
            newSegment = new EditSegment<>();
            newSegment.startTime = start;
            newSegment.endTime = end;
            BreastEditInfo editInfo = new BreastEditInfo();
            editInfo.targetIndex = EditStatus.selectedBody;
            newSegment.editInfo = editInfo;
        }
        // The segment is added to the pool before its id is passed to the timeline.
        SegmentPool.getInstance().addBreastSegment(newSegment);
        activity.getTimeline().addSegment(newSegment.id, newSegment.startTime, newSegment.endTime, duration, true);
        currentSegment = newSegment;
        // Stores the handle's current position in the new segment so a manual edit starts where
        // the handle is.
        saveManualPos();
        return true;
    }

    /**
     * Keeps the BreastPos and also stores it normalised to the control size; x and radius are
     * divided by the width, y by the height. Example: width 1080, height 1440, centre (540, 720)
     * and radius 108 give 0.5, 0.5 and 0.1.
     */
    final void saveManualPos() {
        if (currentSegment == null) {
            return;
        }
        BreastEditInfo breastEditInfo = currentSegment.editInfo;
        BreastEditInfo.ManualBreastInfo manualBreastInfo = breastEditInfo.getLastManualBreastInfo();
        BreastControlView.BreastPos breastPos = breastControlView.getCurrentPos();
        manualBreastInfo.breastPos = breastPos;
        manualBreastInfo.centerX = breastPos.getCenterX() / breastControlView.getSizeWidth();
        manualBreastInfo.centerY = breastPos.getCenterY() / breastControlView.getSizeHeight();
        manualBreastInfo.radius = breastPos.getRadius() / breastControlView.getSizeWidth();
    }

    /**
     * Runs only when the activity shows its guide and this panel has not done so yet; the
     * measurement waits 400 ms and is skipped if the panel was released meanwhile.
     */
    private void checkSeekBarPos() {
        if (activity.showGuide && !this.hasShownTip) {
            this.hasShownTip = true;
            activity.setGuideShowing(true);
            adjustSb.postDelayed(() -> {
                if (isReleased()) {
                    return;
                }
                int[] location = new int[2];
                adjustSb.getLocationOnScreen(location);
                // A rect spanning the screen width over the bar's row gives a centre x, points 5
                // dp and 25 dp below its top, and a y 4 dp above its centre.
                RectF rectF = new RectF(0, location[1], ScreenUtil.getScreenWidth(), location[1] + adjustSb.getHeight());
                float lineX = rectF.centerX();
                float lineStartY = rectF.top + ScreenUtil.dp2px(5);
                float lineEndY = rectF.top + ScreenUtil.dp2px(25);
                float bubbleCenterY = rectF.top + rectF.height() / 2f - ScreenUtil.dp2px(4);


            }, 400);
        }
    }

    /**
     * Created once, starts GONE and fills controlLayout; controlLayout's size at this moment
     * becomes its size params.
     */
    private void initControlView() {
        if (breastControlView == null) {
            breastControlView = new BreastControlView(activity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            breastControlView.setVisibility(View.GONE);
            controlLayout.addView(breastControlView, layoutParams);
            breastControlView.setSizeParams(controlLayout.getWidth(), controlLayout.getHeight());
            breastControlView.setControlListener(controlListener);
        }
    }

    /**
     * Toggles body-picking mode. Selecting stops playback, prepares editing and re-checks
     * detection; deselecting clears the rects and the tip. Both paths refresh guidelines, which
     * stay hidden while selected. Bumping the click counter cancels a pending delayClickMultiBody.
     */
    private void initMultiBodyClick() {
        multiBodyIv.setOnClickListener(v -> {
            ++multiBodyClickCount;
            ignoreDetect = false;
            boolean selected = multiBodyIv.isSelected();
            if (!selected) {
                multiBodyIv.setSelected(true);
                activity.stopVideo();
                activity.prepareEdit();
                applyBodyDetect(editPlayer.getPlayTime());
                resetEdit();
                updateGuidelines();
            } else {
                multiBodyIv.setSelected(false);
                activity.getMultiBodyView().setRects(null);
                activity.showTip(false, null);
                updateGuidelines();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRectSelect() {
        activity.getMultiBodyView().setRectSelectListener(index -> {
            ignoreDetect = false;
            activity.showTip(false, null);
            delayClickMultiBody();
            if (index < 0) {
                return;
            }
            if (EditStatus.selectedBody == index) {
                return;
            }
            activity.stopVideo();
            setSegmentsVisible(EditStatus.selectedBody, false, -1);
            setSegmentsVisible(index, true, -1);
            EditStatus.selectedBody = index;
            currentSegment = null;
            activity.getMultiBodyView().setSelectRect(index);
            selectSegmentAt(getCurrentTime());
            refreshPanel();
            pushEditStep();
        });
    }

    final void refreshMenuState() {
        refreshUi(false);
    }

    /**
     * Returns true only when a segment of the selected body contains the time and differs from the
     * current one; the timeline highlight moves with it. When no segment contains the time, the
     * current one is kept; dropping it is left to checkSegmentOutOfRange.
     */
    final boolean selectSegmentAt(long targetTime) {
        EditSegment<BreastEditInfo> segment = SegmentPool.getInstance().findContainTimeBreastSegment(targetTime, EditStatus.selectedBody);
        if (segment != null && segment != currentSegment) {
            if (currentSegment != null) {
                activity.getTimeline().setSegmentSelected(currentSegment.id, false);
            }
            currentSegment = segment;
            activity.getTimeline().setSegmentSelected(currentSegment.id, true);
            return true;
        }
        return false;
    }

    /**
     * Seek bar, delete button and handle position are refreshed from currentSegment in that order.
     */
    final void refreshPanel() {
        updateSeekBar();
        updateDeleteButton();
        seekToSegmentPos();
    }

    /**
     * Example: calls at 0 ms and 300 ms capture tokens 1 and 2; at 500 ms the first task sees
     * counter 2 and does nothing, at 800 ms the second clears the rects and tip.
     */
    private void delayHideMultiBody() {
        final int delayClickIndex = ++multiBodyHideCount;
        UiHandler.postDelayed(() -> {
            if (isShowing() && !isReleased() && delayClickIndex == multiBodyHideCount) {
                multiBodyIv.setSelected(false);
                activity.showMultiBodyTip(false, null);
                activity.getMultiBodyView().setRects(null);
                updateGuidelines();
            }
        }, 500);
    }

    private void applyBodyDetect(long targetTime) {
        if (ignoreDetect) {
            return;
        }
        float[] rectArray = DetectData.bodyInfo.get(targetTime);
        showBodyTip(rectArray);
    }

    /**
     * Null info does not count as no body; a first element of 0 does. The tip shows only with the
     * auto menu selected, and the first time it shows the menu at index 1, the manual one, is
     * selected.
     */
    private void showBodyTip(float[] info) {
        boolean noBody = info != null && info[0] == 0;
        final boolean show = noBody && selectedMenu != null && selectedMenu.id == 100;
        activity.showTip(show, getString(R.string.no_body_tip));
        if (show && firstShow) {
            firstShow = false;
            menuAdapter.selectItem(1);
        }
    }

    /**
     * Pushes the activity's stored type 9 step itself, not a copy, as the base of the local stack.
     */
    private void pushCurrentStep() {
        BreastEditStep breastEditStep = (BreastEditStep) activity.getEditStep(9);
        stepStacker.push(breastEditStep);
    }

    /**
     * Shares the counter with the multi-body click handler, so a real click within 500 ms cancels
     * this simulated one.
     */
    private void delayClickMultiBody() {
        final int delayClickIndex = ++multiBodyClickCount;
        UiHandler.postDelayed(() -> {
            if (isShowing() && !isReleased() && delayClickIndex == multiBodyClickCount) {
                multiBodyIv.callOnClick();
            }
        }, 500);
    }

    /**
     * The top of the local stack goes to the activity unless it is already the activity's current
     * step. Example: entering and applying without edits leaves the pushed base step on top, so
     * nothing is added.
     */
    private void restoreLastStep() {
        final EditStep curStep = stepStacker.peekCurrent();
        stepStacker.clear();
        if (curStep == null) {
            return;
        }
        if (curStep == activity.getEditStep(9)) {
            return;
        }
        activity.addEditStep(curStep);
    }

    /**
     * Snapshots every segment of every body, not just the selected one, each through
     * instanceCopy(true) rather than by reference, together with the selected body index.
     */
    final void pushEditStep() {
        List<EditSegment<BreastEditInfo>> poolSegments = SegmentPool.getInstance().getBreastSegmentList();
        List<EditSegment<BreastEditInfo>> segments = new ArrayList<>(poolSegments.size());
        for (EditSegment<BreastEditInfo> segment : poolSegments) {
            EditSegment<BreastEditInfo> newSegment = segment.instanceCopy(true);
            segments.add(newSegment);
        }
        BreastEditStep step = new BreastEditStep(9, segments, EditStatus.selectedBody);
        stepStacker.push(step);
        updateStepButtons();
    }

    /**
     * Guidelines show only when the seek bar is idle, body picking is off, and the video is
     * neither playing nor seeking; the null checks cover calls made before onInitView.
     */
    final void updateGuidelines() {
        if (breastControlView == null || adjustSb == null) {
            return;
        }
        boolean show = !adjustSb.isAdjusting() && !multiBodyIv.isSelected() && !activity.isPlaying() && !activity.isSeeking();
        breastControlView.setShowGuidelines(show);
    }

    /**
     * The handle is shown only for the manual menu while the panel is showing.
     */
    private void updateControlVisibility() {
        if (breastControlView == null) {
            return;
        }
        boolean visible = isShowing() && selectedMenu != null && selectedMenu.id == 101;
        breastControlView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Non-pro menus are cleared. A pro menu with id 100 is marked used when any segment of any
     * body has a non-zero auto intensity; other pro ids stay false because the switch handles only
     * 100. Returns whether any menu is marked; a null menu list gives false.
     */
    private boolean checkUsedPro() {
        if (menuList == null) {
            return false;
        }
        List<EditSegment<BreastEditInfo>> segments = SegmentPool.getInstance().getBreastSegmentList();
        boolean used = false;
        for (MenuBean menuBean : menuList) {
            if (!menuBean.pro) {
                menuBean.usedPro = false;
                continue;
            }
            menuBean.usedPro = false;
            for (EditSegment<BreastEditInfo> segment : segments) {
                switch (menuBean.id) {
                    case 100:
                        menuBean.usedPro = segment.editInfo.autoBreastIntensity != 0;
                        break;
                }
                if (menuBean.usedPro) {
                    break;
                }
            }
            used = used || menuBean.usedPro;
        }
        return used;
    }

    /**
     * Same auto intensity test, run on the activity's stored step rather than the live pool,
     * skipping null segments.
     */
    private boolean hasAutoIntensityInStep() {
        BreastEditStep step = (BreastEditStep) activity.getEditStep(9);
        if (step == null || step.segments == null) {
            return false;
        }
        boolean hasAutoIntensity = false;
        for (EditSegment<BreastEditInfo> segment : step.segments) {
            if (segment == null || segment.editInfo == null) {
                continue;
            }
            hasAutoIntensity = segment.editInfo.autoBreastIntensity != 0;
            if (hasAutoIntensity) {
                break;
            }
        }
        return hasAutoIntensity;
    }

    private void updateSaveStatus() {
        canSave = hasAutoIntensityInStep() && !FaceDetectUtil.isUnlocked();
        activity.updateProState(8, canSave, isShowing(), false);
    }

    /**
     * Without a segment only visibility is refreshed. A manual info with no stored position adopts
     * a copy of the handle's current one, so later edits change that copy; the handle is then
     * moved to it.
     */
    private void seekToSegmentPos() {
        if (currentSegment == null) {
            updateControlVisibility();
            return;
        }
        BreastEditInfo breast = currentSegment.editInfo;
        BreastEditInfo.ManualBreastInfo manualBreastInfo = breast.getLastManualBreastInfo();
        BreastControlView.BreastPos breastPos = manualBreastInfo.breastPos;
        if (breastPos == null && breastControlView.getCurrentPos() != null) {
            breastPos = breastControlView.getCurrentPos().instanceCopy();
            manualBreastInfo.breastPos = breastPos;
        }
        breastControlView.setPos(breastPos);
        updateControlVisibility();
    }

    /**
     * Moves the timeline playhead inside the current segment when the time lies outside it.
     */
    private void checkSegmentTime() {
        if (currentSegment == null || editPlayer == null) {
            return;
        }
        long time = activity.getTimeline().getCurrentTime();
        boolean within = currentSegment.timeWithin(time);
        if (!within) {
            activity.getTimeline().moveTimeInto(time, currentSegment.startTime, currentSegment.endTime);
        }
    }

    /**
     * Returns true when the current segment no longer contains the time and was deselected and
     * dropped.
     */
    private boolean checkSegmentOutOfRange(long time) {
        if (currentSegment == null) {
            return false;
        }
        if (!currentSegment.timeWithin(time)) {
            activity.getTimeline().setSegmentSelected(currentSegment.id, false);
            currentSegment = null;
            return true;
        }
        return false;
    }

    /**
     * Every call here passes -1 as except.
     */
    private void setSegmentsVisible(int person, boolean visible, int except) {
        List<Integer> segmentsIds = SegmentPool.getInstance().findBreastSegmentsId(person);
        activity.getTimeline().setSegmentsVisible(segmentsIds, visible, except);
    }

    /**
     * Writes the value to the auto intensity or to the last manual info, depending on the menu,
     * then asks for a render; without a menu, segment or player nothing changes.
     */
    private void setIntensity(float value) {
        if (selectedMenu == null || currentSegment == null || editPlayer == null) {
            return;
        }
        BreastEditInfo adjustInfo = currentSegment.editInfo;
        switch (selectedMenu.id) {
            case 100:
                adjustInfo.autoBreastIntensity = value;
                break;
            case 101:
                BreastEditInfo.ManualBreastInfo lastManualInfo = adjustInfo.getLastManualBreastInfo();
                lastManualInfo.intensity = value;
                break;
        }
        requestRender();
    }

    /**
     * Clears currentSegment if it is the deleted one before the timeline entry goes, and refreshes
     * only while shown.
     */
    private void deleteSegment(int id) {
        SegmentPool.getInstance().deleteBreastSegment(id);
        if (currentSegment != null && currentSegment.id == id) {
            currentSegment = null;
        }
        activity.getTimeline().deleteSegment(id);
        if (isShowing()) {
            refreshPanel();
        }
    }

    private void updateDeleteButton() {
        segmentDeleteIv.setEnabled(currentSegment != null);
    }

    /**
     * useDefault forces the effect on and returns false. Otherwise a segment counts when its auto
     * intensity or any manual intensity is non-zero, and the scan stops at the first such segment.
     * Example: A with auto 0 and manual [0], then B with auto 0.4: A gives false, B true, so the
     * effect is enabled and true is returned.
     */
    private boolean updateHasEditFlag(boolean useDefault) {
        boolean hasEdit;
        if (useDefault) {
            hasEdit = true;
            editPlayer.getRenderer().setBreastEnabled(hasEdit);
            return false;
        }
        hasEdit = false;
        List<EditSegment<BreastEditInfo>> allSegments = SegmentPool.getInstance().getBreastSegmentList();
        for (EditSegment<BreastEditInfo> segment : allSegments) {
            if (segment.editInfo == null) {
                continue;
            }
            hasEdit = segment.editInfo.autoBreastIntensity != 0;
            for (BreastEditInfo.ManualBreastInfo manualBreastInfo : segment.editInfo.manualBreastInfos) {
                if (manualBreastInfo.intensity != 0) {
                    hasEdit = true;
                }
            }
            if (hasEdit) {
                break;
            }
        }
        editPlayer.getRenderer().setBreastEnabled(hasEdit);
        return true;
    }

    /**
     * The pool gets a copy while the timeline uses the step segment's id and times; it is shown
     * only for the selected body while the panel is showing.
     */
    private void addSegmentCopy(EditSegment<BreastEditInfo> segment) {
        SegmentPool.getInstance().addBreastSegment(segment.instanceCopy(true));
        boolean show = segment.editInfo.targetIndex == EditStatus.selectedBody && isShowing();
        activity.getTimeline().addSegment(segment.id, segment.startTime, segment.endTime, editPlayer.getDuration(), show, false);
        if (isShowing()) {
            updateControlVisibility();
            updateDeleteButton();
        }
    }

    /**
     * Keeps the pool's object and copies the intensities and times from the step into it; the
     * handle and seek bar follow only when it is the current segment.
     */
    private void updateSegment(EditSegment<BreastEditInfo> segment) {
        EditSegment<BreastEditInfo> originSegment = SegmentPool.getInstance().findBreastSegment(segment.id);
        BreastEditInfo originInfo = originSegment.editInfo;
        originInfo.changeIntensity(segment.editInfo);
        originSegment.startTime = segment.startTime;
        originSegment.endTime = segment.endTime;
        if (currentSegment != null && segment.id == currentSegment.id) {
            seekToSegmentPos();
            updateSeekBar();
        }
        activity.getTimeline().updateSegment(segment.id, segment.startTime, segment.endTime);
    }

    /**
     * Switches body first. A null step or null segment list deletes every segment. Otherwise ids
     * found in both are updated, ids only in the step are added and ids only in the pool are
     * deleted; example: pool {1, 2} and step {2, 3} update 2, add 3 and delete 1. The id list is
     * read before adding, so new ids escape the delete loop.
     */
    private void applyStep(BreastEditStep targetStep) {
        switchBodyForStep(targetStep);
        List<Integer> segmentIds = SegmentPool.getInstance().findBreastSegmentsId();
        if (targetStep == null || targetStep.segments == null) {
            for (int segmentId : segmentIds) {
                deleteSegment(segmentId);
            }
            updateHasEditFlag(isShowing());
            requestRender();
            return;
        }
        List<EditSegment<BreastEditInfo>> segments = targetStep.segments;
        for (EditSegment<BreastEditInfo> segment : segments) {
            boolean match = false;
            for (Integer id : segmentIds) {
                if (segment.id == id) {
                    match = true;
                    updateSegment(segment);
                    break;
                }
            }
            if (!match) {
                addSegmentCopy(segment);
            }
        }
        for (Integer id : segmentIds) {
            if (!targetStep.isExistId(id)) {
                deleteSegment(id);
            }
        }
        // While shown the effect stays forced on; when hidden it is recomputed from the segments.
        updateHasEditFlag(isShowing());
        requestRender();
    }

    /**
     * A null step means body 0. When hidden only the static index changes. When shown, playback
     * stops, segment visibility moves to the target body, and a 1-based body tip appears (target 0
     * shows 1) that delayHideMultiBody clears after 500 ms.
     */
    private void switchBodyForStep(BreastEditStep targetStep) {
        int target = 0;
        if (targetStep != null) {
            target = targetStep.person;
        }
        if (target == EditStatus.selectedBody) {
            return;
        }
        if (!isShowing()) {
            EditStatus.selectedBody = target;
            return;
        }
        activity.stopVideo();
        activity.prepareEdit();
        setSegmentsVisible(EditStatus.selectedBody, false, -1);
        setSegmentsVisible(target, true, -1);
        EditStatus.selectedBody = target;
        multiBodyIv.setSelected(true);
        applyBodyDetect(editPlayer.getPlayTime());

        String person = String.format(getString(R.string.switch_body), (target + 1));
        activity.showMultiBodyTip(true, person);

        currentSegment = null;
        delayHideMultiBody();
    }

    /**
     * Progress is intensity times the bar's absolute max over 2, truncated. Example: max 100 and
     * intensity 0.5 give 25, and intensity 2 gives 100. Without a segment it shows 0.
     */
    final void updateSeekBar() {
        if (selectedMenu == null) {
            adjustSb.setVisibility(View.INVISIBLE);
            return;
        }
        adjustSb.setVisibility(View.VISIBLE);
        if (currentSegment == null) {
            adjustSb.setProgress(0);
            return;
        }
        switch (selectedMenu.id) {
            case 100:
                float autoIntensity = currentSegment.editInfo.autoBreastIntensity;
                adjustSb.setProgress((int) (autoIntensity * adjustSb.getAbsoluteMax() / 2.0f));
                break;
            case 101:
                BreastEditInfo editInfo = currentSegment.editInfo;
                BreastEditInfo.ManualBreastInfo manualBreastInfo = editInfo.getLastManualBreastInfo();
                float manualIntensity = manualBreastInfo.intensity;
                adjustSb.setProgress((int) (manualIntensity * adjustSb.getAbsoluteMax() / 2.0f));
                break;
        }
    }

    /**
     * The confirm action is handled by a separate listener class that receives this panel.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(activity);
            deleteDialog.setLayout(R.layout.dialog_delete);
            deleteDialog.setConfirmListener(new DeleteDialogListener2(this));
        }
        deleteDialog.show();
    }

    /**
     * Index 0 is auto (id 100) and index 1 manual (id 101), matching selectItem(0) in onEnter and
     * selectItem(1) in showBodyTip.
     */
    private void initMenus() {
        menuList = new ArrayList<>(2);
        MenuBean autoBreastMenu = new MenuBean(100, getString(R.string.menu_breast_auto),
                R.drawable.selector_breast_menu, true, "auto");
        menuList.add(autoBreastMenu);
        MenuBean manualBreastMenu = new MenuBean(101, getString(R.string.menu_breast_manual),
                R.drawable.selector_breast_manual_menu, false, "manual");
        menuList.add(manualBreastMenu);
        menuAdapter = new MenuAdapter();
        menuAdapter.setItemWidth(ScreenUtil.dp2px(52));
        menuAdapter.setIconSize(33);
        menuAdapter.setItemSpacing(6);
        menuAdapter.setShowSelect(true);
        menuAdapter.setData(menuList);
        menuAdapter.setItemSelectListener(menuListener);
        menusRv.setLayoutManager(new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL));
        ((SimpleItemAnimator) menusRv.getItemAnimator()).setSupportsChangeAnimations(false);
        menusRv.setAdapter(menuAdapter);
    }

    @Override
    public void onCompareTouch(MotionEvent event) {
        if (editPlayer == null) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editPlayer.getRenderer().setShowOriginal(true);
            updateGuidelines();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            editPlayer.getRenderer().setShowOriginal(false);
            updateGuidelines();
        }
    }

    @Override
    public boolean isAutoMenuActive() {
        return (selectedMenu == null || selectedMenu.id == 100)
                && (!multiBodyIv.isShown() || !multiBodyIv.isSelected());
    }

    @Override
    public boolean hasDetectData(long targetTime) {
        boolean valid = !isShowing() || DetectData.bodyInfo.get(targetTime) != null;
        return valid;
    }

    /**
     * Counts segments per body index 0 to 2 and skips higher ones. Auto and manual done events are
     * logged once each; in model mode the event is for the type first seen in that segment, and
     * manual wins when both appear first in the same segment. Example: body 0 auto, body 1 manual
     * give counts [1, 1, 0], and the extra event is logged.
     */
    private void reportBreastDone() {
        Analytics.logEvent("boob_done", "1.4.0", "v_");
        List<EditSegment<BreastEditInfo>> segments = SegmentPool.getInstance().getBreastSegmentList();
        int[] pops = new int[3];
        List<Integer> usedTypes = new ArrayList<>(3);
        boolean hasUnlock = false;
        for (EditSegment<BreastEditInfo> segment : segments) {
            if (segment.editInfo.targetIndex > 2) {
                continue;
            }
            pops[segment.editInfo.targetIndex]++;
            String eventName = null;
            if (!usedTypes.contains(100) && segment.editInfo.autoBreastIntensity != 0) {
                Analytics.logEvent(String.format("boob_%s_done", "auto"), "1.4.0", "v_");
                eventName = String.format("model_boob_%s_done", "auto");
                usedTypes.add(100);
            }
            if (!usedTypes.contains(101) && segment.editInfo.useManual()) {
                Analytics.logEvent(String.format("boob_%s_done", "manual"), "1.4.0", "v_");
                eventName = String.format("model_boob_%s_done", "manual");
                usedTypes.add(101);
            }
            if (activity.modelMode && eventName != null) {
                Analytics.logEvent(eventName, "1.4.0", "v_");
            }
        }
        for (int pop : pops) {
            if (pop != 0) {
                hasUnlock = true;
            }
        }
        if (hasUnlock) {
            Analytics.logEvent("boob_donewithedit", "1.4.0", "v_");
        }
    }

    @Override
    public void addPayPageEvents(List<String> fileNames, List<String> unlockFileNames, boolean download) {
        String nameFormat = download ? "paypage_%s" : "paypage_pop_%s";
        String unlockNameFormat = download ? "paypage_%s_unlock" : "paypage_pop_%s_unlock";
        boolean useAuto = false;
        for (EditSegment<BreastEditInfo> segment : SegmentPool.getInstance().getBreastSegmentList()) {
            if (segment.editInfo == null) {
                continue;
            }
            useAuto = segment.editInfo.autoBreastIntensity != 0;
            if (useAuto) {
                break;
            }
        }
        if (useAuto) {
            fileNames.add(String.format(nameFormat, "boob_auto"));
            unlockFileNames.add(String.format(unlockNameFormat, "boob_auto"));
        }
    }

    @Override
    public void onCancel() {
        if (isInitialized()) {
            refreshMenuState();
        }
    }

    private void updateStepButtons() {
        activity.updateUndoRedo(stepStacker.hasPrev(), stepStacker.hasNext());
    }

    /**
     * Recomputes the usedPro flags and canSave from the live pool; the menu list is redrawn only
     * while shown.
     */
    private void refreshUi(boolean currentStep) {
        canSave = checkUsedPro() && !FaceDetectUtil.isUnlocked();
        activity.updateProState(8, canSave, isShowing(), currentStep);
        if (menuAdapter != null && isShowing()) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hiding also clears the rects; face mode is switched off either way.
     */
    private void setRectsVisible(boolean visible) {
        activity.getMultiBodyView().setVisibility(visible ? (View.VISIBLE) : (View.GONE));
        activity.getMultiBodyView().setFace(false);
        if (!visible) {
            activity.getMultiBodyView().setRects(null);
        }
    }

    @Override
    public void onUndo(EditStep previous, EditStep next) {
        if (isShowing()) {
            BreastEditStep breastEditStep = (BreastEditStep) stepStacker.prev();
            applyStep(breastEditStep);
            long time = getCurrentTime();
            checkSegmentOutOfRange(time);
            selectSegmentAt(time);
            updateStepButtons();
            refreshMenuState();
            refreshPanel();
            return;
        }
        boolean curBreast = previous != null && previous.editType == 9;
        boolean pre = next == null || next.editType == 9;
        if (curBreast & pre) {
            applyStep((BreastEditStep) next);
            refreshMenuState();
        }
    }

    @Override
    public void onRedo(EditStep step) {
        if (step != null && step.editType != 9) {
            return;
        }
        if (isShowing()) {
            BreastEditStep breastEditStep = (BreastEditStep) stepStacker.next();
            applyStep(breastEditStep);
            long time = getCurrentTime();
            checkSegmentOutOfRange(time);
            selectSegmentAt(time);
            updateStepButtons();
            refreshMenuState();
            refreshPanel();
            return;
        }
        applyStep((BreastEditStep) step);
        refreshMenuState();
    }

    @Override
    public void onReset() {
        if (multiBodyIv.isSelected()) {
            multiBodyIv.callOnClick();
        }
    }

    @Override
    public void onPanelShow() {
        super.onPanelShow();
        updateSaveStatus();
    }

    @Override
    public void trackSave() {
        if (!isInitialized()) {
            return;
        }
        List<EditSegment<BreastEditInfo>> segments = SegmentPool.getInstance().getBreastSegmentList();
        boolean useEdit = false;
        boolean useAuto = false;
        boolean useManual = false;
        for (EditSegment<BreastEditInfo> segment : segments) {
            if (segment.editInfo == null) {
                continue;
            }
            if (segment.editInfo.autoBreastIntensity != 0) {
                useAuto = true;
                useEdit = true;
            }
            for (BreastEditInfo.ManualBreastInfo manualBreastInfo : segment.editInfo.manualBreastInfos) {
                if (manualBreastInfo.intensity != 0) {
                    useManual = true;
                    useEdit = true;
                }
            }
            if (useEdit && useAuto && useManual) {
                break;
            }
        }
        if (useAuto) {
            Analytics.logEvent("savewith_boob_auto", "1.4.0", "v_");
        }
        if (useManual) {
            Analytics.logEvent("savewith_boob_manual", "1.4.0", "v_");
        }
        if (useEdit) {
            Analytics.logEvent("savewith_boob", "1.4.0", "v_");
        }
    }

}
