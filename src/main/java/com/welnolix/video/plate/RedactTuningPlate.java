/*
 * Runs the tone-adjustment panel of the video editor. A horizontal list of twelve tone tabs picks
 * which adjustment one of two sliders controls, and each slider move is scaled to a 0..1 value and
 * sent to the editor's toning filter by tab id. Progress for each tab is kept on its ToneTabBean
 * and in the toneProgress map. The map is merged from the top TONE step when the panel shows,
 * pushed as a new TuningRedactStep on done if a slider was touched, and cleared afterwards. Undo,
 * redo and back read a step's map back into the tabs, the sliders and the filter, while EventBus
 * flip events move the tab selection during the time the panel is shown.
 */
package com.welnolix.video.plate;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.device.StatsReporter;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.data.PageCache;
import app.util7.DensityUtil;
import app.util6.ArgbColor;
import app.util6.GeometryUtils;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.photo.view.SpeedRecyclerView;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.bean.ToneTabBean;
import com.welnolix.video.event.FlipChangedEvent;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.plate.adapter.TabAdapter;
import com.welnolix.video.redact.RedactType;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.TuningRedactStep;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

public class RedactTuningPlate extends EditPlate {
    private int counter = 5;

    @BindView(R.id.control_layout) FrameLayout controlLayout;
    @BindView(R.id.menusRv) SpeedRecyclerView menusRv;
    @BindView(R.id.group_rec) SpeedRecyclerView groupRec;
    /**
     * The two sliders share one listener, and only one is visible at a time;
     * updateSeekBarVisibility picks it from the current tab.
     */
    @BindView(R.id.bidirectionalSb) BidirectionalSeekBar bidirectionalSb;
    @BindView(R.id.unidirectionalSb) BidirectionalSeekBar unidirectionalSb;

    /**
     * The tab the sliders edit. It is null until a tab is selected, and while it is null both
     * sliders stay hidden.
     */
    private ToneTabBean currentTab;

    private TabAdapter tabAdapter;
    /**
     * Slider progress keyed by tab id, collected as tones change and copied into a
     * TuningRedactStep on done. It can be null until a step is loaded or the first change is
     * stored, and it is emptied after done and after back.
     */
    public ArrayMap<Integer, Integer> toneProgress;
    private List<TabBean> tabs;
    /**
     * Set when a slider touch starts and reset whenever progress is reloaded from a step.
     * saveProgressToStep pushes only while this is true, so opening and closing the panel without
     * touching a slider adds no undo entry.
     */
    private boolean progressChanged = false;
    /**
     * Guards initTabs so the tab beans, and the progress stored on them, are created only once per
     * plate.
     */
    private boolean tabsLoaded;

    public RedactTuningPlate(RedactActivity activity) {
        super(activity);
    }

