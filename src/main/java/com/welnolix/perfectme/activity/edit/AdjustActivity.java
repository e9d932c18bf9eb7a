/*
 * Runs a body-edit screen with two modes held in editMode. In mode 0, AdjustTouchView edits a
 * TargetMeshView built from PageCache's backup bitmap, using the radius and weight sliders. In
 * mode 1, FreezeTouchView paints a freeze mask, and its preview bitmap is passed to the adjust
 * view as a lock image when the user leaves that mode. A second mesh view holds the unedited
 * backup image and is shown only while the compare button is held. The adjust view and the freeze
 * view each keep their own history behind separate undo/redo buttons. On done, the mesh bitmap is
 * written back to PageCache before checkSaveAndFinish is called.
 */
package com.welnolix.perfectme.activity.edit;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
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
import com.welnolix.perfectme.bean.AdjustHistoryBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;
import app.blur.FaceDetectState;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.PerfectMePrefs;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.CircleView;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.touch.AdjustTouchView;
import com.welnolix.perfectme.view.touch.FreezeTouchView;
import com.weltetec.moledetect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 加大/畸形
 */
public class AdjustActivity extends BasicsFreezeActivity {
    /**
     * Brush-size slider for freeze mode; initControls maps its 0-100 progress to a pixel radius
     * for freezeTouchView.
     */
    @BindView(R.id.seek_bar)
    BidirectionalSeekBar seekBar;
    @BindView(R.id.freeze_undo_redo)
    LinearLayout freezeUndoRedo;
    @BindView(R.id.ll_editView)
    LinearLayout mLlEditView;

    @BindView(R.id.freeze_touch_view)
    FreezeTouchView freezeTouchView;
    @BindView(R.id.ll_enhancer)
    LinearLayout mLlEnhancer;
    @BindView(R.id.rl_freeze)
    LinearLayout mRlFreeze;
    @BindView(R.id.cv_freezed)
    CircleView mCvFreezed;
    @BindView(R.id.iv_freeze_undo)
    ImageView mIvFreezeUndo;
    @BindView(R.id.iv_freeze_redo)
    ImageView mIvFreezeRedo;
    @BindView(R.id.tv_free_now)
    View mTvFreeNow;
    @BindView(R.id.iv_origin)
    ImageView mIvOrigin;
    /**
     * List order is iv_line1..iv_line4, and a view's position is the index passed to
     * selectFreezeMenu, where 2 fills the whole mask and 3 clears it.
     */
    @BindViews({R.id.iv_line1,
            R.id.iv_line2,
            R.id.iv_line3,
            R.id.iv_line4})
    List<View> freezeMenuList;

    /**
     * 0:加大/畸形
     * 1:冻结
     */
    public int editMode = 0;


    /**
     * Found with findViewById in initControls rather than bound by ButterKnife, so this stays null
     * until initControls runs.
     */
    private BidirectionalSeekBar weightSeekBar;
    private BidirectionalSeekBar radiusSeekBar;
    private AdjustTouchView adjustTouchView;
    private TargetMeshView targetMeshView;
    /**
     * Shows the unedited backup bitmap and stays invisible except while mIvOrigin is held down.
     */
    private TargetMeshView originMeshView2;
    @BindView(R.id.rl_freeze_menu)
    ConstraintLayout freezeSubMenu;

    @Override
    public void clickCancel() {
        super.clickCancel();
    }

