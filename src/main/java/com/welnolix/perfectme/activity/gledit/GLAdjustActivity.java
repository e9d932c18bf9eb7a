/*
 * Hosts a mesh-warp editing screen with two modes: mode 0 lets the user drag the image mesh
 * through AdjustTouchView with a weight slider, and mode 1 lets the user paint freeze areas on
 * FreezeTouchView with a brush-size slider. onCreate binds views and runs the superclass setup.
 * initViews then wires both sliders, the GL mesh view, a hidden origin mesh view used for the
 * before/after preview, and the freeze tool menu. switchEditMode toggles which touch view and
 * toolbars are visible, and on leaving freeze mode hands the freeze preview bitmap to the touch
 * view through setLockImg. clickDone resets the mesh transform, exports its vertices to the
 * texture view and passes control to checkProAccess.
 */
package com.welnolix.perfectme.activity.gledit;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.R;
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
import com.welnolix.perfectme.view.mesh.gl.GLMeshView;
import com.welnolix.perfectme.view.texture.MeshTextureView;
import com.welnolix.perfectme.view.touch.AdjustTouchView;
import com.welnolix.perfectme.view.touch.FreezeTouchView;

import analytics.events.EventLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements FreezeTouchView.Host, so the freeze view can read the active tool through
 * getFreezeIndex and drive the freeze undo/redo buttons through the two enable setters.
 */
public class GLAdjustActivity extends GLMeshEditActivity implements FreezeTouchView.Host {

    @BindView(R.id.seek_bar)
    BidirectionalSeekBar seekBar;
    @BindViews({R.id.ll_sub_freeze, R.id.ll_unfreeze, R.id.ll_fill, R.id.ll_clear})
    List<View> freezeMenuList;
    @BindView(R.id.ll_freeze_edit_view)
    LinearLayout freezeUndoRedo;

    @BindView(R.id.ll_edit_view)
    LinearLayout mLlEditView;

    @BindView(R.id.ll_enhancer)
    LinearLayout mLlEnhancer;
    @BindView(R.id.ll_freeze)
    LinearLayout mRlFreeze;
    @BindView(R.id.cv_red)
    CircleView mCvFreezed;


    @BindView(R.id.freeze_touch_view)
    FreezeTouchView freezeTouchView;

    private AdjustTouchView touchView;

    /**
     * Index into freezeMenuList of the active freeze tool; selectFreezeMenu only leaves it at 0 or
     * 1, because choosing 2 or 3 runs an action and then reselects 1 or 0.
     */
    int selectedMenu;

    @BindView(R.id.iv_freeze_undo)
    ImageView mIvFreezeUndo;
    @BindView(R.id.iv_freeze_redo)
    ImageView mIvFreezeRedo;
    @BindView(R.id.free_now)
    View mTvFreeNow;
    @BindView(R.id.bottom_bar_sub)
    ConstraintLayout freezeSubMenu;

    /**
     * 0 is mesh adjust mode and 1 is freeze painting mode; switchEditMode compares the old value
     * against the requested one before overwriting it.
     */
    public int editMode = 0;

    @BindView(R.id.texture_view)
    MeshTextureView textureView;
    private GLMeshView meshView;
    private TargetMeshView originMeshView;

    @Override
    public void unlockFreeze() {
        purchase("com.welnolix.perfectme.freeze");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the fields are bound before super.onCreate, so the bound views
        // already exist when the superclass setup runs.
        setContentView(R.layout.activity_gladjust);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        initViews();

        EventLogger.logRaw("save_page", "BodyEdit_Boob&Butt");

        logEvent("album_model_boob");
    }

    @Override
    protected void onDestroy() {
        // The null checks cover a teardown before initViews has assigned the mesh views or before
        // binding has filled freezeTouchView.
        super.onDestroy();
        if (freezeTouchView != null) {
            freezeTouchView.release();
        }
        if (meshView != null) {
            meshView.recycleBitmaps();
        }
        if (originMeshView != null) {
            originMeshView.recycleBitmaps();
        }
    }

    @Override
    public void onTextureLoaded() {
        bindTextureView(textureView);
    }

