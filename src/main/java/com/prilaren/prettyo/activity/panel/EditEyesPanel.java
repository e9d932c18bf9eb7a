/*
 * Eye retouching panel of the video editor. The user picks one of four eye effects (brighten,
 * detail, whiten, color) from a horizontal menu and sets its strength with the seek bar, per time
 * segment and per face. Segments live in the shared SegmentPool and appear as views on the
 * activity's timeline. currentSegment, chosen from the playhead time and EditStatus.selectedFace,
 * is the segment the seek bar edits. Each change is deep-copied into an EyesEditStep on a
 * panel-local StepStacker; undo and redo walk that stack, and applyStep makes the pool and
 * timeline match a snapshot. On done only the top step is handed to the activity, and on cancel
 * the activity's last eyes step is applied again.
 */
package com.prilaren.prettyo.activity.panel;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.common.core.face.FaceInfoUtil;
import app.common.core.dialog.ConfirmDialog;
import app.common.core.analytics.Analytics;
import com.welnolix.perfectme.util.ScreenUtil;
import app.common.core.util.UiHandler;
import app.util6.ToastUtil;
import app.common.core.util.PlayUtil;
import app.common.core.util.FaceRectUtil;
import app.common.core.util.FaceDetectUtil;

import butterknife.BindView;

import com.welnolix.perfectme.R;
import com.prilaren.album.view.SmartRecyclerView;
import com.prilaren.album.view.SmoothLinearLayoutManager;
import com.prilaren.prettyo.activity.VideoEditActivity;
import com.prilaren.prettyo.adapter.BaseAdapter;
import com.prilaren.prettyo.adapter.MenuAdapter;
import com.prilaren.prettyo.bean.MenuBean;
import com.prilaren.prettyo.model.DetectData;
import com.prilaren.prettyo.model.edit.EditSegment;
import com.prilaren.prettyo.model.edit.EditStatus;
import com.prilaren.prettyo.model.edit.EditStep;
import com.prilaren.prettyo.model.edit.EyesEditInfo;
import com.prilaren.prettyo.model.edit.EyesEditStep;
import com.prilaren.prettyo.model.edit.SegmentPool;
import com.prilaren.prettyo.model.edit.StepStacker;
import com.prilaren.prettyo.view.AdjustSeekBar;

import java.util.ArrayList;
import java.util.List;

public class EditEyesPanel extends EditSeekBarPanel {

    @BindView(R.id.rv_eyes_menus)
    SmartRecyclerView menusRv;
    @BindView(R.id.iv_segment_delete)
    ImageView segmentDeleteIv;
    @BindView(R.id.iv_segment_add)
    ImageView segmentAddIv;
    @BindView(R.id.iv_multi_face)
    ImageView multiFaceIv;

    /**
     * Raised on every multi-face click and by scheduleMultiFaceClick. A delayed task compares the
     * value it captured with this one to learn whether a newer click happened in the meantime.
     */
    private int multiFaceClicks;
    /**
     * Same counter scheme as multiFaceClicks, but for the delayed reset in scheduleMultiFaceReset.
     */
    private int faceResetClicks;

    /**
     * Panel-local undo history. onShowPanel seeds it with the activity's current eyes step, and
     * onDone and onCancel clear it.
     */
    private StepStacker stepStacker = new StepStacker();

    private MenuAdapter menuAdapter;
    private List<MenuBean> menuBeans;
    /**
     * Menu whose intensity the seek bar shows and edits. It is null until the first selection, and
     * onShowPanel then selects position 0.
     */
    private MenuBean selectedMenu;

    private ConfirmDialog deleteDialog;

    /**
     * Segment of the selected face that the seek bar writes into. It is null when no segment of
     * that face is selected, for example after hiding, a face switch or a deletion.
     */
    EditSegment<EyesEditInfo> currentSegment;
    /**
     * Set once autoDetectFaces has zoomed to a face, so that zoom happens at most once per panel
     * instance.
     */
    private boolean facesAutoDetected;
    /**
     * While true, detectFaceAt does nothing. It is reset to false on hide, on a multi-face click
     * and on a face-rect tap.
     */
    private boolean faceSearchDone;
    /**
     * True when segments use whiten or color and FaceDetectUtil reports them as not unlocked.
     * refreshProMenus and refreshToolbar recompute it, and isUsedPro returns it.
     */
    private boolean hasProEdit;

    /**
     * Stores the chosen menu, logs its analytics event, then reloads the seek bar with
     * currentSegment's intensity for that effect.
     */
    private BaseAdapter.ItemSelectListener<MenuBean> menuSelectListener = (position, menu, isSelected) -> {
        selectedMenu = menu;

        Analytics.logEvent("eyes_" + menu.innerName, "1.4.0", "v_");

        if (activity.modelMode) {
            Analytics.logEvent("model_" + menu.innerName, "1.4.0", "v_");
        }

        updateSeekBar();

        return true;
    };

    private AdjustSeekBar.OnSeekBarChangedListener seekBarListener = new EyesSeekBarListener(this);

    /**
     * Does nothing without a player. When addSegment succeeds, the new segment is already current,
     * so updateDeleteButton enables delete and loads its intensities into the seek bar.
     */
    private View.OnClickListener addSegmentClickListener = view -> {
        if (editPlayer == null) {
            return;
        }
        UiHandler.postDelayed(() -> {
            if (!isLocked()) {
                if (!isShowing()) {
                    return;
                }
            }
        }, 500);
        if (addSegment()) {
            updateDeleteButton();
        }
    };

