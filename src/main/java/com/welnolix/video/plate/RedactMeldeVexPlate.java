/*
 * Drives the body reshaping panel of the video editor. Tab, seek bar and person-picker events
 * write intensities into the MeldeVexRedactInfo of the segment that SegmentEditHelper prepares,
 * and each change ends in commitEdit. pushStepSnapshot records deep copies in the panel-local
 * stepHistory, and undo or redo walks that history while the panel is visible; while it is hidden
 * they only load the activity's step into the segments. onDone hands the top of stepHistory to the
 * activity and onBack restores the activity's step. Tabs whose ids are in the manual list proTabs
 * are routed to ManualEditManager instead of the info fields.
 */
package com.welnolix.video.plate;

import R.ManualEditManager;
import R.RedactController;

import app.util2.ProChecker;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import analytics.events.EventLogger;
import app.bodyedit.MeldeVexTracker;
import app.discover.CacheManager;
import app.util6.Assertions;
import app.util7.DensityUtil;
import app.util6.LandmarkGeometry;
import app.util6.GeometryUtils;
import body.shape.BodyTabBuilder;
import facedata.FaceFrame;
import facedata.ShapeData;

import com.welnolix.perfectme.adapter.MeldeVexGroupAdapter;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.databinding.PanelEditMeldeVexBinding;
import com.welnolix.perfectme.helper.FaceRectDetector;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.plate.adapter.EnableTabAdapter;
import com.welnolix.video.plate.adapter.TabAdapter;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.info.MeldeVexRedactInfo;
import com.welnolix.video.redact.segments.RedactSegmentWrapper;
import com.welnolix.video.redact.step.MeldeVexRedactStep;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.ProxyStep;
import com.welnolix.video.view.CenterLinearLayoutManager;
import com.welnolix.video.view.HalfBodyModeView;

import java.util.ArrayList;
import java.util.List;

import editing.Debouncer;
import editing.SegmentEditHelper;

/**
 * Edit panel for automatic and manual body reshaping on video. Edits live in per-segment
 * MeldeVexRedactInfo objects, and undo/redo inside the panel uses stepHistory until the panel is
 * confirmed or dismissed.
 */
public class RedactMeldeVexPlate extends SeekBarPlate {