    @Override
    protected void applyDefaultEditType() {
        checkTutorial(TutorialType.SEXY.getType());
        setEditType(TutorialType.SEXY.getType());
    }

    @Override
    public void onEditStarted() {

    }

    @Override
    public void onEditCompleted() {

    }

    @Override
    public void showOriginalPreview() {
        // Shows only originMeshView; undo and redo keep its scale and offsets matched to meshView,
        // so the before image lines up with the edited one.
        touchView.setVisibility(View.INVISIBLE);
        meshView.setVisibility(View.GONE);
        textureView.setVisibility(View.INVISIBLE);
        originMeshView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEditedPreview() {
        touchView.setVisibility(View.VISIBLE);
        meshView.setVisibility(View.VISIBLE);
        originMeshView.setVisibility(View.INVISIBLE);
        textureView.setVisibility(View.VISIBLE);
    }

    // menu
    @OnClick(R.id.ll_enhancer)
    public void clickEnhancer() {
        switchEditMode(0);
    }

    @OnClick(R.id.ll_freeze)
    public void clickFreeze() {
        switchEditMode(1);
    }

    @OnClick(R.id.iv_freeze_help)
    public void clickFreezeHelp() {
        EventLogger.logResourceUse("Boob&boobbutt_freeze_tutorial");
        CollegeActivity.openFromSetting(this, TutorialType.SEXY_FREEZE.getType());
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

    @Override
    public void clickBack() {
        EventLogger.logResourceUse("boob&butt_back");

    }

    @Override
    protected void clickRedo() {
        // After a mesh history step, the origin view is reset to the edited mesh's current scale
        // and offsets so the preview stays aligned.
        if (touchView.canRedo()) {
            touchView.redo(freezeTouchView.hasPixels());
            originMeshView.resetTransform(meshView.scale, meshView.offsetX, meshView.offsetY);
        }
    }

    @Override
    protected void clickUndo() {
        if (touchView.canUndo()) {
            touchView.undo(freezeTouchView.hasPixels());
            originMeshView.resetTransform(meshView.scale, meshView.offsetX, meshView.offsetY);
        }
    }

    @Override
    public void clickDone() {
        EventLogger.logConcatenated("BodyEdit", "Boob&Butt_done");

        // Marks slot 44 of the page step counts; the same 44 is passed to checkProAccess below.
        PageCache.getInstance().stepCounts[44] = 1;

        logEvent("album_model_boob_done");
        // Returns before export when the mesh has no vertices, though the done events above have
        // already been logged.
        if (meshView.verts == null) {
            return;
        }

        if (touchView.undoStack.size() > 0) {
            EventLogger.logResourceUse("Boob&Butt_done");
        }
        // A non-empty freeze undo list marks the freeze feature as used for saving.
        if (freezeTouchView.undoList.size() > 0) {
            logEvent("album_model_boobfreeze_done");
            EventLogger.logResourceUse("boobbutt_freeze_done");
            SaveEvent.ADJUST_FREEZE.setSave(true);
        }
        // Detaches the draw target and resets pan to 0,0 and zoom to 1 before the export vertices
        // are read.
        meshView.setDraw(null);
        meshView.setTranslation(0, 0);
        meshView.setScale(1);
        float[] vertsExport = meshView.getExportVerts();
        textureView.setVertsExport(vertsExport);

        FaceDetectState.getInstance().setFaces(null);


        checkProAccess(textureView, null, new ArrayList<>(),
                44, getEditTypes());
    }

    private void initViews() {
        mCvFreezed.setColor(Color.parseColor("#ff3c7c"));
        // The "free now" badge shows while the freeze-tab exit count kept by switchEditMode is
        // below 5 and the freeze SKU is locked. For example, after five exits from freeze mode the
        // count is 5, and the badge stays hidden the next time this runs.
        mTvFreeNow.setVisibility(PerfectMePrefs.preferences.getInt("first_adjust_freeze_click_tab", 0) < 5
                && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.freeze") ? View.VISIBLE : View.GONE);

        BidirectionalSeekBar weightBar = findViewById(R.id.weight_bar);
        weightBar.setProgress(0);
        // The weight slider also manages the mesh undo history around each drag of the bar.
        weightBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchEnd(BidirectionalSeekBar bar) {
                touchView.setVisibility(View.VISIBLE);
                // On release, and only if a vertex snapshot exists, a pending history entry is
                // built from that snapshot plus the brush radius, start point, weight and current
                // mesh transform. It counts as useful only when the undo stack already has
                // entries.
                if (touchView.savedVerts != null) {
                    touchView.pendingHistory = new AdjustHistoryBean(touchView.savedVerts.clone(), touchView.radius,
                            new PointF(touchView.startX, touchView.startY), touchView.weight,
                            meshView.scale, meshView.offsetX,
                            meshView.offsetY, false, freezeTouchView.hasPixels());
                    touchView.pendingHistory.setUseful(touchView.undoStack.size() > 0);
                }
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar bar) {
                // Ignores a touch that arrives before both mesh views are assigned.
                if (meshView == null || originMeshView == null) {
                    return;
                }
                // For a changed mesh with no pending entry but existing history, a plain entry is
                // pushed. Otherwise the pending entry is pushed, the current vertices become the
                // new baseline in both views, and a second entry with the true flag follows. An
                // unchanged mesh only gets a plain entry.
                if (touchView.isChanged()) {
                    if (touchView.pendingHistory == null && touchView.undoStack.size() != 0) {
                        touchView.pushHistory(null, false, freezeTouchView.hasPixels());
                    } else {
                        touchView.pushHistory(touchView.pendingHistory, false, freezeTouchView.hasPixels());
                        touchView.saveState();
                        touchView.savedVerts = meshView.verts.clone();
                        meshView.savedVerts = meshView.verts.clone();
                        touchView.pushHistory(null, true,
                                freezeTouchView.hasPixels());
                    }
                } else {
                    touchView.pushHistory(null, false,
                            freezeTouchView.hasPixels());
                }
                touchView.locked = false;
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress maps to weight by dividing by 100, so 30 becomes 0.3.
                    touchView.setWeight(progress / 100f);
                }
            }
        });

        // Brush size slider starts at 30; the brush preview is drawn only while the user drags it.
        seekBar.setProgress(30);
        seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchEnd(BidirectionalSeekBar bar) {
                freezeTouchView.showBrush = false;
                freezeTouchView.invalidate();
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar bar) {

            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    freezeTouchView.showBrush = true;
                    // The cast truncates progress*0.7+50 before dividing by 2.5 dp. For progress
                    // 30, that gives 21+50=71 and 71/2.5=28.4 dp; progress 0 gives 20 dp.
                    freezeTouchView.setRadius(DensityUtil.dpToPx((int) (progress * 0.7f + 50) / 2.5f));
                }
            }
        });

        meshView = findViewById(R.id.mesh_view);
        // Both mesh views load the PageCache backup bitmap; meshView draws through textureView
        // until clickDone detaches it.
        meshView.setImage(PageCache.getInstance().getBackupBitmap());
        meshView.setDraw(textureView);

        touchView = findViewById(R.id.touch_view);
        touchView.bind(null, meshView, weightBar);

        initOriginMesh();

        // touchView's width and height are read inside the callback 1000 ms later, after layout
        // has run; read here they would still be 0.
        freezeTouchView.postDelayed(() -> freezeTouchView.setup(this,
                touchView.getWidth(), touchView.getHeight()), 1000);
        freezeTouchView.setTargetMeshView(meshView);
        freezeTouchView.setOriginTargetMeshView(originMeshView);

        // Starts in adjust mode with the freeze tool (index 0) selected.
        switchEditMode(0);
        selectFreezeMenu(0);

        for (int i = 0; i < freezeMenuList.size(); i++) {
            // Copies the loop index into a local so each click lambda captures its own value.
            int index = i;
            freezeMenuList.get(i).setOnClickListener(v -> {
                selectFreezeMenu(index);
            });
        }
    }

    private void initOriginMesh() {
        originMeshView = findViewById(R.id.pic_origin);
        originMeshView.setImage(PageCache.getInstance().getBackupBitmap());
        touchView.setOriginTargetMeshView(originMeshView);
        // Stays hidden until showOriginalPreview makes it visible.
        originMeshView.setVisibility(View.INVISIBLE);
    }

    public void selectFreezeMenu(int menu) {
        selectedMenu = menu;
        for (int i = 0; i < freezeMenuList.size(); i++) {
            freezeMenuList.get(i).setSelected(selectedMenu == i);
        }
        // "fill" switches to unfreeze, "clear" switches back to freeze
        if (menu == 2) {
            // The recursive call redraws the selection highlight, so the fill and clear entries
            // never stay highlighted.
            freezeTouchView.fillAll();
            selectFreezeMenu(1);
        }
        if (menu == 3) {
            freezeTouchView.clearAll();
            selectFreezeMenu(0);
        }
    }


    public void switchEditMode(int type) {
        // Only a switch out of freeze mode records the exit, passes the freeze preview bitmap to
        // the touch view and bumps the counter that hides the badge in initViews. A 0 to 0 switch
        // does none of this.
        if (editMode == 1 && type != 1) {
            logEvent("album_model_boobfreeze");
            EventLogger.logConcatenated("BodyEdit", "bodyedit_waist_freeze");
            touchView.setLockImg(freezeTouchView.getPreviewBitmap());
            int click = PerfectMePrefs.preferences.getInt("first_adjust_freeze_click_tab", 0) + 1;
            PerfectMePrefs.editor.putInt("first_adjust_freeze_click_tab", click).apply();
        }
        editMode = type;

        // compareView comes from the superclass and may be null; it is hidden while painting
        // freeze areas.
        if (compareView != null) {
            compareView.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        }
        touchView.invalidate();

        mLlEnhancer.setSelected(type == 0);
        mRlFreeze.setSelected(type == 1);
        // The red dot signals that frozen pixels exist, and shows only outside freeze mode.
        mCvFreezed.setVisibility(freezeTouchView.hasPixels() && type != 1 ? View.VISIBLE : View.GONE);

        touchView.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        freezeTouchView.setVisibility(type == 1 ? View.VISIBLE : View.GONE);

        mLlEditView.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the freeze bars' layout space when they are hidden.
        freezeSubMenu.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);
        freezeUndoRedo.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);

        if (type == 1) {
            checkTutorial(TutorialType.SEXY_FREEZE.getType());
            EventLogger.logResourceUse("boobbutt_freeze");
        }
        if (editMode == 0) {
            // Returning to adjust mode restores the mesh vertices in the touch view.
            touchView.restoreVerts();
        }
        refreshUndoState();
    }

    @Override
    public int getFreezeIndex() {
        return selectedMenu;
    }

    @Override
    public void onFreezePainted() {
    }

    @Override
    public void setFreezeUndoEnabled(boolean enable) {
        mIvFreezeUndo.setEnabled(enable);
    }

    @Override
    public void setFreezeRedoEnabled(boolean enable) {
        mIvFreezeRedo.setEnabled(enable);
    }

    /**
     * Edit types recorded for this page, freeze first when it is used
     */
    private List<String> getEditTypes() {
        List<String> edits = new ArrayList<>();
        // Freeze is listed first when freeze pixels exist or the last opened tutorial was the
        // freeze one. TextUtils.isEmpty also covers a null type. SEXY is always added last.
        if (freezeTouchView.hasPixels() || (!TextUtils.isEmpty(CollegeActivity.lastTutorialType) && CollegeActivity.lastTutorialType.equals(TutorialType.SEXY_FREEZE.getType()))) {
            edits.add(TutorialType.SEXY_FREEZE.getType());
        }
        edits.add(TutorialType.SEXY.getType());
        return edits;
    }

    private void refreshUndoState() {
        // Freeze buttons refresh through the freeze view, while the main buttons follow the adjust
        // stacks: enabled exactly when the matching stack is non-empty.
        freezeTouchView.updateButtons();
        updateUndoButton(touchView.undoStack.size() > 0);
        updateRedoButton(touchView.redoStack.size() > 0);
    }

}
