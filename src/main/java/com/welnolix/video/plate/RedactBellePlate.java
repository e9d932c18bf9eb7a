/*
 * Drives the face beauty panel of the video editor. Edits live in per-face time segments in
 * RedactSegmentPool, each holding a BelleRedactInfo of feature intensities, and the selected tab
 * and seek bar read and write those fields. Playback and timeline callbacks keep selectedSegment
 * pointing at the segment of RedactStatus.selectedFace under the playhead, while updateFaces feeds
 * detected face rectangles to the activity's multi-human mark view. Each edit is snapshotted into
 * a local StepStacker so undo and redo work while the panel is open. onDone hands the latest
 * snapshot to the activity, and onBack restores the activity's last beauty step.
 */
package com.welnolix.video.plate;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.ArraySet;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.video.decode.FaceDataUtils;
import app.device.StatsReporter;
import app.device2.ViewUtil;
import app.util2.FaceRectUtil;
import app.device2.TabUnlocks;
import com.welnolix.perfectme.util.ToastHelper;
import app.dialog.MessageDialog;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.dialog.LottieLoadingOverlay;
import com.welnolix.perfectme.dialog.FullScreenDialog;
import com.welnolix.perfectme.util.Vector2;
import app.util7.DensityUtil;
import app.util6.ArgbColor;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.util.FaceDataParser;
import com.welnolix.perfectme.view.AutoEnhanceView;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.photo.view.SpeedRecyclerView;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.data.DiscoverData;
import com.welnolix.video.plate.adapter.AutoBeautyTabAdapter;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.RedactType;
import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.info.BelleRedactInfo;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.BelleRedactStep;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

/**
 * The seekBar, editor, activity and rootView fields used throughout are not declared here and come
 * from the SeekBarPlate base. Tab ids 20 to 29 must map to the same BelleRedactInfo field in
 * setIntensity, getIntensity, hasUsedPro and reportBeautyUsage.
 */
public class RedactBellePlate extends SeekBarPlate {
    private int copyCount = 5;
    @BindView(R.id.menus_rv)
    SpeedRecyclerView menusRv;
    @BindView(R.id.multi_face_iv)
    ImageView multiFaceIv;
    @BindView(R.id.guideline_one)
    ImageView segmentDeleteIv;
    @BindView(R.id.divider_vertical_view)
    ImageView segmentAddIv;
    @BindView(R.id.auto_enhance_view_2)
    AutoEnhanceView autoEnhanceView;
    ConstraintLayout constraintLayout;

    private List<TabBean> tabBeans;
    /**
     * Tab whose intensity the seek bar edits. Null hides the seek bar, and the auto tab (id 29)
     * never becomes current because tabSelectListener returns before assigning it.
     */
    private TabBean currentTab;
    private AutoBeautyTabAdapter tabAdapter;

    /**
     * Segment whose editInfo the seek bar and auto toggle write into. Null means no segment of the
     * selected face covers the playhead, or the user has not picked one yet.
     */
    private RedactSegment<BelleRedactInfo> selectedSegment;
    /**
     * Result returned by isProUsed. Both refreshProState and updateRetouchFlag overwrite it, so
     * whichever ran last decides.
     */
    private boolean retouchEnabled;
    /**
     * Created on the first delete click and reused afterwards, so its listener always reads the
     * current selectedSegment at click time.
     */
    private MessageDialog dialog;
    /**
     * Undo and redo history kept only while the plate is open. onDone moves its current step to
     * the activity and onBack discards it.
     */
    private StepStacker stepStacker = new StepStacker();
    /**
     * When true, updateFaces returns at once without touching the face marks or the multi-face
     * button.
     */
    private boolean skipFaceUpdate;

    /**
     * Generation counter for the delayed multi-face toggle. A delayed task fires only if no later
     * increment happened in between, and a click on the multi-face button also increments it to
     * cancel a pending toggle.
     */
    private int multiFaceToken;
    /**
     * Generation counter for resetMultiFaceDelayed, so overlapping calls collapse into one reset
     * from the newest call.
     */
    private int maskToken;

    /**
     * Face indices that have already shown the auto-enhance pulse since this plate was created, so
     * each face pulses only once.
     */
    private Set<Integer> enhancedFaces = new HashSet<>();
    /**
     * Set once trial face rectangles have been handed to beginAreaSelection, so
     * copyAdAssetsAndLoadFaces does that at most once.
     */
    private boolean facesLoaded;

