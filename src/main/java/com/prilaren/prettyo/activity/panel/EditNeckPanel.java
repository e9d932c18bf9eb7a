/*
 * Runs the neck and shoulder editing panel of the video editor, where three menu items (ids 110,
 * 111 and 112, built in initMenus) choose which intensity of the selected segment's NeckEditInfo
 * the seek bar edits. Segments live in the shared SegmentPool, each tied to a body index, and only
 * those of EditStatus.selectedBody are shown and selectable. Timeline callbacks such as ticks,
 * seeks and pauses keep selectedSegment matched to the segment under the cursor. Each committed
 * change snapshots every neck segment into a NeckEditStep on a panel-local StepStacker, and undo
 * and redo replay snapshots through applyStep. onShow pushes the activity's current step as the
 * base entry, onConfirm hands the newest snapshot back to the activity, and onBack reapplies the
 * activity's step.
 */
package com.prilaren.prettyo.activity.panel;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.common.core.analytics.Analytics;
import app.common.core.dialog.ConfirmDialog;
import app.common.core.util.FaceDetectUtil;
import app.common.core.util.FastClickUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import app.util6.ToastUtil;
import app.common.core.util.UiHandler;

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
import com.prilaren.prettyo.model.edit.NeckEditInfo;
import com.prilaren.prettyo.model.edit.NeckEditStep;
import com.prilaren.prettyo.model.edit.SegmentPool;
import com.prilaren.prettyo.model.edit.StepStacker;
import com.prilaren.prettyo.view.AdjustSeekBar;

import java.util.ArrayList;
import java.util.List;

public class EditNeckPanel extends EditPanel {
    @BindView(R.id.rv_neck_menus)
    SmartRecyclerView menusRv;
    @BindView(R.id.iv_multi_body)
    ImageView multiBodyIv;
    @BindView(R.id.iv_segment_add)
    ImageView segmentAddIv;
    @BindView(R.id.iv_segment_delete)
    ImageView segmentDeleteIv;
    @BindView(R.id.fl_control)
    FrameLayout controlLayout;
    @BindView(R.id.sb_neck)
    AdjustSeekBar adjustSb;

    private MenuAdapter menuAdapter;
    private List<MenuBean> menuBeans;
    /**
     * Null until a menu item is chosen; onShow selects item 0 when it is still null. Its id
     * decides which intensity setIntensity writes and updateSeekBar reads.
     */
    private MenuBean selectedMenu;
    /**
     * The live pool instance, not a copy, so seek bar writes change the pool directly. Null
     * whenever the cursor is outside every segment of the selected body.
     */
    EditSegment<NeckEditInfo> selectedSegment;
    private ConfirmDialog deleteDialog;

    /**
     * Recomputed by refreshMenuState and updateProState, and returned by isProEnabled.
     */
    private boolean proEnabled;
    /**
     * Panel-local undo history of NeckEditStep snapshots; cleared on back and on confirm.
     */
    private StepStacker stepStacker = new StepStacker();
    /**
     * One-shot flag: the first time the no-body tip appears, updateNoBodyTip switches the menu to
     * item 1, and never again for this panel instance.
     */
    private boolean menuScrollPending = true;
    /**
     * While true, applyBodyInfo does nothing. Multi-body clicks, rect selection and onHide reset
     * it to false.
     */
    private boolean manualMode;
    /**
     * Keeps the tutorial step in animateSeekBarIn from running more than once.
     */
    private boolean seekBarShown;
    /**
     * Generation counter for scheduleBodyTapCheck: each increment, including the one in the
     * multi-body click handler, makes earlier delayed checks do nothing.
     */
    private int bodyTapCount;
    /**
     * Generation counter for scheduleBodyReset, working the same way as bodyTapCount.
     */
    private int bodyResetCount;

    public EditNeckPanel(VideoEditActivity activity) {
        super(activity);
    }

    /**
     * Segment selection uses the timeline cursor, while body detection lookups use the player's
     * frame time.
     */
    public long getCurrentTime() {
        return activity.getTimeline().getCursorTime();
    }

    @Override
    public void onPlayPaused(long playTime) {
        // The work is posted to the UI handler. Body info uses the paused play time, but the
        // segment lookup uses the cursor time.
        if (isReleased() || !isShowing()) {
            return;
        }
        UiHandler.post(() -> {
            applyBodyInfo(playTime);
            long time = getCurrentTime();
            boolean sel = selectSegmentAt(time);
            if (sel) {
                refreshUi();
            }
        });
        Analytics.logEvent("swanneck_stop", "1.4.0");
    }

    @Override
    public void onFrameChanged(long frameTime, int actionType) {
        // Only action type 1 is handled; every other type returns at once.
        if (actionType != 1) {
            return;
        }
        // While the player is running, frame changes do not refresh the no-body tip here.
        if (isShowing() && player != null && !player.isPlaying()) {
            applyBodyInfo(player.getFrameTime());
        }
    }

    @Override
    public void onPlay() {
        if (isReleased() || !isShowing()) {
            return;
        }
        UiHandler.post(() -> {

        });
        Analytics.logEvent("swanneck_play", "1.4.0");
    }