    /**
     * Only acts when a segment is selected. Playback is stopped before the confirmation dialog
     * opens.
     */
    private View.OnClickListener deleteSegmentClickListener = view -> {
        if (currentSegment == null) {
            return;
        }
        activity.stopVideo();
        showDeleteDialog();
    };

    public EditEyesPanel(VideoEditActivity activity) {
        super(activity);
    }

    @Override
    protected int getPanelLayoutId() {
        return R.id.cl_eyes_panel;
    }

    @Override
    protected int getViewStubId() {
        return R.id.stub_eyes_panel;
    }

    @Override
    protected int getSeekBarId() {
        return R.id.sb_eyes;
    }

    @Override
    public boolean isUsedPro() {
        return hasProEdit;
    }

    /**
     * Hides the face overlay and the three buttons and detaches the segment button listeners so
     * they can't fire while hidden. Also hides the selected face's segments on the timeline, drops
     * the selection, and passes false to setEditFlags so the renderer keeps only the effects some
     * segment really uses.
     */
    @Override
    protected void onHidePanel() {
        super.onHidePanel();

        setRectVisible(false);
        multiFaceIv.setSelected(false);
        multiFaceIv.setVisibility(View.INVISIBLE);
        segmentDeleteIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setOnClickListener(null);
        segmentDeleteIv.setOnClickListener(null);

        activity.showNoFaceTip(false, null);

        setFaceSegmentsEnabled(EditStatus.selectedFace, false, -1);
        currentSegment = null;
        faceSearchDone = false;

        setEditFlags(false);
    }

    @Override
    protected void onInitPanel() {
        seekBar.setSeekBarListener(seekBarListener);
        initMenus();
    }

    /**
     * Applies the activity's most recent eyes step again, which undoes the changes made in the
     * panel, then throws away the local history so nothing is forwarded.
     */
    @Override
    public void onCancel() {
        super.onCancel();
        //返回，恢复最初状态
        applyStep((EyesEditStep) activity.peekStep(12));
        stepStacker.clear();

        refreshMenus();

        Analytics.logEvent("eyes_back", "1.4.0", "v_");
    }

    /**
     * Hands the top local step to the activity's history before the base class finishes.
     */
    @Override
    public void onDone() {
        discardPendingStep();
        super.onDone();
        refreshMenus();

        reportEditDone();
    }

    @Override
    public void onVipChanged() {
        if (hasEntered()) {
            refreshMenus();
        }
    }

    @Override
    public void onProStateUpdate() {
        super.onProStateUpdate();
        refreshToolbar();
    }

    /**
     * Because of the else-if chain, each segment counts toward at most one effect, the first it
     * uses in the order brighten, detail, whiten, color. A segment with both brighten and whiten
     * only sets brighten.
     */
    @Override
    public void onSaveStatistics() {
        if (!hasEntered()) {
            return;
        }
        boolean brighten = false;
        boolean detail = false;
        boolean white = false;
        boolean color = false;
        List<EditSegment<EyesEditInfo>> segmentList = SegmentPool.getInstance().getEyesSegmentList();
        for (EditSegment<EyesEditInfo> segment : segmentList) {
            if (segment.editInfo.editBrighten()) {
                brighten = true;
            } else if (segment.editInfo.editDetail()) {
                detail = true;
            } else if (segment.editInfo.editWhiten()) {
                white = true;
            } else if (segment.editInfo.editColor()) {
                color = true;
            }
        }
        if (brighten) {
            Analytics.logEvent("savewith_eyes_brighteye", "2.0.0", "v_");
        }
        if (detail) {
            Analytics.logEvent("savewith_eyes_details", "2.0.0", "v_");
        }
        if (white) {
            Analytics.logEvent("savewith_eyes_whiten", "2.0.0", "v_");
        }
        if (color) {
            Analytics.logEvent("savewith_eyes_color", "2.0.0", "v_");
        }
        if (brighten || detail || white || color) {
            Analytics.logEvent("savewith_eyes", "2.0.0", "v_");
        }
    }

    /**
     * Order matters. The optional zoom to a face runs first, then the overlay and no-face tip for
     * the current frame. Then the selected face's segments are shown and the segment under the
     * playhead is selected. Finally the stacker is seeded with the activity's current step, so the
     * first local undo returns to the state on entry.
     */
    @Override
    protected void onShowPanel() {
        super.onShowPanel();

        autoDetectFaces();

        initMultiFaceButton();
        initRectSelectListener();

        setRectVisible(true);
        detectFaceAt(editPlayer.getCurrentPosition());

        setFaceSegmentsEnabled(EditStatus.selectedFace, true, -1);
        selectSegmentAt(getPlayheadTime());
        updateDeleteButton();

        pushCurrentEyesStep();
        updateUndoRedo();

        // Passes true so the pro state reaches the toolbar at once.
        refreshProMenus(true);

        segmentAddIv.setOnClickListener(addSegmentClickListener);
        segmentDeleteIv.setOnClickListener(deleteSegmentClickListener);

        setEditFlags(true);

        // With no menu chosen yet, the first menu (brighten, the first added in initMenus) is
        // selected.
        if (selectedMenu == null) {
            menuAdapter.selectPosition(0);
        }

        Analytics.logEvent("eyes_enter", "2.0.0", "v_");
    }

    /**
     * Goes through the click handler's deselect path, which also clears the face rects and the
     * no-face tip.
     */
    @Override
    public void closeMultiFace() {
        if (multiFaceIv.isSelected()) {
            multiFaceIv.callOnClick();
        }
    }