    /**
     * Each field is null-checked because a destroy that happens before initControls finishes
     * leaves these views unset.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (freezeTouchView != null) {
            freezeTouchView.release();
        }
        if (targetMeshView != null) {
            targetMeshView.recycleBitmaps();
        }
        if (originMeshView2 != null) {
            originMeshView2.recycleBitmaps();
        }
    }

    @Override
    protected void clickUndo() {
        // Undo and redo receive whether the freeze mask has pixels. Afterwards the original-image
        // mesh copies the target's scale and offsets so both show the same framing when compared.
        if (adjustTouchView.canUndo()) {
            adjustTouchView.undo(freezeTouchView.hasPixels());
            originMeshView2.resetTransform(targetMeshView.scale, targetMeshView.offsetX, targetMeshView.offsetY);
        }
    }


    @Override
    protected void clickRedo() {
        if (adjustTouchView.canRedo()) {
            adjustTouchView.redo(freezeTouchView.hasPixels());
            originMeshView2.resetTransform(targetMeshView.scale, targetMeshView.offsetX, targetMeshView.offsetY);
        }
    }

    @Override
    protected void clickBack() {
        EventLogger.logResourceUse("boob&butt_back");
    }

    @Override
    protected void clickDone() {
        EventLogger.logConcatenated("BodyEdit", "Boob&Butt_done");
        // Slot 44 matches the id passed to addSaveBean below.
        PageCache.getInstance().stepCounts[44] = 1;
        //返回时将scale归一
        targetMeshView.translate(0, 0);
        targetMeshView.setScale2(1);
        logEvent("album_model_boob_done");
        // With no vertices the method returns before anything is cached or saved. The done events
        // above are still logged, and checkSaveAndFinish is not reached.
        if (targetMeshView.verts == null) {
            return;
        }
        addSaveBean(null, 44);
        initUnlockTitles();
        // The bitmap is read only after the translate and setScale2 calls above have reset the
        // view transform.
        Bitmap bitmap = targetMeshView.getMeshBitmap(true);

        //缓存更新
        PageCache.getInstance().updateBitmap(bitmap, true);

        // Cached face results are dropped once the cached bitmap has been replaced.
        FaceDetectState.getInstance().setFaces(null);
        //无历史记录不统计
        if (adjustTouchView.undoStack.size() > 0) EventLogger.logResourceUse("Boob&Butt_done");
        checkSaveAndFinish();
        // The types built here are passed to markUnlocked after the save check has been started.
        markUnlocked(buildActiveTypes());
        // The freeze events and the ADJUST_FREEZE save flag are set only when the freeze view's
        // undo list holds at least one entry.
        if (freezeTouchView.undoList.size() > 0) {
            logEvent("album_model_boobfreeze_done");
            EventLogger.logResourceUse("boobbutt_freeze_done");
            SaveEvent.ADJUST_FREEZE.setSave(true);
        }
    }


    @Override
    public void refreshUnlockState() {
        checkUnlockPath("com.welnolix.perfectme.freeze");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and ButterKnife binds before super.onCreate, so any use of the bound
        // views during the base class's onCreate sees them set.
        setContentView(R.layout.activity_adjust);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        bindViews();
        initControls();
        EventLogger.logRaw("save_page", "BodyEdit_Boob&Butt");
        logEvent("album_model_boob");
    }

    /**
     * 构造当前使用的类型列表。
     */
    private List<String> buildActiveTypes() {
        List<String> active = new ArrayList<>();
        if (freezeTouchView.hasPixels() || (!TextUtils.isEmpty(CollegeActivity.lastTutorialType)
                && CollegeActivity.lastTutorialType.equals(TutorialType.SEXY_FREEZE.getType()))) {
            active.add(TutorialType.SEXY_FREEZE.getType());
        }
        active.add(TutorialType.SEXY.getType());
        return active;
    }

    private void initOriginMesh() {
        originMeshView2 = findViewById(R.id.mesh_origin2);
        originMeshView2.setSourceBitmap(PageCache.getInstance().getBackupBitmap());
        adjustTouchView.setOriginTargetMeshView(originMeshView2);
        originMeshView2.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initControls() {
        //美体-加大/畸形-滑动条上方
        radiusSeekBar = findViewById(R.id.radius_seekBar);
        originMeshView2 = findViewById(R.id.mesh_origin2);
        mCvFreezed.setColor(Color.parseColor("#ff3c7c"));
        // The "free now" badge shows only while the stored count of freeze-mode exits is below 5
        // and the freeze SKU is still locked. With a count of 4 it shows; after the fifth exit,
        // switchEditMode stores 5 and it is hidden on the next launch.
        mTvFreeNow.setVisibility((PerfectMePrefs.preferences.getInt("first_adjust_freeze_click_tab", 0) < 5) && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.freeze") ? View.VISIBLE : View.GONE);


        radiusSeekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar bidirectionalSeekBar, int progress, boolean isUserTouch) {
                if (isUserTouch) {
                    //0-100映射为0.0-1.0
                    adjustTouchView.setRadius(progress / 100f);
                }
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar bidirectionalSeekBar) {

            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bidirectionalSeekBar) {
            }
        });

