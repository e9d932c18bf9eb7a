/*
 * An Android editing screen that applies three adjustment levels (neck, shoulder, broad) to the
 * current image through a GL texture view. onCreate builds the views, checks OpenCV and starts a
 * load. When the texture initialises, body detection runs and its result in
 * ResourceCache.segmentCache (keyed by getBodyType) chooses the next step: show a region guide,
 * show body marks to pick from, or start editing at once. The seek bar writes the selected tab's
 * level into currentParams and pushes it live to the texture view. Each finished drag pushes a
 * snapshot onto stepStacker, the history that undo and redo walk and that the texture view also
 * holds.
 */
package com.welnolix.perfectme.activity.gledit;

import analytics.events.EventLogger;

import app.beauty2.TutorialType;

import crop.CropView;
import app.crop.TextDetectLayout;

import app.util2.FaceRectUtil;

import app.util6.DebugViewHelper;
import app.util7.DensityUtil;
import app.util6.GeometryUtils;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;

import app.video.module.PortraitDetectModule;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.ButterKnife;

import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.data.ResourceCache;
import com.welnolix.perfectme.databinding.ActivityGlShoulderBinding;
import com.welnolix.perfectme.dialog.IdentifyingOverlay;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.plate.adapter.TabAdapter;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.view.CenterLinearLayoutManager;
import com.welnolix.video.view.MultiHumanMarkView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.opencv.android.OpenCVLoader;

/**
 * 肩部编辑页面
 */
public class GLShoulderActivity extends GLBasicsEditActivity {

    /**
     * Inflated in onCreate before super.onCreate, so overridden hooks that read binding, such as
     * onGlViewMissing, find it set if the base class calls them during its own onCreate.
     */
    private ActivityGlShoulderBinding binding;
    /**
     * Snapshot history of ShoulderParams, split into stacks by integer key; humanSelectListener
     * switches the key to the chosen body index.
     */
    private HistoryStack stepStacker;
    /**
     * Live values being edited; null until resetParams runs, so the methods that read it return
     * early or skip work while it is null.
     */
    private ShoulderParams currentParams;

    private TabAdapter tabAdapter;
    private MultiHumanMarkView humanMarkView;
    /**
     * A new instance is created on every loadTexture, including each reload for a guide region.
     */
    private PortraitDetectModule textureHelper;
    private IdentifyingOverlay loadingDialog;
    private CropView guideView;

    private void initStepper() {
        stepStacker = new HistoryStack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        binding = ActivityGlShoulderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        // Must run before setupViews, which hands stepStacker to the texture view; otherwise the
        // view would receive null.
        initStepper();
        setupViews();

        // If OpenCV cannot be initialised, a string resource is shown as a toast and the screen
        // closes before any load starts.
        if (!OpenCVLoader.initDebug()) {
            ToastUtil.showText(getString(2131886820));
            finish();
            return;
        }

        showCollegeEntry(TutorialType.SHOULDER.getType(), null);
        startLoad();
    }

    @Override
    protected String[] getEnterLogs() {
        return new String[]{"图片_肩膀"};
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RedactStatus.restore();
        if (textureHelper != null) {
            textureHelper.prepare();
        }
    }

    @Override
    public void onTouchEnd() {
        // Keeps the texture view's input disabled only for the length of a touch, and asks it for
        // a face update both when the touch starts and when it ends.
        BaseTextureView textureView = binding.textureView;
        textureView.inputEnabled = true;
        textureView.postFaceUpdate();
    }

    @Override
    public void onTouchStart() {
        BaseTextureView textureView = binding.textureView;
        textureView.inputEnabled = false;
        textureView.postFaceUpdate();
    }

    @Override
    public void clickBack() {
        // No-op
    }

    @Override
    public void clickDone() {
        EventLogger.logResourceStatus("shoulder_done");
        if (currentParams != null) {
            if (!GeometryUtils.FloatCompare.equalsEpsilon(currentParams.neckLevel, 0)) EventLogger.logResourceKeyValue("shoulder_done_天鹅颈", "resources");
            if (!GeometryUtils.FloatCompare.equalsEpsilon(currentParams.shoulderLevel, 0)) EventLogger.logResourceKeyValue("shoulder_done_瘦肩膀", "resources");
            if (!GeometryUtils.FloatCompare.equalsEpsilon(currentParams.broadLevel, 0)) EventLogger.logResourceKeyValue("shoulder_done_直角肩", "resources");
        }
        // Passes "only.pro" only when some body's latest parameters differ from zero, and null
        // when nothing was changed.
        checkProAccess(binding.textureView, hasAnyModification() ? "only.pro" : null, new ArrayList<>(Collections.singleton("shoulder")), 49, null);
    }