    /**
     * Runs only when the activity asks for automatic face detection and it hasn't run yet. Face
     * info for the current frame is turned into rects, and the view zooms to the first one. If no
     * rects come back, the flag stays false, so a later show tries again.
     */
    private void autoDetectFaces() {
        if (!activity.autoDetectFace || facesAutoDetected) {
            return;
        }
        if (editPlayer == null) {
            return;
        }
        float[] detectInfo = FaceInfoUtil.getFaceInfo(editPlayer.getCurrentPosition());
        RectF[] rectFs = FaceRectUtil.toFaceRects(detectInfo);
        if (rectFs == null) {
            return;
        }

        facesAutoDetected = true;

        zoomToFace(rectFs[0]);
    }

    private void initMultiFaceButton() {
        // Any click raises multiFaceClicks, which cancels a pending scheduleMultiFaceClick task.
        // Selecting stops playback and pauses for face choice, then refreshes the no-face tip.
        // Deselecting removes the face rects and the tip.
        multiFaceIv.setOnClickListener(view -> {
            multiFaceClicks++;
            faceSearchDone = false;

            if (!multiFaceIv.isSelected()) {
                multiFaceIv.setSelected(true);

                activity.stopVideo();
                activity.pauseForFaceSelect();
                detectFaceAt(editPlayer.getCurrentPosition());
                clearPendingFace();
            } else {
                multiFaceIv.setSelected(false);
                activity.getFaceRectView().setRects(null);
                activity.showNoFaceTip(false, null);
            }
        });
    }

    private void clearPendingFace() {

    }

