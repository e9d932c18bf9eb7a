/*
 * Drives the body-reshaping panel: a horizontal tab list, a bidirectional seek bar and a
 * manual-edit layer, all editing MeldeVexRedactInfo values held by RedactSegment entries in
 * RedactSegmentCache, keyed by cache key plus the selected body or face index. Slider moves go
 * through setTabIntensity into the field chosen by the current tab id, and updateAdjustSeekBar
 * reads that field back into the slider. Releasing the slider pushes a SegmentRedactStep snapshot
 * onto the inherited step stack, which onUndo and onRedo replay through applyUndoState.
 * checkAutoDetection switches the inherited plate type between body, face and none by tab, starts
 * detection when no landmarks are cached, and shows person-picking rectangles when several people
 * are found. init creates the manual control and the menu adapter that most other methods
 * dereference, so it must run before them; the remaining public methods build analytics event
 * names from which fields are nonzero.
 */
package com.welnolix.perfectme.meldevex.plate;

import analytics.events.EventLogger;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.bodyedit.MeldeVexTracker;

import butterknife.BindView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.GLMeldeVexActivity;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.data.ResourceCache;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.photo.view.SpeedRecyclerView;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.plate.adapter.EnableTabAdapter;
import com.welnolix.video.plate.adapter.TabAdapter;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.info.MeldeVexRedactInfo;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.view.CenterLinearLayoutManager;
import com.welnolix.video.view.HalfBodyModeView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import R.ManualEditManager;
import R.RedactController;

import app.redact.RedactSegmentCache;

import body.shape.BodyTabBuilder;

import app.redact.steps.SegmentRedactStep;

import app.util2.FaceRectUtil;
import app.util2.ViewVisibility;

import util.DimenUtil;
import app.util6.GeometryUtils;
import app.util6.LandmarkGeometry;
import app.util6.PreferenceStore;
import app.util6.ThreadUtil;

/**
 * Body-reshaping menu plate. Each tab id maps to one field of MeldeVexRedactInfo, which is kept
 * per cached segment and per selected person.
 */
public class RedactMeldeVexPlate extends MeldeVexPlate {

    @BindView(R.id.sb_adjust)
    BidirectionalSeekBar adjustSb;
    @BindView(R.id.rv_menus)
    SpeedRecyclerView menusRv;
    @BindView(R.id.iv_multi_body)
    ImageView multiBodyIv;
    @BindView(R.id.iv_multi_face)
    ImageView multiFaceIv;
    @BindView(R.id.ll_half_body)
    View halfBody;
    @BindView(R.id.iv_half_body)
    ImageView halfBodyIv;
    @BindView(R.id.view_half_body_mode)
    HalfBodyModeView halfBodyModeView;
    @BindView(R.id.ll_controls)
    FrameLayout controlLayout;
    @BindView(R.id.layout_body_control)
    FrameLayout manualControlLayout;

    /**
     * Manual (pro-function) tabs from tabProvider.getManualTabs. Membership in this list is what
     * isProFuncTabId tests, and that test sends a tab's intensity to manualControl instead of to a
     * MeldeVexRedactInfo field.
     */
    private List proFuncTabs;
    /**
     * List the adapter currently shows. switchTabList points it at allTabs, and isCurrentTabsPro
     * compares it with proFuncTabs by reference, not by contents.
     */
    private List currentTabs;
    /**
     * Adapter positions where each tab group begins inside allTabs, as returned by findTabIndexes;
     * getTabIndexForValue searches it to turn a centred menu position into a group index.
     */
    private List tabThresholds;
    /**
     * Full automatic tab list built once in initMenus; computeProUsed walks it to set each pro
     * tab's usedPro flag.
     */
    private List allTabs;

    /**
     * Source of the tab lists, the group indexes, the position lookup used by scrollToTab and the
     * male flag applied to the renderers in initCacheKey.
     */
    private final BodyTabBuilder tabProvider;

    /**
     * Created in initManualControl; owns the intensities of the pro-function tabs and is released
     * in release.
     */
    private ManualEditManager manualControl;
    EnableTabAdapter menuAdapter;

    boolean dirty;
    /**
     * Generation counter for scheduleAutoTimeout, so a delayed callback can tell whether a newer
     * request has replaced it.
     */
    private int segmentRequestCount;
    /**
     * Cached answer of refreshTabs: true only when some pro tab holds an edit and the user is not
     * pro; isProUsed returns it without recomputing.
     */
    private boolean proUsed;

    /**
     * currentTab selects which field the slider edits, and many methods dereference it without a
     * null check. previousTab is compared with currentTab to detect a real tab switch.
     * switchTabList selects the first tab while initialTab is null and fallbackTab otherwise.
     */
    TabBean currentTab, initialTab, fallbackTab, previousTab;
    /**
     * Tabs that trySelectPendingTab selects once identification has finished, one for body mode
     * and one for face mode.
     */
    TabBean bodyFallbackTab, faceFallbackTab;

    /**
     * Hip side for tab 120: updateHalfBodyView maps 1, 2 and 3 to the left, right and both icons,
     * and the value is passed to getHipIntensity and updateHipIntensity. A null undo step resets
     * it to 3.
     */
    int halfBodyMode = 3;
    /**
     * True while person-select rectangles are shown and the activity control bar is hidden;
     * exitManualSelect only acts when it is set.
     */
    private boolean controlsHidden;

    /**
     * Tells the adapter which tabs to mark as used: the tab must hold a nonzero edit on the
     * current segment (see hasEditedValue) and be enabled. Pro-function tabs always report false
     * here.
     */
    private TabAdapter.UsedChecker tabEnableChecker = new TabAdapter.UsedChecker() {
        @Override
        public boolean isUsed(TabBean bean) {
            if (segment == null || segment.editInfo == null) {
                return false;
            }
            if (isProFuncTabId(bean.id)) {
                return false;
            }
            if (hasEditedValue(segment, bean.id)) {
                if (menuAdapter.isEnable(bean.id)) {
                    return true;
                }
            }
            return false;
        }
    };
    private BasicsAdapter.ItemClickListener tabClickListener = new MeldeVexMenuListener(this);
    private BidirectionalSeekBar.SeekBarListener adjustListener = new BidirectionalSeekBar.SeekBarListener() {

        // Flips between 0 and 1 on each change callback. For callbacks 1, 2 and 3 it becomes 1, 0,
        // 1, so only the first and third reach setTabIntensity.
        private int toggle = 0;

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // 每两次回调只处理一次
            toggle = (toggle + 1) % 2;
            if (toggle == 0) {
                return;
            }
            // Converts the slider position to the fraction progress / max that setTabIntensity
            // stores in the tab's field.
            setTabIntensity(1f * progress / seekBar.getMax());
        }

        @Override
        public void onStartTrackingTouch(BidirectionalSeekBar seekBar) {
            // Flags the activity as adjusting, reloads the segment for the current person so the
            // writes land on the right entry, records the waist auto mode without pushing a step,
            // and ends any manual edit in progress.
            activity.setAdjusting(true);
            refreshSegment();
            applyAutoMode(false);
            manualControl.finishEdit();
        }

