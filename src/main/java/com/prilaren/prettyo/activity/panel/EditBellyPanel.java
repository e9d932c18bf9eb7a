/*
 * Drives the belly-editing panel of the video editor. It offers a single auto menu item, a slider
 * that sets the intensity of the current time segment, add and delete buttons for segments, and a
 * selector for which detected body is edited. Segments live in the shared SegmentPool per body
 * (EditStatus.selectedBody) and are mirrored on the activity's timeline, and currentSegment
 * follows the playhead through selectSegmentAt and clearIfOutOfRange. Each change snapshots the
 * belly segments into a BellyEditStep on a local StepStacker, which undo and redo replay through
 * applyStep. Done commits the top snapshot to the activity, cancel restores the activity's stored
 * step of type 13, and pro state and analytics both come from whether any segment has a nonzero
 * auto intensity.
 */
package com.prilaren.prettyo.activity.panel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import lib.base.core.analytics.Analytics;
import lib.base.core.dialog.ConfirmDialog;
import lib.base.core.util.FaceDetectUtil;
import lib.base.core.util.PlayUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import app.util6.ToastUtil;
import lib.base.core.util.UiHandler;

import butterknife.BindView;

import com.welnolix.perfectme.R;
import com.prilaren.album.view.SmartRecyclerView;
import com.prilaren.album.view.SmoothLinearLayoutManager;
import com.prilaren.prettyo.activity.VideoEditActivity;
import com.prilaren.prettyo.adapter.BaseAdapter;
import com.prilaren.prettyo.adapter.MenuAdapter;
import com.prilaren.prettyo.bean.MenuBean;
import com.prilaren.prettyo.model.DetectData;
import com.prilaren.prettyo.model.edit.BellyEditInfo;
import com.prilaren.prettyo.model.edit.BellyEditStep;
import com.prilaren.prettyo.model.edit.EditSegment;
import com.prilaren.prettyo.model.edit.EditStatus;
import com.prilaren.prettyo.model.edit.EditStep;
import com.prilaren.prettyo.model.edit.SegmentPool;
import com.prilaren.prettyo.model.edit.StepStacker;
import com.prilaren.prettyo.view.AdjustSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 腹部编辑面板
 */
public class EditBellyPanel extends EditPanel {

    /**
     * Id of the only menu entry built in initMenu; every intensity branch in the panel compares
     * selectedMenu.id against it.
     */
    private final static int AUTO_BELLY_ID = 140;

    @BindView(R.id.sb_belly)
    AdjustSeekBar adjustSb;
    @BindView(R.id.rv_belly_menus)
    SmartRecyclerView menusRv;
    @BindView(R.id.iv_multi_body)
    ImageView multiBodyIv;
    @BindView(R.id.iv_segment_delete)
    ImageView segmentDeleteIv;
    @BindView(R.id.iv_segment_add)
    ImageView segmentAddIv;
    @BindView(R.id.fl_control)
    FrameLayout controlLayout;

    /**
     * Local undo history for one panel session: onPanelShown seeds it with the activity's stored
     * step, and onDone and onCancel clear it.
     */
    private StepStacker stepStacker = new StepStacker();
    /**
     * Cached pro result returned by hasProEdit, recomputed by refreshPro and refreshMenuState as
     * "nonzero auto intensity and FaceDetectUtil reports no purchase".
     */
    private boolean proEnabled;
    private MenuAdapter menuAdapter;
    private List<MenuBean> menuBeans;
    private MenuBean selectedMenu;
    /**
     * Segment the slider edits; null while the playhead is outside every segment of the selected
     * body.
     */
    EditSegment<BellyEditInfo> currentSegment;
    /**
     * Guards the jump to menu position 1 in updateNoBodyTip so it happens at most once per panel
     * instance.
     */
    private boolean firstNoBodyTip = true;

    /**
     * When true, updateBodyInfo returns early and the menu listener skips the no-body tip.
     */
    private boolean manualSelect;
    /**
     * Generation counters for the 500 ms delayed callbacks: scheduling increments the counter, and
     * the callback runs only if the counter is still the value it captured, so a newer event voids
     * an older pending one.
     */
    private int multiClickCount;
    private int rectClickCount;

    /**
     * Makes showBodyHint show the slider guide only on the first show of this panel instance.
     */
    private boolean tipShown;
    /**
     * Delete confirmation, created lazily on first delete and reused afterwards.
     */
    private ConfirmDialog dialog;

    public EditBellyPanel(VideoEditActivity activity) {
        super(activity);
    }

    @Override
    protected int getPanelLayoutId() {
        return R.id.cl_belly_panel;
    }

    @Override
    protected int getViewStubId() {
        return R.id.stub_belly_panel;
    }

    /**
     * Timeline time, used for all segment lookups; body detection lookups use the player's time
     * instead.
     */
    public long currentTime() {
        return activity.getTimeLine().getCurrentTime();
    }

    @Override
    public boolean hasProEdit() {
        return proEnabled;
    }