    /**
     * The captured value is the counter after this increment. Suppose the counter is 3: c becomes
     * 4. If no click arrives within 500 ms, the counter is still 4 and the button is toggled. A
     * click in between raises it to 5, so the task skips. The toggle itself also raises the
     * counter.
     */
    private void scheduleMultiFaceClick() {
        int c = ++multiFaceClicks;
        UiHandler.postDelayed(() -> {
            if (isShowing()) {
                if (!isLocked()) {
                    // 期间没有新的点击
                    if (c == multiFaceClicks) {
                        multiFaceIv.callOnClick();
                    }
                }
            }
        }, 500);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRectSelectListener() {
        // Every tap on the face overlay schedules a delayed toggle of the multi-face button, even
        // a tap that hits no face (target below 0).
        activity.getFaceRectView().setRectSelectListener(target -> {
            faceSearchDone = false;
            activity.showNoFaceTip(false, null);

            scheduleMultiFaceClick();

            if (target < 0) {
                return;
            }

            int oldTarget = EditStatus.selectedFace;
            // When a different face is chosen, the old face's timeline segments are hidden and the
            // new one's shown. The global selected face is updated, and the selection is redone at
            // the playhead. A step is pushed because EyesEditStep records the selected face.
            if (oldTarget != target) {
                activity.stopVideo();
                setFaceSegmentsEnabled(oldTarget, false, -1);
                setFaceSegmentsEnabled(target, true, -1);

                EditStatus.selectedFace = target;
                currentSegment = null;

                activity.getFaceRectView().setSelectRect(target);

                selectSegmentAt(getPlayheadTime());

                updateDeleteButton();

                pushEyesStep();
            }
        });
    }

    /**
     * Builds a segment for the selected face. If that face has no segments yet, it starts at 0;
     * otherwise it starts at the playhead. It ends at the start of the face's next segment, or at
     * the video duration. The new segment is added to the pool and timeline and becomes current.
     * It returns false without adding anything when the span is too short.
     */
    private boolean addSegment() {
        long startTime = 0;
        if (!isEmptyList(SegmentPool.getInstance().findEyesSegmentsId(EditStatus.selectedFace))) {
            startTime = activity.getTimeLine().getCurrentTime();
        }

        long duration = editPlayer.getDuration();
        long endTime = duration;

        EditSegment<EyesEditInfo> nextSegment = SegmentPool.getInstance()
                .findNextEyesSegment(startTime, EditStatus.selectedFace);
        if (nextSegment != null) {
            endTime = nextSegment.startTime;
        }

        // Minimum length is 100 000 time units, which the toast shows as 0.1. Example: playhead 2
        // 000 000 and next segment at 2 050 000 give 50 000, so the add is refused.
        if (endTime - startTime < 100 * 1000) {
            ToastUtil.show(String.format(getString(R.string.add_segment_short_tip), 0.1));
            return false;
        }

        EditSegment<EyesEditInfo> nowSegment = SegmentPool.getInstance()
                .findContainTimeEyesSegment(startTime, EditStatus.selectedFace);
        EditSegment<EyesEditInfo> addSegment;
        // Inside an existing segment, the new one is a copy of it (instanceCopy(false)) with new
        // bounds. Otherwise it starts with all four intensities at zero.
        if (nowSegment != null) {
            addSegment = nowSegment.instanceCopy(false);
            addSegment.startTime = startTime;
            addSegment.endTime = endTime;
        } else {
            addSegment = new EditSegment<>();
            addSegment.startTime = startTime;
            addSegment.endTime = endTime;

            EyesEditInfo eyesEditInfo = new EyesEditInfo();
            eyesEditInfo.targetIndex = EditStatus.selectedFace;

            eyesEditInfo.brightenIntensity = 0;
            eyesEditInfo.detailIntensity = 0;
            eyesEditInfo.whitenIntensity = 0;
            eyesEditInfo.colorIntensity = 0;

            addSegment.editInfo = eyesEditInfo;
        }

        SegmentPool.getInstance().addEyesSegment(addSegment);

        activity.getTimeLine().addSegmentView(addSegment.id, addSegment.startTime, addSegment.endTime, duration, true);

        currentSegment = addSegment;

        return true;
    }

    /**
     * Hands the top local step to the activity unless there is none or it is the very object
     * already on top of the activity's stack. The second case happens when nothing changed since
     * entry, because pushCurrentEyesStep seeded the stack with that object.
     */
    private void discardPendingStep() {
        EditStep curStep = stepStacker.peekCurrent();
        stepStacker.clear();
        if (curStep == null) {
            return;
        }
        if (curStep == activity.peekStep(12)) {
            return;
        }
        activity.pushStep(curStep);
    }

    /**
     * Snapshots every eyes segment of every face with instanceCopy(true), so later edits to pool
     * segments leave the recorded step as it was. The selected face is stored too, so undo can
     * switch back to it.
     */
    final void pushEyesStep() {
        List<EditSegment<EyesEditInfo>> poolEditList = SegmentPool.getInstance().getEyesSegmentList();
        List<EditSegment<EyesEditInfo>> segmentList = new ArrayList<>(poolEditList.size());
        for (EditSegment<EyesEditInfo> segment : poolEditList) {
            segmentList.add(segment.instanceCopy(true));
        }

        EyesEditStep step = new EyesEditStep(12, segmentList, EditStatus.selectedFace);
        stepStacker.push(step);
        updateUndoRedo();
    }

    /**
     * Recomputes usedPro for each menu. Non-pro menus are always false. Menu 132 is true if any
     * pool segment whitens, and 133 if any segment colors. Returns whether any menu uses pro.
     * Returns false before initMenus has run.
     */
    private boolean refreshProState() {
        if (menuBeans == null) {
            return false;
        }
        boolean hasPro = false;

        List<EditSegment<EyesEditInfo>> segmentList = SegmentPool.getInstance().getEyesSegmentList();
        for (MenuBean menuBean : menuBeans) {
            if (!menuBean.pro) {
                menuBean.usedPro = false;
                continue;
            }
            menuBean.usedPro = false;
            for (EditSegment<EyesEditInfo> segment : segmentList) {
                if (menuBean.id == 132
                        && segment.editInfo.editWhiten()) {
                    menuBean.usedPro = true;
                    break;
                }
                if (menuBean.id == 133
                        && segment.editInfo.editColor()) {
                    menuBean.usedPro = true;
                    break;
                }
            }
            hasPro |= menuBean.usedPro;
        }
        return hasPro;
    }

    /**
     * Reads the activity's committed eyes step, not the live pool. So the toolbar reflects what
     * has been handed over, not the edits still pending in the panel.
     */
    private boolean hasWhitenOrColorEdit() {
        EyesEditStep cur = (EyesEditStep) activity.peekStep(12);
        if (cur == null || cur.segments == null) {
            return false;
        }
        for (EditSegment<EyesEditInfo> segment : cur.segments) {
            if (segment == null || segment.editInfo == null) {
                continue;
            }
            boolean hasEdit = segment.editInfo.editWhiten()
                    | segment.editInfo.editColor();
            if (hasEdit) {
                return true;
            }
        }
        return false;
    }

    /**
     * If the playhead lies outside the current segment, the timeline is asked to bring it within
     * the segment's start and end.
     */
    private void keepPlayheadInSegment() {
        if (currentSegment == null || editPlayer == null) {
            return;
        }
        long playheadTime = activity.getTimeLine().getCurrentTime();
        if (currentSegment.timeWithin(playheadTime)) {
            return;
        }
        activity.getTimeLine().limitTimeInRange(playheadTime,
                currentSegment.startTime, currentSegment.endTime);
    }

    /**
     * The dialog is built once and then reused for later deletes.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(activity);
            deleteDialog.setLayoutId(R.layout.dialog_delete);
            deleteDialog.setCallback(new EyesDeleteDialogCallback(this));
        }
        deleteDialog.show();
    }

    /**
     * The step may be null when the activity has no eyes step; applyStep treats a null step as
     * having no segments.
     */
    private void pushCurrentEyesStep() {
        EyesEditStep step = (EyesEditStep) activity.peekStep(12);
        stepStacker.push(step);
    }

    /**
     * List order sets the adapter positions. Ids 130 to 133 are the keys the seek bar, statistics
     * and pro checks use for brighten, detail, whiten and color. Only whiten and color get true as
     * the fourth argument.
     */
    private void initMenus() {
        menuBeans = new ArrayList<>(4);
        menuBeans.add(new MenuBean(130,
                getString(R.string.menu_auto_eyes_brighten),
                R.drawable.selector_eyes_auto_brighten,
                false, "brighteye")
        );
        menuBeans.add(new MenuBean(131,
                getString(R.string.menu_auto_eyes_detail),
                R.drawable.selector_eyes_auto_detail,
                false, "details")
        );
        menuBeans.add(new MenuBean(132,
                getString(R.string.menu_auto_eyes_whiten),
                R.drawable.selector_eyes_auto_whiten,
                true, "whiten")
        );
        menuBeans.add(new MenuBean(133,
                getString(R.string.menu_auto_eyes_color),
                R.drawable.selector_eyes_auto_color,
                true, "color")
        );

        menuAdapter = new MenuAdapter();
        menuAdapter.setItemWidth(ScreenUtil.dp2px(52));
        menuAdapter.setItemMargin(16);
        menuAdapter.setTextMargin(6);
        menuAdapter.setSelectMode(true);

        menuAdapter.setData(menuBeans);
        menuAdapter.setSelectListener(menuSelectListener);

        //固定按钮宽度，剩余间隔用padding平分
        float menuDx = ScreenUtil.getScreenWidth() - menuBeans.size() * ScreenUtil.dp2px(52 + 16 + 16);
        int paddingSpace = (int) (menuDx / 2.0f);
        menusRv.setPadding(paddingSpace, 0, paddingSpace, 0);

        menusRv.setLayoutManager(new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL));
        //quiet animations
        ((SimpleItemAnimator) menusRv.getItemAnimator()).setSupportsChangeAnimations(false);

        menusRv.setAdapter(menuAdapter);
    }

