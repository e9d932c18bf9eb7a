/*
 * Runs the tattoo sticker editor, which places sticker meshes over the cached photo, moves,
 * rotates, erases or feathers them through MultiTagTouchView, and draws them into the photo on
 * save. Two horizontal lists drive the choice of sticker. The category menu (mRvMenu) uses slot 0
 * to open the resource picker, and slot 1 becomes a history tab once any sticker has been used.
 * The flat sticker list has per-category scroll ranges that map its visible items back to a menu
 * slot. Mode buttons set touchView.mode 1 to 4 together with tab index 0 to 3, and the mode
 * decides which seek bars show and whether undo/redo act on every sticker's erase strokes or on
 * the selected sticker's transform history. Done either opens a purchase or rating screen when
 * edited content is locked, or converts sticker positions into the target mesh's frame, renders on
 * a worker thread and writes the result back to PageCache.
 */
package com.welnolix.perfectme.activity.edit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.pro.RateProActivity;
import com.welnolix.perfectme.activity.pro.UpgradeProActivity;
import com.welnolix.perfectme.adapter.ABSAdapter;
import com.welnolix.perfectme.adapter.MenuAdapter;
import com.welnolix.perfectme.bean.HistoryBean;
import com.welnolix.perfectme.bean.ScrollBean;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.bean.WidthPathBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.data.StickerManager;
import com.welnolix.perfectme.data.ResourceItem;
import com.welnolix.perfectme.dialog.popup.PurchaseSucceedDialog;
import com.welnolix.perfectme.dialog.question.QuestionDialog;
import com.welnolix.perfectme.dialog.question.QuestionnaireManager;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;
import com.welnolix.perfectme.util.AlbumUtil;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.util.FileUtil;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.mesh.StickerMeshView;
import com.welnolix.perfectme.view.touch.StickerTagTouchView;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Relies on the base edit screen for undo/redo enabling, saving, tutorials and the isBusy flag,
 * and overrides its cancel, done, undo, redo and unlock hooks.
 */
