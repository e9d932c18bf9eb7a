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
import com.welnolix.perfectme.data.MeshDataManager;
import com.welnolix.perfectme.data.PurchaseChecker;
import com.welnolix.perfectme.feature.AdjustFeature;
import com.welnolix.perfectme.feature.EditType;
import com.welnolix.perfectme.export.ExportManager;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.PrefsUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.CircleView;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.mesh.gl.GLMeshView;
import com.welnolix.perfectme.view.texture.MeshTextureView;
import com.welnolix.perfectme.view.touch.AdjustTouchView;
import com.welnolix.perfectme.view.touch.FreezeTouchView;

import analytics.stat.event.StatService;

import java.util.ArrayList;
import java.util.List;

/**
 * Editing page with two modes: editMode 0 reshapes the mesh through the touch view, and editMode 1
 * paints freeze regions that the reshaping must leave alone.
 */
public class GLAdjustActivity extends GLMeshEditActivity {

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
     * 0 means enhancer (reshape) mode and 1 means freeze mode. Other values are never set by the
     * shown code.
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
        // The layout is set and bound before super.onCreate, so the bound fields already exist
        // when the base class initialises.
        setContentView(R.layout.activity_gladjust);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        initViews();

        StatService.trackPageEvent("save_page", "BodyEdit_Boob&Butt");