    /**
     * Logs the done event, then for each face with index 0 to 2 counts its segments. Higher
     * indices are skipped to stay inside the three-slot array. Each effect's event is sent once
     * across all segments, tracked in faceMenuIdList.
     */
    private void reportEditDone() {
        Analytics.logEvent("eyes_done", "1.4.0", "v_");

        List<EditSegment<EyesEditInfo>> segmentList = SegmentPool.getInstance().getEyesSegmentList();
        int[] targetIndex = new int[3];
        List<Integer> faceMenuIdList = new ArrayList<>(3);
        for (EditSegment<EyesEditInfo> segment : segmentList) {
            if (segment.editInfo.targetIndex > 2) {
                continue;
            }
            targetIndex[segment.editInfo.targetIndex]++;
            // modelStr keeps only the last effect newly found in this segment. For a first segment
            // with brighten and whiten, both eyes events are logged, but in model mode only
            // model_eyes_whiten_done is.
            String modelStr = null;
            if (!faceMenuIdList.contains(130)
                    && segment.editInfo.editBrighten()) {
                faceMenuIdList.add(130);
                modelStr = String.format("model_%s_done", "eyes_brighteye");

                Analytics.logEvent(String.format("eyes_%s_done", "brighteye"), "2.0.0", "v_");
            }
            if (!faceMenuIdList.contains(131)
                    && segment.editInfo.editDetail()) {
                faceMenuIdList.add(131);

                Analytics.logEvent(String.format("eyes_%s_done", "details"), "2.0.0", "v_");
                modelStr = String.format("model_%s_done", "eyes_details");
            }
            if (!faceMenuIdList.contains(132)
                    && segment.editInfo.editWhiten()) {
                faceMenuIdList.add(132);

                Analytics.logEvent(String.format("eyes_%s_done", "whiten"), "2.0.0", "v_");
                modelStr = String.format("model_%s_done", "eyes_whiten");
            }
            if (!faceMenuIdList.contains(133)
                    && segment.editInfo.editColor()) {
                faceMenuIdList.add(133);

                Analytics.logEvent(String.format("eyes_%s_done", "color"), "2.0.0", "v_");
                modelStr = String.format("model_%s_done", "eyes_color");
            }

            if (activity.modelMode && modelStr != null) {
                Analytics.logEvent(modelStr, "2.0.0", "v_");
            }
        }

        // True when any of the first three faces has at least one segment, whatever its
        // intensities.
        boolean donewithedit = false;
        for (int i : targetIndex) {
            if (i != 0) {
                donewithedit = true;
            }
        }
        if (donewithedit) {
            Analytics.logEvent("eyes_donewithedit", "2.0.0", "v_");
        }
    }

    final void refreshMenus() {
        refreshProMenus(false);
    }

    /**
     * Same pro rule as refreshProMenus, but based on the activity's committed step rather than the
     * pool.
     */
    private void refreshToolbar() {
        hasProEdit = hasWhitenOrColorEdit() && !FaceDetectUtil.isUnlocked();
        activity.updateProState(11, hasProEdit, isShowing(), false);
    }

    /**
     * With true, all four renderer effects are forced on so adjustments show at once while
     * editing. Otherwise an effect stays on only if some segment has that intensity above zero.
     * Segments without edit info are skipped.
     */
    private void setEditFlags(boolean forceTrue) {
        if (forceTrue) {
            editPlayer.getRenderer().setBrightenEnabled(true);
            editPlayer.getRenderer().setDetailEnabled(true);
            editPlayer.getRenderer().setWhitenEnabled(true);
            editPlayer.getRenderer().setColorEnabled(true);
            return;
        }

        boolean b = false;
        boolean d = false;
        boolean w = false;
        boolean c = false;
        List<EditSegment<EyesEditInfo>> segmentList = SegmentPool.getInstance().getEyesSegmentList();
        for (EditSegment<EyesEditInfo> segment : segmentList) {
            if (segment.editInfo == null) {
                continue;
            }
            if (segment.editInfo.brightenIntensity > 0) {
                b = true;
            }
            if (segment.editInfo.detailIntensity > 0) {
                d = true;
            }
            if (segment.editInfo.whitenIntensity > 0) {
                w = true;
            }
            if (segment.editInfo.colorIntensity > 0) {
                c = true;
            }
        }
        editPlayer.getRenderer().setBrightenEnabled(b);
        editPlayer.getRenderer().setDetailEnabled(d);
        editPlayer.getRenderer().setWhitenEnabled(w);
        editPlayer.getRenderer().setColorEnabled(c);
    }

    /**
     * setFace(true) is applied on every call. On hide, the rects are cleared as well.
     */
    private void setRectVisible(boolean visible) {
        activity.getFaceRectView().setVisibility(visible ? View.VISIBLE : View.GONE);
        activity.getFaceRectView().setFace(true);
        if (!visible) {
            activity.getFaceRectView().setRects(null);
        }
    }

