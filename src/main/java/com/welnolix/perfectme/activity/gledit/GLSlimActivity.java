/*
 * Body-slimming screen over a GL texture view, with three tools: auto mode (tabs whose per-body
 * strength comes from binding.intensitySeekBar), manual mode (a slim handle view or a circle
 * reshape tool), and a mask brush panel shown in binding.toolContainer. Every control writes into
 * the shared mutable editState and sends it to the texture view through updateEditInfo.
 * pushHistory stores a copy of editState in undoStack. Undo and redo bring a stored snapshot back
 * through applyEditState, which reloads vertex bytes and mask files on a worker thread before
 * copying the snapshot in on the main thread. Mask PNGs, imported photos and vertex JSON are
 * written to slim_cache, which onDestroy deletes.
 */
package com.welnolix.perfectme.activity.gledit;

import app.beauty2.EditFeature;
import app.beauty2.TutorialType;
import app.brush.CircleTool;
import app.brush.MaskTool;
import crop.CropView;
import app.crop.TextDetectLayout;
import app.rentalio.MoleDetector;
import app.channel.VersionHolder;
import app.edit.ByteHolder;
import app.edit.EditSnapshot;
import app.edit.EffectRef;
import app.edit.NamePair;
import app.edit.ParamChannel;
import app.edit.SlimState;
import app.segment.BreastResult;
import app.storage2.DirectoryManager;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util2.FaceRectUtil;
import app.util6.Assertions;
import app.util7.DensityUtil;
import app.util6.FileUtils;
import app.util6.GeometryUtils;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;
import app.util7.ClickThrottle;
import body.shape.AutoTabBuilder;

import analytics.events.EventLogger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.StickerActivity;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.databinding.ActivityGlSlimBinding;
import com.welnolix.perfectme.dialog.IdentifyingOverlay;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.manager.BitmapCache;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLOperateView;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.plate.adapter.TabAdapter;
import com.welnolix.video.redact.info.MeldeVexRedactInfo;
import com.welnolix.video.view.MultiHumanMarkView;
import com.welnolix.video.view.operate.specific.Pos;
import com.welnolix.video.view.operate.specific.SlimOperateView;
import com.welnolix.video.view.operate.specific.SurfaceOperateView;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * videoWidth and videoHeight, written in initBodyDetect, are inherited from GLBasicsEditActivity,
 * as are the loading dialog and undo/redo button helpers used throughout.
 */