    /**
     * Selecting a menu item refreshes the slider from currentSegment, refreshes the no-body tip
     * for the player's frame unless a body was picked manually, and logs the selection; returning
     * true accepts it.
     */
    private BaseAdapter.ItemSelectListener<MenuBean> menuListener = (position, item, firstSelect) -> {
        selectedMenu = item;
        updateSeekBar();
        if (!manualSelect) {
            updateNoBodyTip(DetectData.bodyInfo.get(player.getCurrentTime()));
        }
        Analytics.logEvent("belly_" + item.innerName, "1.4.0", "v_");
        if (activity.fromModel) {
            Analytics.logEvent(String.format("model_belly_%s", item.innerName), "1.4.0", "v_");
        }

        return true;
    };

    /**
     * Drag lifecycle: start flags the renderer as adjusting, each user change writes the intensity
     * live, and release clears the flag, records one undo step and recomputes pro state.
     */
    private AdjustSeekBar.OnSeekBarChangedListener seekBarListener = new AdjustSeekBar.OnSeekBarChangedListener() {

        @Override
        public void onSeekBarStartChanged(int progress) {
            if (currentSegment == null || selectedMenu == null) {
                return;
            }
            // For the auto item the slider's center is treated as zero, so the value can go
            // negative as well as positive.
            if (selectedMenu.id == AUTO_BELLY_ID) {
                adjustSb.setCenterToZeroProgress(true);
            }
            player.getRenderer().setAdjusting(true);
        }

        @Override
        public void onSeekBarChanged(int progress, boolean byUser) {
            // Programmatic updates such as updateSeekBar arrive with byUser false and are ignored,
            // so refreshing the slider never writes back into the segment.
            if (!byUser || currentSegment == null || selectedMenu == null) {
                return;
            }

            float intensity;
            // The balance value is doubled here, while updateSeekBar maps an intensity to progress
            // as intensity * absoluteMax / 2; for example, intensity 1.0 with an absolute max of
            // 100 shows progress 50.
            if (selectedMenu.id == AUTO_BELLY_ID) {
                //拉取假定中心点设置为0
                intensity = adjustSb.getBalanceValue() * 2f;
            } else {
                // Other menu ids have no intensity to write.
                return;
            }
            setAutoIntensity(intensity);
        }

        @Override
        public void onSeekBarEndChanged(int progress) {
            if (currentSegment == null || selectedMenu == null) {
                return;
            }

            player.getRenderer().setAdjusting(false);

            // Leaves center-to-zero mode and then reapplies the released progress.
            adjustSb.setCenterToZeroProgress(false);
            adjustSb.setProgress(progress);
            // Only one undo step per drag, pushed at release rather than for every change.
            pushStep();
            refreshMenu();
            // Releasing the auto slider while the guide is active hides the guide and logs the
            // move.
            if (activity.showGuide && selectedMenu.id == AUTO_BELLY_ID) {
                activity.showSeekBarGuide(false);
                Analytics.logEvent("belly_move", "1.4.0", "v_");
            }
        }
    };

    private View.OnClickListener addClickListener = v -> {
        // addSegment reads the player's duration, so nothing is added before the player is ready.
        if (player == null || !player.isReady()) {
            return;
        }
        UiHandler.postDelayed(() -> {
            if (isDestroyed()) {
                return;
            }
            if (!isShowing()) {
                return;
            }
        }, 500);


        // Controls refresh only when a segment was created; that segment is already
        // currentSegment.
        if (addSegment()) {
            refreshControls();
        }
    };

    /**
     * Creates a segment for the selected body from a start time up to the next segment's start, or
     * up to the video's duration when no next segment is found. Rejects spans under 100000 with a
     * toast and returns false. Example: start 1000000 and a next segment at 1050000 give a span of
     * 50000, so nothing is added.
     */
    private boolean addSegment() {
        long startTime, endTime;
        //本身没有片段的时候设为0
        if (isEmpty(SegmentPool.getInstance().findBellySegmentsId(EditStatus.selectedBody))) {
            // The first segment of a body always starts at 0, whatever the playhead position.
            startTime = 0;
        } else {
            startTime = currentTime();
        }
        long totalDuration = player.getDuration();
        EditSegment nextSegment = SegmentPool.getInstance().findNextBellySegment(startTime, EditStatus.selectedBody);
        if (nextSegment != null) {
            endTime = nextSegment.startTime;
        } else {
            endTime = totalDuration;
        }

        // The toast formats the minimum as 0.1 into the string resource.
        if (endTime - startTime < 100000.0F) {
            float minDur = 0.1f;
            // 距离过短
            ToastUtil.show(String.format(getString(R.string.add_segment_short_tip), minDur));
            return false;
        }

        //如果在已有区域中，则生成相同参数信息
        EditSegment<BellyEditInfo> segment = SegmentPool.getInstance().findContainTimeBellySegment(startTime, EditStatus.selectedBody);
        // Starting inside an existing segment takes instanceCopy of it and then overwrites the
        // bounds, so the new segment inherits that segment's intensity.
        if (segment != null) {
            segment = segment.instanceCopy(false);
            segment.startTime = startTime;
            segment.endTime = endTime;
        } else {
            // Otherwise the new segment gets default info targeting the currently selected body.
            segment = new EditSegment<>();
            segment.startTime = startTime;
            segment.endTime = endTime;
            BellyEditInfo editInfo = new BellyEditInfo();
            editInfo.targetIndex = EditStatus.selectedBody;
            segment.editInfo = editInfo;
        }

        // Pool and timeline receive the same id and bounds; the timeline call also marks the bar
        // as visible.
        SegmentPool.getInstance().addBellySegment(segment);
        activity.getTimeLine().addSegment(segment.id, segment.startTime, segment.endTime, totalDuration, true);
        currentSegment = segment;
        return true;
    }