    /**
     * refresh Pro menus usedPro
     */
    private void refreshProMenus(boolean immediate) {
        // The adapter is only notified while the panel shows, so the pro marks are redrawn just
        // when visible.
        hasProEdit = refreshProState() && !FaceDetectUtil.isUnlocked();
        activity.updateProState(11, hasProEdit, isShowing(), immediate);

        if (menuAdapter != null && isShowing()) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    private void setFaceSegmentsEnabled(int targetIndex, boolean enable, int changeX) {
        List<Integer> segmentIdList = SegmentPool.getInstance()
                .findEyesSegmentsId(targetIndex);
        activity.getTimeLine().setSegmentsVisible(segmentIdList, enable, changeX);
    }

    /**
     * Removes the segment from the pool and the timeline, and drops the selection if it was the
     * current one. The delete button is only refreshed while the panel shows.
     */
    private void deleteSegment(int id) {
        SegmentPool.getInstance().deleteEyesSegment(id);
        if (currentSegment != null && currentSegment.id == id) {
            currentSegment = null;
        }
        activity.getTimeLine().removeSegmentView(id);
        if (isShowing()) {
            updateDeleteButton();
        }
    }

    /**
     * 返回值表示选择改变
     */
    private boolean clearSegmentIfOutOfRange(long targetTime) {
        // Only deselects; it never picks a new segment. Callers follow it with selectSegmentAt.
        if (currentSegment != null && !currentSegment.timeWithin(targetTime)) {
            activity.getTimeLine().setSegmentSelected(currentSegment.id, false);
            currentSegment = null;
            return true;
        }
        return false;
    }

    /**
     * 返回值表示选择改变
     */
    final boolean selectSegmentAt(long time) {
        // Returns false both when no segment of the selected face covers the time and when the
        // covering one is already current. In neither case is currentSegment cleared.
        EditSegment<EyesEditInfo> timeSegment = SegmentPool.getInstance()
                .findContainTimeEyesSegment(time, EditStatus.selectedFace);
        if (timeSegment != null && timeSegment != currentSegment) {
            if (currentSegment != null) {
                activity.getTimeLine().setSegmentSelected(currentSegment.id, false);
            }
            activity.getTimeLine().setSegmentSelected(timeSegment.id, true);
            currentSegment = timeSegment;
            return true;
        }
        return false;
    }

    /**
     * Intensities are stored as fractions and scaled to the seek bar range, then truncated.
     * Example: brightenIntensity 0.35 with max 100 gives progress 35. With no segment, the bar
     * shows 0.
     */
    final void updateSeekBar() {
        if (selectedMenu == null) {
            seekBar.setVisibility(View.INVISIBLE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
            if (currentSegment == null) {
                seekBar.setProgress(0);
            } else {
                if (selectedMenu.id == 130) {
                    float seekBarProgress = currentSegment.editInfo.brightenIntensity;
                    seekBar.setProgress((int) (seekBarProgress * seekBar.getMax()));

                } else if (selectedMenu.id == 131) {
                    float seekBarProgress = currentSegment.editInfo.detailIntensity;
                    seekBar.setProgress((int) (seekBarProgress * seekBar.getMax()));

                } else if (selectedMenu.id == 132) {
                    float seekBarProgress = currentSegment.editInfo.whitenIntensity;
                    seekBar.setProgress((int) (seekBarProgress * seekBar.getMax()));

                } else if (selectedMenu.id == 133) {
                    float seekBarProgress = currentSegment.editInfo.colorIntensity;
                    seekBar.setProgress((int) (seekBarProgress * seekBar.getMax()));
                }
            }
        }
    }

    /**
     * Delete is only possible with a selected segment. The seek bar is refreshed too because the
     * selection may have changed.
     */
    final void updateDeleteButton() {
        segmentDeleteIv.setEnabled(currentSegment != null);
        updateSeekBar();
    }

    private void updateUndoRedo() {
        activity.setUndoRedoEnabled(stepStacker.hasPrev(), stepStacker.hasNext());
    }

    public long getPlayheadTime() {
        return activity.getTimeLine().getCurrentTime();
    }

    /**
     * Seek bar values are divided by 100 into the fraction the segment stores; 50 becomes 0.5.
     * Nothing is written without a menu, a segment or a player, and a written value is followed by
     * a preview refresh.
     */
    private void setIntensity(float intensity) {
        if (selectedMenu != null && currentSegment != null) {
            if (editPlayer == null) {
                return;
            }
            if (selectedMenu.id == 130) {
                currentSegment.editInfo.brightenIntensity = intensity / 100.0f;
            } else if (selectedMenu.id == 131) {
                currentSegment.editInfo.detailIntensity = intensity / 100.0f;
            } else if (selectedMenu.id == 132) {
                currentSegment.editInfo.whitenIntensity = intensity / 100.0f;
            } else if (selectedMenu.id == 133) {
                currentSegment.editInfo.colorIntensity = intensity / 100.0f;
            }
            refreshPreview();
        }
    }

    @Override
    public void onSeekStateChanged(long clickTime, int type) {
        // Only type 0 is handled. While playing or while PlayUtil reports busy, the no-face check
        // is left to the playback callbacks.
        if (type == 0 && isShowing()) {
            if (editPlayer == null || editPlayer.isPlaying() || PlayUtil.isBusy()) {
                return;
            }
            detectFaceAt(editPlayer.getCurrentPosition());
        }
    }

    @Override
    public void onPlayStopped(long frameTime) {
        if (isLocked()) {
            return;
        }
        if (!isShowing()) {
            return;
        }
        // Posted to the UI handler. After a stop, the no-face tip and the segment selection follow
        // the stopped frame and the playhead.
        UiHandler.post(() -> {
            detectFaceAt(frameTime);
            if (selectSegmentAt(getPlayheadTime())) {
                updateDeleteButton();
            }

            Analytics.logEvent("eyes_stop", "1.4.0", "v_");
        });
    }

    @Override
    public boolean hasFaceAt(long frameTime) {
        // 过滤无人脸的帧,默认为有
        if (!isShowing()) {
            return true;
        }
        // Looks up detection data by the exact frame time. While the panel is hidden, every frame
        // counts as having a face.
        return DetectData.faceInfo.get(frameTime) != null;
    }

    @Override
    public void onPlayProgress(long bef, long cur, long add, long time) {
        if (PlayUtil.isBusy()) {
            return;
        }
        if (!isShowing()) {
            return;
        }
        if (isLocked()) {
            return;
        }
        // The lock and visibility checks run again inside the posted task, because either can
        // change before it runs.
        UiHandler.post(() -> {
            if (isLocked()) {
                return;
            }
            if (!isShowing()) {
                return;
            }
            detectFaceAt(bef);
        });
    }

    /**
     * The no-face tip shows only when face info exists for the time and its first element is 0.
     * With no info, the tip is hidden.
     */
    private void detectFaceAt(long time) {
        if (faceSearchDone) {
            return;
        }
        float[] detectInfo = FaceInfoUtil.getFaceInfo(time);

        boolean noFace = detectInfo != null && detectInfo[0] == 0;

        activity.showNoFaceTip(noFace, getString(R.string.no_face_tip));
    }

    @Override
    public void onPlayStarted() {
        if (!isShowing()) {
            return;
        }
        if (isLocked()) {
            return;
        }
        Analytics.logEvent("eyes_play", "1.4.0", "v_");
    }

    /**
     * Takes the timeline's choice as the current segment, refreshes the button and seek bar, then
     * pulls the playhead into the segment.
     */
    @Override
    public void onSegmentSelected(int updateId) {
        currentSegment = SegmentPool.getInstance().findEyesSegment(updateId);
        updateDeleteButton();
        keepPlayheadInSegment();
    }

    @Override
    public void onSegmentTimeChanged(int updateId, long startTime, long endTime) {
        // Only moves of the current segment are handled. Each change records a step, so dragging
        // an edge can be undone.
        if (currentSegment != null && currentSegment.id == updateId) {
            currentSegment.startTime = startTime;
            currentSegment.endTime = endTime;
            keepPlayheadInSegment();
            pushEyesStep();
        }
    }

    @Override
    public void onPlayTimeUpdated(long pre, long cur, long next, long lastPlayPos, long duration, boolean fromUser) {
        if (PlayUtil.isBusy()) {
            return;
        }
        if (!isShowing()) {
            return;
        }
        if (isLocked()) {
            return;
        }
        // Face check for the current time of the update, posted to the UI handler.
        UiHandler.post(() -> {
            detectFaceAt(cur);
        });
    }

    @Override
    public void onPlayTimeChanged(long frameTime) {
        if (!isShowing()) {
            return;
        }
        if (isLocked()) {
            return;
        }
        // Both calls run on purpose. Moving the playhead from segment A into segment B first
        // deselects A (true), then selects B (true), and either result refreshes the controls.
        boolean timeChangeFlag = clearSegmentIfOutOfRange(frameTime);
        boolean selectionChangeFlag = selectSegmentAt(frameTime);
        if (timeChangeFlag || selectionChangeFlag) {
            updateDeleteButton();
        }
    }

    @Override
    public void onPreviewTouch(MotionEvent event) {
        if (editPlayer == null) {
            return;
        }
        // Holding a finger on the preview shows the unedited frame, and lifting it shows the edits
        // again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editPlayer.getRenderer().setShowOriginal(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            editPlayer.getRenderer().setShowOriginal(false);
        }
    }

    @Override
    public void onRedo(final EditStep step) {
        // Steps of other edit types are ignored; a null step goes through.
        if (step != null && step.editType != 12) {
            return;
        }
        // While hidden, the activity-level step passed in is applied directly. While showing, the
        // argument is ignored and the local stack's next step is used.
        if (!isShowing()) {
            applyStep((EyesEditStep) step);
            refreshMenus();
            return;
        }
        applyStep((EyesEditStep) stepStacker.next());
        long playheadTime = getPlayheadTime();
        clearSegmentIfOutOfRange(playheadTime);
        selectSegmentAt(playheadTime);
        updateUndoRedo();
        refreshMenus();
        updateDeleteButton();
    }

    @Override
    public void onUndo(final EditStep cur, final EditStep pre) {
        // While hidden, the activity's previous step is applied only when the current step is an
        // eyes step and the previous one is an eyes step or null. While showing, the local stack's
        // previous step is used.
        if (!isShowing()) {
            if (cur != null && cur.editType == 12
                    && (pre == null || pre.editType == 12)) {
                applyStep((EyesEditStep) pre);
                refreshMenus();
            }
            return;
        }
        applyStep((EyesEditStep) stepStacker.prev());
        long playheadTime = getPlayheadTime();
        clearSegmentIfOutOfRange(playheadTime);
        selectSegmentAt(playheadTime);
        updateUndoRedo();
        refreshMenus();
        updateDeleteButton();
    }

    @Override
    public void collectPayPageEvents(List<String> events, List<String> unlockEvents, boolean fullPage) {
        // Full-page and pop-up pay pages use different prefixes; whiten becomes paypage_whiten or
        // paypage_pop_whiten.
        String format = fullPage ? "paypage_%s" : "paypage_pop_%s";
        String unlockFormat = fullPage ? "paypage_%s_unlock" : "paypage_pop_%s_unlock";
        boolean whitenUnused = false;
        boolean colorUnused = false;
        for (EditSegment<EyesEditInfo> segment : SegmentPool.getInstance().getEyesSegmentList()) {
            if (!segment.editInfo.editWhiten() && !whitenUnused) {
                whitenUnused = true;
            }
            if (!segment.editInfo.editColor() && !colorUnused) {
                colorUnused = true;
            }
        }
        if (whitenUnused) {
            events.add(String.format(format, "whiten"));
            unlockEvents.add(String.format(unlockFormat, "whiten"));
        }
        if (colorUnused) {
            events.add(String.format(format, "color"));
            unlockEvents.add(String.format(unlockFormat, "color"));
        }
    }

    @Override
    public boolean isFaceSelectClosed() {
        // Face selection counts as closed when the button isn't on screen or isn't selected.
        return !multiFaceIv.isShown() || !multiFaceIv.isSelected();
    }

    /**
     * Switches to the step's face first. Each snapshot segment then updates the pool segment with
     * the same id, or is added as a copy if none exists. Pool segments whose ids are missing from
     * the step are deleted. A null step, or one without segments, deletes every eyes segment. The
     * id list is taken before adding, so new copies are never candidates for deletion.
     */
    private void applyStep(EyesEditStep step) {
        switchToStepFace(step);

        List<Integer> curSegmentIdList = SegmentPool.getInstance().findEyesSegmentsId();
        if (step != null && step.segments != null) {
            for (EditSegment<EyesEditInfo> sta : step.segments) {
                boolean found = false;
                for (int segmentId : curSegmentIdList) {
                    if (sta.id == segmentId) {
                        updateSegment(sta);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    addSegmentCopy(sta);
                }
            }
            for (int segmentId : curSegmentIdList) {
                if (!step.isExistId(segmentId)) {
                    deleteSegment(segmentId);
                }
            }
        } else {
            for (int segmentId : curSegmentIdList) {
                deleteSegment(segmentId);
            }
        }
        // Effects stay forced on while the panel shows, and otherwise follow the segments that
        // remain.
        setEditFlags(isShowing());
        refreshPreview();
    }

    /**
     * Intensities and bounds are copied into the existing pool object rather than replacing it, so
     * currentSegment keeps pointing at a live segment.
     */
    private void updateSegment(EditSegment<EyesEditInfo> segment) {
        EditSegment<EyesEditInfo> reSegment = SegmentPool.getInstance()
                .findEyesSegment(segment.id);
        reSegment.editInfo.changeIntensity(segment.editInfo);
        reSegment.startTime = segment.startTime;
        reSegment.endTime = segment.endTime;
        activity.getTimeLine().updateSegmentView(segment.id, segment.startTime, segment.endTime);

        if (currentSegment != null && segment.id == currentSegment.id) {
            updateSeekBar();
        }
    }

    private void switchToStepFace(EyesEditStep step) {
        // A null step stands for face 0.
        int target = step != null ? step.person : 0;
        if (target == EditStatus.selectedFace) {
            return;//当前脸没有变化
        }
        // While hidden, only the global selected face changes, with no UI updates.
        if (!isShowing()) {
            EditStatus.selectedFace = target;
            return;
        }
        activity.stopVideo();
        activity.pauseForFaceSelect();
        setFaceSegmentsEnabled(EditStatus.selectedFace, false, -1);
        setFaceSegmentsEnabled(target, true, -1);
        EditStatus.selectedFace = target;
        multiFaceIv.setSelected(true);
        detectFaceAt(editPlayer.getCurrentPosition());
        // Face numbers shown to the user are 1-based; face index 1 appears as face 2.
        String message = String.format(getString(R.string.switch_face), target + 1);
        activity.showSwitchFaceTip(true, message);
        currentSegment = null;
        scheduleMultiFaceReset();
    }

    private void scheduleMultiFaceReset() {
        // Two face switches within 500 ms capture 1 and then 2. Only the second task finds a
        // matching counter and resets the button, the tip and the rects.
        int c = ++faceResetClicks;
        UiHandler.postDelayed(() -> {
            if (isShowing()) {
                if (!isLocked()) {
                    if (c == faceResetClicks) {
                        //重置选择人脸
                        multiFaceIv.setSelected(false);
                        activity.showSwitchFaceTip(false, null);
                        activity.getFaceRectView().setRects(null);
                    }
                }
            }
        }, 500);
    }

    private void addSegmentCopy(EditSegment<EyesEditInfo> oth) {
        // The pool gets its own copy, so later edits leave the step's snapshot unchanged. The
        // fifth timeline argument is true only for segments of the selected face while the panel
        // shows.
        EditSegment<EyesEditInfo> replaceSegment = oth.instanceCopy(true);

        SegmentPool.getInstance().addEyesSegment(replaceSegment);

        boolean addDelete = oth.editInfo.targetIndex == EditStatus.selectedFace && isShowing();
        activity.getTimeLine().restoreSegmentView(oth.id, oth.startTime,
                oth.endTime, editPlayer.getDuration(), addDelete, false);
    }

}