        @Override
        public void onStopTrackingTouch(BidirectionalSeekBar seekBar) {
            if (currentTab != null) {
                // Logs which tab was adjusted, using the tab's inner name in the key.
                EventLogger.logResourceKeyValue("body_auto_" + currentTab.innerName + "_adjust", "photoeditor");
            }
            // Writes the final position again, because the toggle in onProgressChanged may have
            // dropped the last change callback.
            setTabIntensity(1f * seekBar.getProgress() / seekBar.getMax());
            activity.setAdjusting(false);
            // With no segment nothing was written, so the slider is redrawn from the stored data
            // and no undo step is pushed.
            if (segment == null) {
                updateAdjustSeekBar();
                return;
            }
            // Pushes the snapshot before refreshTabs, so the used and pro markers computed next
            // see the value just saved.
            saveEditStep();
            refreshTabs();
        }
    };

    /**
     * Starts the plate in body detection mode; checkAutoDetection later switches the type by tab.
     */
    public RedactMeldeVexPlate(GLMeldeVexActivity activity, BodyTabBuilder provider) {
        super(activity, ResourceCache.DetectType.BODY);
        this.tabProvider = provider;
    }

    /**
     * Leaves person-selection mode only when it is active: clickIdentifyButton toggles the
     * identify UI, then the control bar is shown again.
     */
    private void exitManualSelect() {
        if (controlsHidden) {
            clickIdentifyButton();
            setControlsHidden(false);
        }
    }

    /**
     * Stops the body, effect and shape renderers from updating while a finger is down and resumes
     * them on ACTION_UP. Any other action leaves the flags as they are.
     */
    @Override
    public void onTouch(MotionEvent event) {
        if (renderer == null) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            renderer.getBodyRender().setUpdateEnabled(false);
            renderer.getEffectRender().setUpdateEnabled(false);
            renderer.getShapeRender().setUpdateEnabled(false);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            renderer.getBodyRender().setUpdateEnabled(true);
            renderer.getEffectRender().setUpdateEnabled(true);
            renderer.getShapeRender().setUpdateEnabled(true);
        }
    }

    /**
     * Syncs the slider with the stored value, then tells the manual control which tab is active;
     * currentTab must be non-null for the second call.
     */
    final void refreshUi() {
        updateAdjustSeekBar();
        notifyManualTab();
    }

    /**
     * Body smoothing is one shared value: it is written into every cached segment that has edit
     * info, whatever person it belongs to. getOrCreateSegment seeds new segments from the first
     * one, so the value stays the same across people.
     */
    private void applySmoothIntensity(float progress) {
        List<RedactSegment> segments = RedactSegmentCache.getInstance().getSegments();
        for (RedactSegment s : segments) {
            if (s.editInfo != null) {
                ((MeldeVexRedactInfo) s.editInfo).bodySmoothIntensity = progress;
            }
        }
    }

    /**
     * 根据肢体检测结果更新菜单项的可用状态
     */
    private void updateLimbEnableStates(float[] rs) {
        // rs[0] holds the detected count, as logIdentifyCount and the multi checks read it. A null
        // or zero result returns early and leaves the enable flags as they were.
        if (rs != null && rs[0] != 0) {
            // Six landmark points of the selected body, read by index through getFacePoint; the
            // local names describe each point.
            PointF l_foot = LandmarkGeometry.getFacePoint(rs, RedactStatus.selectedBody, 6);
            PointF l_knee = LandmarkGeometry.getFacePoint(rs, RedactStatus.selectedBody, 8);
            PointF l_hip = LandmarkGeometry.getFacePoint(rs, RedactStatus.selectedBody, 10);
            PointF r_hip = LandmarkGeometry.getFacePoint(rs, RedactStatus.selectedBody, 5);
            PointF r_knee = LandmarkGeometry.getFacePoint(rs, RedactStatus.selectedBody, 7);
            PointF r_foot = LandmarkGeometry.getFacePoint(rs, RedactStatus.selectedBody, 9);

            boolean enable = false;

            // Each sub-tab is enabled when either of its two points passes
            // LandmarkGeometry.isInUnitRange, and `enable` collects whether any of them passed.
            boolean full_l_leg = LandmarkGeometry.isInUnitRange(l_knee) || LandmarkGeometry.isInUnitRange(l_hip);
            enable |= full_l_leg;
            // Tab 162 edits armFLIntensity and tab 161 edits armULIntensity (see setTabIntensity).
            menuAdapter.setEnable(162, full_l_leg);
            boolean just_half_l_leg = LandmarkGeometry.isInUnitRange(l_knee) || LandmarkGeometry.isInUnitRange(l_foot);
            enable |= just_half_l_leg;
            menuAdapter.setEnable(161, just_half_l_leg);

            boolean full_r_leg = LandmarkGeometry.isInUnitRange(r_knee) || LandmarkGeometry.isInUnitRange(r_foot);
            enable |= full_r_leg;
            // Tab 164 edits armFRIntensity and tab 163 edits armURIntensity.
            menuAdapter.setEnable(164, full_r_leg);
            boolean just_half_r_leg = LandmarkGeometry.isInUnitRange(r_knee) || LandmarkGeometry.isInUnitRange(r_hip);
            enable |= just_half_r_leg;
            menuAdapter.setEnable(163, just_half_r_leg);

            // Parent tab 160, which drives all four arm fields together, is enabled when at least
            // one sub-tab is.
            menuAdapter.setEnable(160, enable);
        }
    }

    /**
     * For the four waist tabs 60 to 63 this records which AutoMode ordinal is active on the
     * segment. When pressUp is true it also pushes an undo step, but only if the current slim auto
     * intensity is nonzero, so choosing a mode with no effect adds no step. Other tabs only
     * trigger a render. With no segment the slider is reset to 0.
     */
    final void applyAutoMode(boolean pressUp) {
        if (currentTab == null) {
            adjustSb.setVisibility(View.INVISIBLE);
            return;
        }

        // Reloads the segment first so the mode is written to the entry for the selected person.
        refreshSegment();
        adjustSb.setVisibility(View.VISIBLE);
        if (segment != null && segment.editInfo != null) {
            //选择模式
            if (currentTab.id == 60) {
                ((MeldeVexRedactInfo) segment.editInfo).currentAutoMode = MeldeVexRedactInfo.AutoMode.SLIM.ordinal();
                if (pressUp) {
                    if (((MeldeVexRedactInfo) segment.editInfo).getCurrentSlimAutoIntensity() != 0) {
                        saveEditStep();
                    }
                }
            } else if (currentTab.id == 61) {
                ((MeldeVexRedactInfo) segment.editInfo).currentAutoMode = MeldeVexRedactInfo.AutoMode.WAIST_1.ordinal();
                if (pressUp) {
                    if (((MeldeVexRedactInfo) segment.editInfo).getCurrentSlimAutoIntensity() != 0) {
                        saveEditStep();
                    }
                }
            } else if (currentTab.id == 62) {
                ((MeldeVexRedactInfo) segment.editInfo).currentAutoMode = MeldeVexRedactInfo.AutoMode.WAIST_2.ordinal();
                if (pressUp) {
                    if (((MeldeVexRedactInfo) segment.editInfo).getCurrentSlimAutoIntensity() != 0) {
                        saveEditStep();
                    }
                }
            } else if (currentTab.id == 63) {
                ((MeldeVexRedactInfo) segment.editInfo).currentAutoMode = MeldeVexRedactInfo.AutoMode.WAIST_3.ordinal();
                if (pressUp) {
                    if (((MeldeVexRedactInfo) segment.editInfo).getCurrentSlimAutoIntensity() != 0) {
                        saveEditStep();
                    }
                }
            }

            requestRender();

        } else {
            adjustSb.setProgress(0);
        }
    }

    private void checkAutoDetection() {
        // Stretch tab entered from another tab: the plate is forced to body detection even if it
        // already was, so the stretch tip and the selection logic run again.
        if (isBodyTab() && currentTab != previousTab) {
            exitManualSelect();
            debugDrawDelaunay();
            ResourceCache.DetectType oldType = getPlateType();
            setPlateType(ResourceCache.DetectType.BODY);
            // getSegment(true) also creates and caches a segment when none exists, so this lookup
            // can add an entry.
            float[] rect = (float[]) ResourceCache.bodyLandmarks.get(getSegment(true).id);
            // No cached body landmarks, or a count of zero or less, means detection has not
            // produced people yet, so detection is started.
            if (rect == null || rect[0] <= 0) {
                copyAdsAndIdentify();
            } else {
                activity.setIdentifyTipVisible(false);
                float[] lastRect = (float[]) ResourceCache.faceLandmarks.get(getSegment(true).id);
                // The timed tip appears once when several bodies are found; the preference flag
                // keeps it from showing again on later visits.
                if (rect[0] > 1f && PreferenceStore.prefs.getBoolean("legs_auto_stretch_toast", false) == false) {
                    PreferenceStore.editor.putBoolean("legs_auto_stretch_toast", true).apply();
                    activity.showTimedTip(true, getString(2131887147), 2000);
                }
                // Selection rectangles are redrawn only when the body count differs from the
                // cached face count and the plate was not already in body mode. For example, 2
                // bodies and 2 faces skips the redraw.
                if (lastRect == null || rect[0] != lastRect[0]) {
                    if (rect[0] > 1 && oldType != ResourceCache.DetectType.BODY) {
                        applySegmentRects(rect, false);
                    }
                }
            }
        } else if (currentTab != null && (currentTab.id == 73 || currentTab.id == 44 || isProFuncTabId(currentTab.id))) {
            setPlateType(ResourceCache.DetectType.NONE);
            exitManualSelect();
            debugDrawDelaunay();
            activity.setIdentifyTipVisible(false);
        } else if (currentTab != null && (currentTab.id == 70 || currentTab.id == 71)) {
            if (getPlateType() != ResourceCache.DetectType.FACE) {
                exitManualSelect();
                debugDrawDelaunay();
                setPlateType(ResourceCache.DetectType.FACE);
                float[] lastRect = (float[]) ResourceCache.faceLandmarks.get(getSegment(true).id);
                // Integer division by 216 is zero for arrays shorter than 216 floats, which is
                // treated as no face result. A length of 100 gives 0 and starts detection.
                if (lastRect == null || (lastRect.length / 216) <= 0) {
                    copyAdsAndIdentify();
                } else {
                    activity.setIdentifyTipVisible(false);
                    float[] rect = (float[]) ResourceCache.bodyLandmarks.get(getSegment(true).id);
                    // Face rectangles are redrawn only when more than one face was found and the
                    // face count differs from the cached body count.
                    if (rect == null || rect[0] != lastRect[0]) {
                        if (lastRect[0] > 1) {
                            applySegmentRects(lastRect, false);
                        }
                    }
                }
            }
        } else {
            // Every other tab needs body landmarks, so the plate returns to body mode and
            // detection runs if nothing is cached.
            if (getPlateType() != ResourceCache.DetectType.BODY) {
                exitManualSelect();
                debugDrawDelaunay();
                setPlateType(ResourceCache.DetectType.BODY);
                float[] rect = (float[]) ResourceCache.bodyLandmarks.get(getSegment(true).id);
                if (rect == null || rect[0] <= 0) {
                    copyAdsAndIdentify();
                } else {
                    activity.setIdentifyTipVisible(false);
                    float[] lastRect = (float[]) ResourceCache.faceLandmarks.get(getSegment(true).id);
                    if (lastRect == null || rect[0] != lastRect[0]) {
                        if (rect[0] > 1) {
                            applySegmentRects(rect, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called after identification (pressUp false) and when a multi-select icon is tapped (pressUp
     * true). It reads the landmarks for the current plate type, hides the multi-person icon and
     * clears the rectangles when fewer than two people were found, and otherwise shows the icon,
     * draws the rectangles if the icon is selected and hands the landmarks to applySegmentRects.
     */
    private void refreshMultiSelect(boolean pressUp) {
        if (getPlateType() == ResourceCache.DetectType.BODY) {
            float[] rs = (float[]) ResourceCache.bodyLandmarks.get(getSegment(true).id);
            boolean multi = rs != null && rs[0] > 1;
            // The identify count is logged only for detection results, not for taps on the icon.
            if (rs != null && !pressUp) {
                logIdentifyCount((int) rs[0]);
            }
            // Limb tabs are enabled or disabled from this result before the single-person early
            // return, so they update even with one body.
            updateLimbEnableStates(rs);
            if (!multi) {
                ViewVisibility.hideIfLatest(activity, multiBodyIv);
                activity.getSelectView().setRects(null);
                return;
            }
            ViewVisibility.hideIfLatest(null, null);
            // The body multi-select icon stays hidden on the skin and smoothing tabs, which do not
            // work per person.
            multiBodyIv.setVisibility(hasSkinOrSmooth() ? View.GONE : View.VISIBLE);
            if (multiBodyIv.isSelected()) {
                activity.getSelectView().setSelectRect(getSelectedIndex());
                activity.getSelectView().setRects(FaceRectUtil.landmarksToRects(rs));
            }
            applySegmentRects(rs, pressUp);
        } else if (getPlateType() == ResourceCache.DetectType.FACE) {
            float[] rs = (float[]) ResourceCache.faceLandmarks.get(getSegment(true).id);
            boolean multi = rs != null && rs[0] > 1;
            if (multi == false) {
                ViewVisibility.hideIfLatest(activity, multiFaceIv);
                activity.getSelectView().setRects(null);
                return;
            }
            ViewVisibility.hideIfLatest(null, null);
            multiFaceIv.setVisibility(View.VISIBLE);
            if (multiFaceIv.isSelected()) {
                activity.getSelectView().setSelectRect(getSelectedIndex());
                // Face landmarks are split into rectangles with a fixed stride, unlike the body
                // path that uses landmarksToRects.
                activity.getSelectView().setRects(FaceRectUtil.stride216ToRects(rs));
            }
            applySegmentRects(rs, pressUp);
        }
    }

    /**
     * Copies the intensities of an undo snapshot into the live cached segment with the same id and
     * targetIndex, so the cached object stays in place instead of being replaced. It expects that
     * cached segment to exist.
     */
    private void applyIntensityChange(RedactSegment s) {
        RedactSegment cs = null;
        RedactSegmentCache c = RedactSegmentCache.getInstance();
        cs = c.get(s.id, ((MeldeVexRedactInfo) s.editInfo).targetIndex);
        ((MeldeVexRedactInfo) cs.editInfo).changeIntensity((MeldeVexRedactInfo) s.editInfo);
    }

    /**
     * The hip-side button is shown for tab 121, and for tab 120 only when a body result exists.
     * For every other tab both the button and the side picker are hidden.
     */
    final void updateHalfBodyView() {
        if (currentTab == null
                || (currentTab.id != 120 && currentTab.id != 121)
                || (currentTab.id == 120 && !hasBodyResult())) {
            halfBody.setVisibility(View.INVISIBLE);
            halfBodyModeView.setVisibility(View.INVISIBLE);
        } else {
            // While the side picker is open the button stays hidden, so the two never show
            // together.
            if (halfBodyModeView.getVisibility() != View.VISIBLE) {
                halfBody.setVisibility(View.VISIBLE);
            }
            switch (halfBodyMode) {
                case 1:
                    halfBodyIv.setImageResource(R.mipmap.icon_half_body_left);
                    break;
                case 2:
                    halfBodyIv.setImageResource(R.mipmap.icon_half_body_right);
                    break;
                case 3:
                    halfBodyIv.setImageResource(R.mipmap.icon_half_body_both);
                    break;
            }
            requestRender();
        }
    }

    /**
     * On entering the stretch tab, if the renderer still stretches a different person than the
     * selected one, it is retargeted. The selected person's segment takes the stretch intensity of
     * the previously stretched person and records its new stretch index, then an undo step is
     * pushed. This keeps the single stretch effect with the selected person.
     */
    final void syncStretchTarget() {
        if (isBodyTab() && currentTab != previousTab) {
            int lastTab = renderer.getBodyRender().getStretchIndex();
            if (lastTab != RedactStatus.selectedBody) {
                renderer.getBodyRender().setStretchIndex(RedactStatus.selectedBody);
                showSelectToast();
                refreshSegment();
                // lastTab is a person index here; the segment for the old stretch target is looked
                // up in the same cache key.
                RedactSegment s = RedactSegmentCache.getInstance().get(getCacheKey(), lastTab);
                if (s != null && s.editInfo != null) {
                    if (segment != null && segment.editInfo != null) {
                        ((MeldeVexRedactInfo) segment.editInfo).autoStretchIntensity = ((MeldeVexRedactInfo) s.editInfo).autoStretchIntensity;
                    }
                }
                if (segment != null && segment.editInfo != null) {
                    ((MeldeVexRedactInfo) segment.editInfo).autoStretchIndex = RedactStatus.selectedBody;
                }
                saveEditStep();
            }
        }
    }

    /**
     * Manual tabs pass their id to the manual control; any other tab passes -1. currentTab must be
     * non-null.
     */
    private void notifyManualTab() {
        if (isProFuncTabId(currentTab.id)) {
            manualControl.switchType(currentTab.id);
            return;
        }
        manualControl.switchType(-1);
    }

    final void refreshTabs() {
        // Recomputes usedPro on every tab as a side effect before checking the pro status.
        proUsed = computeProUsed() && !ProManager.isPro();
        // The adapter is only rebound while the plate is showing; the activity's pro state is
        // updated either way.
        if (menuAdapter != null && isShowing()) {
            menuAdapter.notifyDataSetChanged();
        }

        activity.updateProState();
    }

    /**
     * Shows the multi-person icon that matches the plate type only when the plate is showing, a
     * tab is selected and more than one person was detected. Skin and smoothing tabs never show
     * the body icon. When the tab moves into or out of the face tabs with several people present,
     * a tip shows the 1-based index of the selected face or body.
     */
    final void updateMultiIcons() {
        boolean isTabCanMulti = isShowing() && currentTab != null;
        boolean multi = false;
        boolean showBody = false;
        if (getPlateType() == ResourceCache.DetectType.BODY) {
            float[] rs = (float[]) ResourceCache.bodyLandmarks.get(getSegment(true).id);
            multi = rs != null && rs[0] > 1;
            showBody = isTabCanMulti & multi;
            multiBodyIv.setVisibility(showBody && hasSkinOrSmooth() == false ? View.VISIBLE : View.GONE);
            multiFaceIv.setVisibility(View.GONE);
        } else if (getPlateType() == ResourceCache.DetectType.FACE) {
            float[] rs = (float[]) ResourceCache.faceLandmarks.get(getSegment(true).id);
            multi = rs != null && rs[0] > 1;
            showBody = isTabCanMulti & multi;
            multiFaceIv.setVisibility(showBody ? View.VISIBLE : View.GONE);
            multiBodyIv.setVisibility(View.GONE);
        } else {
            multiFaceIv.setVisibility(View.GONE);
            multiBodyIv.setVisibility(View.GONE);
        }

        if (previousTab != null) {
            // previousTab being set is the only guard; currentTab is dereferenced here without a
            // null check.
            if ((currentTab.id == 70 || currentTab.id == 71)
                    && !(previousTab.id == 70 || previousTab.id == 71)
                    && getPlateType() == ResourceCache.DetectType.FACE
                    && multi) {
                String str = String.format(getString(R.string.toast_face_num), (getSelectedIndex() + 1));
                activity.showTip(true, str);
            } else if ((currentTab.id != 70 && currentTab.id != 71)
                    && (previousTab.id == 70 || previousTab.id == 71)
                    && getPlateType() == ResourceCache.DetectType.BODY
                    && multi) {
                String str = String.format(getString(R.string.toast_body_num), (getSelectedIndex() + 1));
                activity.showTip(true, str);
            }
        }
    }

    /**
     * Shows the slider for the current tab and sets its position from that tab's stored value.
     * refreshSegment goes through getSegment(true), which creates a segment when missing, so
     * segment is non-null in the branches below.
     */
    final void updateAdjustSeekBar() {
        if (currentTab == null) {
            adjustSb.setVisibility(View.INVISIBLE);
            return;
        }

        refreshSegment();
        adjustSb.setVisibility(View.VISIBLE);
        // Tabs 110, 40, 112, 122, 44, 41 and 45 use a one-sided slider; every other tab is
        // bidirectional.
        adjustSb.setBidirectional(currentTab.id != 110 && currentTab.id != 40 && currentTab.id != 112 && currentTab.id != 122
                && currentTab.id != 44 && currentTab.id != 41 && currentTab.id != 45);

        // May switch the plate type and start detection as a side effect of showing the slider.
        checkAutoDetection();
        // Most bidirectional tabs map the value onto half the absolute maximum, while one-sided
        // tabs 122, 40, 110, 112 and 44 use the full absolute maximum. With intensity 0.5 and an
        // absolute maximum of 100, tab 60 gets 25 and tab 40 gets 50. Tab 45 and pro-function tabs
        // scale by getMax instead.
        if (currentTab.id == 60) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoIntensity;
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax() / 2));
        } else if (currentTab.id == 61) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoIntensity1;
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax() / 2));
        } else if (currentTab.id == 62) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoIntensity2;
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax() / 2));
        } else if (currentTab.id == 63) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoIntensity3;
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 100) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoBreastIntensity;
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 120) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).getHipIntensity(halfBodyMode);
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 122) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoLiftIntensity;
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax()));
        } else if (currentTab.id == 140) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoBellyIntensity;
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax() / 2f));
        } else if (currentTab.id == 40) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoStretchIntensity;
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax()));
        } else if (currentTab.id == 42) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoSlimIntensity;
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax() / 2));
        } else if (currentTab.id == 45) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoSlimShape;
            adjustSb.setProgress((int) (intensity * adjustSb.getMax()));
        } else if (currentTab.id == 110) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).autoNeckIntensity;
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax()));
        } else if (currentTab.id == 70) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).size;
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax() / 2));
        } else if (currentTab.id == 71) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).offset;
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax() / 2));
        } else if (currentTab.id == 111) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).slimShoulderIntensity;
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax() / 2));
        } else if (currentTab.id == 112) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).angleShoulderIntensity;
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax()));
        } else if (currentTab.id == 160) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).armAutoIntensity;
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax() / 2));
        } else if (currentTab.id == 161) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).armULIntensity;
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax() / 2));
        } else if (currentTab.id == 162) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).armFLIntensity;
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax() / 2));
        } else if (currentTab.id == 163) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).armURIntensity;
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax() / 2));
        } else if (currentTab.id == 164) {
            float intensity = ((MeldeVexRedactInfo) segment.editInfo).armFRIntensity;
            adjustSb.setProgress((int) (intensity * adjustSb.getAbsoluteMax() / 2));
        } else if (currentTab.id == 44) {
            float progress = ((MeldeVexRedactInfo) segment.editInfo).bodySmoothIntensity;
            adjustSb.setProgress((int) (progress * adjustSb.getAbsoluteMax()));
        } else if (currentTab.id == 73) {
            float progress = ((MeldeVexRedactInfo) segment.editInfo).skinIntensity;
            adjustSb.setProgress((int) (progress * adjustSb.getAbsoluteMax() / 2));
        } else if (isProFuncTabId(currentTab.id)) {
            adjustSb.setProgress((int) (manualControl.getIntensity(currentTab.id) * adjustSb.getMax()));
        }

    }

    /**
     * Writes the normalized slider value into the field picked by the current tab id and requests
     * a render. Nothing is written without a tab, a segment and its edit info.
     */
    private void setTabIntensity(float progress) {
        if (currentTab != null && segment != null && segment.editInfo != null) {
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
                ((MeldeVexRedactInfo) segment.editInfo).updateHipIntensity(halfBodyMode, progress);
            } else if (currentTab.id == 122) {
                ((MeldeVexRedactInfo) segment.editInfo).autoLiftIntensity = progress;
            } else if (currentTab.id == 140) {
                ((MeldeVexRedactInfo) segment.editInfo).autoBellyIntensity = progress;
            } else if (currentTab.id == 40) {
                ((MeldeVexRedactInfo) segment.editInfo).autoStretchIntensity = progress;
            } else if (currentTab.id == 42) {
                ((MeldeVexRedactInfo) segment.editInfo).autoSlimIntensity = progress;
            } else if (currentTab.id == 45) {
                ((MeldeVexRedactInfo) segment.editInfo).autoSlimShape = progress;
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
                // Smoothing is written into every cached segment, not only the current person's.
                applySmoothIntensity(progress);
            } else if (currentTab.id == 73) {
                ((MeldeVexRedactInfo) segment.editInfo).skinIntensity = progress;
            } else if (isProFuncTabId(currentTab.id)) {
                // Manual-tab strength lives in the manual control, not in the segment's fields.
                manualControl.setIntensity(currentTab.id, progress);
            }

            requestRender();
        }
    }

    /**
     * Records the hidden state so exitManualSelect knows whether there is a selection to close.
     */
    private void setControlsHidden(boolean hidden) {
        controlsHidden = hidden;
        activity.getViews().controlBar.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Keeps the plate's hip side and the manual control's hip type in step; undo restores both
     * through this method.
     */
    final void setHalfBodyMode(int i) {
        halfBodyMode = i;
        manualControl.applyHipType(i);
    }

    /**
     * Despite its name, only refreshes the activity's undo and redo buttons from the step stack.
     */
    private void updateViewport() {
        activity.updateUndoRedo(stepStack.canUndo(), stepStack.canRedo());
    }

    /**
     * Without a tab the segment is left as is; otherwise getSegment(true) loads the current
     * person's segment and creates one if needed.
     */
    private void refreshSegment() {
        if (currentTab == null) {
            return;
        }
        refreshCurrentSegment();
    }

    /**
     * When a waist tab is current, re-selects the waist tab matching the segment's stored auto
     * mode. It relies on the first four entries of currentTabs being the SLIM, WAIST_1, WAIST_2
     * and WAIST_3 tabs in that order.
     */
    private void selectWaistTab() {
        if (currentTab == null) {
            adjustSb.setVisibility(View.INVISIBLE);
            return;
        }

        adjustSb.setVisibility(View.VISIBLE);
        if (segment != null && segment.editInfo != null) {
            if (currentTab.id == 60 || currentTab.id == 61 || currentTab.id == 62 || currentTab.id == 63) {
                if (((MeldeVexRedactInfo) segment.editInfo).currentAutoMode == MeldeVexRedactInfo.AutoMode.SLIM.ordinal()) {
                    menuAdapter.select((TabBean) currentTabs.get(0));
                } else if (((MeldeVexRedactInfo) segment.editInfo).currentAutoMode == MeldeVexRedactInfo.AutoMode.WAIST_1.ordinal()) {
                    menuAdapter.select((TabBean) currentTabs.get(1));
                } else if (((MeldeVexRedactInfo) segment.editInfo).currentAutoMode == MeldeVexRedactInfo.AutoMode.WAIST_2.ordinal()) {
                    menuAdapter.select((TabBean) currentTabs.get(2));
                } else if (((MeldeVexRedactInfo) segment.editInfo).currentAutoMode == MeldeVexRedactInfo.AutoMode.WAIST_3.ordinal()) {
                    menuAdapter.select((TabBean) currentTabs.get(3));
                }
            }

        } else {
            adjustSb.setProgress(0);
        }
    }

    private boolean isAutoRunNeeded() {
        int id = getCacheKey();
        float[] rs = (float[]) ResourceCache.faceLandmarks.get(id);
        float[] fs = (float[]) ResourceCache.bodyLandmarks.get(id);
        // && binds tighter than ||, so this is true when body mode has no cached body landmarks or
        // face mode has no cached face landmarks; in NONE mode it is false. Note that rs holds
        // face data and fs body data.
        return getPlateType() == ResourceCache.DetectType.BODY && fs == null || getPlateType() == ResourceCache.DetectType.FACE && rs == null;
    }

    private boolean isBodyTab() {
        // Only tab 40, the stretch tab, counts; other body tabs return false.
        return currentTab != null && currentTab.id == 40;
    }

    /**
     * Each call bumps the counter and captures it. After 3500 ms the tip is hidden only if no
     * later call happened and the plate is still showing and not released. Two calls one second
     * apart leave the first callback holding 1 against a counter of 2, so only the second hides
     * the tip.
     */
    final void scheduleAutoTimeout() {
        int c = ++segmentRequestCount;
        ThreadUtil.postOnMainDelayed(() -> {
            if (isShowing() && !isReleased() && c == segmentRequestCount) {
                activity.showTip(false, null);
            }
        }, 3500);
    }

    private void logIdentifyCount(int count) {
        // Only counts of 1 to 3 are logged; zero and four or more people send no event.
        if (!(count > 0 && count < 4)) return;

        String eventname = "body_auto_identify_" + count;

        EventLogger.logResourceUseSimple(eventname);
    }

    /**
     * Reads smoothing from the first cached segment so new segments inherit the shared value. An
     * empty cache or missing edit info lands in the catch and gives 0.
     */
    private float getBodySmoothIntensity() {
        try {
            RedactSegmentCache cache = RedactSegmentCache.getInstance();
            RedactSegment s = (RedactSegment) cache.getSegments().get(0);
            return ((MeldeVexRedactInfo) s.editInfo).bodySmoothIntensity;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the hip value for the active side, or 0 without a segment.
     */
    final float getCurrentHipIntensity() {
        if (segment != null && segment.editInfo != null) {
            return ((MeldeVexRedactInfo) segment.editInfo).getHipIntensity(halfBodyMode);
        }
        return 0;
    }

    private void refreshCurrentSegment() {
        // Assigning here has no extra effect, because getSegment already stores its result in
        // segment.
        segment = getSegment(true);
    }

    /**
     * Face mode is decided by the current tab alone, so switching tabs also switches which global
     * selection index is read and written.
     */
    private int getSelectedIndex() {
        if (isFaceMode()) {
            return RedactStatus.selectedFace;
        } else {
            return RedactStatus.selectedBody;
        }
    }

    private void initHalfBodyListeners() {
        // Tapping the hip button hides it and opens the side picker; updateHalfBodyView keeps the
        // button hidden while the picker is visible.
        halfBody.setOnClickListener(v -> {
            EventLogger.logResourceKeyValue("meldevex_hip_side", "photoeditor");
            halfBody.setVisibility(View.INVISIBLE);
            halfBodyModeView.setVisibility(View.VISIBLE);
        });
        halfBodyModeView.setCallback(new HipModeCallback(this));

        // Applies the initial visibility for whatever tab is current at init time.
        updateHalfBodyView();
    }

    private void initManualControl() {
        // Bridges the activity's edit view into the manual control: brush radius, strength, zoom,
        // matrix, mode and progress are read live from editView on each call.
        manualControl = new ManualEditManager(activity, manualControlLayout, new RedactController() {
            @Override
            public float getBrushRadius() {
                return activity.editView.brushRadius;
            }

            @Override
            public float getStrength() {
                return activity.editView.strength;
            }

            @Override
            public float getZoom() {
                return activity.editView.getZoom();
            }

            @Override
            public Matrix getMatrix() {
                return activity.editView.getMatrix();
            }

            @Override
            public void onOperateStart() {
            }

            @Override
            public void onOperateFinish() {
            }

            @Override
            public void undo() {

            }

            @Override
            public void redo() {
                activity.refreshView();
            }

            @Override
            public int getMode() {
                return activity.editView.mode;
            }

            @Override
            public MeldeVexRedactInfo getRedactInfo() {
                // getSegment(false) never creates an entry, so this returns null when the current
                // person has no segment yet.
                RedactSegment s = getSegment(false);
                if (s != null) {
                    return (MeldeVexRedactInfo) s.editInfo;
                }
                return null;
            }

            @Override
            public void reset() {
                requestRender();
            }

            @Override
            public MeldeVexRedactInfo getLastRedactInfo() {
                // Unlike getRedactInfo, this uses getSegment(true) and creates the segment if it
                // is missing.
                return (MeldeVexRedactInfo) getSegment(true).editInfo;
            }

            @Override
            public void clearRedacts() {
                // After manual edits are cleared, the slider and the current tab's marker are
                // refreshed from the data.
                updateAdjustSeekBar();
                menuAdapter.refreshTab(currentTab.id);
            }

            @Override
            public void setBounds(RectF r) {
                activity.editView.setBounds(r);
            }

            @Override
            public int getProgress() {
                return activity.editView.progress;
            }
        });
    }

    /**
     * Builds the tab lists and the adapter, sizes the items, wires the listeners and attaches a
     * horizontal centring layout manager.
     */
    private void initMenus() {
        allTabs = new ArrayList<>();
        allTabs.addAll(tabProvider.getTabs(getContext(), false));
        tabThresholds = tabProvider.findTabIndexes(allTabs);
        proFuncTabs = new ArrayList<>();
        proFuncTabs.addAll(tabProvider.getManualTabs(getContext(), false));

        menuAdapter = new EnableTabAdapter();
        menuAdapter.setDefaultIndex(0);
        // The pro badge is shown unless ProManager reports the "only.pro" feature as usable.
        menuAdapter.setShowPro(!ProManager.canUseFeature("only.pro"));
        // Items are one 5.4th of the screen width with padding of an eighth of that; a 1080 px
        // screen gives 200 px items and 25 px padding.
        int maxItemWidthSpec = (int) (DimenUtil.getScreenWidth() / 5.4f);
        menuAdapter.setItemWidth(maxItemWidthSpec);
        menuAdapter.setItemPadding((int) (maxItemWidthSpec * 0.125f));

        menuAdapter.setUsedChecker(tabEnableChecker);

        menusRv.setPadding(DimenUtil.dp2px(18), 0, DimenUtil.dp2px(18), 0);
        menusRv.setClipToPadding(false);
        menuAdapter.setItemClickListener(tabClickListener);
        // Fills the adapter and selects an initial tab before the layout manager and adapter are
        // attached to the RecyclerView.
        switchTabList();
        menusRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean scrolling;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only a drag sets the flag and only idle clears it, so settling after a fling
                // keeps it set and scrolling keeps updating the group.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrolling) {
                    RecyclerView.LayoutManager manager = menusRv.getLayoutManager();
                    int centerPosition = -1;
                    if (manager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                        int first = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                        int last = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                        // At either end of the list the first or last item is used instead of the
                        // centre item, so the first and last groups can still become current.
                        if (first == 0) {
                            centerPosition = 0;
                        } else if (last == menuAdapter.getItemCount() - 1) {
                            centerPosition = last;
                        } else {
                            centerPosition = menusRv.findCenterItem();
                        }
                    } else {
                        centerPosition = menusRv.findCenterItem();
                    }
                    scrollMenuTo(centerPosition);
                }
            }
        });

        menusRv.setLayoutManager(new CenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) menusRv.getItemAnimator();
        if (itemAnimator != null) {
            // Change animations are off so notifyDataSetChanged after each edit does not make
            // items flash.
            itemAnimator.setSupportsChangeAnimations(false);
        }
        menusRv.setAdapter(menuAdapter);

        adjustSb.setVisibility(View.VISIBLE);
    }

    /**
     * Linear scan over proFuncTabs by id; false before initMenus has filled the list.
     */
    final boolean isProFuncTabId(int id) {
        for (TabBean ch : (List<TabBean>) proFuncTabs) {
            if (ch.id == id) {
                return true;
            }
        }
        return false;
    }

    final boolean isFaceMode() {
        return currentTab != null && (currentTab.id == 70 || currentTab.id == 71);
    }

    /**
     * Decides whether a tab holds an edit on a segment: float fields are compared with zero within
     * epsilon, pro-function tabs ask the manual control, and unknown ids return false. Null
     * segments or edit info are never edited.
     */
    private boolean hasEditedValue(RedactSegment segment, int id) {
        if (segment == null || segment.editInfo == null) {
            return false;
        }
        if (isProFuncTabId(id)) {
            return manualControl.isManualUsed(id, (MeldeVexRedactInfo) segment.editInfo);
        }
        switch (id) {
            // A waist tab counts only when it is also the active auto mode; a nonzero
            // autoIntensity1 left over while SLIM is active does not mark tab 61.
            case 60: {
                return ((MeldeVexRedactInfo) segment.editInfo).currentAutoMode == MeldeVexRedactInfo.AutoMode.SLIM.ordinal() && !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoIntensity, 0);
            }
            case 61: {
                return ((MeldeVexRedactInfo) segment.editInfo).currentAutoMode == MeldeVexRedactInfo.AutoMode.WAIST_1.ordinal() && !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoIntensity1, 0);
            }
            case 62: {
                return ((MeldeVexRedactInfo) segment.editInfo).currentAutoMode == MeldeVexRedactInfo.AutoMode.WAIST_2.ordinal() && !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoIntensity2, 0);
            }
            case 63: {
                return ((MeldeVexRedactInfo) segment.editInfo).currentAutoMode == MeldeVexRedactInfo.AutoMode.WAIST_3.ordinal() && !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoIntensity3, 0);
            }
            case 112: {
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).angleShoulderIntensity, 0);
            }
            case 111: {
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).slimShoulderIntensity, 0);
            }
            case 100: {
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoBreastIntensity, 0);
            }
            case 120: {
                // The hip tab counts when either side is nonzero.
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoHipLeftIntensity, 0) || !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoHipRightIntensity, 0);
            }
            case 122: {
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoLiftIntensity, 0);
            }
            case 140: {
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoBellyIntensity, 0);
            }
            case 110: {
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoNeckIntensity, 0);
            }
            case 42: {
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoSlimIntensity, 0);
            }
            case 45: {
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoSlimShape, 0);
            }
            case 40: {
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).autoStretchIntensity, 0);
            }
            case 70: {
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).size, 0);
            }
            case 71: {
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).offset, 0);
            }
            case 160: {
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).armAutoIntensity, 0);
            }
            case 161: {
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).armULIntensity, 0);
            }
            case 162: {
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).armFLIntensity, 0);
            }
            case 163: {
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).armURIntensity, 0);
            }
            case 164: {
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).armFRIntensity, 0);
            }
            case 44: {
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).bodySmoothIntensity, 0);
            }
            case 73: {
                return !GeometryUtils.FloatCompare.equalsEpsilon(((MeldeVexRedactInfo) segment.editInfo).skinIntensity, 0);
            }
            default:
                return false;
        }
    }

    private void initMultiToggles() {
        // Each tap bumps the inherited pendingCount and clears hasSelection. Selecting the icon
        // shows the person rectangles through refreshMultiSelect; deselecting clears them, hides
        // the select tip and shows the control bar again.
        multiFaceIv.setOnClickListener(v -> {
            pendingCount++;
            hasSelection = false;
            if (!multiFaceIv.isSelected()) {
                multiFaceIv.setSelected(true);
                activity.refreshView();
                refreshMultiSelect(true);
            } else {
                multiFaceIv.setSelected(false);
                activity.getSelectView().setRects(null);
                activity.showSelectTip(false, null);
                setControlsHidden(false);
            }
        });
        multiBodyIv.setOnClickListener(v -> {
            pendingCount++;
            hasSelection = false;
            if (!multiBodyIv.isSelected()) {
                multiBodyIv.setSelected(true);
                activity.refreshView();
                refreshMultiSelect(true);
            } else {
                multiBodyIv.setSelected(false);
                activity.getSelectView().setRects(null);
                activity.showSelectTip(false, null);
                setControlsHidden(false);
            }
        });
    }

    private void initHumanSelect() {
        // Handles a tap on a person rectangle. A negative index or the already selected person
        // only refreshes the selection marker; otherwise the selected index changes and the
        // segment is reloaded.
        activity.getSelectView().setHumanSelectListener(index -> {
            hasSelection = false;
            activity.showSelectTip(false, null);
            activity.getSelectView().setSelectRect(index);
            clickIdentifyButton();
            if (index < 0 || getSelectedIndex() == index) {
                menuAdapter.refreshSelected();
                return;
            }

            setSelectedIndex(index);
            showSelectToast();
            refreshSegment();

            // The stretch index is read before it is updated, so it still names the previously
            // stretched person whose segment is looked up below.
            int lastTab = renderer.getBodyRender().getStretchIndex();
            if (!isFaceMode() && isBodyTab()) {
                if (lastTab != RedactStatus.selectedBody) {
                    renderer.getBodyRender().setStretchIndex(RedactStatus.selectedBody);
                }
            }

            // The new person takes over the old stretch target's stretch intensity and records the
            // renderer's current stretch index. The adapter, waist selection and slider are then
            // refreshed, and one undo step is pushed for the switch.
            RedactSegment s = RedactSegmentCache.getInstance().get(getCacheKey(), lastTab);
            if (s != null && s.editInfo != null) {
                if (segment != null && segment.editInfo != null) {
                    ((MeldeVexRedactInfo) segment.editInfo).autoStretchIntensity = ((MeldeVexRedactInfo) s.editInfo).autoStretchIntensity;
                }
            }
            if (segment != null && segment.editInfo != null) {
                ((MeldeVexRedactInfo) segment.editInfo).autoStretchIndex = renderer.getBodyRender().getStretchIndex();
            }

            menuAdapter.notifyDataSetChanged();
            selectWaistTab();
            refreshUi();
            saveEditStep();
        });
    }

    /**
     * True when any of the four arm sub-fields differs from the arm master value by exact float
     * comparison; a null segment returns false.
     */
    final boolean hasArmMismatch(RedactSegment cs) {
        if (cs == null) {
            return false;
        }

        MeldeVexRedactInfo info = (MeldeVexRedactInfo) cs.editInfo;
        float value = info.armAutoIntensity;
        return value != info.armFLIntensity
                || value != info.armFRIntensity
                || value != info.armULIntensity
                || value != info.armURIntensity;
    }

    private boolean hasSkinOrSmooth() {
        // Skin (73) and smoothing (44) tabs work on the whole image, so multi-person controls are
        // hidden on them.
        return currentTab != null && (currentTab.id == 44 || currentTab.id == 73);
    }

    /**
     * Pushes an undo step holding a copy of the current person's cached segment, so later edits to
     * the live object do not change the snapshot. With no cached segment the step holds null,
     * which applyUndoState treats as removing that person's segment. Type 32 is the value onUndo
     * and onRedo filter on.
     */
    private void saveEditStep() {
        RedactSegment s = RedactSegmentCache.getInstance().get(getCacheKey(), getSelectedIndex());
        if (s != null) {
            s = s.copy(true);
        }
        SegmentRedactStep st = new SegmentRedactStep(32, s, currentTab, getSelectedIndex(), halfBodyMode);
        stepStack.push(st);
        updateViewport();
    }

    /**
     * Caches a copy of an undo snapshot, so the snapshot in the stack is never edited, and makes
     * it the current segment only while showing.
     */
    private void addSegmentCopy(RedactSegment s) {
        RedactSegment c = s.copy(true);
        RedactSegmentCache.getInstance().add(c);
        if (isShowing()) {
            segment = c;
        }
    }

    /**
     * Restores one step. Without a live segment a copy of the snapshot is cached; with a live
     * segment of the same id its intensities are overwritten in place; a null step or snapshot
     * removes the person's segment and resets it. The tab stored in stRedo is then selected,
     * manual editing restarts, the view is refreshed and the person index and hip side are
     * restored.
     */
    private void applyUndoState(SegmentRedactStep stUndo, SegmentRedactStep stRedo) {
        if (stUndo != null && stUndo.segment != null) {
            RedactSegment s = getSegment(false);
            if (s == null) {
                addSegmentCopy(stUndo.segment);
            } else if (s.id == stUndo.segment.id) {
                applyIntensityChange(stUndo.segment);
            }
        } else {
            RedactSegmentCache.getInstance().take(getCacheKey(), getSelectedIndex());
            resetSegment();
        }

        if (stRedo != null) {
            menuAdapter.select(stRedo.tab);
        }
        manualControl.startEdit();

        updateHalfBodyView();
        selectWaistTab();
        requestRender();
        // Runs last because it may change the selected index and the stretch target after the data
        // is already restored.
        applyUndoStep(stUndo);
    }

    /**
     * Sets usedPro on every pro tab, in both lists, that holds an edit in any cached segment and
     * is enabled, and clears it on every other tab. haveUsed becomes true at the first used tab
     * and stays true, so the result is whether any pro tab is used. It is false before initMenus.
     */
    final boolean computeProUsed() {
        if (allTabs == null || proFuncTabs == null) {
            return false;
        }

        List<RedactSegment> segments = RedactSegmentCache.getInstance().getSegments();
        boolean haveUsed = false;
        for (TabBean ch : (List<TabBean>) allTabs) {
            if (!ch.funcPro()) {
                ch.usedPro = false;
                continue;
            }
            ch.usedPro = false;
            for (RedactSegment s : segments) {
                if (hasEditedValue(s, ch.id)) {
                    if (menuAdapter.isEnable(ch.id)) {
                        ch.usedPro = true;
                    }
                }
            }
            if (!haveUsed && !ch.usedPro) {
                continue;
            }
            haveUsed = true;
        }
        for (TabBean ch : (List<TabBean>) proFuncTabs) {
            if (!ch.funcPro()) {
                ch.usedPro = false;
                continue;
            }
            ch.usedPro = false;
            for (RedactSegment s : segments) {
                if (hasEditedValue(s, ch.id)) {
                    if (menuAdapter.isEnable(ch.id)) {
                        ch.usedPro = true;
                    }
                }
            }
            if (!haveUsed && !ch.usedPro) {
                continue;
            }
            haveUsed = true;
        }
        return haveUsed;
    }

    final void scrollMenuTo(int pos) {
        // Maps a menu position to its group through tabThresholds and lets the activity highlight
        // that group.
        int tabIndex = getTabIndexForValue(pos);
        activity.selectGroup(tabIndex);
    }

    /**
     * Writes the global face or body selection depending on whether a face tab is current.
     */
    private void setSelectedIndex(int i) {
        if (isFaceMode()) {
            RedactStatus.selectedFace = i;
        } else {
            RedactStatus.selectedBody = i;
        }
    }

    /**
     * A null step shows nothing; otherwise the tip shows the selected index plus one, so index 0
     * reads as 1.
     */
    private void showEditToast(SegmentRedactStep st) {
        if (st == null) {
            return;
        }

        String str;
        if (isFaceMode()) {
            str = String.format(getString(R.string.toast_face_num), (getSelectedIndex() + 1));
        } else {
            str = String.format(getString(R.string.toast_body_num), (getSelectedIndex() + 1));
        }
        activity.showTip(true, str);
    }

    private void showSelectToast() {

        String str;
        if (isFaceMode()) {
            str = String.format(getString(R.string.toast_face_num), (getSelectedIndex() + 1));
        } else {
            str = String.format(getString(R.string.toast_body_num), (getSelectedIndex() + 1));
        }
        // Timed variant: the tip stays for 1000 ms.
        activity.showTimedTip(true, str, 1000);
    }

    /**
     * Restores the person index from the step's rangeStart and the hip side from rangeEnd; a null
     * step restores index 0 and side 3.
     */
    private void applyUndoStep(SegmentRedactStep stUndo) {
        int target = -1;
        if (stUndo != null) {
            target = stUndo.rangeStart;
        } else {
            target = 0;
        }
        if (stUndo != null) {
            setHalfBodyMode(stUndo.rangeEnd);
        } else {
            setHalfBodyMode(3);
        }

        // On the stretch tab the body index and the renderer's stretch target are restored. While
        // hidden this is done silently; while showing, an index change shows a tip and the stretch
        // target is taken from the snapshot's autoStretchIndex.
        if (stUndo != null && currentTab.id == 40) {
            if (!isShowing()) {
                if (target != RedactStatus.selectedBody) {
                    RedactStatus.selectedBody = target;
                }
                renderer.getBodyRender().setStretchIndex(RedactStatus.selectedBody);
                return;
            }
            if (target != RedactStatus.selectedBody) {
                RedactStatus.selectedBody = target;
                String str = String.format(getString(R.string.toast_body_num), (RedactStatus.selectedBody + 1));
                activity.showTip(true, str);
            }

            int lastTab = renderer.getBodyRender().getStretchIndex();

            if (stUndo.segment != null && stUndo.segment.editInfo != null) {
                if (lastTab != ((MeldeVexRedactInfo) stUndo.segment.editInfo).autoStretchIndex) {
                    renderer.getBodyRender().setStretchIndex(((MeldeVexRedactInfo) stUndo.segment.editInfo).autoStretchIndex);
                    activity.refreshView();
                }
            }
        } else {
            // On other tabs a changed index is applied; while showing, the view is refreshed and a
            // tip names the person.
            if (target != getSelectedIndex()) {
                if (!isShowing()) {
                    setSelectedIndex(target);
                    return;
                }

                setSelectedIndex(target);
                activity.refreshView();

                showEditToast(stUndo);
            }
        }
    }

    /**
     * Always overwrites the inherited segment field, with null when nothing is cached and
     * notifyNoneEdit is false. With notifyNoneEdit true a segment is created and cached.
     */
    @Override
    protected RedactSegment getSegment(boolean notifyNoneEdit) {
        segment = RedactSegmentCache.getInstance().get(getCacheKey(), getSelectedIndex());
        if (segment == null) {
            if (notifyNoneEdit) {
                segment = getOrCreateSegment(getCacheKey());
            }
        }
        return segment;
    }

    /**
     * A new segment records the selected person in targetIndex and copies smoothing from the first
     * cached segment, which keeps that shared value equal for every person.
     */
    protected RedactSegment getOrCreateSegment(int id) {
        RedactSegmentCache cache = RedactSegmentCache.getInstance();
        RedactSegment s = cache.get(id, getSelectedIndex());
        if (s == null) {
            s = new RedactSegment<>(id);
            s.editInfo = new MeldeVexRedactInfo(id);
            ((MeldeVexRedactInfo) s.editInfo).targetIndex = getSelectedIndex();
            ((MeldeVexRedactInfo) s.editInfo).bodySmoothIntensity = getBodySmoothIntensity();
            cache.add(s);
        }
        return s;
    }

    @Override
    protected void onIdentifyFinished() {
        refreshMultiSelect(false);
        updateHalfBodyView();
    }

    /**
     * Selects the pending fallback tab for the current mode once identification is done and the
     * other detector has either not finished or has a result. Returns whether a tab was selected.
     */
    public boolean trySelectPendingTab() {
        if (isFaceMode() && activity.isIdentifyDone() && (!bodyDone || hasBodyResult()) && faceFallbackTab != null) {
            menuAdapter.select(faceFallbackTab);
            return true;
        }
        if (!isFaceMode() && activity.isIdentifyDone() && (!faceDone || hasFaceResult()) && bodyFallbackTab != null) {
            menuAdapter.select(bodyFallbackTab);
            return true;
        }
        return false;
    }

    @Override
    public void onRedo(BasicsRedactStep stEdit) {
        // Steps of other edit types belong to other plates and are ignored; a null step passes
        // through.
        if (stEdit != null && stEdit.editType != 32) {
            return;
        }

        // While hidden the stack is not moved; only the tab markers and pro state are recomputed.
        if (!isShowing()) {
            refreshTabs();
            return;
        }

        // redo returns the step that becomes current, and its tab is selected through stRedo.
        SegmentRedactStep stUndo = (SegmentRedactStep) stepStack.redo();
        SegmentRedactStep stRedo = (SegmentRedactStep) stepStack.getCurrent();
        applyUndoState(stUndo, stRedo);
        updateViewport();
        refreshUi();
        refreshTabs();
    }

    @Override
    public void onUndo(BasicsRedactStep stEditUndo, BasicsRedactStep stEditRedo) {
        if (!isShowing()) {
            if (stEditUndo != null && stEditUndo.editType == 32) {
                refreshTabs();
            }
            return;
        }
        // The current step is read before undo moves the stack, so its tab is the one selected
        // after stepping back.
        SegmentRedactStep stRedo = (SegmentRedactStep) stepStack.getCurrent();
        SegmentRedactStep stUndo = (SegmentRedactStep) stepStack.undo();
        applyUndoState(stUndo, stRedo);
        updateViewport();
        refreshUi();
        refreshTabs();
    }

    @Override
    protected void applySegmentRects(float[] rs, boolean pressUp) {
        // The stretch tab shows its own selection: rectangles with the selected body highlighted,
        // a tip, the identify button selected and visible, and the control bar hidden. The base
        // implementation is skipped. A null rectangle array leaves the UI unchanged.
        if (currentTab != null && currentTab.id == 40) {
            RectF[] rects = FaceRectUtil.landmarksToRects(rs);
            if (rects == null) {
                return;
            }
            hasSelection = true;
            activity.refreshView();
            activity.getSelectView().setSelectRect(RedactStatus.selectedBody);
            activity.getSelectView().setRects(rects);
            activity.showSelectTip(true, getString(2131887147));
            setButtonSelected(true);
            setButtonVisible(true);
            setControlsHidden(true);
            return;
        }

        // Other tabs use the base selection and then hide the control bar.
        super.applySegmentRects(rs, pressUp);
        setControlsHidden(true);
    }

    /**
     * Sends apply events for the edits in every cached segment whose targetIndex is 2 or less.
     * Inside one segment the else-if chain logs at most one built-in feature per pass; the done
     * list stops a feature from being logged twice across segments. A segment with nonzero waist
     * slim and breast values logs only waist_slim; a second segment with breast logs boob.
     */
    public void saveAutoDoneEvents() {
        List<RedactSegment> list = RedactSegmentCache.getInstance().getSegments();
        List<Integer> done = new ArrayList<>(5);
        boolean haveEvent = false;
        for (RedactSegment s : list) {
            if (!(((MeldeVexRedactInfo) s.editInfo).targetIndex > 2)) {
                String modelEvent = null;
                if (!done.contains(60) && ((MeldeVexRedactInfo) s.editInfo).autoIntensity != 0) {
                    EventLogger.logResourceUseSimple(String.format("body_auto_%s_done", "waist_slim"));
                    modelEvent = String.format("model_body_auto_%s_done", "waist_slim");
                    haveEvent = true;
                    done.add(60);
                    MeldeVexTracker.INSTANCE.trackApply("waist_slim");
                } else if (!done.contains(61) && ((MeldeVexRedactInfo) s.editInfo).autoIntensity1 != 0) {
                    EventLogger.logResourceUseSimple(String.format("body_auto_%s_done", "waist1"));
                    modelEvent = String.format("model_body_auto_%s_done", "waist1");
                    haveEvent = true;
                    done.add(61);
                    MeldeVexTracker.INSTANCE.trackApply("waist1");
                } else if (!done.contains(62) && ((MeldeVexRedactInfo) s.editInfo).autoIntensity2 != 0) {
                    EventLogger.logResourceUseSimple(String.format("body_auto_%s_done", "waist2"));
                    modelEvent = String.format("model_body_auto_%s_done", "waist2");
                    haveEvent = true;
                    done.add(62);
                    MeldeVexTracker.INSTANCE.trackApply("waist2");
                } else if (!done.contains(63) && ((MeldeVexRedactInfo) s.editInfo).autoIntensity3 != 0) {
                    EventLogger.logResourceUseSimple(String.format("body_auto_%s_done", "waist3"));
                    modelEvent = String.format("model_body_auto_%s_done", "waist3");
                    MeldeVexTracker.INSTANCE.trackApply("waist3");
                    done.add(63);
                    haveEvent = true;
                } else if (!done.contains(100) && ((MeldeVexRedactInfo) s.editInfo).autoBreastIntensity != 0) {
                    EventLogger.logResourceUseSimple(String.format("body_auto_%s_done", "boob"));
                    modelEvent = String.format("model_body_auto_%s_done", "boob");
                    MeldeVexTracker.INSTANCE.trackApply("boob");
                    done.add(100);
                    haveEvent = true;
                } else if (!done.contains(120) &&
                        (((MeldeVexRedactInfo) s.editInfo).autoHipRightIntensity != 0 || ((MeldeVexRedactInfo) s.editInfo).autoHipLeftIntensity != 0)) {
                    EventLogger.logResourceUseSimple(String.format("body_auto_%s_done", "hip"));
                    modelEvent = String.format("model_body_auto_%s_done", "hip");
                    haveEvent = true;
                    MeldeVexTracker.INSTANCE.trackApply("hip");
                    done.add(120);
                } else if (!done.contains(122) && ((MeldeVexRedactInfo) s.editInfo).autoLiftIntensity != 0) {
                    EventLogger.logResourceUseSimple(String.format("body_auto_%s_done", "lift"));
                    modelEvent = String.format("model_body_auto_%s_done", "lift");
                    haveEvent = true;
                    MeldeVexTracker.INSTANCE.trackApply("lift");
                    done.add(122);
                } else if (!done.contains(40) && ((MeldeVexRedactInfo) s.editInfo).autoStretchIntensity != 0) {
                    EventLogger.logResourceUseSimple(String.format("body_auto_%s_done", "taller"));
                    modelEvent = String.format("model_body_auto_%s_done", "taller");
                    haveEvent = true;
                    MeldeVexTracker.INSTANCE.trackApply("taller");
                    done.add(40);
                } else if (!done.contains(42) && ((MeldeVexRedactInfo) s.editInfo).autoSlimIntensity != 0) {
                    EventLogger.logResourceUseSimple(String.format("body_auto_%s_done", "legs"));
                    modelEvent = String.format("model_body_auto_%s_done", "legs");
                    haveEvent = true;
                    MeldeVexTracker.INSTANCE.trackApply("legs");
                    done.add(42);
                } else if (!done.contains(110) && ((MeldeVexRedactInfo) s.editInfo).autoNeckIntensity != 0) {
                    EventLogger.logResourceUseSimple(String.format("body_auto_%s_done", "neck"));
                    modelEvent = String.format("model_body_auto_%s_done", "neck");
                    haveEvent = true;
                    MeldeVexTracker.INSTANCE.trackApply("neck");
                    done.add(110);
                } else if (!done.contains(70) && ((MeldeVexRedactInfo) s.editInfo).size != 0) {
                    EventLogger.logResourceUseSimple(String.format("body_auto_%s_done", "shrink"));
                    modelEvent = String.format("model_body_auto_%s_done", "shrink");
                    haveEvent = true;
                    MeldeVexTracker.INSTANCE.trackApply("shrink");
                    done.add(70);
                } else if (!done.contains(71) && ((MeldeVexRedactInfo) s.editInfo).offset != 0) {
                    EventLogger.logResourceUseSimple(String.format("body_auto_%s_done", "longer"));
                    modelEvent = String.format("model_body_auto_%s_done", "longer");
                    haveEvent = true;
                    MeldeVexTracker.INSTANCE.trackApply("longer");
                    done.add(71);
                } else if (!done.contains(140) && ((MeldeVexRedactInfo) s.editInfo).autoBellyIntensity != 0) {
                    EventLogger.logResourceUseSimple(String.format("body_auto_%s_done", "belly"));
                    modelEvent = String.format("model_body_auto_%s_done", "belly");
                    haveEvent = true;
                    MeldeVexTracker.INSTANCE.trackApply("belly");
                    done.add(140);
                } else if (!done.contains(111) && ((MeldeVexRedactInfo) s.editInfo).slimShoulderIntensity != 0) {
                    EventLogger.logResourceUseSimple(String.format("body_auto_%s_done", "shoulder"));
                    modelEvent = String.format("model_body_auto_%s_done", "shoulder");
                    haveEvent = true;
                    MeldeVexTracker.INSTANCE.trackApply("shoulder");
                    done.add(111);
                } else if (!done.contains(112) && ((MeldeVexRedactInfo) s.editInfo).angleShoulderIntensity != 0) {
                    EventLogger.logResourceUseSimple(String.format("body_auto_%s_done", "broad"));
                    modelEvent = String.format("model_body_auto_%s_done", "broad");
                    haveEvent = true;
                    MeldeVexTracker.INSTANCE.trackApply("broad");
                    done.add(112);
                } else if (!done.contains(160) && ((MeldeVexRedactInfo) s.editInfo).armAutoIntensity != 0) {
                    EventLogger.logResourceKeyValue("body_auto_arms_apply", "photoeditor");
                    MeldeVexTracker.INSTANCE.trackApply("arms");
                    done.add(160);
                    haveEvent = true;
                } else if (!done.contains(161) && ((MeldeVexRedactInfo) s.editInfo).armULIntensity != 0) {
                    EventLogger.logResourceKeyValue("body_auto_upperL_apply", "photoeditor");
                    MeldeVexTracker.INSTANCE.trackApply("upperL");
                    done.add(161);
                    haveEvent = true;
                } else if (!done.contains(163) && ((MeldeVexRedactInfo) s.editInfo).armURIntensity != 0) {
                    EventLogger.logResourceKeyValue("body_auto_upperR_apply", "photoeditor");
                    MeldeVexTracker.INSTANCE.trackApply("upperR");
                    done.add(163);
                    haveEvent = true;
                } else if (!done.contains(162) && ((MeldeVexRedactInfo) s.editInfo).armFLIntensity != 0) {
                    EventLogger.logResourceKeyValue("body_auto_forearmL_apply", "photoeditor");
                    MeldeVexTracker.INSTANCE.trackApply("forearmL");
                    done.add(162);
                    haveEvent = true;
                } else if (!done.contains(164) && ((MeldeVexRedactInfo) s.editInfo).armFRIntensity != 0) {
                    EventLogger.logResourceKeyValue("body_auto_forearmR_apply", "photoeditor");
                    MeldeVexTracker.INSTANCE.trackApply("forearmR");
                    done.add(164);
                    haveEvent = true;
                } else if (!done.contains(73) && ((MeldeVexRedactInfo) s.editInfo).skinIntensity != 0) {
                    EventLogger.logResourceStatus("body_auto_skin_apply");
                    MeldeVexTracker.INSTANCE.trackApply("skin");
                    done.add(73);
                    haveEvent = true;
                } else if (!done.contains(44) && ((MeldeVexRedactInfo) s.editInfo).bodySmoothIntensity != 0) {
                    EventLogger.logResourceStatus("body_auto_bodysmooth_apply");
                    MeldeVexTracker.INSTANCE.trackApply("bodysmooth");
                    done.add(44);
                    haveEvent = true;
                }
                // Manual tabs are reported by the tracker, which also appends to done and reports
                // whether it sent anything.
                haveEvent |= MeldeVexTracker.INSTANCE.addManualTabs(done, proFuncTabs, (MeldeVexRedactInfo) s.editInfo);
                // Model events are only built for the waist to shoulder branches; the arm, skin
                // and smoothing branches leave modelEvent null.
                if (activity.isModel && modelEvent != null) {
                    EventLogger.logResourceUseSimple(modelEvent);
                }
            }
        }
        if (haveEvent) {
            EventLogger.logResourceUseSimple("body_auto_donewithedit");
            if (activity.isModel) {
                EventLogger.logResourceUseSimple("model_body_auto_done");
            }
        }
    }

    /**
     * Adds one save event per feature that is nonzero in any cached segment whose targetIndex is 2
     * or less. Unlike saveAutoDoneEvents, the checks are independent ifs, so one segment can add
     * many events. A summary event is appended when any was added.
     */
    public void collectSaveEvents(List events) {
        List<RedactSegment> list = RedactSegmentCache.getInstance().getSegments();
        List<Integer> evented = new ArrayList<>(5);
        boolean haveEvent = false;
        for (RedactSegment s : list) {
            if (!(((MeldeVexRedactInfo) s.editInfo).targetIndex > 2)) {
                if (!evented.contains(60) && ((MeldeVexRedactInfo) s.editInfo).autoIntensity != 0) {
                    events.add(String.format("savewith_body_auto_%s", "waist_slim"));
                    evented.add(60);
                    haveEvent = true;
                }
                if (!evented.contains(61) && ((MeldeVexRedactInfo) s.editInfo).autoIntensity1 != 0) {
                    events.add(String.format("savewith_body_auto_%s", "waist1"));
                    evented.add(61);
                    haveEvent = true;
                }
                if (!evented.contains(62) && ((MeldeVexRedactInfo) s.editInfo).autoIntensity2 != 0) {
                    events.add(String.format("savewith_body_auto_%s", "waist2"));
                    evented.add(62);
                    haveEvent = true;
                }
                if (!evented.contains(63) && ((MeldeVexRedactInfo) s.editInfo).autoIntensity3 != 0) {
                    events.add(String.format("savewith_body_auto_%s", "waist3"));
                    evented.add(63);
                    haveEvent = true;
                }
                if (!evented.contains(100) && ((MeldeVexRedactInfo) s.editInfo).autoBreastIntensity != 0) {
                    events.add(String.format("savewith_body_auto_%s", "boob"));
                    evented.add(100);
                    haveEvent = true;
                }
                if (!evented.contains(120) && (((MeldeVexRedactInfo) s.editInfo).autoHipRightIntensity != 0 || ((MeldeVexRedactInfo) s.editInfo).autoHipLeftIntensity != 0)) {
                    events.add(String.format("savewith_body_auto_%s", "hip"));
                    evented.add(120);
                    haveEvent = true;
                }
                if (!evented.contains(122) && ((MeldeVexRedactInfo) s.editInfo).autoLiftIntensity != 0) {
                    events.add(String.format("savewith_body_auto_%s", "lift"));
                    evented.add(122);
                    haveEvent = true;
                }
                if (!evented.contains(40) && ((MeldeVexRedactInfo) s.editInfo).autoStretchIntensity != 0) {
                    events.add(String.format("savewith_body_auto_%s", "taller"));
                    evented.add(40);
                    haveEvent = true;
                }
                if (!evented.contains(42) && ((MeldeVexRedactInfo) s.editInfo).autoSlimIntensity != 0) {
                    events.add(String.format("savewith_body_auto_%s", "legs"));
                    evented.add(42);
                    haveEvent = true;
                }
                if (!evented.contains(110) && ((MeldeVexRedactInfo) s.editInfo).autoNeckIntensity != 0) {
                    events.add(String.format("savewith_body_auto_%s", "neck"));
                    evented.add(110);
                    haveEvent = true;
                }
                if (!evented.contains(70) && ((MeldeVexRedactInfo) s.editInfo).size != 0) {
                    events.add(String.format("savewith_body_auto_%s", "shrink"));
                    evented.add(70);
                    haveEvent = true;
                }
                if (!evented.contains(71) && ((MeldeVexRedactInfo) s.editInfo).offset != 0) {
                    events.add(String.format("savewith_body_auto_%s", "longer"));
                    evented.add(71);
                    haveEvent = true;
                }

                if (!evented.contains(140) && ((MeldeVexRedactInfo) s.editInfo).autoBellyIntensity != 0) {
                    events.add(String.format("savewith_body_auto_%s", "belly"));
                    evented.add(140);
                    haveEvent = true;
                }

                if (!evented.contains(111) && ((MeldeVexRedactInfo) s.editInfo).slimShoulderIntensity != 0) {
                    events.add(String.format("savewith_body_auto_%s", "shoulder"));
                    evented.add(111);
                    haveEvent = true;
                }
                if (!evented.contains(112) && ((MeldeVexRedactInfo) s.editInfo).angleShoulderIntensity != 0) {
                    events.add(String.format("savewith_body_auto_%s", "broad"));
                    evented.add(112);
                    haveEvent = true;
                }
            }
        }
        if (haveEvent) {
            events.add("savewith_body_auto");
        }
    }

    @Override
    public void collectPayEvents(List enterEvents, List unlockEvents, boolean enter) {
        String enterFormat;
        if (enter) {
            enterFormat = "paypage_auto_%s_enter";
        } else {
            enterFormat = "paypage_auto_%s_pop";
        }
        String unlockFormat;
        if (enter) {
            unlockFormat = "paypage_auto_%s_unlock";
        } else {
            unlockFormat = "paypage_auto_%s_pop_unlock";
        }
        List<RedactSegment> list = RedactSegmentCache.getInstance().getSegments();
        List<Integer> evented = new ArrayList<>(5);
        Set<String> enterSet = new HashSet<>(6);
        Set<String> unlockSet = new HashSet<>(6);
        for (RedactSegment s : list) {
            if (s.editInfo == null) {
                continue;
            }
            if (!evented.contains(70) && ((MeldeVexRedactInfo) s.editInfo).size != 0) {
                evented.add(70);
                enterSet.add(String.format(enterFormat, "shrink"));
                unlockSet.add(String.format(unlockFormat, "shrink"));
            }
            if (!evented.contains(71) && ((MeldeVexRedactInfo) s.editInfo).offset != 0) {
                evented.add(71);
                enterSet.add(String.format(enterFormat, "longer"));
                unlockSet.add(String.format(unlockFormat, "longer"));
            }
            // Waist 1 to 3 and neck only count positive values, while the other features count any
            // nonzero value.
            if (!evented.contains(61) && ((MeldeVexRedactInfo) s.editInfo).autoIntensity1 > 0) {
                evented.add(61);
                enterSet.add(String.format(enterFormat, "waist1"));
                unlockSet.add(String.format(unlockFormat, "waist1"));
            }
            if (!evented.contains(62) && ((MeldeVexRedactInfo) s.editInfo).autoIntensity2 > 0) {
                evented.add(62);
                enterSet.add(String.format(enterFormat, "waist2"));
                unlockSet.add(String.format(unlockFormat, "waist2"));
            }
            if (!evented.contains(63) && ((MeldeVexRedactInfo) s.editInfo).autoIntensity3 > 0) {
                evented.add(63);
                enterSet.add(String.format(enterFormat, "waist3"));
                unlockSet.add(String.format(unlockFormat, "waist3"));
            }
            if (!evented.contains(110) && ((MeldeVexRedactInfo) s.editInfo).autoNeckIntensity > 0) {
                evented.add(110);
                enterSet.add(String.format(enterFormat, "neck"));
                unlockSet.add(String.format(unlockFormat, "neck"));
            }
            if (!evented.contains(140) && ((MeldeVexRedactInfo) s.editInfo).autoBellyIntensity != 0) {
                evented.add(140);
                enterSet.add(String.format(enterFormat, "belly"));
                unlockSet.add(String.format(unlockFormat, "belly"));
            }
            if (!evented.contains(111) && ((MeldeVexRedactInfo) s.editInfo).slimShoulderIntensity != 0) {
                evented.add(111);
                enterSet.add(String.format(enterFormat, "shoulder"));
                unlockSet.add(String.format(unlockFormat, "shoulder"));
            }
            if (!evented.contains(112) && ((MeldeVexRedactInfo) s.editInfo).angleShoulderIntensity != 0) {
                evented.add(112);
                enterSet.add(String.format(enterFormat, "broad"));
                unlockSet.add(String.format(unlockFormat, "broad"));
            }
            if (!evented.contains(100) && ((MeldeVexRedactInfo) s.editInfo).autoBreastIntensity != 0) {
                evented.add(100);
                enterSet.add(String.format(enterFormat, "breast"));
                unlockSet.add(String.format(unlockFormat, "breast"));
            }
            if (!evented.contains(73) && ((MeldeVexRedactInfo) s.editInfo).skinIntensity != 0) {
                evented.add(73);
                enterSet.add(String.format(enterFormat, "skim"));
                unlockSet.add(String.format(unlockFormat, "skim"));
            }
            if (!evented.contains(162) && ((MeldeVexRedactInfo) s.editInfo).armFLIntensity != 0) {
                evented.add(162);
                enterSet.add(String.format(enterFormat, "armFL"));
                unlockSet.add(String.format(unlockFormat, "armFL"));
            }
            if (!evented.contains(164) && ((MeldeVexRedactInfo) s.editInfo).armFRIntensity != 0) {
                evented.add(164);
                enterSet.add(String.format(enterFormat, "armFR"));
                unlockSet.add(String.format(unlockFormat, "armFR"));
            }
            if (!evented.contains(161) && ((MeldeVexRedactInfo) s.editInfo).armULIntensity != 0) {
                evented.add(161);
                enterSet.add(String.format(enterFormat, "armUL"));
                unlockSet.add(String.format(unlockFormat, "armUL"));
            }
            if (!evented.contains(163) && ((MeldeVexRedactInfo) s.editInfo).armURIntensity != 0) {
                evented.add(163);
                enterSet.add(String.format(enterFormat, "armUR"));
                unlockSet.add(String.format(unlockFormat, "armUR"));
            }
        }
        enterEvents.addAll(enterSet);
        unlockEvents.addAll(unlockSet);
    }

    /**
     * Returns the last group whose start position is not above the value. With thresholds [0, 5,
     * 12], 7 gives 1 and 15 gives 2. Values below the second start give 0.
     */
    public int getTabIndexForValue(int value) {
        for (int i = 0; i < tabThresholds.size() - 1; i++) {
            if (value < (int) tabThresholds.get(i + 1)) {
                return i;
            }
        }
        return tabThresholds.size() - 1;
    }

    @Override
    protected int getMenuId() {
        return R.id.rv_menus2;
    }

    @Override
    protected int getStubId() {
        return R.id.stub_control;
    }

    public boolean isCurrentTabsPro() {
        // Reference comparison: true only when currentTabs is the proFuncTabs list object itself.
        return currentTabs == proFuncTabs;
    }

    /**
     * For tab 60 the selected item follows the stored waist mode (WAIST_1 selects 61, WAIST_2 or
     * WAIST_3 selects 63), but the scroll still goes to the position of the requested id. A
     * negative position from findIndexes skips the matching step.
     */
    public void scrollToTab(int id) {
        if (currentTabs != null) {
            int realId = id;
            if (id == 60) {
                if (segment != null && segment.editInfo != null) {
                    if (((MeldeVexRedactInfo) segment.editInfo).currentAutoMode == MeldeVexRedactInfo.AutoMode.WAIST_1.ordinal()) {
                        realId = 61;
                    } else if (((MeldeVexRedactInfo) segment.editInfo).currentAutoMode == MeldeVexRedactInfo.AutoMode.WAIST_2.ordinal() || ((MeldeVexRedactInfo) segment.editInfo).currentAutoMode == MeldeVexRedactInfo.AutoMode.WAIST_3.ordinal()) {
                        realId = 63;

                    }
                }
            }

            int newPos = (int) tabProvider.findIndexes(currentTabs, realId).get(0);

            if (newPos >= 0) {
                menuAdapter.selectPosition(newPos);
            }

            int pos = (int) tabProvider.findIndexes(currentTabs, id).get(0);
            if (pos >= 0) {
                menusRv.scrollToLeft(pos);
            }
        }
    }

    @Override
    public boolean isProUsed() {
        return proUsed;
    }

    @Override
    protected void init() {
        // The slider listener, manual control, menus and hip listeners are set up in this order,
        // because the hip setup calls updateHalfBodyView, which reads the tab state left by
        // initMenus.
        super.init();
        adjustSb.setSeekBarListener(adjustListener);
        initManualControl();
        initMenus();
        initHalfBodyListeners();
    }

    @Override
    public void release() {
        super.release();
        // The manual control is created in init, so release must follow init.
        manualControl.release();
    }

    @Override
    public void onProStatusChanged() {
        refreshTabs();
    }

    @Override
    protected void initCacheKey() {
        MeldeVexTracker.INSTANCE.trackEnterImage();
        // The renderers are re-enabled in case a touch left them frozen, and male mode is applied
        // from the tab provider before the base setup.
        renderer.getBodyRender().setUpdateEnabled(true);
        renderer.getEffectRender().setUpdateEnabled(true);
        renderer.getShapeRender().setUpdateEnabled(true);

        renderer.getShapeRender().setMale(tabProvider.isMale());
        renderer.getBodyRender().setMale(tabProvider.isMale());
        if (tabProvider.isMale()) {
            renderer.getBodyRender().enableMaleMode();
        }

        super.initCacheKey();
        // Pushes a baseline step after the base setup, so the first undo has a state to return to.
        saveEditStep();
        // Detection starts only when the current plate type has no cached landmarks for this key.
        if (isAutoRunNeeded()) {
            copyAdsAndIdentify();
        }
        initMultiToggles();
        initHumanSelect();
        refreshTabs();
    }

    public void switchTabList() {
        // No-op when the full list is already shown, so the tracking event and the reselection
        // happen only on a real switch.
        if (currentTabs == allTabs) {
            return;
        }

        MeldeVexTracker.INSTANCE.trackAutoClick();
        currentTabs = allTabs;
        menuAdapter.setData(currentTabs);
        // The first tab is selected while initialTab is unset; after that fallbackTab is used.
        if (initialTab == null) {
            menuAdapter.select((TabBean) allTabs.get(0));
        } else {
            menuAdapter.select(fallbackTab);
        }
    }

}
