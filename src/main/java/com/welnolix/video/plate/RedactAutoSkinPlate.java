/*
 * Lets the user recolour skin on time segments of a video, then keeps the segment pool, the
 * timeline track and the undo history in step with those edits. Each edit resolves the segment
 * under the playhead (creating one at the cursor if needed), writes colour, source mode ("from")
 * or strength into its edit info, then calls commitEdit to re-render. Snapshots of the whole
 * segment list go onto stepStack, or onto colorStepStack while the colour palette is open. Undo
 * and redo restore a snapshot into RedactSegmentPool. onShow seeds stepStack with the activity's
 * last committed step, and onDone hands the newest snapshot back to the activity's history.
 */
package com.welnolix.video.plate;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.events.EventLogger;

import app.device2.AnimUtil;
import app.device2.TabUnlocks;
import com.welnolix.perfectme.util.ToastHelper;
import app.redact.export.EditBarModule;
import app.redact2.RedactRenderFilter;

import butterknife.BindView;
import butterknife.OnTouch;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.AutoSkinColorAdapter;
import com.welnolix.perfectme.bean.autoskin.AutoSkinColorBean;
import com.welnolix.perfectme.util.ColorUtils;
import com.welnolix.perfectme.util.FileUtil;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.data.DiscoverData;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.RedactType;
import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.info.AutoSkinRedactInfo;
import com.welnolix.video.redact.step.AutoSkinRedactStep;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.view.CenterLinearLayoutManager;
import com.welnolix.video.view.skin.ColorPickerControlView;
import com.welnolix.video.view.skin.VideoAutoSkinColorPalette;
import com.prilaren.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Strength slider for the selected segment is the inherited seekBar; the "from" field takes 0 for
 * no colour, 1 for palette, 2 for a preset swatch and 3 for a colour picked from the frame.
 */
public class RedactAutoSkinPlate extends SeekBarPlate {

    @BindView(R.id.fl_control_layout)
    FrameLayout controlLayout;

    @BindView(R.id.btn_play)
    ImageView playIv;

    @BindView(R.id.btn_undo)
    ImageView undoIv;

    @BindView(R.id.btn_redo)
    ImageView redoIv;

    @BindView(R.id.btn_hold)
    ImageView contrastIv;

    @BindView(R.id.iv_lock1)
    ImageView iconLockColor;

    @BindView(R.id.iv_luency1)
    ImageView iconLuency;

    @BindView(R.id.skin_btn_none)
    ImageView skinBtnNone;

    @BindView(R.id.skin_btn_color)
    ImageView skinBtnColor;

    @BindView(R.id.skin_btn_selected_none)
    ImageView skinBtnSelectedNone;