    @Override
    public void addPayItems(List<String> payEventSet, List<String> unlockEventSet, boolean segment) {
        // The segment flag picks the event template, e.g. segment=true with "shoulder" gives
        // "paypage_shoulder" and "paypage_shoulder_unlock".
        String pay = segment ? "paypage_%s" : "paypage_pop_%s";
        String unlock = segment ? "paypage_%s_unlock" : "paypage_pop_%s_unlock";

        boolean autoNeckEdit = false;
        boolean slimShoulder = false;
        boolean slashShoulder = false;
        for (EditSegment<NeckEditInfo> segmentInfo : SegmentPool.getInstance().getNeckSegmentList()) {
            if (segmentInfo.editInfo == null) continue;
            // Neck counts only when positive, while both shoulder intensities count when nonzero,
            // because slim shoulder is edited on a bidirectional bar and can be negative.
            if (segmentInfo.editInfo.autoNeckIntensity > 0.0f)
                autoNeckEdit = true;
            if (segmentInfo.editInfo.slimShoulderIntensity != 0.0f)
                slimShoulder = true;
            if (segmentInfo.editInfo.angleShoulderIntensity != 0.0f)
                slashShoulder = true;
            // Stops scanning once all three kinds are found, since the flags can only turn true.
            if (autoNeckEdit && slimShoulder && slashShoulder)
                break;
        }

        if (autoNeckEdit) {
            payEventSet.add(String.format(pay, "swanneck_auto"));
            unlockEventSet.add(String.format(unlock, "swanneck_auto"));
        }

        if (slimShoulder) {
            payEventSet.add(String.format(pay, "shoulder"));
            unlockEventSet.add(String.format(unlock, "shoulder"));
        }

        if (slashShoulder) {
            payEventSet.add(String.format(pay, "broad"));
            unlockEventSet.add(String.format(unlock, "broad"));
        }
    }