    private View.OnClickListener deleteClickListener = v -> {
        // Playback stops before the confirmation; deletion happens only on the dialog's right
        // button.
        if (currentSegment == null) {
            return;
        }

        activity.stopVideo();
        showDeleteDialog();
    };

    /**
     * The click listener is attached once, when the dialog is created, so it deletes whatever
     * currentSegment is at click time rather than at creation time.
     */
    private void showDeleteDialog() {
        if (dialog == null) {
            dialog = new ConfirmDialog(activity);
            dialog.setLayout(R.layout.dialog_delete);
            dialog.setClickListener(new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onLeftClick(Dialog dialog, View v) {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick(Dialog dialog, View v) {
                    dialog.dismiss();
                    // After removal, rendering is re-enabled or disabled by visibility, an undo
                    // step is recorded and a new frame is requested.
                    deleteSegment(currentSegment.id);
                    updateHasEdit(isShowing());
                    pushStep();
                    requestRender();
                }
            });
        }
        dialog.show();
    }

    /**
     * Removes a segment from the pool and the timeline, clearing currentSegment only if it is the
     * removed one. applyStep also uses it for ids absent from a restored step.
     */
    private void deleteSegment(int segmentId) {
        SegmentPool.getInstance().deleteBellySegment(segmentId);
        EditSegment<BellyEditInfo> segment = currentSegment;
        if (segment != null && segment.id == segmentId) {
            currentSegment = null;
        }
        activity.getTimeLine().deleteSegment(segmentId);
        // Controls refresh only while visible, since applyStep can call this with the panel
        // hidden.
        if (isShowing()) {
            refreshControls();
        }
    }

    private void initMenu() {
        // Builds a single-entry menu and preselects position 0.
        menuBeans = new ArrayList<>(2);
        MenuBean autoBellyMenu = new MenuBean(AUTO_BELLY_ID, getString(R.string.menu_belly_auto), R.drawable.selector_belly_menu, true, "belly");
        menuBeans.add(autoBellyMenu);

        menuAdapter = new MenuAdapter();
        menuAdapter.setItemWidth(ScreenUtil.dp2px(52));
        menuAdapter.setSidePadding(33);
        menuAdapter.setItemPadding(6);
        menuAdapter.setTextShown(true);
        menuAdapter.setData(menuBeans);
        menuAdapter.setSelectListener(menuListener);
        menusRv.setLayoutManager(new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL));
        ((SimpleItemAnimator) menusRv.getItemAnimator()).setSupportsChangeAnimations(false);
        menusRv.setAdapter(menuAdapter);

