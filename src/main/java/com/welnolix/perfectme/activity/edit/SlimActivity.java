/*
 * Drives the waist editing screen, where three tabs (reshape, adjust, freeze) share one mesh view
 * holding the edited photo, a slim touch view bound to that mesh and the main seek bar, and a
 * freeze view painted with a brush. switchTab is the hub. It sets which controls are visible,
 * records the previous tab, and when leaving the freeze tab copies the freeze preview into the
 * touch view and prunes freeze-tagged mesh history. Undo, redo and the main seek bar cooperate
 * through slimTouchView.dragging, so one history entry is pushed on the first seek-bar touch after
 * an undo or redo. clickDone renders the mesh bitmap into PageCache, then finishes.
 */
package com.welnolix.perfectme.activity.edit;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.events.EventLogger;

import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.bean.HistoryBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.event.MagnifierEvent;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.util.PerfectMePrefs;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.CircleView;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.touch.FreezeTouchView;
import com.welnolix.perfectme.view.touch.SlimTouchView;
import com.weltetec.moledetect.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SlimActivity extends BasicsFreezeActivity {


    /**
     * The order of these ids fixes the tab indexes used by switchTab's selection loop: 0 is
     * reshape, 1 is adjust and 2 is freeze.
     */
    @BindViews({R.id.ll_reshape, R.id.ll_adjust, R.id.fl_waist_freeze})
    List<LinearLayout> viewList;
    /**
     * The order gives selectFreezeMenu its indexes: 0 is paint, 1 is erase, 2 is auto and 3 is
     * manual.
     */
    @BindViews({R.id.tv_freeze_paint, R.id.tv_freeze_erase, R.id.tv_freeze_auto, R.id.tv_freeze_manual})
    List<View> freezeMenuList;


    @BindView(R.id.ll_freeze_edit_view)
    LinearLayout mLlFreezeEditView;
    @BindView(R.id.seekBar)
    BidirectionalSeekBar seekBar;
    @BindView(R.id.sb_radius)
    BidirectionalSeekBar mSbRadius;
    @BindView(R.id.freezeTouchView)
    FreezeTouchView freezeTouchView;
    @BindView(R.id.ll_edit_view)
    LinearLayout mLlEditView;
    @BindView(R.id.ll_reshape)
    LinearLayout mLlReshape;
    @BindView(R.id.ll_adjust)
    LinearLayout mLlAdjust;
    @BindView(R.id.rl_freeze_edit_view)
    ConstraintLayout mRlFreezeEditView;
    @BindView(R.id.cv_freezed)
    CircleView mCvFreezed;
    @BindView(R.id.iv_lock)
    ImageView mIvLock;
    @BindView(R.id.tv_free_now)
    View mTvFreeNow;
    @BindView(R.id.iv_help)
    View help;
    @BindView(R.id.adjust_help)
    View adjustHelp;


    /**
     * Tab that was active before the latest switchTab, so the freeze back button can return to it.
     */
    private int lastTab = 0;
    /**
     * Type extra from the launching intent, -1 when absent; it picks both the starting tab and the
     * first tutorial.
     */
    private int sourceType;
    /**
     * Static, so every instance shares it and it keeps its value after the activity is destroyed;
     * switchTab compares against it to detect leaving the freeze tab.
     */
    public static int currentTab;

    private SlimTouchView slimTouchView;
    private TargetMeshView meshView;
    private BidirectionalSeekBar mainSeekBar;
    private TargetMeshView originMeshView5;
    /**
     * Becomes true once the adjust tab is entered from another tab; clickDone and collectSlimTypes
     * read it when saving and reporting.
     */
    private boolean adjustMode;
    /**
     * Ensures the default adjust weight is applied only on the first tap of the adjust tab.
     */
    private boolean adjustInitialized;


    @OnClick(R.id.ll_adjust)
    public void clickAdjust() {
        switchTab(1);

        //默认进入一次后 结束提示的高亮显示
        slimTouchView.adjusting = true;
        slimTouchView.invalidate();
        slimTouchView.postDelayed(() -> {
            slimTouchView.adjusting = false;
            slimTouchView.invalidate();
        }, 1000);

        if (!adjustInitialized) {
            adjustInitialized = true;
            // 0.15 is what the radius seek bar's formula gives at its starting progress of 50, so
            // the first weight matches the bar's position.
            applyAdjustWeight(0.15f);
        }
    }

    @OnClick(R.id.adjust_help)
    public void clickAdjustBack() {
        CollegeActivity.openFromSetting(this, TutorialType.SLIM_RESHAPE.getType());
    }

    @Override
    protected void clickBack() {
        EventLogger.logResourceUse("BodyEditWaist_back");

    }

    @Override
    public void clickCancel() {
        super.clickCancel();
    }

    @Override
    protected void clickDone() {
        // Collected before saving and rendering, from the freeze view and adjustMode as they stand
        // now; the list is passed to markUnlocked at the end.
        List<String> list = collectSlimTypes();
        saveEdit(null);

        initUnlockTitles();
        logEvent("album_model_waist_done");
        // Each SaveEvent flag is set only when its feature left a trace: freeze pixels, a
        // non-empty mesh undo stack, or adjust mode.
        if (freezeTouchView.hasPixels()) {
            logEvent("album_model_waistpro_done");
            SaveEvent.WAIST_FREEZE.setSave(true);
        }
        if (freezeTouchView.hasPixels()) {
            logEvent("album_model_waistfreeze_done");
        }
        if (meshView.undoStack.size() > 0) {
            SaveEvent.WAIST_RESHAPE.setSave(true);
            logEvent("album_model_waistreshape_done");
        }
        if (freezeTouchView.hasPixels()) {
            EventLogger.logConcatenated("BodyEdit", "bodyedit_waist_freeze_done");
        }

        if (adjustMode) {
            EventLogger.logConcatenated("BodyEdit", "BodyEdit_Waist_adjust_done");
            SaveEvent.WAIST_ADJUST.setSave(true);
        }

        EventLogger.logConcatenated("BodyEdit", "Waist_done");
        PageCache.getInstance().stepCounts[6] = 1;
        // Pan and zoom are reset before getMeshBitmap; the rendered bitmap then replaces the image
        // cached in PageCache.
        meshView.translate(0, 0);
        meshView.setScale2(1);
        Bitmap bitmap = meshView.getMeshBitmap(true);
        PageCache.getInstance().updateBitmap(bitmap, true);
        checkSaveAndFinish();
        markUnlocked(list);
    }

    @OnClick(R.id.iv_back)
    public void clickFreezeBack() {
        switchTab(lastTab);
    }

    @OnClick(R.id.iv_freeze_help)
    public void clickFreezeHelp() {
        EventLogger.logResourceUse("BodyEdit_Waist_tutorial");
        CollegeActivity.openFromSetting(this, TutorialType.SLIM_FREEZE.getType());
    }

    @OnClick(R.id.iv_freeze_redo)
    public void clickFreezeRedo() {
        freezeTouchView.redo();
    }

    @OnClick(R.id.iv_freeze_undo)
    public void clickFreezeUndo() {
        freezeTouchView.undo();
    }

    @OnClick(R.id.iv_help)
    public void clickHelp() {
        EventLogger.logResourceUse("BodyEdit_Waist_tutorial");
        CollegeActivity.openFromSetting(this, TutorialType.SLIM.getType());
    }

    @Override
    protected void clickRedo() {
        if (meshView.canRedo()) {
            meshView.redoOnce(freezeTouchView.hasPixels());

            // The origin view is realigned to the mesh's restored scale and offsets so the
            // hold-to-compare view lines up. Setting dragging makes the next main seek-bar touch
            // push a fresh history entry.
            originMeshView5.resetTransform(meshView.scale, meshView.offsetX, meshView.offsetY);
            mainSeekBar.setProgress(0);
            slimTouchView.dragging = true;
        }
    }

    @Override
    protected void clickUndo() {
        if (meshView.canUndo()) {
            // Same steps as clickRedo, in the other direction.
            meshView.undoOnce(freezeTouchView.hasPixels());

            originMeshView5.resetTransform(meshView.scale, meshView.offsetX, meshView.offsetY);
            mainSeekBar.setProgress(0);
            slimTouchView.dragging = true;
        }
    }

    @Override
    public void refreshUnlockState() {
        checkUnlockPath("com.welnolix.perfectme.freeze");
    }


    @Subscribe
    public void magnifierSlimEvent(MagnifierEvent event) {
        // INVISIBLE keeps the freeze controls' layout space while the magnifier hides the UI.
        mLlFreezeEditView.setVisibility(event.isShowUI() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and ButterKnife.bind runs before initViews7,
        // which relies on bound fields such as freezeTouchView.
        setContentView(R.layout.activity_waist);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        bindViews();
        initViews7();

        EventLogger.logResourceUse("BodyEdit_waist");
        logEvent("album_model_waist");
        registerEventBus(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each view is null-checked before its bitmaps are released; then the event bus
        // subscription made in onCreate is removed.
        if (freezeTouchView != null) {
            freezeTouchView.release();
        }
        if (slimTouchView != null) {
            slimTouchView.recycleBitmaps();
        }
        if (originMeshView5 != null) {
            originMeshView5.recycleBitmaps();
        }
        if (meshView != null) {
            meshView.recycleBitmaps();
        }

        unregisterEventBus(this);
        System.gc();
    }

    @Override
    protected void onFirstFocus() {
        // Mirrors the starting tab chosen in initViews7: no type extra gives the reshape tutorial,
        // and any type gives the adjust one.
        showTutorial((sourceType == -1 ? TutorialType.SLIM : TutorialType.SLIM_RESHAPE).getType());
    }

    @Override
    public void prepareUpgrade() {
        // Only the freeze item is offered for purchase from this screen.
        setUnlockItems(new ArrayList<>(Collections.singleton(PurchaseItem.FREEZE.getName())));
    }

    /**
     * Builds the list in this order: freeze when the mask has pixels or the last opened tutorial
     * was the freeze one, reshape when adjust mode was entered, then the base slim type, which is
     * always added.
     */
    private List<String> collectSlimTypes() {
        List<String> list = new ArrayList<>();
        // The isEmpty test keeps a null lastTutorialType from reaching equals.
        if (freezeTouchView.hasPixels() || (!TextUtils.isEmpty(CollegeActivity.lastTutorialType) && CollegeActivity.lastTutorialType.equals(TutorialType.SLIM_FREEZE.getType()))) {
            list.add(TutorialType.SLIM_FREEZE.getType());
        }
        if (adjustMode) {
            list.add(TutorialType.SLIM_RESHAPE.getType());
        }
        list.add(TutorialType.SLIM.getType());
        return list;
    }


    /**
     * The origin view shows the backup bitmap and starts hidden; it appears only while btn_origin
     * is held.
     */
    private void initMeshViews() {
        //origin
        originMeshView5 = findViewById(R.id.origin_mesh_5);
        originMeshView5.setSourceBitmap(PageCache.getInstance().getBackupBitmap());

        slimTouchView.setOriginTargetMeshView(originMeshView5);


        originMeshView5.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews7() {

        adjustMode = false;

        // The "free now" label shows while the freeze tab has been opened fewer than five times
        // (switchTab raises the counter) and the freeze SKU is locked. It is evaluated only here,
        // so a change appears on the next launch.
        mTvFreeNow.setVisibility((PerfectMePrefs.preferences.getInt("first_slim_reshape_click_tab", 0) < 5 && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.freeze")) ? View.VISIBLE : View.INVISIBLE);

        sourceType = getIntent().getIntExtra(CollegeActivity.EXTRA_TYPE, -1);


        mainSeekBar = findViewById(R.id.mainSeekBar);
        mainSeekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress maps linearly to weight; for example, 50 gives 0.5.
                    slimTouchView.setWeight(progress / 100f);
                }
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
                hideUnlockView();
                // With no mesh there is no history to push. dragging is set by undo and redo, and
                // the first touch after them clears it and pushes one entry tagged with whether
                // freeze pixels exist.
                if (meshView == null) {
                    return;
                }

                // when click SeekBar after drag
                if (slimTouchView.dragging) {
                    slimTouchView.dragging = false;
                    meshView.pushHistoryWith(freezeTouchView.hasPixels(), null);
                }
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                hideMeshView();
            }
        });

        // The mesh must exist before slimTouchView.bind and initMeshViews, which hand it to the
        // touch views.
        meshView = findViewById(R.id.target_mesh_view);
        meshView.setSourceBitmap(PageCache.getInstance().getBackupBitmap());

        slimTouchView = findViewById(R.id.slim_touch_view);

        slimTouchView.bind(meshView, mainSeekBar, freezeTouchView);


        freezeTouchView.isDragEnabled = false;
        initMeshViews();

        // Holding the button swaps the edited views for the origin view. Returning true consumes
        // ACTION_DOWN so that ACTION_UP also reaches this listener.
        findViewById(R.id.btn_origin).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                slimTouchView.setVisibility(View.INVISIBLE);
                meshView.setVisibility(View.INVISIBLE);
                originMeshView5.setVisibility(View.VISIBLE);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                slimTouchView.setVisibility(View.VISIBLE);
                meshView.setVisibility(View.VISIBLE);
                originMeshView5.setVisibility(View.INVISIBLE);
            }
            return true;
        });
        findViewById(R.id.fl_waist_freeze).setOnClickListener(view -> switchTab(2));
        findViewById(R.id.ll_reshape).setOnClickListener(view -> switchTab(0));
        // Setup is delayed one second so slimTouchView has been laid out; before layout its width
        // and height read as 0.
        freezeTouchView.postDelayed(() -> freezeTouchView.setup(SlimActivity.this, slimTouchView.getWidth(), slimTouchView.getHeight()), 1000);

        freezeTouchView.setTargetMeshView(meshView);


        freezeTouchView.setOriginTargetMeshView(originMeshView5);

        // Choosing tab 1 here also sets adjustMode when the screen was opened with a type extra.
        switchTab(sourceType == -1 ? 0 : 1);

        for (int i = 0; i < freezeMenuList.size(); i++) {
            final int touchIndex = i;
            freezeMenuList.get(i).setOnClickListener(view -> selectFreezeMenu(touchIndex));
        }
        selectFreezeMenu(0);
        mCvFreezed.setColor(Color.parseColor("#ff3c7c"));
        // Progress 50 gives the 0.15 weight used as the default in clickAdjust.
        mSbRadius.setProgress(50);
        mSbRadius.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Computes progress × 0.002 + 0.05; for example, 0 gives 0.05, 50 gives 0.15
                    // and 100 gives 0.25.
                    applyAdjustWeight(progress * 0.04f * 0.05f + 0.05f);
                }
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                slimTouchView.adjusting = false;
                slimTouchView.invalidate();
            }
        });
        // Starts at 30; the brush radius is recomputed only on user changes.
        seekBar.setProgress(30);
        seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The brush preview stays on while sliding and is turned off in onTouchEnd.
                    freezeTouchView.showBrush = true;
                    // The int cast applies to r before the division; for example, progress 30
                    // gives r = 71, then 71 / 2.5 = 28.4 dp.
                    float r = 50 + progress * 0.7f;
                    freezeTouchView.setRadius(ScreenUtil.dpToPx((int) r / 2.5f));
                }
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                freezeTouchView.showBrush = false;
                freezeTouchView.invalidate();
            }
        });
    }

    /**
     * Button state follows the mesh's undo and redo stacks; switchTab calls this at its end.
     */
    private void refreshUndoState() {
        freezeTouchView.refresh();
        setUndoEnabled(meshView.undoStack.size() > 0);
        setRedoEnabled(meshView.redoStack.size() > 0);
    }


    /**
     * True when any undo entry was recorded while the freeze mask had pixels.
     */
    public boolean hasFreezeHistory() {
        for (HistoryBean historyBean : meshView.undoStack) {
            if (historyBean.isHasFreeze()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only when the freeze mask is now empty. Freeze-tagged undo entries are dropped, the
     * redo stack is cleared if any such entry existed, the mesh vertices are restored, and the
     * main bar returns to 0.
     */
    public void removeFreezeHistory() {

        if (!freezeTouchView.hasPixels()) {
            if (hasFreezeHistory()) {
                meshView.redoStack.clear();
            }
            ArrayList<HistoryBean> undoStack = new ArrayList<>();
            for (HistoryBean historyBean : meshView.undoStack) {
                if (!historyBean.isHasFreeze()) {
                    undoStack.add(historyBean);
                }
            }
            // When entries were removed, vertices come from the original entry at the kept count.
            // For example, three entries with one frozen keep two, so the third original entry's
            // vertices are restored.
            if (meshView.undoStack.size() > undoStack.size()) {
                meshView.verts = meshView.undoStack.get(undoStack.size()).getVerts().clone();
                meshView.savedVerts = meshView.verts.clone();
            }
            meshView.undoStack = undoStack;
            mainSeekBar.setProgress(0);
            meshView.invalidate();
        }
        setUndoEnabled(meshView.undoStack.size() > 0);
        setRedoEnabled(meshView.redoStack.size() > 0);
    }


    public void selectFreezeMenu(int index) {
        // freezeIndex is inherited and drives how the freeze view treats touches.
        freezeIndex = index;
        for (int i = 0; i < freezeMenuList.size(); i++) {
            freezeMenuList.get(i).setSelected(freezeIndex == i);
        }
        // Auto and manual are one-shot actions: auto fills the whole mask then switches to erase,
        // and manual clears it then switches to paint. The recursion stops because indexes 0 and 1
        // do not recurse.
        if (index == 2) {
            freezeTouchView.fillAll();
            selectFreezeMenu(1);
        }
        if (index == 3) {
            freezeTouchView.clearAll();
            selectFreezeMenu(0);
        }
    }

    public void applyAdjustWeight(final float weight) {
        slimTouchView.setAdjustWeight(weight);
    }

    public void switchTab(int index) {
        // Leaving the freeze tab hands its preview to the slim touch view as the lock image and
        // prunes history if the mask was emptied.
        if (SlimActivity.currentTab == 2 && index != 2) {
            EventLogger.logConcatenated("BodyEdit", "bodyedit_waist_freeze");
            slimTouchView.setLockImg(freezeTouchView.getPreviewBitmap());
            removeFreezeHistory();
        }
        lastTab = SlimActivity.currentTab;
        SlimActivity.currentTab = index;
        // Checked before the selection loop below, so isSelected still reflects the previous tab
        // and re-tapping adjust does not repeat the tutorial.
        if (index == 1 && !mLlAdjust.isSelected()) {
            adjustMode = true;
            showTutorial(TutorialType.SLIM_RESHAPE.getType());
        }
        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).setSelected(index == i);
        }
        slimTouchView.invalidate();

        freezeTouchView.setVisibility(index == 2 ? View.VISIBLE : View.INVISIBLE);
        mRlFreezeEditView.setVisibility(index == 2 ? View.VISIBLE : View.INVISIBLE);

        mainSeekBar.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        mSbRadius.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);

        // 出现help
        help.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        adjustHelp.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);
        // The freeze indicator shows on the other tabs only when the mask has pixels.
        mCvFreezed.setVisibility(freezeTouchView.hasPixels() && index != 2 ? View.VISIBLE : View.INVISIBLE);
        mLlFreezeEditView.setVisibility(SlimActivity.currentTab == 2 ? View.VISIBLE : View.INVISIBLE);
        mLlEditView.setVisibility(SlimActivity.currentTab == 2 ? View.INVISIBLE : View.VISIBLE);
        if (SlimActivity.currentTab == 2) {
            // Counts freeze tab visits for the "free now" check in initViews7.
            int click = PerfectMePrefs.preferences.getInt("first_slim_reshape_click_tab", 0) + 1;
            PerfectMePrefs.editor.putInt("first_slim_reshape_click_tab", click).apply();
            showTutorial(TutorialType.SLIM_FREEZE.getType());
            logEvent("album_model_waistfreeze");
        }
        if (SlimActivity.currentTab == 0) {
            slimTouchView.resetDrag();
            showTutorial(TutorialType.SLIM.getType());
        }
        if (index == 1) {
            EventLogger.logResourceUse("album_model_waistreshape");
        }
        seekBar.setVisibility(index == 2 ? View.VISIBLE : View.INVISIBLE);
        magnifierView.setVisibility(index == 2 ? View.INVISIBLE : View.VISIBLE);
        doneButton.setVisibility(index == 2 ? View.INVISIBLE : View.VISIBLE);

        // leaving the adjust tab clears the adjust highlight
        if (index != 1) {
            slimTouchView.adjusting = false;
            slimTouchView.invalidate();
        }


        // post defers loadDefaultBitmap until after the current UI-thread message.
        meshView.post(meshView::loadDefaultBitmap);

        refreshUndoState();
    }
}