public class MultiStickerActivity extends com.welnolix.perfectme.activity.edit.BasicsEditActivity {
    private ABSAdapter stickerAdapter;
    private com.welnolix.perfectme.adapter.MenuAdapter menuAdapter;
    public com.welnolix.perfectme.view.BidirectionalSeekBar alphaSeekBar;
    public com.welnolix.perfectme.view.BidirectionalSeekBar rotationSeekBar;
    private com.welnolix.perfectme.view.BidirectionalSeekBar eraseSeekBar;
    private com.welnolix.perfectme.view.touch.MultiTagTouchView touchView;
    private com.welnolix.perfectme.view.mesh.TargetMeshView targetMesh;
    private RecyclerView stickerList;
    private CenterLinearLayoutManager torraTixManager;
    private android.widget.RelativeLayout stickerLayer;
    private View overlayView;
    private ImageView eraserIcon;
    /**
     * One-shot flag, set before a programmatic scroll of the sticker list so that the next
     * onScrolled call only clears it instead of recomputing the highlighted category from the
     * visible items.
     */
    private boolean skipScrollSync;
    private android.view.View moveModeButton;
    private android.view.View rotateModeButton;
    private android.view.View eraseModeButton;
    private android.view.View addButton;
    private android.view.View featherModeButton;
    @BindView(R.id.feather_line)
    android.view.View eraserLine;
    @BindView(R.id.ll_reset)
    ImageView ivReset;
    @BindView(R.id.whiten_gradient)
    com.welnolix.perfectme.view.BidirectionalSeekBar mSbGradient;
    @BindView(R.id.left_icon)
    ImageView mIvIconLeft;
    @BindView(R.id.rv_menu)
    RecyclerView mRvMenu;
    @BindView(R.id.rl_edit)
    RelativeLayout mRlEdit;
    /**
     * One ScrollBean per category, holding start and end indexes into the flat sticker list, built
     * once by buildScrollRanges; neighbouring ranges share a boundary.
     */
    private List<ScrollBean> scrollRanges = new ArrayList<>();
    /**
     * Titles backing the category menu; refreshHistoryMenu reloads them when history first
     * appears, which shifts later positions by one.
     */
    private List<String> menuKeys = new ArrayList<>();
    private ArrayList<ResourceItem> categoryItems = new ArrayList<>();
    /**
     * Category requested by the caller; onCreate overwrites it with the "selectedType" extra,
     * which is -1 when absent and makes filterByCategory return at once.
     */
    private int initialType = 0;
    public static WidthPathBean sharedPath;
    /**
     * Set only by user drags of the erase-size bar and read only by clickDone for logging.
     */
    private boolean sizeChanged;
    private boolean featherChanged;
    private com.welnolix.perfectme.view.mesh.TargetMeshView originMeshView;
    private RelativeLayout containerLayout;
    public Bitmap emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);

    /**
     * Returns true as soon as any sticker in touchView.meshList has non-null verts, and false for
     * an empty list. clickDone uses it to choose between the locked-content screens and saving,
     * and saveResult applies the same verts check to choose which stickers to transform and draw.
     */
    private boolean hasEditedSticker() {

        for (com.welnolix.perfectme.view.mesh.StickerMeshView extraMesh : touchView.meshList) {
            if (extraMesh.verts != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Switches touchView to mode 1 and tab 0 and hides the rotation bar (INVISIBLE, so it keeps
     * its space) and every erase/feather control; also called after a picked sticker arrives in
     * onActivityResult.
     */
    private void selectMoveMode() {
        touchView.setMode(1);
        updateToolbar();
        rotationSeekBar.setVisibility(View.INVISIBLE);
        eraseSeekBar.setVisibility(View.GONE);
        eraserIcon.setVisibility(View.GONE);
        featherModeButton.setVisibility(View.GONE);
        eraserLine.setVisibility(View.GONE);
        selectModeTab(0);
    }


    /**
     * Sets up the unedited copy of the cached photo, which the compare button shows in place of
     * the edited layers.
     */
    private void initOriginMesh() {

        originMeshView = findViewById(R.id.multi_sticker_origin_tmv);
        originMeshView.setSourceBitmap(PageCache.getInstance().getBitmap());
        touchView.setOriginTargetMeshView(originMeshView);


    }

    /**
     * Wires every view and listener. It must run after setContentView and ButterKnife.bind,
     * because it reads bound fields such as mSbGradient and mRvMenu. It must also run after
     * StickerManager has switched to the tattoo resource, because menu titles and scroll ranges
     * are read from it here.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        containerLayout = (RelativeLayout) findViewById(com.weltetec.moledetect.R.id.container);
        stickerLayer = (android.widget.RelativeLayout) findViewById(R.id.stickerLayer);
        targetMesh = (com.welnolix.perfectme.view.mesh.TargetMeshView) findViewById(R.id.guideTmv);
        targetMesh.setSourceBitmap(PageCache.getInstance().getBitmap());

        com.welnolix.perfectme.view.mesh.StickerMeshView mesh = (StickerMeshView) findViewById(R.id.stickerMesh);

        mesh.setScaleRange(2.5f, 3);

        touchView = (com.welnolix.perfectme.view.touch.MultiTagTouchView) findViewById(R.id.stickerTouchView);
        // The layout's mesh becomes the first meshList entry and the initial selection, so
        // selectedMesh is non-null when the listeners below first fire.
        touchView.addSticker(mesh);
        touchView.selectedMesh = mesh;
        touchView.setTargetMeshView(targetMesh);

        FrameLayout root = (FrameLayout) findViewById(R.id.fl_root);
        touchView.setFlContent(root);

        initOriginMesh();

        // Hides the floating edit menu while a finger is down and schedules it to reappear after
        // release; returning false leaves the event to touchView's own handling.
        touchView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideEditMenu();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showContentDelayed();
            }
            return false;
        });

        touchView.setIconCallBack(new StickerTagTouchView.IconListener() {
            @Override
            public void onRightTopClick() {
                showContentDelayed();
            }

            @Override
            public void onDelete() {
                touchView.loadBitmaps();
            }

            @Override
            public void onStateChange(int offset) {
                // Each icon press adds offset to the current progress. Going past the bar's maximum
                // wraps to -100, so repeated presses cycle through the whole range instead of
                // stopping at the end.
                float now = rotationSeekBar.getProgress() + offset;
                if (now > rotationSeekBar.getMax()) {
                    now = -100;
                }
                // Example: with now = 0 the angle is ((0 + 100) / 2 − 50 + 90)° = 90°, about
                // 1.5708 rad; the whole bar spans 40° to 140°.
                rotationSeekBar.setProgress((int) now);
                // seek bar range -100..100 mapped to an angle in radians
                touchView.selectedMesh.rotateVertices(((now + 100.0F) / 2.0F - 50.0F + 90.0F) * 3.1415927F / 180.0F);
            }

            @Override
            public void onTouchUp() {
            }
        });

        // Press-and-hold comparison that shows only the original photo mesh while pressed;
        // returning true consumes ACTION_DOWN, so this listener also receives the ACTION_UP that
        // restores the sticker layers.
        findViewById(R.id.sticker_compare).setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    touchView.setVisibility(View.INVISIBLE);
                    stickerLayer.setVisibility(View.INVISIBLE);
                    originMeshView.setVisibility(View.VISIBLE);
                }
                if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    stickerLayer.setVisibility(View.VISIBLE);
                    touchView.setVisibility(View.VISIBLE);
                    originMeshView.setVisibility(View.INVISIBLE);
                }
                return true;
            }
        });

        alphaSeekBar = (BidirectionalSeekBar) findViewById(R.id.multi_sticker_alpha_sb);
        alphaSeekBar.setProgress(85);
        alphaSeekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar bidirectionalSeekBar) {

            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bidirectionalSeekBar, int progress, boolean byUser) {
                if (byUser) {
                    showProgressTip(progress, bidirectionalSeekBar.getMax());
                }
                // Alpha follows progress linearly and applies to the selected sticker only, e.g.
                // 85 gives 0.85; the percentage tip shows only for user drags.
                touchView.selectedMesh.setAlpha(progress / 100f);
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bidirectionalSeekBar) {

            }
        });

        rotationSeekBar = (com.welnolix.perfectme.view.BidirectionalSeekBar) findViewById(R.id.multi_sticker_rotation_sb);
        rotationSeekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar bidirectionalSeekBar) {
                touchView.onTouchDown(-1, -1);
                showResetButton();
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bidirectionalSeekBar, int progress, boolean byUser) {
                // Integer halving maps −100..100 onto 0..100, so neighbouring bar values can share
                // an angle: 0 and 1 both give 50, i.e. 90°, and −99 gives 0, i.e. 40°.
                progress = (progress + 100) / 2;
                touchView.selectedMesh.rotateVertices((progress - 50 + 90) * 3.1415927F / 180.0F);
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bidirectionalSeekBar) {

            }
        });
        mSbGradient.setProgress(100);
        mSbGradient.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar bidirectionalSeekBar) {

            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bidirectionalSeekBar, int progress, boolean fromUser) {

                // Set on every change, programmatic ones included, unlike sizeChanged, which needs
                // byUser.
                featherChanged = true;

                // The feather strength 0..1 is applied to all stickers at once, not only the
                // selected one.
                touchView.applyGradientToAll(bidirectionalSeekBar.getProgress() / 100.0f);
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bidirectionalSeekBar) {
                // Ending the drag clears gradientActive and redraws so touchView stops showing the
                // drag state.
                touchView.gradientActive = false;
                touchView.invalidate();
            }
        });
        eraseSeekBar = (com.welnolix.perfectme.view.BidirectionalSeekBar) findViewById(R.id.multi_sticker_erase_sb);
        eraseSeekBar.setProgress(30);
        eraseSeekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar bidirectionalSeekBar) {
                // hoverMode is true only while this bar is held, and each toggle is followed by a
                // redraw so touchView reflects it.
                touchView.hoverMode = true;
                touchView.invalidate();
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bidirectionalSeekBar, int progress, boolean byUser) {

                if (byUser) {
                    sizeChanged = true;
                }

                // Example: progress 30 gives 50 + 21 = 71, and 71 / 2.5 = 28.4 dp before
                // conversion to pixels, while progress 0 gives 20 dp. The int cast truncates the
                // intermediate, so progress 31 gives 71.7 → 71, the same as 30.
                float v = (int) (50 + 0.7f * progress);

                touchView.setEraseProgress(DensityUtil.dp2px(v / 2.5f));
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bidirectionalSeekBar) {
                touchView.hoverMode = false;
                touchView.invalidate();
            }
        });

        eraserIcon = findViewById(R.id.eraser_toggle_icon);


        stickerList = (RecyclerView) findViewById(R.id.multi_sticker_list);
        torraTixManager = new CenterLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        stickerList.setLayoutManager(torraTixManager);
        stickerAdapter = new ABSAdapter(this, touchView, 5);
        // Picking a sticker in the list scrolls it into view.
        stickerAdapter.setOnSelectListener((position) -> {
            stickerList.smoothScrollToPosition(position);
        });
        stickerList.setAdapter(stickerAdapter);


        // Posted to the main-thread queue, so the category filter runs only after initViews and
        // the rest of onCreate have finished.
        new android.os.Handler().post(new Runnable() {
            @Override
            public void run() {
                filterByCategory(initialType);

            }
        });

        overlayView = findViewById(R.id.content);

        moveModeButton = findViewById(R.id.move_mode_btn);
        moveModeButton.setOnClickListener(v -> selectMoveMode());
        // modeIcons is indexed by touchView.mode minus one (move 0, rotate 1, erase 2, feather 3),
        // and selectModeTab relies on that order.
        modeIcons[0] = (ImageView) moveModeButton;

        rotateModeButton = findViewById(R.id.rotate_mode_btn);
        rotateModeButton.setOnClickListener(v -> {
            // Re-tapping rotate is ignored, so history is saved once per entry and the bar is not
            // reset in the middle of a rotation.
            if (touchView.mode == 2) {
                return;
            }
            if (touchView.selectedMesh != null) {
                // The snapshot is taken before rotating, so undo can return to the transform held
                // before rotation started.
                touchView.selectedMesh.saveHistory();
            }
            touchView.setMode(2);
            updateToolbar();
            selectModeTab(1);
            // Each entry restarts the bar at 0, which corresponds to 90°.
            rotationSeekBar.setProgress(0);
            rotationSeekBar.setVisibility(View.VISIBLE);
            eraseSeekBar.setVisibility(View.GONE);
            eraserIcon.setVisibility(View.GONE);
            featherModeButton.setVisibility(View.GONE);
            eraserLine.setVisibility(View.GONE);
        });
        modeIcons[1] = (ImageView) rotateModeButton;


        eraseModeButton = findViewById(R.id.erase_mode_btn);
        // Erase mode (3) shows the size bar, the unselected eraser icon and the feather button;
        // feather mode (4) keeps those controls and only marks the icon selected.
        eraseModeButton.setOnClickListener(v -> {
            touchView.setMode(3);
            updateToolbar();
            selectModeTab(2);
            rotationSeekBar.setVisibility(View.GONE);
            eraseSeekBar.setVisibility(View.VISIBLE);
            eraserIcon.setVisibility(View.VISIBLE);
            eraserIcon.setSelected(false);
            featherModeButton.setVisibility(View.VISIBLE);
            eraserLine.setVisibility(View.VISIBLE);
        });
        modeIcons[2] = (ImageView) eraseModeButton;

        featherModeButton = findViewById(R.id.feather_mode_btn);
        featherModeButton.setOnClickListener(v -> {
            touchView.setMode(4);
            updateToolbar();
            selectModeTab(3);
            eraserIcon.setSelected(true);

        });
        modeIcons[3] = (ImageView) featherModeButton;


        modeLabels[0] = (TextView) findViewById(R.id.move_mode_txt);
        modeLabels[1] = (TextView) findViewById(R.id.rotate_mode_txt);
        modeLabels[2] = (TextView) findViewById(R.id.erase_mode_txt);
        modeLabels[3] = (TextView) findViewById(R.id.erase_mode_txt);

        addButton = findViewById(R.id.add_btn);
        addButton.setOnClickListener(v -> {
            EventLogger.logResource("Tattoo_stickers");
            // Picking is refused once five stickers exist; the picker's result comes back through
            // onActivityResult with request code 1.
            if (touchView.meshList.size() >= 5) {
                Toast.makeText(this, getResources().getString(R.string.max_warning), Toast.LENGTH_SHORT).show();
            } else {
                startActivityForResult(new Intent(this, ResourceActivity.class), 1);
            }
        });

        // Initial sticker alpha is set directly and does not match alphaSeekBar's starting value
        // of 85.
        touchView.selectedMesh.setAlpha(0.75f);

        touchView.setMode(1);

        selectModeTab(0);


        stickerList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A programmatic scroll leaves skipScrollSync set, so its first callback only
                // clears it. In the history tab the list does not follow category ranges, so
                // nothing is synced. Otherwise the first and last visible positions choose the
                // category to highlight.
                if (skipScrollSync) {
                    skipScrollSync = false;


                } else {
                    if (isRecentMenuSelected()) {
                        return;
                    } else {
                        updateScrollIndex(torraTixManager.findFirstVisibleItemPosition(), torraTixManager.findLastVisibleItemPosition());
                    }
                }
            }
        });

        // Titles come first, then the history check. buildScrollRanges appends to scrollRanges and
        // is called once here.
        menuKeys.addAll(StickerManager.getDefault().getTitles());

        refreshHistoryMenu();


        buildScrollRanges();

        mRvMenu.setLayoutManager(new CenterLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        menuAdapter = new MenuAdapter(this, menuKeys, new MenuAdapter.MenuListener() {
            @Override
            public void onItemModeChanged(boolean isUsedResources, int position) {
                // History tab: the adapter switches to used resources and looks up the remembered
                // image name there to keep its highlight, or uses −1 when nothing is selected.
                if (isUsedResources) {
                    stickerAdapter.state = 1;
                    if (!TextUtils.isEmpty(stickerAdapter.selectedImageName)) {
                        stickerAdapter.selectedPosition = stickerAdapter.indexOfImageName(stickerAdapter.selectedImageName, StickerManager.getDefault().getUsedResources());

                        stickerAdapter.previousPosition = stickerAdapter.selectedPosition;
                    } else {
                        stickerAdapter.selectedPosition = -1;
                    }

                    EventLogger.logResource("tattoo_recent");

                    stickerAdapter.setData(StickerManager.getDefault().getUsedResources());


                } else {
                    // Category tab: the adapter shows the full list and keeps the highlight by
                    // name, records that sticker as used when found, and jumps to the category's
                    // first sticker.
                    stickerAdapter.state = position;

                    if (!TextUtils.isEmpty(stickerAdapter.selectedImageName)) {
                        stickerAdapter.selectedPosition = stickerAdapter.indexOfImageName(stickerAdapter.selectedImageName, StickerManager.getDefault().getAllResources());
                        stickerAdapter.previousPosition = stickerAdapter.selectedPosition;
                        if (stickerAdapter.selectedPosition >= 0) {
                            StickerManager.getDefault().addUsedResource(StickerManager.getDefault().getAllResources().get(stickerAdapter.selectedPosition));

                        }
                    } else {
                        stickerAdapter.selectedPosition = -1;
                    }

                    stickerAdapter.setData(StickerManager.getDefault().getAllResources());

                    skipScrollSync = true;
                    // The leading slots (picker, plus history when present) are subtracted from
                    // the menu position. With history, position 3 maps to scrollRanges[1], whose
                    // from is that category's first index. skipScrollSync stops the resulting
                    // scroll from re-highlighting the menu.
                    torraTixManager.scrollToPositionWithOffset(scrollRanges.get(position - (StickerManager.getDefault().hasUsedResources() ? 2 : 1)).getFrom(), 0);

                    mRvMenu.smoothScrollToPosition(position);
                }
            }

            @Override
            public void onNoneClicked() {
                mRvMenu.smoothScrollToPosition(0);
                // Opens the picker on the tattoo resource list; the result is handled under
                // request code 1000, which also expects result code 1000.
                startActivityForResult(new Intent(MultiStickerActivity.this, ResourceActivity.class).putExtra("intent_data", "resource/tattoo.json"), 1000);
            }

            @Override
            public void onItemClicked(int position) {
                stickerAdapter.state = position;
                skipScrollSync = true;
                // Same slot-to-range mapping as in onItemModeChanged, e.g. position 2 without
                // history maps to scrollRanges[1].
                torraTixManager.scrollToPositionWithOffset(scrollRanges.get(position - (StickerManager.getDefault().hasUsedResources() ? 2 : 1)).getFrom(), 0);

                mRvMenu.smoothScrollToPosition(position);
            }
        });
        mRvMenu.setAdapter(menuAdapter);

        touchView.setCallBack(new StickerTagTouchView.StickerCallBack() {
            @Override
            public void onTap() {

            }

            @Override
            public void onModeChanged(int currentMode) {
                showResetButton();
            }

            @Override
            public void onMoved() {
                // After a move the rotation bar returns to 0.
                rotationSeekBar.setProgress(0);
            }

            @Override
            public void onStickerSelected(@Nullable StickerMeshView mesh) {
                if(mesh ==null){
                    setResetVisible(false);
                }else{
                    // Reset visibility follows whether the newly selected sticker has something to
                    // undo, and a null selection hides it.
                    setResetVisible(mesh.hasUndoableAction());
                }
            }

            @Override
            public void onStickerSet(StickerMeshView clone) {
                updateSelectedStickerUi();
            }
        });


        updateToolbar();
    }

    /**
     * True between startEditing and exitEditing. In modes 3 and 4 it swaps the alpha bar for the
     * feather bar and the back icon for a cross (see updateToolbar), and it makes cancel leave
     * editing instead of the screen.
     */
    private boolean editing = false;

    private void showResetButton() {

        setResetVisible(true);

    }


    /**
     * Takes effect once per editing session and only when the selected sticker is positioned; it
     * then hides the content overlay and recentres the rotation bar.
     */
    public void startEditing() {

        if (editing) {
            return;
        }

        if (touchView.selectedMesh.positioned) {
            editing = true;
            overlayView.setVisibility(View.INVISIBLE);
            rotationSeekBar.setProgress(0);
        }
    }

    /**
     * Hides the edit menu at once and bumps visibilityToken, which cancels any show still pending
     * from showContentDelayed.
     */
    public void hideEditMenu() {

        mRlEdit.setVisibility(View.GONE);
        visibilityToken++;
    }


    /**
     * Each range starts where the previous one ended: categories of 3 and 5 stickers give 0–3 and
     * 3–8. An empty sticker list leaves scrollRanges empty.
     */
    public void buildScrollRanges() {
        List<StickerBean> items = StickerManager.getDefault().getStickers();

        int start = 0;
        for (StickerBean item : items) {


            scrollRanges.add(new ScrollBean(start, start + item.getResource().size()));
            start = scrollRanges.get(scrollRanges.size() - 1).getTo();
        }
    }


    /**
     * Slot 1 is the history tab only when history exists; otherwise slot 1 is the first category.
     */
    public boolean isRecentMenuSelected() {
        return menuAdapter.selectedPosition == 1 && StickerManager.getDefault().hasUsedResources();
    }


    /**
     * Drops the highlighted sticker by clearing its name and position; the null check covers calls
     * made before initViews creates the adapter.
     */
    public void clearSelection() {

        if (stickerAdapter != null) {
            stickerAdapter.selectedImageName = "";


            stickerAdapter.selectedPosition = -1;
            stickerAdapter.notifyDataSetChanged();
        }


    }

    /**
     * In erase and feather modes, undo/redo follow touchView's stroke history across stickers. In
     * move and rotate they follow the selected sticker's own history and stay unchanged when
     * nothing is selected.
     */
    public void updateSelectedStickerUi() {
        if (touchView.mode == 3 || touchView.mode == 4) {
            setUndoEnabled(touchView.updateBlurFilter());
            setRedoEnabled(touchView.hasRedoSteps());
        } else {
            if (touchView.selectedMesh != null) {
                setUndoEnabled(touchView.selectedMesh.canUndo());
                setRedoEnabled(touchView.selectedMesh.canRedo());
            }
        }
    }


    /**
     * When history is non-empty but "sticker_icon_history" is not yet listed, titles are reloaded
     * and selectedPosition is bumped by one so the same category stays highlighted, e.g. 3 becomes
     * 4. The sticker adapter's state follows that position.
     */
    public void refreshHistoryMenu() {


        if (!menuKeys.contains("sticker_icon_history") && StickerManager.getDefault().hasUsedResources()) {

            menuKeys.clear();
            menuKeys.addAll(StickerManager.getDefault().getTitles());

            menuAdapter.selectedPosition++;
            stickerAdapter.state = menuAdapter.selectedPosition;
            menuAdapter.setData(menuKeys);
        }
    }


    /**
     * Only modes 3 and 4 while editing show the feather bar, hide the alpha bar and use the cross
     * icon; every other combination shows the alpha bar with the back icon.
     */
    public void updateToolbar() {
        mSbGradient.setVisibility(touchView.mode == 3 || touchView.mode == 4 ? editing ? View.VISIBLE : View.INVISIBLE : View.INVISIBLE);

        alphaSeekBar.setVisibility(touchView.mode == 3 || touchView.mode == 4 ? editing ? View.INVISIBLE : View.VISIBLE : View.VISIBLE);

        mIvIconLeft.setImageResource(touchView.mode == 3 || touchView.mode == 4 ? editing ? R.drawable.ic_crossed : R.drawable.ic_back : R.drawable.ic_back);
    }


    @Override
    protected void clickBack() {
        EventLogger.logResource("BodyEdit_Tattoo_back");
    }

    /**
     * While editing, cancel only leaves editing mode and the screen stays open.
     */
    @Override
    public void clickCancel() {
        if (editing) {
            exitEditing();
        } else {
            super.clickCancel();
        }
    }


    /**
     * When a sticker is edited and neither the tattoo SKU nor full access is unlocked, it shows
     * the questionnaire, the rating screen or the upgrade screen instead of saving. It then sets
     * isBusy so the sticker list refreshes when focus returns. Otherwise it logs, saves the edit
     * and renders.
     */
    @Override
    public void clickDone() {

        boolean edited = hasEditedSticker();
        String sku = "com.welnolix.perfectme.tattoos";
        if (edited && !ProPriceManager.isSkuUnlocked(sku) && !AlbumUtil.hasFullAccess()) {


            if (ProPriceManager.getInstance().shouldShowProRate()) {
                if (QuestionnaireManager.INSTANCE.shouldShowWithTrack(false)) {
                    new QuestionDialog(this).show();
                    // The questionnaire branch returns before isBusy is set.
                    return;
                } else {
                    startActivity(new Intent(this, RateProActivity.class));
                }
            } else {
                UpgradeProActivity.launchSimple(this, "type", new ArrayList<String>(Collections.singletonList(PurchaseItem.TATTOOS.getName())));
            }

            isBusy = true;
            return;
        }

        logStat("album_model_tattoo_done");

        if (featherChanged) {
            EventLogger.logResource("tattoos_donewith_feather");
        }
        if (sizeChanged) {
            EventLogger.logResource("tattoos_donewith_size");
        }

        EventLogger.logResource("Tattoo_stickers_done");


        SaveEvent.TATTOO.setSave(true);
        // The SKU is passed only when a sticker was edited, null otherwise.
        saveEdit(edited ? sku : null);
        initUnlockTitles();
        saveResult(edited);
    }

    /**
     * In erase and feather modes, every sticker redoes one stroke step.
     */
    @Override
    protected void clickRedo() {


        if (touchView.mode == 3 || touchView.mode == 4) {


            // Records whether any sticker redid a reset; a redone reset clears the edits again, so
            // the reset button hides.
            boolean renewName = false;
            for (com.welnolix.perfectme.view.mesh.StickerMeshView extraMesh : touchView.meshList) {
                WidthPathBean redo = extraMesh.redoStroke();

                if (redo != null && redo.isReset()) {
                    renewName = true;
                    // A redone reset entry is applied to that sticker through its resetOp.
                    extraMesh.undoStrokeByRedoOp(redo.resetOp);
                }
            }

            if (renewName) {
                setResetVisible(false);

            }
            setRedoEnabled(touchView.hasRedoSteps());

        } else {
            // In move and rotate modes only the selected sticker's history advances; a reset entry
            // replays its resetOp on every sticker.
            HistoryBean redo = touchView.selectedMesh.redo();
            if (redo != null) {
                if (redo.isReset()) {
                    for (com.welnolix.perfectme.view.mesh.StickerMeshView extraMesh : touchView.meshList) {
                        extraMesh.redoByOp(redo.resetOp);
                    }
                    setResetVisible(false);
                }
            }
        }

        touchView.invalidate();
    }

    /**
     * INVISIBLE rather than GONE keeps the toolbar layout from shifting.
     */
    private void setResetVisible(boolean visible) {
        ivReset.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
    }

    /**
     * Mirror of clickRedo. Undoing a reset brings edits back, so the reset button shows again, and
     * undo enabling comes from updateBlurFilter's result.
     */
    @Override
    protected void clickUndo() {

        if (touchView.mode == 3 || touchView.mode == 4) {

            boolean renewName = false;

            for (com.welnolix.perfectme.view.mesh.StickerMeshView extraMesh : touchView.meshList) {
                WidthPathBean undo = extraMesh.undoStroke();

                if (undo != null && undo.isReset()) {
                    extraMesh.undoStrokeByOp(undo.resetOp);
                    renewName = true;
                }
            }

            if (renewName) {
                setResetVisible(true);
            }

            setUndoEnabled(touchView.updateBlurFilter());


        } else {
            HistoryBean undo = touchView.selectedMesh.undo();

            if (undo != null) {

                if (undo.isReset()) {
                    for (com.welnolix.perfectme.view.mesh.StickerMeshView extraMesh : touchView.meshList) {
                        extraMesh.undoByOp(undo.resetOp);
                    }
                    setResetVisible(true);
                }
            }

        }

        touchView.invalidate();
    }

    /**
     * Code 1 returns a picked sticker to add as a new layer. Code 1000 returns a sticker chosen
     * from the "none" slot to highlight in the list without adding it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            // The picker was closed without a result.
            if (data == null) {
                return;
            }

            StickerBean.ResourceBean resourceBean = (StickerBean.ResourceBean) data.getSerializableExtra("intent_data");


            if (resourceBean != null) {

                // The image is read from app-private storage. If that fails no sticker is added,
                // but move mode and the list selection are still updated below.
                Bitmap bitmap = FileUtil.getBitmapFromPrivate(this, resourceBean.getImageName());

                // Read before addStickerView records the resource, so it tells whether history
                // existed before this pick.
                boolean hasUsedResources = StickerManager.getDefault().hasUsedResources();
                if (bitmap != null) {

                    addStickerView(bitmap, resourceBean);
                }

                selectMoveMode();
                alphaSeekBar.setProgress(75);
                stickerAdapter.selectedPosition = stickerAdapter.indexOfImageName(resourceBean.getImageName(), stickerAdapter.resources);

                if (stickerAdapter.selectedPosition >= 0) {

                    // Outside the history tab the list is scrolled so the picked sticker sits near
                    // the middle, at half the screen width minus 50 dp. On a 1080 px screen at
                    // density 3 that offset is 540 − 150 = 390 px.
                    if (!(menuAdapter.selectedPosition == 1 && hasUsedResources)) {

                        skipScrollSync = true;
                        // With from equal to to, updateScrollIndex highlights the category holding
                        // that sticker, and skipScrollSync keeps the scroll that follows from
                        // recomputing it.
                        updateScrollIndex(stickerAdapter.selectedPosition, stickerAdapter.selectedPosition);
                        torraTixManager.scrollToPositionWithOffset(stickerAdapter.selectedPosition, ScreenUtil.getScreenWidth() / 2 - DensityUtil.dp2px(50));
                    }


                }
            }

        } else if (requestCode == 1000) {
            if (resultCode == 1000) {
                StickerBean.ResourceBean resourceBean = (StickerBean.ResourceBean) data.getSerializableExtra("intent_data");

                if (resourceBean != null) {

                    if (menuAdapter.selectedPosition == 1 && StickerManager.getDefault().hasUsedResources()) {
                        // Leaves the history tab for slot 2, the first category when history
                        // exists, because the sticker is located in the full resource list.
                        menuAdapter.selectedPosition = 1 + 1;

                        stickerAdapter.selectedPosition = stickerAdapter.indexOfImageName(resourceBean.getImageName(), StickerManager.getDefault().getAllResources());

                        if (stickerAdapter.selectedPosition >= 0) {
                            StickerManager.getDefault().addUsedResource(StickerManager.getDefault().getAllResources().get(stickerAdapter.selectedPosition));

                            stickerAdapter.setData(StickerManager.getDefault().getAllResources());
                            stickerAdapter.selectSticker(resourceBean, stickerAdapter.selectedPosition);
                            stickerList.scrollToPosition(stickerAdapter.selectedPosition);
                            // A one-pixel scrollBy after jumping also reaches the scroll listener,
                            // which can then resync the category menu from the visible items.
                            stickerList.scrollBy(1,0);
                        }

                    } else {
                        stickerAdapter.selectedPosition = stickerAdapter.indexOfImageName(resourceBean.getImageName(), StickerManager.getDefault().getAllResources());

                        if (stickerAdapter.selectedPosition >= 0) {
                            stickerAdapter.selectSticker(resourceBean, stickerAdapter.selectedPosition);
                            stickerList.scrollToPosition(stickerAdapter.selectedPosition);
                            stickerList.scrollBy(1,0);
                        }
                    }
                }
            }
        }
    }

    @OnClick(R.id.iv_back)
    public void onClickFuncBack() {
        exitEditing();
    }



    /**
     * Resets only the selected sticker, recentres the rotation bar and hides the reset button;
     * with no selection nothing happens.
     */
    @OnClick(R.id.ll_reset)
    public void onClickReset() {
        if (touchView.selectedMesh != null) {

            rotationSeekBar.setProgress(0);

            touchView.selectedMesh.resetAll();
            touchView.invalidate();
            setResetVisible(false);
        }
    }


    /**
     * The layout is set before super.onCreate and ButterKnife.bind, so the views exist for binding
     * and for initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        setContentView(R.layout.activity_multi_sticker);


        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Selects the tattoo resource set before initViews reads titles and stickers from
        // StickerManager.
        StickerManager.getDefault().switchResource("resource/tattoo.json");


        // A missing extra yields −1, which the posted filterByCategory call ignores.
        initialType = getIntent().getIntExtra("selectedType", -1);

        initViews();
        bindViews();


        EventLogger.logResourceUse("tattoo_clicktimes");
        EventLogger.logResource("BodyEdit_Tattoo");
        logStat("album_model_tattoo");
        EventLogger.logResource("BodyEdit_tattoo_enter");


        registerEventBus(this);
    }

    /**
     * Each sticker's bitmaps are recycled after the base teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus(this);
        for (com.welnolix.perfectme.view.mesh.StickerMeshView extraMesh : touchView.meshList) {
            extraMesh.recycleBitmaps();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PurchaseSucceedDialog.showIfNeeded(this);
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * clickDone sets isBusy before leaving for the locked-content screens; the first focus gain
     * afterwards clears it and refreshes the sticker list.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && isBusy) {
            isBusy = false;
            stickerAdapter.notifyDataSetChanged();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.TATTOO.getType());
        showCollegeEntry(TutorialType.TATTOO.getType(), null);
    }


    /**
     * Each call bumps visibilityToken and captures its value, and the menu shows after 1000 ms
     * only if the token is unchanged. For example, touch up then touch down within a second bumps
     * it again through hideEditMenu, so the pending show is dropped.
     */
    @Override
    public void showContentDelayed() {

        visibilityToken++;

        final int current = visibilityToken;

        new android.os.Handler(getMainLooper()).postDelayed(
                () -> {
                    if (current == visibilityToken) {
                        mRlEdit.setVisibility(View.VISIBLE);
                    }
                }
                , 1000);
    }

    /**
     * editing is cleared before updateToolbar runs, so the toolbar reverts to the alpha bar and
     * back icon; calls made while not editing do nothing.
     */
    public void exitEditing() {
        if (!editing) {
            return;
        }
        touchView.setMode(1);

        selectModeTab(0);

        rotationSeekBar.setVisibility(View.INVISIBLE);
        eraseSeekBar.setVisibility(View.INVISIBLE);
        eraserIcon.setVisibility(View.GONE);
        featherModeButton.setVisibility(View.GONE);
        eraserLine.setVisibility(View.GONE);

        editing = false;
        overlayView.setVisibility(View.VISIBLE);

        updateToolbar();
    }

    public void filterByCategory(int category) {

        if (category == -1) {
            return;
        }
        ArrayList<ResourceItem> filtered = new ArrayList<>();
        for (ResourceItem item : categoryItems) {
            if (item.kind == category) {
                filtered.add(item);
            }
        }

    }


    /**
     * Converts a category index to a menu slot by skipping the picker slot and, if present, the
     * history slot. Example: category 2 with history becomes slot 4, and without history slot 3.
     */
    public void scrollMenuTo(int position) {

        position += StickerManager.getDefault().hasUsedResources() ? 1 : 0;

        position += 1;
        menuAdapter.selectedPosition = position;
        mRvMenu.scrollToPosition(position);
        menuAdapter.notifyDataSetChanged();
    }


    /**
     * Picks the category to highlight from the visible window from..to.
     */
    private void updateScrollIndex(int from, int to) {


        // The list top always maps to category 0.
        if (from == 0) {
            scrollMenuTo(0);
            return;
        }

        for (int i = 0; i < scrollRanges.size(); i++) {


            ScrollBean scrollBean = scrollRanges.get(i);
            if (scrollBean.getFrom() <= from && scrollBean.getTo() >= from) {
                scrollBean.setShowingIndex(from - scrollBean.getFrom());
            } else if (scrollBean.getFrom() > from && scrollBean.getFrom() <= to) {

                scrollBean.setShowingIndex(0);
            } else {
                // 100 marks a category with nothing on screen. Since the search starts from 100,
                // such categories are never chosen, and if all are 100, index stays 0.
                scrollBean.setShowingIndex(100);
            }

        }

        int min = 100;
        int index = 0;
        // Strict < keeps the earliest category on ties. Example: with ranges 0–3, 3–8 and 8–10 and
        // a window of 4..9, the showing indexes are 100, 1 and 0, so category 2 is chosen.
        for (int i = 0; i < scrollRanges.size(); i++) {
            if (scrollRanges.get(i).getShowingIndex() < min) {
                min = scrollRanges.get(i).getShowingIndex();
                index = i;
            }
        }

        scrollMenuTo(index);
    }


    /**
     * Records the resource as used, then refreshes the highlight. In the history tab it selects
     * position 0 of the reloaded used list. Otherwise it redraws the old and new rows, and
     * previousPosition ends up at the new row only when that row is found.
     */
    public void applyResource(StickerBean.ResourceBean resourceBean) {

        if (resourceBean == null) {
            return;
        }

        boolean hasUsedResources = StickerManager.getDefault().hasUsedResources();
        StickerManager.getDefault().addUsedResource(resourceBean);


        if (menuAdapter.selectedPosition == 1 && hasUsedResources) {
            stickerAdapter.selectedPosition = 0;
            stickerAdapter.setData(StickerManager.getDefault().getUsedResources());
        } else {
            stickerAdapter.previousPosition = stickerAdapter.selectedPosition;
            stickerAdapter.selectedPosition = stickerAdapter.indexOfImageName(resourceBean.getImageName(), stickerAdapter.resources);

            if (stickerAdapter.selectedPosition >= 0) {

                stickerAdapter.notifyItemChanged(stickerAdapter.previousPosition);
                stickerAdapter.notifyItemChanged(stickerAdapter.selectedPosition);

                stickerAdapter.previousPosition = stickerAdapter.selectedPosition;
            }
        }
    }

    /**
     * Four entries each, indexed by tab (touchView.mode − 1) and filled in initViews.
     */
    private ImageView[] modeIcons = new ImageView[4];
    private TextView[] modeLabels = new TextView[4];

    /**
     * Expects 0..3, deselects all four tabs and then selects one. It ends by refreshing undo/redo,
     * since their source depends on the mode, so callers set touchView's mode first.
     */
    public void selectModeTab(int mode) {

        for (int i = 0; i < 4; i++) {
            modeIcons[i].setSelected(false);
            modeLabels[i].setSelected(false);
        }
        modeIcons[mode].setSelected(true);
        modeLabels[mode].setSelected(true);

        updateSelectedStickerUi();
    }

    @Override
    public void refreshUnlockState() {
        checkUnlockPath("com.welnolix.perfectme.tattoos");
    }

    /**
     * Runs in two phases on the UI thread and a worker. Sticker transforms must be converted
     * before the target mesh is reset, and the bitmap is then rendered off the UI thread.
     */
    public void saveResult(boolean result) {
        PageCache.getInstance().usedFeatures[5] = 1;
        showLoadingDialog();

        for (com.welnolix.perfectme.view.mesh.StickerMeshView next : touchView.meshList) {
            if (next.verts != null) {
                // Expresses each sticker relative to the target mesh. Example: a sticker at offset
                // (120, 80) with scale 1.5 over a target at (20, 30) with scale 1.2 becomes
                // moveAndScale(100, 50, 1.25).
                next.moveAndScale(
                        next.offsetX - targetMesh.offsetX,
                        next.offsetY - targetMesh.offsetY,
                        next.scale / targetMesh.scale
                );
            }

            if (next.selectedResource != null) {

                if (next.selectedResource.isAll() || next.selectedResource.isAdd()) {
                    EventLogger.logResourceUse("done", next.selectedResource.isAdd() ? "add" : "all", "tattoo", next.selectedResource.getImageName());
                }
                EventLogger.logResourceUse("done", "tattoo", next.selectedResource.getCategory(), next.selectedResource.getImageName());
            }

        }


        // The target is reset only after every sticker has read its offset and scale; resetting
        // earlier would feed 0 and 1 into the conversion above.
        targetMesh.setVisibility(View.INVISIBLE);
        originMeshView.setVisibility(View.VISIBLE);
        targetMesh.translate(0.0F, 0.0F);
        targetMesh.setScale2(1.0F);
        // Draws onto a mutable ARGB_8888 copy, so the cached bitmap is only replaced through
        // updateBitmap; the finishing UI calls are posted back to the main thread.
        ThreadUtil.execute(() -> {

            Bitmap base = PageCache.getInstance().getBitmap();
            Bitmap bitmap = base.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);

            for (com.welnolix.perfectme.view.mesh.StickerMeshView next : touchView.meshList) {
                if (next.verts != null) {
                    next.drawTo(canvas, targetMesh);
                }
            }


            PageCache.getInstance().updateBitmap(bitmap, true);

            runOnUiThread(() -> {
                finishSavingWithoutCallback();
                checkSaveAndFinish();
                markUnlocked(Collections.singletonList(TutorialType.TATTOO.getType()));
            });

        });
    }


    /**
     * Records the resource, reloads the list if the history tab is shown, refreshes the history
     * menu, then inflates a new mesh into stickerLayer, places it relative to the current
     * selection and selects it.
     */
    public void addStickerView(Bitmap bitmap, StickerBean.ResourceBean resourceBean) {


        // Read before addUsedResource, so the history-tab check below reflects the state before
        // this sticker was recorded.
        boolean hasUsedResources = StickerManager.getDefault().hasUsedResources();
        StickerManager.getDefault().addUsedResource(resourceBean);


        if (menuAdapter.selectedPosition == 1 && hasUsedResources) {

            stickerAdapter.setData(StickerManager.getDefault().getUsedResources());

        }

        refreshHistoryMenu();


        com.welnolix.perfectme.view.mesh.StickerMeshView meshView = (com.welnolix.perfectme.view.mesh.StickerMeshView) LayoutInflater.from(this).inflate(R.layout.item_multi_sticker_mesh, stickerLayer, false);

        meshView.setScaleRange(2, 3);

        meshView.setAlpha(0.8f);
        stickerLayer.addView(meshView);
        meshView.initMesh(bitmap, 2, 2);
        meshView.setPro(true);
        // A new sticker inherits the last scale and offset from touchView.meshView when that
        // exists.
        if (touchView.meshView != null) {
            meshView.lastScale = touchView.meshView.scale;
            meshView.lastOffsetX = touchView.meshView.offsetX;
            meshView.lastOffsetY = touchView.meshView.offsetY;
        }

        EventLogger.logResourceUse("click", "tattoo", resourceBean.getCategory(), resourceBean.getImageName());

        meshView.selectedResource = resourceBean;
        // The new sticker's brush scale follows the feather bar, e.g. 100 gives 1.0.
        meshView.setBrushScale(mSbGradient.getProgress() / 100.0f);
        if (touchView.selectedMesh != null) {
            float x = touchView.selectedMesh.getWeightX();
            float y = touchView.selectedMesh.getWeightY();
            // place the new sticker below the current one, wrapping to a new column near the bottom
            if (touchView.selectedMesh.getWeightY() + 0.05f >= 0.9f) {
                y = 0.34f;
                x = touchView.selectedMesh.getWeightX() + 0.10f;
                if (x > 0.9f) {
                    x = 0.2f;
                }
            }
            // Example: a selection at (0.5, 0.4) places the sticker at (0.5, 0.46). At (0.85,
            // 0.86), 0.91 ≥ 0.9 wraps y to 0.34 + 0.06 = 0.40 and x to 0.95, which exceeds 0.9 and
            // becomes 0.2. Both values are clamped to 0..1.
            touchView.addStickerAt(meshView, Math.max(Math.min(x, 1), 0), Math.max(0, Math.min(y + 0.06f, 1)));
        } else {
            touchView.addStickerAt(meshView, 0.5f, 0.4f);
        }

        // The new sticker becomes the selection, so later alpha, rotation and reset act on it.
        touchView.selectedMesh = meshView;
    }

    /**
     * Marks the tattoo item unlocked before an upgrade starts.
     */
    @Override
    public void prepareUpgrade() {
        markUnlocked(new ArrayList<String>((Collections.singleton(PurchaseItem.TATTOOS.getName()))));
    }

    /**
     * Usage is recorded only when the history tab is not showing; the history menu is refreshed
     * either way.
     */
    public void selectResource(StickerBean.ResourceBean bean) {
        if (!isRecentMenuSelected()) {
            StickerManager.getDefault().addUsedResource(bean);
        }
        refreshHistoryMenu();
    }
}