        menuAdapter.selectPosition(0);
    }

    /**
     * Writes the value into currentSegment's info and requests a render, giving live preview
     * during a drag; no undo step is pushed here.
     */
    private void setAutoIntensity(float intensity) {
        if (selectedMenu == null || currentSegment == null || player == null) {
            return;
        }
        if (selectedMenu.id == AUTO_BELLY_ID) {
            currentSegment.editInfo.autoBellyIntensity = intensity;
        }
        requestRender();
    }

    /**
     * Copies intensity and bounds from a snapshot into the pool's segment with the same id, syncs
     * the slider if that segment is current, and moves its timeline bar. applyStep calls this only
     * for ids it found in the pool, so the lookup is expected to succeed.
     */
    private void updateSegment(EditSegment<BellyEditInfo> related) {
        EditSegment<BellyEditInfo> segment = SegmentPool.getInstance().findBellySegment(related.id);
        segment.editInfo.changeIntensity(related.editInfo);
        segment.startTime = related.startTime;
        segment.endTime = related.endTime;
        if (currentSegment != null && related.id == currentSegment.id) {
            updateSeekBar();
        }
        activity.getTimeLine().updateSegment(related.id, related.startTime, related.endTime);
    }

    private void updateDeleteButton() {
        segmentDeleteIv.setEnabled(currentSegment != null);
    }

    /**
     * With cover true, belly rendering is forced on and false is returned. Otherwise rendering is
     * enabled only if some segment has a nonzero auto intensity, and true is returned. Callers
     * pass isShowing(), so the effect stays on while the panel is open even at zero intensity.
     */
    private boolean updateHasEdit(boolean cover) {
        if (cover) {
            player.getRenderer().setBellyEnabled(true);
            return false;
        } else {
            List<EditSegment<BellyEditInfo>> bellySegmentList = SegmentPool.getInstance().getBellySegmentList();

            boolean hasAutoEdit = false;
            for (EditSegment<BellyEditInfo> segment : bellySegmentList) {
                if (segment.editInfo != null && segment.editInfo.autoBellyIntensity != 0f) {
                    hasAutoEdit = true;
                    break;
                }
            }
            player.getRenderer().setBellyEnabled(hasAutoEdit);
            return true;
        }
    }

    /**
     * Recomputes usedPro for each menu item. A pro item counts as used if any belly segment has a
     * nonzero value for its feature, and non-pro items are reset to false; the result is whether
     * any pro item is used.
     */
    private boolean hasAnyPro() {
        if (menuBeans == null) {
            return false;
        }

        boolean anyPro = false;
        List<EditSegment<BellyEditInfo>> bellySegmentList = SegmentPool.getInstance().getBellySegmentList();
        for (MenuBean menuBean : menuBeans) {
            if (menuBean.pro) {
                menuBean.usedPro = false;
                for (EditSegment<BellyEditInfo> segment : bellySegmentList) {
                    switch (menuBean.id) {
                        case AUTO_BELLY_ID:
                            // Overwritten for each segment, so the break below is what keeps a
                            // true result.
                            menuBean.usedPro = segment.editInfo.autoBellyIntensity != 0f;
                            break;
                    }
                    if (menuBean.usedPro) {
                        break;
                    }
                }
                // Example: segments with intensity 0 and then 0.4 set false, then true and break,
                // so anyPro becomes true.
                anyPro |= menuBean.usedPro;
            } else {
                menuBean.usedPro = false;
            }
        }
        return anyPro;
    }

    /**
     * Reads the activity's stored step of type 13 rather than the live pool, so refreshPro
     * reflects committed edits only.
     */
    private boolean hasAutoBellyInStep() {
        BellyEditStep step = (BellyEditStep) activity.getEditStep(13);
        if (step != null && step.segments != null) {
            for (EditSegment<BellyEditInfo> segment : step.segments) {
                if (segment != null && segment.editInfo != null) {
                    if (segment.editInfo.autoBellyIntensity != 0f) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private void updateUndoRedo() {
        activity.updateUndoRedo(stepStacker.hasPrev(), stepStacker.hasNext());
    }

    /**
     * The tip shows only when detection data exists, its first value is 0 and the auto item is
     * selected; a null array hides it.
     */
    private void updateNoBodyTip(float[] value) {
        boolean tipVisible = value != null
                && value[0] == 0
                && selectedMenu != null
                && selectedMenu.id == AUTO_BELLY_ID;
        activity.showNoBodyTip(tipVisible, getString(R.string.no_body_tip_no_manual));

        // A one-time jump to the second menu item, which requires more than one menu entry.
        if (tipVisible && firstNoBodyTip && menuBeans.size() > 1) {
            firstNoBodyTip = false;
            menuAdapter.selectPosition(1);
        }
    }

    /**
     * Hidden with no menu, and shows 0 with no segment. Otherwise progress is intensity *
     * absoluteMax / 2 truncated toward zero; for example, 0.5 with an absolute max of 100 gives
     * 25.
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

        if (selectedMenu.id == AUTO_BELLY_ID) {
            float value = currentSegment.editInfo.autoBellyIntensity;
            adjustSb.setProgress((int) (value * adjustSb.getAbsoluteMax() / 2f));
        }
    }

    final void refreshControls() {
        updateSeekBar();
        updateDeleteButton();
    }

    /**
     * Toggle: selecting stops playback, shows body rectangles and refreshes the tip for the
     * current frame; deselecting clears the rectangles and the tip. The increment of
     * multiClickCount voids any click pending from delayMultiBodyClick.
     */
    private void initMultiBodyButton() {
        multiBodyIv.setOnClickListener(v -> {
            multiClickCount++;

            manualSelect = false;
            if (!multiBodyIv.isSelected()) {
                multiBodyIv.setSelected(true);
                activity.stopVideo();

                activity.showBodyRects();
                updateBodyInfo(player.getCurrentTime());

                clearPending();
            } else {
                multiBodyIv.setSelected(false);
                activity.getRectView().setRects(null);
                activity.showNoBodyTip(false, null);
            }
        });
    }

    private void clearPending() {
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRectSelect() {
        // Tapping a body rectangle hides the tip and schedules a toggle of the multi-body button
        // 500 ms later. A different body moves timeline visibility to it, updates
        // EditStatus.selectedBody, selects the segment under the playhead and records an undo
        // step, which stores the new body.
        activity.getRectView().setRectSelectListener(position -> {
            manualSelect = false;
            activity.showNoBodyTip(false, null);
            delayMultiBodyClick();

            if (position >= 0 && EditStatus.selectedBody != position) {
                activity.stopVideo();

                setBellyIds(EditStatus.selectedBody, false, -1);
                setBellyIds(position, true, -1);
                EditStatus.selectedBody = position;
                // Cleared first so selectSegmentAt treats any segment of the new body as a change
                // and highlights it.
                currentSegment = null;

                activity.getRectView().setSelectRect(position);
                selectSegmentAt(currentTime());
                refreshControls();

                pushStep();
            }
        });
    }

    /**
     * Shows or hides on the timeline the segments of the body whose index is passed as ids; every
     * caller here passes -1 as sameId.
     */
    private void setBellyIds(int ids, boolean sameToFirst, int sameId) {
        List<Integer> segmentsIds = SegmentPool.getInstance().findBellySegmentsId(ids);
        activity.getTimeLine().setSegmentsVisible(segmentsIds, sameToFirst, sameId);
    }

    private void delayMultiBodyClick() {
        int id = ++multiClickCount;
        UiHandler.postDelayed(() -> {
            // Also skipped if the panel was hidden or destroyed during the 500 ms.
            if (!isShowing() || isDestroyed() || id != multiClickCount) {
                return;
            }
            multiBodyIv.callOnClick();
        }, 500);
    }

    /**
     * Used after undo or redo switches the body: 500 ms later it dismisses the temporary
     * rectangles and top tip, unless a newer switch rescheduled it.
     */
    private void delayRectReset() {
        int id = ++rectClickCount;
        UiHandler.postDelayed(() -> {
            if (!isShowing() || isDestroyed() || id != rectClickCount) {
                return;
            }

            multiBodyIv.setSelected(false);
            activity.showTopTip(false, null);
            activity.getRectView().setRects(null);
        }, 500);
    }

    /**
     * Counts segments per body index 0 to 2 and logs the auto done event once, at the first
     * segment with nonzero intensity. It adds the model variant when the activity came from a
     * model, and logs donewithedit when any counted body has at least one segment, whatever its
     * intensity.
     */
    private void reportDoneEvents() {
        // 完成数量
        Analytics.logEvent("belly_done", "1.4.0", "v_");

        List<EditSegment<BellyEditInfo>> bellyList = SegmentPool.getInstance().getBellySegmentList();
        int[] editCount = new int[3];
        List<Integer> autoBellyEdit = new ArrayList<>(3);
        for (EditSegment<BellyEditInfo> bellySegment : bellyList) {
            BellyEditInfo editInfo = bellySegment.editInfo;
            // Indexes above 2 are skipped, keeping editCount[targetIndex] inside the three-slot
            // array.
            if (editInfo.targetIndex > 2) {
                continue;
            }
            editCount[editInfo.targetIndex]++;
            // Stays 0 except on the segment that first logs auto, so the model event fires at most
            // once.
            int reportIndex = 0;
            if (!autoBellyEdit.contains(AUTO_BELLY_ID) && bellySegment.editInfo.autoBellyIntensity != 0f) {
                autoBellyEdit.add(AUTO_BELLY_ID);
                Analytics.logEvent(String.format("belly_%s_done", "auto"), "1.4.0", "v_");
                reportIndex = AUTO_BELLY_ID;
            }

            if (!activity.fromModel || reportIndex == 0) {
                continue;
            }
            String model = String.format("model_belly_%s_done", "auto");
            Analytics.logEvent(model, "1.4.0", "v_");
        }

        boolean anyEdit = false;
        for (int count : editCount) {
            if (count != 0) {
                anyEdit = true;
            }
        }
        if (anyEdit) {
            Analytics.logEvent("belly_donewithedit", "1.4.0", "v_");
        }
    }

    /*--------------------------------- 公共方法 ---------------------------------*/

    @Override
    protected void onPanelHidden() {
        // Hides all controls, detaches button listeners, hides the selected body's timeline
        // segments and drops currentSegment; belly rendering then stays on only if some segment
        // has a nonzero intensity.
        super.onPanelHidden();

        adjustSb.setVisibility(View.INVISIBLE);

        setRectsVisible(false);

        multiBodyIv.setSelected(false);
        multiBodyIv.setVisibility(View.INVISIBLE);

        segmentDeleteIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setVisibility(View.INVISIBLE);

        // Removed here and reattached in onPanelShown.
        segmentAddIv.setOnClickListener(null);
        segmentDeleteIv.setOnClickListener(null);

        activity.showNoBodyTip(false, null);

        setBellyIds(EditStatus.selectedBody, false, -1);

        currentSegment = null;
        manualSelect = false;
        updateHasEdit(false);
    }

    @Override
    protected void onInitViews() {
        adjustSb.setSeekBarListener(seekBarListener);
        initMenu();
    }

    @Override
    protected void onPanelShown() {
        // Order matters: rectangles and timeline visibility for the selected body are set before
        // selectSegmentAt picks the segment under the playhead, and the stored step becomes the
        // stack's base before the undo and redo buttons are updated.
        super.onPanelShown();

        adjustSb.setVisibility(View.VISIBLE);
        showBodyHint();

        initMultiBodyButton();
        initRectSelect();
        setRectsVisible(true);

        updateBodyInfo(player.getCurrentTime());

        setBellyIds(EditStatus.selectedBody, true, -1);

        selectSegmentAt(currentTime());
        refreshControls();

        segmentAddIv.setOnClickListener(addClickListener);
        segmentDeleteIv.setOnClickListener(deleteClickListener);

        pushCurrentStep();

        updateUndoRedo();
        refreshMenuState(true);
        // Forces belly rendering on while the panel is shown.
        updateHasEdit(true);

        // Falls back to the first menu item if none is selected yet.
        if (selectedMenu == null) {
            menuAdapter.selectPosition(0);
        }

        // 进入模式
        Analytics.logEvent("belly_enter", "1.4.0", "v_");
    }

    @Override
    public void onDone() {
        // Takes the stack top before the base class finishes and hands it to the activity only if
        // it differs from the stored step; the stack is left empty.
        commitStep();
        super.onDone();
        refreshMenu();

        reportDoneEvents();
    }

    @Override
    public void onCancel() {
        super.onCancel();
        // Rebuilds pool and timeline from the activity's stored step, discarding every local step.
        applyStep((BellyEditStep) activity.getEditStep(13));
        stepStacker.clear();
        refreshMenu();

        // 取消模式
        Analytics.logEvent("belly_back", "1.4.0", "v_");
    }

    @Override
    public void checkPro() {
        super.checkPro();
        // refreshPro checks the committed step, not the live pool.
        refreshPro();
    }

    @Override
    public void onSave() {
        // Skipped before the views are initialised; otherwise it logs only when some segment has a
        // nonzero auto intensity.
        if (!isInited()) {
            return;
        }

        List<EditSegment<BellyEditInfo>> bellySegmentList = SegmentPool.getInstance().getBellySegmentList();
        boolean doneAutoEdit = false;
        for (EditSegment<BellyEditInfo> segment : bellySegmentList) {
            if (segment.editInfo != null && segment.editInfo.autoBellyIntensity != 0) {
                doneAutoEdit = true;
                break;
            }
        }

        if (doneAutoEdit) {
            Analytics.logEvent("savewith_belly", "1.4.0", "v_");
        }
    }

    @Override
    public void onVipChanged() {
        if (!isInited()) {
            return;
        }
        refreshMenu();
    }

    @Override
    public boolean isPreviewTouchable() {
        // Touches pass unless a non-auto item is selected, or the multi-body button is both shown
        // and selected.
        return (selectedMenu == null || selectedMenu.id == AUTO_BELLY_ID)
                && (!multiBodyIv.isShown() || !multiBodyIv.isSelected());
    }

    @Override
    public boolean hasDetectResult(long time) {
        // A hidden panel never blocks; while shown, a frame counts as detected when body data
        // exists for that time.
        return !isShowing() || DetectData.bodyInfo.get(time) != null;
    }

    @Override
    public void onPreviewTouch(MotionEvent event) {
        if (player == null) {
            return;
        }
        // Flags the renderer as adjusting from finger down to finger up; other actions leave the
        // flag unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            player.getRenderer().setAdjusting(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            player.getRenderer().setAdjusting(false);
        }
    }

    @Override
    public void onRedo(EditStep step) {
        // Steps of other types are ignored, while a null step passes. When hidden, the given step
        // is applied directly. When shown, the local stack's next snapshot is applied,
        // currentSegment is dropped if outside its range, and the segment at the playhead is
        // selected.
        if (step != null && step.editType != 13) {
            return;
        }

        if (!isShowing()) {
            applyStep((BellyEditStep) step);
            refreshMenu();
            return;
        }

        applyStep((BellyEditStep) stepStacker.next() );

        long time = currentTime();
        clearIfOutOfRange(time);
        selectSegmentAt(time);

        updateUndoRedo();
        refreshMenu();
        refreshControls();
    }

    @Override
    public void onUndo(EditStep step, EditStep anotherStep) {
        if (!isShowing()) {
            // Applies anotherStep when both steps are belly steps or anotherStep is null; a null
            // anotherStep makes applyStep delete every belly segment.
            if (step != null && step.editType == 13
                    & (anotherStep == null || anotherStep.editType == 13)) {
                applyStep((BellyEditStep) anotherStep);
                refreshMenu();
            }
            return;
        }

        // While shown, the local stack's previous snapshot is used instead of the passed steps.
        applyStep((BellyEditStep) stepStacker.prev());

        long time = currentTime();
        clearIfOutOfRange(time);
        selectSegmentAt(time);

        updateUndoRedo();
        refreshMenu();
        refreshControls();
    }

    private void commitStep() {
        // Read before clear, which empties the stack.
        EditStep step = stepStacker.peekCurrent();
        stepStacker.clear();
        if (step != null && step != activity.getEditStep(13)) {
            activity.addEditStep(step);
        }
    }

    private void applyStep(BellyEditStep step) {
        // 还原人物
        switchPerson(step);

        // Ids are captured before any change, so the loops do not run over a list being modified.
        List<Integer> oldIds = SegmentPool.getInstance().findBellySegmentsId();
        // A null step or null segment list deletes every belly segment.
        if (step == null || step.segments == null) {
            for (Integer id : oldIds) {
                deleteSegment(id);
            }
        } else {
            for (EditSegment<BellyEditInfo> editSegment : step.segments) {
                boolean contains = false;
                for (int oldId : oldIds) {
                    if (editSegment.id == oldId) {
                        contains = true;
                        break;
                    }
                }
                if (contains) {
                    updateSegment(editSegment);
                } else {
                    restoreSegment(editSegment);
                }
            }

            for (int oldId : oldIds) {
                if (!step.isExistId(oldId)) {
                    deleteSegment(oldId);
                }
            }
        }

        updateHasEdit(isShowing());
        requestRender();
    }

    private void restoreSegment(EditSegment<BellyEditInfo> editSegment) {
        // The pool receives instanceCopy(true) of the snapshot rather than the snapshot object
        // held by the stack; the timeline bar is visible only for the selected body while the
        // panel shows.
        EditSegment<BellyEditInfo> copy = editSegment.instanceCopy(true);
        SegmentPool.getInstance().addBellySegment(copy);

        boolean visible = copy.editInfo.targetIndex == EditStatus.selectedBody && isShowing();
        activity.getTimeLine().insertSegment(editSegment.id, editSegment.startTime, editSegment.endTime,
                player.getDuration(), visible, false);
        if (isShowing()) {
            updateDeleteButton();
        }
    }

    private void switchPerson(BellyEditStep step) {
        // A null step means body 0. When hidden, only EditStatus.selectedBody changes.
        int person = step == null ? 0 : step.person;
        if (person == EditStatus.selectedBody) {
            return;
        }

        if (!isShowing()) {
            EditStatus.selectedBody = person;
            return;
        }

        // When shown, playback stops, rectangles appear with the multi-body button selected and
        // timeline visibility moves to the new body. A top tip shows the 1-based number (body 1
        // reads "2"), and delayRectReset dismisses it after 500 ms.
        activity.stopVideo();
        activity.showBodyRects();

        setBellyIds(EditStatus.selectedBody, false, -1);
        setBellyIds(person, true, -1);
        EditStatus.selectedBody = person;

        multiBodyIv.setSelected(true);
        updateBodyInfo(player.getCurrentTime());
        String text = String.format(getString(R.string.switch_body), person + 1);
        activity.showTopTip(true, text);

        currentSegment = null;

        delayRectReset();
    }

    @Override
    public void onVideoStop(long time) {
        if (isDestroyed() || !isShowing()) {
            return;
        }

        // Tip and selection refresh are posted to the UI thread; selection uses the timeline time,
        // not the time passed in.
        UiHandler.post(() -> {
            updateBodyInfo(time);
            if (selectSegmentAt(currentTime())) {
                refreshControls();
            }
        });

        Analytics.logVersionEvent("belly_stop", "1.4.0");
    }

    @Override
    public void onVideoPlay() {
        if (isDestroyed() || !isShowing()) {
            return;
        }

        UiHandler.post(() -> {

        });

        Analytics.logVersionEvent("belly_play", "1.4.0");
    }

    @Override
    public void onSeekProgress(long startTime, long time, long endTime, long totalDuration, long frameTime, boolean changed) {
        // Skipped while PlayUtil is locked; during a seek only the no-body tip follows.
        if (PlayUtil.isLocked() || !isShowing() || isDestroyed()) {
            return;
        }

        UiHandler.post(() -> updateBodyInfo(time));
    }

    @Override
    public void onDetectUpdate(long timeUs, int frameIndex) {
        // Only frameIndex 1 triggers a refresh, and only while paused.
        if (frameIndex != 1 || !isShowing()) {
            return;
        }

        if (player != null && !player.isPlaying()) {
            updateBodyInfo(player.getCurrentTime());
        }
    }

    @Override
    public void onPlayProgress(long startTime, long endTime, long totalDuration, long frameTime) {
        if (PlayUtil.isLocked() || !isShowing() || isDestroyed()) {
            return;
        }

        UiHandler.post(() -> {
            // Rechecked because the panel may be hidden or destroyed before the post runs.
            if (isDestroyed() || !isShowing()) {
                return;
            }
            updateBodyInfo(startTime);

            // During playback a segment the playhead leaves is dropped, but none is newly
            // selected.
            if (clearIfOutOfRange(startTime)) {
                refreshControls();
            }
        });
    }

    private void updateBodyInfo(long time) {
        if (manualSelect) {
            return;
        }

        // Passes the detection data for the time, or null when none exists, to updateNoBodyTip.
        float[] bodyInfo = DetectData.bodyInfo.get(time);
        if (bodyInfo == null) {
            updateNoBodyTip(null);
            return;
        }
        if (bodyInfo[0] > 1) {
            updateNoBodyTip(bodyInfo);
        } else if (bodyInfo[0] == 1) {
            updateNoBodyTip(bodyInfo);
        } else {
            updateNoBodyTip(bodyInfo);
        }
    }

    @Override
    public void onSegmentSelected(int segmentId) {
        //选中片段
        EditSegment<BellyEditInfo> segment = SegmentPool.getInstance().findBellySegment(segmentId);
        currentSegment = segment;

        seekToSegment();
        refreshControls();
    }

    @Override
    public void onSegmentTimeChanged(int segmentId, long startTime, long endTime) {
        // Only the current segment's bounds are edited; the new bounds go into that object and are
        // saved as one undo step.
        EditSegment<BellyEditInfo> segment = currentSegment;
        if (segment == null || segment.id != segmentId) {
            return;
        }
        //选中片段改变首尾位置
        segment.startTime = startTime;
        segment.endTime = endTime;

        seekToSegment();

        pushStep();
    }

    // 当前时间不在选中片段内时，跳回片段范围
    private void seekToSegment() {
        if (currentSegment == null || player == null) {
            return;
        }
        long time = activity.getTimeLine().getCurrentTime();
        if (currentSegment.timeWithin(time)) {
            return;
        }
        activity.getTimeLine().seekInRange(time, currentSegment.startTime, currentSegment.endTime);
    }

    /**
     * Returns true when a selection was cleared, so callers refresh controls only on change.
     */
    private boolean clearIfOutOfRange(long time) {
        if (currentSegment != null && !currentSegment.timeWithin(time)) {
            activity.getTimeLine().setSegmentSelected(currentSegment.id, false);
            currentSegment = null;
            return true;
        }
        return false;
    }

    @Override
    public void onSeekEnd(long time) {
        if (!isShowing() || isDestroyed()) {
            return;
        }

        // skip is true when nothing was cleared; controls refresh if a segment was cleared or a
        // new one selected.
        boolean skip = !clearIfOutOfRange(time);

        if (selectSegmentAt(time) || !skip) {
            refreshControls();
        }
    }

    /**
     * Returns true only when the segment at the time differs from currentSegment. Finding none
     * keeps the current selection, so callers pair it with clearIfOutOfRange; the timeline
     * highlight moves from the old segment to the new one.
     */
    final boolean selectSegmentAt(long time) {
        EditSegment<BellyEditInfo> segment = SegmentPool.getInstance().findContainTimeBellySegment(time, EditStatus.selectedBody);
        if (segment == null || segment == currentSegment) {
            return false;
        }
        if (currentSegment != null) {
            activity.getTimeLine().setSegmentSelected(currentSegment.id, false);
        }
        currentSegment = segment;
        activity.getTimeLine().setSegmentSelected(segment.id, true);
        return true;
    }

    final void pushStep() {
        // Snapshots each segment from getBellySegmentList with instanceCopy(true) together with
        // the selected body, so undo restores both segments and body.
        List<EditSegment<BellyEditInfo>> bellySegmentList = SegmentPool.getInstance().getBellySegmentList();
        List<EditSegment<BellyEditInfo>> list = new ArrayList<>(bellySegmentList.size());
        for (EditSegment<BellyEditInfo> segment : bellySegmentList) {
            list.add(segment.instanceCopy(true));
        }
        BellyEditStep step = new BellyEditStep(13, list, EditStatus.selectedBody);
        stepStacker.push(step);
        updateUndoRedo();
    }

    private void pushCurrentStep() {
        // Seeds the stack with the activity's stored step, which may be null, as the state undo
        // returns to.
        BellyEditStep step = (BellyEditStep) activity.getEditStep(13);
        stepStacker.push(step);
    }

    @Override
    public void collectProEvents(List<String> unlockEntrance, List<String> unlockFeatures, boolean page) {
        // Adds the belly entries when any segment has a nonzero auto intensity; page selects the
        // format, so page true yields paypage_belly and paypage_belly_unlock.
        boolean used = false;

        String entrance = page ? "paypage_%s" : "paypage_pop_%s";
        String entranceUnlock = page ? "paypage_%s_unlock" : "paypage_pop_%s_unlock";

        List<EditSegment<BellyEditInfo>> bellySegmentList = SegmentPool.getInstance().getBellySegmentList();
        for (EditSegment<BellyEditInfo> segment : bellySegmentList) {
            if (segment.editInfo == null) {
                continue;
            }
            used = segment.editInfo.autoBellyIntensity != 0;
            if (used) {
                break;
            }
        }

        if (used) {
            unlockEntrance.add(String.format(entrance, "belly"));
            unlockFeatures.add(String.format(entranceUnlock, "belly"));
        }
    }

    @Override
    public void closeMultiBody() {
        // Goes through the click listener so the deselect path also clears rectangles and tip.
        if (multiBodyIv.isSelected()) {
            multiBodyIv.callOnClick();
        }
    }

    final void refreshMenu() {
        refreshMenuState(false);
    }

    private void refreshPro() {
        proEnabled = hasAutoBellyInStep() && !FaceDetectUtil.isPurchased();
        activity.updateProFeature(12, proEnabled, isShowing(), false);
    }

    private void refreshMenuState(boolean isFirst) {
        // Recomputes usedPro flags, reports the pro state with isFirst to the activity, and
        // redraws the menu only while visible.
        boolean anyPro = hasAnyPro();
        proEnabled = anyPro && !FaceDetectUtil.isPurchased();

        activity.updateProFeature(12, proEnabled, isShowing(), isFirst);

        if (menuAdapter == null) {
            return;
        }
        if (isShowing()) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    private void setRectsVisible(boolean visible) {
        // Face mode is always turned off; hiding also clears the rectangles.
        activity.getRectView().setVisibility(visible ? View.VISIBLE : View.GONE);
        activity.getRectView().setFace(false);
        if (!visible) {
            activity.getRectView().setRects(null);
        }
    }

    private void showBodyHint() {
        AdjustSeekBar bellyLayout = adjustSb;
        // Runs once per instance. After 400 ms it measures the slider on screen and computes a
        // hint point above it, clamped to at most one slider height plus 4 dp above its top.
        // Example: top 1000, height 100 and a dp2px that doubles give hintY 940 and minY 892, so
        // no clamp.
        if (activity.showGuide && !tipShown) {
            tipShown = true;
            activity.showSeekBarGuide(true);

            bellyLayout.postDelayed(() -> {
                if (isDestroyed()) {
                    return;
                }
                int[] loc = new int[2];
                bellyLayout.getLocationOnScreen(loc);
                RectF rectF = new RectF(0, loc[1], ScreenUtil.getScreenWidth(),
                        loc[1] + bellyLayout.getHeight());

                float hintX = rectF.centerX();
                float hintY = rectF.top - ScreenUtil.dp2px(5) - ScreenUtil.dp2px(25);

                float minY = rectF.top - rectF.height() - ScreenUtil.dp2px(4);
                if (hintY < minY) {
                    hintY = minY;
                }

            }, 400);
        }
    }

}