    @Override
    public void onTouchStateChanged(MotionEvent event) {
        if (player == null) {
            return;
        }
        // Pressing shows the unedited frame and releasing restores the edit; only DOWN and UP
        // change the renderer.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            player.getRenderer().setShowOriginal(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            player.getRenderer().setShowOriginal(false);
        }
    }

    @Override
    public boolean isMenuLocked() {
        // initMenus creates only ids 110 to 112, so for any selected item the id part is true. The
        // result therefore reduces to: locked unless the multi-body button is visible and
        // selected.
        return (selectedMenu == null
                || selectedMenu.id == 110
                || selectedMenu.id == 111
                || selectedMenu.id == 112)
                && !(multiBodyIv.isShown() && multiBodyIv.isSelected());
    }

    @Override
    public boolean isBodyReady(long time) {
        // A hidden panel never blocks; when showing, a time is ready only if detection stored body
        // data for it.
        return !isShowing() || DetectData.bodyInfo.get(time) != null;
    }

    @Override
    public boolean isProEnabled() {
        return proEnabled;
    }

    @Override
    protected int getStubId() {
        return R.id.stub_neck_panel;
    }

    @Override
    protected int getPanelId() {
        return R.id.cl_neck_panel;
    }

    @Override
    protected void onInit() {
        adjustSb.setSeekBarListener(seekBarListener);
        initMenus();
    }

    @Override
    protected void onShow() {
        // Steps run in order: rects and listeners first, then body info, then the selected body's
        // segments are revealed before the cursor segment is picked.
        super.onShow();
        adjustSb.setVisibility(View.VISIBLE);
        animateSeekBarIn();

        bindMultiBodyClick();
        bindRectSelect();
        setRectVisible(true);

        applyBodyInfo(player.getFrameTime());
        setBodySegmentsVisible(EditStatus.selectedBody, true, -1);

        // 选中对应的编辑段
        long time = getCurrentTime();
        selectSegmentAt(time);

        refreshUi();
        segmentAddIv.setOnClickListener(segmentAddClickListener);
        segmentDeleteIv.setOnClickListener(segmentDeleteClickListener);

        // The activity's current step becomes the stack's base entry, so the first undo can return
        // to the state on entry.
        pushCurrentStep();
        updateUndoRedo();
        refreshMenuState(true);
        // Passing true enables all three renderer effects while editing, whatever the segments
        // contain.
        updateEditFlags(true);

        if (selectedMenu == null) {
            menuAdapter.selectItem(0); // 默认选中第一个菜单项
        }
        Analytics.logPrefixedEvent("swanneck_enter", "1.4.0", "v_");
    }

    @Override
    protected void onHide() {
        // Reverses onShow. updateEditFlags(false) then enables each renderer effect only if some
        // segment really uses it.
        super.onHide();
        adjustSb.setVisibility(View.INVISIBLE);
        setRectVisible(false);

        multiBodyIv.setSelected(false);
        multiBodyIv.setVisibility(View.INVISIBLE);

        segmentDeleteIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setOnClickListener(null);
        segmentDeleteIv.setOnClickListener(null);
        activity.showNoBodyTip(false, null);

        setBodySegmentsVisible(EditStatus.selectedBody, false, -1);
        selectedSegment = null;
        manualMode = false;
        updateEditFlags(false);
    }

    /**
     * 主动调用返回
     */
    @Override
    public void onBack() {
        super.onBack();

        // 恢复当前step之前应用的修改
        applyStep((NeckEditStep) activity.getEditStep(10));
        stepStacker.clear();

        refreshMenu();

        Analytics.logPrefixedEvent("swanneck_back", "1.4.0", "v_");
    }

    @Override
    public void onConfirm() {
        // undoStep gives the newest local snapshot to the activity and clears local history before
        // the base confirm runs.
        undoStep();
        super.onConfirm();
        refreshMenu();
        reportNeckEdits();
    }

    /**
     * Each "done" event fires at most once per kind through hasReported. modelValue keeps only the
     * last kind found in a segment, so a segment with both neck and shoulder edits sends only the
     * shoulder model event. Example: segment A with neck 0.5 and segment B with shoulder -0.3 log
     * swanneck_neck_done, then swanneck_shoulder_done, then swanneck_donewithedit.
     */
    private void reportNeckEdits() {
        Analytics.logPrefixedEvent("swanneck_done", "1.4.0", "v_");
        List<EditSegment<NeckEditInfo>> neckSegmentList = SegmentPool.getInstance().getNeckSegmentList();
        boolean body[] = new boolean[3];
        List<Integer> hasReported = new ArrayList<>(3);
        for (EditSegment<NeckEditInfo> editSegment : neckSegmentList) {
            // Only target indexes 0 to 2 are recorded in the three-slot body array; segments for
            // other bodies are skipped entirely.
            if (editSegment.editInfo.targetIndex > 2) continue;
            body[editSegment.editInfo.targetIndex] = true;
            String modelValue = null;
            if (!hasReported.contains(110) && editSegment.editInfo.autoNeckIntensity > 0.0f) {
                hasReported.add(110);
                String value = "neck";
                Analytics.logPrefixedEvent(String.format("swanneck_%s_done", value), "1.4.0", "v_");
                modelValue = String.format("model_swanneck_%s_done", value);
            }
            if (!hasReported.contains(111) && editSegment.editInfo.slimShoulderIntensity != 0.0f) {
                hasReported.add(111);
                String value = "shoulder";
                Analytics.logPrefixedEvent(String.format("swanneck_%s_done", value), "1.4.0", "v_");
                modelValue = String.format("model_swanneck_%s_done", value);
            }
            if (!hasReported.contains(112) && editSegment.editInfo.angleShoulderIntensity != 0.0f) {
                hasReported.add(112);
                String value = "broad";
                Analytics.logPrefixedEvent(String.format("swanneck_%s_done", value), "1.4.0", "v_");
                modelValue = String.format("model_swanneck_%s_done", value);
            }
            if (activity.fromModel && modelValue != null) {
                Analytics.logPrefixedEvent(modelValue, "1.4.0", "v_");
            }
        }

        boolean anyone = false;
        for (boolean hasBody : body) {
            if (hasBody) {
                anyone = true;
                break;
            }
        }
        // Fires when any segment for bodies 0 to 2 exists, whether or not its intensities are
        // nonzero.
        if (anyone) {
            Analytics.logPrefixedEvent("swanneck_donewithedit", "1.4.0", "v_");
        }
    }

    @Override
    public void reportSaveWith() {
        // Returns early before the panel was ever initialized.
        if (!isInitialized()) {
            return;
        }
        List<EditSegment<NeckEditInfo>> neckSegmentList = SegmentPool.getInstance().getNeckSegmentList();
        boolean used[] = new boolean[3];
        for (EditSegment<NeckEditInfo> editSegment : neckSegmentList) {
            if (editSegment.editInfo == null) {
                continue;
            }
            // Unlike addPayItems, a negative neck intensity also counts as used here.
            if (editSegment.editInfo.autoNeckIntensity != 0.0f) {
                used[0] = true;
            }
            if (editSegment.editInfo.slimShoulderIntensity != 0.0f) {
                used[1] = true;
            }
            if (editSegment.editInfo.angleShoulderIntensity != 0.0f) {
                used[2] = true;
            }
            if (used[0] && used[1] && used[2]) break;
        }
        if (used[0]) {
            Analytics.logPrefixedEvent("savewith_swanneck_neck", "1.4.0", "v_");
        }
        if (used[1]) {
            Analytics.logPrefixedEvent("savewith_swanneck_shoulder", "1.4.0", "v_");
        }
        if (used[2]) {
            Analytics.logPrefixedEvent("savewith_swanneck_broad", "1.4.0", "v_");
        }
    }

    @Override
    public void onResume() {
        if (isInitialized()) {
            refreshMenu();
        }
    }

    @Override
    public void onStateChanged() {
        super.onStateChanged();
        // Recomputes the pro state from hasAnyNeckEdit rather than from the menu usage flags.
        updateProState();
    }

    @Override
    public void onSegmentDragged(long outPoint, long inPoint, long startTime, long duration, long scroll, boolean fromStart) {
        // Drags are throttled by FastClickUtil; only the body tip is refreshed, at the segment's
        // in point.
        if (FastClickUtil.isFastClickLimit1() || !isShowing() || isReleased()) {
            return;
        }
        UiHandler.post(() -> {
            applyBodyInfo(inPoint);
        });
    }

    @Override
    public void onSeekPreview(long time, long startTime, long endTime, long duration) {
        if (FastClickUtil.isFastClickLimit1() || !isShowing() || isReleased()) {
            return;
        }
        UiHandler.post(() -> {
            // Checked again inside the runnable because the panel can be hidden or released before
            // the post runs.
            if (isReleased() || !isShowing()) {
                return;
            }
            applyBodyInfo(time);
            // A seek preview only drops a selection the cursor has left; picking a new segment is
            // left to onTimeTick.
            boolean rm = clearSegmentIfOutOfRange(time);
            if (rm) {
                refreshUi();
            }
        });
    }

    @Override
    public void onTimeTick(long time) {
        if (!isShowing() || isReleased()) {
            return;
        }
        // Clearing before selecting means moving from a segment into a gap ends with no selection,
        // while moving into another segment replaces it. Either change triggers a single refresh.
        boolean clear = clearSegmentIfOutOfRange(time);
        boolean change = selectSegmentAt(time);
        if (change || clear) {
            refreshUi();
        }

    }

    @Override
    public void onSegmentTimeChanged(int segmentId, long startTime, long endTime) {
        // Since selectedSegment is the pool instance, setting its times updates the pool. The
        // cursor is then pulled into the new range, and the change is recorded as an undo step.
        if (selectedSegment != null && selectedSegment.id == segmentId) {
            selectedSegment.startTime = startTime;
            selectedSegment.endTime = endTime;
            syncSegmentTime();
            pushStep();
        }
    }

    @Override
    public void onStepSwapped(EditStep mainStep, EditStep lastStep) {
        // When hidden, the panel only mirrors an activity-level swap: lastStep is applied if the
        // main step is neck type 10 and lastStep is null or also type 10.
        if (!isShowing()) {
            boolean isMain = mainStep != null && mainStep.editType == 10;
            boolean lastOk = lastStep == null || lastStep.editType == 10;
            if (isMain && lastOk) {
                applyStep((NeckEditStep) lastStep);
                refreshMenu();
            }
            return;
        }
        // When showing, this is a local undo: the previous snapshot is applied, then selection,
        // undo buttons, menu and seek bar are resynced.
        NeckEditStep step = (NeckEditStep) stepStacker.prev();
        applyStep(step);
        long time = getCurrentTime();
        clearSegmentIfOutOfRange(time);
        selectSegmentAt(time);
        updateUndoRedo();
        refreshMenu();
        refreshUi();
    }

    @Override
    public void onStepApplied(EditStep mainStep) {
        // A null main step passes this check; when hidden, applyStep(null) then deletes every neck
        // segment.
        if (mainStep != null && mainStep.editType != 10) {
            return;
        }
        if (!isShowing()) {
            applyStep((NeckEditStep) mainStep);
            refreshMenu();
            return;
        }
        // When showing, this is a local redo through the next snapshot.
        NeckEditStep step = (NeckEditStep) stepStacker.next();
        applyStep(step);
        long time = getCurrentTime();
        clearSegmentIfOutOfRange(time);
        selectSegmentAt(time);
        updateUndoRedo();
        refreshMenu();
        refreshUi();
    }

    @Override
    public void onSegmentSelected(int segmentId) {
        // Becomes null if the id is not in the pool; the delete button then disables.
        selectedSegment = SegmentPool.getInstance().findNeckSegment(segmentId);
        syncSegmentTime();
        refreshUi();
    }

    @Override
    public void deselectMultiBody() {
        if (multiBodyIv.isSelected()) {
            // Goes through the click listener, so deselecting also clears rects and the tip.
            multiBodyIv.callOnClick();
        }
    }

    /**
     * Builds the three menus and centres them with equal side padding. Example: screen width 1080
     * px with 96 dp at 288 px gives (1080 - 3 * 288) / 2 = 108 px per side.
     */
    private void initMenus() {
        menuBeans = new ArrayList<>(3);
        MenuBean menuBean = new MenuBean(110, getString(R.string.menu_neck_auto),
                R.drawable.selector_neck_beauty_menu, true, "neck");
        menuBeans.add(menuBean);

        menuBean = new MenuBean(111, getString(R.string.menu_shoulder_auto),
                R.drawable.selector_shoulder_menu, true, "shoulder");
        menuBeans.add(menuBean);

        menuBean = new MenuBean(112, getString(R.string.menu_broad_auto),
                R.drawable.selector_broad_menu, true, "broad");
        menuBeans.add(menuBean);

        menuAdapter = new MenuAdapter();
        menuAdapter.setItemWidth(ScreenUtil.dp2px(52f));
        menuAdapter.setIconMargin(22);
        menuAdapter.setTextMargin(6);
        menuAdapter.setShowProMark(true);
        int padding = (int) ((ScreenUtil.getScreenWidth() - menuBeans.size() * ScreenUtil.dp2px(96f)) / 2f);
        menusRv.setPadding(padding, 0, padding, 0);
        menuAdapter.setData(menuBeans);
        menuAdapter.setOnItemSelectListener(menuClickListener);
        menusRv.setLayoutManager(new SmoothLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL));
        ((SimpleItemAnimator) menusRv.getItemAnimator()).setSupportsChangeAnimations(false);
        menusRv.setAdapter(menuAdapter);
    }

    private void bindMultiBodyClick() {
        // Toggles the multi-body view. Selecting stops playback, shows body rects and refreshes
        // the tip; deselecting clears rects and the tip. The counter increment also cancels any
        // pending scheduleBodyTapCheck.
        multiBodyIv.setOnClickListener(v -> {
            bodyTapCount++;
            manualMode = false;
            if (!multiBodyIv.isSelected()) {
                multiBodyIv.setSelected(true);
                activity.stopVideo();
                activity.showBodyRects();
                applyBodyInfo(player.getFrameTime());
                emptyHook();
            } else {
                multiBodyIv.setSelected(false);
                activity.getBodyRectView().setRects(null);
                activity.showNoBodyTip(false, null);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindRectSelect() {
        // Each rect tap hides the tip and schedules a delayed multi-body toggle. Only a valid tap
        // on a different body switches targets.
        activity.getBodyRectView().setRectSelectListener(selectedBody -> {
            manualMode = false;
            activity.showNoBodyTip(false, null);
            scheduleBodyTapCheck();
            if (selectedBody >= 0 && EditStatus.selectedBody != selectedBody) { // 切换目标

                activity.stopVideo();
                int oldSelectedBody = EditStatus.selectedBody;
                // The old body's segments are hidden before the new body's are shown, so only the
                // target body's segments stay visible on the timeline.
                setBodySegmentsVisible(oldSelectedBody, false, -1);
                setBodySegmentsVisible(selectedBody, true, -1);
                EditStatus.selectedBody = selectedBody;
                // 重新选中当前进度点所在的编辑段
                selectedSegment = null;
                activity.getBodyRectView().setSelectRect(selectedBody);
                long time = getCurrentTime();
                selectSegmentAt(time);
                refreshUi();
                // The switch is recorded because NeckEditStep stores the selected body as its
                // person.
                pushStep();
            }
        });
    }

    private void animateSeekBarIn() {
        // Runs only while the activity shows the tutorial and only once per panel; the 400 ms
        // delay lets the seek bar be laid out before its position is read.
        if (activity.showTutorial && !seekBarShown) {
            seekBarShown = true;
            activity.setTutorialVisible(true);
            adjustSb.postDelayed(() -> {
                if (isReleased()) {
                    return;
                }
                int[] xy = new int[2];
                adjustSb.getLocationOnScreen(xy);
                RectF rectF = new RectF(0, xy[1], ScreenUtil.getScreenWidth(), xy[1] + adjustSb.getHeight());
                // the measured values are not used any further
                float centerX = rectF.centerX();
                float y = rectF.top - ScreenUtil.dp2px(5f);
                float startY = y + ScreenUtil.dp2px(25f);
                float top = rectF.top;
                float height = rectF.height();
                float arrowSize = ScreenUtil.dp2px(4f);
            }, 400);
        }
    }

    /**
     * Leaves the cursor alone when it is already inside the selected segment; otherwise the
     * timeline seeks into the segment's range.
     */
    private void syncSegmentTime() {
        if (selectedSegment == null || player == null) {
            return;
        }
        long time = activity.getTimeline().getCursorTime();
        if (selectedSegment.timeWithin(time)) {
            return;
        }
        activity.getTimeline().seekIntoRange(time, selectedSegment.startTime, selectedSegment.endTime);
    }

    final void refreshUi() {
        updateSeekBar();
        updateDeleteButton();
    }

    final void refreshMenu() {
        refreshMenuState(false);
    }

    private void refreshMenuState(boolean forMenu) {
        // updateProUsed must run even when unlocked, because it also refreshes each bean's usedPro
        // flag that the adapter shows.
        proEnabled = updateProUsed() && !FaceDetectUtil.isProUnlocked();
        // Feature id 9 is passed as is; forMenu is true only from onShow.
        activity.setFeaturePro(9, proEnabled, isShowing(), forMenu);
        if (menuAdapter != null && isShowing()) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    final void updateSeekBar() {
        // With no menu selected the bar is hidden. Neck (110) and broad (112) use a one-sided bar,
        // slim shoulder (111) a two-sided one.
        if (selectedMenu == null) {
            adjustSb.setVisibility(View.INVISIBLE);
            return;
        }
        if (selectedMenu.id == 110 || selectedMenu.id == 112) {
            adjustSb.setBidirectional(false);
        } else {
            adjustSb.setBidirectional(true);
        }
        adjustSb.setVisibility(View.VISIBLE);
        // With no segment under the cursor the bar shows zero.
        if (selectedSegment == null) {
            adjustSb.setProgress(0);
            return;
        }

        if (selectedMenu.id == 110) {
            float progress = selectedSegment.editInfo.autoNeckIntensity;
            adjustSb.setProgress((int) (adjustSb.getAbsoluteMax() * progress));
        } else if (selectedMenu.id == 111) {
            float progress = selectedSegment.editInfo.slimShoulderIntensity;
            // Slim shoulder is stored at twice the bar scale: if getAbsoluteMax were 100, an
            // intensity of 1.0 shows as 50. onScroll applies the inverse factor.
            adjustSb.setProgress((int) (adjustSb.getAbsoluteMax() * progress / 2));
        } else if (selectedMenu.id == 112) {
            float progress = selectedSegment.editInfo.angleShoulderIntensity;
            adjustSb.setProgress((int) (adjustSb.getAbsoluteMax() * progress));
        }
    }

    private void updateDeleteButton() {
        // Deleting needs a selected segment.
        segmentDeleteIv.setEnabled(selectedSegment != null);
    }

    private void updateUndoRedo() {
        activity.setUndoRedoEnabled(stepStacker.hasPrev(), stepStacker.hasNext());
    }

    private void setBodySegmentsVisible(int body, boolean visible, int timelineAfterDone) {
        // Collects the body's segment ids and toggles them together on the timeline; every caller
        // in this class passes -1 for timelineAfterDone.
        List<Integer> segmentIds = SegmentPool.getInstance().findNeckSegmentsId(body);
        activity.getTimeline().setSegmentsVisible(segmentIds, visible, timelineAfterDone);
    }

    private void restoreSegment(EditSegment<NeckEditInfo> segment) {
        // The pool receives a copy, so later edits in the pool cannot change the step that holds
        // the original.
        SegmentPool.getInstance().addNeckSegment(segment.instanceCopy(true));
        // The segment appears on the timeline only if it belongs to the selected body and the
        // panel is showing.
        boolean visible = segment.editInfo.targetIndex == EditStatus.selectedBody && isShowing();
        activity.getTimeline().insertSegment(segment.id, segment.startTime, segment.endTime, player.getDuration(), visible, false);
        if (isShowing()) {
            updateDeleteButton();
        }
    }

    /**
     * Reconciles pool and timeline with a snapshot. Ids are captured before any change, then
     * snapshot segments are updated if their id exists or restored if not, and pool ids absent
     * from the snapshot are deleted. Example: pool {1, 2} and step {2, 3} update 2, restore 3 and
     * delete 1.
     */
    private void applyStep(NeckEditStep step) {
        // The body switches first so restoreSegment checks visibility against the snapshot's body.
        switchBody(step);
        List<Integer> segmentIds = SegmentPool.getInstance().findNeckSegmentsId();
        // A null step or null segment list means no edits, so every neck segment is removed.
        if (step == null || step.segments == null) {
            for (Integer segmentId : segmentIds) {
                deleteSegmentById(segmentId);
            }
            updateEditFlags(isShowing());
            requestRender();
            return;
        }
        for (EditSegment<NeckEditInfo> segment : step.segments) {
            boolean isFindId = false;
            for (int id : segmentIds) {
                if (segment.id == id) {
                    updateSegment(segment);
                    isFindId = true;
                    break;
                }
            }
            if (!isFindId) {
                restoreSegment(segment);
            }
        }
        for (int id : segmentIds) {
            if (!step.isExistId(id)) {
                deleteSegmentById(id);
            }
        }
        updateEditFlags(isShowing());

        requestRender();
    }

    private boolean updateEditFlags(boolean ignoreSegments) {
        // While editing, all three effects stay on so a slider move shows at once; otherwise each
        // effect turns on only if some segment has a nonzero value for it.
        if (ignoreSegments) {
            player.getRenderer().setNeckEnabled(true);
            player.getRenderer().setSlimShoulderEnabled(true);
            player.getRenderer().setAngleShoulderEnabled(true);
            return false;
        }
        boolean autoNeckEdit = false;
        boolean slimShoulder = false;
        boolean slashShoulder = false;
        for (EditSegment<NeckEditInfo> segmentInfo : SegmentPool.getInstance().getNeckSegmentList()) {
            if (segmentInfo.editInfo == null) continue;
            if (segmentInfo.editInfo.autoNeckIntensity != 0.0f)
                autoNeckEdit = true;
            if (segmentInfo.editInfo.slimShoulderIntensity != 0.0f)
                slimShoulder = true;
            if (segmentInfo.editInfo.angleShoulderIntensity != 0.0f)
                slashShoulder = true;
        }
        player.getRenderer().setNeckEnabled(autoNeckEdit);
        player.getRenderer().setSlimShoulderEnabled(slimShoulder);
        player.getRenderer().setAngleShoulderEnabled(slashShoulder);
        return true;
    }

    /**
     * Copies the intensities and times onto the pool instance; the caller only passes ids it found
     * in the pool.
     */
    private void updateSegment(EditSegment<NeckEditInfo> targetSegment) {
        EditSegment<NeckEditInfo> segment = SegmentPool.getInstance().findNeckSegment(targetSegment.id);
        segment.editInfo.changeIntensity(targetSegment.editInfo);
        segment.startTime = targetSegment.startTime;
        segment.endTime = targetSegment.endTime;
        // Only the selected segment's values are shown on the bar, so only then is it refreshed.
        if (selectedSegment != null && targetSegment.id == selectedSegment.id) {
            updateSeekBar();
        }
        activity.getTimeline().updateSegmentTime(targetSegment.id, targetSegment.startTime, targetSegment.endTime);
    }

    private void applyBodyInfo(long time) {
        // Manual mode skips detection lookups entirely.
        if (manualMode) {
            return;
        }
        float[] rect = DetectData.bodyInfo.get(time);
        if (rect != null && rect[0] == 1f) {
            int target = 0;
        }
        // A null rect, meaning no detection at this time, hides the tip.
        updateNoBodyTip(rect);
    }

    private void updateProState() {
        proEnabled = hasAnyNeckEdit() && !FaceDetectUtil.isProUnlocked();
        activity.setFeaturePro(9, proEnabled, isShowing(), false);
    }

    /**
     * Needs the activity's neck step with a segment list, but then scans the live pool, not the
     * step's segments, and stops at the first segment with any edit.
     */
    private boolean hasAnyNeckEdit() {
        NeckEditStep step = (NeckEditStep) activity.getEditStep(10);
        if (step != null && step.segments != null) {
            boolean added = false;
            for (EditSegment<NeckEditInfo> segment : SegmentPool.getInstance().getNeckSegmentList()) {
                if (segment == null || segment.editInfo == null) {
                    continue;
                }
                added |= segment.editInfo.autoNeckIntensity > 0f | segment.editInfo.slimShoulderIntensity != 0f
                        | segment.editInfo.angleShoulderIntensity != 0f;
                if (added) {
                    break;
                }
            }
            return added;
        }
        return false;
    }

    /**
     * Resets each bean's usedPro and sets it if any segment uses that menu's intensity; neck
     * counts only when positive. Non-pro beans are always false. Returns true if any pro bean is
     * used.
     */
    private boolean updateProUsed() {
        if (menuBeans == null) {
            return false;
        }
        boolean proEnable = false;
        List<EditSegment<NeckEditInfo>> neckSegmentList = SegmentPool.getInstance().getNeckSegmentList();
        for (MenuBean menuBean : menuBeans) {
            if (!menuBean.pro) {
                menuBean.usedPro = false;
                continue;
            }
            menuBean.usedPro = false;
            for (EditSegment<NeckEditInfo> segmentInfo : neckSegmentList) {
                if (menuBean.id == 110)
                    menuBean.usedPro = segmentInfo.editInfo.autoNeckIntensity > 0f;
                if (menuBean.id == 111)
                    menuBean.usedPro = segmentInfo.editInfo.slimShoulderIntensity != 0f;
                if (menuBean.id == 112)
                    menuBean.usedPro = segmentInfo.editInfo.angleShoulderIntensity != 0f;
                if (menuBean.usedPro) {
                    break;
                }
            }
            proEnable = proEnable || menuBean.usedPro;
        }
        return proEnable;
    }

    /**
     * Writes straight into the pool instance and re-renders; no step is pushed here, that happens
     * when tracking stops.
     */
    private void setIntensity(float intensity) {
        if (selectedMenu == null || selectedSegment == null || player == null) {
            return;
        }
        if (selectedMenu.id == 110) {
            selectedSegment.editInfo.autoNeckIntensity = intensity;
        } else if (selectedMenu.id == 111) {
            selectedSegment.editInfo.slimShoulderIntensity = intensity;
        } else if (selectedMenu.id == 112) {
            selectedSegment.editInfo.angleShoulderIntensity = intensity;
        }
        requestRender();
    }

    private void undoStep() {
        // Takes the newest snapshot and empties local history. Nothing is added when it is null or
        // already the activity's step, so the same step is not registered twice.
        EditStep step = stepStacker.peekCurrent();
        stepStacker.clear();
        if (step == null || step == activity.getEditStep(10)) {
            return;
        }
        activity.addEditStep(step);
    }

    private void pushCurrentStep() {
        // May push null when the activity holds no neck step; applyStep(null) then means no
        // segments.
        NeckEditStep step = (NeckEditStep) activity.getEditStep(10);
        stepStacker.push(step);
    }

    /**
     * Deep-copies every neck segment so later pool edits cannot alter history, and stores the
     * current body as the step's person.
     */
    final void pushStep() {
        List<EditSegment<NeckEditInfo>> neckSegmentList = SegmentPool.getInstance().getNeckSegmentList();
        List<EditSegment<NeckEditInfo>> tempSegmentList = new ArrayList<>(neckSegmentList.size());
        for (EditSegment<NeckEditInfo> segment : neckSegmentList) {
            tempSegmentList.add(segment.instanceCopy(true));
        }
        NeckEditStep step = new NeckEditStep(10, tempSegmentList, EditStatus.selectedBody);
        stepStacker.push(step);
        updateUndoRedo();
    }

    /**
     * Removes the segment from the pool, the selection and the timeline, in that order.
     */
    private void deleteSegmentById(int segmentId) {
        SegmentPool.getInstance().deleteNeckSegment(segmentId);
        if (selectedSegment != null && selectedSegment.id == segmentId) {
            selectedSegment = null;
        }
        activity.getTimeline().deleteSegment(segmentId);
        if (isShowing()) {
            refreshUi();
        }
    }

    /**
     * @return 如果移除了  返回true  没有 返回false
     */
    private boolean clearSegmentIfOutOfRange(long time) {
        if (selectedSegment != null && !selectedSegment.timeWithin(time)) {
            activity.getTimeline().setSegmentSelected(selectedSegment.id, false);
            selectedSegment = null;
            return true;
        }
        return false;
    }

    /**
     * Changes the selection only when a segment of the selected body contains the time and differs
     * from the current one. With none found, the current selection is kept;
     * clearSegmentIfOutOfRange drops it separately.
     */
    final boolean selectSegmentAt(long time) {
        EditSegment<NeckEditInfo> segmentAtTime = SegmentPool.getInstance().findContainTimeNeckSegment(time, EditStatus.selectedBody);
        if (segmentAtTime != null && segmentAtTime != selectedSegment) {
            if (selectedSegment != null) {
                activity.getTimeline().setSegmentSelected(selectedSegment.id, false);
            }
            selectedSegment = segmentAtTime;
            activity.getTimeline().setSegmentSelected(segmentAtTime.id, true);
            return true;
        }
        return false;
    }

    private void updateNoBodyTip(float[] rect) {
        // The tip shows only when detection data exists with its first value equal to 0 and a menu
        // is selected; any other case, including null, hides it.
        boolean noBody = rect != null && rect[0] == 0f;
        if (noBody && selectedMenu != null && (
                selectedMenu.id == 110
                        || selectedMenu.id == 111
                        || selectedMenu.id == 112)) {
            noBody = true;
        } else {
            noBody = false;
        }
        activity.showNoBodyTip(noBody, getString(R.string.no_body_tip_no_manual));
        // The first time the tip appears, the menu moves to item 1 (slim shoulder).
        if (noBody && menuScrollPending) {
            menuScrollPending = false;
            menuAdapter.selectItem(1);
        }
    }

    private void scheduleBodyTapCheck() {
        // Only the last tap in a burst acts. Example: taps at 0 ms and 300 ms give indexes 1 and
        // 2; at 500 ms the first runnable sees 1 != 2 and skips, and at 800 ms the second toggles
        // the multi-body button.
        final int tapIndex = ++bodyTapCount;
        UiHandler.postDelayed(() -> {
            if (!isShowing() || isReleased()) {
                return;
            }
            if (tapIndex == bodyTapCount) {
                multiBodyIv.callOnClick();
            }
        }, 500);
    }

    private void scheduleBodyReset() {
        // Same generation scheme; 500 ms after the last switchBody it deselects the multi-body
        // button and hides the switch tip and rects.
        final int tapIndex = ++bodyResetCount;
        UiHandler.postDelayed(() -> {
            if (!isShowing() || isReleased()) {
                return;
            }
            if (tapIndex == bodyResetCount) {
                multiBodyIv.setSelected(false);
                activity.showSwitchBodyTip(false, null);
                activity.getBodyRectView().setRects(null);
            }
        }, 500);
    }

    private void setRectVisible(boolean visible) {
        // The rect view is always put in body mode, and hiding it also clears its rects.
        activity.getBodyRectView().setVisibility(visible ? View.VISIBLE : View.GONE);
        activity.getBodyRectView().setFace(false);
        if (!visible) {
            activity.getBodyRectView().setRects(null);
        }
    }

    private void switchBody(NeckEditStep step) {
        final int oldBody = EditStatus.selectedBody;
        // A null step falls back to body 0.
        final int newBody = step != null ? step.person : 0;
        if (newBody == oldBody) {
            return;
        }

        // When hidden, only the shared selection changes; timeline visibility is set up again by
        // onShow.
        if (!isShowing()) {
            EditStatus.selectedBody = newBody;
            return;
        }

        activity.stopVideo();
        activity.showBodyRects();

        setBodySegmentsVisible(oldBody, false, -1);
        setBodySegmentsVisible(newBody, true, -1);

        EditStatus.selectedBody = newBody;

        multiBodyIv.setSelected(true);
        applyBodyInfo(player.getFrameTime());

        // 提示切换
        String str = String.format(getString(R.string.switch_body), newBody + 1);
        activity.showSwitchBodyTip(true, str);

        // The old body's segment can no longer be selected; scheduleBodyReset later clears the
        // switch UI.
        selectedSegment = null;
        scheduleBodyReset();
    }

    private void emptyHook() {

    }

    private View.OnClickListener segmentDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedSegment == null) {
                return;
            }
            // Playback stops so the selection cannot change while the dialog is up.
            activity.stopVideo();
            showDeleteDialog();
        }
    };

    private void showDeleteDialog() {
        // The dialog is created once and reused.
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(activity);
            deleteDialog.setLayout(R.layout.dialog_delete);
            deleteDialog.setListener(new ConfirmDialog.Callback() {
                @Override
                public void onConfirm() {
                    // Checked again because the selection may have changed between opening the
                    // dialog and confirming.
                    if (selectedSegment == null) {
                        return;
                    }
                    deleteSegmentById(selectedSegment.id);
                    pushStep();
                    refreshMenu();
                }

                @Override
                public void onCancel() {
                }
            });
        }
        deleteDialog.show();
    }

    private BaseAdapter.ItemSelectListener<MenuBean> menuClickListener = (position, item, doubleClick) -> {
        // Selecting a menu reconfigures the bar for that intensity and re-evaluates the tip from
        // the current frame unless in manual mode.
        selectedMenu = item;
        updateSeekBar();
        if (!manualMode) {
            float[] rect = DetectData.bodyInfo.get(player.getFrameTime());
            updateNoBodyTip(rect);
        }
        Analytics.logPrefixedEvent("swanneck_" + item.innerName, "1.4.0", "v_");
        if (activity.fromModel) {
            Analytics.logPrefixedEvent(String.format("model_swanneck_%s", item.innerName), "1.4.0", "v_");
        }
        return true;
    };

    private AdjustSeekBar.OnSeekBarChangedListener seekBarListener = new AdjustSeekBar.OnSeekBarChangedListener() {
        @Override
        public void onScroll(int progress) {
            // Maps bar progress back to intensity; slim shoulder doubles it, so if the maximum
            // were 100, progress 50 gives 0.5 for neck or broad and 1.0 for slim shoulder.
            float intensity = progress * 1f / adjustSb.getAbsoluteMax();
            if (selectedMenu != null && selectedMenu.id == 111) {
                intensity *= 2f;
            }
            setIntensity(intensity);
        }

        @Override
        public void onStartTracking(int progress) {
            refreshMenuState(false);
        }

        @Override
        public void onStopTracking(int progress) {
            // One step per drag, pushed on release, so a whole slide undoes at once.
            pushStep();
        }

        @Override
        public void onSeeking(boolean forward, int index) {

        }
    };

    private View.OnClickListener segmentAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Adding needs a ready player, since the segment end comes from its duration.
            if (player == null || !player.isReady()) {
                return;
            }
            final int THRESH = 500;
            UiHandler.postDelayed(() -> {
                if (!isReleased() && !isShowing()) {
                    return;
                }
            }, THRESH);

            // Only a successful add refreshes the bar and delete button.
            boolean add = addSegmentAtPlayhead();
            if (add) {
                refreshUi();
            }
        }
    };

    /**
     * @return true 成功添加
     */
    private boolean addSegmentAtPlayhead() {
        long segmentStart;
        if (isListEmpty(SegmentPool.getInstance().findNeckSegmentsId(EditStatus.selectedBody))) {
            segmentStart = 0;
        } else {
            segmentStart = activity.getTimeline().getCursorTime();

        }
        long editPlayTime = player.getDuration();
        long segmentEnd = editPlayTime;
        EditSegment<NeckEditInfo> nextSegment =
                SegmentPool.getInstance().findNextNeckSegment(segmentStart, EditStatus.selectedBody);
        if (nextSegment != null) { // 后面有编辑段
            segmentEnd = nextSegment.startTime;
        }
        // Spans shorter than 100000 are refused with a toast.
        if (segmentEnd - segmentStart < 100000f) {
            ToastUtil.show(String.format(getString(R.string.add_segment_short_tip), 0.1f));
            return false;
        }

        EditSegment<NeckEditInfo> prevSegment = SegmentPool.getInstance().findContainTimeNeckSegment(segmentStart,EditStatus.selectedBody);
        EditSegment<NeckEditInfo> segment;
        // A new segment started inside an existing one inherits its settings through
        // instanceCopy(false); otherwise it gets a fresh NeckEditInfo for the selected body.
        if (prevSegment != null) {
            segment = prevSegment.instanceCopy(false);
            segment.startTime = segmentStart;
            segment.endTime = segmentEnd;
        } else {
            segment = new EditSegment<>();
            segment.startTime = segmentStart;
            segment.endTime = segmentEnd;
            NeckEditInfo faceEditInfo = new NeckEditInfo();
            faceEditInfo.targetIndex = EditStatus.selectedBody;
            segment.editInfo = faceEditInfo;
        }
        SegmentPool.getInstance().addNeckSegment(segment);

        activity.getTimeline()
                .addSegment(segment.id, segment.startTime, segment.endTime, editPlayTime,
                        true);
        // 添加编辑段后选中
        selectedSegment = segment;
        return true;
    }

}