        logEvent("album_model_boob");
    }

    /**
     * The freeze, mesh and origin views are released after the base teardown. Each one is
     * null-checked because onCreate may not have reached initViews.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (freezeTouchView != null) {
            freezeTouchView.release();
        }
        if (meshView != null) {
            meshView.release();
        }
        if (originMeshView != null) {
            originMeshView.release();
        }
    }

    @Override
    public void onTextureLoaded() {
        bindTextureView(textureView);
    }

    @Override
    protected void applyDefaultEditType() {
        checkTutorial(EditType.SEXY.getType());
        setEditType(EditType.SEXY.getType());
    }

    @Override
    public void onEditStarted() {

    }

    @Override
    public void onEditCompleted() {

    }

    /**
     * While the original is previewed, only the untouched origin mesh is shown. The mesh view is
     * GONE rather than INVISIBLE, so it drops out of layout.
     */
    @Override
    public void showOriginalPreview() {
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
        StatService.trackEvent("Boob&boobbutt_freeze_tutorial");
        CollegeActivity.openFromSetting(this, EditType.SEXY_FREEZE.getType());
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
        StatService.trackEvent("Boob&Butt_tutorial");
        CollegeActivity.openFromSetting(this, EditType.SEXY.getType());
    }

    @Override
    public void clickBack() {
        StatService.trackEvent("boob&butt_back");

    }

    /**
     * After undo or redo, the origin mesh copies the edited mesh's pan and zoom, so toggling the
     * preview shows the same framing.
     */
    @Override
    protected void clickRedo() {
        if (touchView.canRedo()) {
            // The freeze state is passed along so the replayed step respects the currently frozen
            // regions.
            touchView.redo(freezeTouchView.hasFreeze());
            originMeshView.setTransform(meshView.translateX, meshView.translateY, meshView.scale);
        }
    }

    @Override
    protected void clickUndo() {
        if (touchView.canUndo()) {
            touchView.undo(freezeTouchView.hasFreeze());
            originMeshView.setTransform(meshView.translateX, meshView.translateY, meshView.scale);
        }
    }

    @Override
    public void clickDone() {
        StatService.trackCategoryEvent("BodyEdit", "Boob&Butt_done");

        // Flag slot 44 marks this page as edited. The same 44 is passed to saveEdit below.
        MeshDataManager.getInstance().editedFlags[44] = 1;

        logEvent("album_model_boob_done");
        // If no vertices exist yet, the mesh never initialised. Nothing is exported, although the
        // done events above are already logged.
        if (meshView.verts == null) {
            return;
        }

        if (touchView.undoList.size() > 0) {
            StatService.trackEvent("Boob&Butt_done");
        }
        if (freezeTouchView.pathList.size() > 0) {
            logEvent("album_model_boobfreeze_done");
            StatService.trackEvent("boobbutt_freeze_done");
            AdjustFeature.ADJUST_FREEZE.setSave(true);
        }
        // The view transform is reset to identity before the export vertices are read, so they do
        // not include the user's pan and zoom.
        meshView.setDraw(null);
        meshView.setTranslation(0, 0);
        meshView.setScale(1);
        float[] vertsExport = meshView.getExportVerts();
        textureView.setVertsExport(vertsExport);

        ExportManager.getInstance().setItems((List) null);


        saveEdit(textureView, null, new ArrayList<>(),
                44, getEditTypes());
    }

    private void initViews() {
        mCvFreezed.setColor(Color.parseColor("#ff3c7c"));
        // The free-now badge shows only while the freeze tab has been left fewer than 5 times and
        // the freeze item is unpurchased. switchEditMode increments the counter.
        mTvFreeNow.setVisibility(PrefsUtil.sharedPreferences.getInt("first_adjust_freeze_click_tab", 0) < 5
                && !PurchaseChecker.isPurchased("com.welnolix.perfectme.freeze") ? View.VISIBLE : View.GONE);

        BidirectionalSeekBar weightBar = findViewById(R.id.weight_bar);
        weightBar.setProgress(0);
        weightBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchEnd(BidirectionalSeekBar bar) {
                touchView.setVisibility(View.VISIBLE);
                if (touchView.lastVerts != null) {
                    // The vertices are cloned so later drags do not mutate the stored snapshot.
                    touchView.pendingHistory = new AdjustHistoryBean(touchView.lastVerts.clone(), touchView.radius,
                            new PointF(touchView.centerX, touchView.centerY), touchView.mode,
                            meshView.translateX, meshView.translateY,
                            meshView.scale, false, freezeTouchView.hasFreeze());
                    touchView.pendingHistory.setUseful(touchView.undoList.size() > 0);
                }
            }

            // A new drag first closes out the previous one. A pending entry is committed, and the
            // current vertices become the new baseline for both the touch view and the mesh.
            @Override
            public void onTouchStart(BidirectionalSeekBar bar) {
                if (meshView == null || originMeshView == null) {
                    return;
                }
                if (touchView.isChanged()) {
                    if (touchView.pendingHistory == null && touchView.undoList.size() != 0) {
                        touchView.addHistory(null, false, freezeTouchView.hasFreeze());
                    } else {
                        touchView.addHistory(touchView.pendingHistory, false, freezeTouchView.hasFreeze());
                        touchView.commitHistory();
                        touchView.lastVerts = meshView.verts.clone();
                        meshView.savedVerts = meshView.verts.clone();
                        touchView.addHistory(null, true,
                                freezeTouchView.hasFreeze());
                    }
                } else {
                    touchView.addHistory(null, false,
                            freezeTouchView.hasFreeze());
                }
                touchView.isAdjusting = false;
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is scaled to weight by dividing by 100. For example, 50 gives 0.5.
                    // Programmatic updates are ignored so they cannot feed back.
                    touchView.setWeight(progress / 100f);
                }
            }
        });

        seekBar.setProgress(30);
        seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchEnd(BidirectionalSeekBar bar) {
                freezeTouchView.showRadius = false;
                freezeTouchView.invalidate();
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar bar) {

            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    freezeTouchView.showRadius = true;
                    // Brush diameter maps to dp as (progress*0.7+50)/2.5, with the integer cast
                    // applied before the division. For example, progress 30 gives int 71, then
                    // 28.4 dp. The initial 30 therefore yields about 28 dp.
                    freezeTouchView.setRadius(DensityUtil.dpToPx((int) (progress * 0.7f + 50) / 2.5f));
                }
            }
        });

        meshView = findViewById(R.id.mesh_view);
        meshView.setImage(MeshDataManager.getInstance().getImage());
        meshView.setDraw(textureView);

        touchView = findViewById(R.id.touch_view);
        touchView.setup(meshView, weightBar);

        initOriginMesh();

        // The freeze view is initialised after a 1 s delay, so the touch view's size is measured
        // first. Width and height read earlier would be 0.
        freezeTouchView.postDelayed(() -> freezeTouchView.init(new TouchInitCallback(this),
                touchView.getWidth(), touchView.getHeight()), 1000);
        freezeTouchView.setTargetMeshView(meshView);
        freezeTouchView.setOriginTargetMeshView(originMeshView);

        // The freeze menu is selected after switchEditMode, so the freeze view and menu list are
        // set up first.
        switchEditMode(0);
        selectFreezeMenu(0);

        for (int i = 0; i < freezeMenuList.size(); i++) {
            int index = i;
            freezeMenuList.get(i).setOnClickListener(v -> {
                selectFreezeMenu(index);
            });
        }
    }

    private void initOriginMesh() {
        originMeshView = findViewById(R.id.pic_origin);
        originMeshView.setImage(MeshDataManager.getInstance().getImage());
        touchView.setOriginTargetMeshView(originMeshView);
        originMeshView.setVisibility(View.INVISIBLE);
    }

    /**
     * Index 0 is freeze, 1 is unfreeze, 2 is fill and 3 is clear, following the order of
     * freezeMenuList. Fill and clear are one-shot actions that recurse once into a brush item.
     */
    public void selectFreezeMenu(int menu) {
        selectedMenu = menu;
        for (int i = 0; i < freezeMenuList.size(); i++) {
            freezeMenuList.get(i).setSelected(selectedMenu == i);
        }
        // "fill" switches to unfreeze, "clear" switches back to freeze
        if (menu == 2) {
            freezeTouchView.fill();
            selectFreezeMenu(1);
        }
        if (menu == 3) {
            freezeTouchView.clear();
            selectFreezeMenu(0);
        }
    }


    public void switchEditMode(int type) {
        // Leaving freeze mode hands the painted lock image to the touch view, so reshaping skips
        // frozen areas. The same branch counts the exit for the free-now badge.
        if (editMode == 1 && type != 1) {
            logEvent("album_model_boobfreeze");
            StatService.trackCategoryEvent("BodyEdit", "bodyedit_waist_freeze");
            touchView.setLockImg(freezeTouchView.getLockImage());
            int click = PrefsUtil.sharedPreferences.getInt("first_adjust_freeze_click_tab", 0) + 1;
            PrefsUtil.editor.putInt("first_adjust_freeze_click_tab", click).apply();
        }
        editMode = type;

        if (compareView != null) {
            compareView.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        }
        touchView.invalidate();

        mLlEnhancer.setSelected(type == 0);
        mRlFreeze.setSelected(type == 1);
        // The red dot shows outside freeze mode only, and only when a freeze region exists.
        mCvFreezed.setVisibility(freezeTouchView.hasFreeze() && type != 1 ? View.VISIBLE : View.GONE);

        touchView.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        freezeTouchView.setVisibility(type == 1 ? View.VISIBLE : View.GONE);

        mLlEditView.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        freezeSubMenu.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);
        freezeUndoRedo.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);

        if (type == 1) {
            checkTutorial(EditType.SEXY_FREEZE.getType());
            StatService.trackEvent("boobbutt_freeze");
        }
        if (editMode == 0) {
            touchView.refreshState();
        }
        refreshUndoState();
    }

    public void setUndoEnabled(boolean enable) {
        mIvFreezeUndo.setEnabled(enable);
    }

    public void setRedoEnabled(boolean enable) {
        mIvFreezeRedo.setEnabled(enable);
    }

    /**
     * Edit types recorded for this page, freeze first when it is used
     */
    private List<String> getEditTypes() {
        List<String> edits = new ArrayList<>();
        if (freezeTouchView.hasFreeze() || (!TextUtils.isEmpty(CollegeActivity.lastType) && CollegeActivity.lastType.equals(EditType.SEXY_FREEZE.getType()))) {
            edits.add(EditType.SEXY_FREEZE.getType());
        }
        edits.add(EditType.SEXY.getType());
        return edits;
    }

    private void refreshUndoState() {
        freezeTouchView.refreshUndoRedo();
        updateUndoButton(touchView.undoList.size() > 0);
        updateRedoButton(touchView.redoList.size() > 0);
    }

}