    /**
     * Owns the choice of edit segment; throughout this class prepareSegment is called before
     * getEditSegment whenever a segment is read or written.
     */
    final SegmentEditHelper segmentEditor;
    /**
     * Panel-local undo stack. Its bottom entry is the activity's current step (see
     * resetStepHistory), each finished edit pushes a deep copy, and commitStep passes only the top
     * entry to the activity.
     */
    private final HistoryStack stepHistory = new HistoryStack();
    private final BasicsAdapter.ItemClickListener<TabBean> tabClickListener = new TabClickListener(this);
    /**
     * Writes go through applyIntensity while the user drags; a history step is recorded once, when
     * the gesture ends.
     */
    private final BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {

        private int toggleCount = 0;

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            applyIntensity(seekBar.getProgress() * 1f / seekBar.getMax());
            activity.setSeeking(false);

            if (segmentEditor.getEditSegment() == null) {
                refreshSeekBar();
                return;
            }
            pushStepSnapshot();
            updateProState();
            tabAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            // resetIntensity(false) switches the auto mode for tabs 60 to 63 without pushing a
            // step; the step comes at touch end.
            activity.setSeeking(true);
            resetIntensity(false);
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // Only every second progress event is applied
            toggleCount = (toggleCount + 1 ) % 2;
            if (toggleCount == 0) return;
            applyIntensity(progress * 1f / seekBar.getMax());
        }
    };
    private final Debouncer throttle = new Debouncer();
    /**
     * Bridge through which SegmentEditHelper asks for time, duration and the selected person, and
     * reports restored steps.
     */
    private final SegmentEditHelper.Callback segmentCallback = new SegmentEditHelper.Callback() {

        @Override
        public void pauseVideo() {
            activity.pauseVideo();
        }

        // Only tab 40 tracks a body index in the frame cache. While hidden the index is stored
        // without rendering; while visible a render is requested only when the index actually
        // changes.
        public void applyBodyPerson(int bodyIndex) {
            if (currentTab.id != 40) {
                return;
            }
            if (!isVisible()) {
                editor.getFrameCache().setSelectedIndex(bodyIndex);
                return;
            }
            if (editor.getFrameCache().getSelectedIndex() != bodyIndex) {
                editor.getFrameCache().setSelectedIndex(bodyIndex);
                editor.requestRender();
            }
        }

        @Override
        public boolean isReady() {
            return editor != null && editor.isReady();
        }

        @Override
        public MeldeVexRedactInfo createInstance() {
            return new MeldeVexRedactInfo(0);
        }

        @Override
        public long getDuration() {
            return editor.getDuration();
        }

        @Override
        public long getCurrentTime() {
            // Current time is taken from the step info view, not from the editor.
            return activity.getStepInfoView().getCurrentTime();
        }

        @Override
        public int getSelectedPerson() {
            return getSelectedIndex();
        }

        @Override
        public void onStepRestored(ProxyStep step) {
            commitEdit();
            if (isInactive()) {
                return;
            }
            if (!(step instanceof MeldeVexRedactStep)) {
                return;
            }
            MeldeVexRedactStep.ModeSnap modeSnap = ((MeldeVexRedactStep) step).snap;
            // Update current menu
            tabAdapter.selectItemById(modeSnap.menuId);
            binding.secondList.scrollToMid(currentTabs.indexOf(currentTab));
            // Restore body person
            int oldSelectedIndex = getSelectedPerson();
            applyBodyPerson(modeSnap.bodyPerson);
            setHalfMode(modeSnap.halfMode);

            // The global selection is overwritten from the snapshot, so getSelectedPerson reflects
            // it in the comparison that follows.
            RedactStatus.selectedBody = modeSnap.bodyPerson;
            RedactStatus.selectedFace = modeSnap.facePerson;

            if (oldSelectedIndex != getSelectedPerson()) {
                showModeToast();
                if (modeSnap.menuId == 40) {
                    editor.getFrameCache().setSelectedIndex(RedactStatus.selectedBody);
                }
            }
            refreshAll();
        }
    };
    /**
     * Segment list obtained from the RedactSegmentPool singleton; every read, write and snapshot
     * in this class goes through it.
     */
    private final RedactSegmentWrapper segmentWrapper;
    PanelEditMeldeVexBinding binding;
    EnableTabAdapter tabAdapter;
    @BindView(2131362606)
    HalfBodyModeView halfBodyModeView;
    @BindView(2131362516)
    FrameLayout controlLayout;
    @BindView(2131362817)
    ImageView halfBodyIv;
    @BindView(2131362863)
    ImageView multiFaceIv;
    @BindView(2131362861)
    ImageView multiBodyIv;
    /**
     * Hip side as set by HalfBodyModeCallback: 1 left, 2 right, 3 both. The panel starts on both.
     */
    int halfMode = 3;
    /**
     * Auto tab list. currentTabs points at either this list or proTabs, and identity comparison
     * with == decides which list is showing.
     */
    private List defaultTabs;
    private List proTabs;
    private ManualEditManager shapeController;
    TabBean currentTab;
    /**
     * Tab that was selected before currentTab. applyTab sets it, and it is compared to decide on
     * group changes and person toasts.
     */
    TabBean previousTab;
    /**
     * Last selected tab of each list, restored when switching between the auto and manual lists.
     */
    TabBean lastProTab;
    private List currentTabs;
    /**
     * Set after the tab 44 notice is shown, so that notice appears once per plate instance.
     */
    boolean proToastShown;
    private MeldeVexGroupAdapter groupAdapter;
    /**
     * Start index of each group within defaultTabs, in ascending order; findPositionIndex searches
     * it.
     */
    private List scrollPositions;
    private List groupList;
    private final Debouncer clickDebouncer = new Debouncer();
    /**
     * Time in ms of the last arm-tab update. The value -1 means no update yet, which lets the
     * first onProgressChanged through the throttle.
     */
    private long lastUpdateTime = -1;
    private boolean proUsed;
    /**
     * Adapter check for the "used" mark. Manual tabs are never marked; other tabs must be edited
     * in the current segment and enabled.
     */
    private TabAdapter.UsedChecker tabFilter = new TabAdapter.UsedChecker() {
        @Override
        public boolean isUsed(TabBean item) {
            if (segmentEditor == null || segmentEditor.getEditSegment() == null) {
                return false;
            }
            if (hasTabId(item.id)) {
                return false;
            }
            if (!isTabEdited(segmentEditor.getEditSegment(), item.id)) {
                return false;
            }
            return tabAdapter.isEnable(item.id);
        }
    };
    private final BodyTabBuilder bodyDataHelper;
    TabBean lastBasicTab;

    public RedactMeldeVexPlate(RedactActivity activity) {
        super(activity);
        // Tab lists, group items and the male flag all come from the activity's profile through
        // this helper.
        bodyDataHelper = BodyTabBuilder.fromProfile(activity.profile);
        segmentWrapper = RedactSegmentPool.getInstance().getMeldeVexSegments();
        // Built after segmentWrapper because the helper works on that wrapper's segments.
        segmentEditor = new SegmentEditHelper(segmentWrapper, segmentCallback);
    }

    /**
     * True when any segment's info reports used(). onHidden keeps the frame cache enabled only in
     * that case. A null list and null infos count as unused.
     */
    private boolean hasUsedEdits() {
        List segments = segmentWrapper.getSegments();
        if (segments == null) return false;
        for (RedactSegment segment : (List<RedactSegment>) segments) {
            if (segment == null || segment.editInfo == null) continue;
            if (((MeldeVexRedactInfo) segment.editInfo).used())
                return true;
        }
        return false;
    }


    /**
     * Moves the bar to the value stored for currentTab in the edit segment. Most tabs map
     * intensity times half the absolute max, so 0.5 with an absolute max of 100 gives progress 25.
     * Tabs 40, 110, 112 and 44 use the full absolute max, tab 122 uses getMax, and manual tabs
     * read from ManualEditManager.
     */
    final void refreshSeekBar() {
        if (currentTab == null) {
            seekBar.setVisibility(View.INVISIBLE);
            return;
        }
        seekBar.setVisibility(View.VISIBLE);
        // Tabs 110, 40, 112, 44 and 41 run in one direction only; all other tabs run both ways.
        seekBar.setBidirectional(currentTab.id != 110 && currentTab.id != 40 && currentTab.id != 112
                && currentTab.id != 44 && currentTab.id != 41);

        segmentEditor.prepareSegment();
        RedactSegment segment = segmentEditor.getEditSegment();

        // Without a segment the bar stays visible and keeps its previous progress.
        if (segment == null) return;
        if (currentTab.id == 60) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoIntensity;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 61) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoIntensity1;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 62) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoIntensity2;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 63) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoIntensity3;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 100) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoBreastIntensity;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 120) {
            // Reads the value for the current halfMode, so switching the hip side moves the bar.
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).getHipIntensity(halfMode);
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 122) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoLiftIntensity;
            seekBar.setProgress((int) (intensity * seekBar.getMax()));
        } else if (currentTab.id == 140) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoBellyIntensity;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 40) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoStretchIntensity;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax()));
        } else if (currentTab.id == 42) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoSlimIntensity;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 110) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoNeckIntensity;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax()));
        } else if (currentTab.id == 70) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).size;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 71) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).offset;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 111) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).slimShoulderIntensity;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 112) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).angleShoulderIntensity;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax()));
        } else if (currentTab.id == 160) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).armAutoIntensity;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 161) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).armULIntensity;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 162) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).armFLIntensity;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 163) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).armURIntensity;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 164) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).armFRIntensity;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 44) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).bodySmoothIntensity;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax()));
        } else if (currentTab.id == 73) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).skinIntensity;
            seekBar.setProgress((int) (intensity * seekBar.getAbsoluteMax() / 2f));
        } else if (hasTabId(currentTab.id)) {
            float intensity = shapeController.getIntensity(currentTab.id);
            seekBar.setProgress((int) (intensity * seekBar.getMax()));
        }
    }

    private boolean isStretchTab() {
        return currentTab != null && currentTab.id == 40;
    }

    /**
     * Points tab 40 at the person picked in the mark view, then reapplies the bar's current value
     * to the edit segment.
     */
    private void applyStretchTarget(int index) {
        // The stretch target index has to be set before the intensity is applied
        editor.getFrameCache().setSelectedIndex(index);
        applyIntensity(seekBar.getProgress() * 1f / seekBar.getMax());
    }

    /**
     * Posts a debounced click on the active person toggle, which flips its selected state through
     * the toggle's own listener. A direct tap on a toggle cancels the post, and the click is
     * dropped if the panel has become inactive.
     */
    private void scheduleFaceClick() {

        clickDebouncer.post(() -> {
            if (isInactive()) {
                return;
            }
            getToggleView().callOnClick();
        });
    }

    private void refreshUndoState() {
        // Undo and redo buttons reflect the panel's own history, not the activity's.
        activity.updateUndoRedoButtons(stepHistory.hasPrev(), stepHistory.hasNext());
    }

    /**
     * Reduces the panel history to one entry: the activity's current step of this plate's type.
     * The cast assumes that step is a MeldeVexRedactStep or null.
     */
    private void resetStepHistory() {
        stepHistory.clear();
        MeldeVexRedactStep base = (MeldeVexRedactStep) activity.peekStep(getStepType());
        stepHistory.push(base);
    }

    /**
     * Reports every segment's manual and auto tabs to MeldeVexTracker after the panel is
     * confirmed, collecting them across all segments.
     */
    private void applyEditsToSegments() {
        List segments = segmentWrapper.getSegments();
        List mTabs = new ArrayList<>(3);
        for (RedactSegment segment : (List<RedactSegment>) segments) {
            MeldeVexTracker.INSTANCE.addManualTabs(mTabs, proTabs, ((MeldeVexRedactInfo) segment.editInfo));
            MeldeVexTracker.INSTANCE.addAutoTabs(mTabs, ((MeldeVexRedactInfo) segment.editInfo));
        }
    }

    private float[] getLandmarkPoints() {
        // Landmarks of the body data for the time returned by editor.getDuration(). The array can
        // be null, and callers check for that.
        return CacheManager.getInstance().getBodyData(editor.getDuration()).points;
    }

    private void applyStep(MeldeVexRedactStep step) {
        segmentEditor.restoreStep(step);
    }

    /**
     * Full resync after any state change: pro flags, manual tool type, seek bar, undo buttons, arm
     * tab availability, tab redraw, commit, hip button and person icons. Nothing happens while the
     * panel is inactive.
     */
    private void refreshAll() {
        if (isInactive()) {
            return;
        }

        updateProState();
        updateArmState();
        refreshSeekBar();
        refreshUndoState();
        updateArmTabs(getLandmarkPoints());
        tabAdapter.notifyDataSetChanged();
        // commitEdit comes after refreshSeekBar, which has already prepared the edit segment.
        commitEdit();
        updateHalfBodyButton();
        updateMultiIcons();
    }

    final void updateProState() {
        // proUsed is true only when some enabled pro tab is edited and the user lacks pro;
        // isOverlay returns this flag.
        proUsed = markProUsage() && !ProChecker.isPro();
        activity.updateProState(getStepType(), proUsed, isVisible(), false);
    }

    // Marks every pro tab that is edited in any segment and tells whether one is
    private boolean markProUsage() {
        // Before initTabs both lists are null, so nothing counts as used.
        if (defaultTabs == null || proTabs == null) {
            return false;
        }
        List segments = segmentWrapper.getSegments();
        boolean used = false;
        for (TabBean tab : (List<TabBean>) defaultTabs) {
            // Clearing each flag first means a tab that is no longer edited loses its mark.
            tab.usedPro = false;
            if (!tab.funcPro()) {
                continue;
            }
            for (RedactSegment segment : (List<RedactSegment>) segments) {
                if (isTabEdited(segment, tab.id) && tabAdapter.isEnable(tab.id)) {
                    tab.usedPro = true;
                }
            }
            // All tabs are visited even after a hit, so every flag ends up current.
            used |= tab.usedPro;
        }
        for (TabBean tab : (List<TabBean>) proTabs) {
            tab.usedPro = false;
            if (!tab.funcPro()) {
                continue;
            }
            for (RedactSegment segment : (List<RedactSegment>) segments) {
                if (isTabEdited(segment, tab.id) && tabAdapter.isEnable(tab.id)) {
                    tab.usedPro = true;
                }
            }
            used |= tab.usedPro;
        }
        return used;
    }

    /**
     * Returns 0 for a missing segment or info, otherwise the hip value for the current halfMode.
     */
    final float getHipIntensityOf(RedactSegment segment) {
        return segment == null || segment.editInfo == null ? 0 :
                ((MeldeVexRedactInfo) segment.editInfo).getHipIntensity(halfMode);
    }

    /**
     * Calls applyCurrent and refreshStep only when lastTab sits in a different group than
     * currentTab. The groups are face (70), skin (73, 44), manual, and the other tabs. A null
     * lastTab always triggers the calls. For example, with neither tab in proTabs, going from 60
     * to 61 returns early, while going from 60 to 70 does not.
     */
    final void updateTabState(TabBean lastTab) {
        if (lastTab != null
                && (!isFaceMode() || isFaceTab(lastTab))
                && (!isSkinTabSelected() || isSkinTab(lastTab))
                && (isSkinTabSelected() || isFaceMode() || !isFaceTab(lastTab) && !isSkinTab(lastTab))
                && hasTabId(lastTab.id) == isProTabSelected()) {
            return;
        }
        applyCurrent();
        refreshStep();
    }

    /**
     * Face toggle while tab 70 is selected, body toggle for every other tab.
     */
    private ImageView getToggleView() {
        if (isFaceMode()) {
            return multiFaceIv;
        } else {
            return multiBodyIv;
        }
    }

    /**
     * Selected person index from the shared RedactStatus: the face index in face mode, otherwise
     * the body index.
     */
    private int getSelectedIndex() {
        if (isFaceMode()) {
            return RedactStatus.selectedFace;
        }
        return RedactStatus.selectedBody;
    }

    /**
     * Builds the group row above the tabs. Tapping a group selects that group's tab position and
     * highlights the group. This reads defaultTabs, so it runs after initTabs.
     */
    private void initGroupAdapter() {
        scrollPositions = bodyDataHelper.findTabIndexes(defaultTabs);
        groupList = bodyDataHelper.buildGroupItems();
        groupAdapter = new MeldeVexGroupAdapter(getContext(), bodyDataHelper);
        groupAdapter.setCallback((position, tabIndex, clicked) -> {
            selectTabPosition(tabIndex);
            groupAdapter.selectGroup(position);
        });
        binding.firstList.setAdapter(groupAdapter);
        binding.firstList.setLayoutManager(new CenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.firstList.setItemAnimator(null);
    }

    private void initHalfBodyViews() {
        // Tapping the hip button swaps it for the side picker; HalfBodyModeCallback swaps back
        // after a side is chosen.
        halfBodyIv.setOnClickListener(view -> {
            EventLogger.logResourceKeyValue("meldevex_hip_side", "photoeditor");
            halfBodyIv.setVisibility(View.INVISIBLE);
            halfBodyModeView.setVisibility(View.VISIBLE);
        });
        halfBodyModeView.setCallback(new HalfBodyModeCallback(this));
        updateHalfBodyButton();
    }

    private void initShapeController() {
        // ManualEditManager draws manual tools in controlLayout, and reads the display transform
        // and the edit info through this controller.
        shapeController = new ManualEditManager(activity, controlLayout, new RedactController() {
            @Override
            public void setHighlightRect(RectF rectF) {
                activity.displayView.setHighlightRect(rectF);
            }

            @Override
            public float getScale() {
                return activity.displayView.getScale();
            }

            @Override
            public float getTranslateX() {
                return activity.displayView.getTranslateX();
            }

            @Override
            public float getTranslateY() {
                return activity.displayView.getTranslateY();
            }

            @Override
            public void onReset() {

            }

            @Override
            public int getViewHeight() {
                return activity.displayView.getViewHeight();
            }

            @Override
            public void onOperateStart() {

            }

            @Override
            public void onOperateFinish() {

            }

            // A manual change refreshes the bar and redraws only the current tab's item.
            @Override
            public void onIntensityChanged() {
                refreshSeekBar();
                tabAdapter.notifyItemById(currentTab.id);
            }

            @Override
            public void requestRender() {
                editor.requestRender();
            }

            @Override
            public int getViewWidth() {
                return activity.displayView.getViewWidth();
            }

            @Override
            public Matrix getTransformMatrix() {
                return activity.displayView.getTransformMatrix();
            }

            @Override
            public MeldeVexRedactInfo getEditInfo() {
                RedactSegment segment = segmentEditor.getEditSegment();
                return segment != null ? (MeldeVexRedactInfo) segment.editInfo : null;
            }

            // Unlike getEditInfo, this prepares a segment first. If none results it asserts and
            // returns a detached info, so that edit is not stored in any segment.
            @Override
            public MeldeVexRedactInfo obtainEditInfo() {
                segmentEditor.prepareSegment();
                RedactSegment segment = segmentEditor.getEditSegment();
                Assertions.assertTrue(segment != null);
                return segment == null ? new MeldeVexRedactInfo() : (MeldeVexRedactInfo) segment.editInfo;
            }

            @Override
            public void commitEdit() {
                // The qualified call reaches the plate's commitEdit instead of recursing into this
                // method.
                RedactMeldeVexPlate.this.commitEdit();
            }
        });
    }

    /**
     * Builds both tab lists and starts the adapter on defaultTabs. setTabs(true) skips the rect
     * and mode-click work of showDefaultTabs.
     */
    private void initTabs() {
        defaultTabs = bodyDataHelper.getTabs(getContext(), true);
        proTabs = bodyDataHelper.getManualTabs(getContext(), true);
        tabAdapter = new EnableTabAdapter();
        tabAdapter.setSelectMode(0);
        tabAdapter.setShowProTag(!ProManager.canUseFeature("only.pro"));
        // On a 1080 px wide screen, items are 200 px wide with 25 px padding, so about 5.4 items
        // fit across.
        int width = (int) (DensityUtil.getScreenWidth() / 5.4f);
        tabAdapter.setItemWidth(width);
        tabAdapter.setItemPadding((int) (width * 0.125f));
        tabAdapter.setClickListener(tabClickListener);
        tabAdapter.setUsedChecker(tabFilter);
        setTabs(true); // initial state
        binding.secondList.setLayoutManager(new CenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.secondList.setItemAnimator(null);
        binding.secondList.setAdapter(tabAdapter);

        binding.secondList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean dragging;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only user drags move the group highlight; programmatic scrolls are ignored.
                if (!dragging) return;
                int mid;
                RecyclerView.LayoutManager layoutManager = binding.secondList.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                    int first = manager.findFirstCompletelyVisibleItemPosition();
                    int last = manager.findLastCompletelyVisibleItemPosition();
                    // At either end the edge item is used, so the first and last groups can still
                    // be highlighted.
                    if (first == 0) {
                        mid = 0;
                    } else if (last == tabAdapter.getItemCount() - 1) {
                        mid = last;
                    } else {
                        mid = binding.secondList.findCenterItem();
                    }
                } else {
                    mid = binding.secondList.findCenterItem();
                }
                scrollToTab(mid);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    dragging = false;
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    dragging = true;
                }
            }
        });
    }

    private void initSeekBar() {
        seekBar.setSeekBarListener(seekBarListener);
    }

    private boolean isProTabSelected() {
        return currentTab != null && hasTabId(currentTab.id);
    }

    /**
     * Linear search of proTabs by id. proTabs must already be set by initTabs.
     */
    final boolean hasTabId(int id) {
        for (TabBean tab : (List<TabBean>) proTabs) {
            if (tab.id == id) {
                return true;
            }
        }
        return false;
    }

    private boolean isFaceMode() {
        return isFaceTab(currentTab);
    }

    private boolean isFaceTab(TabBean tab) {
        return matchesTab(70, tab);
    }

    private boolean isSkinTabSelected() {
        return isSkinTab(currentTab);
    }

    private boolean isSkinTab(TabBean tab) {
        return matchesTab(73, tab) || matchesTab(44, tab);
    }

    /**
     * A tab counts as edited when its field differs from 0 beyond the FloatCompare epsilon. Tabs
     * 60 to 63 also need currentAutoMode to match, so only one of them counts at a time. The hip
     * tab counts if either side is set, manual tabs ask ManualEditManager, and unknown ids return
     * false.
     */
    private boolean isTabEdited(RedactSegment segment, int tabId) {
        if (segment == null || segment.editInfo == null) return false;
        if (hasTabId(tabId)) {
            return shapeController.isManualUsed(tabId, (MeldeVexRedactInfo) segment.editInfo);
        }
        switch (tabId) {
            case 40:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoStretchIntensity, 0.0f);
            case 42:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoSlimIntensity, 0.0f);
            case 60:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoIntensity, 0.0f)
                        && ((MeldeVexRedactInfo) segment.editInfo).currentAutoMode == MeldeVexRedactInfo.AutoMode.SLIM.ordinal();
            case 61:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoIntensity1, 0.0f)
                        && ((MeldeVexRedactInfo) segment.editInfo).currentAutoMode == MeldeVexRedactInfo.AutoMode.WAIST_1.ordinal();
            case 62:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoIntensity2, 0.0f)
                        && ((MeldeVexRedactInfo) segment.editInfo).currentAutoMode == MeldeVexRedactInfo.AutoMode.WAIST_2.ordinal();
            case 63:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoIntensity3, 0.0f)
                        && ((MeldeVexRedactInfo) segment.editInfo).currentAutoMode == MeldeVexRedactInfo.AutoMode.WAIST_3.ordinal();
            case 70:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).size, 0.0f);
            case 71:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).offset, 0.0f);
            case 73:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).skinIntensity, 0.0f);
            case 100:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoBreastIntensity, 0.0f);
            case 110:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoNeckIntensity, 0.0f);
            case 111:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).slimShoulderIntensity, 0.0f);
            case 112:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).angleShoulderIntensity, 0.0f);
            case 120:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoHipLeftIntensity, 0.0f)
                        || !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoHipRightIntensity, 0.0f);
            case 122:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoLiftIntensity, 0.0f);
            case 140:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoBellyIntensity, 0.0f);
            case 160:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).armAutoIntensity, 0.0f);
            case 161:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).armULIntensity, 0.0f);
            case 162:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).armFLIntensity, 0.0f);
            case 163:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).armURIntensity, 0.0f);
            case 164:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).armFRIntensity, 0.0f);
            case 44:
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).bodySmoothIntensity, 0.0f);
            default:
                return false;
        }
    }

    private boolean matchesTab(int tabId, TabBean tab) {
        if (tab == null) {
            return false;
        }
        return tab.id == tabId;
    }

    /**
     * Uses exact float comparison. Returns true if any of the four part intensities differs from
     * armAutoIntensity, for example auto 0.3 with one part at 0.5. The segment's info must not be
     * null.
     */
    final boolean armIntensitiesDiffer(RedactSegment segment) {
        if (segment == null) return false;
        float auto = ((MeldeVexRedactInfo) segment.editInfo).armAutoIntensity;
        return auto != ((MeldeVexRedactInfo) segment.editInfo).armFLIntensity ||
                auto != ((MeldeVexRedactInfo) segment.editInfo).armFRIntensity ||
                auto != ((MeldeVexRedactInfo) segment.editInfo).armULIntensity ||
                auto != ((MeldeVexRedactInfo) segment.editInfo).armURIntensity;
    }

    /**
     * 301 shows the manual list; any other value, such as the 300 used in onShow, shows the auto
     * list.
     */
    private void onTabModeChanged(int mode) {
        if (mode == 301) {
            showProTabs();
        } else {
            setTabs(false);
        }
    }

    /**
     * Hands the panel's latest step to the activity and clears the history. If nothing was edited,
     * the top is still the base step from resetStepHistory, the same object the activity holds,
     * and nothing is pushed.
     */
    private void commitStep() {
        MeldeVexRedactStep top = (MeldeVexRedactStep) stepHistory.peek();
        stepHistory.clear();
        if (top != null && top != activity.peekStep(getStepType())) {
            activity.pushStep(top);
        }
    }

    private boolean hasEditSegment() {
        RedactSegment segment = segmentEditor.getEditSegment();
        return segment != null && segment.editInfo != null;
    }

    /**
     * Shows the face or body toggle only while the panel is visible and several people are
     * detected; skin and manual tabs hide both toggles. currentTab must not be null here. A toast
     * naming the selected person appears only when the tab change crossed between face and
     * non-face.
     */
    final void updateMultiIcons() {
        boolean active = isVisible();
        active &= currentTab != null;

        boolean faceMode = isFaceMode();
        boolean skinMode = isSkinTabSelected();
        boolean proMode = hasTabId(currentTab.id);

        boolean hasMultiFace = false;
        boolean hasMultiBody = false;

        if (faceMode) {
            FaceFrame face = CacheManager.getInstance()
                    .getFrameNear(editor.getDuration());

            hasMultiFace = face.faceCount > 1;
            multiFaceIv.setVisibility(active & hasMultiFace ? View.VISIBLE : View.GONE);
            multiBodyIv.setVisibility(View.GONE);
        } else if (skinMode || proMode) {
            multiFaceIv.setVisibility(View.GONE);
            multiBodyIv.setVisibility(View.GONE);
        } else {
            float[] points = getLandmarkPoints();
            // A first landmark value above 1 is treated as more than one body.
            hasMultiBody = points != null && points[0] > 1f;
            multiBodyIv.setVisibility(active & hasMultiBody ? View.VISIBLE : View.GONE);
            multiFaceIv.setVisibility(View.GONE);
        }
        // No toast on the first selection, or when face mode did not change.
        if (previousTab == null || faceMode == isFaceTab(previousTab)) {
            return;
        }
        String toast = null;
        if (faceMode && hasMultiFace) {
            // The index is shown 1-based, so person 0 reads as 1.
            toast = String.format(getStringRes(2131887541), getSelectedIndex() + 1);
        } else if (!faceMode && hasMultiBody) {
            toast = String.format(getStringRes(2131887540), getSelectedIndex() + 1);
        }
        if (!TextUtils.isEmpty(toast)) {
            activity.showTimedToast(true, toast);
        }
    }

    @Override
    public boolean isOverlay() {
        return proUsed;
    }


    /**
     * Maps a tab position to its group. With scrollPositions [0, 5, 9], position 7 gives group 1
     * and position 12 gives group 2. Without groups it returns 0.
     */
    public int findPositionIndex(int index) {
        if (scrollPositions == null) return 0;

        for (int i = 0; i < scrollPositions.size() - 1; i++) {
            if (index < (int) scrollPositions.get(i + 1)) return i;
        }
        return scrollPositions.size() - 1;
    }

    /**
     * copy(true) makes deep copies, so later edits cannot change recorded steps. The step also
     * records both person indexes, halfMode and the current tab id, so currentTab must be set.
     */
    private void pushStepSnapshot() {
        // Copy the segments into a new list
        List current = segmentWrapper.getSegments();
        List copies = new ArrayList<>(current.size());
        for (RedactSegment segment : (List<RedactSegment>) current) {
            copies.add(segment.copy(true));
        }
        // Copy body mode snapshot
        MeldeVexRedactStep.ModeSnap mode = new MeldeVexRedactStep.ModeSnap(RedactStatus.selectedBody, RedactStatus.selectedFace, halfMode, currentTab.id);
        MeldeVexRedactStep step = new MeldeVexRedactStep(copies, mode);
        stepHistory.push(step);
        refreshUndoState();
    }

    /**
     * Switches to the auto list unless it is already showing. On the first call currentTabs is
     * still null, so the switch goes ahead; initial skips showDefaultTabs.
     */
    private void setTabs(boolean initial) {
        if (currentTabs == defaultTabs) {
            return;
        }
        MeldeVexTracker.INSTANCE.trackAutoClick();
        currentTabs = defaultTabs;
        tabAdapter.setData(defaultTabs);
        if (lastProTab == null) {
            tabAdapter.selectItem((TabBean) defaultTabs.get(0));
        } else {
            tabAdapter.selectItem(lastBasicTab);
        }

        if (!initial) {
            showDefaultTabs();
        }
    }

    private void showDefaultTabs() {
        setRectsVisible(true);
        if (isFaceMode()) {
            tryClickRight();
        } else {
            tryClickLeft();
        }
    }

    /**
     * Switches to the manual list, restoring the last manual tab or else the first one.
     */
    private void showProTabs() {
        if (currentTabs == proTabs) {
            return;
        }
        MeldeVexTracker.INSTANCE.trackManualClick();
        currentTabs = proTabs;
        tabAdapter.setData(proTabs);
        if (lastProTab == null) {
            tabAdapter.selectItem((TabBean) currentTabs.get(0));
        } else {
            tabAdapter.selectItem(lastProTab);
        }
    }

    /**
     * Hiding also clears the rects, so stale boxes do not reappear on the next show.
     */
    private void setRectsVisible(boolean visible) {
        activity.getMultiHumanMarkView().setVisibility(visible ? View.VISIBLE : View.GONE);
        activity.getMultiHumanMarkView().setFace(isFaceMode());
        if (!visible) {
            activity.getMultiHumanMarkView().setRects(null);
        }
    }

    private void refreshBodyHighlight() {
        refreshHighlight(editor.getDuration());
    }

    /**
     * The face tab highlights faces; every other tab highlights bodies.
     */
    private void refreshHighlight(long time) {
        if (isFaceMode()) {
            updateFaceHighlight(time);
        } else {
            updateBodyHighlight(time);
        }
    }

    /**
     * Same result as updateProState, but it checks only currentTabs and leaves the usedPro flags
     * untouched.
     */
    private void updateProFlag() {
        proUsed = anyProEdited() && !ProChecker.isPro();
        activity.updateProState(getStepType(), proUsed, isVisible(), false);
    }

    private boolean anyProEdited() {
        List segments = segmentWrapper.getSegments();
        if (segments == null) return false;
        // Returns at the first enabled, edited pro tab of the current list.
        for (TabBean tab : (List<TabBean>) currentTabs) {
            if (!tab.funcPro()) continue;

            for (RedactSegment segment : (List<RedactSegment>) segments) {
                if (isTabEdited(segment, tab.id) && tabAdapter.isEnable(tab.id)) return true;
            }
        }
        return false;
    }

    /**
     * Uses the nearest face frame. While the face toggle is selected the editor is reset,
     * otherwise it is refreshed for the time. The toggle shows only for two or more faces and is
     * deselected when there are none; the rects and the selected face show only while it is
     * selected.
     */
    private void updateFaceHighlight(long time) {
        FaceFrame nearerFrame = CacheManager.getInstance().getFrameNear(time);

        boolean noFace = nearerFrame.faceCount == 0;
        if (multiFaceIv.isSelected()) {
            resetEditor();
        } else {
            refreshForTime(time);
        }

        if (noFace) {
            activity.getMultiHumanMarkView().setRects(null);
            multiFaceIv.setVisibility(View.INVISIBLE);
            if (multiFaceIv.isSelected()) {
                multiFaceIv.setSelected(false);
            }
        } else {
            multiFaceIv.setVisibility(nearerFrame.faceCount <= 1 ? View.INVISIBLE : View.VISIBLE);
            if (multiFaceIv.isSelected()) {
                activity.getMultiHumanMarkView().setSelectRect(RedactStatus.selectedFace);
                activity.getMultiHumanMarkView().setRects(LandmarkGeometry.toBoxes(nearerFrame.toFloatArray()));
            }
        }
    }

    /**
     * Keeps the group row in step with a tab position. Does nothing before initGroupAdapter has
     * built the groups.
     */
    final void scrollToTab(int position) {
        if (groupList == null) return;
        int groupPostion = findPositionIndex(position);
        groupAdapter.selectGroup(groupPostion);
        binding.firstList.smoothScrollToPosition(groupPostion);
    }

    /**
     * Same flow as updateFaceHighlight, but for bodies. No landmarks, or a first value of 0 or
     * less, means no person. The rects combine the face frame at that time (possibly null) with
     * the body points and the video size.
     */
    private void updateBodyHighlight(long time) {
        ShapeData shapes = CacheManager.getInstance().getBodyData(time);
        FaceFrame nearerFrame = CacheManager.getInstance().getFrameAt(time);

        boolean noPerson = shapes.points == null || shapes.points[0] <= 0;
        if (multiBodyIv.isSelected()) {
            resetEditor();
        } else {
            refreshForTime(time);
        }
        if (noPerson) {
            activity.getMultiHumanMarkView().setRects(null);
            multiBodyIv.setVisibility(View.INVISIBLE);
            if (multiBodyIv.isSelected()) {
                multiBodyIv.setSelected(false);
            }
        } else {
            multiBodyIv.setVisibility(shapes.points[0] > 1 ? View.VISIBLE : View.INVISIBLE);
            if (multiBodyIv.isSelected()) {
                activity.getMultiHumanMarkView().setSelectRect(RedactStatus.selectedBody);
                activity.getMultiHumanMarkView().setRects(FaceRectDetector.detectFaceRects(nearerFrame != null ? nearerFrame.toFloatArray() : null, shapes.getPoints(), editor.getVideoWidth(), editor.getVideoHeight()));
            }
        }
    }

    /**
     * Writes progress divided by max into the field for currentTab in the edit segment. Tab 160
     * also spreads the value to the arm parts, tab 44 writes it to every segment, and manual tabs
     * go to ManualEditManager. A missing tab, segment or info returns without a commit.
     */
    private void applyIntensity(float progress) {
        segmentEditor.prepareSegment();
        RedactSegment segment = segmentEditor.getEditSegment();

        if (currentTab == null || segment == null || segment.editInfo == null) return;

        if (currentTab.id == 60) {
            ((MeldeVexRedactInfo) segment.editInfo).autoIntensity = progress;
        } else if (currentTab.id == 61) {
            ((MeldeVexRedactInfo) segment.editInfo).autoIntensity1 = progress;
        } else if (currentTab.id == 62) {
            ((MeldeVexRedactInfo) segment.editInfo).autoIntensity2 = progress;
        } else if (currentTab.id == 63) {
            ((MeldeVexRedactInfo) segment.editInfo).autoIntensity3 = progress;
        } else if (currentTab.id == 100) {
            ((MeldeVexRedactInfo) segment.editInfo).autoBreastIntensity = progress;
        } else if (currentTab.id == 120) {
            ((MeldeVexRedactInfo) segment.editInfo).updateHipIntensity(halfMode, progress);
        } else if (currentTab.id == 122) {
            ((MeldeVexRedactInfo) segment.editInfo).autoLiftIntensity = progress;
        } else if (currentTab.id == 140) {
            ((MeldeVexRedactInfo) segment.editInfo).autoBellyIntensity = progress;
        } else if (currentTab.id == 40) {
            ((MeldeVexRedactInfo) segment.editInfo).autoStretchIntensity = progress;
        } else if (currentTab.id == 42) {
            ((MeldeVexRedactInfo) segment.editInfo).autoSlimIntensity = progress;
        } else if (currentTab.id == 110) {
            ((MeldeVexRedactInfo) segment.editInfo).autoNeckIntensity = progress;
        } else if (currentTab.id == 70) {
            ((MeldeVexRedactInfo) segment.editInfo).size = progress;
        } else if (currentTab.id == 71) {
            ((MeldeVexRedactInfo) segment.editInfo).offset = progress;
        } else if (currentTab.id == 111) {
            ((MeldeVexRedactInfo) segment.editInfo).slimShoulderIntensity = progress;
        } else if (currentTab.id == 112) {
            ((MeldeVexRedactInfo) segment.editInfo).angleShoulderIntensity = progress;
        } else if (currentTab.id == 160) {
            ((MeldeVexRedactInfo) segment.editInfo).armAutoIntensity = progress;
            ((MeldeVexRedactInfo) segment.editInfo).setArmIntensityByAuto();
        } else if (currentTab.id == 161) {
            ((MeldeVexRedactInfo) segment.editInfo).armULIntensity = progress;
        } else if (currentTab.id == 162) {
            ((MeldeVexRedactInfo) segment.editInfo).armFLIntensity = progress;
        } else if (currentTab.id == 163) {
            ((MeldeVexRedactInfo) segment.editInfo).armURIntensity = progress;
        } else if (currentTab.id == 164) {
            ((MeldeVexRedactInfo) segment.editInfo).armFRIntensity = progress;
        } else if (currentTab.id == 44) {
            // Body smooth is shared, so every segment with an info gets the same value.
            setBodySmooth(progress);
        } else if (currentTab.id == 73) {
            ((MeldeVexRedactInfo) segment.editInfo).skinIntensity = progress;
        } else if (hasTabId(currentTab.id)) {

            shapeController.setIntensity(currentTab.id, progress);
        }
        // commitEdit runs once after the write, whichever tab was handled.
        commitEdit();
    }

    /**
     * Runs on a clicked switch to tab 40 when the frame cache index differs from
     * RedactStatus.selectedBody. It reselects that body and announces it, copies the stretch value
     * from the segment with the last id, stores the body index and records a step. Nothing is
     * copied or recorded when there are no segment ids.
     */
    final void syncStretchIntensity() {
        // Copy the stretch intensity of the latest segment to the edited one
        if (isStretchTab() && currentTab != previousTab && editor.getFrameCache().getSelectedIndex() != RedactStatus.selectedBody) {
            editor.getFrameCache().setSelectedIndex(RedactStatus.selectedBody);
            showModeToast();

            segmentEditor.prepareSegment();
            // The last id in this list is taken as the latest segment.
            List ids = segmentWrapper.findSegmentsId();
            if (!ids.isEmpty()) {
                int latestId = (int) ids.get(ids.size() - 1);
                RedactSegment latest = segmentWrapper.findSegment(latestId);
                RedactSegment editing = segmentEditor.getEditSegment();
                if (latest != null && latest.editInfo != null && editing != null && editing.editInfo != null) {
                    ((MeldeVexRedactInfo) editing.editInfo).autoStretchIntensity =
                            ((MeldeVexRedactInfo) latest.editInfo).autoStretchIntensity;
                }
                if (editing != null && editing.editInfo != null) {
                    ((MeldeVexRedactInfo) editing.editInfo).autoStretchIndex = RedactStatus.selectedBody;
                }
                pushStepSnapshot();
            }
        }
    }

    /**
     * Keeps ManualEditManager's hip type in step with halfMode; the two must always change
     * together.
     */
    final void setHalfMode(int mode) {
        halfMode = mode;
        shapeController.applyHipType(mode);
    }

    /**
     * Manual tabs switch the manual tool to their own id; other tabs pass -1, the same value
     * onHidden uses. currentTab must be set.
     */
    final void updateArmState() {
        int id = currentTab.id;
        if (hasTabId(id)) {
            shapeController.switchType(id);
            return;
        }
        shapeController.switchType(-1);
    }

    private void showModeToast() {
        String toast;
        if (isFaceMode()) {
            toast = String.format(getStringRes(2131887541), getSelectedIndex() + 1);
        } else {
            toast = String.format(getStringRes(2131887540), getSelectedIndex() + 1);
        }
        activity.showTimedToast(true, toast);
    }

    private void setBodySmooth(float progress) {
        List segments = segmentWrapper.getSegments();
        for (RedactSegment segment : (List<RedactSegment>) segments) {
            if (segment.editInfo == null) {
                continue;
            }
            ((MeldeVexRedactInfo) segment.editInfo).bodySmoothIntensity = progress;
        }
    }

    /**
     * Enables each arm tab when at least one of its two landmarks of the selected body (indexes 5
     * to 10) is in unit range, and tab 160 when any of them is. A null array or a first value of 0
     * disables all five. Stamps lastUpdateTime for the throttle in onProgressChanged.
     */
    private void updateArmTabs(float[] data) {
        lastUpdateTime = System.currentTimeMillis();
        if (data == null || data[0] == 0.0F) {
            tabAdapter.setEnable(162, false);
            tabAdapter.setEnable(161, false);
            tabAdapter.setEnable(164, false);
            tabAdapter.setEnable(163, false);
            tabAdapter.setEnable(160, false);
            return;
        }
        PointF leftShoulder = LandmarkGeometry.getFacePoint(data, RedactStatus.selectedBody, 5);
        PointF rightShoulder = LandmarkGeometry.getFacePoint(data, RedactStatus.selectedBody, 6);
        PointF leftElbow = LandmarkGeometry.getFacePoint(data, RedactStatus.selectedBody, 7);
        PointF rightElbow = LandmarkGeometry.getFacePoint(data, RedactStatus.selectedBody, 8);
        PointF leftWrist = LandmarkGeometry.getFacePoint(data, RedactStatus.selectedBody, 9);
        PointF rightWrist = LandmarkGeometry.getFacePoint(data, RedactStatus.selectedBody, 10);

        boolean canLowerRightArm = LandmarkGeometry.isInUnitRange(rightElbow) || LandmarkGeometry.isInUnitRange(rightWrist);
        boolean canUpperRightArm = LandmarkGeometry.isInUnitRange(rightElbow) || LandmarkGeometry.isInUnitRange(rightShoulder);
        boolean canLowerLeftArm = LandmarkGeometry.isInUnitRange(leftElbow) || LandmarkGeometry.isInUnitRange(leftWrist);
        boolean canUpperLeftArm = LandmarkGeometry.isInUnitRange(leftElbow) || LandmarkGeometry.isInUnitRange(leftShoulder);
        boolean canAllArm = canLowerRightArm | canUpperRightArm | canLowerLeftArm | canUpperLeftArm;

        tabAdapter.setEnable(162, canLowerRightArm);
        tabAdapter.setEnable(161, canUpperRightArm);
        tabAdapter.setEnable(164, canLowerLeftArm);
        tabAdapter.setEnable(163, canUpperLeftArm);
        tabAdapter.setEnable(160, canAllArm);
    }

    /**
     * For tabs 60 to 63, sets the segment's currentAutoMode to that tab, which makes isTabEdited
     * count only this one. With updateUI and a non-zero slim intensity for the new mode, a step is
     * pushed. Without a segment the bar drops to 0.
     */
    final void resetIntensity(boolean updateUI) {
        segmentEditor.prepareSegment();
        RedactSegment segment = segmentEditor.getEditSegment();
        if (segment == null || segment.editInfo == null) {
            seekBar.setProgress(0);
            return;
        }

        if (currentTab.id == 60) {
            ((MeldeVexRedactInfo) segment.editInfo).currentAutoMode = MeldeVexRedactInfo.AutoMode.SLIM.ordinal();
        } else if (currentTab.id == 61) {
            ((MeldeVexRedactInfo) segment.editInfo).currentAutoMode = MeldeVexRedactInfo.AutoMode.WAIST_1.ordinal();
        } else if (currentTab.id == 62) {
            ((MeldeVexRedactInfo) segment.editInfo).currentAutoMode = MeldeVexRedactInfo.AutoMode.WAIST_2.ordinal();
        } else if (currentTab.id == 63) {
            ((MeldeVexRedactInfo) segment.editInfo).currentAutoMode = MeldeVexRedactInfo.AutoMode.WAIST_3.ordinal();
        }
        if (updateUI && ((MeldeVexRedactInfo) segment.editInfo).getCurrentSlimAutoIntensity() != 0) pushStepSnapshot();
        commitEdit();
    }

    /**
     * Only tabs 120 and 121 show the hip button, and it stays hidden while the picker is open. A
     * halfMode outside 1 to 3 keeps the old icon.
     */
    final void updateHalfBodyButton() {
        if (currentTab == null || currentTab.id != 120 && currentTab.id != 121) {
            halfBodyIv.setVisibility(View.INVISIBLE);
            halfBodyModeView.setVisibility(View.INVISIBLE);
            return;
        }
        if (halfBodyModeView.getVisibility() != View.VISIBLE) {
            halfBodyIv.setVisibility(View.VISIBLE);
        }
        switch (halfMode) {
            case 1:
                halfBodyIv.setImageResource(2131231692);
                break;
            case 2:
                halfBodyIv.setImageResource(2131231694);
                break;
            case 3:
                halfBodyIv.setImageResource(2131231691);
                break;
        }
    }

    /**
     * With the last update at 1000 ms, a call at 1030 ms returns early and a call at 1060 ms
     * refreshes the arm tabs.
     */
    @Override
    public void onProgressChanged(long time, int progress) {
        super.onProgressChanged(time, progress);
        // Arm tabs are refreshed at most every 50 ms, except at the end of the video
        if (lastUpdateTime >= 0 && System.currentTimeMillis() - lastUpdateTime < 50 && time != editor.getDuration()) {
            return;
        }
        updateArmTabs(getLandmarkPoints());
    }

    @Override
    protected void applyOnMode() {
        // Skin tabs use mode 5; all other tabs defer to the base class.
        if (isSkinTabSelected()) {
            switchMode(5);
        } else {
            super.applyOnMode();
        }
    }

    @Override
    public void onActivate() {
        super.onActivate();
        updateProFlag();
    }

    @Override
    protected int getSeekBarId() {
        return 2131363477;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        updateProState();
        if (!isInactive() && tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redo. While hidden, only a MeldeVexRedactStep or null from the activity is loaded into the
     * segments. While visible, the panel's own history advances and the manual editor restarts
     * before a full refresh.
     */
    @Override
    public void onStepApplied(BasicsRedactStep step) {
        if (!isVisible()) {
            if (step != null && !(step instanceof MeldeVexRedactStep)) {
                return;
            }
            applyStep((MeldeVexRedactStep) step);
            return;
        }
        applyStep((MeldeVexRedactStep) stepHistory.next());
        shapeController.startEdit();
        refreshAll();
    }

    @Override
    protected void onShow() {
        // Re-enters whichever list was last shown, rebuilds the panel history from the activity's
        // step, and enables the frame cache.
        super.onShow();
        MeldeVexTracker.INSTANCE.trackEnterVideo();
        if (currentTabs == defaultTabs) {
            showDefaultTabs();
        } else {
            // The manual list was showing: this switches back to the auto list and the first
            // group.
            onTabModeChanged(300);
            groupAdapter.selectGroup(0);
        }

        segmentEditor.prepareSegment();
        // History is reset on every show, so undo inside the panel never reaches edits from an
        // earlier visit.
        resetStepHistory();
        refreshAll();
        editor.getFrameCache().setEnabled(true);
        editor.getMeldeVexFilter().setMale(bodyDataHelper.isMale());
        EventLogger.logResourceKeyValue("v_meldevex_clicktimes", "videoeditor");
    }

    /**
     * Undo. While hidden, the segments follow the activity's new step when the old step is a
     * MeldeVexRedactStep and the new one is too or is null. While visible, the panel's own history
     * steps back.
     */
    @Override
    public void onStepChanged(BasicsRedactStep oldStep, BasicsRedactStep newStep) {
        if (!isVisible()) { // Only sync segments while the plate is hidden
            if (oldStep instanceof MeldeVexRedactStep & (newStep == null || newStep instanceof MeldeVexRedactStep)) {
                applyStep((MeldeVexRedactStep) newStep);
                updateProState();
            }
            return;
        }
        applyStep((MeldeVexRedactStep) stepHistory.previous());
        shapeController.startEdit();
        refreshAll();
    }

    /**
     * Selects the first tab the helper finds for a group's stock position and scrolls it to the
     * left edge; a negative index leaves the selection as it is.
     */
    public void selectTabPosition(int stockPosition) {
        if (currentTabs == null) return;
        List indexes = bodyDataHelper.findIndexes(currentTabs, stockPosition);
        int index = (int) indexes.get(0);
        if (index >= 0) {
            tabAdapter.selectPosition(index);
            binding.secondList.scrollToLeft(index);
        }
    }

    @Override
    public void onTimeUpdated(long curMs) {
        super.onTimeUpdated(curMs);
        // Guidelines hide on time updates and show again on time changes; both calls guard against
        // a manager not built yet.
        if (shapeController != null) {
            shapeController.hideGuidelines();
        }
    }

    @Override
    public void onTimeChanged(long curMs) {
        super.onTimeChanged(curMs);
        if (shapeController != null) {
            shapeController.showGuidelines();
        }
    }

    /**
     * Cancel: reloads the activity's current step into the segments, dropping the panel's edits,
     * and clears the panel history.
     */
    @Override
    public boolean onBack() {
        applyStep((MeldeVexRedactStep) activity.peekStep(getStepType()));
        stepHistory.clear();
        updateProState();
        return super.onBack();
    }

    @Override
    public void onDone() {
        // Runs before super.onDone, so the activity already holds the panel's last step when the
        // base class finishes.
        commitStep();
        super.onDone();
        MeldeVexTracker.INSTANCE.trackApply("应用");
        EventLogger.logEvent("save_page", "v_meldevex_done", "photoeditor");
        applyEditsToSegments();
    }

    @Override
    public void onTouch(MotionEvent event) {
        // The frame cache is off while a finger is down and back on when it lifts.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editor.getFrameCache().setEnabled(false);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            editor.getFrameCache().setEnabled(true);
        }
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        setRectsVisible(false);
        multiBodyIv.setVisibility(View.INVISIBLE);
        multiFaceIv.setVisibility(View.INVISIBLE);
        halfBodyModeView.setVisibility(View.INVISIBLE);
        halfBodyIv.setVisibility(View.INVISIBLE);
        shapeController.switchType(-1);
        // After hiding, the frame cache stays on only if some segment holds an edit.
        editor.getFrameCache().setEnabled(hasUsedEdits());
    }

    /**
     * Skin tabs give 34 and other tabs 2; face mode sets bit 1, so tab 70 gives 3. Any manual tab
     * returns 0.
     */
    @Override
    public int getEffectiveMode() {
        int mode = isSkinTabSelected() ? 34 : 2;
        if (isFaceMode()) {
            mode |= 1;
        }
        if (isProTabSelected()) {
            return 0;
        }
        return mode;
    }

    @Override
    public int getBaseMode() {
        return 35;
    }

    /**
     * Skin tabs give 35, other tabs 3, and manual tabs 0.
     */
    @Override
    public int getModeValue() {
        int ret = isSkinTabSelected() ? 35 : 3;
        return isProTabSelected() ? 0 : ret;
    }

    @Override
    protected int getCancelButtonId() {
        return 2131361975;
    }

    @Override
    protected int getConfirmButtonId() {
        return 2131361976;
    }

    @Override
    public String[] buildLabels(List list, List currentTabs, boolean currentSegment) {
        // Labels depend only on whether a manual tab is selected.
        if (isProTabSelected()) {
            return new String[]{"视频_自动美体_手动"};
        }
        return new String[]{"视频_自动美体_自动"};
    }

    @Override
    protected void clearClickListeners() {
        super.clearClickListeners();
        // A direct tap cancels any pending scheduled click, so the toggle is not flipped twice.
        // Selecting pauses playback and shows the rects; deselecting clears them.
        multiFaceIv.setOnClickListener(view -> {
            clickDebouncer.cancel();
            if (!multiFaceIv.isSelected()) {
                multiFaceIv.setSelected(true);
                activity.pauseVideo();
                editor.requestRender();
            } else {
                multiFaceIv.setSelected(false);
                activity.getMultiHumanMarkView().setRects(null);
            }
            updateFaceHighlight(editor.getDuration());
        });

        // Mirrors the face toggle, but refreshes the highlight only when turning on.
        multiBodyIv.setOnClickListener(view -> {
            clickDebouncer.cancel();
            if (!multiBodyIv.isSelected()) {
                multiBodyIv.setSelected(true);
                activity.pauseVideo();
                editor.requestRender();
                updateBodyHighlight(editor.getDuration());
            } else {
                multiBodyIv.setSelected(false);
                activity.getMultiHumanMarkView().setRects(null);
            }
        });
    }

    @Override
    protected int getStepType() {
        return 32;
    }

    @Override
    protected void clearSelectListener() {
        super.clearSelectListener();
        // Select person
        activity.getMultiHumanMarkView().setHumanSelectListener(index -> {
            scheduleFaceClick();
            int oldSelectedIndex = getSelectedIndex();
            // A negative index, or the person already selected, only refreshes the tab items.
            if (index < 0 || oldSelectedIndex == index) {
                tabAdapter.refreshItems();
                return;
            }
            activity.pauseVideo();
            if (isFaceMode()) {
                RedactStatus.selectedFace = index;
            } else {
                RedactStatus.selectedBody = index;
            }
            if (currentTab.id == 40) {
                applyStretchTarget(index);
            }
            segmentEditor.prepareSegment();
            activity.getMultiHumanMarkView().setSelectRect(index);
            pushStepSnapshot();
            refreshAll();
        });
    }

    @Override
    protected int getStubId() {
        return 2131363646;
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        refreshBodyHighlight();
    }

    /**
     * The binding is bound first because each init uses it; initTabs runs before initGroupAdapter,
     * which reads defaultTabs.
     */
    @Override
    protected void buildCircleTexture() {
        super.buildCircleTexture();
        binding = PanelEditMeldeVexBinding.bind(rootView);
        initShapeController();
        initTabs();
        initGroupAdapter();
        initSeekBar();
        initHalfBodyViews();
    }

}
