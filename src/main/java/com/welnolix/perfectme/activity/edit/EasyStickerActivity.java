/*
 * Runs the sticker and dress-up editor over the cached photo, with func_id 13 selecting dress-up
 * and any other value using the sticker resources. onCreate loads the resource set into the shared
 * StickerManager, then builds the touch view, the sticker grid and the category menu. Picked
 * resources become StickerMeshView layers in EasyStickerTouchView through addStickerView. Touching
 * a positioned, selected sticker opens a sub mode whose hue, eraser, brush and reshape tools edit
 * that layer, and undo and redo follow touchView3.mode. clickDone checks pro content, then
 * saveAndFinish draws every placed layer onto a copy of the backup bitmap on a worker thread and
 * stores the result in PageCache.
 */
package com.welnolix.perfectme.activity.edit;

import com.welnolix.perfectme.util.BitmapFileWriter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.activity.pro.RateProActivity;
import com.welnolix.perfectme.activity.pro.UpgradeProActivity;
import com.welnolix.perfectme.adapter.StickerAdapter;
import com.welnolix.perfectme.adapter.StickerMenuAdapter;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.data.StickerManager;
import com.welnolix.perfectme.dialog.popup.PurchaseSucceedDialog;
import com.welnolix.perfectme.dialog.question.QuestionDialog;
import com.welnolix.perfectme.dialog.question.QuestionnaireManager;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.util.AlbumUtil;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.LogUtil;
import com.welnolix.perfectme.util.PerfectMePrefs;
import com.welnolix.perfectme.util.ScreenUtil;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.StickerGuideView;
import com.welnolix.perfectme.view.mesh.StickerMeshView;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.panel.color.HSVSeekBar;
import com.welnolix.perfectme.view.touch.EasyStickerTouchView;
import com.welnolix.perfectme.view.touch.StickerTagTouchView;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 贴纸/装扮编辑界面（5 槽：恢复 / 色相 / 橡皮擦 / 笔刷 / 重塑）。
 * <p>
 * 共用 Activity，通过 {@code func_id} 区分功能：
 * <ul>
 *   <li>12: 贴纸 模块</li>
 *   <li>13: 装扮 模块</li>
 * </ul>
 */
@SuppressLint("NonConstantResourceId")
public class EasyStickerActivity extends BasicsEditActivity {

    /** 当前功能码：12 贴纸 / 13 装扮 */
    private int funcId3 = 12;

    /** 默认选中资源的图片名 */
    private String funcParam;

    /**
     * Shared StickerManager singleton that holds the category tabs and the list of used (recent)
     * resources, and decides whether the menu has a recent tab.
     */
    private StickerManager stickerData;
    /**
     * Backing list handed to StickerMenuAdapter; refreshRecentTab rebuilds it in place once used
     * resources exist.
     */
    private final List<String> menuTitles = new ArrayList<>();
    private final List<String> historyTitles = new ArrayList<>();
    /**
     * One entry per category; a category's index here is its menu position minus 1, or minus 2
     * when the recent tab is shown.
     */
    private List<StickerBean> stickerTabs = new ArrayList<>();
    private EasyStickerTouchView touchView3;
    /**
     * targetMesh shows the photo being edited; originTargetMesh shows the untouched backup for the
     * compare button and while the result is rendered.
     */
    private TargetMeshView targetMesh;
    private TargetMeshView originTargetMesh;

    @BindView(R.id.seekbar_opacity)
    public BidirectionalSeekBar opacityBar;
    @BindView(R.id.rl_edit)
    RelativeLayout mRlEdit;
    @BindView(R.id.rv_sticker)
    RecyclerView mRvSticker;
    @BindView(R.id.rv_menu)
    RecyclerView mRvMenu;

    @BindView(R.id.iv_btn_restore)
    ImageView ivRestore;
    @BindView(R.id.iv_btn_hue)
    ImageView ivHue;
    @BindView(R.id.iv_btn_eraser)
    ImageView btnEraser;
    @BindView(R.id.iv_btn_eraser_undo)
    ImageView btnEraserUndo;
    @BindView(R.id.eraser_bar)
    BidirectionalSeekBar eraserBar;
    @BindView(R.id.hue_bar)
    HSVSeekBar hueBar;
    @BindView(R.id.iv_btn_add)
    ImageView btnAdd;
    @BindView(R.id.iv_btn_reshape)
    ImageView btnReshape;
    @BindView(R.id.bottom_bar_main)
    View bottomBarMain;
    @BindView(R.id.bottom_bar_sub)
    View bottomBarSub;
    @BindView(R.id.tv_btn_restore)
    TextView tvRestore;
    @BindView(R.id.tv_btn_hue)
    TextView tvHue;
    @BindView(R.id.txt_eraser)
    TextView txtEraser;
    @BindView(R.id.iv_eraser_bar)
    ImageView txtEraserBar;
    @BindView(R.id.iv_hue_bar)
    ImageView txtHueBar;
    @BindView(R.id.eraser_line)
    View eraserLine;
    @BindView(R.id.tv_btn_reshape)
    TextView txtReshape;
    @BindView(R.id.exit_sub_rl)
    View subCancel;
    @BindView(R.id.rl_gradient)
    RelativeLayout rlGradient;
    @BindView(R.id.rl_opacity)
    View rlOpacity;
    @BindView(R.id.sb_gradient)
    BidirectionalSeekBar sbGradient;
    @BindView(R.id.guide_view)
    StickerGuideView guideView;
    @BindView(2131362440)
    ImageView iconLeft;

    /**
     * Tool slots by index: 0 restore, 1 hue, 2 eraser, 3 brush (the eraser-undo button), 4
     * reshape; selectTool and updateRestoreIcon index these arrays.
     */
    private final ImageView[] iconViews = new ImageView[5];
    /**
     * Index 3 reuses the eraser label, so the brush and eraser slots share one text view.
     */
    private final TextView[] labelViews = new TextView[5];
    private RelativeLayout stickerContainer;

    private StickerMenuAdapter menuAdapter;
    public StickerAdapter stickerAdapter;