    @Override
    protected void clickUndo() {
        // restoreParams copies the snapshot into currentParams, so a null from previous() leaves
        // the current values as they are.
        ShoulderParams prevParams = (ShoulderParams) stepStacker.previous();
        restoreParams(prevParams);
        // The seek bar, undo and redo buttons and tabs are refreshed before the texture view
        // receives the restored values.
        refreshAll();
        binding.textureView.applyParams(currentParams);
        refreshProState();
    }

    @Override
    protected void clickRedo() {
        ShoulderParams nextParams = (ShoulderParams) stepStacker.next();
        restoreParams(nextParams);
        refreshAll();
        binding.textureView.applyParams(currentParams);
        refreshProState();
    }

    @Override
    public void prepareUpgrade() {
        // No-op
    }

    @Override
    public void refreshUnlockState() {
        checkUnlockPath("only.pro");
        notifyTabAdapter();
    }

    @Override
    public void onEditSaved() {
        // No-op
    }

    @Override
    public void onGlViewMissing() {
        setGlView(binding.textureView);
        binding.glTouchView.setBaseSurface(binding.textureView);
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.SHOULDER.getType());
    }

    public void refreshProState() {
        updateUnlockPathIf(hasAnyModification(), "only.pro");
    }
    /**
     * A copy is pushed so later seek bar edits to currentParams do not alter the stored snapshot.
     */
    private void pushParamsCopy() {
        if (currentParams == null) {
            return;
        }
        ShoulderParams copy = new ShoulderParams(currentParams);
        stepStacker.push(copy);
        refreshUndoState();
    }

    private void showHumanMarks() {
        getHumanMarkView().setVisibility(View.VISIBLE);
        getHumanMarkView().setSelectRect(RedactStatus.selectedBody);
    }

    private void refreshAll() {
        syncSeekBarToTab();
        refreshUndoState();
        tabAdapter.notifyDataSetChanged();
    }

    /**
     * If getCurrent() gives null, the copy constructor leaves all three levels at 0. An empty
     * stack then gets this copy as its baseline, which later undo steps can return to.
     */
    private void resetParams() {
        currentParams = new ShoulderParams((ShoulderParams) stepStacker.getCurrent());
        if (stepStacker.isEmpty()) {
            stepStacker.push(new ShoulderParams(currentParams));
        }
    }

    private void refreshUndoState() {
        setRedoEnabled(stepStacker.hasNext());
        setUndoEnabled(stepStacker.hasPrevious());
    }

    private void syncSeekBarToTab() {
        TabBean activeTab = (TabBean) tabAdapter.getSelected();
        updateSeekBarProgress(activeTab);
    }

    /**
     * Maps a level in 0..1 to the bar's range, for example shoulderLevel 0.35 with a maximum of
     * 100 gives progress 35. A tab id outside 110 to 112, or no params yet, gives 0.
     */
    private void updateSeekBarProgress(TabBean tab) {
        float level = 0;

        if (currentParams != null) {
            if (tab.id == 110) {
                level = currentParams.neckLevel;
            } else if (tab.id == 111) {
                level = currentParams.shoulderLevel;
            } else if (tab.id == 112) {
                level = currentParams.broadLevel;
            }
        }

        binding.seekBar.setProgress((int) (binding.seekBar.getMax() * level));
    }

    private void applyProgressToParams() {
        if (currentParams == null) {
            return;
        }

        TabBean activeTab = (TabBean) tabAdapter.getSelected();
        // Divides by a fixed 100, so with a maximum of 100, progress 35 becomes 0.35, the inverse
        // of updateSeekBarProgress.
        float normalizedValue = binding.seekBar.getProgress() / 100.0f;

        if (activeTab.id == 110) {
            currentParams.neckLevel = normalizedValue;
        } else if (activeTab.id == 111) {
            currentParams.shoulderLevel = normalizedValue;
        } else if (activeTab.id == 112) {
            currentParams.broadLevel = normalizedValue;
        }
    }

    private void notifyTabAdapter() {
        // setupViews calls this before tabAdapter is created, so the null check is needed there.
        if (tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    private final MultiHumanMarkView.HumanSelectListener humanSelectListener = new MultiHumanMarkView.HumanSelectListener() {
        @Override
        public void onSelect(int selectedIndex) {
            // The stack is switched before resetParams, so the new currentParams is read from the
            // chosen body's own history rather than the previous body's.
            RedactStatus.selectedBody = selectedIndex;
            getHumanMarkView().setVisibility(View.GONE);
            stepStacker.switchTo(selectedIndex);
            resetParams();
            refreshAll();
            binding.textureView.setMagnifierParams(null);
        }
    };

    private final BasicsAdapter.OnItemClickListener itemSelectListener = (index, item, isHot) ->
            handleTabClick(GLShoulderActivity.this, index, (TabBean) item, isHot);

    /**
     * Only moves the seek bar to the clicked tab's stored level; it always returns true.
     */
    private static boolean handleTabClick(GLShoulderActivity activity, int index, TabBean item, boolean isHotClick) {
        activity.updateSeekBarProgress(item);
        return true;
    }

    private final TabAdapter.TabEnableChecker tabListener = new TabAdapter.TabEnableChecker() {
        @Override
        public boolean isEnabled(TabBean item) {
            // A tab counts as enabled only when its level differs from 0 within epsilon. Every tab
            // is false until currentParams exists.
            if (currentParams != null) {
                if (item.id == 110) {
                    return !GeometryUtils.FloatCompare.equalsEpsilon(currentParams.neckLevel, 0);
                } else if (item.id == 111) {
                    return !GeometryUtils.FloatCompare.equalsEpsilon(currentParams.shoulderLevel, 0);
                } else if (item.id == 112) {
                    return !GeometryUtils.FloatCompare.equalsEpsilon(currentParams.broadLevel, 0);
                }
            }
            return false;
        }
    };

    private void setupViews() {
        notifyTabAdapter();
        binding.textureView.setStepStacker(stepStacker);
        binding.textureView.setShoulderCallback(this::getBodyType);
        binding.seekBar.setSeekBarListener(seekBarListener);
        // Despite its name, this icon resets the view transform and shows the body marks again, so
        // another body can be chosen.
        binding.undoIcon.setOnClickListener(v -> {
            binding.textureView.resetTransform();
            showHumanMarks();
        });

        List<TabBean> tabs = createTabs();
        binding.recyclerView.setLayoutManager(new CenterLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.recyclerView.setItemAnimator(null);
        tabAdapter = new TabAdapter();
        tabAdapter.setOnItemClickListener(itemSelectListener);
        tabAdapter.setTabEnableChecker(tabListener);
        tabAdapter.setItems(tabs);
        // The first tab, neck (id 110), starts selected.
        tabAdapter.selectTab(tabs.get(0));
        binding.recyclerView.setAdapter(tabAdapter);
        addSpacingDecoration(tabs.size());
        binding.seekBar.setSeekBarListener(seekBarListener);
        binding.seekBar.setProgress(0);
    }

    private void addSpacingDecoration(int itemCount) {
        // Example on a 1080 px wide screen at 3 px per dp: items are 150 px and the margin is 51
        // px. With 3 tabs, the space left is 1080 - 450 - 102 = 528, so spacing is 176 and each
        // outer edge gets 51 + 88 = 139. Crowded screens fall back to a minimum spacing of 6.
        int itemWidth = DensityUtil.dpToPx(50);
        int screenWidth = DebugViewHelper.getScreenWidth();
        int margin = DensityUtil.dpToPx(17);
        int availableWidth = screenWidth - (itemWidth * itemCount) - (margin * 2);
        int spacing = Math.max(6, availableWidth / itemCount);
        binding.recyclerView.addItemDecoration(new HorizontalDecoration(spacing, margin + spacing / 2, margin + spacing / 2));
    }

    private void restoreParams(ShoulderParams src) {
        currentParams.copyFrom(src);
    }

    private final BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags change params, so setProgress calls from undo or tab switching do
            // not write back into currentParams.
            if (fromUser) {
                applyProgressToParams();
                if (currentParams != null) {
                    binding.textureView.applyParams(currentParams);
                }
            }
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            // One snapshot per gesture, so each undo step covers a whole drag rather than each
            // progress tick.
            pushParamsCopy();
            refreshProState();
            // Refreshes just the selected tab's item, whose enabled state may have changed with
            // its level.
            tabAdapter.notifyItemById(((TabBean) tabAdapter.getSelected()).id);
        }
    };

    private void startLoad() {
        loadTexture(null);
    }

    /**
     * A null region detects over the whole image, and a guide-selected region narrows the
     * detection. The width and height go into fields inherited from the base class.
     */
    private void loadTexture(Rect region) {
        setLoadingVisible(true);

        Bitmap bitmap = EditHistory.getInstance().getCurrentBitmap();
        videoWidth = bitmap.getWidth();
        videoHeight = bitmap.getHeight();

        textureHelper = new PortraitDetectModule(this);
        binding.textureView.setOnTexInitListener(texture -> {
            // The listener removes itself, so detection runs once for each load even if the
            // texture initialises again.
            binding.textureView.setOnTexInitListener(null);
            // Releases the detector of an earlier load before this one initialises it again.
            textureHelper.prepare();
            textureHelper.detectAndStore(getBodyType(), texture.getId(), ResourceCache.DetectType.BODY, region);
            // Detection runs on the texture's callback thread, and the UI result is posted to the
            // main thread, where it is dropped if the activity is already closing.
            ThreadUtil.runOnMain(() -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (!needsGuide()) {
                    applyStoredRects();
                    setLoadingVisible(false);
                } else {
                    // When the guide is needed, only the loading overlay is hidden, after 50 ms;
                    // editing starts when a region is chosen and reloaded.
                    binding.topPanel.postDelayed(() -> setLoadingVisible(false), 50L);
                }
            });
        });
    }

    private void applyStoredRects() {
        float[] stored = (float[]) ResourceCache.segmentCache.get(getBodyType());
        // If the first stored value exceeds 1, the user must pick a body from the marks, and
        // setSelectRect(-1) starts with none highlighted. A null array or a first value of at most
        // 1 starts editing directly with resetParams.
        if (stored != null && stored[0] > 1) {
            getHumanMarkView().setRects(FaceRectUtil.landmarksToRects(stored));
            binding.undoIcon.setVisibility(View.VISIBLE);
            showHumanMarks();
            getHumanMarkView().setSelectRect(-1);
        } else {
            resetParams();
        }
        refreshUndoState();
    }

    private List<TabBean> createTabs() {
        List<TabBean> tabs = new ArrayList<>();
        // The ids 110, 111 and 112 are the ones the tab, seek bar and enable-check branches
        // compare against, and all three tabs are marked pro.
        tabs.add(new TabBean(110, getString(2131887086), 2131232279, "neck").setPro(true));
        tabs.add(new TabBean(111, getString(2131887031), 2131232328, "shoulder").setPro(true));
        tabs.add(new TabBean(112, getString(2131887097), 2131232177, "broad").setPro(true));
        return tabs;
    }

    private int getBodyType() {
        // Constant key used both for detection and for reading ResourceCache.segmentCache.
        return 1;
    }

    private CropView getGuideView() {
        if (guideView != null) {
            return guideView;
        }
        guideView = new TextDetectLayout(this);
        guideView.setBanOutsideTouch(true);
        // The chosen rectangle is shifted from view coordinates into content coordinates by
        // subtracting the texture offsets, clamped to the content size, and kept at least 1 px
        // wide and high. Example: offsetX 20, view width 1080, rect left 10 and right 1200 give
        // -10 to 1180, clamped to 0 and min(1180, 1040) = 1040.
        guideView.setCallback(rectF -> {
            BaseTextureView texture = binding.textureView;
            float offsetX = texture.offsetX;
            float offsetY = texture.offsetY;
            RectF adjusted = new RectF(rectF.left - offsetX, rectF.top - offsetY,
                    rectF.right - offsetX, rectF.bottom - offsetY);
            int left = Math.max((int) adjusted.left, 0);
            int right = (int) Math.min(adjusted.right, binding.textureView.getViewWidth() - (offsetX * 2));
            right = Math.max(left + 1, right);
            int top = Math.max((int) adjusted.top, 0);
            int bottom = (int) Math.min(adjusted.bottom, binding.textureView.getViewHeight() - (offsetY * 2));
            bottom = Math.max(top + 1, bottom);
            loadTexture(new Rect(left, top, right, bottom));
            guideView.setVisibility(View.INVISIBLE);
        });
        guideView.setVisibility(View.INVISIBLE);
        binding.topPanel.addView(guideView);
        return guideView;
    }

    private MultiHumanMarkView getHumanMarkView() {
        if (humanMarkView == null) {
            humanMarkView = new MultiHumanMarkView(this);
            humanMarkView.setHumanSelectListener(humanSelectListener);
            // Limits the marks to the displayed image area inside the texture view's offsets. The
            // view is created lazily, starts hidden and is added once to frameContainer.
            humanMarkView.setLimitRect(new RectF(binding.textureView.offsetX, binding.textureView.offsetY,
                    binding.textureView.getViewWidth() - binding.textureView.offsetX,
                    binding.textureView.getViewHeight() - binding.textureView.offsetY));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            humanMarkView.setVisibility(View.GONE);
            humanMarkView.setDiffColor(true);
            humanMarkView.setFace(false);
            binding.frameContainer.addView(humanMarkView, layoutParams);
        }
        return humanMarkView;
    }

    protected void setLoadingVisible(boolean visible) {
        if (loadingDialog == null && visible) {
            // The overlay is created on first show only; cancelling it hides the overlay and
            // closes the screen.
            loadingDialog = new IdentifyingOverlay(this, new IdentifyingOverlay.IdentifyingCancelListener() {
                @Override
                public void onCancel() {
                    loadingDialog.hide();
                    finish();
                }
            });
        }
        if (visible) {
            loadingDialog.show();
        } else if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    protected boolean needsGuide() {
        float[] stored = (float[]) ResourceCache.segmentCache.get(getBodyType());
        // Shows the guide only when a result is stored and its first value is not above 0. A null
        // array, or a first value above 0, returns false.
        boolean needs = stored != null && !(stored[0] > 0);
        if (needs) {
            getGuideView().setVisibility(View.VISIBLE);
        }
        return needs;
    }

    private boolean hasAnyModification() {
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) stepStacker.getStacksByKey()).entrySet()) {
            int variantKey = (Integer) entry.getKey();
            ShoulderParams latest;
            // For the active key it reads currentParams, which follows undo and redo, instead of
            // the last pushed snapshot; other keys use the last entry of their list, and empty
            // lists are skipped.
            if (variantKey == stepStacker.getKey()) {
                latest = currentParams;
            } else {
                List<?> list = (List<?>) entry.getValue();
                if (!list.isEmpty()) {
                    latest = (ShoulderParams) list.get(list.size() - 1);
                } else {
                    latest = null;
                }
            }
            if (latest != null && latest.hasChanges()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 肩部参数类
     */
    public static class ShoulderParams {
        /**
         * The three levels are fractions that the seek bar maps to and from progress; 0 means
         * unchanged.
         */
        public float neckLevel;       // 天鹅颈
        public float shoulderLevel;   // 瘦肩膀
        public float broadLevel;      // 直角肩

        /**
         * A null source leaves all three levels at 0, which resetParams relies on for a new body's
         * starting values.
         */
        public ShoulderParams(ShoulderParams source) {
            if (source != null) {
                neckLevel = source.neckLevel;
                shoulderLevel = source.shoulderLevel;
                broadLevel = source.broadLevel;
            }
        }

        /**
         * A null source leaves the current values untouched.
         */
        public void copyFrom(ShoulderParams source) {
            if (source != null) {
                neckLevel = source.neckLevel;
                shoulderLevel = source.shoulderLevel;
                broadLevel = source.broadLevel;
            }
        }

        public boolean hasChanges() {
            // True when any one level differs from 0 within epsilon; hasAnyModification uses it to
            // decide whether the pro check applies.
            return !GeometryUtils.FloatCompare.equalsEpsilon(neckLevel, 0) ||
                   !GeometryUtils.FloatCompare.equalsEpsilon(shoulderLevel, 0) ||
                   !GeometryUtils.FloatCompare.equalsEpsilon(broadLevel, 0);
        }
    }
}