        //美体-加大/畸形-滑动条下方
        weightSeekBar = findViewById(R.id.weight_seekBar);
        weightSeekBar.setProgress(0);
        weightSeekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar bidirectionalSeekBar, int progress, boolean isUserTouch) {
                if (isUserTouch) {
                    // Only user drags are forwarded, so progress 40 sets a weight of 0.4.
                    adjustTouchView.setWeight(progress / 100f);
                }
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar bidirectionalSeekBar) {
                // Runs only when both mesh views exist. It hides the mesh view for the duration of
                // the drag; showMeshView in onTouchEnd brings it back.
                if (!(targetMeshView == null || originMeshView2 == null)) {
                    hideMeshView();
                    // If the mesh changed and there is either a pending record or no history yet,
                    // the pending record is pushed, state is saved, a vertex snapshot is cloned
                    // into both views, and a marker entry is pushed. Otherwise only a plain null
                    // entry is pushed.
                    if (adjustTouchView.isChanged() && (adjustTouchView.pendingHistory != null || adjustTouchView.undoStack.size() == 0)) {
                        adjustTouchView.pushHistory(adjustTouchView.pendingHistory, false, freezeTouchView.hasPixels());
                        adjustTouchView.saveState();
                        adjustTouchView.savedVerts = targetMeshView.verts.clone();
                        targetMeshView.savedVerts = targetMeshView.verts.clone();
                        adjustTouchView.pushHistory(null, true, freezeTouchView.hasPixels());
                    } else {
                        adjustTouchView.pushHistory(null, false, freezeTouchView.hasPixels());
                    }
                    // The adjust view is unlocked after every drag start on this slider, whichever
                    // branch ran.
                    adjustTouchView.locked = false;
                }

            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bidirectionalSeekBar) {
                showMeshView();
                // A pending history record is built only once a vertex snapshot exists. It uses
                // its own clone of the snapshot plus the current radius, start point, weight and
                // mesh transform.
                if (adjustTouchView.savedVerts != null) {
                    adjustTouchView.pendingHistory = new AdjustHistoryBean(adjustTouchView.savedVerts.clone()
                            , adjustTouchView.radius
                            , new PointF(adjustTouchView.startX, adjustTouchView.startY)
                            , adjustTouchView.weight
                            , targetMeshView.scale
                            , targetMeshView.offsetX
                            , targetMeshView.offsetY
                            , false
                            , freezeTouchView.hasPixels());
                    // The record is marked useful only if the undo stack already has entries.
                    adjustTouchView.pendingHistory.setUseful(adjustTouchView.undoStack.size() > 0);
                }

            }

        });

        // The default brush progress of 30 maps to 50 + 21 = 71, then 71 / 2.5 = 28.4 dp, which is
        // converted to pixels.
        seekBar.setProgress(30);
        seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar bidirectionalSeekBar, int progress, boolean isUserTouch) {
                if (isUserTouch) {
                    freezeTouchView.showBrush = true;
                    //map 50-120
                    int realDensity = (int) (50 + progress * 0.7f);
                    freezeTouchView.setRadius(DensityUtil.toPx(realDensity / 2.5f));
                }
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar bidirectionalSeekBar) {

            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bidirectionalSeekBar) {
                // The brush preview is turned off when the drag ends, and invalidate redraws the
                // view without it.
                freezeTouchView.showBrush = false;
                freezeTouchView.invalidate();
            }
        });


        targetMeshView = findViewById(R.id.mesh_convex_deformed);
        targetMeshView.setSourceBitmap(PageCache.getInstance().getBackupBitmap());
        //加大/畸形模块
        adjustTouchView = findViewById(R.id.deformed_touch_view);
        adjustTouchView.bind(this, targetMeshView, weightSeekBar);
        initOriginMesh();

        // Setup is delayed by one second so it reads the adjust view's size after layout; before
        // layout both width and height would be 0.
        freezeTouchView.postDelayed(() -> {
            freezeTouchView.setup(this, adjustTouchView.getWidth(), adjustTouchView.getHeight());
        }, 1000);
        freezeTouchView.setTargetMeshView(targetMeshView);
        freezeTouchView.setOriginTargetMeshView(originMeshView2);
        //初始化为加大/畸形
        switchEditMode(0);

        //冻结模块
        //冻结-上方菜单
        selectFreezeMenu(0);
        for (int i = 0; i < freezeMenuList.size(); i++) {
            int finalI = i;
            // finalI is copied per iteration because the lambda can only capture an effectively
            // final value.
            freezeMenuList.get(i).setOnClickListener(v -> selectFreezeMenu(finalI));
        }
        mIvOrigin.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!(originMeshView2 == null || targetMeshView == null)) {
                    // Pressing swaps in the original image by hiding both editing layers.
                    // Releasing restores the layers that belong to the current mode.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        originMeshView2.setVisibility(View.VISIBLE);
                        adjustTouchView.setVisibility(View.INVISIBLE);
                        targetMeshView.setVisibility(View.GONE);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        originMeshView2.setVisibility(View.INVISIBLE);
                        if (editMode == 0) {
                            adjustTouchView.setVisibility(View.VISIBLE);
                            targetMeshView.setVisibility(View.VISIBLE);
                        } else {
                            targetMeshView.setVisibility(View.VISIBLE);
                            freezeTouchView.setVisibility(View.VISIBLE);

                        }
                    }
                }
                // The touch is always consumed so that this view keeps receiving the later
                // ACTION_UP.
                return true;
            }
        });
    }


    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.SEXY.getType());
        showCollegeEntry(TutorialType.SEXY.getType(), null);
    }

    public void setSeekProgress(int step) {
        // This changes only the radius slider's position; its listener forwards values to
        // adjustTouchView only for changes flagged as user touches.
        radiusSeekBar.setProgress(step);
    }

    @OnClick(R.id.ll_enhancer)
    public void clickEnhancer() {
        switchEditMode(0);
    }

    @OnClick(R.id.rl_freeze)
    public void clickFreeze() {
        switchEditMode(1);
    }

    @OnClick(R.id.iv_back)
    public void clickFreezeBack() {
        switchEditMode(0);
    }

    @OnClick(R.id.iv_freeze_undo)
    public void clickFreezeUndo() {
        freezeTouchView.undo();
    }

    @OnClick(R.id.iv_freeze_redo)
    public void clickFreezeRedo() {
        freezeTouchView.redo();
    }

    @OnClick(R.id.iv_help)
    public void clickHelp() {
        EventLogger.logResourceUse("Boob&Butt_tutorial");
        CollegeActivity.openFromSetting(this, TutorialType.SEXY.getType());
    }

    @OnClick(R.id.iv_freeze_help)
    public void clickFreezeHelp() {
        EventLogger.logResourceUse("Boob&boobbutt_freeze_tutorial");
        CollegeActivity.openFromSetting(this, TutorialType.SEXY_FREEZE.getType());
    }

    /**
     * Index 2 and index 3 each recurse once, into 1 and 0 respectively, and those indices do not
     * recurse again. For example, index 3 clears the mask and then leaves index 0 selected.
     */
    public void selectFreezeMenu(int index) {
        freezeIndex = index;
        for (int i = 0; i < freezeMenuList.size(); i++) {
            freezeMenuList.get(i).setSelected(freezeIndex == i);
        }
        if (index == 2) {
            freezeTouchView.fillAll();
            //自动回到笔刷
            selectFreezeMenu(1);
        }
        if (index == 3) {
            freezeTouchView.clearAll();
            selectFreezeMenu(0);
        }
    }


    public void switchEditMode(int mode) {

        // This runs only when actually leaving freeze mode, so re-selecting mode 1 while already
        // in it neither logs nor increments the counter.
        if (editMode == 1 && mode != 1) {
            logEvent("album_model_boobfreeze");
            EventLogger.logConcatenated("BodyEdit", "bodyedit_waist_freeze");
            //退出冻结
            adjustTouchView.setLockImg(freezeTouchView.getPreviewBitmap());
            //刷新冻结进入次数
            int count = PerfectMePrefs.preferences.getInt("first_adjust_freeze_click_tab", 0) + 1;
            PerfectMePrefs.editor.putInt("first_adjust_freeze_click_tab", count).apply();
        }
        editMode = mode;
        if (collegeEntryView != null) {
            // The tutorial entry is hidden in freeze mode and shown in adjust mode.
            collegeEntryView.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
        }
        adjustTouchView.invalidate();
        mLlEnhancer.setSelected(mode == 0);
        mRlFreeze.setSelected(mode == 1);
        // The freeze indicator shows only outside freeze mode and only when the mask has pixels.
        mCvFreezed.setVisibility(freezeTouchView.hasPixels() && mode != 1 ? View.VISIBLE : View.GONE);
        adjustTouchView.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        freezeTouchView.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        mLlEditView.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the freeze menu's layout space reserved in mode 0.
        freezeSubMenu.setVisibility(mode == 1 ? View.VISIBLE : View.INVISIBLE);
        freezeUndoRedo.setVisibility(mode == 1 ? View.VISIBLE : View.INVISIBLE);
        if (mode == 1) {
            showTutorial(TutorialType.SEXY_FREEZE.getType());
            EventLogger.logResourceUse("boobbutt_freeze");
        }
        // restoreVerts runs on every switch into mode 0, including the first call from
        // initControls.
        if (editMode == 0) {
            adjustTouchView.restoreVerts();
        }
        refreshHistoryButtons();
    }

    private void refreshHistoryButtons() {
        freezeTouchView.updateButtons();
        // Undo and redo are enabled based on the adjust history.
        setUndoEnabled(adjustTouchView.canUndo());
        setRedoEnabled(adjustTouchView.canRedo());
    }


    @Override
    public void prepareUpgrade() {

    }

    @Override
    public void setFreezeUndoEnabled(boolean enable) {
        // Disabling only dims the icon to half opacity; the click handler is still attached.
        mIvFreezeUndo.setAlpha(enable ? 1f : 0.5f);
    }

    @Override
    public void setFreezeRedoEnabled(boolean enable) {
        mIvFreezeRedo.setAlpha(enable ? 1f : 0.5f);
    }
}