    /**
     * True while the sub bottom bar with the per-sticker tools is shown; enterSubMode and
     * exitSubMode return early when it already has the target value.
     */
    private boolean inSubMode;
    /**
     * Lower bound for the computed per-side cell margin, so cells never touch even when five 68dp
     * items overflow the screen.
     */
    private static final float minMargin = DensityUtil.dpToPx(5f);
    /**
     * Cached per-side margin in pixels; 0 means not yet computed, and after clamping to minMargin
     * it is never 0 again.
     */
    private int margin;
    private static final int maxItemWidth = DensityUtil.dpToPx(68f);
    /**
     * Cached grid cell width in pixels, 0 until getItemWidth first runs.
     */
    private int itemWidth;

    /**
     * Gives every sticker cell getMargin() on both sides, matching the ten margins subtracted in
     * getItemWidth so five cells fill one row.
     */
    private final RecyclerView.ItemDecoration spacingDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = getMargin();
            outRect.right = getMargin();
        }
    };

    /**
     * The layout is set before super.onCreate so its views exist while the base class initialises,
     * and ButterKnife must bind before initViews5 reads the bound fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_module_sticker2);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        registerEventBus(this);

        // 从 Intent 读取功能号与默认选中的资源
        funcId3 = getIntent().getIntExtra("func_id", funcId3);
        funcParam = getIntent().getStringExtra("func_param");

        // switchResource must run before getStickers so the tabs come from the json file of the
        // chosen mode.
        stickerData = StickerManager.getDefault();
        // 按模式加载贴纸或装扮的资源配置
        StickerManager.getDefault().switchResource(
                isDressUpMode() ? "resource/dress_up.json" : "resource/sticker2.json");
        stickerTabs = stickerData.getStickers();

        // initViews5 creates stickerAdapter and menuAdapter; refreshStickerList uses both, so it
        // must come after it.
        initViews5();
        initSeekBars();
        refreshStickerList();
        bindViews();
        // Only the sticker mode clears PageCache.dirtyRect; any other func_id skips both branches.
        if (funcId3 == 13) {
            EventLogger.logConcatenated("save_page", "FaceEdit_dressup");
            logEvent("album_model_dressup");
            if (MainActivity.showAdOnStart) EventLogger.logResourceUse("homepage_dressup_enter");
        } else if (funcId3 == 12) {
            logEvent("album_model_sticker");
            EventLogger.logConcatenated("save_page", "sticker_enter");
            PageCache.getInstance().dirtyRect = null;
        }
    }

    @Override
    protected void onFirstFocus() {

    }

    /** 初始化：TouchView、贴纸列表、底部菜单、模式按钮事件 */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews5() {
        // Slot 0 (restore) is driven by updateRestoreIcon rather than selectTool.
        iconViews[0] = ivRestore;
        iconViews[1] = ivHue;
        iconViews[2] = btnEraser;
        iconViews[3] = btnEraserUndo;
        iconViews[4] = btnReshape;
        labelViews[0] = tvRestore;
        labelViews[1] = tvHue;
        labelViews[2] = txtEraser;
        labelViews[3] = txtEraser;
        labelViews[4] = txtReshape;

        touchView3 = findViewById(R.id.touch_view3);
        // Needs touchView3 already found, because it registers the origin mesh on it.
        initTargetMesh();

        // The sticker view from the layout becomes the first layer, placed with a fixed offset.
        StickerMeshView sticker = findViewById(R.id.sticker);
        sticker.setOffset(2.5f, 3f);
        touchView3.addSticker(sticker);
        stickerContainer = findViewById(R.id.sticker_container);

        targetMesh = findViewById(R.id.target_mesh3);
        // Both target meshes start from the same backup bitmap, so the compare button shows the
        // photo without any stickers.
        targetMesh.setSourceBitmap(PageCache.getInstance().getBackupBitmap());
        touchView3.setTargetMeshView(targetMesh);

        FrameLayout flContent = findViewById(R.id.fl_content3);
        touchView3.setFlContent(flContent);

        touchView3.scaleEnabled = true;
        touchView3.rotateEnabled = true;

        // A press enters sub mode (only when a positioned sticker is selected) and hides the edit
        // panel; a release schedules the panel to reappear after one second. Returning false
        // leaves the touch view's own gesture handling intact.
        touchView3.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                enterSubMode();
                hideEditPanel();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showContentDelayed();
            }
            return false;
        });
        // Of the icon callbacks, only the top-right icon does anything: it brings the edit panel
        // back after the usual delay.
        touchView3.setIconCallBack(new StickerTagTouchView.IconListener() {
            @Override
            public void onDelete() {
            }

            @Override
            public void onRightTopClick() {
                showContentDelayed();
            }

            @Override
            public void onStateChange(int offset) {
            }

            @Override
            public void onTouchUp() {
            }
        });

        menuTitles.addAll(stickerData.getTabs());
        refreshRecentTab();

        mRvSticker = findViewById(R.id.rv_sticker);
        // Five columns, the same count used in getMargin and getItemWidth.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        mRvSticker.setLayoutManager(layoutManager);
        stickerAdapter = new StickerAdapter(this, touchView3, getItemWidth());
        // The instant scroll is followed by a smooth one so the chosen cell ends up in view even
        // from far away.
        stickerAdapter.setOnSelectListener(position -> {
            mRvSticker.scrollToPosition(position);
            mRvSticker.smoothScrollToPosition(position);
        });
        // Starts on the first category; refreshStickerList may switch to the tab holding
        // func_param.
        stickerAdapter.setData(stickerTabs.get(0).getResource());
        mRvSticker.setAdapter(stickerAdapter);
        mRvSticker.addItemDecoration(spacingDecoration);

        // Mode 5 is the hue mode also set by enterHueMode and exitSubMode; 3 is eraser, 4 brush, 1
        // reshape.
        touchView3.setMode(5);

        mRvMenu.setLayoutManager(new CenterLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Menu positions: 0 opens ResourceActivity, 1 is the recent tab when used resources exist,
        // and categories follow at offset 1 or 2.
        menuAdapter = new StickerMenuAdapter(this, menuTitles, new StickerMenuAdapter.StickerMenuListener() {
            @Override
            public void onHistorySelected(boolean nonEmpty, int position) {
                if (nonEmpty) {
                    EventLogger.logResource(isDressUpMode() ? "dressup_recent" : "sticker_recent");
                    stickerAdapter.setData(stickerData.getUsedResources());
                } else {
                    // Converts a menu position back to a tab index, e.g. position 4 with the
                    // recent tab present gives stickerTabs index 2.
                    stickerAdapter.setData(stickerTabs.get(position - (stickerData.hasUsedResources() ? 2 : 1)).getResource());
                    mRvMenu.smoothScrollToPosition(position);
                }
            }

            @Override
            public void onCategorySelected(int position) {
                // Here the reverse applies: the adapter gives a tab index, which is shifted by the
                // same 1 or 2 to scroll the menu.
                mRvMenu.smoothScrollToPosition(position + (stickerData.hasUsedResources() ? 2 : 1));
                stickerAdapter.setData(stickerTabs.get(position).getResource());
            }

            @Override
            public void onNoneSelected() {
                mRvMenu.smoothScrollToPosition(0);
                // Type 1 asks ResourceActivity for dress-up items, 0 for stickers; request code
                // 1000 is handled in onActivityResult.
                int type = funcId3 == 13 ? 1 : 0;
                Intent intent = new Intent(EasyStickerActivity.this, ResourceActivity.class).putExtra("intent_data", type);
                startActivityForResult(intent, 1000);
            }
        });
        mRvMenu.setAdapter(menuAdapter);

        // While pressed, the edited mesh and all stickers are hidden and the original shown;
        // returning true consumes the press so the matching release arrives here.
        findViewById(R.id.rl_compare).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                targetMesh.setVisibility(View.GONE);
                touchView3.setHidden(true);
                originTargetMesh.setVisibility(View.VISIBLE);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchView3.setHidden(false);
                targetMesh.setVisibility(View.VISIBLE);
                originTargetMesh.setVisibility(View.GONE);
            }
            return true;
        });

        // Without the sticker pack purchase, the ins unlock entry is shown.
        boolean stickerUnlocked = ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.stickerspack");
        if (!stickerUnlocked) {
            showInsUnlock();
        }

        ivRestore.setOnClickListener(v -> clickRestore());
        ivHue.setOnClickListener(v -> enterHueMode());
        btnEraser.setOnClickListener(v -> clickEraser());
        // The eraser-undo button switches to the brush tool, which shares the eraser size bar.
        btnEraserUndo.setOnClickListener(v -> enterBrushMode());
        btnAdd.setOnClickListener(v -> openAddSticker());
        btnReshape.setOnClickListener(v -> enterReshapeMode());
        subCancel.setOnClickListener(v -> exitSubMode());

        // inSubMode is still false here, so both the gradient and opacity rows start hidden.
        updateGradientVisibility();
        guideView.showGuideFor(funcId3);
    }

    private void initTargetMesh() {
        originTargetMesh = findViewById(R.id.target_mesh3origin);
        originTargetMesh.setSourceBitmap(PageCache.getInstance().getBackupBitmap());
        touchView3.setOriginTargetMeshView(originTargetMesh);
    }

    /** 加载贴纸列表，并选中 {@link #funcParam} 所在的分类 */
    private void refreshStickerList() {
        // findResourceIndex already returns 0 when nothing matches; Math.max only guards against a
        // negative index. Example: funcParam found in tab 2 with the recent tab present selects
        // menu position 4.
        int tabIndex = 0;
        if (!TextUtils.isEmpty(funcParam)) {
            int idx = findResourceIndex(funcParam);
            tabIndex = Math.max(0, idx);
        }
        stickerAdapter.setData(stickerTabs.get(tabIndex).getResource());
        menuAdapter.selectedPosition = tabIndex + (stickerData.hasUsedResources() ? 2 : 1);
        menuAdapter.notifyDataSetChanged();
    }

    /** 在 stickerTabs 中查找包含该图片名的分类索引。找不到返回 0 */
    private int findResourceIndex(String path) {
        // Linear scan in tab order, so an image name listed in several categories resolves to the
        // earliest one; no match or an empty list gives 0.
        for (int i = 0; i < stickerTabs.size(); i++) {
            for (StickerBean.ResourceBean res : stickerTabs.get(i).getResource()) {
                if (TextUtils.equals(res.getImageName(), path)) return i;
            }
        }
        return 0;
    }

    /**
     * Matches a category against the tab name with its dress_up_icon_ or sticker_icon_ prefix
     * removed, so tab sticker_icon_x matches category x; null tabs are skipped and no match
     * returns 0.
     */
    private int findTabIndex(String category) {
        for (int i = 0; i < stickerTabs.size(); i++) {
            String tab = stickerTabs.get(i).getTab();
            if (tab != null && TextUtils.equals(category, tab.replace("dress_up_icon_", "").replace("sticker_icon_", ""))) {
                return i;
            }
        }
        return 0;
    }

    private void initSeekBars() {
        opacityBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
                if (touchView3.selectedMesh != null) {
                    touchView3.selectedMesh.setAlpha(progress / 100f);
                    updateRestoreIcon();
                }
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar bar) {
                // History is saved once at the start of the drag, so one undo reverts the whole
                // drag; it is skipped when no positioned sticker is selected.
                enterSubMode();
                if (touchView3.selectedMesh == null || !touchView3.selectedMesh.positioned) {
                    return;
                }
                touchView3.selectedMesh.saveHistory();
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bar) {

            }
        });

        hueBar.setOnChangeListener((bar, progress, fromUser) -> {
            // Only user moves are applied, so setProgress calls from syncHueBar do not write back
            // into the sticker. Progress is a fraction turned into degrees, e.g. 0.25 gives 90.
            if (!fromUser || touchView3.selectedMesh == null) {
                return;
            }
            touchView3.selectedMesh.setHue(progress * 360f);
            updateRestoreIcon();
        });

        hueBar.setOnOperationListener(new HSVSeekBar.HSVSeekBarOperationListener() {
            @Override
            public void onStart(HSVSeekBar hsvSeekBar, float progress) {
                // Saves history before the hue drag so undo restores the previous hue.
                if (touchView3.selectedMesh != null) touchView3.selectedMesh.saveHistory();
            }

            @Override
            public void onStop(HSVSeekBar hsvSeekBar, float progress) {

            }
        });
        // Default size for both tools until the user changes it.
        eraserBar.setProgress(30);
        eraserBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
                // Tool radius in dp is (int)(progress * 0.7 + 50) / 2.5: progress 30 gives 71 /
                // 2.5 = 28.4dp, 0 gives 20dp and 100 gives 48dp. The raw progress is stored per
                // mode so eraser and brush keep separate sizes.
                touchView3.setEraseProgress(DensityUtil.dpToPx((int) (progress * 0.7f + 50) / 2.5f));
                if (touchView3.mode == 3) {
                    touchView3.eraseProgress = progress;
                } else if (touchView3.mode == 4) {
                    touchView3.brushProgress = progress;
                }
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar bar) {
                // hoverMode is on only while the size bar is dragged, and each change is redrawn
                // immediately.
                touchView3.hoverMode = true;
                touchView3.invalidate();
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bar) {
                touchView3.hoverMode = false;
                touchView3.invalidate();
            }
        });

        // Starts at 100, i.e. a gradient factor of 1.0 for every sticker.
        sbGradient.setProgress(100);
        sbGradient.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
                // The tip appears only for user drags, but every change, including programmatic
                // ones, is applied to all stickers as progress / 100.
                if (fromUser) {
                    showProgressTip(progress, bar.getMax());
                }
                touchView3.applyGradientToAll(bar.getProgress() / 100f);
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar bar) {

            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bar) {
                // On release the unlock state is refreshed and the gradient overlay flag is
                // cleared and redrawn.
                onUnlockChanged();
                touchView3.gradientActive = false;
                touchView3.invalidate();
            }
        });
    }

    /**
     * Computed once: screen width minus 24dp padding minus five 68dp items, split over ten margins
     * (left and right of five cells), then raised to minMargin. Example at 3x density on a 1080px
     * screen: (1080 - 72 - 1020) / 10 = -1.2, truncated to -1, raised to 15.
     */
    private int getMargin() {
        if (margin != 0) {
            return margin;
        }
        // 两侧padding
        float padding = DensityUtil.dpToPx(12f) * 2;
        margin = (int) ((ScreenUtil.getScreenWidth() - padding - DensityUtil.dpToPx(68f) * 5) / 10);
        margin = (int) Math.max(minMargin, margin);
        LogUtil.log("dev 2022/10/19", "getMargin: " + DensityUtil.formatSize(margin));
        return margin;
    }

    /**
     * Computed once from the margin: screen width minus 24dp padding minus ten margins, over five
     * cells, capped at 68dp. Continuing the example: (1080 - 72 - 150) / 5 = 171.6, truncated to
     * 171, below the 204px cap.
     */
    private int getItemWidth() {
        if (itemWidth != 0) {
            return itemWidth;
        }
        // 两侧padding
        float padding = DensityUtil.dpToPx(12f) * 2;
        itemWidth = (int) ((ScreenUtil.getScreenWidth() - padding - getMargin() * 2f * 5) / 5);
        itemWidth = Math.min(itemWidth, maxItemWidth);
        LogUtil.log("dev 2022/10/19", "getItemWidth: " + DensityUtil.formatSize(itemWidth));
        return itemWidth;
    }

    /**
     * Eraser tool: mode 3 with the size bar, whose unselected icon marks eraser rather than brush;
     * the bar is reset to the eraser's own stored size.
     */
    private void clickEraser() {
        touchView3.setMode(3);
        updateGradientVisibility();
        selectTool(2);
        hueBar.setVisibility(View.GONE);
        txtHueBar.setVisibility(View.GONE);
        eraserBar.setVisibility(View.VISIBLE);
        txtEraserBar.setVisibility(View.VISIBLE);
        txtEraserBar.setSelected(false);
        btnEraserUndo.setVisibility(View.VISIBLE);
        eraserLine.setVisibility(View.VISIBLE);
        eraserBar.setProgress(touchView3.eraseProgress);
        EventLogger.logResource("sticker_erase");
    }

    /**
     * Brush tool: mode 4 reusing the eraser bar, which is already visible from the eraser tool;
     * the selected icon marks brush and the brush size is restored.
     */
    private void enterBrushMode() {
        touchView3.setMode(4);
        updateGradientVisibility();
        selectTool(3);
        txtEraserBar.setSelected(true);
        eraserBar.setProgress(touchView3.brushProgress);
        EventLogger.logResource("sticker_brush");
    }

    /**
     * Hue tool, the default in sub mode: mode 5 with the hue bar synced to the selected sticker
     * and the eraser controls hidden.
     */
    private void enterHueMode() {
        touchView3.setMode(5);
        updateGradientVisibility();
        selectTool(1);
        syncHueBar();
        hueBar.setVisibility(View.VISIBLE);
        txtHueBar.setVisibility(View.VISIBLE);
        eraserBar.setVisibility(View.GONE);
        txtEraserBar.setVisibility(View.GONE);
        eraserLine.setVisibility(View.GONE);
        btnEraserUndo.setVisibility(View.GONE);
        EventLogger.logResource("sticker_hue");
    }

    /**
     * Reshape tool: mode 1 with every slider hidden, leaving direct mesh dragging in the touch
     * view.
     */
    private void enterReshapeMode() {
        touchView3.setMode(1);
        updateGradientVisibility();
        selectTool(4);
        syncHueBar();
        hueBar.setVisibility(View.GONE);
        txtHueBar.setVisibility(View.GONE);
        eraserBar.setVisibility(View.GONE);
        txtEraserBar.setVisibility(View.GONE);
        btnEraserUndo.setVisibility(View.GONE);
        eraserLine.setVisibility(View.GONE);
        EventLogger.logResource("stickers_reshape");
    }

    /**
     * Opens the per-sticker toolbar only once and only for a selected sticker that is already
     * positioned, and always starts on the hue tool.
     */
    private void enterSubMode() {
        if (inSubMode) {
            return;
        }
        StickerMeshView selected = touchView3.selectedMesh;
        if (selected == null || !selected.positioned) {
            return;
        }
        inSubMode = true;
        bottomBarMain.setVisibility(View.INVISIBLE);
        bottomBarSub.setVisibility(View.VISIBLE);
        syncHueBar();
        enterHueMode();
        updateUndoState();
    }

    /**
     * Returns to mode 5 and the main bar; the hue widgets become INVISIBLE, keeping their space,
     * while the eraser widgets are GONE.
     */
    public void exitSubMode() {
        if (!inSubMode) {
            return;
        }
        touchView3.setMode(5);
        txtHueBar.setVisibility(View.INVISIBLE);
        hueBar.setVisibility(View.INVISIBLE);
        eraserBar.setVisibility(View.GONE);
        txtEraserBar.setVisibility(View.GONE);
        btnEraserUndo.setVisibility(View.GONE);
        inSubMode = false;
        bottomBarMain.setVisibility(View.VISIBLE);
        bottomBarSub.setVisibility(View.INVISIBLE);
        updateGradientVisibility();
        updateUndoState();
    }

    public boolean isDressUpMode() {
        return funcId3 == 13;
    }

    /**
     * Menu position 1 is the recent tab only when used resources exist; otherwise it is the first
     * category.
     */
    public boolean isRecentSelected() {
        return menuAdapter.selectedPosition == 1 && stickerData.hasUsedResources();
    }

    /**
     * History is saved before resetAll so undo brings the edits back; the restore icon update is
     * queued through ThreadUtil. The event is logged even when nothing was edited.
     */
    private void clickRestore() {
        StickerMeshView selected = touchView3.selectedMesh;
        if (selected != null && selected.isEdited()) {
            touchView3.selectedMesh.saveHistory();
            touchView3.selectedMesh.resetAll();
            touchView3.invalidate();
            syncHueBar();
            syncOpacityBar();
            ThreadUtil.runOnUiThread(this::updateRestoreIcon);
        }
        EventLogger.logResource("sticker_restore");
    }

    /**
     * Only logs the back event for the current mode.
     */
    @Override
    protected void clickBack() {
        if (funcId3 == 13) {
            EventLogger.logResource("faceedit_dressup_back");
        } else {
            EventLogger.logResource("Sticker_back");
        }
    }

    /**
     * In sub mode, cancel first closes the toolbar; only a second cancel reaches the base class.
     */
    @Override
    public void clickCancel() {
        if (inSubMode) {
            exitSubMode();
        } else {
            super.clickCancel();
        }
    }

    /**
     * The paywall shows only when a pro sticker is placed, the sticker pack is locked and
     * AlbumUtil.isStorageReady returns false. It then opens the questionnaire or the rate page
     * when shouldShowProRate holds, else the upgrade page, tagging the entry with the mode.
     * Otherwise the save is recorded, with the pack SKU only when pro stickers are used, and the
     * image is rendered.
     */
    @Override
    public void clickDone() {
        boolean containPro = hasProSticker();
        if (containPro && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.stickerspack") && !AlbumUtil.isStorageReady()) {
            if (ProPriceManager.getInstance().shouldShowProRate()) {
                if (QuestionnaireManager.INSTANCE.shouldShowWithTrack(false)) {
                    QuestionDialog questionDialog = new QuestionDialog(this);
                    questionDialog.show();
                } else {
                    Intent intent = new Intent(this, RateProActivity.class);
                    if (isDressUpMode()) {
                        intent.putExtra("enterLogs2", new String[]{"图片_装扮"});
                    } else {
                        intent.putExtra("enterLogs2", new String[]{"图片_贴纸"});
                    }
                    startActivity(intent);
                }
            } else {
                UpgradeProActivity.launchWithTypes(this, "type", new ArrayList<>(Collections.singletonList(PurchaseItem.STICKER.getName())),
                        intent -> {
                            if (isDressUpMode()) {
                                intent.putExtra("enterLogs2", new String[]{"图片_装扮"});
                            } else {
                                intent.putExtra("enterLogs2", new String[]{"图片_贴纸"});
                            }
                        });
            }
        } else {
            if (containPro) {
                logEvent("album_model_stickerpro_done");
            }
            addSaveBean(containPro ? "com.welnolix.perfectme.stickerspack" : null, funcId3);
            initUnlockTitles();
            saveAndFinish();
        }
    }

    public void saveAndFinish() {
        if (funcId3 == 13) {
            EventLogger.logResource("FaceEdit_dressup_done");
            logStat("album_model_dressup_done");
            if (MainActivity.showAdOnStart) EventLogger.logResource("homepage_dressup_done");
        } else if (funcId3 == 12) {
            logStat("album_model_sticker_done");
            EventLogger.logResource("sticker_done");
            if (touchView3.meshList.size() > 0 && touchView3.meshList.get(0).verts != null) {
                EventLogger.logResource("Sticker_done");
                EventLogger.logResource("Sticker_donewith" + touchView3.meshList.size());
            }
        }
        // Marks the step for this function id in PageCache.stepCounts.
        PageCache.getInstance().stepCounts[funcId3] = 1;
        showLoadingDialog();
        boolean hueIncluded = false;
        boolean undoIncluded = false;
        for (StickerMeshView stickerView : touchView3.meshList) {
            if (stickerView.verts != null) {
                // Re-expresses each positioned sticker relative to the target mesh: e.g. sticker
                // offset 300 with mesh offset 100 becomes 200, and scale 2 over mesh scale 1.25
                // becomes 1.6. This must happen before the mesh is reset below.
                stickerView.moveAndScale(
                        stickerView.offsetX - targetMesh.offsetX,
                        stickerView.offsetY - targetMesh.offsetY,
                        stickerView.scale / targetMesh.scale
                );
            }
            if (!TextUtils.isEmpty(stickerView.resourcePath)) {
                EventLogger.logResource("stickers_" + stickerView.resourcePath);
            }

            if (stickerView.selectedResource != null) {
                EventLogger.logResourceUse("done", "sticker",
                        stickerView.selectedResource.getCategory(),
                        stickerView.selectedResource.getImageName());

                if (stickerView.selectedResource.isAll() || stickerView.selectedResource.isAdd()) {
                    EventLogger.logResourceEvent("done",
                            stickerView.selectedResource.isAdd() ? "add" : "all",
                            isDressUpMode() ? "dress_up" : "sticker", stickerView.selectedResource.getImageName()
                    );
                }
            }

            // The flags keep the hue and erase events to one log each per save, however many
            // stickers qualify.
            if (!hueIncluded && stickerView.getHue() != 0) {
                EventLogger.logResource("sticker_donewithhue");
                hueIncluded = true;
            }
            if (!undoIncluded && stickerView.undoStack.size() > 0) {
                EventLogger.logResource("sticker_donewitherase");
                undoIncluded = true;
            }
        }

        // The original is shown and the target mesh reset to identity while the final image
        // renders in the background.
        targetMesh.setVisibility(View.INVISIBLE);
        originTargetMesh.setVisibility(View.VISIBLE);
        targetMesh.translate(0f, 0f);
        targetMesh.setScale2(1f);

        // Draws onto a mutable ARGB_8888 copy of the backup bitmap so the backup stays unchanged,
        // stores the result in PageCache, then closes the dialog and finishes on the UI thread. On
        // any exception only the dialog is closed and the activity stays open.
        ThreadUtil.execute(() -> {
            try {
                Bitmap newBitmap = PageCache.getInstance().getBackupBitmap().copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(newBitmap);
                for (StickerMeshView stickerView : touchView3.meshList) {
                    if (stickerView.verts != null) {
                        stickerView.drawTo(canvas, targetMesh);
                    }
                }
                PageCache.getInstance().updateBitmap(newBitmap, true);
                runOnUiThread(() -> {
                    hideLoadingDialog();
                    finish();
                });
            } catch (Exception e) {
                runOnUiThread(this::hideLoadingDialog);
            }
        });
    }

    /**
     * True if any placed sticker is pro; an empty list gives false.
     */
    public boolean hasProSticker() {
        for (StickerMeshView stickerView : touchView3.meshList) {
            if (stickerView.isPro()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void prepareUpgrade() {
        setUnlockItems(new ArrayList<String>(Collections.singleton(PurchaseItem.STICKER.getName())));
    }

    /**
     * Bumping the token invalidates any pending showContentDelayed runnable, so a new press keeps
     * the panel hidden.
     */
    public void hideEditPanel() {
        mRlEdit.setVisibility(View.GONE);
        visibilityToken++;
    }

    @Override
    public void showContentDelayed() {
        // Each call takes a fresh token and posts a one-second check; only the latest call can
        // show the panel, e.g. two releases 300ms apart show it once, a second after the second.
        int lastToken = ++visibilityToken;
        new Handler(getMainLooper()).postDelayed(() -> {
            if (lastToken == visibilityToken) {
                mRlEdit.setVisibility(View.VISIBLE);
            }
        }, 1000L);
    }

    /**
     * Expects mode 1 to 4; the loop starts at 1 so the restore slot is left to updateRestoreIcon.
     */
    public void selectTool(int mode) {
        for (int i = 1; i < iconViews.length; i++) {
            if (mode != i) {
                iconViews[i].setSelected(false);
                labelViews[i].setSelected(false);
            }
        }
        iconViews[mode].setSelected(true);
        labelViews[mode].setSelected(true);
        updateUndoState();
    }

    /**
     * In eraser and brush modes the buttons follow the touch view's stroke history; otherwise they
     * follow the selected sticker, and with no selection they stay as they are.
     */
    public void updateUndoState() {
        if (touchView3.mode == 3 || touchView3.mode == 4) {
            setUndoEnabled(touchView3.hasRedo());
            setRedoEnabled(touchView3.hasUndo());
        } else if (touchView3.selectedMesh != null) {
            setUndoEnabled(touchView3.selectedMesh.canUndo());
            setRedoEnabled(touchView3.selectedMesh.canRedo());
        }
    }

    /**
     * Once the history title is in the list nothing more is done. When used resources first
     * appear, the titles are rebuilt and selectedPosition moves up by one so the highlight stays
     * on the same category behind the newly inserted tab.
     */
    public void refreshRecentTab() {
        if (menuTitles.contains("sticker_icon_history")) {
            return;
        }
        if (stickerData.hasUsedResources()) {
            menuTitles.clear();
            menuTitles.addAll(stickerData.getTabs());
            menuAdapter.selectedPosition++;
            menuAdapter.setData(menuTitles);
        }
    }

    /**
     * Reverses the hue listener's scaling: degrees over 360, e.g. 180 gives 0.5.
     */
    public void syncHueBar() {
        if (touchView3.selectedMesh != null) {
            hueBar.setProgress(touchView3.selectedMesh.getHue() / 360f);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PurchaseSucceedDialog.showIfNeeded(this);
        // Redraws the grid so lock states reflect purchases made while away.
        this.stickerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        unregisterEventBus(this);
        super.onDestroy();
        // Sticker bitmaps are recycled after the base teardown.
        for (StickerMeshView sticker : touchView3.meshList) {
            sticker.recycleBitmaps();
        }
    }

    @Override
    public void refreshUnlockState() {
        // After an ins unlock, the key is persisted and matching resources unlocked; the ins entry
        // is hidden once the pack is bought. Posting with zero delay runs unlockInsSticker after
        // the current message.
        checkUnlockPath("com.welnolix.perfectme.stickerspack");
        if (insUnlocked && stickerResource != null && !TextUtils.isEmpty(stickerResource.getInsUnlock())) {
            PerfectMePrefs.editor.putString("click_ins_unlock_key", stickerResource.getInsUnlock()).apply();
            StickerManager.unlockMatchingResources(stickerResource);
        }
        if (ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.stickerspack")) {
            hideInsUnlock();
        }
        new Handler(getMainLooper()).postDelayed(this::unlockInsSticker, 0);
    }

    /**
     * The restore slot is highlighted exactly when the selected sticker has edits to reset.
     */
    public void updateRestoreIcon() {
        StickerMeshView selected = touchView3.selectedMesh;
        if (selected != null && selected.isEdited()) {
            iconViews[0].setSelected(true);
            labelViews[0].setSelected(true);
        } else {
            iconViews[0].setSelected(false);
            labelViews[0].setSelected(false);
        }
    }

    @Override
    protected void clickRedo() {
        // In stroke modes every sticker from getRedoList replays a stroke. Otherwise redo applies
        // to both the selected sticker and originMeshView, and the bars, restore icon and buttons
        // are resynced.
        if (touchView3.mode == 3 || touchView3.mode == 4) {
            for (StickerMeshView sticker : touchView3.getRedoList()) {
                sticker.redoStroke();
            }
            setRedoEnabled(touchView3.hasUndo());
        } else {
            if (touchView3.selectedMesh != null) {
                touchView3.selectedMesh.redo();
            }
            if (touchView3.originMeshView != null) {
                touchView3.originMeshView.redo();
            }
            syncHueBar();
            syncOpacityBar();
            updateRestoreIcon();
            updateUndoState();
        }
        touchView3.invalidate();
    }

    @Override
    protected void clickUndo() {
        // Mirrors clickRedo: strokes are undone per sticker from getUndoList in modes 3 and 4,
        // otherwise the selected and origin mesh histories step back.
        if (touchView3.mode == 3 || touchView3.mode == 4) {
            for (StickerMeshView sticker : touchView3.getUndoList()) {
                sticker.undoStroke();
            }
            setUndoEnabled(touchView3.hasRedo());
        } else {
            if (touchView3.selectedMesh != null) {
                touchView3.selectedMesh.undo();
            }
            if (touchView3.originMeshView != null) {
                touchView3.originMeshView.undo();
            }
            syncHueBar();
            syncOpacityBar();
            updateRestoreIcon();
            updateUndoState();
        }
        touchView3.invalidate();
    }

    public void syncOpacityBar() {
        StickerMeshView selected = touchView3.selectedMesh;
        if (selected != null) {
            // Alpha is scaled to 0 to 100 and truncated, e.g. 0.456 gives 45.
            opacityBar.setProgress((int) (selected.getAlpha() * 100));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result coded 1000 from the ResourceActivity request is handled.
        if (requestCode == 1000 && resultCode == 1000) {
            StickerBean.ResourceBean bean = (StickerBean.ResourceBean) data.getSerializableExtra("intent_data");
            if (bean != null) {
                // The main image is added under the usual 11-sticker cap; extra images of a
                // multi-image resource pass the first result as allow, so they are added whenever
                // the main one was, even past the cap.
                boolean success = addStickerView(BitmapFileWriter.loadBitmap(this, bean.getImageName()), bean.getImageName(), bean, false);
                if (bean.isMultiImage()) {
                    if (bean.getImageNames() != null) {
                        for (String imageName : bean.getImageNames()) {
                            if (!TextUtils.isEmpty(imageName)) {
                                addStickerView(BitmapFileWriter.loadBitmap(this, imageName), imageName, bean, success);
                            }
                        }
                    }
                }

                // After adding, the menu jumps to the resource's category, e.g. category tab 3
                // with the recent tab present selects position 5.
                stickerData.addUsedResource(bean);
                int resourceIndex = findTabIndex(bean.getCategory());
                int tabIndex = stickerData.hasUsedResources() ? 2 + resourceIndex : 1 + resourceIndex;
                stickerAdapter.setData(stickerTabs.get(resourceIndex).getResource());
                menuAdapter.selectedPosition = tabIndex;
                menuAdapter.notifyDataSetChanged();
                mRvMenu.scrollToPosition(tabIndex);
                mRvMenu.smoothScrollToPosition(tabIndex);
            }
        }
    }

    private void openAddSticker() {
        // The same 11-sticker cap as addStickerView, checked before opening the picker.
        if (touchView3.meshList.size() >= 11) {
            ToastUtil.showToast(getResources().getString(R.string.most_eleven));
            return;
        }
        int type = funcId3 == 13 ? 1 : 0;
        startActivityForResult(
                new Intent(this, ResourceActivity.class).putExtra("intent_data", type),
                1000
        );
    }

    /**
     * Earrings are recognised only by these three markers in the image name.
     */
    private boolean isEarringSticker(String imageName) {
        return !TextUtils.isEmpty(imageName) && (imageName.contains("drop_earrings_")
                || imageName.contains("earbob_") || imageName.contains("stud_earrings_"));
    }

    public boolean addStickerView(Bitmap icon, String imageName, StickerBean.ResourceBean bean, boolean allow) {
        // allow bypasses the 11-sticker cap. The few named resources below get a fixed horizontal
        // offset; every other name keeps 0.
        if (touchView3.meshList.size() < 11 || allow) {
            float offsetX = 0f;
            switch (bean.getImageName()) {
                case "choker":
                    offsetX = 1.2f;
                    break;
                case "ear":
                case "hat":
                case "crown":
                    offsetX = -1.5f;
                    break;
                case "glasses":
                    offsetX = -0.2f;
                    break;
            }
            // Picking from the recent tab does not add the resource to the used list again.
            if (!isRecentSelected()) {
                stickerData.addUsedResource(bean);
            }

            // Inflated without attaching so it can be configured, then added to the container
            // explicitly.
            StickerMeshView view = (StickerMeshView) LayoutInflater.from(this)
                    .inflate(R.layout.item_sticker_mesh, stickerContainer, false);
            view.setOffset(offsetX, 3);

            view.selectedResource = bean;
            view.resourcePath = bean.getImageName();
            stickerContainer.addView(view);
            view.setBitmap(icon);
            if (isEarringSticker(imageName)) {
                view.setScale(0.5f);
            }

            view.setPro(bean.isPro());

            // The new sticker records the current mesh view's scale and offsets as its reference.
            if (touchView3.meshView != null) {
                view.refScale = touchView3.meshView.scale;
                view.refOffsetX =touchView3.meshView.offsetX;
                view.refOffsetY = touchView3.meshView.offsetY;
            }

            float newWeightX, newWeightY;

            // With a selected sticker and more than one layer, the new one goes 0.06 below the
            // selection. If the selection is within 0.05 of 0.9 it moves to the next column (x +
            // 0.1, y 0.34, x wrapping to 0.2 past 0.9). Example: selection at (0.5, 0.86) gives
            // (0.6, 0.40); at (0.5, 0.4) it gives (0.5, 0.46).
            if (touchView3.selectedMesh != null && touchView3.meshList.size() > 1) {
                float weightX = touchView3.selectedMesh.getWeightX();
                float weightY = touchView3.selectedMesh.getWeightY();
                // 0.05为下边距
                float offsetY = 0.05f;
                if (touchView3.selectedMesh.getWeightY() + offsetY >= 0.9f) {
                    weightX += 0.1f;
                    weightY = 0.34f;
                    if (weightX > 0.9f) {
                        weightX = 0.2f;
                    }
                }
                newWeightX = weightX;
                newWeightY = Math.max(0, Math.min(weightY + 0.06f, 1f));
                // 耳坠
                if (isEarringSticker(imageName)) {
                    // Left earrings go at x 0.3 with the stepped y; right ones at x 0.7 keep the
                    // selection's y without the 0.06 step.
                    if (imageName.contains("left")) {
                        newWeightX = 0.3f;
                        touchView3.addStickerAt(view, newWeightX, newWeightY);
                    } else {
                        newWeightX = 0.7f;
                        newWeightY = Math.max(0, Math.min(weightY, 1f));
                        touchView3.addStickerAt(view, newWeightX, newWeightY);
                    }
                } else {
                    newWeightX = Math.max(Math.min(newWeightX, 1), 0);
                    touchView3.addStickerAt(view, newWeightX, newWeightY);
                }
            } else {
                // 耳坠
                if (isEarringSticker(imageName)) {
                    if (imageName.contains("left")) {
                        newWeightX = 0.3f;
                        newWeightY = 0.4f;
                        touchView3.addStickerAt(view, newWeightX, newWeightY);
                    } else {
                        newWeightX = 0.7f;
                        newWeightY = 0.4f;
                        touchView3.addStickerAt(view, newWeightX, newWeightY);
                    }
                } else {
                    newWeightX = 0.5f;
                    newWeightY = 0.4f;
                    touchView3.addStickerAt(view, newWeightX, newWeightY);
                }
            }
            if (bean.isPro()) {
                updateUnlockPath("com.welnolix.perfectme.stickerspack");
            }
            // Adding a sticker disables both undo and redo, then pro, recent and ins unlock states
            // are refreshed for the new resource.
            setRedoEnabled(false);
            setUndoEnabled(false);
            checkProStickers();
            refreshRecentTab();
            checkInsUnlock(bean);

            final float finalNewWeightX = newWeightX;
            final float finalNewWeightY = newWeightY;
            // Posted so the view has been measured; its canvas is then sized to the real
            // dimensions before it is placed at the stored weights.
            view.post(() -> {
                // 布局完成后按实际尺寸设置大小并放置贴纸
                view.ensureCanvas(view.getWidth(), view.getHeight());
                touchView3.setSticker(view, finalNewWeightX, finalNewWeightY);
                syncHueBar();
                syncOpacityBar();

                if (inSubMode) {
                    enterHueMode();
                }
            });

            return true;

        } else {
            ToastUtil.showToast(getResources().getString(R.string.most_eleven));

            return false;
        }
    }

    public void checkProStickers() {
        boolean hasPro = hasProSticker();
        updateUnlockPathIf(hasPro, "com.welnolix.perfectme.stickerspack");
    }

    /**
     * The ins unlock entry is animated only when the resource has an ins key, the profilter SKU is
     * locked and the click flag is unset; otherwise it is hidden.
     */
    private void checkInsUnlock(StickerBean.ResourceBean sticker) {
        if (!TextUtils.isEmpty(sticker.getInsUnlock())
                && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.profilter")
                && !PerfectMePrefs.preferences.getBoolean("click_ins_unlock", false)) {
            stickerResource = sticker;
            sticker.setInsEventType("sticker");
            animateInsUnlock();
        } else {
            hideInsUnlock();
        }
    }

    public void unlockInsSticker() {
        if (isDestroyed() || !insUnlocked) {
            return;
        }
        if (stickerResource == null || TextUtils.isEmpty(stickerResource.getInsUnlock())) {
            return;
        }
        // insUnlocked is cleared first so a repeated call returns early. Every placed sticker
        // sharing the same ins key then loses its pro flag.
        insUnlocked = false;
        EventLogger.logFeatureUnlock("ins_sticker_" + stickerResource.getInsUnlock() + "_unlock");

        ToastUtil.showText(getString(R.string.unlocked));

        PerfectMePrefs.editor.putString("click_ins_unlock_key", stickerResource.getInsUnlock()).apply();

        StickerManager.unlockMatchingResources(stickerResource);

        for (StickerMeshView stickerView : touchView3.meshList) {
            if (stickerView.selectedResource != null && !TextUtils.isEmpty(stickerView.selectedResource.getInsUnlock())
                    && stickerView.selectedResource.getInsUnlock().equals(stickerResource.getInsUnlock())) {
                stickerView.setPro(false);
            }
        }
        updateUnlockPath((String) null);
        stickerAdapter.notifyDataSetChanged();
    }

    public void updateGradientVisibility() {
        // The gradient row shows only in sub mode with the eraser or brush tool; the opacity row
        // only in sub mode with any other tool. Outside sub mode both are INVISIBLE.
        rlGradient.setVisibility((touchView3.mode != 3 && touchView3.mode != 4) || !inSubMode ? View.INVISIBLE : View.VISIBLE);
        rlOpacity.setVisibility(touchView3.mode == 3 || touchView3.mode == 4 || !inSubMode ? View.INVISIBLE : View.VISIBLE);
    }
}
