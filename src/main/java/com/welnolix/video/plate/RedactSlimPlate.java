/*
 * Edits body-slimming segments of a video: four auto modes (one slim and three waist variants) set
 * by the seek bar, and a manual mode set by dragging a region on the SlimOperateView. Segments
 * live in the shared RedactSegmentPool and belong to one person each, and currentSegment is the
 * segment under the playhead for the person in RedactStatus.selectedBody. Each edit pushes a
 * deep-copied SlimRedactStep onto a panel-local StepStacker for undo and redo, and on done the top
 * snapshot is handed to the activity. Playback, seek and timeline callbacks pick the current
 * segment again and refresh the seek bar, delete button and operate view, while body data from
 * DiscoverData.bodyInfo drives the person markers and the no-body tip.
 */
package com.welnolix.video.plate;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import app.dialog.MessageDialog;
import app.device.StatsReporter;
import app.util2.FaceRectUtil;
import app.device2.TabUnlocks;
import com.welnolix.perfectme.util.ToastHelper;
import app.device2.ViewUtil;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.PageCache;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.PerfectMePrefs;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.photo.view.SpeedLinearLayoutManager;
import com.welnolix.photo.view.SpeedRecyclerView;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.data.DiscoverData;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.plate.adapter.TabAdapter;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.RedactType;
import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.info.SlimRedactInfo;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.SlimRedactStep;
import com.welnolix.video.view.operate.specific.Pos;
import com.welnolix.video.view.operate.specific.SlimOperatePos;
import com.welnolix.video.view.operate.specific.SlimOperateView;
import com.welnolix.video.view.operate.specific.SurfaceOperateView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

public class RedactSlimPlate extends SeekBarPlate {
    private int guardCounter = 5;
    /**
     * Undo history for this panel only. onShow seeds it with the activity's last SLIM step,
     * pushStep adds a snapshot after each edit, onUndo and onRedo walk it while the panel is
     * visible, and onBack and discardPendingStep clear it.
     */
    private final StepStacker stepStacker = new StepStacker();
    /**
     * 当前选中的 tab
     */
    private TabBean currentTab;
    /**
     * 当前选中的片段
     */
    private RedactSegment<SlimRedactInfo> currentSegment;

    /**
     * Parent of operateView; its width and height at init time size the operate view.
     */
    @BindView(R.id.fl_control)
    FrameLayout controlLayout;

    /**
     * List of the auto tabs only; the manual switch hides it and the auto switch shows it again.
     */
    @BindView(R.id.menus_rv)
    SpeedRecyclerView menusRv;

    /**
     * Its selected state means the per-person marker rectangles are shown; its click listener
     * toggles that state, and several methods close marker mode by calling callOnClick on it.
     */
    @BindView(R.id.iv_multi_body)
    ImageView multiBodyIv;

    /**
     * Opens the delete confirmation for currentSegment; onShow attaches its listener, onHidden
     * removes it, and updateDeleteButton enables it only while a segment is current.
     */
    @BindView(R.id.iv_dialog_delete)
    ImageView segmentDeleteIv;

    /**
     * Creates a segment at the playhead; the seek bar's touch start also triggers it through
     * callOnClick when no segment exists yet.
     */
    @BindView(R.id.iv_dialog_add)
    ImageView segmentAddIv;

    /**
     * Auto half of the auto/manual switch; bindTabClicks keeps the selected states of the two
     * halves and their underlines opposite.
     */
    @BindView(R.id.slim_auto)
    View slimAuto;

    @BindView(R.id.slim_auto_underline)
    View autoUnderline;

    @BindView(R.id.slim_manual)
    View slimManual;

    @BindView(R.id.slim_manual_underline)
    View manualUnderline;

    /**
     * Created once by initOperateView. Its tag holds currentSegment.toString(), and the two sync
     * methods write into the segment only while the tag still matches, so a view set up for one
     * segment can't edit another.
     */
    private SlimOperateView operateView;

    /**
     * Adapter over tabs; setItems gets the auto tabs only, so the manual tab never shows in the
     * list.
     */
    private TabAdapter tabAdapter;
    /**
     * The four auto tabs with ids 60 to 63, in that order; syncTabSelection selects them by index,
     * so the list order must match the AutoMode order SLIM, WAIST_1, WAIST_2, WAIST_3.
     */
    private List<TabBean> tabs;
    /**
     * Manual tab, id 64, reached only through the slimManual switch.
     */
    private TabBean manualTab;
    /**
     * Index of the auto tab to select when the list is built; onActivate sets it from the mode of
     * the last saved step, otherwise it stays 0.
     */
    private int selectedTabIndex;

    /** 最近一次在列表中点击的 tab，切回自动时重新选中。 */
    private TabBean pendingTab;

    /**
     * Built on the first delete request and reused afterwards.
     */
    private MessageDialog moreMenuDialog;

    /**
     * Counter shared by prepareMultiBodyAssets and scheduleToastHide. Each delayed task keeps the
     * value it got and does nothing if a later call has bumped it, e.g. calls that get tokens 1
     * and 2 leave only the second task acting.
     */
    private int hideToken;

    /**
     * rootView cast once in initViews.
     */
    ConstraintLayout constraintLayout;
    /**
     * One-shot flag for applyBodyRects; onProgressChanged also clears it, so a user drag before
     * the first no-body frame stops the list from jumping.
     */
    private boolean needRectRefresh = true;
    /**
     * Counts taps on the marker button and delayed clicks scheduled by scheduleMultiBodyClick; the
     * scheduled task acts only if no tap has bumped it within its 500 ms.
     */
    private int multiBodyTapCount;
    /**
     * Makes showFirstGuide act once per panel instance.
     */
    private boolean guideShown;
    /**
     * While true, updateBodyInfo and the rect refresh in selectTab are skipped; the click and
     * select handlers and onHidden set it back to false.
     */
    private boolean bodyInfoFrozen;
    /**
     * Pro flag from the last applyProState or applyAutoState, returned by isProUsed.
     */
    private boolean proRequired;

    public RedactSlimPlate(RedactActivity activity) {
        super(activity);
    }

    @Override
    protected int getCancelButtonId() {
        return R.id.redact_slim_plate_panel_layout;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.title_text_17;
    }

    @Override
    protected int getStubId() {
        return R.id.action_undo;
    }

    @Override
    protected int getSeekBarId() {
        return R.id.action_redo;
    }

    protected int getColorViewId() {
        return R.id.action_color;
    }

    /**
     * Playhead time as shown by the activity's timeline view; every lookup of the segment under
     * the playhead goes through this value.
     */
    public long getPlayheadTime() {
        return activity.getStepInfoView().getCurrentTime();
    }

    /**
     * 给 controlLayout 添加瘦身操作 View
     */
    private void initOperateView() {
        if (null == operateView) {
            Pos pos = new Pos();
            operateView = new SlimOperateView(activity, pos);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            operateView.setVisibility(View.INVISIBLE);
            operateView.initSize(controlLayout.getWidth(), controlLayout.getHeight());
            controlLayout.addView(operateView, layoutParams);
            operateView.setOperateListener(operateListener);
        }
    }