    @BindView(R.id.skin_btn_selected_color)
    ImageView skinBtnSelectedColor;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.vacsp_main)
    VideoAutoSkinColorPalette mColorPalette;

    /**
     * Preset swatch list; its colours arrive asynchronously from an asset file, so it may be empty
     * when refreshSkinButtons first runs.
     */
    private AutoSkinColorAdapter colorAdapter;
    /**
     * Created lazily by ensureColorPicker and added over controlLayout; null means the picker has
     * never been built.
     */
    private ColorPickerControlView colorPickerView;

    /**
     * savedColor and savedFrom are captured when the palette opens, so closing or backing out of
     * it can put the segment back as it was without pushing a snapshot.
     */
    private int savedColor;
    private int savedFrom;
    /**
     * Result of updateAppliedState or updateAppliedFlag, returned by isProUsed; it stays false
     * whenever every tab is unlocked.
     */
    private boolean skinApplied;
    /**
     * True while the colour palette is shown; decides which of the two stacks drives the undo and
     * redo buttons.
     */
    private boolean inColorMode = false;
    /**
     * Segment under the playhead or the one chosen on the track; null means nothing is selected,
     * and most helpers then return early or fall back to defaults.
     */
    private RedactSegment<AutoSkinRedactInfo> currentSegment;

    public RedactAutoSkinPlate(RedactActivity activity) {
        super(activity);
    }

    /**
     * Snapshots of the full segment list for this visit to the panel; cleared on back and when
     * done, so undo here never reaches beyond the step it was seeded with.
     */
    private StepStacker stepStack = new StepStacker();
    /**
     * Holds only palette-session snapshots: it is cleared whenever the palette closes, so a
     * non-empty stack means palette undo and redo take priority.
     */
    private StepStacker colorStepStack = new StepStacker();

    @Override
    protected int getCancelButtonId() {
        return R.id.skin_guide;
    }

    protected int getContentViewId() {
        return R.id.second_image_2;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.ccvt;
    }

    @Override
    protected int getStubId()    {
        return R.id.iv_skin;
    }

    @Override
    protected int getSeekBarId()    {
        return R.id.iv_oyasumi_warning;
    }

    /**
     * Selection has to happen before the strength bar and button refresh, because both read
     * currentSegment; the activity's top step is pushed so the first undo can return to the state
     * on entry.
     */
    @Override
    protected void onShow() {
        super.onShow();
        applySegmentsToPlayer(RedactStatus.selectedFace, true, -1);
        selectSegmentAt(getCurrentTime());
        refreshStrengthBar();
        pushCurrentStep();
        refreshSkinButtons();
        updateAppliedState(true);
        saveSkinStateOnExit();
        setSkinMaskVisible(true);
    }

    /**
     * Drops the selection and hides the tracks; the skin filter stays enabled afterwards only if
     * some segment still has a nonzero from.
     */
    @Override
    protected void onHidden() {
        super.onHidden();
        activity.showUseTip(false, null);
        applySegmentsToPlayer(RedactStatus.selectedFace, false, -1);
        currentSegment = null;
        setSkinMaskVisible(false);
    }

    @Override
    protected void initViews() {
        seekBar.setSeekBarListener(seekBarListener);
        initAutoSkinViews();
    }

    /**
     * Moves the touched view so its left margin follows the finger's raw X position; always
     * consumes the touch.
     */
    @OnTouch(R.id.redact_left_back_tv)
    boolean onTouchTitle(View v, MotionEvent e) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) v.getLayoutParams();
        lp.leftMargin = (int) e.getRawX();
        v.setLayoutParams(lp);
        return true;
    }

    /**
     * The pending snapshot must be handed to the activity before super.onDone runs, so the
     * finished edit lands in the shared history.
     */
    @Override
    public void onDone() {
        EventLogger.logRaw("save_page", "v_身体_肤色_应用");
        discardPendingStep();
        super.onDone();
        refreshUndoState();
    }

    @Override
    public boolean isProUsed() {
        return skinApplied;
    }

    /**
     * Unlike updateAppliedState, the flag here is computed from the activity's committed step, not
     * from the live segment pool.
     */
    @Override
    public void onActivate() {
        super.onActivate();
        updateAppliedFlag();
        if (hasSkinEdits()) {
            saveSkinStateOnExit();
        }
    }

    /**
     * Logs a single event if at least one segment has a nonzero from, stopping at the first match.
     */
    @Override
    public void onSave() {
        super.onSave();
        for (RedactSegment<AutoSkinRedactInfo> segment : RedactSegmentPool.getInstance().getAutoSkinSegmentList()) {
            if (segment == null || segment.editInfo == null) continue;
            if (segment.editInfo.from == 0) continue;
            EventLogger.logConcatenated("save_page", "v_savewith_bodyedit_skin");
            return;
        }
    }

    /**
     * Views are bound only after inflation, so nothing is touched before that.
     */
    @Override
    public void onProStateChanged() {
        if (isInflated()) {
            updateAppliedState(true);
            iconLockColor.setVisibility(TabUnlocks.isAllUnlocked() ? View.INVISIBLE : View.VISIBLE);
            colorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isFrameReady(long currentTime) {
        // A hidden panel never blocks rendering; a visible one waits until info exists for the
        // requested time.
        return !isVisible() || DiscoverData.segmentInfo.get(currentTime) != null;
    }

    @Override
    public void onPlayProgress(long currentTime) {
        if (!isVisible() || isActivityFinished()) return;

        // The bitwise OR makes both calls run: leaving segment A straight into segment B clears A
        // (true), selects B (true), and refreshes the bar once.
        boolean result = clearSegmentIfOutside(currentTime);
        result |= selectSegmentAt(currentTime);
        if (result) {
            refreshStrengthBar();
        }
    }

    @Override
    public void onPlayStop(long time) {
        if (isActivityFinished() || !isVisible()) return;

        // Reselection is posted to the UI thread because it touches track views and the seek bar.
        ThreadUtil.runOnUiThread(() -> {
            if (selectSegmentAt(getCurrentTime())) {
                refreshStrengthBar();
            }
        });
    }

    public long getCurrentTime() {
        return activity.getStepInfoView().getCurrentTime();
    }

    @Override
    public String [] collectProLogs(List<String> extraShowPoints, List<String> extraClickPoints, boolean hasUnlock) {
        return new String[]{"视频_肤色"};
    }

    @Override
    public void onProgressChanged(long time, int status) {
        super.onProgressChanged(time, status);
        if (!isVisible()) {
            return;
        }
        activity.getStepInfoView().refreshDiscover();
    }

    /**
     * Holding the compare button disables the skin filter to show the untouched frame; releasing
     * re-enables it only while the panel is visible.
     */
    @Override
    public void onContrastTouch(MotionEvent event) {
        if (editor == null) return;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editor.getAutoSkinColorFilter().setEnabled(false);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            editor.getAutoSkinColorFilter().setEnabled(isVisible());
        }
    }

    @Override
    public boolean onBack() {
        // With the palette open, back only reverts the palette edits and closes it, returning
        // false without leaving the panel.
        if (mColorPalette != null && mColorPalette.getVisibility() == View.VISIBLE) {
            reapplySavedSkin();
            toggleColorPalette(false);
            return false;
        }
        boolean handled = super.onBack();
        // Otherwise the pool is reset to the activity's last committed skin step, discarding this
        // visit's uncommitted snapshots.
        AutoSkinRedactStep step = (AutoSkinRedactStep) activity.peekStep(RedactType.AUTO_SKIN);
        restoreStep(step);
        stepStack.clear();
        refreshUndoState();
        return handled;
    }

    @Override
    public void onUndo(BasicsRedactStep prevStep, BasicsRedactStep nextStep) {
        // While hidden, the restore runs only when the step being undone is a skin step and the
        // step now current is a skin step or null; a null step removes every skin segment.
        if (!isVisible()) {
            boolean isPrevAutoSkinStep = prevStep != null && prevStep.editType == RedactType.AUTO_SKIN;
            boolean isCurrentNotAutoSkinStep = nextStep == null || nextStep.editType == RedactType.AUTO_SKIN;
            if (isPrevAutoSkinStep & isCurrentNotAutoSkinStep) {
                restoreStep((AutoSkinRedactStep) nextStep);
                refreshUndoState();
            }
            return;
        }
        AutoSkinRedactStep step;
        // Palette edits are undone first; the main stack is used only once no palette session is
        // active.
        if (!colorStepStack.empty()) {
            step = (AutoSkinRedactStep) colorStepStack.prev();
        } else {
            step = (AutoSkinRedactStep) stepStack.prev();
        }
        restoreStep(step);
        // The restored list may no longer contain the selected segment at the playhead, so
        // selection is recomputed before the buttons and palette are refreshed.
        long time = getCurrentTime();
        clearSegmentIfOutside(time);
        selectSegmentAt(time);
        refreshSkinButtons();
        syncPaletteColor();
    }

    @Override
    public void onRedo(BasicsRedactStep nextStep) {
        // Redo of another tool's step is ignored; a null step still falls through to the restore
        // paths.
        if (nextStep != null && nextStep.editType != RedactType.AUTO_SKIN) {
            return;
        }
        if (!isVisible()) {
            restoreStep((AutoSkinRedactStep) nextStep);
            refreshUndoState();
            return;
        }
        AutoSkinRedactStep step;
        if (colorStepStack.empty()) {
            step = (AutoSkinRedactStep) stepStack.next();
        } else {
            step = (AutoSkinRedactStep) colorStepStack.next();
        }
        restoreStep(step);
        long time = getCurrentTime();
        clearSegmentIfOutside(time);
        selectSegmentAt(time);
        refreshSkinButtons();
        syncPaletteColor();
    }

    /**
     * Only a retime of the selected segment is handled: its times are updated, the playhead is
     * pulled back inside it if needed, and a snapshot is recorded.
     */
    @Override
    public void onSegmentTimeChanged(int segId, long startTime, long endTime) {
        if (currentSegment != null && currentSegment.id == segId) {
            currentSegment.startTime = startTime;
            currentSegment.endTime = endTime;
            seekToSegmentStart();
            pushStepSnapshot();
        }
    }

    @Override
    public void onSelect(int segId) {
        // The lookup may return null for an unknown id, in which case refreshStrengthBar hides the
        // slider.
        currentSegment = RedactSegmentPool.getInstance().findAutoSkinRedactSegment(segId);
        refreshStrengthBar();
        seekToSegmentStart();
    }

    /**
     * Slider progress becomes a strength from 0 to 1 by dividing by the maximum; progress 50 with
     * maximum 100 gives 0.5. Programmatic updates are ignored so refreshing the bar never writes
     * back.
     */
    private final BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) return;
            setStrength(progress / (float) seekBar.getMax());
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            activity.setTopBarEnabled(true);
            // With nothing selected, tries to pick the segment under the playhead so the drag has
            // something to edit.
            if (currentSegment != null) return;
            if (editor != null && selectSegmentAt(getCurrentTime())) {
                refreshStrengthBar();
            }
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            // Applies the final position, then records one snapshot per drag instead of one per
            // progress step.
            setStrength(seekBar.getProgress() / (float) seekBar.getMax());
            activity.setTopBarEnabled(false);
            // No segment means the strength was not stored, so the bar is reset to reflect the
            // real state.
            if (currentSegment == null) {
                updateStrengthBar();
                return;
            }
            pushStepSnapshot();
            refreshUndoState();
        }
    };

    private void updateStrengthBar() {
        // The slider is hidden when there is no segment or its from is 0, since strength has
        // nothing to scale; otherwise progress = strength × max, truncated, so 0.37 with max 100
        // shows 37.
        if (isNoSegmentSelected() || currentSegment.editInfo.from == 0) {
            seekBar.setVisibility(View.INVISIBLE);
            iconLuency.setVisibility(View.INVISIBLE);
            return;
        }
        seekBar.setVisibility(View.VISIBLE);
        iconLuency.setVisibility(View.VISIBLE);
        seekBar.setProgress((int) (currentSegment.editInfo.strength * seekBar.getMax()));
    }

    private ColorPickerControlView getColorPickerView() {
        ensureColorPicker();
        return colorPickerView;
    }

    private void refreshUndoState() {
        updateAppliedState(false);
    }

    private void refreshStrengthBar() {
        updateStrengthBar();
    }

    /**
     * With no segment the buttons show the "none" state (from 0, colour -1); from 2 highlights the
     * matching swatch by colour key, while the other modes clear the swatch selection.
     */
    private void refreshSkinButtons() {
        int from = isNoSegmentSelected() ? 0 : currentSegment.editInfo.from;
        int color = isNoSegmentSelected() ? -1 : currentSegment.editInfo.color;
        if (!isNoSegmentSelected()) {
            float strength = currentSegment.editInfo.strength;
        }
        switch (from) {
            case 0:
                skinBtnSelectedNone.setVisibility(View.VISIBLE);
                skinBtnSelectedColor.setVisibility(View.INVISIBLE);
                colorAdapter.clearSelection();
                break;
            case 1:
                skinBtnSelectedColor.setVisibility(View.VISIBLE);
                skinBtnSelectedNone.setVisibility(View.INVISIBLE);
                colorAdapter.clearSelection();
                break;
            case 2:
                skinBtnSelectedNone.setVisibility(View.INVISIBLE);
                skinBtnSelectedColor.setVisibility(View.INVISIBLE);
                colorAdapter.selectColor(ColorUtils.toColorKey(color));
                break;
            case 3:
                skinBtnSelectedColor.setVisibility(View.VISIBLE);
                skinBtnSelectedNone.setVisibility(View.INVISIBLE);
                skinBtnSelectedNone.setVisibility(View.INVISIBLE);
                colorAdapter.clearSelection();
                break;
        }
        // The palette thumb is shown only when a colour is actually applied.
        if (mColorPalette != null && mColorPalette.getHsvLayer() != null) {
            mColorPalette.getHsvLayer().setShowThumb(from != 0);
        }
        // Every button refresh also updates undo/redo, the applied flag and the strength bar, so
        // callers need only this one call after an edit.
        updateUndoRedo();
        refreshUndoState();
        refreshStrengthBar();
    }

    private void updateUndoRedo() {
        // The palette stack is consulted only in colour mode; otherwise the main stack decides
        // which buttons are enabled.
        if (mColorPalette != null && inColorMode) {
            activity.updateUndoRedoButtons(colorStepStack.hasPrev(), colorStepStack.hasNext());
        } else {
            activity.updateUndoRedoButtons(stepStack.hasPrev(), stepStack.hasNext());
        }
    }

    private boolean isNoSegmentSelected() {
        return currentSegment == null || currentSegment.editInfo == null;
    }

    /**
     * Does nothing if the playhead is already inside the selected segment; otherwise scrolls it to
     * a position clamped to the segment's start and end.
     */
    private void seekToSegmentStart() {
        if (currentSegment == null || editor == null) return;

        EditBarModule editBar = activity.getStepInfoView();
        long currentTime = editBar.getCurrentTime();
        if (currentSegment.isTimeInSegment(currentTime)) return;

        editBar.scrollSeekBarClamped(currentTime, currentSegment.startTime, currentSegment.endTime);
    }

    /**
     * Resets the compare helper every time; compare state and the segment info type are set only
     * while the panel is visible.
     */
    private void saveSkinStateOnExit() {
        activity.getCompareHelper().reset();
        if (isVisible()) {
            activity.getCompareHelper().setShowState(false, false);
            activity.getStepInfoView().setInfoType(DiscoverData.InfoType.SEGMENT);
        }
    }

    private void pushCurrentStep() {
        // The activity may have no skin step yet, in which case null is pushed as the base state,
        // which restoreStep treats as "no segments".
        AutoSkinRedactStep top = (AutoSkinRedactStep) activity.peekStep(RedactType.AUTO_SKIN);
        stepStack.push(top);
    }

    private void pushColorStep() {
        pushColorStepSnapshot();
    }

    private void pushColorStepSnapshot() {
        // Stores copies made by copy(true) rather than the pool's own segment objects, so later
        // edits made through currentSegment go to the pool's objects and not to the list held by
        // this step.
        List<RedactSegment<AutoSkinRedactInfo>> origin = RedactSegmentPool.getInstance().getAutoSkinSegmentList();
        List<RedactSegment<AutoSkinRedactInfo>> copy = new ArrayList<>(origin.size());
        for (RedactSegment<AutoSkinRedactInfo> s : origin) {
            copy.add(s.copy(true));
        }
        AutoSkinRedactStep step = new AutoSkinRedactStep(RedactType.AUTO_SKIN, copy, 0);
        colorStepStack.push(step);
        updateUndoRedo();
    }

    private void removeSegment(int segId) {
        // Clears currentSegment if it was the removed one, so later edits never target a deleted
        // segment.
        RedactSegmentPool.getInstance().deleteAutoSkinRedactSegment(segId);
        if (currentSegment != null && currentSegment.id == segId) {
            currentSegment = null;
        }
        activity.getStepInfoView().removeSegment(segId);
    }

    private boolean addSegmentAtCursor() {
        // Starts at the playhead unless shouldAutoAdd reports true for the target-0 segment ids,
        // in which case it starts at 0.
        long startTime = !shouldAutoAdd(RedactSegmentPool.getInstance().findAutoSkinSegmentsId(0))
                ? activity.getStepInfoView().getCurrentTime()
                : 0;
        long curTime = editor.getPosition();

        RedactSegment<AutoSkinRedactInfo> lastSegment = RedactSegmentPool.getInstance().findNextSkinSegment(startTime, 0);
        // Ends where the next segment begins, or at the editor position when none follows.
        long endTime = lastSegment != null ? lastSegment.startTime : curTime;
        // Segments shorter than 100000 are refused with a toast showing 0.1; for example a start
        // of 2000000 with the next segment at 2050000 leaves 50000, so nothing is added and false
        // is returned.
        if (endTime - startTime < 100000) {
            ToastHelper.showToast(String.format(getStringRes(R.string.min_length_tip), 0.1d));
            return false;
        }

        RedactSegment<AutoSkinRedactInfo> curSegment = RedactSegmentPool.getInstance().findContainTimeAutoSkinRedactSegment(startTime, 0);
        RedactSegment<AutoSkinRedactInfo> newSegment;
        // If a segment already covers the start time, the new one inherits its settings; otherwise
        // it starts with fresh info for target 0.
        if (curSegment != null) {
            newSegment = curSegment.copy(false);
            newSegment.startTime = startTime;
            newSegment.endTime = endTime;
        } else {
            newSegment = new RedactSegment<>();
            newSegment.startTime = startTime;
            newSegment.endTime = endTime;
            AutoSkinRedactInfo info = new AutoSkinRedactInfo();
            info.targetIndex = 0;
            newSegment.editInfo = info;
        }
        RedactSegmentPool.getInstance().addAutoSkinSegment(newSegment);
        activity.getStepInfoView().addSegment(newSegment.id, newSegment.startTime, newSegment.endTime, curTime, true);
        // The new segment becomes the selection, so the caller's edit applies to it.
        currentSegment = newSegment;
        return true;
    }

    private boolean hasSkinSegments() {
        // Checks the live pool; a null list or one with only from-0 segments counts as no
        // colouring.
        List<RedactSegment<AutoSkinRedactInfo>> list = RedactSegmentPool.getInstance().getAutoSkinSegmentList();
        if (list == null) {
            return false;
        }
        for (RedactSegment<AutoSkinRedactInfo> segment : list) {
            if (segment != null && segment.editInfo != null && segment.editInfo.from != 0) {
                return true;
            }
        }
        return false;
    }

    private boolean hasProSkin() {
        // Checks the activity's committed step instead of the pool, asking each segment whether it
        // uses pro features.
        AutoSkinRedactStep step = (AutoSkinRedactStep) activity.peekStep(RedactType.AUTO_SKIN);
        if (step == null || step.segments == null) {
            return false;
        }
        for (RedactSegment<AutoSkinRedactInfo> segment : step.segments) {
            if (segment == null || segment.editInfo == null) {
                continue;
            }
            if (segment.editInfo.usedPro()) {
                return true;
            }
        }
        return false;
    }

    private void setupPaletteListener() {
        mColorPalette.setColorPaletteListener(new VideoAutoSkinColorPalette.ColorPaletteListener() {
            // Starts at 0, so a first onChange with colour 0 is skipped as a repeat.
            private int lastColor;

            @Override
            public void onTouchDown(int color) {
                // Touch down applies the colour in palette mode without a snapshot; touch up
                // repeats it and records one on the palette stack.
                applyFromMode(color, false);
            }

            @Override
            public void onTouchUp(int color) {
                applyFromMode(color, true);
            }

            @Override
            public void onChange(int color) {
                // Repeated colours are filtered out; a change only hides the picker and updates
                // the colour, leaving from as it was.
                if (color != lastColor) {
                    toggleColorPicker(false);
                    setSkinColor(color);
                    lastColor = color;
                }
            }

            @Override
            public void onPick() {
                setColorPickerVisible(true);
            }

            @Override
            public void onClose() {
                // Closing without confirming puts back the colour and mode saved when the palette
                // opened.
                reapplySavedSkin();
                toggleColorPalette(false);
            }

            @Override
            public void onDone(int color) {
                // Closing first clears the palette stack and leaves colour mode, so the confirming
                // snapshot lands on the main stack.
                toggleColorPalette(false);
                pushStepSnapshot();
            }
        });
    }

    private void applySkin(int color, int from, boolean pushStep) {
        // Always routes snapshots to the main stack.
        applySkinEdit(color, from, pushStep, false);
    }

    private void applyNoneSkin() {
        applySkin(-1, 0, true);
    }

    private void applyColorPreset(int color) {
        applySkin(color, 2, true);
    }

    private void applySkinEdit(int color, int from, boolean pushStep, boolean updatePalette) {
        // May create a segment at the cursor; if none can be had, the edit is dropped.
        if (!ensureEditableSegment()) {
            return;
        }
        currentSegment.editInfo.color = color;
        currentSegment.editInfo.from = from;
        // The render update runs before the snapshot, so the snapshot captures what is already on
        // screen.
        commitEdit();
        if (pushStep) {
            // updatePalette only chooses the palette stack over the main one; nothing is recorded
            // at all when pushStep is false.
            if (updatePalette) {
                pushColorStepSnapshot();
            } else {
                pushStepSnapshot();
            }
        }
        refreshSkinButtons();
    }

    private boolean ensureEditableSegment() {
        // Selects the segment at the playhead first; only when none covers it is a new one
        // created, which also stops playback.
        selectSegmentAt(getCurrentTime());
        if (currentSegment == null) {
            ensureSegmentForPicker();
        }
        // False when creation failed, for example an editor that is not ready or a gap below the
        // minimum length.
        return currentSegment != null && currentSegment.editInfo != null;
    }

    private void applyFromMode(int color, boolean pushStep) {
        applySkinEdit(color, 1, pushStep, true);
    }

    private void setSkinColor(int color) {
        setSegmentColor(color);
    }

    private void reapplySavedSkin() {
        // Restores without a snapshot, so closing the palette adds nothing to the history.
        applySkin(savedColor, savedFrom, false);
    }

    private void pushStepSnapshot() {
        List<RedactSegment<AutoSkinRedactInfo>> origin = RedactSegmentPool.getInstance().getAutoSkinSegmentList();
        List<RedactSegment<AutoSkinRedactInfo>> copy = new ArrayList<>(origin.size());
        for (RedactSegment<AutoSkinRedactInfo> s : origin) {
            copy.add(s.copy(true));
        }
        AutoSkinRedactStep step = new AutoSkinRedactStep(RedactType.AUTO_SKIN, copy, 0);
        stepStack.push(step);
        updateUndoRedo();
    }

    private void updateAppliedState(boolean changed) {
        // Based on the live pool and reported as changed by the caller's flag; updateAppliedFlag
        // uses the committed step and never reports a change.
        skinApplied = hasSkinSegments() && !TabUnlocks.isAllUnlocked();
        activity.updateProState(29, skinApplied, isVisible(), changed);
    }

    private void updateAppliedFlag() {
        skinApplied = hasProSkin() && !TabUnlocks.isAllUnlocked();
        activity.updateProState(29, skinApplied, isVisible(), false);
    }

    private boolean clearSegmentIfOutside(long time) {
        // Deselects only when the playhead has left the selected segment; returns true so callers
        // know to refresh the bar.
        if (currentSegment != null && !currentSegment.isTimeInSegment(time)) {
            activity.getStepInfoView().showSegment(currentSegment.id, false);
            currentSegment = null;
            return true;
        }
        return false;
    }

    private boolean selectSegmentAt(long time) {
        boolean result = false;
        RedactSegment<AutoSkinRedactInfo> segment = RedactSegmentPool.getInstance().findContainTimeAutoSkinRedactSegment(time, 0);
        // Switches selection only to a different segment and never clears it when none is found;
        // clearing is left to clearSegmentIfOutside.
        if (segment != null && segment != currentSegment) {
            if (currentSegment != null) {
                activity.getStepInfoView().showSegment(currentSegment.id, false);
            }
            activity.getStepInfoView().showSegment(segment.id, true);
            currentSegment = segment;
            result = true;
        }
        return result;
    }

    private void discardPendingStep() {
        // Pushes this visit's newest snapshot into the activity history only if it is not the same
        // object as the activity's top step; with no edits, the top is the seeded step and nothing
        // is pushed.
        BasicsRedactStep peek = stepStack.peekCurrent();
        stepStack.clear();
        if (peek != null && peek != activity.peekStep(RedactType.AUTO_SKIN)) {
            activity.pushStep(peek);
        }
    }

    private void ensureSegmentForPicker() {
        // Segment creation needs a ready editor and stopped playback, since the end time comes
        // from the editor position.
        if (editor != null && editor.isReady()) {
            activity.stopPlay(true);
            addSegmentAtCursor();
        }
    }

    private void setColorPickerVisible(boolean show) {
        // A picker that was never built counts as hidden, and so does GONE or INVISIBLE, so
        // repeated calls do nothing.
        if (show == (colorPickerView != null && colorPickerView.getVisibility() == View.VISIBLE)) {
            return;
        }
        toggleColorPicker(show);
    }

    private void setSkinMaskVisible(boolean visible) {
        // Shown always enables the filter; hidden keeps it only if some segment still carries a
        // colour.
        if (visible) {
            editor.getAutoSkinColorFilter().setEnabled(true);
        } else {
            boolean hasSkin = hasSkinEdits();
            editor.getAutoSkinColorFilter().setEnabled(hasSkin);
        }
    }

    private boolean hasSkinEdits() {
        for (RedactSegment<AutoSkinRedactInfo> segment : RedactSegmentPool.getInstance().getAutoSkinSegmentList()) {
            if (segment == null || segment.editInfo == null) {
                continue;
            }
            if (segment.editInfo.from != 0) {
                return true;
            }
        }
        return false;
    }

    private void setStrength(float strength) {
        // Writes strength without a snapshot; onTouchEnd records one when the drag ends.
        if (isNoSegmentSelected() || editor == null) {
            return;
        }
        currentSegment.editInfo.strength = strength;
        commitEdit();
    }

    private void setSegmentColor(int color) {
        // Changes only the colour, keeping the segment's from and pushing no snapshot.
        if (!ensureEditableSegment()) {
            return;
        }
        currentSegment.editInfo.color = color;
        commitEdit();
    }

    private void updateSegment(RedactSegment<AutoSkinRedactInfo> segment) {
        // The pool must already hold a segment with this id; restoreStep calls this only for ids
        // it found in the pool.
        RedactSegment<AutoSkinRedactInfo> localSegment = RedactSegmentPool.getInstance().findAutoSkinRedactSegment(segment.id);

        // Copies the step's intensity values and times into the pool's own object, so references
        // held elsewhere stay valid.
        localSegment.editInfo.updateIntensity(segment.editInfo);
        localSegment.startTime = segment.startTime;
        localSegment.endTime = segment.endTime;
        activity.getStepInfoView().modifySegment(segment.id, segment.startTime, segment.endTime);

        // Only the selected segment's slider needs refreshing.
        if (currentSegment != null && segment.id == currentSegment.id) {
            updateStrengthBar();
        }
    }

    /**
     * Down and move only preview the sampled colour; release samples once more, applies it and
     * hides the picker. Pass mode is enabled for the length of the drag.
     */
    private ColorPickerControlView.ColorPickerListener colorPickerListener = new ColorPickerControlView.ColorPickerListener() {
        @Override
        public void onDownCenter(float pX, float pY) {
            if (editor != null && editor.isReady()) {
                editor.setPassEnabled(true);
            }
            pickColorAt(pX, pY, false);
        }

        @Override
        public void onMoveCenter(float pX, float pY) {
            pickColorAt(pX, pY, false);
        }

        @Override
        public void onUpCenter(float pX, float pY) {
            pickColorAt(pX, pY, true);
            setColorPickerVisible(false);
            if (editor != null && editor.isReady()) {
                editor.setPassEnabled(false);
            }
        }

        @Override
        public void onClose() {
            setColorPickerVisible(false);
        }
    };

    private void pickColorAt(float centerX, float centerY, boolean isUp) {
        if (editor == null || !editor.isReady()) return;

        //计算点坐标
        float[] pxy = new float[] {centerX, centerY};
        // The inverse matrix turns view coordinates into image space; offsets are then removed and
        // the point clamped to the image, so with a width of 720 a mapped x of 730 becomes 719 and
        // -5 becomes 0.
        activity.getImageTransformer().getInverseMatrix().mapPoints(pxy);
        pxy[0] = pxy[0] - activity.getImageTransformer().getOffsetX();
        pxy[1] = pxy[1] - activity.getImageTransformer().getOffsetY();
        pxy[0] = Math.min(Math.max(0, pxy[0]), activity.getImageTransformer().getImageWidth() - 1);
        pxy[1] = Math.min(Math.max(0, pxy[1]), activity.getImageTransformer().getImageHeight() - 1);

        // The capture is asynchronous, so the callback goes back to the UI thread and gives up if
        // the activity is finishing or destroyed or the panel was hidden meanwhile.
        editor.getRedactRenderFilter().requestCapture(new Point((int) pxy[0], (int) pxy[1]), new RedactRenderFilter.ResultCallback() {
            @Override
            protected void onResult(int color) {
                super.onResult(color);
                ThreadUtil.runOnUiThread(() -> {
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    if (!isVisible()) {
                        return;
                    }
                    colorPickerView.setColor(color);
                    // Only the final sample on release is applied to the segment; earlier ones
                    // just tint the picker.
                    if (isUp) {
                        applyPickedColor(color);
                    }
                });
            }
        });
    }

    private void applyPickedColor(int color) {
        // Picked colours use from 3 and record on the palette stack, after which the palette is
        // synced to the new colour.
        applySkinEdit(color, 3, true, true);
        syncPaletteColor();
    }

    private void syncPaletteColor() {
        // -1 is sent when nothing is selected or the segment has from 0.
        int color = -1;
        if (currentSegment != null && currentSegment.editInfo != null && currentSegment.editInfo.from != 0) {
            color = currentSegment.editInfo.color;
        }
        mColorPalette.setColor(color);
    }

    private void ensureColorPicker() {
        if (colorPickerView == null) {
            // Built once, full size (-1 is MATCH_PARENT), starting invisible and wired to the
            // activity's touch tracker.
            colorPickerView = new ColorPickerControlView(activity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            colorPickerView.setVisibility(View.INVISIBLE);
            colorPickerView.setOperateHelper(activity.getTouchTracker());
            colorPickerView.setColorPickerListener(colorPickerListener);
            controlLayout.addView(colorPickerView, layoutParams);
        }
    }

    private void initAutoSkinViews() {
        skinBtnNone.setOnClickListener(v -> applyNoneSkin());
        skinBtnColor.setOnClickListener(v -> toggleColorPalette(true));
        colorAdapter = new AutoSkinColorAdapter(activity);
        colorAdapter.setListener(new AutoSkinColorAdapter.OnSkinColorListener() {
            @Override
            public void onColorSelected(int position) {
                mRecyclerView.smoothScrollToPosition(position);
            }

            @Override
            public void onColorPicked(int color) {
                applyColorPreset(color);
            }
        });
        LinearLayoutManager linearLayoutManager = new CenterLinearLayoutManager(activity);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(colorAdapter);
        // The preset list is parsed off the UI thread; the adapter and buttons are updated back on
        // the UI thread once it arrives.
        ThreadUtil.execute(() -> {
            String json = FileUtil.getStringFromAsset(activity, "auto_skin/color_config.json");
            List<AutoSkinColorBean> colors = (List<AutoSkinColorBean>) JsonUtil.fromJson(json, ArrayList.class, AutoSkinColorBean.class);
            ThreadUtil.runOnUiThread(() -> {
                colorAdapter.setColors(colors);
                refreshSkinButtons();
            });
        });
        // The viewport bounds from the render filter set up the transformer that pickColorAt later
        // uses to map touches.
        int[] face = editor.getRedactRenderFilter().getViewportBounds();
        activity.getImageTransformer().setupBounds(face[0], face[1], face[2], face[3], false);
        iconLockColor.setVisibility(TabUnlocks.isAllUnlocked() ? View.INVISIBLE : View.VISIBLE);
        setupPaletteListener();
        ensureColorPicker();
        // May already create a segment at the playhead when the panel is first built.
        ensureEditableSegment();
        refreshSkinButtons();
    }

    private void toggleColorPalette(boolean show) {
        // Repeated show or hide requests are ignored, so no extra palette snapshot is pushed.
        if (show && mColorPalette.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!show && mColorPalette.getVisibility() != View.VISIBLE) {
            return;
        }
        if (show) {
            // The snapshot comes first so palette undo can go back to the state at opening; the
            // colour and mode saved next are what onClose and onBack restore.
            pushColorStep();
            activity.pauseVideo();
            savedColor = isNoSegmentSelected() ? -1 : currentSegment.editInfo.color;
            savedFrom = isNoSegmentSelected() ? 0 : currentSegment.editInfo.from;
            mColorPalette.setVisibility(View.VISIBLE);
            AnimUtil.translateY(mColorPalette, mColorPalette.getHeight(), 0);
            refreshSkinButtons();
        } else {
            // Hiding drops all palette snapshots and the picker; the view is made invisible 300 ms
            // later, and only if the activity is still alive.
            colorStepStack.clear();
            AnimUtil.translateY(mColorPalette, 0, mColorPalette.getHeight());
            setColorPickerVisible(false);
            ThreadUtil.postDelayed(() -> {
                if (!activity.isFinishing() && !activity.isDestroyed() && mColorPalette != null) {
                    mColorPalette.setVisibility(View.INVISIBLE);
                }
            }, 300);
        }
        inColorMode = show;
        updateUndoRedo();
    }

    private void toggleColorPicker(boolean show) {
        // Hiding uses GONE while the initial state is INVISIBLE; both count as not visible here.
        if (show && getColorPickerView().getVisibility() == View.VISIBLE) {
            return;
        }
        if (!show && getColorPickerView().getVisibility() != View.VISIBLE) {
            return;
        }
        getColorPickerView().setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // On show, the picker is moved back to its reset position and samples the colour there
            // immediately.
            PointF pointF = getColorPickerView().resetLocation();
            pickColorAt(pointF.x, pointF.y, false);
        }
    }

    private void applySegmentsToPlayer(int targetIndex, boolean visible, int sourceType) {
        // Shows or hides on the timeline every skin segment belonging to the given target.
        List<Integer> segIds = RedactSegmentPool.getInstance().findAutoSkinRedactSegmentsId(targetIndex);
        activity.getStepInfoView().showSegments(segIds, visible, sourceType);
    }

    private void restoreStep(AutoSkinRedactStep step) {
        // Makes the pool match the step: ids in both are updated, ids only in the step are added,
        // and ids only in the pool are removed. With pool {1,2} and step {2,3}, 2 is updated, 3
        // added and 1 removed.
        List<Integer> checkIds = RedactSegmentPool.getInstance().findAutoSkinRedactSegmentsId();
        if (step != null && step.segments != null) {
            for (RedactSegment<AutoSkinRedactInfo> segment : step.segments) {
                boolean inList = false;
                for (int id : checkIds) {
                    if (segment.id == id) {
                        inList = true;
                        updateSegment(segment);
                        break;
                    }
                }
                if (!inList) {
                    addRestoredSegment(segment);
                }
            }
            for (int id : checkIds) {
                if (!step.hasId(id)) {
                    removeSegment(id);
                }
            }
            setSkinMaskVisible(isVisible());
            commitEdit();
            return;
        }
        // A null step, or one with no segment list, removes every segment from the pool.
        for (int id : checkIds) {
            removeSegment(id);
        }
        // The filter and render are refreshed after any restore so the frame matches the restored
        // list.
        setSkinMaskVisible(isVisible());
        commitEdit();
    }

    private void addRestoredSegment(RedactSegment<AutoSkinRedactInfo> segment) {
        // The pool gets a copy, so the same step can be restored again later.
        RedactSegmentPool.getInstance().addAutoSkinSegment(segment.copy(true));
        // The new track item is selected only for target 0 and only while the panel is visible.
        boolean selTrack = segment.editInfo.targetIndex == 0 && isVisible();
        activity.getStepInfoView().addSegmentDetailed(segment.id, segment.startTime, segment.endTime, editor.getPosition(), selTrack, false);
        isVisible();
    }

    @Override
    protected int getStepType() {
        return RedactType.AUTO_SKIN;
    }

    @Override
    public int getBaseMode() {
        return 2;
    }
}