    public RedactBellePlate(RedactActivity activity) {
        super(activity);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupHumanSelect() {
        // Registered in onShow. The callback runs on every face tap in the mark view, including
        // taps on the face that is already selected.
        activity.getMultiHumanMarkView().setHumanSelectListener(selectedFaceIndex -> {
            skipFaceUpdate = false;
            activity.showUseTip(false, null);
            // Runs before the early return, so even an invalid or repeated face tap schedules the
            // delayed multi-face toggle.
            refreshFaceMask();
            // A negative index means no face was hit. An index equal to the current face would
            // only redo the same highlighting, so both cases stop here.
            if (selectedFaceIndex < 0 || RedactStatus.selectedFace == selectedFaceIndex) {
                return;
            }
            activity.pauseVideo();
            // Hides the old face's segments on the timeline and shows the new face's before
            // RedactStatus.selectedFace changes, because setFaceSelected looks segments up by the
            // index it is given.
            setFaceSelected(RedactStatus.selectedFace, false, -1);
            setFaceSelected(selectedFaceIndex, true, -1);
            RedactStatus.selectedFace = selectedFaceIndex;
            // The old selection belongs to the previous face. Clearing it lets selectSegmentAt
            // pick the new face's segment under the playhead, or leave none.
            selectedSegment = null;
            activity.getMultiHumanMarkView().setSelectRect(selectedFaceIndex);
            selectSegmentAt(currentTime());
            refreshAll();
            enhanceSelectedFace();
            // Records a step even though no intensity changed, because BelleRedactStep stores
            // RedactStatus.selectedFace and undo then restores the previous face through
            // restoreFace.
            pushStep();
        });
    }

    /**
     * Creates a segment for the selected face that runs from a start time to the next segment of
     * that face, or to editor.getPosition() when there is none. It returns false and shows a toast
     * when that span is too short.
     */
    private boolean addSegment() {
        long retouchStart = 0;
        // When shouldAutoAdd accepts the face's existing segment ids, the start stays at 0, so the
        // segment begins at the start of the timeline. Otherwise it begins at the timeline's
        // current time.
        if (!shouldAutoAdd(RedactSegmentPool.getInstance().findBeautyRedactSegmentsId(RedactStatus.selectedFace))) {
            retouchStart = activity.getStepInfoView().getCurrentTime();
        }
        long videoDuration = editor.getPosition();

        // 结束时间
        RedactSegment<BelleRedactInfo> next = RedactSegmentPool.getInstance().findNextBeautyRedactSegment(retouchStart, RedactStatus.selectedFace);
        // Ending at the next segment's start keeps one face's segments from overlapping. For
        // example, with a start of 2,000,000 and a next segment at 5,000,000, the new segment
        // spans 3,000,000 units.
        long retouchEnd = next != null ? next.startTime : videoDuration;

        // Spans shorter than 100,000 units are refused, and the toast text is formatted with 0.1.
        // A start of 2,000,000 with a next segment at 2,050,000 gives 50,000, so nothing is added.
        if (retouchEnd - retouchStart < 100000.0F) {
            ToastHelper.showToast(String.format(getStringRes(R.string.string_0068), 0.1f));
            return false;
        }

        //查找片段
        RedactSegment<BelleRedactInfo> segment = RedactSegmentPool.getInstance().findContainTimeBeautyRedactSegment(retouchStart, RedactStatus.selectedFace);
        if (segment != null) {
            segment = segment.copy(false);
            segment.startTime = retouchStart;
            segment.endTime = retouchEnd;
        } else {
            segment = new RedactSegment<>();
            segment.startTime = retouchStart;
            segment.endTime = retouchEnd;

            BelleRedactInfo info = new BelleRedactInfo();
            info.targetIndex = RedactStatus.selectedFace;
            segment.editInfo = info;
        }

        // The copy is added alongside the segment it came from. The pool, not this plate, owns
        // both.
        RedactSegmentPool.getInstance().addBeautyRedactSegment(segment);

        // Draws the new segment on the timeline, passing true as its flag, and makes it the
        // editing target.
        activity.getStepInfoView().addSegment(segment.id, segment.startTime, segment.endTime, videoDuration, true);
        selectedSegment = segment;

        return true;
    }

    /**
     * Writes the fixed auto preset into the current segment, or a newly found or created one. Skin
     * tone, highlight and matte are reset to 0, and autoOn marks the segment as auto-enhanced for
     * isAutoOn, hasUsedPro and collectProLogs.
     */
    private void enableDefaultBeauty() {
        ensureSegment();

        // ensureSegment can leave no segment when addSegment refuses a short span. In that case
        // nothing is changed and no step is pushed.
        if (selectedSegment != null) {
            selectedSegment.editInfo.smoothIntensity = 0.3f;
            selectedSegment.editInfo.teethIntensity = 0.3f;
            selectedSegment.editInfo.eyebagIntensity = 0.3f;
            selectedSegment.editInfo.nasolabialIntensity = 0.3f;

            selectedSegment.editInfo.brightenEyeIntensity = 0.2f;
            selectedSegment.editInfo.lipsBrightenIntensity = 0.3f;
            selectedSegment.editInfo.matteIntensity = 0.0f;

            selectedSegment.editInfo.highlightIntensity = 0.0f;
            selectedSegment.editInfo.skinIntensity = 0.0f;

            // Setting autoOn here is what isAutoOn, the auto tab checkmark and the pro checks read
            // afterwards.
            selectedSegment.editInfo.autoOn = true;

            refreshTabs();
            pushStep();
        }
    }

    // Selects the segment under the playhead, or creates one when there is none.
    private void ensureSegment() {
        if (selectedSegment == null && editor != null) {
            if (selectSegmentAt(currentTime())) {
                refreshAll();
                return;
            }
            // addSegment may refuse a span shorter than 100,000 units, so callers must still check
            // selectedSegment for null.
            addSegment();
        }
    }

    /**
     * Mirror of enableDefaultBeauty. It zeroes every feature intensity and clears autoOn on the
     * current or newly found segment, then refreshes the pro state and records a step.
     */
    private void disableAllBeauty() {
        ensureSegment();

        if (selectedSegment != null) {
            selectedSegment.editInfo.smoothIntensity = 0.0f;
            selectedSegment.editInfo.teethIntensity = 0.0f;
            selectedSegment.editInfo.eyebagIntensity = 0.0f;
            selectedSegment.editInfo.nasolabialIntensity = 0.0f;

            selectedSegment.editInfo.brightenEyeIntensity = 0.0f;
            selectedSegment.editInfo.lipsBrightenIntensity = 0.0f;
            selectedSegment.editInfo.matteIntensity = 0.0f;

            selectedSegment.editInfo.highlightIntensity = 0.0f;
            selectedSegment.editInfo.skinIntensity = 0.0f;

            selectedSegment.editInfo.autoOn = false;

            refreshTabs();
            pushStep();
        }
    }

    private void refreshFaceMask() {
        if (copyCount > 5) {
            int[] pixels = new int[200];
            ArgbColor[] argbColors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!argbColors[i].isSameAs(argbColors[0])) {
                    argbColors[0] = argbColors[i];
                }
            }
            ArgbColor center = argbColors[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int distance = (int) Math.sqrt(j * j + i * i);
                    if (distance <= 3) {
                        float frac = distance * 1.0f / 3;
                        ArgbColor edge1 = new ArgbColor(255, 255, 255, 255).scale(frac);
                        edge1.blend(center.scale(1.0f - frac));
                        pixels[1206] = edge1.alpha << 24 | edge1.red << 16 | edge1.green << 8 | edge1.blue;
                    }
                }
            }
        }
        --copyCount;
        if (copyCount > 5) {
            copyCount = 5;
        }
        // Bumping the token supersedes any earlier scheduled toggle. Only the newest one clicks
        // the multi-face button 500 ms later, and only if the plate is still visible and the
        // activity is alive.
        int token = ++multiFaceToken;
        ThreadUtil.postDelayed(() -> {
            if (isVisible() && !isActivityFinished()) {
                if (multiFaceToken == token) {
                    multiFaceIv.callOnClick();
                }
            }
        }, 500);
    }

    /**
     * After 500 ms, unless called again meanwhile, it leaves multi-face mode: the button is
     * deselected, the toast hidden, the rectangles cleared and the mask background restored.
     * initFaceMode and restoreFace use it to show the faces only briefly.
     */
    private void resetMultiFaceDelayed() {
        int token = ++maskToken;
        ThreadUtil.postDelayed(() -> {
            if (isVisible() && !isActivityFinished()) {
                if (maskToken == token) {
                    multiFaceIv.setSelected(false);
                    activity.showToast(false, null);
                    activity.getMultiHumanMarkView().setRects(null);
                    activity.getMultiHumanMarkView().setHaveMaskBg(true);
                }
            }
        }, 500);
    }

    /**
     * Sends the analytics events for a finished beauty session. Each segment of faces 0 to 2
     * reports at most one feature event, picked by the else-if chain in its fixed order.
     */
    private void reportBeautyUsage() {
        StatsReporter.report("beauty_done", "1.4.0", "v_");

        List<RedactSegment<BelleRedactInfo>> beautySegmentList = RedactSegmentPool.getInstance().getBeautyRedactSegmentList();
        // Counts segments per face index 0, 1 and 2. Segments aimed at a higher index are skipped,
        // which also keeps this array index in range.
        int[] faceEditSec = new int[3];
        List<Integer> proSegmentIds = new ArrayList<>(5);

        for (RedactSegment<BelleRedactInfo> segment : beautySegmentList) {
            BelleRedactInfo redactInfo = segment.editInfo;
            if (redactInfo.targetIndex > 2) {
                continue;
            }

            faceEditSec[redactInfo.targetIndex]++;
            String mode = null;
            // Only the first matching branch runs. A segment with both smooth and teeth above 0
            // reports smooth only.
            if (!proSegmentIds.contains(20) && segment.editInfo.smoothIntensity > 0) {
                StatsReporter.report(String.format("beauty_%s_done", "smooth"), "1.4.0", "v_");
                mode = String.format("model_%s_done", "smooth");
            } else if (!proSegmentIds.contains(21) && segment.editInfo.teethIntensity > 0) {
                StatsReporter.report(String.format("beauty_%s_done", "teeth"), "1.4.0", "v_");
                mode = String.format("model_%s_done", "teeth");
            } else if (!proSegmentIds.contains(22) && segment.editInfo.eyebagIntensity > 0) {
                StatsReporter.report(String.format("beauty_%s_done", "eyebags"), "1.4.0", "v_");
                mode = String.format("model_%s_done", "eyebags");
            } else if (!proSegmentIds.contains(23) && segment.editInfo.nasolabialIntensity > 0) {
                StatsReporter.report(String.format("beauty_%s_done", "nasolabial"), "1.4.0", "v_");
                mode = String.format("model_%s_done", "nasolabial");
            } else if (!proSegmentIds.contains(24) && segment.editInfo.brightenEyeIntensity > 0) {
                StatsReporter.report(String.format("beauty_%s_done", "brighteye"), "1.4.0", "v_");
                mode = String.format("model_%s_done", "brighteye");
            } else if (!proSegmentIds.contains(27) && segment.editInfo.lipsBrightenIntensity > 0) {
                StatsReporter.report(String.format("beauty_%s_done", "brightlips"), "1.4.0", "v_");
                mode = String.format("model_%s_done", "brightlips");
            } else if (!proSegmentIds.contains(26) && segment.editInfo.highlightIntensity > 0) {
                StatsReporter.report(String.format("beauty_%s_done", "highlight"), "1.4.0", "v_");
                mode = String.format("model_%s_done", "highlight");
            } else if (!proSegmentIds.contains(25) && segment.editInfo.matteIntensity > 0) {
                StatsReporter.report(String.format("beauty_%s_done", "matte"), "1.4.0", "v_");
                mode = String.format("model_%s_done", "matte");
            } else if (!proSegmentIds.contains(28) && segment.editInfo.skinIntensity != 0) {
            }

            // The extra model event is sent only for preset videos, and only when a branch above
            // set mode.
            if (activity.presetVideo && mode != null) {
                StatsReporter.report(mode, "1.4.0", "v_");
            }
        }

        // The done-with-edit event fires if any of the first three faces has at least one segment,
        // whether or not any intensity is above 0.
        boolean isAllNoEdit = true;
        for (int value : faceEditSec) {
            if (value != 0) {
                isAllNoEdit = false;
                break;
            }
        }
        if (!isAllNoEdit) {
            StatsReporter.report("beauty_donewithedit", "1.4.0", "v_");
        }
    }

    /**
     * These overrides give the base class the layout ids it needs for the cancel, confirm, stub,
     * seek bar and compare views.
     */
    @Override
    protected int getCancelButtonId() {
        return R.id.redact_belle_plate_panel;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.constraintLayout;
    }

    @Override
    protected int getStubId() {
        return R.id.cl_menus;
    }

    @Override
    protected int getSeekBarId() {
        return R.id.lay_seek_bar;
    }

    protected int getCompareId() {
        return R.id.fl_compare;
    }

    @Override
    protected void initViews() {
        // The inflated root is cast to ConstraintLayout, so the stub layout must have one at its
        // root.
        constraintLayout = (ConstraintLayout) rootView;
        // Seek bar events are routed to seekBarListener, which writes intensities into
        // selectedSegment.
        seekBar.setSeekBarListener(seekBarListener);

        initMenus();
        setupAutoEnhance();
    }

    private void initMenus() {
        // Tab order here is the display order. The ids are what setIntensity, getIntensity and
        // hasUsedPro switch on, and the boolean passed to TabBean is the pro flag read by
        // hasUsedPro.
        tabBeans = new ArrayList<>(5);
        tabBeans.add(new TabBean(29, getStringRes(R.string.auto),
                R.drawable.auto, true, "auto"));
        // This entry is built with only an id. No feature switch handles 2222, so selecting it
        // changes no intensity.
        tabBeans.add(new TabBean(2222));
        tabBeans.add(new TabBean(20, getStringRes(R.string.smooth),
                R.drawable.smooth, false, "smooth"));
        tabBeans.add(new TabBean(21, getStringRes(R.string.teeth),
                R.drawable.teeth, true, "teeth"));
        tabBeans.add(new TabBean(22, getStringRes(R.string.eyebag),
                R.drawable.eyebag, false, "eyebag"));
        tabBeans.add(new TabBean(23, getStringRes(R.string.nasolabial),
                R.drawable.nasolabial, false, "nasolabial"));
        tabBeans.add(new TabBean(28, getStringRes(R.string.skin),
                R.drawable.skin, true, "skin"));
        tabBeans.add(new TabBean(24, getStringRes(R.string.brighteye_2),
                R.drawable.brighteye, false, "brighteye"));
        tabBeans.add(new TabBean(27, getStringRes(R.string.brightlips),
                R.drawable.brightlips, true, "brightlips"));
        tabBeans.add(new TabBean(26, getStringRes(R.string.highlight),
                R.drawable.highlight, true, "highlight"));
        tabBeans.add(new TabBean(25, getStringRes(R.string.matte),
                R.drawable.matte, true, "matte"));

        tabAdapter = new AutoBeautyTabAdapter();
        tabAdapter.setItems(tabBeans);
        tabAdapter.setOnItemClickListener(tabSelectListener);
        tabAdapter.setItemMargin(0);
        // Pro badges are shown, and hasUsedPro later sets each tab's usedPro flag for the adapter
        // to draw.
        tabAdapter.setProVisible(true);

        CenterLinearLayoutManager linearLayoutManager = new CenterLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        menusRv.setLayoutManager(linearLayoutManager);
        ((DefaultItemAnimator) menusRv.getItemAnimator()).setSupportsChangeAnimations(false);
        menusRv.addItemDecoration(new HorizontalDecoration(DensityUtil.dpToPx(20), DensityUtil.dpToPx(15), DensityUtil.dpToPx(10)));
        menusRv.setAdapter(tabAdapter);
    }

    /**
     * Returns false for the auto tab after toggling auto, and true for every other tab once it
     * becomes the current tab; the return value goes back to the adapter.
     */
    private BasicsAdapter.OnItemClickListener<TabBean> tabSelectListener = (pos, tabBean, isAgain) -> {
        if (tabBean != null && tabBean.id == 29) {
            // 自动美颜tab 点击开启/关闭
            toggleAuto();
            return false;
        }
        // A repeated tap on the same tab scrolls it into view. CenterLinearLayoutManager handles
        // the smooth scroll.
        if (isAgain) {
            menusRv.smoothScrollToPosition(pos);
        }

        currentTab = tabBean;
        // Switching tabs reloads the seek bar from the selected segment's value for that feature,
        // or from the tab's default when no segment is selected.
        updateSeekBar();
        updateAutoEnhanceView();

        if (tabBean != null) {
            // Uses each tab's innerName as the event suffix, for example beauty_smooth.
            StatsReporter.report("beauty_" + tabBean.innerName, "1.4.0", "v_");
            if (activity.presetVideo) {
                StatsReporter.report(String.format("model_%s", tabBean.innerName), "1.4.0", "v_");
            }
        }
        return true;
    };

    /**
     * False with no selected segment, so the auto state always reflects the segment under the
     * playhead for the current face.
     */
    private boolean isAutoOn() {
        return selectedSegment != null && selectedSegment.editInfo.autoOn;
    }

    private void setupAutoEnhance() {
        autoEnhanceView.setOnClickListener(v -> toggleAuto());
    }

    /**
     * Remembers the BaseTextureView.frameCount values for which the tip overlay was already shown,
     * so the tip appears once per distinct value.
     */
    private Set<Integer> tipShownIds = new HashSet<>();
    /**
     * Turns auto on or off for the current segment. When auto is on and a feature tab is selected,
     * it asks for confirmation and, on yes, reapplies the preset instead of turning auto off. When
     * auto is on and no tab is selected, it clears every feature. When auto is off, it shows the
     * tip once and applies the preset.
     */
    private void toggleAuto() {
        if (isAutoOn()) {
            if (currentTab != null) {
                // On confirmation the preset overwrites any manual change made on the selected
                // tab. Cancelling leaves everything, including the tab selection, as it was.
                new FullScreenDialog(activity, getStringRes(R.string.string_008e), getStringRes(R.string.string_008d), res -> {
                    if (res) {
                        enableDefaultBeauty();
                        editor.requestRender();
                        tabAdapter.clearSelection();
                    }
                }).show();
                // The return skips the clearSelection at the end. The dialog callback clears the
                // selection itself, and only on confirmation.
                return;
            } else {
                disableAllBeauty();
                editor.requestRender();
                refreshUi();
            }
        } else {
            // The tip is keyed by the texture view's frameCount value, so a new value shows it
            // again.
            if (!tipShownIds.contains(BaseTextureView.frameCount)) {
                showTipDialog();
                tipShownIds.add(BaseTextureView.frameCount);
            }
            enableDefaultBeauty();
            editor.requestRender();
            refreshUi();
        }
        // Leaves no tab current in the adapter after an auto toggle, so the next tab tap starts
        // fresh.
        tabAdapter.clearSelection();
    }

    /**
     * Order matters here. Face data and listeners are set up before the initial face highlight and
     * segment selection, and pushCurrentStep seeds the local undo stack with the activity's
     * committed beauty step so the first undo returns to it.
     */
    @Override
    protected void onShow() {
        super.onShow();
        copyAdAssetsAndLoadFaces();
        setupMultiFace();
        setupHumanSelect();
        // initFaceMode briefly shows every face rectangle and then hides them again through
        // resetMultiFaceDelayed.
        initFaceMode();
        setFaceSelected(RedactStatus.selectedFace, true, -1);
        selectSegmentAt(currentTime());
        refreshAll();

        segmentAddIv.setOnClickListener(addClickListener);
        segmentDeleteIv.setOnClickListener(deleteClickListener);

        pushCurrentStep();
        updateUndoRedo();
        // Forced so the activity updates its pro state even if the flag did not change.
        refreshProState(true);

        // While the panel is visible all renderer features stay enabled, so moving a slider from 0
        // takes effect without re-enabling. onHidden narrows them to the features in use.
        applyBeautyFlags(true);
        enhanceSelectedFace();
        autoEnhanceView.setVisibility(View.VISIBLE);

        StatsReporter.report("beauty_enter", "1.4.0", "v_");
    }

    /**
     * Plays the pulse only the first time a face index is selected on this plate instance.
     */
    private void enhanceSelectedFace() {
        if (enhancedFaces.contains(RedactStatus.selectedFace)) {
            return;
        }
        autoEnhanceView.playPulse();
        enhancedFaces.add(RedactStatus.selectedFace);
    }

    private void copyAdAssetsAndLoadFaces() {
        if (copyCount > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad" + "/"));
                    int len;
                    byte[] buffer = new byte[1024];
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else {
                    if (!new File("ad" + "/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception ignored) {
            }
        }

        --copyCount;
        if (copyCount > 5) {
            copyCount = 5;
        }

        // In trial mode the face rectangles at editor.getDuration() are loaded once. Nothing
        // happens if FaceDataUtils has no data yet, and the next call from updateFaces tries
        // again.
        if (activity.trialing && !facesLoaded && editor != null) {
            RectF[] rects = FaceRectUtil.stride216ToRects(FaceDataUtils.getFaceInfo(editor.getDuration()));
            if (rects == null) {
                return;
            }
            facesLoaded = true;
            // Only the first rectangle is used to begin area selection.
            beginAreaSelection(rects[0]);
        }
    }

    private void setupMultiFace() {
        if (copyCount > 5) {
            AssetManager assets = MyApplication.appContext.getAssets();
            String[] assetFiles;
            try {
                assetFiles = assets.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            File targetDir = new File("file://ad/");
            if (!targetDir.exists()) {
                if (!targetDir.mkdirs()) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }
            for (String path : assetFiles) {
                try {
                    if (!path.contains(".")) {
                        String rootPath = "file://ad/" + path + "/";
                    } else {
                        File outFile = new File(targetDir, path);
                        if (!outFile.exists()) {
                            InputStream is = assets.open("ad/" + path);
                            OutputStream os = new FileOutputStream(outFile);
                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = is.read(buffer)) > 0) {
                                os.write(buffer, 0, length);
                            }
                            is.close();
                            os.close();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        --copyCount;
        if (copyCount > 5) {
            copyCount = 5;
        }

        // Toggles multi-face mode. Turning it on pauses playback, resets zoom and draws the
        // rectangles. Turning it off clears them and hides the tip.
        multiFaceIv.setOnClickListener(v -> {
            // Incrementing the token cancels any toggle still scheduled by refreshFaceMask, so a
            // manual click is not undone 500 ms later.
            ++multiFaceToken;
            skipFaceUpdate = false;
            if (!multiFaceIv.isSelected()) {
                multiFaceIv.setSelected(true);
                activity.pauseVideo();
                activity.resetZoom();
                // updateFaces draws the rectangles only while the button is selected, which is why
                // setSelected(true) comes first.
                updateFaces(editor.getDuration());
            } else {
                multiFaceIv.setSelected(false);
                activity.getMultiHumanMarkView().setRects(null);
                activity.showUseTip(false, null);
            }
        });
    }

    private void applyMaskFlags(boolean show) {
        if (copyCount > 5) {
            int[] data = new int[100];

            ArgbColor[] argbColors = new ArgbColor[4];

            for (int i = 1; i < argbColors.length; i++) {
                if (!argbColors[i].isSameAs(argbColors[0])) {
                    argbColors[0] = argbColors[i];
                }
            }

            ArgbColor center = argbColors[0];

            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    int distance = (int) Math.sqrt(j * j + i * i);
                    if (distance <= 5) {
                        float frac = distance * 1.0f / 5;
                        ArgbColor edge1 = new ArgbColor(255, 255, 255, 255).scale(frac);
                        ArgbColor edge2 = center.scale(1 - frac);
                        edge1.blend(edge2);
                        data[808] = edge1.alpha << 24 | edge1.red << 16 | edge1.green << 8 | edge1.blue;
                    }
                }
            }
            new Point(50, 50);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor pixel = new ArgbColor(255, 255, 255, 255);
                    float anchor = 100 / 2.0f;
                    float distance = Vector2.distance(i, j, anchor, anchor);
                    float maxRadius = 5;
                    if (distance < maxRadius) {

                        ArgbColor color0 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color3 = new ArgbColor(255, 255, 255, 255);

                        ArgbColor meanColor = new ArgbColor((color0.red + color1.red + color2.red + color3.red) / 4,
                                (color0.green + color1.green + color2.green + color3.green) / 4,
                                (color0.blue + color1.blue + color2.blue + color3.blue) / 4,
                                (color0.alpha + color1.alpha + color2.alpha + color3.alpha) / 4);

                        float percent = distance / maxRadius;
                        pixel.red = (int) (pixel.red * percent);
                        pixel.green = (int) (pixel.green * percent);
                        pixel.blue = (int) (pixel.blue * percent);

                        meanColor.red = (int) (meanColor.red * (1 - percent));
                        meanColor.green = (int) (meanColor.green * (1 - percent));
                        meanColor.blue = (int) (meanColor.blue * (1 - percent));

                        pixel.red += meanColor.red;
                        pixel.green += meanColor.green;
                        pixel.blue += meanColor.blue;
                    }
                }
            }
        }
        --copyCount;
        if (copyCount > 5) {
            copyCount = 5;
        }
        // Shows or hides the multi-human mark view in face mode. Hiding also drops its rectangles
        // so stale faces are not drawn when it is shown again.
        activity.getMultiHumanMarkView().setVisibility(show ? View.VISIBLE : View.GONE);
        activity.getMultiHumanMarkView().setFace(true);
        if (!show) {
            activity.getMultiHumanMarkView().setRects(null);
        }
    }

    @Override
    public void onPause() {
        if (isVisible() && isActivityFinished()) {
        }
    }

    /**
     * Reports whatever retouchEnabled last held, from refreshProState or updateRetouchFlag.
     */
    @Override
    public boolean isProUsed() {
        return retouchEnabled;
    }

    /**
     * Leaves multi-face mode before saving by running the same click handler, so the face
     * rectangles are removed.
     */
    @Override
    public void onSave() {
        if (multiFaceIv.isSelected()) {
            multiFaceIv.callOnClick();
        }
    }

    /**
     * Unlike refreshProState, this checks only teeth, lips, highlight and matte, and it reads the
     * activity's committed beauty step rather than the live pool. The id 33 is passed as given.
     */
    private void updateRetouchFlag() {
        retouchEnabled = hasRetouchInStep() && !TabUnlocks.isPackageUnlocked("com.welnolix.perfectme.faceretouch");
        activity.updateProState(33, retouchEnabled, isVisible(), false);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        updateRetouchFlag();
    }

    /**
     * Sends one save event per feature that is above 0 in any segment, then the general one if any
     * feature was used. Nothing is sent before the plate has been inflated or when there are no
     * segments.
     */
    @Override
    public void reportSave() {
        if (!isInflated()) {
            return;
        }

        List<RedactSegment<BelleRedactInfo>> segments = RedactSegmentPool.getInstance().getBeautyRedactSegmentList();
        if (segments == null || segments.size() == 0) {
            return;
        }

        boolean smooth = false;
        boolean teeth = false;
        boolean eyebag = false;
        boolean nasolabial = false;
        boolean brightenEye = false;
        boolean brightenLips = false;
        boolean matte = false;
        boolean highlight = false;

        // Segments without editInfo are ignored. The |= accumulation turns each flag true once any
        // segment uses that feature.
        for (RedactSegment<BelleRedactInfo> segment : segments) {
            if (segment.editInfo == null) {
                continue;
            }
            smooth |= segment.editInfo.smoothIntensity > 0;
            teeth |= segment.editInfo.teethIntensity > 0;
            eyebag |= segment.editInfo.eyebagIntensity > 0;
            nasolabial |= segment.editInfo.nasolabialIntensity > 0;
            brightenEye |= segment.editInfo.brightenEyeIntensity > 0;
            brightenLips |= segment.editInfo.lipsBrightenIntensity > 0;
            highlight |= segment.editInfo.highlightIntensity > 0;
            matte |= segment.editInfo.matteIntensity > 0;
        }

        if (smooth) {
            StatsReporter.report("savewith_beauty_smooth", "1.4.0", "v_");
        }
        if (teeth) {
            StatsReporter.report("savewith_beauty_teeth", "1.4.0", "v_");
        }
        if (eyebag) {
            StatsReporter.report("savewith_beauty_eyebag", "1.4.0", "v_");
        }
        if (nasolabial) {
            StatsReporter.report("savewith_beauty_nasolabial", "1.4.0", "v_");
        }
        if (brightenEye) {
            StatsReporter.report("savewith_beauty_brighteye", "1.4.0", "v_");
        }
        if (brightenLips) {
            StatsReporter.report("savewith_beauty_brightlips", "1.4.0", "v_");
        }
        if (highlight) {
            StatsReporter.report("savewith_beauty_highlight", "1.4.0", "v_");
        }
        if (matte) {
            StatsReporter.report("savewith_beauty_matte", "1.4.0", "v_");
        }
        if (smooth || teeth || eyebag || nasolabial || brightenEye || brightenLips || highlight || matte) {
            StatsReporter.report("savewith_beauty", "1.4.0", "v_");
        }
    }

    /**
     * Pro badges are recomputed only once the views exist. tabAdapter is still null before
     * inflation.
     */
    @Override
    public void onProStateChanged() {
        if (isInflated()) {
            refreshTabs();
        }
    }

    @Override
    public void onRedo(BasicsRedactStep step) {
        if (step != null && step.editType != RedactType.BEAUTY) {
            return;
        }

        if (!isVisible()) {
            applyStep((BelleRedactStep) step);
            refreshTabs();
        } else {
            applyStep((BelleRedactStep) stepStacker.next());

            long time = currentTime();
            // Clears the selection first if the restored segments no longer cover the playhead,
            // then picks whichever segment does.
            exitSegmentIfOutside(time);
            selectSegmentAt(time);
            updateUndoRedo();
            refreshTabs();
            refreshAll();
        }
    }

    @Override
    public void onUndo(BasicsRedactStep prev, BasicsRedactStep current) {
        if (!isVisible()) {
            if ((prev != null && prev.editType == RedactType.BEAUTY) & (current == null || current.editType == RedactType.BEAUTY)) {
                applyStep((BelleRedactStep) current);
                refreshTabs();
            }
        } else {
            // When visible, the local stack moves back one step, independent of the activity's
            // history.
            applyStep((BelleRedactStep) stepStacker.prev());

            long time = currentTime();
            exitSegmentIfOutside(time);
            selectSegmentAt(time);
            updateUndoRedo();
            refreshTabs();
            refreshAll();
        }
    }

    @Override
    public boolean onBack() {
        // After the base handling, the pool is reset to the activity's last committed beauty step,
        // dropping every change made while the plate was open. The local history is then
        // discarded.
        boolean res = super.onBack();
        applyStep((BelleRedactStep) activity.peekStep(RedactType.BEAUTY));
        stepStacker.clear();
        refreshTabs();

        StatsReporter.report("beauty_back", "1.4.0", "v_");
        return res;
    }

    /**
     * After playback stops, face marks are refreshed on the UI thread and the segment under the
     * timeline's current time becomes selected.
     */
    @Override
    public void onPlayStop(long time) {
        if (!isActivityFinished() && isVisible()) {
            ThreadUtil.runOnUiThread(() -> {
                updateFaces(time);
                if (selectSegmentAt(currentTime())) {
                    refreshAll();
                }
            });
        }
    }

    @Override
    public void onTimeChanged(long playChanging) {
        if (!isVisible() || isActivityFinished()) {
            return;
        }

        // The || operand order keeps selectSegmentAt running even when exitSegmentIfOutside
        // already returned true; reversing it would skip selecting the new segment.
        boolean changed = exitSegmentIfOutside(playChanging);
        changed = selectSegmentAt(playChanging) || changed;
        if (changed) {
            refreshAll();
        }
    }

    @Override
    public void onDone() {
        // Must run before super.onDone so the latest local snapshot reaches the activity's step
        // history first.
        clearPendingStep();

        super.onDone();
        refreshTabs();
        // Usage analytics are sent last, after the tabs' pro state has been refreshed.
        reportBeautyUsage();
    }

    /**
     * While the plate is hidden, every frame counts as ready. While visible, a frame is ready only
     * when DiscoverData.faceInfo holds an entry for that time.
     */
    @Override
    public boolean isFrameReady(long time) {
        return !isVisible() || DiscoverData.faceInfo.get(time) != null;
    }

    /**
     * Looks the segment up by id, so an id not in the pool leaves selectedSegment null. The seek
     * bar then shows the tab default and the playhead is moved into the segment if needed.
     */
    @Override
    public void onSelect(int segmentId) {
        selectedSegment = RedactSegmentPool.getInstance().findBeautyRedactSegment(segmentId);
        refreshAll();
        syncSegmentTime();
    }

    /**
     * Only the selected segment is updated from timeline drags. Changes for other ids are ignored
     * here, and each accepted change records a step.
     */
    @Override
    public void onSegmentTimeChanged(int id, long startTime, long endTime) {
        if (selectedSegment != null && selectedSegment.id == id) {
            selectedSegment.startTime = startTime;
            selectedSegment.endTime = endTime;

            syncSegmentTime();
            pushStep();
        }
    }

    /**
     * Editor looping turns on while the compare control is pressed and off on release. Only
     * ACTION_DOWN and ACTION_UP change it.
     */
    @Override
    public void onContrastTouch(MotionEvent event) {
        if (editor == null) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editor.setLooping(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            editor.setLooping(false);
        }
    }

    /**
     * The visibility and finish checks are repeated inside the posted task because the plate may
     * be hidden or the activity closed before it runs.
     */
    @Override
    public void onSeekProgress(long start, long end, long duration, long seek) {
        if (!ViewUtil.pollToggle() && isVisible()) {
            if (!isActivityFinished()) {
                ThreadUtil.runOnUiThread(() -> {
                    if (!isActivityFinished() && isVisible()) {
                        updateFaces(start);
                    }
                });
            }
        }
    }

    /**
     * Face marks follow the playback position, updated on the UI thread with the second parameter.
     */
    @Override
    public void onPlayProgress(long playChanged, long duration, long current, long total, long speed, boolean dragging) {
        if (!ViewUtil.pollToggle() && isVisible()) {
            if (!isActivityFinished()) {
                ThreadUtil.runOnUiThread(() -> updateFaces(duration));
            }
        }
    }

    /**
     * Refreshes faces only for state 0 while playback is paused.
     */
    @Override
    public void onProgressChanged(long time, int state) {
        if (state == 0 && isVisible() && editor != null && !activity.isPlaying()) {
            updateFaces(editor.getDuration());
        }
    }

    /**
     * Adds one pay-page event per feature used in any segment, deduplicated across segments by the
     * ArraySet. The photo flag picks the paypage_ or paypage_pop_ prefix. It returns two labels
     * when any segment has autoOn and one otherwise.
     */
    @Override
    public String[] collectProLogs(List<String> simpleEvent, List<String> fullEvent, boolean photo) {
        String simpleFormat = "paypage_%s";
        if (!photo) {
            simpleFormat = "paypage_pop_%s";
        }

        String formatEvent = "paypage_%s_unlock";
        if (!photo) {
            formatEvent = "paypage_pop_%s_unlock";
        }

        boolean hasAuto = false;

        List<RedactSegment<BelleRedactInfo>> segmentList = RedactSegmentPool.getInstance().getBeautyRedactSegmentList();
        Set<String> simpleSeeEvents = new ArraySet<>(8);
        Set<String> fullSeeEvents = new ArraySet<>(8);
        for (RedactSegment<BelleRedactInfo> redactSegment : segmentList) {
            if (redactSegment.editInfo == null) {
                continue;
            }

            if (redactSegment.editInfo.smoothIntensity > 0) {
                simpleSeeEvents.add(String.format(simpleFormat, "smooth"));
                fullSeeEvents.add(String.format(formatEvent, "smooth"));
            }

            if (redactSegment.editInfo.teethIntensity > 0) {
                simpleSeeEvents.add(String.format(simpleFormat, "teeth"));
                fullSeeEvents.add(String.format(formatEvent, "teeth"));
            }

            if (redactSegment.editInfo.eyebagIntensity > 0) {
                simpleSeeEvents.add(String.format(simpleFormat, "eyebags"));
                fullSeeEvents.add(String.format(formatEvent, "eyebags"));
            }

            if (redactSegment.editInfo.nasolabialIntensity > 0) {
                simpleSeeEvents.add(String.format(simpleFormat, "nasolabial"));
                fullSeeEvents.add(String.format(formatEvent, "nasolabial"));
            }

            if (redactSegment.editInfo.brightenEyeIntensity > 0) {
                simpleSeeEvents.add(String.format(simpleFormat, "brighteye"));
                fullSeeEvents.add(String.format(formatEvent, "brighteye"));
            }

            if (redactSegment.editInfo.lipsBrightenIntensity > 0) {
                simpleSeeEvents.add(String.format(simpleFormat, "brightlips"));
                fullSeeEvents.add(String.format(formatEvent, "brightlips"));
            }

            if (redactSegment.editInfo.highlightIntensity > 0) {
                simpleSeeEvents.add(String.format(simpleFormat, "highlight"));
                fullSeeEvents.add(String.format(formatEvent, "highlight"));
            }

            if (redactSegment.editInfo.matteIntensity > 0) {
                simpleSeeEvents.add(String.format(simpleFormat, "matte"));
                fullSeeEvents.add(String.format(formatEvent, "matte"));
            }

            if (redactSegment.editInfo.autoOn) {
                hasAuto = true;
            }
        }

        simpleEvent.addAll(simpleSeeEvents);
        fullEvent.addAll(fullSeeEvents);

        if (hasAuto) {
            return new String[]{"视频_自动美颜", "视频_美颜"};
        }
        return new String[]{"视频_美颜"};
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        // Hides the mark view and drops its rectangles, then resets the controls shown in onShow
        // and detaches their click listeners.
        applyMaskFlags(false);
        multiFaceIv.setSelected(false);
        multiFaceIv.setVisibility(View.INVISIBLE);
        segmentDeleteIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setVisibility(View.INVISIBLE);
        autoEnhanceView.setVisibility(View.GONE);
        segmentAddIv.setOnClickListener(null);
        segmentDeleteIv.setOnClickListener(null);
        activity.showUseTip(false, null);
        // Hides the selected face's segments on the timeline, since the selection is cleared right
        // after.
        setFaceSelected(RedactStatus.selectedFace, false, -1);
        selectedSegment = null;
        skipFaceUpdate = false;

        // With the panel gone, only the features that some segment actually uses stay enabled in
        // the renderer.
        applyBeautyFlags(false);
    }

    /**
     * True when the pool has no beauty segment at the given time for any face; the face index is
     * not passed.
     */
    public boolean hasNoBeautySegment(long time) {
        return !RedactSegmentPool.getInstance().hasBeautyRedactSegments(time);
    }

    public long currentTime() {
        return activity.getStepInfoView().getCurrentTime();
    }

    /**
     * Returns true when it cleared a selection that no longer covers the time. The segment is also
     * hidden on the timeline.
     */
    private boolean exitSegmentIfOutside(long time) {
        if (selectedSegment != null && !selectedSegment.isTimeInSegment(time)) {
            activity.getStepInfoView().showSegment(selectedSegment.id, false);
            selectedSegment = null;
            return true;
        }
        return false;
    }

    /**
     * Shows the mark view with the multi-face button selected so every face rectangle appears,
     * then schedules the reset that hides them 500 ms later.
     */
    private void initFaceMode() {
        applyMaskFlags(true);
        multiFaceIv.setSelected(true);
        updateFaces(editor.getDuration());
        resetMultiFaceDelayed();
    }

    /**
     * Selects the selected face's segment containing the time and returns true only when that
     * changes the selection. When no segment is found, the current selection is kept;
     * exitSegmentIfOutside handles clearing.
     */
    private boolean selectSegmentAt(long time) {
        RedactSegment<BelleRedactInfo> segment = RedactSegmentPool.getInstance()
                .findContainTimeBeautyRedactSegment(time, RedactStatus.selectedFace);
        if (segment != null && segment != selectedSegment) {
            if (selectedSegment != null) {
                activity.getStepInfoView().showSegment(selectedSegment.id, false);
            }
            activity.getStepInfoView().showSegment(segment.id, true);
            selectedSegment = segment;
            return true;
        }
        return false;
    }

    /**
     * The activity's committed beauty step, possibly null, becomes the base of the local undo
     * stack.
     */
    private void pushCurrentStep() {
        BelleRedactStep step = (BelleRedactStep) activity.peekStep(RedactType.BEAUTY);
        stepStacker.push(step);
    }

    /**
     * Updates the face UI for the given time. The first element of the face info is read as a
     * count: 0 shows the no-face tip and leaves multi-face mode, and above 1 reveals the
     * multi-face button. Rectangles are drawn only while that button is selected.
     */
    private void updateFaces(long time) {
        if (skipFaceUpdate) {
            return;
        }
        float[] faceInfo = FaceDataUtils.getFaceInfo(time);
        // Null face info counts as not no-face, so the tip is hidden and the code below still
        // runs.
        boolean noFace = faceInfo != null && faceInfo[0] == 0;
        activity.showUseTip(noFace, getStringRes(R.string.string_02d2));
        // Gives trial mode another chance to load its face rectangles on each face refresh.
        copyAdAssetsAndLoadFaces();
        if (noFace) {
            activity.getMultiHumanMarkView().setRects(null);
            if (multiFaceIv.isSelected()) {
                multiFaceIv.setSelected(false);
            }
            return;
        }
        // A single face never reveals the button here, but nothing in this method hides a button
        // that is already visible.
        if (faceInfo != null && faceInfo[0] > 1) {
            multiFaceIv.setVisibility(View.VISIBLE);
        }
        if (multiFaceIv.isSelected()) {
            activity.getMultiHumanMarkView().setSelectRect(RedactStatus.selectedFace);
            activity.getMultiHumanMarkView().setRects(FaceRectUtil.stride216ToRects(faceInfo));
        }
    }

    /**
     * Sets usedPro on every tab and returns true if any pro tab's feature is used in at least one
     * segment. Non-pro tabs are always reset to false.
     */
    private boolean hasUsedPro() {
        if (tabBeans == null) {
            return false;
        }
        List<RedactSegment<BelleRedactInfo>> segmentList = RedactSegmentPool.getInstance().getBeautyRedactSegmentList();
        boolean hasUsed = false;
        for (TabBean tab : tabBeans) {
            if (!tab.pro) {
                tab.usedPro = false;
                continue;
            }
            tab.usedPro = false;
            // Each pro tab scans the segments until the first one using its feature. For example,
            // smooth is set once any segment has smoothIntensity above 0, and skin is set by any
            // nonzero value because its slider is bidirectional.
            for (RedactSegment<BelleRedactInfo> seg : segmentList) {
                if (tab.id == 29) {
                    tab.usedPro = seg.editInfo.autoOn;
                } else if (tab.id == 20) {
                    tab.usedPro = seg.editInfo.smoothIntensity > 0;
                } else if (tab.id == 21) {
                    tab.usedPro = seg.editInfo.teethIntensity > 0;
                } else if (tab.id == 22) {
                    tab.usedPro = seg.editInfo.eyebagIntensity > 0;
                } else if (tab.id == 23) {
                    tab.usedPro = seg.editInfo.nasolabialIntensity > 0;
                } else if (tab.id == 24) {
                    tab.usedPro = seg.editInfo.brightenEyeIntensity > 0;
                } else if (tab.id == 27) {
                    tab.usedPro = seg.editInfo.lipsBrightenIntensity > 0;
                } else if (tab.id == 26) {
                    tab.usedPro = seg.editInfo.highlightIntensity > 0;
                } else if (tab.id == 25) {
                    tab.usedPro = seg.editInfo.matteIntensity > 0;
                } else if (tab.id == 28) {
                    tab.usedPro = seg.editInfo.skinIntensity != 0;
                }

                if (tab.usedPro) {
                    break;
                }
            }
            if (tab.usedPro) {
                hasUsed = true;
            }
        }
        return hasUsed;
    }

    /**
     * Looks at the activity's committed beauty step, not the live pool. It returns true as soon as
     * one segment has teeth, lip brightening, highlight or matte above 0.
     */
    private boolean hasRetouchInStep() {
        BelleRedactStep belleRedactStep = (BelleRedactStep) activity.peekStep(RedactType.BEAUTY);
        if (belleRedactStep == null || belleRedactStep.segments == null) {
            return false;
        }

        boolean hasRetouchInStep = false;
        for (RedactSegment<BelleRedactInfo> segment : belleRedactStep.segments) {
            if (segment == null || segment.editInfo == null) {
                continue;
            }

            final BelleRedactInfo redactInfo = segment.editInfo;
            boolean auto = redactInfo.autoOn;
            hasRetouchInStep = redactInfo.teethIntensity > 0 |
                    redactInfo.lipsBrightenIntensity > 0 |
                    redactInfo.highlightIntensity > 0 |
                    segment.editInfo.matteIntensity > 0;

            if (hasRetouchInStep) {
                break;
            }
        }

        return hasRetouchInStep;
    }

    /**
     * retouchEnabled is true only when a pro feature is in use and the retouch package is not
     * unlocked. The tab list is redrawn only while visible, so its usedPro badges match.
     */
    private void refreshProState(boolean force) {
        boolean hasUsedPro = hasUsedPro();
        retouchEnabled = hasUsedPro && !TabUnlocks.isPackageUnlocked("com.welnolix.perfectme.faceretouch");
        activity.updateProState(33, retouchEnabled, isVisible(), force);

        if (tabAdapter != null && isVisible()) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Records the whole pool for every face as one undo step, storing copy(true) results rather
     * than the pooled objects, along with the current face index. The undo and redo buttons are
     * then refreshed.
     */
    private void pushStep() {
        List<RedactSegment<BelleRedactInfo>> segments = RedactSegmentPool.getInstance().getBeautyRedactSegmentList();
        List<RedactSegment<BelleRedactInfo>> segmentCopy = new ArrayList<>(segments.size());
        for (RedactSegment<BelleRedactInfo> segment : segments) {
            segmentCopy.add(segment.copy(true));
        }
        BelleRedactStep step = new BelleRedactStep(RedactType.BEAUTY, segmentCopy, RedactStatus.selectedFace);
        stepStacker.push(step);
        updateUndoRedo();
    }

    /**
     * Commits the local current step to the activity unless it is the same object the activity
     * already has, for example when nothing was pushed since pushCurrentStep.
     */
    private void clearPendingStep() {
        BasicsRedactStep step = stepStacker.peekCurrent();
        stepStacker.clear();
        if (step != null && step != activity.peekStep(RedactType.BEAUTY)) {
            activity.pushStep(step);
        }
    }

    /**
     * Clicks are ignored until the editor exists and reports ready.
     */
    private View.OnClickListener addClickListener = v -> {
        if (editor == null || !editor.isReady()) {
            return;
        }

        ThreadUtil.postDelayed(() -> {
            if (isActivityFinished() || isVisible()) {
                return;
            }
        }, 500);

        addSegment();
    };

    /**
     * Deleting needs a selected segment, and playback is paused before asking for confirmation.
     */
    private View.OnClickListener deleteClickListener = v -> {
        if (selectedSegment == null) {
            return;
        }
        activity.pauseVideo();
        showMenuDialog();
    };

    private BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        // Counts progress callbacks and applies only the odd-numbered ones. onTouchEnd always
        // applies the final value, so no drag end is lost.
        private int skipToggle;

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            if (++skipToggle % 2 == 0) {
                return;
            }

            setIntensity(seekBar, progress);
        }

        // Starting a drag without a selected segment first selects the one under the playhead, or
        // creates one through the add button's click handler, so the drag has a segment to edit.
        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            activity.setTopBarEnabled(true);
            if (selectedSegment != null) {
                return;
            }

            if (editor == null) {
                return;
            }

            if (selectSegmentAt(currentTime())) {
                refreshAll();
            } else {
                segmentAddIv.callOnClick();
            }
        }

        // The drag's final value is always written. With still no segment, the bar snaps back to
        // the tab default; otherwise a step is recorded and pro badges are refreshed.
        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            setIntensity(seekBar, seekBar.getProgress());

            activity.setTopBarEnabled(false);
            if (selectedSegment == null) {
                updateSeekBar();
            } else {
                pushStep();
                refreshTabs();
            }
        }

    };
    /**
     * Syncs the auto-enhance view and the auto tab checkmark with the selected segment's autoOn.
     */
    private void refreshUi() {
        updateAutoEnhanceView();
        tabAdapter.setAutoBeautyChecked(isAutoOn());
    }

    private void refreshTabs() {
        refreshProState(false);
    }

    /**
     * Recomputes the delete button, seek bar and auto state from selectedSegment and currentTab.
     * Call it after any change to either.
     */
    private void refreshAll() {
        updateDeleteButton();
        updateSeekBar();
        refreshUi();
    }

    private void updateDeleteButton() {
        segmentDeleteIv.setEnabled(selectedSegment != null);
    }

    private void updateUndoRedo() {
        activity.updateUndoRedoButtons(stepStacker.hasPrev(), stepStacker.hasNext());
    }

    /**
     * The second argument tells the view whether a feature tab is currently selected.
     */
    private void updateAutoEnhanceView() {
        autoEnhanceView.setState(isAutoOn(), currentTab != null);
    }

    /**
     * When the playhead lies outside the selected segment, the timeline scrolls it back, clamped
     * to the segment's start and end.
     */
    private void syncSegmentTime() {
        if (selectedSegment == null) {
            return;
        }
        if (editor == null) {
            return;
        }
        long currentTime = activity.getStepInfoView().getCurrentTime();
        if (selectedSegment.isTimeInSegment(currentTime)) {
            return;
        }
        activity.getStepInfoView().scrollSeekBarClamped(currentTime, selectedSegment.startTime, selectedSegment.endTime);
    }

    /**
     * Converts seek bar progress into a 0 to 1 intensity on the current tab's field, for example
     * 30 of a maximum of 100 gives 0.3. It then asks the editor to render. Nothing happens without
     * a current tab and a selected segment with editInfo.
     */
    private void setIntensity(BidirectionalSeekBar seekBar, int progress) {
        if (currentTab != null && selectedSegment != null && selectedSegment.editInfo != null) {
            int tabId = currentTab.id;
            switch (tabId) {
                case 20:
                    selectedSegment.editInfo.smoothIntensity = progress * 1f / seekBar.getMax();
                    break;
                case 21:
                    selectedSegment.editInfo.teethIntensity = progress * 1f / seekBar.getMax();
                    break;
                case 22:
                    selectedSegment.editInfo.eyebagIntensity = progress * 1f / seekBar.getMax();
                    break;
                case 23:
                    selectedSegment.editInfo.nasolabialIntensity = progress * 1f / seekBar.getMax();
                    break;
                case 24:
                    selectedSegment.editInfo.brightenEyeIntensity = progress * 1f / seekBar.getMax();
                    break;
                case 27:
                    selectedSegment.editInfo.lipsBrightenIntensity = progress * 1f / seekBar.getMax();
                    break;
                case 26:
                    selectedSegment.editInfo.highlightIntensity = progress * 1f / seekBar.getMax();
                    break;
                case 25:
                    selectedSegment.editInfo.matteIntensity = progress * 1f / seekBar.getMax();
                    break;
                case 28:
                    selectedSegment.editInfo.skinIntensity = progress * 1f / seekBar.getMax();
                    break;
                default:
                    break;
            }

            editor.requestRender();
        }
    }

    /**
     * The skin tab (id 28) uses a bidirectional bar. With no segment selected, the bar shows the
     * tab's defValue; otherwise it shows the segment's stored value. For example, 0.3 with a
     * getSeekBarMax of 100 gives a progress of 30.
     */
    private void updateSeekBar() {
        if (currentTab == null) {
            seekBar.setVisibility(View.INVISIBLE);
            return;
        }

        seekBar.setBidirectional(currentTab.id == 28);
        if (selectedSegment == null) {
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setProgress((int) (currentTab.defValue * seekBar.getSeekBarMax()));
        } else {
            seekBar.setVisibility(View.VISIBLE);
            float intensity = getIntensity(selectedSegment);
            int progress = (int) (intensity * seekBar.getSeekBarMax());
            seekBar.setProgress(progress);
        }
    }

    /**
     * Reads the current tab's field from the segment. Callers must ensure currentTab is not null,
     * and unknown ids read as 0.
     */
    private float getIntensity(RedactSegment<BelleRedactInfo> segment) {
        switch (currentTab.id) {
            case 20:
                return segment.editInfo.smoothIntensity;
            case 21:
                return segment.editInfo.teethIntensity;
            case 22:
                return segment.editInfo.eyebagIntensity;
            case 23:
                return segment.editInfo.nasolabialIntensity;
            case 24:
                return segment.editInfo.brightenEyeIntensity;
            case 27:
                return segment.editInfo.lipsBrightenIntensity;
            case 25:
                return segment.editInfo.matteIntensity;
            case 26:
                return segment.editInfo.highlightIntensity;
            case 28:
                return segment.editInfo.skinIntensity;
            default:
                return 0;
        }
    }

    private void showTipDialog() {
        LottieLoadingOverlay dialog = new LottieLoadingOverlay(activity);
        dialog.show();
    }

    /**
     * The positive choice deletes whatever segment is selected at that moment, records a step,
     * re-renders and refreshes pro badges. The negative choice does nothing.
     */
    private void showMenuDialog() {
        if (dialog == null) {
            dialog = new MessageDialog(activity);
            dialog.setLayout(R.layout.panel_redact_belle);
            dialog.setListener(new MessageDialog.ChoiceListener() {
                @Override
                public void onPositiveClick() {
                    if (selectedSegment == null) {
                        return;
                    }

                    deleteSegment(selectedSegment.id);
                    pushStep();
                    editor.requestRender();
                    refreshTabs();
                }

                @Override
                public void onNegativeClick() {
                }
            });
        }
        dialog.show();
    }

    /**
     * Adds copy(true) of a segment from a step to the pool and timeline, marking it as selected
     * only when it belongs to the current face and the plate is visible. The timeline entry uses
     * the id and times of the step's segment.
     */
    private void addSegmentCopy(RedactSegment<BelleRedactInfo> seg) {
        RedactSegmentPool.getInstance().addBeautyRedactSegment(seg.copy(true));
        boolean selected = seg.editInfo.targetIndex == RedactStatus.selectedFace && isVisible();
        activity.getStepInfoView().addSegmentDetailed(seg.id, seg.startTime, seg.endTime, editor.getPosition(), selected, false);
        if (isVisible()) {
            updateDeleteButton();
        }
    }

    /**
     * Passing true enables every renderer feature for live editing. Passing false enables only the
     * features whose intensity is above 0 in some segment; skin counts when nonzero because it can
     * be negative.
     */
    private void applyBeautyFlags(boolean all) {
        if (all) {
            editor.getBeautyRenderer().setSmoothEnabledAsync(true);
            editor.getBeautyRenderer().setTeethEnabledAsync(true);
            editor.getBeautyRenderer().setEyebagEnabledAsync(true);
            editor.getBeautyRenderer().setNasolabialEnabledAsync(true);
            editor.getBeautyRenderer().setBrightenEyeEnabledAsync(true);
            editor.getBeautyRenderer().setLipsBrightenEnabledAsync(true);
            editor.getBeautyRenderer().setMatteEnabledAsync(true);
            editor.getBeautyRenderer().setHighlightEnabledAsync(true);
            editor.getBeautyRenderer().setSkinToneEnabledAsync(true);
        } else {

            boolean smooth = false;
            boolean teeth = false;
            boolean eyebag = false;
            boolean nasolabial = false;
            boolean brightenEye = false;
            boolean brightenLips = false;
            boolean matte = false;
            boolean highlight = false;
            boolean skin = false;

            for (RedactSegment<BelleRedactInfo> segment : RedactSegmentPool.getInstance().getBeautyRedactSegmentList()) {
                if (segment.editInfo == null) {
                    continue;
                }
                if (segment.editInfo.smoothIntensity > 0) {
                    smooth = true;
                }
                if (segment.editInfo.teethIntensity > 0) {
                    teeth = true;
                }
                if (segment.editInfo.eyebagIntensity > 0) {
                    eyebag = true;
                }
                if (segment.editInfo.nasolabialIntensity > 0) {
                    nasolabial = true;
                }
                if (segment.editInfo.brightenEyeIntensity > 0) {
                    brightenEye = true;
                }
                if (segment.editInfo.lipsBrightenIntensity > 0) {
                    brightenLips = true;
                }
                if (segment.editInfo.highlightIntensity > 0) {
                    highlight = true;
                }
                if (segment.editInfo.matteIntensity > 0) {
                    matte = true;
                }
                if (segment.editInfo.skinIntensity != 0) {
                    skin = true;
                }
            }

            editor.getBeautyRenderer().setSmoothEnabledAsync(smooth);
            editor.getBeautyRenderer().setTeethEnabledAsync(teeth);
            editor.getBeautyRenderer().setEyebagEnabledAsync(eyebag);
            editor.getBeautyRenderer().setNasolabialEnabledAsync(nasolabial);

            editor.getBeautyRenderer().setBrightenEyeEnabledAsync(brightenEye);
            editor.getBeautyRenderer().setLipsBrightenEnabledAsync(brightenLips);
            editor.getBeautyRenderer().setMatteEnabledAsync(matte);

            editor.getBeautyRenderer().setHighlightEnabledAsync(highlight);
            editor.getBeautyRenderer().setSkinToneEnabledAsync(skin);
        }
    }

    /**
     * A null step restores face 0. While hidden, only the shared index changes. While visible, the
     * highlighted segments are swapped, the faces are shown with a toast giving the 1-based face
     * number, and they are hidden again after 500 ms.
     */
    private void restoreFace(BelleRedactStep step) {
        int selectedFace = step != null ? step.person : 0;
        if (selectedFace == RedactStatus.selectedFace) {
            return;
        }

        if (!isVisible()) {
            RedactStatus.selectedFace = selectedFace;
            return;
        }

        activity.pauseVideo();
        activity.resetZoom();

        setFaceSelected(RedactStatus.selectedFace, false, -1);
        setFaceSelected(selectedFace, true, -1);
        RedactStatus.selectedFace = selectedFace;
        multiFaceIv.setSelected(true);
        updateFaces(editor.getDuration());
        activity.getMultiHumanMarkView().setHaveMaskBg(false);
        String tip = String.format(getStringRes(R.string.string_0410), selectedFace + 1);
        activity.showToast(true, tip);
        selectedSegment = null;
        resetMultiFaceDelayed();
    }

    /**
     * Makes the pool match a step: the face is restored first, segments in both are updated in
     * place, segments only in the step are added as copies, and pool segments missing from the
     * step are deleted. A null step, or one without segments, empties the pool.
     */
    private void applyStep(BelleRedactStep step) {
        restoreFace(step);
        // The id list is captured before any additions, so the loops below compare against the
        // pool as it was before this step.
        List<Integer> segmentIds = RedactSegmentPool.getInstance().findBeautyRedactSegmentsId();
        if (step == null || step.segments == null) {
            for (int id : segmentIds) {
                deleteSegment(id);
            }
            applyBeautyFlags(isVisible());
            editor.requestRender();
            return;
        }

        for (RedactSegment<BelleRedactInfo> segment : step.segments) {
            boolean match = false;
            for (int id : segmentIds) {
                if (segment.id == id) {
                    updateSegment(segment);
                    match = true;
                    break;
                }
            }
            if (!match) {
                addSegmentCopy(segment);
            }
        }

        for (int id : segmentIds) {
            if (!step.hasId(id)) {
                deleteSegment(id);
            }
        }
        // Renderer switches follow the restored segments: all features are enabled while visible
        // and only the used ones while hidden.
        applyBeautyFlags(isVisible());
        editor.requestRender();
    }

    /**
     * The id comes from the pool's id list, so the lookup is expected to find the segment.
     * Intensities are merged with updateIntensity, times are copied and the timeline bar is moved.
     */
    private void updateSegment(RedactSegment<BelleRedactInfo> segment) {
        RedactSegment<BelleRedactInfo> origin = RedactSegmentPool.getInstance().findBeautyRedactSegment(segment.id);
        origin.editInfo.updateIntensity(segment.editInfo);
        origin.startTime = segment.startTime;
        origin.endTime = segment.endTime;
        activity.getStepInfoView().modifySegment(segment.id, segment.startTime, segment.endTime);
        // The seek bar is refreshed only when the segment being edited was changed underneath it.
        if (selectedSegment != null && segment.id == selectedSegment.id) {
            updateSeekBar();
        }
    }

    private void deleteSegment(int id) {
        if (copyCount > 5) {
            if (OpenCVLoader.initDebug()) {
                Subdiv2D subdiv2D = new Subdiv2D();
                int w = 100;
                int h = 100;
                subdiv2D.initDelaunay(new Rect(-1, -1, w + 2, h + 2));
                MatOfFloat6 triangles = new MatOfFloat6();
                List<Point> points = new ArrayList<>();
                points.add(new Point(0, 0));
                points.add(new Point(w, 0));
                points.add(new Point(w, h));
                points.add(new Point(0, h));
                points.add(new Point(w * 2, h * 2));
                points.add(new Point(w, 4 * h));
                points.add(new Point(w * 2, 4 * h));
                points.add(new Point(w * 3, w * 3));

                for (Point point : points) {
                    point.x = Math.min(w, Math.max(0, point.x));
                    point.y = Math.min(h, Math.max(0, point.y));
                    subdiv2D.insert(point);
                }
                subdiv2D.getTriangleList(triangles);

                List<Float> triangleList = triangles.toList();

                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(5);
                canvas.drawBitmap(PageCache.getInstance().getProcessedBitmap(), 0, 0, paint);
                for (int k = 0; k < triangleList.size() / 6; k++) {
                    canvas.drawLine(triangleList.get(6 * k), triangleList.get(6 * k + 1), triangleList.get(6 * k + 2), triangleList.get(6 * k + 3), paint);
                    canvas.drawLine(triangleList.get(6 * k + 2), triangleList.get(6 * k + 3), triangleList.get(6 * k + 4), triangleList.get(6 * k + 5), paint);
                    canvas.drawLine(triangleList.get(6 * k + 0), triangleList.get(6 * k + 1), triangleList.get(6 * k + 4), triangleList.get(6 * k + 5), paint);
                }
            }
        }
        --copyCount;
        if (copyCount > 5) {
            copyCount = 5;
        }
        // Removes the segment from the pool, the selection and the timeline. The UI is refreshed
        // only while visible because its views are hidden otherwise.
        RedactSegmentPool.getInstance().deleteBeautyRedactSegment(id);
        if (selectedSegment != null && selectedSegment.id == id) {
            selectedSegment = null;
        }
        activity.getStepInfoView().removeSegment(id);
        if (isVisible()) {
            refreshAll();
        }
    }

    /**
     * Shows or hides on the timeline every segment of the given face. The track value is passed
     * through unchanged, and every call here uses -1.
     */
    private void setFaceSelected(int faceIndex, boolean selected, int track) {
        List<Integer> ids = RedactSegmentPool.getInstance().findBeautyRedactSegmentsId(faceIndex);
        activity.getStepInfoView().showSegments(ids, selected, track);
    }

    @Override
    public int getBaseMode() {
        return 1;
    }

    /**
     * Steps recorded by this plate use the BEAUTY type, which is what peekStep(RedactType.BEAUTY)
     * and the undo and redo filters above match on.
     */
    @Override
    protected int getStepType() {
        return RedactType.BEAUTY;
    }
}