    /**
     * 初始化Tab
     */
    private void initTabs() {
        tabs = new ArrayList<>(2);
        // Ids 60 to 63 are the auto tabs. setAutoIntensity, updateSeekBarProgress, applyAutoMode
        // and hasProSegments map them in this order to autoIntensity, autoIntensity1,
        // autoIntensity2 and autoIntensity3 and to AutoMode SLIM to WAIST_3, so ids, order and
        // those branches must change together.
        TabBean tab = new TabBean(60, getStringRes(R.string.auto_slim),
                R.drawable.selector_slim_tab_auto, true, "auto_slim");
        tabs.add(tab);

        tab = new TabBean(61, getStringRes(R.string.waist_1),
                R.drawable.selector_slim_tab_waist_auto_1, true, "auto_waist1");
        tabs.add(tab);
        tab = new TabBean(62, getStringRes(R.string.waist_2),
                R.drawable.selector_slim_tab_waist_auto_2, true, "auto_waist2");
        tabs.add(tab);
        tab = new TabBean(63, getStringRes(R.string.waist_3),
                R.drawable.selector_slim_tab_waist_auto_3, true, "auto_waist3");
        tabs.add(tab);

        // Id 64 is tested in setAutoIntensity, selectTab, updateOperateVisibility and
        // applyBodyRects to tell manual mode apart from the auto modes.
        manualTab = new TabBean(64, getStringRes(R.string.waist_manual),
                R.drawable.selector_slim_tab_manual, "manual");

        tabAdapter = new TabAdapter();
        menusRv.setClipToPadding(false);
        tabAdapter.setItemMargin(15);
        tabAdapter.setProVisible(true);
        tabAdapter.setItems(tabs);
        tabAdapter.setOnItemClickListener(tabSelectListener);
        RecyclerView.LayoutManager layoutManager = new SpeedLinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL);
        menusRv.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) menusRv.getItemAnimator()).setSupportsChangeAnimations(false);
        menusRv.setAdapter(tabAdapter);
        // Selects the tab chosen by onActivate, or the first tab when it was never set.
        tabAdapter.selectPosition(selectedTabIndex);
    }

    /**
     * 给body选中，多人标记添加点击事件
     */
    private void initMultiBodyButton() {
        if (guardCounter > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv = new Subdiv2D();
            subdiv.initDelaunay(new Rect(-1, -1, 102, 102));
            MatOfFloat6 triangles = new MatOfFloat6();
            List<Point> points = new ArrayList<>();
            double size = 100;
            points.add(new Point(0.0, 0.0));
            points.add(new Point(size, 0.0));
            points.add(new Point(size, size));
            points.add(new Point(0.0, size));
            points.add(new Point(200.0, 200.0));
            points.add(new Point(100.0, 400.0));
            points.add(new Point(200.0, 400.0));
            points.add(new Point(300.0, 300.0));
            for (Point point : points) {
                point.x = Math.min(size, Math.max(0.0, point.x));
                point.y = Math.min(size, Math.max(0.0, point.y));
                subdiv.insert(point);
            }
            subdiv.getTriangleList(triangles);
            List<Float> values = triangles.toList();
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5.0F);
            canvas.drawBitmap(PageCache.getInstance().getBitmap(), 0.0F, 0.0F, paint);
            for (int i = 0; i < values.size() / 6; i++) {
                int base = i * 6;
                canvas.drawLine(values.get(base), values.get(base + 1), values.get(base + 2),
                        values.get(base + 3), paint);
                canvas.drawLine(values.get(base + 2), values.get(base + 3), values.get(base + 4),
                        values.get(base + 5), paint);
                canvas.drawLine(values.get(base), values.get(base + 1), values.get(base + 4),
                        values.get(base + 5), paint);
            }
            Log.e("test", "ssss");
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // Registered again on every onShow, replacing the previous listener. Selecting pauses
        // playback, resets zoom and loads body rects for editor.getDuration(); deselecting clears
        // the rects and the tip. Both branches then call updateGuidelines, because guidelines stay
        // hidden while markers are shown.
        multiBodyIv.setOnClickListener(v -> {
            multiBodyTapCount++;
            // Cleared first so that updateBodyInfo below is not skipped.
            bodyInfoFrozen = false;
            if (!multiBodyIv.isSelected()) {
                // 人像状态切换
                multiBodyIv.setSelected(true);
                activity.pauseVideo();
                activity.resetZoom();

                updateBodyInfo(editor.getDuration());
                updateGuidelines();
            } else {
                multiBodyIv.setSelected(false);
                activity.getMultiHumanMarkView().setRects(null);
                activity.showUseTip(false, null);
                updateGuidelines();
            }
        });
    }

    private void bindTabClicks() {
        slimAuto.setOnClickListener(v -> {
            menusRv.setVisibility(View.VISIBLE);
            slimAuto.setSelected(true);
            autoUnderline.setSelected(true);
            slimManual.setSelected(false);
            manualUnderline.setSelected(false);
            // Coming back from manual selects pendingTab again, the last auto tab the list
            // reported; while already in auto mode the list keeps its selection.
            if (currentTab == manualTab) {
                tabAdapter.selectTab(pendingTab);
            }
        });
        slimManual.setOnClickListener(v -> {
            menusRv.setVisibility(View.GONE);
            slimAuto.setSelected(false);
            autoUnderline.setSelected(false);
            slimManual.setSelected(true);
            manualUnderline.setSelected(true);
            // Guarded so a second tap on manual doesn't re-run selectTab, which would pause, reset
            // zoom and send stats again.
            if (currentTab != manualTab) {
                selectTab(manualTab, true);
            }
        });
        // Starts the panel in auto mode. currentTab is still null at this point, so the restore
        // branch above is skipped.
        slimAuto.callOnClick();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initHumanSelect() {
        if (guardCounter > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].equalsColor(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor edgeColor = colors[0];
            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    int distance = (int) Math.sqrt(j * j + i * i);
                    if (distance <= 5) {
                        float ratio = distance * 1.0F / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(edgeColor.scale(1.0F - ratio));
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
            new Point(50, 50);
            for (int row = 0; row < 100; row++) {
                for (int col = 0; col < 100; col++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float center = 100 / 2.0F;
                    float distance = Vector2.distance(row, col, center, center);
                    float radius = 5;
                    if (distance < radius) {
                        ArgbColor sample1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor(
                                (sample1.red + sample2.red + sample3.red + sample4.red) / 4,
                                (sample1.green + sample2.green + sample3.green + sample4.green) / 4,
                                (sample1.blue + sample2.blue + sample3.blue + sample4.blue) / 4,
                                (sample1.alpha + sample2.alpha + sample3.alpha + sample4.alpha) / 4);
                        float ratio = distance / radius;
                        color.red = (int) (color.red * ratio);
                        color.green = (int) (color.green * ratio);
                        color.blue = (int) (color.blue * ratio);
                        float inverse = 1.0F - ratio;
                        average.red = (int) (average.red * inverse);
                        average.green = (int) (average.green * inverse);
                        average.blue = (int) (average.blue * inverse);
                        color.red += average.red;
                        color.green += average.green;
                        color.blue += average.blue;
                    }
                }
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // Called when a person is picked in the marker view. It hides the tip and schedules a
        // delayed toggle of the marker button, and that happens even when nothing was hit
        // (curSelect below 0) or the same person was picked again.
        activity.getMultiHumanMarkView().setHumanSelectListener(curSelect -> {
            bodyInfoFrozen = false;
            activity.showUseTip(false, null);
            scheduleMultiBodyClick();
            if (curSelect < 0) {
                return;
            }
            if (RedactStatus.selectedBody == curSelect) {
                return;
            }
            activity.pauseVideo();
            // The old person's segments are hidden before selectedBody changes, because this call
            // reads the old value.
            updateSegmentIds(RedactStatus.selectedBody, false, -1);
            updateSegmentIds(curSelect, true, -1);
            RedactStatus.selectedBody = curSelect;
            // Dropped so that selectSegmentAt picks a segment of the new person only; if the new
            // person has none at the playhead, currentSegment stays null.
            currentSegment = null;
            activity.getMultiHumanMarkView().setSelectRect(curSelect);
            selectSegmentAt(getPlayheadTime());
            refreshSegmentUi();
            // The pushed step records the new person, so undo switches back to the previous person
            // through applyStepBody.
            pushStep();
        });
    }

    /**
     * Saves the tapped tab for the auto switch to restore and passes the adapter's click flag on
     * as emitStats, which decides whether the toast, stats and an undo step are produced.
     */
    private final BasicsAdapter.OnItemClickListener<TabBean> tabSelectListener = (pos, bean, click) -> {
        pendingTab = bean;
        selectTab(bean, click);
        return true;
    };

    /**
     * Callbacks of the manual drag view. They write its geometry into the last ManualSlimInfo of
     * currentSegment and request a render.
     */
    private final SurfaceOperateView.SurfaceOperateListener operateListener = new SurfaceOperateView.SurfaceOperateListener() {
        @Override
        public void onSurfaceChanged() {
        }

        @Override
        public void onOperateStart() {
            // If the current region already has a non-zero intensity, a new ManualSlimInfo is
            // appended so this drag edits a new region and leaves the earlier one as it is; the
            // seek bar then shows the new region's intensity.
            if (null != currentSegment
                    && currentSegment.editInfo.getManualSlimInfoLast().intensity != 0.0f) {
                SlimRedactInfo.ManualSlimInfo manualSlimInfo = new SlimRedactInfo.ManualSlimInfo();
                currentSegment.editInfo.manualSlimInfos.add(manualSlimInfo);
                syncOperateRectToInfo();
                // 更新对应model的progress
                updateSeekBarProgress();
            }
            // Enabled on operate start and disabled again in onOperateStop, the same way the seek
            // bar does it on touch start and end.
            activity.setTopBarEnabled(true);
        }

        @Override
        public void onOperateChanged() {
            // Throttled updates are dropped here; onOperateFinish and onResetAnimFinish write the
            // final rect, so the last position is not lost.
            if (ViewUtil.shouldThrottle()) {
                return;
            }
            syncOperateRectToInfo();
            editor.requestRender();
        }

        @Override
        public void onOperateStop() {
            activity.setTopBarEnabled(false);
        }

        @Override
        public void onOperateFinish() {
            refreshAfterEdit();
        }

        @Override
        public void onResetAnimFinish() {
            refreshAfterEdit();
        }

        // Stores both the region rect and the handle position once a drag or reset animation ends,
        // so updateOperateView can place the handles again later.
        private void refreshAfterEdit() {
            if (null == currentSegment) {
                return;
            }
            syncOperateRectToInfo();
            syncControlPosToInfo();
            editor.requestRender();
        }

        @Override
        public boolean needLimitBottom() {
            // Bottom limiting is asked for only when the activity is not letterboxed.
            return activity != null && !activity.isLetterboxed();
        }

    };

    /**
     * Turns the four handle centers into the slim rect of the last manual region. The center is
     * the midpoint of the handles and each half-extent is 0.75 of the handle span, so the rect is
     * 1.5 times the span. Example: left x 100 and right x 300 give w 200, half-width 150, x range
     * 50 to 350.
     */
    private void syncOperateRectToInfo() {
        if (null == operateView || null == currentSegment) {
            return;
        }
        // The view's tag must equal this segment's string form, set in updateOperateView;
        // otherwise the view is not showing this segment and nothing is written.
        String oldTag = currentSegment.toString();
        if (operateView.getOperateTag() == null ||
                !operateView.getOperateTag().equals(oldTag)) {
            return;
        }
        if (currentSegment.editInfo == null) {
            return;
        }
        PointF pointLeft = operateView.getTranslateCenterLeft();
        PointF pointTop = operateView.getTranslateCenterTop();
        PointF pointRight = operateView.getTranslateCenterRight();
        PointF pointBottom = operateView.getTranslateCenterBottom();
        PointF centerPoint = new PointF(0.5f * (pointRight.x + pointLeft.x),
                0.5f * (pointBottom.y + pointTop.y));
        float w = pointRight.x - pointLeft.x;
        float h = pointBottom.y - pointTop.y;
        w = (w + 0.5f * w) * 0.5f;
        h = (h + 0.5f * h) * 0.5f;
        RectF rectF = new RectF(centerPoint.x - w, centerPoint.y - h,
                centerPoint.x + w, centerPoint.y + h);
        currentSegment.editInfo.getManualSlimInfoLast().slimRect.set(rectF);
    }

    /**
     * Saves the view's handle position into the last manual region; updateOperateView restores it
     * when the segment becomes current again.
     */
    private void syncControlPosToInfo() {
        if (null == operateView || null == currentSegment) {
            return;
        }
        String oldTag = currentSegment.toString();
        if (operateView.getOperateTag() == null ||
                !operateView.getOperateTag().equals(oldTag)) {
            return;
        }
        if (currentSegment.editInfo == null) {
            return;
        }
        currentSegment.editInfo.getManualSlimInfoLast().controlPos = operateView.getCurrentPos();
    }

    private final BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {

        // Parity counter that lets onProgressChanged handle every other callback.
        private int frameSkip = 0;

        @Override
        public void onTouchStart(BidirectionalSeekBar bidirectionalSeekBar) {
            activity.setTopBarEnabled(true);

            updateGuidelines();

            if (null != currentSegment) {
                return;
            }
            if (editor == null || !selectSegmentAt(getPlayheadTime())) {
                segmentAddIv.callOnClick();
            } else {
                refreshSegmentUi();
            }
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar bidirectionalSeekBar, int progress, boolean fromUser) {
            // 每两次回调只处理一次
            frameSkip++;
            // The value goes 1, 0, 1, 0, so calls 1, 3, 5 apply the intensity and calls 2, 4, 6
            // return early.
            frameSkip = frameSkip % 2;
            if (frameSkip == 0) {
                return;
            }

            // Ratio of the bar position to its maximum, written into the current tab's intensity
            // by setAutoIntensity.
            float ratio = progress * 1.0f / bidirectionalSeekBar.getMax();
            setAutoIntensity(ratio);
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar bidirectionalSeekBar) {
            // The final value is applied again on release because the callback that carried it may
            // have been skipped by the parity check.
            float ratio = bidirectionalSeekBar.getProgress() * 1.0f / bidirectionalSeekBar.getMax();
            setAutoIntensity(ratio);
            activity.setTopBarEnabled(false);

            updateGuidelines();
            // With no segment the bar is reset to 0 and nothing is pushed, because there is
            // nothing to undo.
            if (currentSegment == null) {
                updateSeekBarProgress();
                return;
            }
            pushStep();
            refreshStepState();
        }
    };

    /**
     * Seeds the stack with the activity's current SLIM step object itself, which
     * discardPendingStep later compares by reference; that step may be null when no slim edit
     * exists yet.
     */
    private void pushCurrentStep() {
        SlimRedactStep currentStep = (SlimRedactStep) activity.peekStep(RedactType.SLIM);
        stepStacker.push(currentStep);
    }

    /**
     * Every pool segment is copied with copy(true) so that later edits to the pool leave the
     * snapshot unchanged, and the selected person is stored with it.
     */
    private void pushStep() {
        List<RedactSegment<SlimRedactInfo>> segments =
                RedactSegmentPool.getInstance().getSlimRedactSegmentList();
        List<RedactSegment<SlimRedactInfo>> segmentsCopy = new ArrayList<>(segments.size());
        for (RedactSegment<SlimRedactInfo> segment : segments) {
            segmentsCopy.add(segment.copy(true));
        }
        SlimRedactStep currentStep = new SlimRedactStep(RedactType.SLIM, segmentsCopy,
                RedactStatus.selectedBody);
        stepStacker.push(currentStep);
        updateUndoButtons();
    }

    /**
     * 清空本模块的步骤栈；若栈顶步骤与 activity 当前的不同，则推入 activity。
     */
    private void discardPendingStep() {
        // When nothing was edited, the top of the stack is still the object pushCurrentStep took
        // from the activity, so the reference test stops it from being pushed a second time.
        BasicsRedactStep pending = stepStacker.peekCurrent();
        stepStacker.clear();
        if (pending != null && pending != activity.peekStep(RedactType.SLIM)) {
            activity.pushStep(pending);
        }
    }

    /**
     * Guidelines show only when the seek bar is not touched, markers are off, the video is paused
     * and contrast is not pressed; each change of those states calls this again.
     */
    private void updateGuidelines() {
        if (isActivityFinished() || null == operateView) {
            return;
        }
        boolean show = !seekBar.isTouching()
                && !multiBodyIv.isSelected()
                && !activity.isPlaying()
                && !activity.isContrastPressed();
        operateView.setShowGuidelines(show);
    }

    /**
     * Leaves the playhead alone if it already lies in the segment; otherwise the timeline scrolls
     * to a point clamped between the segment's start and end.
     */
    private void seekToSegmentStart() {
        if (currentSegment == null || editor == null) {
            return;
        }
        long current = activity.getStepInfoView().getCurrentTime();
        if (currentSegment.isTimeInSegment(current)) {
            return;
        }
        activity.getStepInfoView().scrollSeekBarClamped(current, currentSegment.startTime, currentSegment.endTime);
    }

    /**
     * Null data counts as no body. applyBodyRects runs first, and the showUseTip call after it
     * sets the tip from the person count, so on this path that call decides the tip.
     */
    private void updateBodyInfo(long timeStamp) {
        if (bodyInfoFrozen) {
            return;
        }
        float[] data = DiscoverData.bodyInfo.get(timeStamp);
        // data[0]：人体数量。<1.0f 视为当前帧没有人体；=1.0f 单人体；>1.0f 多人体
        boolean useFaceInfo = data != null && data[0] >= 1.0f;
        applyBodyRects(data);
        activity.showUseTip(!useFaceInfo, getStringRes(R.string.fix_tip3));
        // Example: count 0.5 shows the tip, clears the rects and deselects the button; count 1
        // shows no tip; count 2 also shows the multi-person button.
        if (!useFaceInfo) {
            activity.getMultiHumanMarkView().setRects(null);
            if (multiBodyIv.isSelected()) {
                multiBodyIv.setSelected(false);
            }
            return;
        }
        // 显示人体切换标记
        if (data != null && data[0] > 1.0f) {
            // The button is made visible here but never hidden in this method; onHidden hides it.
            multiBodyIv.setVisibility(View.VISIBLE);
        }
        if (multiBodyIv.isSelected()) {
            activity.getMultiHumanMarkView().setSelectRect(RedactStatus.selectedBody);
            activity.getMultiHumanMarkView().setRects(FaceRectUtil.landmarksToRects(data));
        }
    }

    /**
     * Marker mode opens selected unless the manual operate view is on screen. When selected,
     * prepareMultiBodyAssets schedules the markers to close after 500 ms.
     */
    private void enterMultiBodyMode() {
        boolean select = true;
        setMultiBodyVisible(true);
        if (operateView != null && operateView.getVisibility() == View.VISIBLE) {
            select = false;
        }
        multiBodyIv.setSelected(select);
        updateBodyInfo(editor.getDuration());
        if (select) {
            prepareMultiBodyAssets();
        }
    }

    private void updateOperateView() {
        // Clearing the tag when there is no segment or the panel is hidden makes both sync methods
        // ignore the view from then on.
        if (null == currentSegment || !isVisible()) {
            operateView.setOperateTag(null);
            updateOperateVisibility();
            return;
        }
        SlimOperatePos pos = currentSegment.editInfo.getManualSlimInfoLast().controlPos;
        // A region without a stored handle position takes a copy of the view's current one, so the
        // segment keeps the position it was first shown with.
        if (null == pos && null != operateView.getCurrentPos()) {
            pos = operateView.getCurrentPos().copy();
            currentSegment.editInfo.getManualSlimInfoLast().controlPos = pos;
        }

        operateView.setOperateTag(currentSegment.toString());
        // The view gets a copy, so moving handles doesn't change the stored position until
        // syncControlPosToInfo writes it back.
        operateView.setPos(null == pos ? null : pos.copy());
        updateOperateVisibility();
    }

    private void updateOperateVisibility() {
        if (null == operateView) {
            return;
        }
        // The operate view is shown only when the panel is visible and the manual tab (id 64) is
        // current.
        boolean show = isVisible() && currentTab != null
                && currentTab.id == 64;
        operateView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs updateGuidelines through ThreadUtil.execute, and only while the panel is visible and
     * the activity is alive.
     */
    public void invalidateGuidelines() {
        if (!isActivityFinished() && isVisible()) {
            ThreadUtil.execute(() -> updateGuidelines());
        }
    }

    @Override
    protected void initViews() {
        constraintLayout = (ConstraintLayout) rootView;
        seekBar.setSeekBarListener(seekBarListener);

        // The operate view is created first; bindTabClicks must come after initTabs because its
        // listeners use tabAdapter, menusRv and manualTab.
        initOperateView();
        initTabs();
        bindTabClicks();
    }

    @Override
    public boolean isProUsed() {
        return proRequired;
    }

    @Override
    public void onSave() {
        // Closes marker mode through the button's own click handler so the rects and the tip are
        // cleared too.
        if (multiBodyIv.isSelected()) {
            multiBodyIv.callOnClick();
        }
    }

    @Override
    public void onActivate() {
        // Sets the tab index from the first segment that has edit info in the activity's last SLIM
        // step, e.g. a first segment in WAIST_2 mode gives index 2. The loop stops at that segment
        // whether or not its mode matches, and with no match the index stays as it was.
        SlimRedactStep step = (SlimRedactStep) activity.peekStep(RedactType.SLIM);
        if (step != null && step.segments != null) {
            for (RedactSegment<SlimRedactInfo> segment : step.segments) {
                if (segment != null) {
                    SlimRedactInfo info = segment.editInfo;
                    if (info == null) {
                        continue;
                    }
                    if (info.currentAutoMode == SlimRedactInfo.AutoMode.SLIM.ordinal()) {
                        selectedTabIndex = 0;
                        break;
                    }
                    if (info.currentAutoMode == SlimRedactInfo.AutoMode.WAIST_1.ordinal()) {
                        selectedTabIndex = 1;
                        break;
                    }
                    if (info.currentAutoMode == SlimRedactInfo.AutoMode.WAIST_2.ordinal()) {
                        selectedTabIndex = 2;
                        break;
                    }
                    if (info.currentAutoMode == SlimRedactInfo.AutoMode.WAIST_3.ordinal()) {
                        selectedTabIndex = 3;
                    }
                    break;
                }
            }
        }
        super.onActivate();
        // The pro flag here comes from the activity's committed step, not from the live pool.
        applyAutoState();
    }

    @Override
    public void onProStateChanged() {
        if (isInflated()) {
            refreshStepState();
        }
    }

    @Override
    public void onRedo(BasicsRedactStep redactStep) {
        // Steps of other edit types are ignored; a null step goes on and, through restoreStep,
        // removes every segment.
        if (redactStep != null && redactStep.editType != RedactType.SLIM) {
            return;
        }
        // While hidden, the step given by the activity is applied directly; while visible, the
        // panel's own stack supplies the next snapshot.
        if (!isVisible()) {
            restoreStep((SlimRedactStep) redactStep);
            refreshStepState();
            return;
        }
        SlimRedactStep step = (SlimRedactStep) stepStacker.next();
        restoreStep(step);
        long timeUs = getPlayheadTime();
        // After restoring, a current segment that no longer covers the playhead is dropped and the
        // segment under the playhead is picked.
        exitSegmentIfOutOfRange(timeUs);
        selectSegmentAt(timeUs);
        updateUndoButtons();
        refreshStepState();
        refreshSegmentUi();
    }

    @Override
    public void onUndo(BasicsRedactStep step1, BasicsRedactStep step2) {
        if (!isVisible()) {
            // While hidden, step2 is restored only if step1 is a SLIM step and step2 is null or
            // SLIM; a null step2 removes every slim segment through restoreStep.
            boolean showUndo = step1 != null && step1.editType == RedactType.SLIM;
            boolean showRedo = step2 == null || step2.editType == RedactType.SLIM;
            if (showUndo && showRedo) {
                restoreStep((SlimRedactStep) step2);
                refreshStepState();
            }
            return;
        }
        SlimRedactStep step = (SlimRedactStep) stepStacker.prev();
        restoreStep(step);
        long timeUs = getPlayheadTime();
        exitSegmentIfOutOfRange(timeUs);
        selectSegmentAt(timeUs);
        updateUndoButtons();
        refreshStepState();
        refreshSegmentUi();
    }

    @Override
    public boolean onBack() {
        boolean changed = super.onBack();
        // Going back drops the panel's edits by restoring the activity's last SLIM step and
        // emptying the local stack.
        restoreStep((SlimRedactStep) activity.peekStep(RedactType.SLIM));
        stepStacker.clear();
        refreshStepState();
        StatsReporter.report("waist_back", "1.4.0", "v_");
        return changed;
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        // Tears down marker mode, the operate view and the segment buttons, and hides the selected
        // person's segments on the timeline.
        setMultiBodyVisible(false);
        updateOperateVisibility();
        multiBodyIv.setSelected(false);
        multiBodyIv.setVisibility(View.INVISIBLE);
        segmentDeleteIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setVisibility(View.INVISIBLE);
        segmentAddIv.setOnClickListener(null);
        segmentDeleteIv.setOnClickListener(null);
        activity.showUseTip(false, null);
        updateSegmentIds(RedactStatus.selectedBody, false, -1);
        currentSegment = null;

        bodyInfoFrozen = false;
        // With false, the filter flags are set from the segments actually in use rather than
        // forced on.
        reportSegmentStats(false);
    }

    /**
     * Sets the two filter flags. With skip true, as in onShow, both are forced on while editing;
     * otherwise auto counts only when the intensity of a segment's current mode is non-zero, e.g.
     * autoIntensity1 0.4 with mode SLIM does not count. Returns false only for the forced case.
     */
    private boolean reportSegmentStats(boolean skip) {
        if (skip) {
            editor.getCalvaLinFilter().queueSlimAuto(true);
            editor.getCalvaLinFilter().queueSlimManual(true);
            return false;
        }
        boolean hasAuto = false;
        boolean hasHandle = false;
        for (RedactSegment<SlimRedactInfo> segment : RedactSegmentPool.getInstance().getSlimRedactSegmentList()) {
            SlimRedactInfo info = segment.editInfo;
            if (info == null) {
                continue;
            }
            if (info.autoIntensity != 0.0f && info.currentAutoMode == SlimRedactInfo.AutoMode.SLIM.ordinal() ||
                    info.autoIntensity1 != 0.0f && info.currentAutoMode == SlimRedactInfo.AutoMode.WAIST_1.ordinal() ||
                    info.autoIntensity2 != 0.0f && info.currentAutoMode == SlimRedactInfo.AutoMode.WAIST_2.ordinal() ||
                    info.autoIntensity3 != 0.0f && info.currentAutoMode == SlimRedactInfo.AutoMode.WAIST_3.ordinal()) {
                hasAuto = true;
            }
            if (info.manualUsed()) {
                hasHandle = true;
            }
            if (hasAuto && hasHandle) {
                break;
            }
        }
        editor.getCalvaLinFilter().queueSlimAuto(hasAuto);
        editor.getCalvaLinFilter().queueSlimManual(hasHandle);
        return true;
    }

    @Override
    protected void onShow() {
        super.onShow();
        showFirstGuide();
        updateGuidelines();
        initMultiBodyButton();
        initHumanSelect();
        enterMultiBodyMode();
        updateSegmentIds(RedactStatus.selectedBody, true, -1);
        selectSegmentAt(getPlayheadTime());
        refreshSegmentUi();

        segmentAddIv.setOnClickListener(segmentAddClickListener);
        segmentDeleteIv.setOnClickListener(segmentDeleteClickListener);

        // 进入本模块生成一个初始 step 到堆栈
        pushCurrentStep();
        updateUndoButtons();
        applyProState(true);
        reportSegmentStats(true);
        if (currentTab == null) {
            tabAdapter.selectPosition(0);
        }
        StatsReporter.report("waist_enter", "1.4.0", "v_");
    }

    private void applyProState(boolean fetch) {
        // hasProSegments also refreshes each tab's usedPro flag, which is why the adapter is
        // redrawn afterwards.
        proRequired = hasProSegments() && !TabUnlocks.isAllUnlocked();
        activity.updateProState(32, proRequired, isVisible(), fetch);
        if (tabAdapter != null && isVisible()) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void reportSave() {
        if (!isInflated()) {
            return;
        }

        // Unlike reportSegmentStats, any non-zero intensity counts here whatever the segment's
        // current auto mode is.
        boolean existWaist = false;
        boolean existSlim = false;
        boolean existWaist1 = false;
        boolean existWaist2 = false;
        boolean existWaist3 = false;

        for (RedactSegment<SlimRedactInfo> segment : RedactSegmentPool.getInstance().getSlimRedactSegmentList()) {
            if (segment.editInfo == null) {
                continue;
            }

            if (segment.editInfo.autoIntensity != 0.0f) {
                existSlim = true;
            }

            if (segment.editInfo.autoIntensity1 != 0.0f) {
                existWaist1 = true;
            }

            if (segment.editInfo.autoIntensity2 != 0.0f) {
                existWaist2 = true;
            }

            if (segment.editInfo.autoIntensity3 != 0.0f) {
                existWaist3 = true;
            }

            if (segment.editInfo.manualUsed()) {
                existWaist = true;
            }

            if (existSlim && existWaist) {
                break;
            }
        }

        if (existSlim) {
            StatsReporter.report("savewith_waist_slim", "1.4.0", "v_");
        }

        if (existWaist1) {
            StatsReporter.report("savewith_waist1", "1.4.0", "v_");
        }

        if (existWaist2) {
            StatsReporter.report("savewith_waist2", "1.4.0", "v_");
        }

        if (existWaist3) {
            StatsReporter.report("savewith_waist3", "1.4.0", "v_");
        }

        if (existWaist) {
            StatsReporter.report("savewith_waist_manual", "1.4.0", "v_");
        }

        if (existSlim || existWaist || existWaist1 || existWaist2 || existWaist3) {
            StatsReporter.report("savewith_waist", "1.4.0", "v_");
        }
    }

    private void setMultiBodyVisible(boolean visible) {
        if (guardCounter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // Face mode is turned off each time, and hiding also clears the rects so no stale markers
        // remain for the next show.
        activity.getMultiHumanMarkView().setVisibility(visible ? View.VISIBLE : View.GONE);
        activity.getMultiHumanMarkView().setFace(false);
        if (!visible) {
            activity.getMultiHumanMarkView().setRects(null);
        }
    }

    private void setAutoIntensity(float intensity) {
        // Nothing is written without a tab, a segment and an editor. The auto mode itself is not
        // changed here; applyAutoMode sets it.
        if (currentTab == null || currentSegment == null || editor == null) {
            return;
        }
        if (currentTab.id == 60) {
            currentSegment.editInfo.autoIntensity = intensity;
        } else if (currentTab.id == 61) {
            currentSegment.editInfo.autoIntensity1 = intensity;
        } else if (currentTab.id == 62) {
            currentSegment.editInfo.autoIntensity2 = intensity;
        } else if (currentTab.id == 63) {
            currentSegment.editInfo.autoIntensity3 = intensity;
        } else if (currentTab.id == 64) {
            // In manual mode the value goes to the last region, and its rect is refreshed from the
            // operate view at the same time.
            currentSegment.editInfo.getManualSlimInfoLast().intensity = intensity;
            syncOperateRectToInfo();
        }
        editor.requestRender();
    }

    private void updateSeekBarProgress() {
        if (currentTab == null) {
            seekBar.setVisibility(View.INVISIBLE);
            return;
        }
        seekBar.setVisibility(View.VISIBLE);
        if (currentSegment == null) {
            seekBar.setProgress(0);
            return;
        }
        if (currentTab.id == 60) {
            // Progress is the intensity times half the bar's maximum, e.g. intensity 0.6 on a
            // maximum of 100 gives 30.
            seekBar.setProgress((int) (currentSegment.editInfo.autoIntensity * seekBar.getSeekBarMax() / 2));
        } else if (currentTab.id == 61) {
            seekBar.setProgress((int) (currentSegment.editInfo.autoIntensity1 * seekBar.getSeekBarMax() / 2));
        } else if (currentTab.id == 62) {
            seekBar.setProgress((int) (currentSegment.editInfo.autoIntensity2 * seekBar.getSeekBarMax() / 2));
        } else if (currentTab.id == 63) {
            seekBar.setProgress((int) (currentSegment.editInfo.autoIntensity3 * seekBar.getSeekBarMax() / 2));
        } else {
            seekBar.setProgress((int) (currentSegment.editInfo.getManualSlimInfoLast().intensity * seekBar.getSeekBarMax() / 2));
        }
        editor.requestRender();
    }

    private void updateDeleteButton() {
        // Enabled exactly when a segment is current; the delete listener checks for null as well.
        segmentDeleteIv.setEnabled(currentSegment != null);
    }

    /**
     * Called after any change of currentSegment or of its data, so the bar, delete button and
     * handles stay in step.
     */
    private void refreshSegmentUi() {
        updateSeekBarProgress();
        updateDeleteButton();
        updateOperateView();
    }

    private void updateUndoButtons() {
        // The activity's undo and redo buttons follow the panel stack while the panel is open.
        activity.updateUndoRedoButtons(stepStacker.hasPrev(), stepStacker.hasNext());
    }

    private void refreshStepState() {
        applyProState(false);
    }

    private void applyAutoState() {
        // Same pro rule as applyProState, but built from the activity's committed step; tab badges
        // and the adapter are left alone.
        proRequired = hasAutoSegments() && !TabUnlocks.isAllUnlocked();
        activity.updateProState(32, proRequired, isVisible(), false);
    }

    /**
     * After a restore, an auto tab is re-selected to match the current segment's stored mode;
     * manual mode and a missing segment leave the list as it is.
     */
    private void syncTabSelection() {
        if (currentTab == null) {
            seekBar.setVisibility(View.INVISIBLE);
            return;
        }

        seekBar.setVisibility(View.VISIBLE);
        if (currentSegment == null) {
            seekBar.setProgress(0);
            return;
        }
        if (currentTab.id == 60 ||
            currentTab.id == 61 ||
            currentTab.id == 62 ||
            currentTab.id == 63) {
            // 如果选中的是自动
            // 则根据当前模式 选择对应的tab
            if (currentSegment.editInfo.currentAutoMode == SlimRedactInfo.AutoMode.SLIM.ordinal()) {
                tabAdapter.selectTab(tabs.get(0));
            } else if (currentSegment.editInfo.currentAutoMode == SlimRedactInfo.AutoMode.WAIST_1.ordinal()) {
                tabAdapter.selectTab(tabs.get(1));
            } else if (currentSegment.editInfo.currentAutoMode == SlimRedactInfo.AutoMode.WAIST_2.ordinal()) {
                tabAdapter.selectTab(tabs.get(2));
            } else if (currentSegment.editInfo.currentAutoMode == SlimRedactInfo.AutoMode.WAIST_3.ordinal()) {
                tabAdapter.selectTab(tabs.get(3));
            }
        }
    }

    private boolean hasAutoSegments() {
        // Reads the activity's last committed SLIM step, not the pool; a segment counts only when
        // the intensity of its current mode is non-zero.
        SlimRedactStep step = (SlimRedactStep) activity.peekStep(RedactType.SLIM);
        if (step == null || step.segments == null) {
            return false;
        }
        for (RedactSegment<SlimRedactInfo> segment : step.segments) {
            if (segment == null || segment.editInfo == null) {
                continue;
            }
            SlimRedactInfo info = segment.editInfo;
            if (info.autoIntensity != 0.0f && info.currentAutoMode == SlimRedactInfo.AutoMode.SLIM.ordinal() ||
                info.autoIntensity1 != 0.0f && info.currentAutoMode == SlimRedactInfo.AutoMode.WAIST_1.ordinal() ||
                info.autoIntensity2 != 0.0f && info.currentAutoMode == SlimRedactInfo.AutoMode.WAIST_2.ordinal() ||
                info.autoIntensity3 != 0.0f && info.currentAutoMode == SlimRedactInfo.AutoMode.WAIST_3.ordinal()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the done event, then at most one feature event per segment, chosen by the first
     * matching branch in the order slim, waist1, waist2, waist3, manual. Segments with targetIndex
     * above 2 are skipped.
     */
    private void reportWaistStats() {
        StatsReporter.report("waist_done", "1.4.0", "v_");
        List<RedactSegment<SlimRedactInfo>> segments = RedactSegmentPool.getInstance().getSlimRedactSegmentList();
        int[] bodyCounts = new int[3];
        List<Integer> reportedTabs = new ArrayList<>(3);
        for (RedactSegment<SlimRedactInfo> segment : segments) {
            SlimRedactInfo info = segment.editInfo;
            if (info.targetIndex > 2) {
                continue;
            }
            bodyCounts[info.targetIndex]++;
            String modelEvent = null;
            if (!reportedTabs.contains(60) && segment.editInfo.autoIntensity != 0.0f) {
                StatsReporter.report(String.format("waist_%s_done", "auto_slim"), "1.4.0", "v_");
                modelEvent = String.format("model_waist_%s_done", "auto_slim");
            } else if (!reportedTabs.contains(61) && segment.editInfo.autoIntensity1 != 0.0f) {
                StatsReporter.report(String.format("waist_%s_done", "auto_waist1"), "1.4.0", "v_");
                modelEvent = String.format("model_waist_%s_done", "manual");
            } else if (!reportedTabs.contains(62) && segment.editInfo.autoIntensity2 != 0.0f) {
                StatsReporter.report(String.format("waist_%s_done", "auto_waist2"), "1.4.0", "v_");
                modelEvent = String.format("model_waist_%s_done", "manual");
            } else if (!reportedTabs.contains(63) && segment.editInfo.autoIntensity3 != 0.0f) {
                StatsReporter.report(String.format("waist_%s_done", "auto_waist3"), "1.4.0", "v_");
                modelEvent = String.format("model_waist_%s_done", "manual");
            } else if (!reportedTabs.contains(64) && segment.editInfo.manualUsed()) {
                StatsReporter.report(String.format("waist_%s_done", "manual"), "1.4.0", "v_");
                modelEvent = String.format("model_waist_%s_done", "manual");
            }
            if (activity.presetVideo && modelEvent != null) {
                StatsReporter.report(modelEvent, "1.4.0", "v_");
            }
        }
        boolean hasEdited = false;
        for (int i = 0; i < 3; i++) {
            // waist_donewithedit is sent when at least one segment belongs to persons 0 to 2.
            if (bodyCounts[i] != 0) {
                hasEdited = true;
            }
        }
        if (hasEdited) {
            StatsReporter.report("waist_donewithedit", "1.4.0", "v_");
        }
    }

    /**
     * For each pro tab, usedPro becomes true if any pool segment has that tab's mode as its
     * current mode with a non-zero intensity; non-pro tabs are reset to false. The manual tab is
     * not in tabs and is never counted.
     */
    private boolean hasProSegments() {
        if (tabs == null) {
            return false;
        }

        boolean hasUsage = false;
        List<RedactSegment<SlimRedactInfo>> segments = RedactSegmentPool.getInstance().getSlimRedactSegmentList();
        for (TabBean tab : tabs) {
            if (!tab.pro) {
                tab.usedPro = false;
                continue;
            }
            tab.usedPro = false;
            for (RedactSegment<SlimRedactInfo> segment : segments) {
                if (tab.id == 60) {
                    tab.usedPro = segment.editInfo.autoIntensity != 0.0f &&
                            segment.editInfo.currentAutoMode == SlimRedactInfo.AutoMode.SLIM.ordinal();
                    if (tab.usedPro) {
                        break;
                    }
                }
                if (tab.id == 61) {
                    tab.usedPro = segment.editInfo.autoIntensity1 != 0.0f &&
                            segment.editInfo.currentAutoMode == SlimRedactInfo.AutoMode.WAIST_1.ordinal();
                    if (tab.usedPro) {
                        break;
                    }
                }
                if (tab.id == 62) {
                    tab.usedPro = segment.editInfo.autoIntensity2 != 0.0f &&
                            segment.editInfo.currentAutoMode == SlimRedactInfo.AutoMode.WAIST_2.ordinal();
                    if (tab.usedPro) {
                        break;
                    }
                }
                if (tab.id == 63) {
                    tab.usedPro = segment.editInfo.autoIntensity3 != 0.0f &&
                            segment.editInfo.currentAutoMode == SlimRedactInfo.AutoMode.WAIST_3.ordinal();
                    if (tab.usedPro) {
                        break;
                    }
                }
            }
            hasUsage = hasUsage || tab.usedPro;
        }
        return hasUsage;
    }

    private void selectTab(TabBean tab, boolean emitStats) {
        // Picking manual closes marker mode and resets zoom; while playing it only pauses,
        // otherwise the handles are placed at once.
        currentTab = tab;
        if (tab.id == 64) {
            exitMultiBodyForManual();
            activity.resetZoom();
            if (activity.isPlaying()) {
                activity.pauseVideo();
            } else {
                updateOperateView();
            }
        } else {
            // The switch toast shows once per install, tracked by the slim_switch_toast
            // preference, and scheduleToastHide hides it after 2 seconds.
            if (emitStats && !PerfectMePrefs.preferences.getBoolean("slim_switch_toast", false)) {
                PerfectMePrefs.editor.putBoolean("slim_switch_toast", true).apply();
                activity.showToast(true, getStringRes(R.string.slim_switch_model_tip));
                scheduleToastHide();
            }
            // 从 handle 切回 auto：把操作环藏起来即可，不调 resetRenderState。
            updateOperateVisibility();
        }
        // Stamps the tab's auto mode into the current segment, then shows that tab's intensity on
        // the bar.
        applyAutoMode(emitStats);

        updateSeekBarProgress();
        if (!bodyInfoFrozen) {
            applyBodyRects(
                    DiscoverData.bodyInfo.get(Long.valueOf(editor.getDuration())));
        }
        StatsReporter.report("waist_" + tab.innerName, "1.4.0", "v_");
        if (activity.presetVideo) {
            StatsReporter.report(String.format("model_waist_%s", tab.innerName), "1.4.0", "v_");
        }
    }

    private void exitMultiBodyForManual() {
        if (guardCounter > 5) {
            AssetManager assets = MyApplication.appContext.getAssets();
            String[] names;
            try {
                names = assets.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            File dir = new File("file://ad/");
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e("--CopyAssets--", "cannot create directory.");
            }
            for (String name : names) {
                try {
                    if (name.contains(".")) {
                        File target = new File(dir, name);
                        if (!target.exists()) {
                            InputStream in = assets.open("ad/" + name);
                            OutputStream out = new FileOutputStream(target);
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                            in.close();
                            out.close();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // Closes marker mode through its click handler so rects and the tip go away before the
        // operate view appears.
        if (multiBodyIv.isSelected()) {
            multiBodyIv.callOnClick();
        }
    }

    /**
     * Shows or hides the bar like updateSeekBarProgress, then writes the auto mode of the current
     * tab into the segment. The manual tab changes nothing here, and an undo step is pushed only
     * when emitStats is true.
     */
    private void applyAutoMode(boolean emitStats) {
        if (currentTab == null) {
            seekBar.setVisibility(View.INVISIBLE);
            return;
        }
        seekBar.setVisibility(View.VISIBLE);
        if (currentSegment == null) {
            seekBar.setProgress(0);
            return;
        }
        if (currentTab.id == 60) {
            currentSegment.editInfo.currentAutoMode = SlimRedactInfo.AutoMode.SLIM
                    .ordinal();
            refreshStepState();
            if (emitStats) {
                pushStep();
            }
        } else if (currentTab.id == 61) {
            currentSegment.editInfo.currentAutoMode = SlimRedactInfo.AutoMode.WAIST_1
                    .ordinal();
            refreshStepState();
            if (emitStats) {
                pushStep();
            }
        } else if (currentTab.id == 62) {
            currentSegment.editInfo.currentAutoMode = SlimRedactInfo.AutoMode.WAIST_2
                    .ordinal();
            refreshStepState();
            if (emitStats) {
                pushStep();
            }
        } else if (currentTab.id == 63) {
            currentSegment.editInfo.currentAutoMode = SlimRedactInfo.AutoMode.WAIST_3
                    .ordinal();
            refreshStepState();
            if (emitStats) {
                pushStep();
            }
        }
    }

    @Override
    public void onDone() {
        // Hands the pending snapshot to the activity before the base class finishes, then reports
        // pro state and statistics.
        discardPendingStep();
        super.onDone();
        refreshStepState();
        reportWaistStats();
    }

    @Override
    public void onTimeChanged(long timeUs) {
        // Each time change reloads body data, operate visibility and guidelines, and refreshes the
        // UI only if the playhead moved into a different segment.
        if (!isActivityFinished() && isVisible()) {
            ThreadUtil.execute(() -> {
                updateBodyInfo(timeUs);
                updateOperateVisibility();
                updateGuidelines();
                if (selectSegmentAt(getPlayheadTime())) {
                    refreshSegmentUi();
                }
            });
        }
    }

    private void applyStepBody(SlimRedactStep step) {
        if (guardCounter > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].equalsColor(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor edgeColor = colors[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int distance = (int) Math.sqrt(j * j + i * i);
                    if (distance <= 3) {
                        float ratio = distance * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(edgeColor.scale(1.0F - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // A null step stands for person 0, so undoing to an empty state also switches to the first
        // person.
        int target = 0;
        if (step != null) {
            target = step.person;
        }
        if (target == RedactStatus.selectedBody) {
            return;
        }
        // While hidden only the shared selection changes; onShow shows that person's segments
        // later.
        if (!isVisible()) {
            RedactStatus.selectedBody = target;
            return;
        }

        activity.pauseVideo();
        activity.resetZoom();

        // The old person's segments are hidden before selectedBody changes, because this call
        // reads the old value.
        updateSegmentIds(RedactStatus.selectedBody, false, -1);
        updateSegmentIds(target, true, -1);
        RedactStatus.selectedBody = target;
        multiBodyIv.setSelected(true);
        updateBodyInfo(editor.getDuration());
        activity.getMultiHumanMarkView().setHaveMaskBg(false);
        // The toast numbers persons from 1, e.g. target 0 shows as 1.
        activity.showToast(true, String.format(getStringRes(R.string.g_tip17),
                target + 1));
        // Dropped because it may belong to the old person; the caller picks a new one at the
        // playhead.
        currentSegment = null;
        prepareMultiBodyAssets();
    }

    private final View.OnClickListener segmentAddClickListener = v -> {
        if (editor != null && editor.isReady()) {
            ThreadUtil.postDelayed(() -> {
                if (!isActivityFinished() && !isVisible()) {
                }
            }, 500);
            // Only acts once the editor is ready; on success the bar, delete button and handles
            // are refreshed for the new segment.
            if (createSegmentAtPlayhead()) {
                refreshSegmentUi();
            }
        }
    };

    private final View.OnClickListener segmentDeleteClickListener = v -> {
        if (currentSegment == null) {
            return;
        }
        // Pauses so the segment under the playhead doesn't change while the dialog is open.
        activity.pauseVideo();
        showMoreMenu();
    };

    private boolean createSegmentAtPlayhead() {
        if (guardCounter > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv = new Subdiv2D();
            subdiv.initDelaunay(new Rect(-1, -1, 102, 102));
            MatOfFloat6 triangles = new MatOfFloat6();
            List<Point> points = new ArrayList<>();
            double size = 100;
            points.add(new Point(0.0, 0.0));
            points.add(new Point(size, 0.0));
            points.add(new Point(size, size));
            points.add(new Point(0.0, size));
            points.add(new Point(200.0, 200.0));
            points.add(new Point(100.0, 400.0));
            points.add(new Point(200.0, 400.0));
            points.add(new Point(300.0, 300.0));
            for (Point point : points) {
                point.x = Math.min(size, Math.max(0.0, point.x));
                point.y = Math.min(size, Math.max(0.0, point.y));
                subdiv.insert(point);
            }
            subdiv.getTriangleList(triangles);
            List<Float> values = triangles.toList();
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5.0F);
            canvas.drawBitmap(PageCache.getInstance().getBitmap(), 0.0F, 0.0F, paint);
            for (int i = 0; i < values.size() / 6; i++) {
                int base = i * 6;
                canvas.drawLine(values.get(base), values.get(base + 1), values.get(base + 2),
                        values.get(base + 3), paint);
                canvas.drawLine(values.get(base + 2), values.get(base + 3), values.get(base + 4),
                        values.get(base + 5), paint);
                canvas.drawLine(values.get(base), values.get(base + 1), values.get(base + 4),
                        values.get(base + 5), paint);
            }
            Log.e("test", "ssss");
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // 当前人物还没有片段时从 0 开始
        long startTime = 0;
        if (!shouldAutoAdd(RedactSegmentPool.getInstance().findSlimRedactSegmentsId(RedactStatus.selectedBody))) {
            startTime = activity.getStepInfoView().getCurrentTime();
        }

        // editor.getPosition() is used as the end of the timeline; the new segment runs to there
        // unless another segment of this person starts earlier.
        long duration = editor.getPosition();
        long endTime = duration;

        //当前轨道有其他片段时，截取成符合范围的片段
        RedactSegment nextSegment = RedactSegmentPool.getInstance().findNextSlimRedactSegment(startTime,
                RedactStatus.selectedBody);
        if (nextSegment != null) {
            endTime = nextSegment.startTime;
        }
        //最小可选取片段不少于100ms
        if (endTime - startTime < 100000.0F) {
            ToastHelper.showToast(String.format(getStringRes(R.string.seg_too_short), 0.1f));
            return false;
        }

        RedactSegment<SlimRedactInfo> segment =
                RedactSegmentPool.getInstance().findContainTimeSlimRedactSegment(startTime,
                        RedactStatus.selectedBody);
        // A segment already covering the start is copied with the new bounds, so the new piece
        // begins with its settings; otherwise an empty info for the selected person is created.
        if (segment != null) {
            segment = segment.copy(false);
            segment.startTime = startTime;
            segment.endTime = endTime;
        } else {
            segment = new RedactSegment<>();
            segment.startTime = startTime;
            segment.endTime = endTime;
            SlimRedactInfo editInfo = new SlimRedactInfo();
            editInfo.targetIndex = RedactStatus.selectedBody;
            segment.editInfo = editInfo;
        }

        RedactSegmentPool.getInstance().addSlimRedactSegment(segment);
        activity.getStepInfoView().addSegment(segment.id, segment.startTime,
                segment.endTime, duration, true);
        currentSegment = segment;
        // Stamps the current tab's auto mode without pushing a step; the caller's later edit, such
        // as the seek bar's touch end, pushes one.
        applyAutoMode(false);
        return true;
    }

    /**
     * Returns true only when a different segment of the selected person covers timeUs and becomes
     * current; when none is found currentSegment is left as it is, and exitSegmentIfOutOfRange is
     * the method that clears it.
     */
    private boolean selectSegmentAt(long timeUs) {
        RedactSegment<SlimRedactInfo> segment = RedactSegmentPool.getInstance()
                .findContainTimeSlimRedactSegment(timeUs, RedactStatus.selectedBody);
        if (null != segment && segment != currentSegment) {
            if (currentSegment != null) {
                activity.getStepInfoView().showSegment(currentSegment.id, false);
            }
            currentSegment = segment;
            activity.getStepInfoView().showSegment(currentSegment.id, true);
            return true;
        }
        return false;
    }

    private void deleteSegmentById(int segmentId) {
        if (guardCounter > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].equalsColor(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor edgeColor = colors[0];
            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    int distance = (int) Math.sqrt(j * j + i * i);
                    if (distance <= 5) {
                        float ratio = distance * 1.0F / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(edgeColor.scale(1.0F - ratio));
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
            new Point(50, 50);
            for (int row = 0; row < 100; row++) {
                for (int col = 0; col < 100; col++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float center = 100 / 2.0F;
                    float distance = Vector2.distance(row, col, center, center);
                    float radius = 5;
                    if (distance < radius) {
                        ArgbColor sample1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor(
                                (sample1.red + sample2.red + sample3.red + sample4.red) / 4,
                                (sample1.green + sample2.green + sample3.green + sample4.green) / 4,
                                (sample1.blue + sample2.blue + sample3.blue + sample4.blue) / 4,
                                (sample1.alpha + sample2.alpha + sample3.alpha + sample4.alpha) / 4);
                        float ratio = distance / radius;
                        color.red = (int) (color.red * ratio);
                        color.green = (int) (color.green * ratio);
                        color.blue = (int) (color.blue * ratio);
                        float inverse = 1.0F - ratio;
                        average.red = (int) (average.red * inverse);
                        average.green = (int) (average.green * inverse);
                        average.blue = (int) (average.blue * inverse);
                        color.red += average.red;
                        color.green += average.green;
                        color.blue += average.blue;
                    }
                }
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // Removes the segment from the pool, currentSegment and the timeline; the UI refreshes
        // only while the panel is visible.
        RedactSegmentPool.getInstance().deleteSlimRedactSegment(segmentId);
        if (currentSegment != null && currentSegment.id == segmentId) {
            currentSegment = null;
        }
        activity.getStepInfoView().removeSegment(segmentId);
        if (isVisible()) {
            refreshSegmentUi();
        }
    }

    /**
     * Copies intensities and time bounds from a snapshot into the pool segment with the same id;
     * restoreStep calls it only for ids already in the pool.
     */
    private void updateSegmentFromCopy(RedactSegment<SlimRedactInfo> from) {
        RedactSegment<SlimRedactInfo> to = RedactSegmentPool.getInstance().findSlimRedactSegment(from.id);
        to.editInfo.updateIntensity(from.editInfo);
        to.startTime = from.startTime;
        to.endTime = from.endTime;
        if (currentSegment != null && from.id == currentSegment.id) {
            updateOperateView();
            updateSeekBarProgress();
        }
        activity.getStepInfoView().modifySegment(from.id, from.startTime, from.endTime);
    }

    private void prepareMultiBodyAssets() {
        if (guardCounter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // The token lets a later call, or scheduleToastHide, cancel this hide task.
        final int token = ++this.hideToken;

        // After 500 ms marker mode is closed, the toast hidden and the mask background restored,
        // if the panel is still visible and no newer token was issued.
        ThreadUtil.postDelayed(() -> {
            if (!isVisible()) {
                return;
            }
            if (isActivityFinished()) {
                return;
            }
            if (token != hideToken) {
                return;
            }

            multiBodyIv.setSelected(false);
            activity.showToast(false, null);
            activity.getMultiHumanMarkView().setRects(null);
            activity.getMultiHumanMarkView().setHaveMaskBg(true);
            updateGuidelines();
        }, 500);
    }

    private void updateSegmentIds(int person, boolean visible, int time) {
        if (guardCounter > 5) {
            AssetManager assets = MyApplication.appContext.getAssets();
            String[] names;
            try {
                names = assets.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            File dir = new File("file://ad/");
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e("--CopyAssets--", "cannot create directory.");
            }
            for (String name : names) {
                try {
                    if (name.contains(".")) {
                        File target = new File(dir, name);
                        if (!target.exists()) {
                            InputStream in = assets.open("ad/" + name);
                            OutputStream out = new FileOutputStream(target);
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                            in.close();
                            out.close();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // Shows or hides on the timeline every slim segment that belongs to the given person.
        List<Integer> list = RedactSegmentPool.getInstance().findSlimRedactSegmentsId(person);
        activity.getStepInfoView().showSegments(list, visible, time);
    }

    private void applyBodyRects(float[] data) {
        // Only a known count of exactly 0 counts as no body; null data gives no tip here.
        boolean noBody = data != null && data[0] == 0.0f;
        // 自动模式下无人体时提示；手动模式不提示。
        boolean showTip = noBody && currentTab != null && currentTab.id != 64;
        activity.showUseTip(showTip, getStringRes(R.string.fix_tip3));
        // 首次识别不到人体时，只切换一次列表选中位置
        if (showTip && needRectRefresh) {
            needRectRefresh = false;
            tabAdapter.selectPosition(5);
        }
    }

    @Override
    public String[] collectProLogs(List<String> itemIds, List<String> unlockItemIds, boolean fullPage) {
        // fullPage picks the full paywall id format, otherwise the popup id format is used.
        String itemIdFormat = fullPage ? "paypage_%s" : "paypage_pop_%s";
        String itemIdUnlockFormat = fullPage ? "paypage_%s_unlock" : "paypage_pop_%s_unlock";
        List<RedactSegment<SlimRedactInfo>> slimRedactSegmentList = RedactSegmentPool.getInstance().getSlimRedactSegmentList();
        boolean hasSlim = false;
        boolean hasWaist1 = false;
        boolean hasWaist2 = false;
        boolean hasWaist3 = false;
        boolean hasManual = false;
        for (RedactSegment<SlimRedactInfo> redactSegment : slimRedactSegmentList) {
            SlimRedactInfo slimRedactInfo = redactSegment.editInfo;
            if (slimRedactInfo == null) {
                continue;
            }
            if (slimRedactInfo.autoIntensity != 0.0f) {
                hasSlim = true;
            }
            if (redactSegment.editInfo.autoIntensity1 != 0.0f) {
                hasWaist1 = true;
            }
            if (redactSegment.editInfo.autoIntensity2 != 0.0f) {
                hasWaist2 = true;
            }
            if (redactSegment.editInfo.autoIntensity3 != 0.0f) {
                hasWaist3 = true;
            }
            if (redactSegment.editInfo.manualUsed()) {
                hasManual = true;
            }
            // The scan stops once both manual and slim are found.
            if (hasManual && hasSlim) {
                break;
            }
        }
        if (hasSlim) {
            itemIds.add(String.format(itemIdFormat, "auto_slim"));
            unlockItemIds.add(String.format(itemIdUnlockFormat, "auto_slim"));
        }
        if (hasWaist1) {
            itemIds.add(String.format(itemIdFormat, "auto_waist1"));
            unlockItemIds.add(String.format(itemIdUnlockFormat, "auto_waist1"));
        }
        if (hasWaist2) {
            itemIds.add(String.format(itemIdFormat, "auto_waist2"));
            unlockItemIds.add(String.format(itemIdUnlockFormat, "auto_waist2"));
        }
        if (hasWaist3) {
            itemIds.add(String.format(itemIdFormat, "auto_waist3"));
            unlockItemIds.add(String.format(itemIdUnlockFormat, "auto_waist3"));
        }
        if (hasManual) {
            itemIds.add(String.format(itemIdFormat, "waist_manual"));
            unlockItemIds.add(String.format(itemIdUnlockFormat, "waist_manual"));
        }
        return new String[]{"\u89c6\u9891_\u7626\u8eab"};
    }

    private void showFirstGuide() {
        // Acts once per panel instance and only while the activity is in trial mode.
        if (activity.trialing && !guideShown) {
            guideShown = true;
            activity.onStateChanged(true);
            seekBar.postDelayed(() -> {
                if (isActivityFinished()) {
                    return;
                }
                int[] location = new int[2];
                seekBar.getLocationOnScreen(location);
            }, 400);
        }
    }

    private void scheduleMultiBodyClick() {
        if (guardCounter > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].equalsColor(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor edgeColor = colors[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int distance = (int) Math.sqrt(j * j + i * i);
                    if (distance <= 3) {
                        float ratio = distance * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(edgeColor.scale(1.0F - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--guardCounter > 5) {
            guardCounter = 5;
        }
        // The scheduled click runs only if no marker tap or newer schedule bumped the count within
        // 500 ms.
        final int token = ++this.multiBodyTapCount;

        ThreadUtil.postDelayed(() -> {
            if (!isVisible() || isActivityFinished()) {
                return;
            }
            if (token != multiBodyTapCount) {
                return;
            }
            multiBodyIv.callOnClick();
        }, 500);
    }

    /**
     * Shares hideToken with prepareMultiBodyAssets, so a newer call of either one cancels the
     * other's pending task.
     */
    private void scheduleToastHide() {
        final int token = ++this.hideToken;
        ThreadUtil.postDelayed(() -> {
            if (isActivityFinished()) {
                return;
            }
            if (token != hideToken) {
                return;
            }
            activity.showToast(false, null);
        }, 2000);
    }

    private void showMoreMenu() {
        if (moreMenuDialog == null) {
            moreMenuDialog = new MessageDialog(activity);
            moreMenuDialog.setLayout(R.layout.dialog_delete_segment);
            moreMenuDialog.setListener(new MessageDialog.ChoiceListener() {
                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onPositiveClick() {
                    // Deletes the segment that is current when the user confirms, then records an
                    // undo step and refreshes rendering and pro state.
                    if (currentSegment == null) {
                        return;
                    }
                    deleteSegmentById(currentSegment.id);
                    pushStep();
                    editor.requestRender();
                    refreshStepState();
                }
            });
        }
        moreMenuDialog.show();
    }

    @Override
    public void onSelect(int segmentId) {
        // A timeline tap makes that segment current and moves the playhead into it if it is
        // outside.
        currentSegment = RedactSegmentPool.getInstance().findSlimRedactSegment(segmentId);
        seekToSegmentStart();
        refreshSegmentUi();
    }

    @Override
    public void onSeek(long timeUs) {
        if (isVisible() && !isActivityFinished()) {
            // Leaving the segment and entering a different one both refresh the UI; the exit check
            // runs first so a seek into empty space clears the current segment.
            boolean exited = exitSegmentIfOutOfRange(timeUs);
            if (selectSegmentAt(timeUs) || exited) {
                refreshSegmentUi();
            }
        }
    }

    /**
     * Returns true only when it dropped a current segment that no longer covers the playhead,
     * hiding its highlight too.
     */
    private boolean exitSegmentIfOutOfRange(long playheadTimeUs) {
        if (currentSegment == null || currentSegment.isTimeInSegment(playheadTimeUs)) {
            return false;
        }
        activity.getStepInfoView().showSegment(currentSegment.id, false);
        currentSegment = null;
        return true;
    }

    @Override
    public boolean isFrameReady(long startUs) {
        // While hidden every frame counts as ready; while visible a frame needs body data at
        // startUs.
        return !isVisible() || DiscoverData.bodyInfo.get(startUs) != null;
    }

    @Override
    public void onSegmentTimeChanged(int segmentId, long start, long end) {
        // Only edge drags of the current segment are applied; its new bounds are pushed as an undo
        // step.
        if (null == currentSegment || currentSegment.id != segmentId) {
            return;
        }
        currentSegment.startTime = start;
        currentSegment.endTime = end;
        seekToSegmentStart();
        pushStep();
    }

    private void restoreStep(SlimRedactStep step) {
        // The person is switched first because restoreSegment reads selectedBody to decide which
        // segments to highlight.
        applyStepBody(step);
        List<Integer> existingIds =
                RedactSegmentPool.getInstance().findSlimRedactSegmentsId();

        if (step == null || step.segments == null) {
            for (Integer segmentId : existingIds) {
                deleteSegmentById(segmentId);
            }
            reportSegmentStats(isVisible());
            editor.requestRender();
            return;
        }
        // Brings the pool in line with the snapshot. Example: pool ids 1, 2, 3 and step ids 2, 4
        // give 2 updated, 4 added and 1 and 3 deleted.
        for (RedactSegment<SlimRedactInfo> segment : step.segments) {
            boolean matched = false;
            for (int id : existingIds) {
                if (segment.id == id) {
                    updateSegmentFromCopy(segment);
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                restoreSegment(segment);
            }
        }
        for (int id : existingIds) {
            if (!step.hasId(id)) {
                deleteSegmentById(id);
            }
        }
        if (isVisible()) {
            syncTabSelection();
        }
        reportSegmentStats(isVisible());
        editor.requestRender();
    }

    private void restoreSegment(RedactSegment<SlimRedactInfo> segment) {
        // Adds a deep copy so that later edits to the pool leave the snapshot unchanged.
        RedactSegment<SlimRedactInfo> copy = segment.copy(true);
        RedactSegmentPool.getInstance().addSlimRedactSegment(copy);
        // Highlighted on the timeline only if it belongs to the selected person and the panel is
        // visible.
        boolean shouldSelect =
                segment.editInfo.targetIndex == RedactStatus.selectedBody && isVisible();
        activity.getStepInfoView()
                .addSegmentDetailed(segment.id, segment.startTime, segment.endTime, editor.getPosition(),
                        shouldSelect, false);
        if (isVisible()) {
            updateDeleteButton();
        }
    }


    @Override
    public void onContrastTouch(MotionEvent event) {
        if (editor == null) {
            return;
        }
        // Loops playback while compare is held; guidelines are hidden during the press and come
        // back on release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editor.setLooping(true);
            updateGuidelines();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            editor.setLooping(false);
            updateGuidelines();
        }
    }

    @Override
    public void onPlayProgress(long min, long max, long playheadTimeUs, long durationTimeUs, long cloudMinRangeUs,
                               boolean isUserSeek) {
        if (ViewUtil.shouldSkipUpdate()) {
            return;
        }
        if (!isVisible() || isActivityFinished()) {
            return;
        }
        // The max argument is used as the time for body lookup while playing.
        ThreadUtil.execute(() -> updateBodyInfo(max));
    }

    @Override
    public void onSeekProgress(long timeUs, long max, long playheadTimeUs, long durationTimeUs) {
        if (ViewUtil.shouldSkipUpdate()) {
            return;
        }
        if (!isVisible() || isActivityFinished()) {
            return;
        }
        // State is checked again inside the task because the panel may hide or the activity finish
        // before it runs.
        ThreadUtil.execute(() -> {
            if (isActivityFinished() || !isVisible()) {
                return;
            }
            updateBodyInfo(timeUs);
            if (exitSegmentIfOutOfRange(timeUs)) {
                refreshSegmentUi();
            }
        });
    }

    @Override
    public void onProgressChanged(long timeUs, int slideDirection) {
        // Only slide direction 1 with the video paused reloads body data, and it also ends the
        // one-shot list change of applyBodyRects.
        if (slideDirection == 1 && isVisible() && editor != null && !activity.isPlaying()) {
            updateBodyInfo(editor.getDuration());
            needRectRefresh = false;
        }
    }

    @Override
    public int getBaseMode() {
        return 2;
    }

    @Override
    protected int getStepType() {
        return RedactType.SLIM;
    }
}