public class GLSlimActivity
        extends GLBasicsEditActivity {

    // binding & custom views
    ActivityGlSlimBinding binding;

    /**
     * Created lazily on the first toggleProgress(true). Cancelling it closes the whole activity.
     */
    private IdentifyingOverlay progressDialog;

    /**
     * Created lazily by getGuideView. It is visible only in auto mode while no body is detected,
     * and lets the user draw a region that reruns detection.
     */
    private CropView guideView;

    private TabAdapter tabAdapter;
    /**
     * Raw list of TabBean built by initTabs. findTabById falls back to its first entry, id 60,
     * when no id matches.
     */
    private List tabList;
    private MultiHumanMarkView humanMarkView;
    /**
     * Built from the edit config in onCreate. When isMale is true, init skips body detection and
     * hides the tab and menu views, restoreHistoryState leaves the mode alone, and getEditTag
     * returns "waist".
     */
    private AutoTabBuilder modeGate;

    /**
     * Set to true only by enableAutoMode and to false only by enableReshapeMode. isAutoMode and
     * isSlimMode are derived from it.
     */
    private boolean autoRunning;
    /**
     * True when showTutorial reported the freeze tutorial as shown. The cursor flash is then held
     * back until onTutorialClosed, which clears the flag.
     */
    private boolean pendingFreeze;

    /**
     * Mirrors whether editState.label is non-empty. It is kept in step only through setImagePath.
     */
    private boolean hasImagePath;

    //============== auto edit state ===================
    private TabBean selectedTab;

    // body detection
    private float[] bodyInfo;

    // edit state
    private HistoryStack undoStack;
    /**
     * Working state that every control mutates. undoStack holds copies of it, and applyEditState
     * copies a snapshot back into it.
     */
    private EditSnapshot editState;

    // views & controllers
    private SlimOperateView slimView;
    /**
     * Created lazily by getBrushController and released in onDestroy.
     */
    private MaskTool brushController;
    /**
     * Created lazily by getReshapeController. It becomes binding.operateView's touch operate only
     * while mode is 1.
     */
    private CircleTool reshapeController;
    /**
     * SlimState last written by captureOperateInfo. It is null after a handle gesture starts or a
     * snapshot is applied; syncSeekBar then shows 0, and resetPendingOperation appends a fresh
     * SlimState.
     */
    private SlimState pendingOp;

    /**
     * 0 selects the slim handle view and 1 the reshape circle. Only switchMode assigns it.
     */
    private int mode = 0;

    /**
     * initData runs first so that undoStack and editState exist before any listener registered in
     * setupControls, such as tabFilter, can read them.
     */
    private void init() {
        EventLogger.logEventPair("save_page", "图片_新瘦腰_进入");
        initData();
        setupControls();

        // The non-male path runs detection on the whole image (null region) and then opens reshape
        // mode once layout has run.
        if (!modeGate.isMale()) {
            beginFullBodyEdit();
            // Posted rather than called directly because addSlimView reads binding.textureView's width and
            // height, which are not known until layout has run.
            binding.textureView.post(this::enableReshapeMode);
        } else {
            hideToolbars();
        }
    }

    private void initData() {
        initHistoryState();
    }

    /**
     * The stack starts with an empty snapshot, so undo can always return to the untouched image.
     * editState is a separate instance from the pushed one.
     */
    private void initHistoryState() {
        undoStack = new HistoryStack();
        undoStack.push(new EditSnapshot());
        editState = new EditSnapshot();
    }

    private void setupControls() {
        showCollegeEntry(TutorialType.SLIM.getType(), null);

        binding.intensitySeekBar.setSeekBarListener(autoSeekListener);
        binding.strengthSeekBar.setSeekBarListener(strengthSeekListener);
        binding.operateView.setOperateViewListener(operateListener);

        binding.stateTagView.addFuncState("pro");
        setupTabs();
    }

    /**
     * The bar is made bidirectional at once. The rest is posted for the same layout reason as in
     * init: enableReshapeMode creates slimView, and afterwards the slim and shape tabs, body and
     * options tabs, menu, dividers and tab list are hidden, leaving only the slim handle controls.
     */
    private void hideToolbars() {
        binding.intensitySeekBar.setBidirectional(true);
        binding.textureView.post(() -> {
            enableReshapeMode();
            binding.slimTab.setVisibility(View.GONE);
            binding.shapeTab.setVisibility(View.GONE);
            binding.bodyTab.setVisibility(View.GONE);
            binding.optionsTab.setVisibility(View.GONE);
            binding.menuView.setVisibility(View.GONE);
            binding.separatorView.setVisibility(View.GONE);
            binding.dividerView.setVisibility(View.GONE);
            binding.bottomDivider.setVisibility(View.GONE);
            binding.itemList.setVisibility(View.GONE);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // modeGate and binding are assigned, and the views bound, before super.onCreate. Any
        // overridden method the base class calls during it (getEditTag reads modeGate) therefore
        // finds them non-null. init runs after it.
        modeGate = AutoTabBuilder.fromProfile(EditHistory.getInstance().getConfig());
        binding = ActivityGlSlimBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        // The brush renderer is paused before its reference is dropped. The worker deletion
        // removes every file made by newJsonPath, newPngPath and newJpgPath, including those that
        // undo snapshots point to.
        super.onDestroy();
        if (brushController != null) {
            brushController.pauseRenderer();
            brushController = null;
        }
        ThreadUtil.runOnWorker(() -> FileUtils.deleteFile(cacheDir()));
    }

    @Override
    protected void onTutorialClosed() {
        super.onTutorialClosed();
        // The freeze tutorial was on screen when the freeze started, so the cursor flash that
        // onFreezeIcon skipped happens now, once.
        if (pendingFreeze) {
            getBrushController().flashCursor();
            pendingFreeze = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateProBadge();
    }

    // ==================== UI ====================

    @Override
    public void onTouchStart() {
        binding.textureView.inputEnabled = true;
        binding.textureView.postFaceUpdate();
    }

    @Override
    public void refreshUnlockState() {
        binding.textureView.postFaceUpdate();
        // Badge and tab pro marks are refreshed only once the user is pro; otherwise only the face
        // update is posted.
        if (ProManager.isPro()) {
            updateProBadge();
            if (tabAdapter != null) {
                tabAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onTouchEnd() {
        binding.textureView.inputEnabled = false;
        binding.textureView.postFaceUpdate();
    }

    @Override
    public void onGlViewMissing() {
        setGlView(binding.textureView);
        binding.operateView.setBaseSurface(binding.textureView);
    }

    @Override
    public void prepareUpgrade() {
        // FREEZE is the only feature offered for unlocking from this screen.
        setUnlockItems(new ArrayList<>(Collections.singleton(EditFeature.FREEZE.getName())));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4454 is the request code passed by onClickAbs. The sticker screen's image is taken from
        // BitmapCache and the cache is cleared before applyImportedPhoto, which recycles the
        // bitmap after saving it.
        if (requestCode == 4454 && resultCode == RESULT_OK) {
            Bitmap bitmap = BitmapCache.getInstance().getSecondImage();
            if (bitmap != null) {
                String name = BitmapCache.getInstance().getPath();
                BitmapCache.getInstance().clear();
                applyImportedPhoto(bitmap, name);
            }
        }
    }

    /**
     * While the brush panel is open, undo and redo act on the MaskTool's own stack. Otherwise the
     * previous snapshot is applied, with the mode chosen from the current editState, which is the
     * state being left.
     */
    @Override
    protected void clickUndo() {
        if (isEraserPanelShown()) {
            getBrushController().applyRedo();
            return;
        }
        if (undoStack.hasPrevious()) {
            restoreHistoryState((EditSnapshot) undoStack.previous(), getEditState());
            syncHistoryUi();
        }
    }

    /**
     * Redo passes the same snapshot as both arguments, so the mode follows the state being
     * entered. Undo instead follows the state being left.
     */
    @Override
    protected void clickRedo() {
        if (isEraserPanelShown()) {
            getBrushController().applyUndo();
            return;
        }
        if (undoStack.hasNext()) {
            EditSnapshot snapshot = (EditSnapshot) undoStack.next();
            restoreHistoryState(snapshot, snapshot);
            syncHistoryUi();
        }
    }

    /**
     * Back does nothing on this screen.
     */
    @Override
    protected void clickBack() {
    }

    @Override
    protected void clickDone() {
        // The pro-gate name comes from resolveFuncName and is null when no pro feature is in use.
        // FREEZE is offered as the unlock item, together with the slim tutorial type.
        checkProAccess(binding.textureView, resolveFuncName(editState), new ArrayList<>(Collections.singleton(EditFeature.FREEZE.getName())), 6, Collections.singletonList(TutorialType.SLIM.getType()));
    }

    @Override
    public void onEditSaved() {
        EventLogger.logEventPair("save_page", "图片_新瘦腰_确定");
        if (this.editState != null) {
            // hasParams marks auto edits and hasSlims marks manual ones. Both can be logged for
            // one save.
            if (this.editState.hasParams) {
                EventLogger.logEventPair("save_page", "图片_新瘦腰_确定_自动");
            }
            if (this.editState.hasSlims) {
                EventLogger.logEventPair("save_page", "图片_新瘦腰_确定_手动");
            }
        }
    }

    /**
     * Mode 1 is the reshape circle.
     */
    @OnClick(R.id.h_m)
    public void onAdjust() {
        switchMode(1);
    }

    /**
     * Mode 0 is the slim handle view.
     */
    @OnClick(2131363055)
    public void onReshape() {
        switchMode(0);
    }

    /**
     * Marks a tab only when it is the current body's selected auto mode and its stored value is
     * not about 0. Example: body 0 with WAIST_2 at 0.4 marks tab 62 and no other tab. Id 64 is
     * rejected before the mode lookup.
     */
    private final TabAdapter.TabEnableChecker tabFilter = bean -> {
        if (getEditState() == null) {
            return false;
        }
        if (bean.id == 64) {
            return false;
        }
        ParamChannel channel = currentPart();
        int autoMode = tabIdToAutoMode(bean.id);
        if (channel != null && channel.getSelectedIndex() == autoMode && !GeometryUtils.FloatCompare.equalsEpsilon(channel.getValue(autoMode), 0.0f)) {
            return true;
        }
        return false;
    };

    private final BasicsAdapter.OnItemClickListener<TabBean> tabClickListener = new BasicsAdapter.OnItemClickListener<TabBean>() {
        @Override
        public boolean onItemClick(int position, TabBean item, boolean fromUser) {
            return handleTabClick(position, item, fromUser);
        }

        // Id 64 acts as a button. It switches to reshape mode without touching selectedTab or
        // editState.
        public boolean handleTabClick(int position, TabBean bean, boolean fromUser) {
            if (bean.id == 64) {
                EventLogger.logResourceKeyValue("图片_新瘦腰_手动_点击", "photoeditor");
                EventLogger.logEventPair("save_page", "图片_新瘦腰_切换手动_点击");
                enableReshapeMode();
                return false;
            }
            // selectTab first loads the stored value into the bar, so saveSlimParams below writes
            // back that same value under the newly selected mode.
            selectTab(bean);
            // Programmatic selections (fromUser false) only update selectedTab and the bar. Only
            // user clicks write editState, refresh the view and push history.
            if (fromUser) {
                int id = bean.id;
                if (id == 60) {
                    EventLogger.logEventPair("save_page", "图片_新瘦腰_全身瘦_点击");
                } else if (id == 61) {
                    EventLogger.logEventPair("save_page", "图片_新瘦腰_瘦身1_点击");
                } else if (id == 62) {
                    EventLogger.logEventPair("save_page", "图片_新瘦腰_瘦身2_点击");
                } else if (id == 63) {
                    EventLogger.logEventPair("save_page", "图片_新瘦腰_瘦身3_点击");
                }
                saveSlimParams();
                updateUndoButton();
                pushStateToView();
                pushHistory();
                updateProBadge();
            }
            return true;
        }
    };

    private final BidirectionalSeekBar.SeekBarListener autoSeekListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            // History is pushed once per drag, at its end. Progress changes during the drag only
            // update editState and the view.
            pushHistory();
            updateProBadge();
            refreshTabList();
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // Ignores setProgress calls such as syncSeekBarToTab, so restoring a value never
            // writes editState.
            if (!fromUser) {
                return;
            }
            saveSlimParams();
            pushStateToView();
        }
    };

    /**
     * Bound while mode is 0. Guidelines show during the drag, each change recaptures the handle
     * geometry into the last SlimState, and history is pushed once at the end.
     */
    private final BidirectionalSeekBar.SeekBarListener slimSeekListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            slimView.setShowGuidelines(true);
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            // Appends a new SlimState only when no captureOperateInfo happened since the last
            // handle gesture began, so a drag with no progress change still closes the entry.
            resetPendingOperation();
            pushHistory();
            slimView.setShowGuidelines(false);
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            captureOperateInfo();
            pushStateToView();
        }
    };

    /**
     * Bound while mode is 1. The tool is hidden during the drag.
     */
    private final BidirectionalSeekBar.SeekBarListener reshapeSeekListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            getReshapeController().setVisible(false);
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            getReshapeController().setVisible(true);
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // progress/max gives a ratio from 0 to 1; for example, 30 of 100 gives 0.3.
            // syncSeekBar reads it back as getMaxRatio()*100. There is no fromUser check, so
            // programmatic setProgress also sets the ratio.
            getReshapeController().setMaxRatio(progress * 1.0f / seekBar.getMax());
            getReshapeController().recycle();
        }
    };

    private boolean isAutoMode() {
        return autoRunning;
    }

    /**
     * Manual mode is neither auto nor brush panel. This is the state in which the slim handle and
     * tutorials apply.
     */
    private boolean isSlimMode() {
        return !autoRunning && !isEraserPanelShown();
    }

    private boolean isEraserPanelShown() {
        // The panel's visibility is itself the brush-mode state; no separate flag exists.
        return binding.toolContainer.getVisibility() == View.VISIBLE;
    }

    @OnClick(R.id.hd_)
    public void onToAuto() {
        EventLogger.logEventPair("save_page", "图片_新瘦腰_切换自动_点击");
        enableAutoMode();
    }

    @OnClick(R.id.rf)
    public void onClickMulBody() {
        // The zoom and pan transform is reset before the marks appear. Nothing is shown unless
        // more than one body was detected.
        binding.textureView.resetTransform();
        showMultiHumanMark();
    }

    @OnClick(R.id.hl)
    public void onClickAbs() {
        if (ClickThrottle.isClickAllowed()) {
            EventLogger.logEventPair("save_page", "图片_新瘦腰_腹肌_点击");
            openStickerForResult(2, 4454);
        }
    }

    /**
     * The current rendered frame is handed to StickerActivity through BitmapCache. The edited
     * result returns through onActivityResult under requestCode.
     */
    private void openStickerForResult(int funcId, int requestCode) {
        showLoadingDialog();
        binding.textureView.requestCurrentBitmap(bitmap -> ThreadUtil.runOnMain(() -> {
            hideLoadingDialog();
            BitmapCache.getInstance().clear();
            BitmapCache.getInstance().setImage(bitmap);
            startActivityForResult(new Intent(this, StickerActivity.class).putExtra("func_id", funcId)
                    .putExtra("fromMain", false).putExtra("subGaHead", "新瘦腰_腹肌")
                    .putExtra("forSubFunc", true), requestCode);
        }));
    }

    /**
     * Files are named by the current millisecond. The directory is ensured on every call because
     * onDestroy deletes it.
     */
    private String newJsonPath() {
        File dir = cacheDir();
        FileUtils.ensureDir(dir.getAbsolutePath());
        String name = System.currentTimeMillis() + ".json";
        return dir.getAbsolutePath() + File.separator + name;
    }

    private String newPngPath() {
        File dir = cacheDir();
        FileUtils.ensureDir(dir.getAbsolutePath());
        String name = System.currentTimeMillis() + ".png";
        return dir.getAbsolutePath() + File.separator + name;
    }

    private String newJpgPath() {
        File dir = cacheDir();
        FileUtils.ensureDir(dir.getAbsolutePath());
        String name = System.currentTimeMillis() + ".jpg";
        return dir.getAbsolutePath() + File.separator + name;
    }

    private File cacheDir() {
        return DirectoryManager.getChildFile("slim_cache");
    }

    /**
     * roi is null for the whole-image pass from beginFullBodyEdit and a guide-drawn rectangle
     * otherwise. The listener clears itself on its first call, so each detection runs once per
     * request. Results are applied on the main thread only if the activity is still alive.
     */
    private void initBodyDetect(final Rect roi) {
        toggleProgress(true);
        Bitmap current = EditHistory.getInstance().getCurrentBitmap();
        videoWidth = current.getWidth();
        videoHeight = current.getHeight();
        binding.textureView.setOnTexInitListener(texture -> {
            binding.textureView.setOnTexInitListener(null);
            MoleDetector detector = new MoleDetector();
            detector.init(videoWidth, videoHeight);
            bodyInfo = detector.detectLandmarksInRect(texture.getId(), roi);
            detector.release();
            ThreadUtil.runOnMain(() -> {
                if (!isFinishing() && !isDestroyed()) {
                    // Same test as hasBodyInfo. With no body found, auto mode shows the guide so
                    // the user can mark a region.
                    if (bodyInfo != null && bodyInfo.length != 0 && !(bodyInfo[0] <= 0)) {
                        applyBodyInfo();
                    } else {
                        updateGuideVisibility();
                    }
                    toggleProgress(false);
                }
            });
        });
    }

    /**
     * With several bodies the marks are built but kept hidden until onClickMulBody. The landmarks
     * are sent to the texture view in every case.
     */
    private void applyBodyInfo() {
        if (hasBodyRects()) {
            getHumanMarkView().setRects(FaceRectUtil.landmarksToRects(bodyInfo));
            getHumanMarkView().setVisibility(View.GONE);
        }
        binding.textureView.setBodyInfo(bodyInfo);
        updateTopVisibility();
    }

    private void beginFullBodyEdit() {
        initBodyDetect(null);
    }

    // ==================== Tabs ====================
    private void setupTabs() {
        initTabs();
        tabAdapter = new TabAdapter();
        tabAdapter.setItemStyle(0);
        // Each tab is a fifth of the screen width, so five items fit across.
        int width = (int) (DensityUtil.getScreenWidth() / 5.0f);
        tabAdapter.setItemWidth(width);
        tabAdapter.setOnItemClickListener(tabClickListener);
        tabAdapter.setTabEnableChecker(tabFilter);
        tabAdapter.setItems(tabList);
        tabAdapter.selectPosition(0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.itemList.setAdapter(tabAdapter);
        binding.itemList.setLayoutManager(layoutManager);
    }

    /**
     * Ids 60 to 63 map to the four auto modes through tabIdToAutoMode. 61 to 63 carry the premium
     * flag, 2222 is the id-only entry, and 64 is the manual-mode switch.
     */
    public void initTabs() {
        tabList = new ArrayList<>();
        TabBean slim = new TabBean(60, getString(R.string.basics_manual_waist), R.drawable.purchase_1, "waist_slim");
        tabList.add(slim);

        TabBean s1 = new TabBean(61, getString(R.string.basics_waist), R.drawable.g_ss1, "waist1").setPro(VersionHolder.getInstance().isPremiumEnabled());
        tabList.add(s1);

        TabBean s2 = new TabBean(62, getString(R.string.basics_waist2), R.drawable.g_ss2, "waist2").setPro(VersionHolder.getInstance().isPremiumEnabled());
        tabList.add(s2);

        TabBean s3 = new TabBean(63, getString(R.string.basics_waist3), R.drawable.g_ss3, "waist3").setPro(VersionHolder.getInstance().isPremiumEnabled());
        tabList.add(s3);
        TabBean space = new TabBean(2222);
        tabList.add(space);

        TabBean manual = new TabBean(64, getString(R.string.extra_wrinkles_manual), R.drawable.purchase_1_, "manual");
        tabList.add(manual);
    }

    /**
     * Requires two or more bodies. The current body is preselected and the waist icon is hidden
     * while the marks are up.
     */
    private void showMultiHumanMark() {
        if (!hasBodyRects()) {
            return;
        }
        getHumanMarkView().setSelectRect(selectedHumanIndex());
        getHumanMarkView().setVisibility(View.VISIBLE);
        binding.waistIcon.setVisibility(View.GONE);
    }

    private void hideHumanMark() {
        if (!hasBodyRects()) {
            return;
        }
        getHumanMarkView().setVisibility(View.INVISIBLE);
        binding.waistIcon.setVisibility(View.VISIBLE);
    }

    private void selectTab(TabBean bean) {
        selectedTab = bean;
        syncSeekBarToTab(bean);
    }

    /**
     * Tutorials are shown only in manual mode, one per tool.
     */
    private void requestCurrentFeature() {
        if (!isSlimMode()) {
            return;
        }
        if (mode == 0) {
            showTutorial(TutorialType.SLIM.getType());
        } else {
            showTutorial(TutorialType.SLIM_RESHAPE.getType());
        }
    }

    /**
     * Writes the selected auto mode and the bar fraction into the current body's channel, creating
     * the channel if needed. Example: progress 40 of max 100 stores 0.4. selectedTab must already
     * be set by selectTab.
     */
    private void saveSlimParams() {
        ParamChannel channel = getOrCreatePart();
        channel.setSelectedIndex(tabIdToAutoMode(selectedTab.id));
        channel.setSelectedValue(binding.intensitySeekBar.getProgress() * 1.0f / binding.intensitySeekBar.getMax());
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.SLIM.getType());
    }

    /**
     * Inverse of tabIdToAutoMode. Unknown modes fall back to tab 60.
     */
    private int autoModeToTabId(int type) {
        if (type == MeldeVexRedactInfo.AutoMode.SLIM.ordinal()) {
            return 60;
        } else if (type == MeldeVexRedactInfo.AutoMode.WAIST_1.ordinal()) {
            return 61;
        } else if (type == MeldeVexRedactInfo.AutoMode.WAIST_2.ordinal()) {
            return 62;
        } else if (type == MeldeVexRedactInfo.AutoMode.WAIST_3.ordinal()) {
            return 63;
        } else {
            return 60;
        }
    }

    /**
     * Unknown ids are reported as a throwable and fall back to SLIM.
     */
    private int tabIdToAutoMode(int id) {
        switch (id) {
            case 60:
                return MeldeVexRedactInfo.AutoMode.SLIM.ordinal();
            case 61:
                return MeldeVexRedactInfo.AutoMode.WAIST_1.ordinal();
            case 62:
                return MeldeVexRedactInfo.AutoMode.WAIST_2.ordinal();
            case 63:
                return MeldeVexRedactInfo.AutoMode.WAIST_3.ordinal();
            default:
                Assertions.reportThrowable(new Throwable("switchAutoMode fail " + id));
                return MeldeVexRedactInfo.AutoMode.SLIM.ordinal();
        }
    }

    /**
     * The reshape controls and brush panel are hidden before the tab bar is shown, so the bar's
     * listener ends up as autoSeekListener.
     */
    private void enableAutoMode() {
        autoRunning = true;
        setReshapeVisible(false);
        setEraserPanel(false);
        setSlimOperateVisible(true);
        updateGuideVisibility();
    }

    /**
     * setReshapeVisible(true) runs last, so its switchMode rebinds the bar and touch operate after
     * the other panels are hidden. setEraserPanel(false) creates the MaskTool if it does not exist
     * yet.
     */
    private void enableReshapeMode() {
        autoRunning = false;
        setSlimOperateVisible(false);
        setEraserPanel(false);
        setReshapeVisible(true);
        updateGuideVisibility();
    }

    /**
     * Shows or hides the auto-mode tab bar. Showing it also rebinds binding.intensitySeekBar to the auto listener
     * and reselects the tab stored for the current body.
     */
    private void setSlimOperateVisible(boolean visible) {
        binding.itemList.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        updateTopVisibility();
        if (visible) {
            binding.intensitySeekBar.setSeekBarListener(autoSeekListener);
            syncTabSelection();
        }
        // Single-move touch handling follows the tab bar's visibility.
        binding.operateView.setDefSingleMove(visible);
    }

    private void updateTopVisibility() {
        if (!hasBodyRects()) {
            return;
        }
        // The waist icon, which opens the body marks, shows only in auto mode and only with
        // several bodies.
        binding.waistIcon.setVisibility(isAutoMode() ? View.VISIBLE : View.GONE);
    }

    private void setReshapeVisible(boolean visible) {
        binding.menuContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // Showing the panel resets the canvas transform, creates slimView if needed and always
        // restarts in mode 0.
        if (visible) {
            resetCanvasMode();
            addSlimView();
            switchMode(0);
        } else {
            if (slimView != null) {
                slimView.setVisibility(View.INVISIBLE);
            }
            binding.operateView.setTouchOperate(null);
        }
    }

    private void resetCanvasMode() {
        binding.textureView.resetTransform();
    }

    /**
     * The guide appears only in auto mode and only while no body is detected.
     */
    private void updateGuideVisibility() {
        if (!isAutoMode()) {
            if (guideView != null) {
                guideView.setVisibility(View.INVISIBLE);
            }
            return;
        }
        showGuide();
    }

    protected void showGuide() {
        if (hasBodyInfo()) {
            return;
        }
        getGuideView().setVisibility(View.VISIBLE);
    }

    /**
     * Precondition: slimView is non-null. setReshapeVisible(true) creates it before the first
     * call. binding.intensitySeekBar's listener and binding.operateView's touch operate are swapped together so the bar and
     * touches drive the same tool.
     */
    private void switchMode(int mode) {
        this.mode = mode;
        binding.slimTab.setSelected(mode == 0);
        binding.shapeTab.setSelected(this.mode == 1);
        if (this.mode == 0) {
            binding.intensitySeekBar.setSeekBarListener(slimSeekListener);
            binding.operateView.setTouchOperate(null);
        } else {
            binding.intensitySeekBar.setSeekBarListener(reshapeSeekListener);
            binding.operateView.setTouchOperate(getReshapeController());
        }
        // slimView is visible only in mode 0; the reshape circle draws through the texture view
        // instead.
        slimView.setVisibility(binding.slimTab.isSelected() ? View.VISIBLE : View.INVISIBLE);

        refreshStrengthAndPath();
        requestCurrentFeature();
    }

    // ==================== Eraser ====================
    private void showEraserPanel() {
        if (isEraserPanelShown()) {
            return;
        }
        setReshapeVisible(false);
        setSlimOperateVisible(false);
        setEraserPanel(true);
    }

    /**
     * Opening the panel starts in mode 2, hides the overlay and resets the brush's undo stack, so
     * its undo/redo start empty each time. Closing it sets mode 0 and restores the slim tutorial
     * entry.
     */
    private void setEraserPanel(boolean visible) {
        binding.toolContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            binding.operateView.setTouchOperate(getBrushController());
            onEraserAdd();
            binding.overlayView.setVisibility(View.INVISIBLE);
            getBrushController().resetUndoStack();
        } else {
            getBrushController().setMode(0);
            binding.operateView.setTouchOperate(null);
            showCollegeEntry(TutorialType.SLIM.getType(), null);
        }
    }

    /**
     * Created on first use and registered with binding.operateView exactly once. onDestroy releases it.
     */
    private MaskTool getBrushController() {
        if (brushController == null) {
            brushController = new MaskTool(binding.textureView, brushListener);
            binding.operateView.addTouchOperate(brushController);
        }
        return brushController;
    }

    private CircleTool getReshapeController() {
        if (reshapeController == null) {
            reshapeController = new CircleTool(binding.textureView, slimOperateListener);
        }
        return reshapeController;
    }

    // ==================== Progress ====================
    protected void toggleProgress(boolean show) {
        if (progressDialog == null && show) {
            progressDialog = new IdentifyingOverlay(this, new IdentifyingOverlay.IdentifyingCancelListener() {
                @Override
                public void onCancel() {
                    progressDialog.hide();
                    finish();
                }
            });
        }
        if (show) {
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    /**
     * True only for a non-empty array with a positive first value.
     */
    private boolean hasBodyInfo() {
        return bodyInfo != null && bodyInfo.length > 0 && bodyInfo[0] > 0;
    }

    // the first value holds the number of detected bodies
    private boolean hasBodyRects() {
        // For example, bodyInfo[0] == 2 enables the body marks, while 1 does not.
        return hasBodyInfo() && bodyInfo[0] > 1;
    }

    // ==================== Brush ====================
    private final MaskTool.Callback brushListener = new MaskTool.Callback() {
        // Both sizes are percentages scaled to 0 to 1; the default 50 gives 0.5.
        @Override
        public float getBrushSize() {
            return slimStrength / 100f;
        }

        @Override
        public float getEraserSize() {
            return reshapeStrength / 100f;
        }

        @Override
        public void onHistoryChanged(boolean canUndo, boolean canRedo) {
            // MaskTool names its stack's steps the other way round (clickUndo calls applyRedo), so
            // its canRedo, passed first, is this screen's undo.
            setUndoRedoEnabled(canUndo, canRedo);
        }

        @Override
        public void setLoading(boolean drawing) {
            if (drawing) {
                showLoadingDialog();
            } else {
                hideLoadingDialog();
            }
        }

        @Override
        public void onDrawing(boolean visible, int[] params) {
            binding.textureView.setMagnifierParams(params);
            binding.textureView.setDrawMagnifier(visible);
        }
    };

    /**
     * In eraser mode the value goes to slimStrength, which getBrushSize returns. In brush mode it
     * goes to reshapeStrength, which getEraserSize returns. The cursor is hidden during the drag.
     */
    private final BidirectionalSeekBar.SeekBarListener strengthSeekListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            getBrushController().setShowCursor(false);
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            getBrushController().setShowCursor(true);
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            if (getBrushController().isEraserMode()) {
                slimStrength = progress;
            } else if (getBrushController().isBrushMode()) {
                reshapeStrength = progress;
            }
            getBrushController().recycle();
        }
    };

    /**
     * Loads the bar from the same field that strengthSeekListener writes for the current mode.
     */
    private void syncStrengthSeekBar() {
        if (getBrushController().isEraserMode()) {
            binding.strengthSeekBar.setProgress((int) slimStrength);
        } else if (getBrushController().isBrushMode()) {
            binding.strengthSeekBar.setProgress((int) reshapeStrength);
        }
    }

    private void updateEraserSelection() {
        binding.hipIcon.setSelected(getBrushController().isEraserMode());
        binding.shoulderIcon.setSelected(getBrushController().isBrushMode());
    }

    @OnClick(R.id.zk)
    public void onFreezeEraserIcon() {
        showEraserPanel();
    }

    /**
     * Mode 1 is the one isEraserMode reports in this pairing.
     */
    @OnClick(R.id.a66)
    public void onEraser() {
        getBrushController().setMode(1);
        syncStrengthSeekBar();
        updateEraserSelection();
    }

    /**
     * Mode 2 is the brush mode. It is also the mode every opening of the panel starts in.
     */
    @OnClick(R.id.a6b)
    public void onEraserAdd() {
        getBrushController().setMode(2);
        syncStrengthSeekBar();
        updateEraserSelection();
    }

    /**
     * Calls the brush's undo, then returns to mode 2.
     */
    @OnClick(R.id.a6k)
    public void onEraserClear() {
        getBrushController().undo();
        onEraserAdd();
    }

    /**
     * Calls the brush's redo, then switches to mode 1.
     */
    @OnClick(R.id.a6u)
    public void onEraserFill() {
        getBrushController().redo();
        onEraser();
    }

    @OnClick(R.id.zn)
    public void onFreezeHelp() {
        CollegeActivity.openFromSetting(this, TutorialType.SLIM_FREEZE.getType());
    }

    /**
     * The panel always closes into reshape mode. Only when the brush reports redo available is its
     * mask copied, saved as a PNG on a worker, set as the freeze mask and pushed to history.
     */
    @OnClick(R.id.zm)
    public void onFreezeBack() {
        enableReshapeMode();
        if (!getBrushController().isRedoAvailable()) {
            return;
        }
        syncSeekBar();
        showLoadingDialog();
        ThreadUtil.runOnWorker(() -> {
            BreastResult result = buildCutoutResult(getBrushController().copyMaskBitmap());
            ThreadUtil.runOnMain(() -> {
                binding.textureView.setFreezeMask(result.getPath(), result.getBitmap());
                setImagePath(result.getPath());
                hideLoadingDialog();
                pushHistory();
                updateProBadge();
            });
        });
    }

    @OnClick(R.id.zl)
    public void onFreezeIcon() {
        // Acts as a toggle. With a mask path present it calls the brush's undo, clears the path
        // and records the removal.
        if (hasImagePath) {
            getBrushController().undo();
            setImagePath(null);
            pushHistory();
            updateProBadge();
            pushStateToView();
            return;
        }
        // Otherwise the renderer starts and the body mask is captured. If the tutorial opened, the
        // cursor flash waits for onTutorialClosed.
        pendingFreeze = showTutorial(TutorialType.SLIM_FREEZE.getType());
        getBrushController().startRenderer();
        captureSegmentation(result -> {
            if (!pendingFreeze) {
                getBrushController().flashCursor();
            }
            if (result.hasMask()) {
                binding.textureView.setFreezeMask(result.getPath(), result.getBitmap());
            }
            pushHistory();
            updateProBadge();
        });
    }

    /**
     * The texture view supplies a body mask. The worker builds the PNG and the main thread updates
     * the brush and editState.label. With a callback, the callback owns the result; without one,
     * the result is recycled here.
     */
    private void captureSegmentation(Consumer<BreastResult> callback) {
        showLoadingDialog();
        binding.textureView.requestBodyMask(bitmap -> {
            ThreadUtil.runOnWorker(() -> {
                // fill everything except the body area with the freeze tint
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                canvas.drawColor(0xFFFF9889);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_OUT keeps the tint at alpha × (1 − mask alpha), so opaque mask pixels become
                // transparent. The source mask is recycled once drawn.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                canvas.drawBitmap(bitmap, 0, 0, paint);
                bitmap.recycle();

                BreastResult result = buildCutoutResult(output);
                ThreadUtil.runOnMain(() -> {
                    // A blank result calls the brush's undo instead of loading a mask.
                    // setImagePath then gets the result's path, which buildCutoutResult never sets
                    // for blank bitmaps.
                    if (!result.hasMask()) {
                        getBrushController().undo();
                    } else {
                        getBrushController().setMaskText(result.getPath(), result.getBitmap());
                    }
                    setImagePath(result.getPath());
                    hideLoadingDialog();
                    if (callback != null) {
                        callback.accept(result);
                    } else {
                        result.recycle();
                    }
                });
            });
        });
    }

    /**
     * A blank bitmap is recycled and returned with no path set and nothing saved. Any other bitmap
     * is written as a PNG in slim_cache.
     */
    private BreastResult buildCutoutResult(Bitmap bitmap) {
        BreastResult result = new BreastResult(bitmap);
        if (BitmapUtils.isBlank(result.getBitmap())) {
            result.recycle();
            return result;
        }
        result.setPath(newPngPath());
        result.save();
        return result;
    }

    @OnClick(R.id.zp)
    public void onSeg() {
        captureSegmentation(null);
    }

    /**
     * Index of the body being edited, stored in editState so undo and redo restore it.
     */
    private int selectedHumanIndex() {
        return editState.index;
    }

    /**
     * After any touch in manual mode, the slim handle animates back to centre.
     */
    private final GLOperateView.OperateListener operateListener = new GLOperateView.OperateListener() {
        @Override
        public void onTouchEnd() {
            if (!isSlimMode()) {
                return;
            }
            if (slimView == null) {
                return;
            }
            slimView.startCenterMoveAnim();
        }
    };

    // undo/redo sync
    private void syncHistoryUi() {
        setUndoRedoEnabled(undoStack.hasPrevious(), undoStack.hasNext());
    }

    /**
     * Returns "only.pro" if a freeze mask exists while binding.stateTagView reports a pro function, or if any
     * body has a value on a pro tab. Otherwise it returns the imported target's second name if its
     * first is set, else null.
     */
    private String resolveFuncName(EditSnapshot snapshot) {
        if (snapshot == null) {
            return null;
        }
        if (!TextUtils.isEmpty(snapshot.label) && binding.stateTagView.getFuncStateSet().funcPro()) {
            return "only.pro";
        }
        // Each channel's mode maps to a tab through autoModeToTabId. Unknown modes land on tab 60,
        // which has no pro flag.
        for (ParamChannel param : (List<ParamChannel>) snapshot.params) {
            TabBean tab = findTabById(autoModeToTabId(param.getSelectedIndex()));
            if (param.hasSelectedValue() && tab.pro) {
                return "only.pro";
            }
        }
        NamePair target = snapshot.target;
        if (target != null && !TextUtils.isEmpty(target.getFirst())) {
            return target.getSecond();
        }
        return null;
    }

    /**
     * enabled records auto versus manual for restoreHistoryState. The stack receives
     * editState.copy(), not editState itself.
     */
    private void pushHistory() {
        editState.enabled = isAutoMode();
        undoStack.push(editState.copy());
        syncHistoryUi();
    }

    /**
     * Reached from SlimOperateListener.onApply on whichever thread readVerticesData calls back.
     * Vertex bytes are saved as JSON in slim_cache, then editState gets the file as its effect and
     * history is pushed on the main thread. The loading dialog is hidden in every case, including
     * null bytes and write errors.
     */
    final void saveSlimJson(byte[] bytes) {
        if (bytes == null) {
            ThreadUtil.runOnMain(this::hideLoadingDialog);
            return;
        }
        try {
            String path = newJsonPath();
            FileUtils.createFile(new File(path));
            FileUtils.writeText(JSON.toJSONString(new ByteHolder(bytes)), path);
            ThreadUtil.runOnMain(() -> {
                EditSnapshot state = editState;
                state.hasSlims = true;
                state.effect = new EffectRef(path);
                pushHistory();
            });
        } catch (Exception e) {
            Assertions.reportThrowable(e);
        } finally {
            ThreadUtil.runOnMain(this::hideLoadingDialog);
        }
    }

    private EditSnapshot getEditState() {
        return editState;
    }

    /**
     * Null when the current body has no channel yet.
     */
    private ParamChannel currentPart() {
        return getEditState().findParamById(selectedHumanIndex());
    }

    /**
     * New channels are keyed by the current body index and added to editState.
     */
    private ParamChannel getOrCreatePart() {
        ParamChannel channel = currentPart();
        if (channel == null) {
            EditSnapshot snapshot = getEditState();
            channel = new ParamChannel(selectedHumanIndex());
            snapshot.addParam(channel);
            return channel;
        }
        return channel;
    }

    /**
     * Used with ids from autoModeToTabId, so in practice the fallback is only reached if tabList
     * lacks them.
     */
    private TabBean findTabById(int tabId) {
        for (TabBean tab : (List<TabBean>) tabList) {
            if (tab.id != tabId) {
                continue;
            }
            return tab;
        }
        return (TabBean) tabList.get(0);
    }

    /**
     * A body without a channel shows tab 60. When the tab already matches, only auto mode reloads
     * the bar, since in manual mode the bar belongs to the slim or reshape tool.
     */
    private void syncTabSelection() {
        ParamChannel channel = currentPart();
        TabBean target = findTabById(channel == null ? 60 : autoModeToTabId(channel.getSelectedIndex()));
        if (tabAdapter.getSelected() != target) {
            tabAdapter.selectTab(target);
        } else if (isAutoMode()) {
            syncSeekBarToTab(target);
        }
    }

    /**
     * The stored fraction is scaled and truncated; for example, 0.37 with max 100 gives 37. A
     * missing channel gives 0.
     */
    private void syncSeekBarToTab(TabBean tab) {
        ParamChannel channel = currentPart();
        float progress = channel == null ? 0.0f : channel.getValue(tabIdToAutoMode(tab.id));
        binding.intensitySeekBar.setProgress((int) (progress * binding.intensitySeekBar.getMax()));
    }

    /**
     * Reloads the bar for the current manual tool and resyncs the mask path with editState.label.
     */
    private void refreshStrengthAndPath() {
        syncSeekBar();
        setImagePath(editState.label);
    }

    /**
     * Mode 0 shows the pending slim strength on a bidirectional bar, for example 0.25 × 100 = 25,
     * or 0 with no pending op. Mode 1 shows the reshape ratio on a one-way bar.
     */
    private void syncSeekBar() {
        int currentMode = this.mode;
        if (currentMode == 0) {
            binding.intensitySeekBar.setBidirectional(true);
            float progress = pendingOp == null ? 0f : pendingOp.getStrength() * binding.intensitySeekBar.getMax();
            binding.intensitySeekBar.setProgress((int) progress);
        } else if (currentMode == 1) {
            binding.intensitySeekBar.setBidirectional(false);
            binding.intensitySeekBar.setProgress((int) (getReshapeController().getMaxRatio() * 100));
        }
    }

    private void pushStateToView() {
        binding.textureView.updateEditInfo(editState);
    }

    /**
     * Single place that keeps editState.label, hasImagePath and the freeze icon in step.
     */
    private void setImagePath(String path) {
        editState.label = path;
        hasImagePath = !TextUtils.isEmpty(path);
        updateMaskIcon();
    }

    /**
     * The two extra tabs are visible only while a freeze mask exists.
     */
    private void updateMaskIcon() {
        if (hasImagePath) {
            binding.slimIcon.setImageResource(R.drawable.icon_freezing2);
            binding.legTab.setVisibility(View.VISIBLE);
            binding.faceTab.setVisibility(View.VISIBLE);
        } else {
            binding.slimIcon.setImageResource(R.drawable.icon_freezing);
            binding.legTab.setVisibility(View.GONE);
            binding.faceTab.setVisibility(View.GONE);
        }
    }

    private void updateProBadge() {
        binding.stateTagView.refreshIcon();
        updateUnlockPathIf(true, resolveFuncName(getEditState()));
    }

    @Override
    public String getEditTag() {
        if (modeGate.isMale()) {
            return "waist";
        }
        return super.getEditTag();
    }

    private void refreshTabList() {
        tabAdapter.notifyDataSetChanged();
        updateUndoButton();
    }

    /**
     * Shows a dot when the current body has an auto value.
     */
    private void updateUndoButton() {
        ParamChannel channel = currentPart();
        binding.menuView.setDotVisible(channel != null && channel.hasSelectedValue());
    }

    /**
     * Invalid bitmaps are ignored. The title is resolveFuncName's pro name when there is one,
     * otherwise the imported image's path. The source is saved and recycled on the worker, vertex
     * data is cleared, and editState.reset drops previous edits before the new state is pushed.
     */
    private void applyImportedPhoto(final Bitmap source, String path) {
        if (!BitmapUtils.isValid(source)) {
            return;
        }
        binding.textureView.setBaseBitmap(source);
        final String out = newJpgPath();
        String title = resolveFuncName(getEditState());
        if (TextUtils.isEmpty(title)) {
            title = path;
        }
        final NamePair target = new NamePair(out, title);
        showLoadingDialog();
        ThreadUtil.runOnWorker(() -> {
            FileUtils.savePngFile(source, out);
            BitmapUtils.recycleSafely(source);
            binding.textureView.setVerticesData(null);
            ThreadUtil.runOnMain(() -> {
                hideLoadingDialog();
                editState.reset(target);
                refreshAll();
                pushHistory();
                pushStateToView();
            });
        });
    }

    /**
     * Order: the manual tool's bar and mask path first, then the tab selection, then the pro
     * badge, then the tab marks and menu dot.
     */
    private void refreshAll() {
        refreshStrengthAndPath();
        syncTabSelection();
        updateProBadge();
        refreshTabList();
    }

    /**
     * Writes into the last SlimState, creating one if needed. Setting pendingOp marks the entry as
     * captured, so resetPendingOperation will not append a new one.
     */
    private void captureOperateInfo() {
        SlimState state = getOrCreatePending();
        Matrix matrix = binding.textureView.getInvertMatrix();
        // The handle corners are converted with the inverse matrix and binding.textureView's offsets before
        // being stored.
        PointF lt = slimView.getTranslateLeftTop(matrix, binding.textureView.offsetX, binding.textureView.offsetY);
        PointF rb = slimView.getTranslateRightBottom(matrix, binding.textureView.offsetX, binding.textureView.offsetY);
        float radius = slimView.getRadian();
        state.setRect(lt.x, lt.y, rb.x, rb.y);
        state.setBrushSize(radius);
        state.setOperatePos(slimView.getCurrentPos());
        state.setStrength(binding.intensitySeekBar.getProgress() * 1.0f / binding.intensitySeekBar.getMax());
        // Strength is stored as a fraction of the bar's max.
        setPendingOp(state);
    }

    /**
     * The worker reloads only what differs from the current editState. A changed effect reparses
     * its JSON into vertex bytes, with null on a missing file or a parse error. A changed label
     * decodes the mask PNG, or clears the mask. Posts run in order, so the mask is set before the
     * final copy.
     */
    private void applyEditState(final EditSnapshot target) {
        showLoadingDialog();
        ThreadUtil.runOnWorker(() -> {
            if (!Objects.equals(target.effect, editState.effect)) {
                ByteHolder holder = null;
                try {
                    if (target.effect != null && !TextUtils.isEmpty(target.effect.path)) {
                        holder = JSON.parseObject(FileUtils.readFileText(target.effect.path), ByteHolder.class);
                    }
                } catch (Exception e) {
                    Assertions.reportThrowable(e);
                } finally {
                    binding.textureView.setVerticesData(holder == null ? null : holder.getBytes());
                }
            }

            if (!TextUtils.equals(target.label, editState.label)) {
                Bitmap maskBitmap = null;
                try {
                    if (!TextUtils.isEmpty(target.label)) {
                        maskBitmap = BitmapFactory.decodeFile(target.label);
                    }
                } catch (Exception e) {
                    Assertions.reportThrowable(e);
                } finally {
                    Bitmap finalMaskBitmap = maskBitmap;
                    ThreadUtil.runOnMain(() -> {
                        if (BitmapUtils.isValid(finalMaskBitmap)) {
                            getBrushController().setMaskBitmap(finalMaskBitmap);
                            BitmapUtils.recycleSafely(finalMaskBitmap);
                        } else {
                            getBrushController().clearMask();
                        }
                    });
                }
            }

            ThreadUtil.runOnMain(() -> {
                hideLoadingDialog();
                // Runs before copyFrom because it compares the target's index with the current one
                // to decide whether to show the toast.
                showSelectedHuman(target);
                editState.copyFrom(target);
                setPendingOp(null);
                refreshAll();
                pushStateToView();
            });
        });
    }

    /**
     * A null state means body 0. The toast is 1-based, so index 1 is shown as body 2.
     */
    private void showSelectedHuman(EditSnapshot state) {
        final int newIndex = state == null ? 0 : state.index;
        if (selectedHumanIndex() == newIndex) {
            return;
        }
        editState.index = newIndex;

        // show toast
        String selectMsg = String.format(getString(R.string.btn_body_customized), newIndex + 1);
        ToastUtil.showText(selectMsg);
    }

    /**
     * Created once and left invisible. switchMode decides its visibility.
     */
    private void addSlimView() {
        if (slimView == null) {
            slimView = new SlimOperateView(this, new Pos());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            slimView.setVisibility(View.INVISIBLE);
            slimView.setCanTouchOutside(true);
            // Sized from binding.textureView's current dimensions, so this must run after layout.
            slimView.setLimitH(binding.textureView.contentHeight);
            slimView.initSize(binding.textureView.getWidth(), binding.textureView.getHeight());
            binding.canvasLayout.addView(slimView, params);
            slimView.setOperateListener(surfaceListener);
        }
    }

    // undo/redo helper
    private void restoreHistoryState(EditSnapshot snapshot, EditSnapshot fallback) {
        if (fallback != null && !modeGate.isMale()) {
            if (fallback.enabled) {
                if (!isAutoMode()) {
                    enableAutoMode();
                }
            } else if (!isSlimMode()) {
                enableReshapeMode();
            }
        }
        if (snapshot != null) {
            applyEditState(snapshot);
        }
    }

    private void setPendingOp(SlimState pendingOp) {
        this.pendingOp = pendingOp;
    }

    // starts a new slim entry once the current operation is finished
    private void resetPendingOperation() {
        if (pendingOp == null) {
            getEditState().addSlim(new SlimState());
        }
    }

    /**
     * The last slim entry is reused, so repeated bar drags on one handle position edit the same
     * SlimState.
     */
    private SlimState getOrCreatePending() {
        EditSnapshot state = getEditState();
        SlimState pending = state.getLastSlim();
        if (pending == null) {
            pending = new SlimState();
            state.addSlim(pending);
        }
        return pending;
    }

    /**
     * Brush and eraser sizes on a 0 to 100 scale; strengthSeekListener and the bar share these
     * values.
     */
    private float slimStrength = 50;
    private float reshapeStrength = 50;

    // slim operate callbacks
    private final CircleTool.Callback slimOperateListener = new SlimOperateListener(this);
    /**
     * A new handle gesture clears pendingOp and shows 0 on the bar. The next bar drag that changes
     * progress then captures into the last SlimState.
     */
    private SurfaceOperateView.SurfaceOperateListener surfaceListener = new SurfaceOperateView.SurfaceOperateListener() {
        @Override
        public void onOperateStart() {
            setPendingOp(null);
            syncSeekBar();
        }

        @Override
        public void onOperateChanged() {
        }

        @Override
        public void onOperateFinish() {
        }

        @Override
        public void onResetAnimFinish() {
        }

        @Override
        public void onOperateStop() {
        }

        @Override
        public void onSurfaceChanged() {
        }

        @Override
        public RectF getTransformRect() {
            return binding.textureView.getTransformedRect();
        }
    };

    /**
     * Added to the root view and left hidden until showMultiHumanMark.
     */
    private MultiHumanMarkView getHumanMarkView() {
        if (humanMarkView == null) {
            humanMarkView = new MultiHumanMarkView(this);
            humanMarkView.setHumanSelectListener(humanSelectListener);
            // Marks are limited to the content area, inset by binding.textureView's offsets on each side.
            humanMarkView.setLimitRect(new RectF(binding.textureView.offsetX, binding.textureView.offsetY, binding.textureView.getViewWidth() - binding.textureView.offsetX, binding.textureView.getViewHeight() - binding.textureView.offsetY));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            humanMarkView.setVisibility(View.GONE);
            humanMarkView.setDiffColor(true);
            humanMarkView.setFace(false);
            binding.getRoot().addView(humanMarkView, params);
        }
        return humanMarkView;
    }

    /**
     * Picking the body already selected only hides the marks. Any other pick changes the index,
     * refreshes every control and records the switch in history.
     */
    private final MultiHumanMarkView.HumanSelectListener humanSelectListener = new MultiHumanMarkView.HumanSelectListener() {
        @Override
        public void onSelect(int pos) {
            hideHumanMark();
            if (pos == selectedHumanIndex()) {
                return;
            }
            editState.index = pos;
            refreshAll();
            pushHistory();
        }
    };

    /**
     * The callback shifts the drawn rectangle into content coordinates, clamps it and reruns
     * detection on that region. Example: offsetX 20 and view width 1000, with rect.left 15 and
     * rect.right 1010, give left 0 and right 960. Each side keeps at least 1 px.
     */
    private CropView getGuideView() {
        if (guideView != null) {
            return guideView;
        }
        guideView = new TextDetectLayout(this);
        guideView.setBanOutsideTouch(true);
        guideView.setCallback(rect -> {
            float offsetX = binding.textureView.offsetX;
            float offsetY = binding.textureView.offsetY;
            // Converts from view coordinates to content coordinates by removing binding.textureView's
            // offsets.
            RectF target = new RectF(rect.left - offsetX, rect.top - offsetY, rect.right - offsetX, rect.bottom - offsetY);

            int left = Math.max((int) target.left, 0);
            int right = Math.min((int) target.right, (int) (binding.textureView.getViewWidth() - offsetX * 2));
            int top = Math.max((int) target.top, 0);
            int bottom = Math.min((int) target.bottom, (int) (binding.textureView.getViewHeight() - offsetY * 2));

            right = Math.max(left + 1, right);
            bottom = Math.max(top + 1, bottom);
            initBodyDetect(new Rect(left, top, right, bottom));
            guideView.setVisibility(View.INVISIBLE);
        });
        guideView.setVisibility(View.INVISIBLE);
        binding.canvasLayout.addView(guideView);
        return guideView;
    }
}