    private void copyAdAssetsAndSave() {

        if (counter > 5) {
            try {
                String[] list = MyApplication.appContext.getAssets().list("ad");
                if (list.length <= 0) {
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    File desFile = new File("ad/");
                    FileOutputStream fos = new FileOutputStream(desFile);
                    byte[] buffer = new byte[1024];
                    int readCount = -1;
                    while ((readCount = is.read(buffer)) != -1){
                        fos.write(buffer, 0, readCount);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                } else {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--counter > 5) {
            counter = 5;
        }

        // Stores the progress of currentTab, not of the tab passed to applyToneChange. On first
        // use the map is sized to the tab count, so tabs must already be built.
        if (currentTab == null) return;
        if (toneProgress == null) toneProgress = new ArrayMap<>(tabs.size());
        toneProgress.put(currentTab.id, currentTab.curProgress);
    }

    /**
     * Logs edit_done, then one event per tab whose progress is above zero, with a model_ variant
     * for preset videos. edit_donewithedit is logged only if at least one tab was above zero, so
     * tabs left at zero or moved below it do not count as edited.
     */
    private void reportEditDone() {
        if (tabs == null) return;
        StatsReporter.logEvent("edit_done", "1.8.0", "v_");
        boolean editDone = false;
        for (TabBean tabBean : tabs) {
            ToneTabBean toneTabBean = (ToneTabBean) tabBean;
            if (toneTabBean.curProgress > 0) {
                StatsReporter.logEvent(String.format("edit_%s_done", toneTabBean.innerName), "1.8.0", "v_");
                if (activity.presetVideo) {
                    StatsReporter.logEvent(String.format("model_edit_%s_done", toneTabBean.innerName), "1.8.0", "v_");
                }
            }
            editDone |= toneTabBean.curProgress > 0;
        }
        if (editDone) {
            if (activity.presetVideo) {
                StatsReporter.logEvent("model_edit_done", "1.8.0", "v_");
            }
            StatsReporter.logEvent("edit_donewithedit", "1.8.0", "v_");
        }
    }

    /**
     * Runs when a tab is picked: centres it in the list, makes it the edited tab, shows the
     * matching slider at the tab's stored progress, refreshes the swipe arrows and logs the
     * choice.
     */
    private BasicsAdapter.OnItemClickListener<TabBean> tabSelectListener =
            (position, bean, userClick) -> {
        menusRv.smoothScrollToPosition(position);
        currentTab = (ToneTabBean) bean;
        updateSeekBarVisibility();
        updateScrollArrows();
        StatsReporter.logEvent(
                "edit_" + currentTab.innerName,
                "1.8.0",
                "v_"
        );
        if (activity.presetVideo) {
            StatsReporter.logEvent(
                    "model_edit_" + currentTab.innerName,
                    "1.8.0",
                    "v_"
            );
        }
        return true;
    };

    /**
     * Shared by both sliders. Every change is applied to currentTab, which must already be chosen.
     */
    private BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        private int progressCount = 0;
        @Override
        public void onProgressChanged(BidirectionalSeekBar sb, int progress, boolean fromUser) {
            // every second user-driven change is skipped
            progressCount ++;
            progressCount %= 2;
            if (progressCount == 0 && fromUser) {
                return;
            }
            // The slider's max is passed along so applyToneChange can scale progress into the
            // filter's 0..1 value.
            applyToneChange(currentTab, progress, sb.getMax());
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar sb) {
            // Pauses playback and reapplies the final position, so the end value reaches the
            // filter even when the last user-driven change was skipped by the alternation above.
            if (editor == null) return;
            activity.pauseVideo();
            applyToneChange(currentTab, sb.getProgress(), sb.getMax());
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar sb) {
            // Marks the session as changed so that onDone will push a step.
            progressChanged = true;
        }
    };

    private void bindSeekBars() {
        unidirectionalSb.setSeekBarListener(seekBarListener);
        bidirectionalSb.setSeekBarListener(seekBarListener);
    }

    /**
     * Builds the tabs first so the adapter receives the full list. Change animations are turned
     * off so per-item refreshes from notifyItemById redraw in place instead of cross-fading.
     */
    private void setupMenuList() {
        initTabs();
        tabAdapter = new TabAdapter();
        tabAdapter.setItems(tabs);
        tabAdapter.setOnItemClickListener(tabSelectListener);
        tabAdapter.setDotVisible(true);
        menusRv.setLayoutManager(new CenterLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        menusRv.setHasFixedSize(true);
        ((DefaultItemAnimator) menusRv.getItemAnimator()).setSupportsChangeAnimations(false);
        menusRv.setAdapter(tabAdapter);
        menusRv.addItemDecoration(new HorizontalDecoration(
                DensityUtil.dp2px(20.0F), DensityUtil.dp2px(15.0F), DensityUtil.dp2px(10.0F)));
    }

    /**
     * Later calls keep the same bean objects, so progress stored on them survives. List order is
     * the on-screen order, and the ids are the keys used in toneProgress, in steps and by the
     * toning filter.
     */
    private void initTabs() {
        if (tabsLoaded) {
            return;
        }
        tabsLoaded = true;
        tabs = new ArrayList<>(12);
        tabs.add(new ToneTabBean(80, getStringRes(R.string.curve_rgb), R.drawable.brightness, "brightness"));
        tabs.add(new ToneTabBean(92, getStringRes(R.string.skin_2), R.drawable.skin_2, "skin"));
        tabs.add(new ToneTabBean(81, getStringRes(R.string.teeth_2), R.drawable.teeth_2, "teeth"));
        tabs.add(new ToneTabBean(82, getStringRes(R.string.saturation), R.drawable.saturation, "saturation"));
        tabs.add(new ToneTabBean(83, getStringRes(R.string.vibrance), R.drawable.vibrance, "vibrance"));
        tabs.add(new ToneTabBean(84, getStringRes(R.string.sharpen), R.drawable.sharpen, "sharpen"));
        tabs.add(new ToneTabBean(85, getStringRes(R.string.curve_r), R.drawable.ambiance, "ambiance"));
        tabs.add(new ToneTabBean(86, getStringRes(R.string.highlights), R.drawable.highlights, "highlights"));
        tabs.add(new ToneTabBean(87, getStringRes(R.string.shadows), R.drawable.shadows, "shadows"));
        tabs.add(new ToneTabBean(89, getStringRes(R.string.temp), R.drawable.temp, "temp"));
        tabs.add(new ToneTabBean(90, getStringRes(R.string.grain), R.drawable.grain, "grain"));
        tabs.add(new ToneTabBean(91, getStringRes(R.string.exposure), R.drawable.exposure, "exposure"));
    }

    /**
     * Merges the top TONE step's map into toneProgress: a fresh copy when none exists, otherwise
     * putAll, which overwrites shared ids but keeps ids the step lacks. With no step or no map the
     * field is left as it was, but progressChanged is reset either way.
     */
    private void loadProgressFromStep() {
        progressChanged = false;
        TuningRedactStep currentStep = (TuningRedactStep) activity.peekStep(RedactType.TONE);
        if (currentStep == null) return;
        if (currentStep.toneProgress == null) return;
        if (toneProgress == null) {
            toneProgress = new ArrayMap<>(currentStep.toneProgress);
        } else {
            toneProgress.putAll(currentStep.toneProgress);
        }
    }

    private void clearProgressMap() {
        if (toneProgress != null) {
            toneProgress.clear();
        }
    }

    private void saveProgressToStep() {
        if (toneProgress != null
                && progressChanged
        ) {
            TuningRedactStep tuningRedactStep = new TuningRedactStep(RedactType.TONE);
            // Pushes a copy, so later edits to toneProgress and the clear in onDone do not change
            // the step already on the stack.
            tuningRedactStep.toneProgress = new ArrayMap<>(toneProgress);
            activity.pushStep(tuningRedactStep);
        }
    }

    /**
     * Allows swiping toward the next tab unless the last is selected, and toward the previous tab
     * unless the first is. With twelve tabs, position 0 gives right true and left false, and
     * position 11 gives the reverse. The call takes right first, then left.
     */
    private void updateScrollArrows() {
        BasicsAdapter tabAdapter = this.tabAdapter;
        if (tabAdapter == null) {
            return;
        }
        boolean showLeftArrow = tabAdapter.getSelectedPosition() > 0;
        // Compares against the adapter's item count, not the number of attached child views.
        boolean showRightArrow = this.tabAdapter.getSelectedPosition() < this.tabAdapter.getItemCount() - 1;
        activity.getImageTransformer().setSwipeAllowed(showRightArrow, showLeftArrow);
    }

    /**
     * Tone id 90 gets the one-way slider. Every other tab uses the two-way slider, which shows its
     * drawable only for id 89. The visible slider is then moved to the tab's stored progress.
     */
    private void updateSeekBarVisibility() {
        if (currentTab == null) {
            unidirectionalSb.setVisibility(View.INVISIBLE);
            bidirectionalSb.setVisibility(View.INVISIBLE);
        } else if (usesUnidirectionalSlider(currentTab)) {
            bidirectionalSb.setVisibility(View.INVISIBLE);
            unidirectionalSb.setVisibility(View.VISIBLE);
            unidirectionalSb.setProgress(currentTab.curProgress);
        } else {
            bidirectionalSb.setUseDrawable(isTemperatureTab(currentTab));
            unidirectionalSb.setVisibility(View.INVISIBLE);
            bidirectionalSb.setVisibility(View.VISIBLE);
            bidirectionalSb.setProgress(currentTab.curProgress);
        }
    }

    /**
     * Copies map values onto the beans, falling back to each tab's default when the map has no
     * entry, and sets usedPro when the value differs from the default. It changes neither the
     * sliders nor the filter.
     */
    private void applyProgressToTabs() {
        if (toneProgress == null) {
            return;
        }
        initTabs();
        for (TabBean tabBean : tabs) {
            ToneTabBean toneTabBean = (ToneTabBean) tabBean;
            Integer progress = toneProgress.get(tabBean.id);
            toneTabBean.curProgress = progress != null ? progress : toneTabBean.defaultProgress;
            toneTabBean.usedPro = toneTabBean.curProgress != toneTabBean.defaultProgress;
        }
    }

    @Override
    public void onDone() {
        // The step is pushed before the base class finishes, and the map is cleared only
        // afterwards because saveProgressToStep reads it.
        saveProgressToStep();
        super.onDone();

        clearProgressMap();

        reportEditDone();
    }

    @Override
    public void onResume() {
        StatsReporter.logEvent(
                "edit_stop",
                "1.8.0",
                "v_"
        );
    }

    @Override
    public void onStop() {
        StatsReporter.logEvent(
                "edit_play",
                "1.8.0",
                "v_"
        );
    }

    @Override
    protected void onHidden() {
        // Both sliders are hidden, and flip events stop arriving until onShow registers again.
        bidirectionalSb.setVisibility(View.INVISIBLE);
        unidirectionalSb.setVisibility(View.INVISIBLE);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupMenuList();
        bindSeekBars();
    }

    @Override
    public void unbindViews() {
        // Unregisters here too, so no flip event reaches this plate after its views are unbound.
        EventBus.getDefault().unregister(this);
        super.unbindViews();
    }

    @Override
    protected int getStepType() {
        return RedactType.TONE;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.btn_tuning_done;
    }

    @Override
    protected int getCancelButtonId() {
        return R.id.btn_tuning_cancel;
    }

    @Override
    protected int getStubId() {
        return R.id.vs_tuning_control;
    }

    @Override
    protected int getLeftArrowId() {
        return R.id.topLeftArrowFl1;
    }

    @Override
    protected int getRightArrowId() {
        return R.id.topRightArrowFl1;
    }

    @Override
    protected int getCompareButtonId() {
        return R.id.btnCompare;
    }

    @Override
    protected int getPanelId() {
        return R.id.flEdit;
    }

    @Subscribe
    public void videoFlipEvent(FlipChangedEvent event) {

        if (counter > 5) {

            AssetManager assetManager = MyApplication.appContext.getAssets();
            String[] files = null;
            try {
                files = assetManager.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            File mWorkingPath = new File("file://ad/");
            if (!mWorkingPath.exists()) {
                if (!mWorkingPath.mkdirs()) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }
            for (int i = 0; i < files.length; i++) {
                try {
                    String fileName = files[i];
                    // a name without '.' is treated as a folder
                    if (!fileName.contains(".")) {
                        String endHf = "file://ad/" + fileName + "/";
                    } else {
                        File outFile = new File(mWorkingPath, fileName);
                        if (!outFile.exists()) {
                            InputStream in = assetManager.open("ad/" + fileName);
                            OutputStream out = new FileOutputStream(outFile);

                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                            in.close();
                            out.close();
                        }
                    }
                } catch (FileNotFoundException fnfe1) {
                    fnfe1.printStackTrace();
                } catch (IOException ioe2){
                    ioe2.printStackTrace();
                }
            }
        }
        if (--counter > 5) {
            counter = 5;
        }

        // Flip events are ignored while the panel is hidden. isNext moves the selection one tab
        // forward; otherwise it moves one tab back.
        if (!isVisible() || event == null) {
            return;
        }
        if (event.isNext()) {
            tabAdapter.selectNext();
        } else {
            tabAdapter.selectPrevious();
        }
    }
    @Override
    public void onRestore() {
        super.onRestore();
        // Reloads the stored map and then writes it onto the tab beans. The filter itself is not
        // updated here.
        loadProgressFromStep();
        applyProgressToTabs();
    }

    @Override
    public void onSave() {
        // Logs a save event for each tab with positive progress, and logs savewith_edit once if
        // any tab had some.
        if (tabs == null) return;
        boolean save = false;
        for (TabBean tabBean : tabs) {
            ToneTabBean toneTabBean = (ToneTabBean) tabBean;
            if (toneTabBean.curProgress > 0) {
                StatsReporter.logEvent(String.format("edit_%s_save", toneTabBean.innerName), "1.8.0", "v_");
                save = true;
            }
        }

        if (save) {
            StatsReporter.logEvent("savewith_edit", "1.9.0", "v_");
        }
    }

    @Override
    protected void onShow() {
        super.onShow();

        // Slider visibility is set from the kept tab before the step's map is merged.
        updateSeekBarVisibility();

        loadProgressFromStep();
        // The first show selects the first tab. Later shows keep the previous tab and only refresh
        // the swipe arrows.
        if (currentTab == null) {
            tabAdapter.selectPosition(0);
        } else {
            updateScrollArrows();
        }

        // Paired with the unregister in onHidden, so flip events arrive only while the panel is
        // shown.
        EventBus.getDefault().register(this);

        StatsReporter.logEvent(
                "edit_enter",
                "1.8.0",
                "v_"
        );
    }


    @Override
    public void onContrastTouch(MotionEvent event) {
        // Pressing sets the editor's flipY and releasing clears it. Other actions, such as move or
        // cancel, leave it unchanged.
        if (editor == null) return;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editor.setFlipY(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            editor.setFlipY(false);
        }
    }

    private boolean usesUnidirectionalSlider(ToneTabBean toneTabBean) {

        if (counter > 5) {

            int[] pixels = new int[100];

            ArgbColor[] argbColors = new ArgbColor[4];

            for (int i = 1; i < 4; i++) {
                if (!argbColors[i].isSame(argbColors[0])) {
                    argbColors[0] = argbColors[i];
                }
            }

            ArgbColor argbColor0 = argbColors[0];
            for (int oX = -5; oX <= 5; oX ++) {
                for (int oY = -5; oY <= 5; oY ++) {
                    int radiusAt = (int) Math.sqrt(oY * oY + oX * oX);
                    if (radiusAt <= 5) {
                        float alpha = radiusAt * 1.0F / 5;
                        ArgbColor argbColor = new ArgbColor(255, 255, 255, 255).scale(alpha);
                        argbColor.add(argbColor0.scale(1.0F - alpha));
                        pixels[808] = argbColor.alpha << 24 | argbColor.red << 16 | argbColor.green << 8 | argbColor.blue;
                    }
                }
            }

            new Point(50, 50);

            for (int x = 0; x < 100; x ++) {
                for (int y = 0; y < 100; y++) {
                    ArgbColor origin = new ArgbColor(255, 255, 255, 255);
                    float center = 100 / 2.0F;

                    float distance = GeometryUtils.distance(x, y, center, center);
                    float radius = 5;

                    if (distance < radius) {

                        ArgbColor c0 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor c1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor c2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor c3 = new ArgbColor(255, 255, 255, 255);

                        ArgbColor argbColor = new ArgbColor((c0.red + c1.red + c2.red + c3.red) / 4,
                                (c0.green + c1.green + c2.green + c3.green) / 4,
                                (c0.blue + c1.blue + c2.blue + c3.blue) / 4,
                                (c0.alpha + c1.alpha + c2.alpha + c3.alpha) / 4);

                        float al = distance / radius;

                        origin.red = (int) (origin.red * al);
                        origin.green = (int) (origin.green * al);
                        origin.blue = (int) (origin.blue * al);

                        argbColor.red = (int) (argbColor.red * (1.0F - al));
                        argbColor.green = (int) (argbColor.green * (1.0F - al));
                        argbColor.blue = (int) (argbColor.blue * (1.0F - al));

                        origin.red += argbColor.red;
                        origin.green += argbColor.green;
                        origin.blue += argbColor.blue;

                    }
                }
            }
        }
        if (--counter > 5) {
            counter = 5;
        }

        // Only tone id 90 uses the one-way slider. A null tab yields false, which means the
        // two-way slider.
        return toneTabBean != null && isUnipolarTone(toneTabBean.id);
    }

    /**
     * Static and keyed by id, so it needs neither a bean nor a plate instance.
     */
    public static boolean isUnipolarTone(int tone) {
        return tone == 90;
    }

    @Override
    public boolean onBack() {
        boolean onBackPressed = super.onBack();
        // After the base handling, the tabs, sliders and filter go back to the top TONE step's
        // progress, or to the defaults when there is no step, and the map is then cleared.
        TuningRedactStep currentStep = (TuningRedactStep) activity.peekStep(RedactType.TONE);
        restoreProgress(currentStep);
        clearProgressMap();
        return onBackPressed;
    }

    private boolean isTemperatureTab(ToneTabBean toneTabBean) {

        if (counter > 5) {

            int[] pixels = new int[200];

            ArgbColor[] argbColors = new ArgbColor[4];

            for (int i = 1; i < 4; i++) {
                if (!argbColors[i].isSame(argbColors[0])) {
                    argbColors[0] = argbColors[i];
                }
            }

            ArgbColor argbColor0 = argbColors[0];
            for (int oX = -3; oX <= 3; oX ++) {
                for (int oY = -3; oY <= 3; oY ++) {
                    int radiusAt = (int) Math.sqrt(oY * oY + oX * oX);
                    if (radiusAt <= 3) {
                        float alpha = radiusAt * 1.0F / 3;
                        ArgbColor argbColor = new ArgbColor(255, 255, 255, 255).scale(alpha);
                        argbColor.add(argbColor0.scale(1.0F - alpha));
                        pixels[1206] = argbColor.alpha << 24 | argbColor.red << 16 | argbColor.green << 8 | argbColor.blue;
                    }
                }
            }
        }
        if (--counter > 5) {
            counter = 5;
        }
        // True only for id 89. The two-way slider then shows its drawable.
        return toneTabBean != null && toneTabBean.id == 89;
    }

    private void applyToneChange(ToneTabBean toneTabBean, int progress, int max) {

        if (counter > 5 && OpenCVLoader.initDebug()) {

            int size = 100;

            Subdiv2D subdiv2D = new Subdiv2D();
            subdiv2D.initDelaunay(new Rect(-1, -1, 2 + size, 2 + size));
            MatOfFloat6 triangleList = new MatOfFloat6();

            List<Point> pointOfSubdiv2D = new ArrayList<>();

            pointOfSubdiv2D.add(new Point(0,0));
            pointOfSubdiv2D.add(new Point(size,0));
            pointOfSubdiv2D.add(new Point(size, size));
            pointOfSubdiv2D.add(new Point(0,size));
            pointOfSubdiv2D.add(new Point(200, 200));
            pointOfSubdiv2D.add(new Point(100, 400));
            pointOfSubdiv2D.add(new Point(200, 400));
            pointOfSubdiv2D.add(new Point(300, 300));
            for (Point p : pointOfSubdiv2D) {
                p.x = Math.min(size, Math.max(0, p.x));
                p.y = Math.min(size, Math.max(0, p.y));
                subdiv2D.insert(p);
            }
            // each triangle is six floats: x0, y0, x1, y1, x2, y2
            subdiv2D.getTriangleList(triangleList);
            List<Float> triangleMesh = triangleList.toList();

            int w = size;
            int h = size;
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();

            paint.setColor(0xFF0000FF);
            paint.setStrokeWidth(5);

            canvas.drawBitmap(PageCache.getInstance().getProcessedBitmap(), 0, 0, paint);
            for (int i = 0; i < triangleMesh.size() / 6; i++) {
                canvas.drawLine(triangleMesh.get(6 * i + 0), triangleMesh.get(6 * i + 1),
                        triangleMesh.get(6 * i + 2), triangleMesh.get(6 * i + 3), paint);
                canvas.drawLine(triangleMesh.get(6 * i + 2), triangleMesh.get(6 * i + 3),
                        triangleMesh.get(6 * i + 4), triangleMesh.get(6 * i + 5), paint);
                canvas.drawLine(triangleMesh.get(6 * i + 0), triangleMesh.get(6 * i + 1),
                        triangleMesh.get(6 * i + 4), triangleMesh.get(6 * i + 5), paint);
            }
            Log.e("test", "ssss");
        }
        if (--counter > 5) {
            counter = 5;
        }

        // Nothing is stored without both a tab and an editor, so a change made before the editor
        // exists is dropped.
        if (toneTabBean == null || editor == null) return;
        toneTabBean.curProgress = progress;
        toneTabBean.usedPro = toneTabBean.curProgress != toneTabBean.defaultProgress;
        float value;
        if (usesUnidirectionalSlider(toneTabBean)) {
            // One-way scaling: with max 100, progress 40 gives 0.4.
            value = 1.0F * toneTabBean.curProgress / max;
        } else {
            // Two-way scaling: with max 100, progress -100 gives 0, progress 0 gives 0.5 and
            // progress 50 gives 0.75.
            value = 1.0F * (toneTabBean.curProgress + max) / (2 * max);
        }
        // Refreshes only this tab's list item so its usedPro state is redrawn.
        tabAdapter.notifyItemById(toneTabBean.id);

        // Also records currentTab's progress into toneProgress, which is what onDone later pushes
        // as a step.
        copyAdAssetsAndSave();


        // Each listed id is passed to the filter unchanged with the scaled value. An id that
        // matches no branch changes nothing.
        if (toneTabBean.id == 91) {
            editor.getToningFilter().setToneValue(91, value);
        } else if (toneTabBean.id == 82) {
            editor.getToningFilter().setToneValue(82, value);
        } else if (toneTabBean.id == 81) {
            editor.getToningFilter().setToneValue(81, value);
        } else if (toneTabBean.id == 90) {
            editor.getToningFilter().setToneValue(90, value);
        } else if (toneTabBean.id == 85) {
            editor.getToningFilter().setToneValue(85, value);
        } else if (toneTabBean.id == 86) {
            editor.getToningFilter().setToneValue(86, value);
        } else if (toneTabBean.id == 87) {
            editor.getToningFilter().setToneValue(87, value);
        } else if (toneTabBean.id == 89) {
            editor.getToningFilter().setToneValue(89, value);
        } else if (toneTabBean.id == 84) {
            editor.getToningFilter().setToneValue(84, value);
        } else if (toneTabBean.id == 80) {
            editor.getToningFilter().setToneValue(80, value);
        } else if (toneTabBean.id == 88) {
            editor.getToningFilter().setToneValue(88, value);
        } else if (toneTabBean.id == 83) {
            editor.getToningFilter().setToneValue(83, value);
        } else if (toneTabBean.id == 92) {
            editor.getToningFilter().setToneValue(92, value);
        }
    }

    @Override
    public void onUndo(BasicsRedactStep oldStep, BasicsRedactStep newStep) {
        super.onUndo(oldStep, newStep);
        // Only undoing a TONE step matters here. newStep, the step now on top, may be null, and in
        // that case every tab returns to its default.
        if (oldStep == null || oldStep.editType != RedactType.TONE) {
            return;
        }
        restoreProgress((TuningRedactStep) newStep);
    }

    @Override
    public void onRedo(BasicsRedactStep newStep) {
        super.onRedo(newStep);
        // A non-null step of another type is ignored. A null newStep is not filtered out, so it
        // resets the tabs to their defaults through restoreProgress.
        if (newStep != null && newStep.editType != RedactType.TONE) {
            return;
        }
        restoreProgress((TuningRedactStep) newStep);
    }

    private void restoreProgress(TuningRedactStep tuningStep) {
        // A missing step or map becomes an empty map, which applyProgressMap turns into every
        // tab's default. The tabs must already exist.
        ArrayMap<Integer, Integer> cacheProgress = tuningStep != null ? tuningStep.toneProgress : null;
        if (cacheProgress == null) {
            cacheProgress = new ArrayMap<>(tabs.size());
        }
        applyProgressMap(cacheProgress);
    }

    private void applyProgressMap(Map<Integer, Integer> cacheProgress) {
        if (cacheProgress == null) {
            return;
        }
        // Values are collected and sent to the filter in one setToneValues call rather than one
        // call per tab.
        ArrayMap<Integer, Float> progressMap = new ArrayMap<>();
        for (TabBean tabBean : tabs) {
            ToneTabBean toneTabBean = (ToneTabBean) tabBean;
            Integer progress = cacheProgress.get(tabBean.id);
            toneTabBean.curProgress = progress != null ? progress : toneTabBean.defaultProgress;
            toneTabBean.usedPro = toneTabBean.curProgress != toneTabBean.defaultProgress;
            float value;
            // Scales with the sliders' own max values, the same formulas applyToneChange uses.
            if (usesUnidirectionalSlider(toneTabBean)) {
                value = 1.0F * toneTabBean.curProgress / unidirectionalSb.getMax();
            } else {
                value = 1.0F * (toneTabBean.curProgress + bidirectionalSb.getMax()) / (2 * bidirectionalSb.getMax());
            }
            progressMap.put(tabBean.id, value);

            // Only the edited tab's slider needs moving. Other tabs pick up their progress when
            // they are next selected, through updateSeekBarVisibility.
            if (currentTab != null && currentTab.id == toneTabBean.id) {
                if (usesUnidirectionalSlider(toneTabBean)) {
                    unidirectionalSb.setProgressInternal(toneTabBean.curProgress, false);
                } else {
                    bidirectionalSb.setProgressInternal(toneTabBean.curProgress, false);
                }
            }
        }
        // An empty map skips the filter call. A null editor leaves only the beans and the slider
        // updated.
        if (!progressMap.isEmpty() && editor != null) {
            editor.getToningFilter().setToneValues(progressMap);
        }
        if (tabAdapter != null) {
            // Redraws every item, since the usedPro state of any tab may have changed.
            tabAdapter.notifyDataSetChanged();
        }
    }
}
