/*
 * Lets the user place a body sticker (abs, cleavage or clavicle, picked from the "func_id" extra)
 * on the cached photo, then move, rotate, erase and repair it and blend it into the photo.
 * onCreate picks a StickerTypeBean and switches StickerManager to its resources, then initViews8
 * wires the views: stickerTagView turns touches into edits of stickerMeshView2, which sits over
 * targetMeshView3, while seek bars drive rotation, opacity, eraser size and feather. A category
 * menu and a sticker list are kept in step through scrollBeans, and the menu carries one leading
 * entry, or two once used resources exist, so menu positions are offset from category indexes. The
 * inPreview flag is set by applyPreview, which renders the blend on a worker thread and shows it
 * in targetMeshView3, and cleared by exitPreview, which most user actions call first. clickDone
 * either opens a purchase flow or calls saveAndFinish, which blends off the UI thread and writes
 * the result to PageCache.
 */
package com.welnolix.perfectme.activity.edit;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.activity.pro.RateProActivity;
import com.welnolix.perfectme.activity.pro.UpgradeProActivity;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.adapter.ABSAdapter;
import com.welnolix.perfectme.adapter.MenuAdapter;
import com.welnolix.perfectme.bean.HistoryBean;
import com.welnolix.perfectme.bean.ScrollBean;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.bean.StickerTypeBean;
import com.welnolix.perfectme.bean.WidthPathBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.data.StickerManager;
import com.welnolix.perfectme.dialog.TipsMagicDialog;
import com.welnolix.perfectme.dialog.popup.PurchaseSucceedDialog;
import com.welnolix.perfectme.dialog.question.QuestionDialog;
import com.welnolix.perfectme.dialog.question.QuestionnaireManager;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util6.BlendUtil;
import com.welnolix.perfectme.util.AlbumUtil;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.mesh.StickerMeshView;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.touch.StickerTagTouchView;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerActivity extends BasicsEditActivity {

    private RelativeLayout container;
    private TargetMeshView targetMeshView3;
    private StickerMeshView stickerMeshView2;
    private RecyclerView stickerListView;
    private View leftPanel, rightPanel;
    private ImageView modeIcon;
    private ImageView magicIcon;
    private View modeViewOne, modeViewTwo, modeViewThree, modeViewFour;
    /**
     * Filled by initViews8 from the four mode views; index j here matches selectMode's mode
     * argument, modeLabels and both icon id arrays, while stickerTagView uses mode j + 1 for the
     * same slot.
     */
    private ImageView[] modeIcons = new ImageView[4];
    private TextView[] modeLabels = new TextView[4];
    @BindView(R.id.mRvMenu)
    RecyclerView mRvMenu;
    public MenuAdapter menuAdapter;
    /**
     * True while the right panel is slid in; set only by enterPanel and cleared only by exitPanel,
     * and in erase and repair modes it decides whether the feather bar or the opacity bar is
     * shown.
     */
    private boolean inPanelMode = false;
    private ABSAdapter stickerAdapter;
    private BidirectionalSeekBar rotationSeekBar, opacitySeekBar, eraserSeekBar;

    @BindView(R.id.eraserLine)
    View eraserLine;
    @BindView(R.id.mIvIconLeft)
    ImageView mIvIconLeft;
    @BindView(R.id.guideline1)
    Guideline guideline1;
    @BindView(R.id.guideline2)
    Guideline guideline2;
    @BindView(R.id.guideline3)
    Guideline guideline3;
    @BindView(R.id.guideline4)
    Guideline guideline4;
    @BindView(R.id.ivReset)
    ImageView ivReset;
    @BindView(R.id.reset)
    View reset;

    @BindView(R.id.mSbGradient)
    BidirectionalSeekBar mSbGradient;

    @BindView(R.id.mIvOrigin)
    ImageView mIvOrigin;

    /**
     * Menu titles from StickerManager; addHistoryMenu clears and refills this list, and
     * menuAdapter is given it again through setData.
     */
    private List<String> menuKeys = new ArrayList<>();

    /**
     * True while targetMeshView3 shows the blended result and stickerMeshView2 is hidden;
     * applyPreview sets it and exitPreview or saveAndFinish clears it.
     */
    private boolean inPreview = false;

    /**
     * Blocks applyPreview until onStickerSelected has run once, so no preview is rendered before
     * any sticker is chosen.
     */
    private boolean firstEdit = true;
    /**
     * Raw "func_id" extra: 2, 22 and 27 select abs, cleavage and clavicle in the is*Func checks,
     * and the value also indexes PageCache.stepCounts and MainActivity.functionNames.
     */
    private int funcId4;


    private Drawable magicDrawable;

    private StickerTypeBean stickerType;
    private CenterLinearLayoutManager centerLayoutManager;

    /**
     * Set just before a programmatic list scroll so the next onScrolled call is consumed without
     * moving the menu selection; one callback clears it.
     */
    private boolean skipScrollEvent;
    /**
     * One entry per sticker category holding its from/to range in the flat sticker list, built by
     * buildScrollBeans and read when mapping between menu positions and list positions.
     */
    private List<ScrollBean> scrollBeans = new ArrayList<>();
    private StickerTagTouchView stickerTagView;

    /**
     * Both flags are set by the eraser and feather seek bars and read only by saveAndFinish to
     * choose which completion events to log.
     */
    private boolean sizeChanged;
    private boolean featherChanged;

    /**
     * Must run after onCreate has set stickerType, funcId4 and the StickerManager resources, since
     * the opacity default, the adapter, the menu titles and scrollBeans all read them.
     */
    private void initViews8() {
        container = findViewById(com.weltetec.moledetect.R.id.container);
        // A tap on the empty area around the image leaves preview and shows the editable sticker
        // again.
        container.setOnClickListener(v -> exitPreview());
        targetMeshView3 = findViewById(R.id.targetMeshView5);
        targetMeshView3.setSourceBitmap(PageCache.getInstance().getBackupBitmap());
        stickerMeshView2 = findViewById(R.id.stickerMeshView2);
        stickerMeshView2.setScaleRange(3.5f, 4.0f);

        stickerTagView = findViewById(R.id.stickerTagView);
        stickerTagView.setSticker(stickerMeshView2, 0.5f, 0.6f);
        stickerTagView.setTargetMeshView(targetMeshView3);
        stickerTagView.setIconCallBack(new StickerTagTouchView.IconListener() {
            @Override
            public void onStateChange(int offset) {
                // Adds the tag view's offset to the rotation bar and wraps to 0 once past the
                // maximum, then applies the same angle formula the rotation bar uses.
                float progress = rotationSeekBar.getProgress() + offset;
                if (progress > rotationSeekBar.getMax()) {
                    progress = 0;
                }
                rotationSeekBar.setProgress((int) progress);
                // Progress is turned into degrees with 50 as 90°, then into radians; for example
                // progress 50 gives 90 × π / 180 ≈ 1.571 and progress 60 gives 100° ≈ 1.745.
                float value = (progress - 50 + 90) * 3.1415927f / 180f;
                stickerMeshView2.rotateVertices(value);
            }

            @Override
            public void onRightTopClick() {

            }

            @Override
            public void onDelete() {
                // Deleting the sticker clears its mesh and bitmaps, hides the reset guides and
                // tip, drops the list selection, closes the panel and refreshes the undo and redo
                // buttons.
                stickerMeshView2.clearMesh();
                stickerMeshView2.clearAll();
                stickerMeshView2.invalidate();

                stickerTagView.invalidate();

                updateGuidelines(false);
                setTipVisible(false, null);
                clearAdapterSelection();
                exitPanel();
                updateStickerBitmaps();
            }

            @Override
            public void onTouchUp() {
            }
        });

        stickerTagView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On finger lift the unlock state is checked again; returning false leaves the
                    // event to the tag view's own touch handling.
                    onUnlockChanged();
                }
                return false;
            }
        });

        opacitySeekBar = findViewById(R.id.opacityProgress);
        opacitySeekBar.setProgress(stickerType.getOpacityDefaultProgress());
        opacitySeekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
                // Dragging the bar leaves preview; releasing it calls refreshPreview, which, with
                // inPreview now false, renders a fresh preview unless no sticker has been chosen
                // yet.
                exitPreview();
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                refreshPreview();
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 0..100 maps straight to alpha, e.g. 75 gives 0.75; the fromUser
                    // check means the setProgress call above does not change alpha.
                    stickerMeshView2.setAlpha((progress) / 100f);
                    stickerTagView.setAlpha(( progress) / 100f);
                }
            }
        });

        rotationSeekBar = findViewById(R.id.rotationSeekBar);
        rotationSeekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
                showResetGuides();
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                stickerTagView.onTouchDown(-1, -1);
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Same mapping as onStateChange: 50 is the neutral 90°, each step is one
                    // degree.
                    float value = (progress - 50 + 90) * 3.1415927f / 180f;
                    stickerMeshView2.rotateVertices(value);
                    exitPreview();
                }
            }
        });

        mIvOrigin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Holding the button shows the untouched photo in originMeshView; on release the
                // sticker returns, but in preview the sticker mesh stays hidden because the
                // preview bitmap already contains it.
                if (originMeshView != null && stickerMeshView2 != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        originMeshView.setVisibility(View.VISIBLE);

                        stickerTagView.setVisibility(View.INVISIBLE);
                        stickerMeshView2.setVisibility(View.INVISIBLE);

                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        stickerTagView.setVisibility(inPreview? stickerTagView.getVisibility(): View.VISIBLE);
                        stickerMeshView2.setVisibility(inPreview? View.INVISIBLE : View.VISIBLE);
                        originMeshView.setVisibility(View.INVISIBLE);
                    }
                }
                // Returning true consumes the whole gesture, which is what makes the ACTION_UP
                // event reach this listener.
                return true;

            }
        });

        eraserSeekBar = findViewById(R.id.eraserSeekBar);
        eraserSeekBar.setProgress(30);
        eraserSeekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
                // hoverMode is on only while the bar is being dragged and is cleared, with a
                // redraw, when the drag ends.
                stickerTagView.hoverMode = true;
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                stickerTagView.hoverMode = false;
                stickerTagView.invalidate();
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeChanged = true;
                    // The int cast covers only 30 + progress × 0.7 and the division by 2.5 happens
                    // afterwards in float; e.g. progress 30 gives (int)51 / 2.5 = 20.4 and
                    // progress 100 gives 100 / 2.5 = 40 before DensityUtil.toPx.
                    stickerTagView.setEraseProgress(DensityUtil.toPx((int) ((30 + progress * 0.7f)) / 2.5f));
                }
            }
        });
        modeIcon = findViewById(R.id.modeIcon);

        stickerListView = findViewById(R.id.stickerListView);
        centerLayoutManager = new CenterLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        stickerListView.setLayoutManager(centerLayoutManager);


        stickerAdapter = new ABSAdapter(this, stickerTagView, funcId4);
        stickerAdapter.setOnSelectListener(pos -> stickerListView.smoothScrollToPosition(pos));
        stickerListView.setAdapter(stickerAdapter);
        // Without an item animator, notifyDataSetChanged calls rebind items with no change
        // animation.
        stickerListView.setItemAnimator(null);

        stickerListView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                exitPreview();
            }
            return false;
        });

        stickerListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A scroll started by menu code is skipped once, so the menu does not jump back
                // while the list scrolls to a chosen category.
                if (skipScrollEvent) {
                    skipScrollEvent = false;
                    return;
                }
                // In recent mode the list holds used resources rather than all stickers, so the
                // scrollBeans ranges do not apply and the menu is left alone.
                if (menuAdapter.selectedPosition == 1 && StickerManager.getDefault().hasUsedResources()) {
                    return;
                }

                int firstVisibleItemPosition = centerLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = centerLayoutManager.findLastVisibleItemPosition();
                updateScrollIndex(firstVisibleItemPosition, lastVisibleItemPosition);
            }


        });

        // Initial titles; addHistoryMenu may rebuild them straight away if used resources already
        // exist.
        menuKeys.addAll(StickerManager.getDefault().getTitles());
        addHistoryMenu();

        // scrollBeans must exist before the menu listener can be called, since each of its
        // branches indexes it.
        buildScrollBeans();

        CenterLinearLayoutManager layoutManager = new CenterLinearLayoutManager
                (this, RecyclerView.HORIZONTAL, false);
        mRvMenu.setLayoutManager(layoutManager);
        menuAdapter = new MenuAdapter(this, menuKeys, new MenuAdapter.MenuListener() {
            @Override
            public void onItemClicked(int position) {
                stickerAdapter.state = position;
                skipScrollEvent = true;
                // The leading entries (1, or 2 when the history entry is present) are subtracted
                // and the result is capped at the last category; e.g. with history, position 3
                // maps to category 1, whose list start becomes the first visible item.
                int to = Math.min(position - (StickerManager.getDefault().hasUsedResources() ? 2 : 1), scrollBeans.size() - 1);
                centerLayoutManager.scrollToPositionWithOffset(scrollBeans.get(to).getFrom(), 0);
                mRvMenu.smoothScrollToPosition(to + (StickerManager.getDefault().hasUsedResources() ? 2 : 1));
            }

            @Override
            public void onNoneClicked() {
                // Opens ResourceActivity with request code 1000; onActivityResult picks up the
                // chosen resource when the result code is also 1000.
                mRvMenu.smoothScrollToPosition(0);
                int resourceActivityData = stickerType.getResourceActivityData();
                Intent intent = new Intent(StickerActivity.this, ResourceActivity.class);
                startActivityForResult(intent.putExtra("intent_data", resourceActivityData), 1000);
            }

            @Override
            public void onItemModeChanged(boolean isHistoryMode, int position) {
                if (isHistoryMode) {
                    // Switching to history: the adapter state becomes 1, any selection past the
                    // first item is reset to 0, and the list shows the used resources from the
                    // start.
                    stickerAdapter.state = 1;
                    if (stickerAdapter.selectedPosition > 0) {
                        stickerAdapter.selectedPosition = 0;
                    }
                    EventLogger.logResource(stickerType.getEventLowerCase() + "_recent");
                    stickerAdapter.setData(StickerManager.getDefault().getUsedResources());
                    stickerListView.scrollToPosition(0);
                    mRvMenu.smoothScrollToPosition(position);

                } else {
                    stickerAdapter.state = position;
                    // Leaving history: the selected image name is looked up again in the full
                    // list, because indexes differ between the used list and the full list, and a
                    // match is recorded as used again.
                    if (!TextUtils.isEmpty(stickerAdapter.selectedImageName)) {
                        stickerAdapter.selectedPosition = stickerAdapter.indexOfImageName(stickerAdapter.selectedImageName, StickerManager.getDefault().getAllResources());
                        stickerAdapter.previousPosition = stickerAdapter.selectedPosition;
                        if (stickerAdapter.selectedPosition >= 0) {
                            StickerManager.getDefault().addUsedResource(StickerManager.getDefault().getAllResources().get(stickerAdapter.selectedPosition));
                        }
                    }
                    stickerAdapter.setData(StickerManager.getDefault().getAllResources());

                    skipScrollEvent = true;

                    // Same menu-to-category offset as onItemClicked, but without the cap, so
                    // position must map to an existing category.
                    centerLayoutManager.scrollToPositionWithOffset(scrollBeans.get(position - (StickerManager.getDefault().hasUsedResources() ? 2 : 1)).getFrom(), 0);
                    mRvMenu.smoothScrollToPosition(position);

                }
            }
        });
        mRvMenu.setAdapter(menuAdapter);

        leftPanel = findViewById(R.id.leftPanel);
        rightPanel = findViewById(R.id.rightPanel);

        modeViewOne = findViewById(R.id.modeViewOne);
        // Each mode view is cast to ImageView, so the layout must declare these views as
        // ImageViews or the cast throws.
        modeIcons[0] = (ImageView) modeViewOne;
        modeViewOne.setOnClickListener(v -> {
            // Move mode (tag mode 1, slot 0) hides every tool bar and turns on handle drawing.
            stickerTagView.setMode(1);
            updateModeVisibility();
            stickerTagView.drawAndChoosing = true;
            rotationSeekBar.setVisibility(View.INVISIBLE);
            eraserSeekBar.setVisibility(View.INVISIBLE);

            modeIcon.setVisibility(View.GONE);
            modeViewFour.setVisibility(View.GONE);
            eraserLine.setVisibility(View.GONE);
            selectMode(0);
        });
        modeViewTwo = findViewById(R.id.modeViewTwo);
        modeIcons[1] = (ImageView) modeViewTwo;
        modeViewTwo.setOnClickListener(v -> {
            // Re-tapping rotate while already in mode 2 returns early, so no extra history entry
            // is saved; otherwise a history entry is saved and the rotation bar is recentred at 50
            // before it is shown.
            if (stickerTagView.mode == 2) {
                return;
            }
            stickerMeshView2.saveHistory();
            stickerTagView.setMode(2);
            updateModeVisibility();
            rotationSeekBar.setProgress(50);
            rotationSeekBar.setVisibility(View.VISIBLE);
            eraserSeekBar.setVisibility(View.INVISIBLE);
            modeIcon.setVisibility(View.INVISIBLE);
            modeViewFour.setVisibility(View.GONE);
            eraserLine.setVisibility(View.GONE);
            selectMode(1);

        });
        modeViewThree = findViewById(R.id.modeViewThree);
        modeIcons[2] = (ImageView) modeViewThree;
        modeViewThree.setOnClickListener(v -> {
            // Erase mode shows the eraser bar, an undo icon on modeIcon, the repair mode view and
            // the eraser line, which move and rotate modes hide again.
            stickerTagView.setMode(3);
            updateModeVisibility();
            rotationSeekBar.setVisibility(View.INVISIBLE);
            eraserSeekBar.setVisibility(View.VISIBLE);

            modeIcon.setImageResource(R.drawable.icon_resource_undo);
            modeIcon.setVisibility(View.VISIBLE);

            modeViewFour.setVisibility(View.VISIBLE);
            eraserLine.setVisibility(View.VISIBLE);

            selectMode(2);
        });
        modeViewFour = findViewById(R.id.modeViewFour);
        modeIcons[3] = (ImageView) modeViewFour;
        modeViewFour.setOnClickListener(v -> {
            // Repair mode keeps the erase-mode controls and only swaps modeIcon to the redo icon.
            stickerTagView.setMode(4);
            updateModeVisibility();

            modeIcon.setImageResource(R.drawable.icon_resource_redo);
            selectMode(3);
        });
        modeLabels[0] = findViewById(R.id.modeLabelOne);
        modeLabels[1] = findViewById(R.id.modeLabelTwo);
        modeLabels[2] = findViewById(R.id.modeLabelThree);
        modeLabels[3] = findViewById(R.id.modeLabelThree);
        magicIcon = findViewById(R.id.entryImageView2);

        magicDrawable = magicIcon.getDrawable();
        magicIcon.setVisibility(View.VISIBLE);
        magicIcon.setOnClickListener(v -> {
            // refreshPreview toggles: it renders a preview when none is shown and leaves preview
            // when one is.
            refreshPreview();

            if (isCleavageFunc()){
                EventLogger.logResource("cleavage_edit_magic");
            }
            if (isClavicleFunc()){
                EventLogger.logResource("clavicle_edit_magic");
            }
        });
        // Start-up state: half-transparent selected mesh, move mode selected in both the icons and
        // the tag view, rotation bar centred.
        stickerTagView.selectedMesh.setAlpha(0.5f);
        selectMode(0);
        stickerTagView.setMode(1);
        rotationSeekBar.setProgress(50);

        stickerTagView.setCallBack(new StickerTagTouchView.StickerCallBack() {
            @Override
            public void onTap() {
                exitPreview();
            }

            @Override
            public void onStickerSet(StickerMeshView meshView) {
            }

            @Override
            public void onStickerSelected(@Nullable StickerMeshView meshView) {
                if (meshView == null) {
                    // When the selection is cleared, the preview is requested through post, so it
                    // runs after the current callback has returned.
                    stickerMeshView2.post(() -> refreshPreview());
                }
            }

            @Override
            public void onMoved() {
                // After a move the rotation bar returns to its neutral 50, so the next rotate drag
                // starts from the current angle.
                rotationSeekBar.setProgress(50);

            }

            @Override
            public void onModeChanged(int mode) {
                    showResetGuides();
            }
        });

        // The bar is set to 100 before its listener is attached, so the initial value neither
        // marks featherChanged nor reapplies the gradient.
        mSbGradient.setProgress(100);
        mSbGradient.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {

            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                stickerTagView.gradientActive = false;
                stickerTagView.invalidate();
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                // Unlike the other bars there is no fromUser check: any progress change marks the
                // feather as changed and applies progress / 100 to every mesh, e.g. 40 gives 0.4.
                featherChanged = true;
                stickerTagView.applyGradientToAll(progress / 100f);
            }
        });

        // The right panel starts one screen width off to the right; enterPanel and exitPanel
        // animate it between there and 0.
        rightPanel.setTranslationX(ScreenUtil.getScreenWidth());
        updateModeVisibility();


    }

    private void refreshPreview() {
        applyPreview(false);
    }

    private void refreshAfterSave() {
        // Called from the worker thread in saveAndFinish, so the dialog and finishing work are
        // moved to the UI thread.
        runOnUiThread(() -> {
            hideLoadingDialog();
            checkSaveAndFinish();
            markUnlocked(Collections.singletonList(stickerType.getTutorial().getType()));
        });
    }

    private boolean isAbsFunc(){
        return this.funcId4 == 2;
    }
    private boolean isClavicleFunc(){
        return this.funcId4 == 27;
    }
    private boolean isCleavageFunc(){
        return this.funcId4 == 22;
    }

    private void startMagicAnimation() {
        // Only an AnimationDrawable can be started; any other drawable on the magic icon is left
        // as it is.
        if (magicDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) magicDrawable).start();
        }
    }

    /**
     * Sets the selected mesh's placement weights and initial scale per function, but only on
     * tablets and small screens; other devices keep the mesh defaults, and for the default
     * function a small screen changes only the Y weight.
     */
    private void applyFuncWeights() {
        if (isAbsFunc()) {
            if (AlbumUtil.isTablet()) {
                stickerTagView.selectedMesh.setWeightX(0.41f);
                stickerTagView.selectedMesh.setWeightY(0.6f);
                stickerTagView.selectedMesh.initialScale = 1.1f;

            } else if (AlbumUtil.isSmallScreen()) {
                stickerTagView.selectedMesh.setWeightX(0.495f);
                stickerTagView.selectedMesh.setWeightY(0.46f);
                stickerTagView.selectedMesh.initialScale = 0.52f;
            }
        } else if (isClavicleFunc()) {
            if (AlbumUtil.isTablet()) {
                stickerTagView.selectedMesh.setWeightX(0.31f);
                stickerTagView.selectedMesh.setWeightY(0.6f);
                stickerTagView.selectedMesh.initialScale = 1.1f;

            } else if (AlbumUtil.isSmallScreen()) {
                stickerTagView.selectedMesh.setWeightX(0.515f);
                stickerTagView.selectedMesh.setWeightY(0.267f);
                stickerTagView.selectedMesh.initialScale = 0.37f;
            }
        } else {
            if (AlbumUtil.isTablet()) {
                stickerTagView.selectedMesh.setWeightX(0.61f);
                stickerTagView.selectedMesh.setWeightY(0.61f);
                stickerTagView.selectedMesh.initialScale = 0.8f;

            } else if (AlbumUtil.isSmallScreen()) {
                stickerTagView.selectedMesh.setWeightY(0.33f);
            }
        }

    }

    private void stopMagicAnimation() {
        if (magicDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) magicDrawable).stop();
        }
    }

    private void showResetGuides() {
            updateGuidelines(true);
    }

    private void updateModeVisibility() {
        // In erase or repair mode with the panel open, the feather bar and gradient icon replace
        // the opacity bar; in every other case the opacity bar and feather icon are shown.
        mSbGradient.setVisibility(stickerTagView.mode == 3 || stickerTagView.mode == 4? inPanelMode ? View.VISIBLE : View.INVISIBLE: View.INVISIBLE);
        opacitySeekBar.setVisibility((stickerTagView.mode == 3 || stickerTagView.mode == 4) && inPanelMode ? View.INVISIBLE : View.VISIBLE);
        mIvIconLeft.setImageResource(stickerTagView.mode == 3 || stickerTagView.mode == 4? inPanelMode ? R.drawable.gradient_icon_selector : R.drawable.feather_icon_selector : R.drawable.feather_icon_selector);
    }

    public void exitPreview() {
        // handles are hidden while erasing or repairing
        stickerTagView.drawAndChoosing = stickerTagView.mode != 3 && stickerTagView.mode != 4;

        if (!inPreview) {
            return;
        }

        inPreview = false;
        // Puts the unblended backup photo back in place of the preview bitmap and restarts the
        // magic animation that applyPreview stopped.
        targetMeshView3.bitmap = PageCache.getInstance().getBackupBitmap();

        startMagicAnimation();
        targetMeshView3.invalidate();
        stickerMeshView2.setVisibility(View.VISIBLE);
        stickerTagView.setVisibility(View.VISIBLE);
        stickerTagView.invalidate();
        onUnlockChanged();
    }

    @OnClick(R.id.help)
    public void clickHelp() {
        CollegeActivity.openFromSetting(this, stickerType.getTutorial().getType());
    }

    public void saveAndFinish() {
        // Handles are hidden before the final render so they are not part of what the user sees
        // while saving.
        stickerTagView.setIsHide(true);
        stickerTagView.invalidate();
        // Records one completed step for this function in the shared page cache.
        PageCache.getInstance().stepCounts[funcId4] = 1;
        EventLogger.logResource(MainActivity.functionNames[funcId4] + "_done_whit_magic");

        if (inPreview&&isCleavageFunc()){
            EventLogger.logResource("cleavage_doneWithMagic");
        }

        if (inPreview&&isClavicleFunc()){
            EventLogger.logResource("clavicle_doneWithMagic");
        }

        if (isCleavageFunc()) {
            EventLogger.logResource("cleavage_edit_done");
            if (stickerMeshView2.bitmap != null) {
                EventLogger.logResource("cleavage_stickers_done");
                SaveEvent.CLEAVAGE.setSave(true);
            }
        } else {
            if (stickerMeshView2.bitmap != null) {
                EventLogger.logResource("abs_done");
            }
        }

        if (isClavicleFunc()) {
            EventLogger.logResource("clavicle_edit_done");
            if (stickerMeshView2.bitmap != null) {
                EventLogger.logResource("clavicle_stickers_done");

            }
        }

        if (inPreview) {
            // When leaving from preview, the original view takes the blended preview bitmap so it
            // is shown while saving.
            originMeshView.bitmap = targetMeshView3.bitmap;
        }
        if (featherChanged) {
            EventLogger.logResource(stickerType.getEventLowerCase() + "_donewith_feather");
        }
        if (sizeChanged) {
            EventLogger.logResource(stickerType.getEventLowerCase() + "_donewith_size");
        }
        targetMeshView3.setVisibility(View.INVISIBLE);
        originMeshView.setVisibility(View.VISIBLE);

        // Moves the sticker mesh into the target view's coordinate space (offset difference, scale
        // ratio) and then resets the target to origin and scale 1, so the capture matches the
        // photo's own coordinates.
        stickerMeshView2.moveAndScale(
                stickerMeshView2.offsetX - targetMeshView3.offsetX,
                stickerMeshView2.offsetY - targetMeshView3.offsetY,
                stickerMeshView2.scale / targetMeshView3.scale);
        targetMeshView3.translate(0.0f, 0.0f);
        targetMeshView3.setScale2(1.0f);

        inPreview = false;
        if (MainActivity.isSecondLaunch) {
            EventLogger.logResource("homepage_abs_done");
        }
        // Blending runs on a worker thread; refreshAfterSave is called on each path out, including
        // the early return when there are no vertices.
        ThreadUtil.execute(() -> {
            Bitmap backupBitmap = PageCache.getInstance().getBackupBitmap();
            Bitmap currentBitmap = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (stickerMeshView2.verts == null || currentBitmap == null) {
                refreshAfterSave();
                return;
            }
            // The sticker is captured into an empty ARGB_8888 bitmap the size of the backup, and
            // the blend callback writes the result back into PageCache.
            Bitmap bmp = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Bitmap stickerBitmap = stickerMeshView2.captureBitmap(targetMeshView3);
            canvas.drawBitmap(stickerBitmap, 0, 0, null);

            BlendUtil.blendWithPasses(PageCache.getInstance().getBackupBitmap(), bmp, stickerType.isUseSoftLight(),
                    softLightBlend -> PageCache.getInstance().updateBitmap(softLightBlend, true));
            refreshAfterSave();
        });
    }

    public void enterPanel() {
        // Opens only when closed and the selected mesh has a bitmap, sliding in over 300 ms from
        // the current translation and recentering the rotation bar.
        if (!inPanelMode && stickerTagView.selectedMesh.hasBitmap()) {
            inPanelMode = true;
            rotationSeekBar.setProgress(50);
            rightPanel.setVisibility(View.VISIBLE);
            ObjectAnimator oa = ObjectAnimator.ofFloat(rightPanel, "translationX",
                    new float[]{rightPanel.getTranslationX(), 0.0f});
            oa.setDuration(300);
            oa.start();
        }
    }

    public void exitPanel() {
        // Closing goes back to move mode, hides the tool bars, slides the panel out over 300 ms
        // and resyncs the opacity and feather bars.
        if (!inPanelMode) {
            return;
        }
        inPanelMode = false;
        exitPreview();
        stickerTagView.setMode(1);
        selectMode(0);
        rotationSeekBar.setVisibility(View.INVISIBLE);
        eraserSeekBar.setVisibility(View.INVISIBLE);
        modeIcon.setVisibility(View.GONE);
        modeViewFour.setVisibility(View.GONE);
        ObjectAnimator oa = ObjectAnimator.ofFloat(rightPanel, "translationX",
                new float[]{rightPanel.getTranslationX(), ScreenUtil.getScreenWidth()});
        oa.setDuration(300);
        oa.start();
        updateModeVisibility();
    }

    @OnClick(R.id.ivReset)
    public void onClickReset(){
        rotationSeekBar.setProgress(50);
        // Restores the sticker's original placement; in preview the render is forced so the shown
        // result matches.
        stickerMeshView2.restoreOrigin();
        this.stickerTagView.invalidate();
        updateGuidelines(false);
        if (inPreview){
            applyPreview(true);
        }
    }

    private void updateGuidelines(boolean reseting) {
        // reseting true shows the reset control and spreads the guidelines to 0.16, 0.39, 0.61 and
        // 0.84; false hides it and puts back the resting percents.
        reset.setVisibility(reseting ? View.VISIBLE : View.INVISIBLE);
        if (reseting) {
            guideline1.setGuidelinePercent(0.16f);
            guideline2.setGuidelinePercent(0.39f);
            guideline4.setGuidelinePercent(0.61f);
            guideline3.setGuidelinePercent(0.84f);
        } else {
            guideline1.setGuidelinePercent(0.25f);
            guideline2.setGuidelinePercent(0.5f);
            guideline4.setGuidelinePercent(0.75f);
            guideline3.setGuidelinePercent(0.75f);
        }
    }

    private void updateScrollIndex(int firstVisibleItemPosition, int lastVisibleItemPosition) {
        // The very first list item always belongs to category 0.
        if (firstVisibleItemPosition == 0) {
            setMenuIndex(0);
            return;
        }
        // Scores each category: inside it, the distance from its start to the first visible item;
        // starting inside the visible range, 0; otherwise 100. Ranges meet at boundaries since
        // each to equals the next from.
        for (int i = 0; i < scrollBeans.size(); i++) {
            ScrollBean temp = scrollBeans.get(i);
            if (temp.getFrom() <= firstVisibleItemPosition &&
                    temp.getTo() >= firstVisibleItemPosition) {
                temp.setShowingIndex(firstVisibleItemPosition - temp.getFrom());
            } else if (temp.getFrom() > firstVisibleItemPosition &&
                    temp.getFrom() <= lastVisibleItemPosition) {
                temp.setShowingIndex(0);
            } else {
                temp.setShowingIndex(100);
            }
        }
        // The lowest score wins and ties keep the earlier category; e.g. ranges [0,5] and [5,9]
        // with items 3..7 visible score 3 and 0, so category 1 is selected.
        int min = 0;
        int minShowingIndex = 100;
        for (int i = 0; i < scrollBeans.size(); i++) {
            if (scrollBeans.get(i).getShowingIndex() < minShowingIndex) {
                minShowingIndex = scrollBeans.get(i).getShowingIndex();
                min = i;
            }
        }
        setMenuIndex(min);
    }

    @Override
    protected List<String> getUnlockFeatures() {
        List<String> list = new ArrayList<>();
        // Only the clavicle function reports features; a pro resource adds a name built from its
        // category and image name with .png, .jpg or .webp removed.
        if (isClavicleFunc()) {

            list.add("paypage_clavicle_enter");
            if (stickerTagView.selectedMesh==null){
                return list;
            }
            StickerBean.ResourceBean selectedResource = stickerTagView.selectedMesh.selectedResource;
            if (selectedResource!=null && selectedResource.isPro()){
                    String lowerCase = selectedResource.getImageName().replace(".png","").replace(".jpg","").replace(".webp","");
                    list.add("abs_" + selectedResource.getCategory() + lowerCase + "_enter");

            }
        }
        return list;
    }

    /**
     * mode runs from 0 to 3, matching modeIcons, modeLabels and both icon id arrays. The selected
     * slot keeps its icon out of the loop and gets the selected icon afterwards.
     */
    public void selectMode(int mode) {
        // Leaves preview first, so switching tools always works on the live sticker.
        exitPreview();

        for (int j = 0; j < 4; j++) {
            if (mode != j) {
                modeIcons[j].setImageDrawable(getResources().getDrawable(normalIconIds[j]));
            }
            modeLabels[j].setSelected(false);
        }
        modeLabels[mode].setSelected(true);
        modeIcons[mode].setImageDrawable(getResources().getDrawable(selectedIconIds[mode]));
        // Despite its name, this refreshes the undo and redo buttons for the new mode.
        updateStickerBitmaps();
    }

    private int[] normalIconIds = {
            R.drawable.move_icon_selector,
            R.drawable.rotate_icon_selector,
            R.drawable.erase_icon_selector,
            R.drawable.icon_repair_normal
    };
    private int[] selectedIconIds = {
            R.drawable.move_icon_selected,
            R.drawable.rotate_icon_selected,
            R.drawable.erase_icon_selected,
            R.drawable
                    .icon_repair_selected
    };

    private void applyPreview(boolean force) {
        // Nothing is rendered before the first sticker choice; when already previewing without
        // force, or when there is no mesh, the call acts as exitPreview.
        if (firstEdit) {
            return;
        }
        if (inPreview && !force || stickerMeshView2.verts == null) {
            exitPreview();
            return;
        }
        inPreview = true;
        stopMagicAnimation();
        showLoadingDialog();
        // The sticker's offset, scale and a copy of its vertices are kept so the UI thread can put
        // them back after moveAndScale has converted the mesh to target coordinates for export.
        float old_m = stickerMeshView2.offsetX;
        float old_n = stickerMeshView2.offsetY;
        float old_l = stickerMeshView2.scale;
        float[] oldVerts = stickerMeshView2.verts;
        final float[] verts = oldVerts != null ? oldVerts.clone() : null;
        if (oldVerts != null) {
            stickerMeshView2.moveAndScale(
                    stickerMeshView2.offsetX - targetMeshView3.offsetX,
                    stickerMeshView2.offsetY - targetMeshView3.offsetY,
                    stickerMeshView2.scale / targetMeshView3.scale);
        }

        ThreadUtil.execute(() -> {
            try {
                Bitmap backupBitmap = PageCache.getInstance().getBackupBitmap();
                Bitmap bitmap = stickerMeshView2.exportMesh();
                // Crops the exported mesh by the target's margins on each side and scales it to
                // the backup size; e.g. width 1080 with offsetX4 40 keeps 1000 pixels starting at
                // x 40.
                Bitmap drawBmp = Bitmap.createBitmap(bitmap,
                        targetMeshView3.offsetX4,
                        targetMeshView3.offsetY4,
                        targetMeshView3.getWidth() - targetMeshView3.offsetX4 * 2,
                        targetMeshView3.getHeight() - targetMeshView3.offsetY4 * 2);
                drawBmp = Bitmap.createScaledBitmap(drawBmp, backupBitmap.getWidth(), backupBitmap.getHeight(), true);

                Bitmap[] blended = new Bitmap[1];
                // The single-element array lets the lambda hand back the blended bitmap, which is
                // read right after the call returns.
                BlendUtil.blendWithPasses(backupBitmap, drawBmp, stickerType.isUseSoftLight(), b -> blended[0] = b);
                Bitmap previewBmp = blended[0];
                BitmapUtils.recycleBitmap(drawBmp);

                this.runOnUiThread(() -> {
                    // Shows the blend with the original view's offset and scale, hides the live
                    // sticker and restores the saved geometry so editing resumes exactly where it
                    // was.
                    targetMeshView3.setSourceBitmap(previewBmp);
                    stickerMeshView2.setVisibility(View.INVISIBLE);
                    stickerTagView.drawAndChoosing = false;
                    stickerTagView.invalidate();
                    targetMeshView3.translate(originMeshView.offsetX, originMeshView.offsetY);
                    targetMeshView3.setScale2(originMeshView.scale);

                    stickerMeshView2.offsetX = old_m;
                    stickerMeshView2.offsetY = old_n;
                    stickerMeshView2.scale = old_l;
                    stickerMeshView2.verts = verts;

                    hideLoadingDialog();
                });
            } catch (Exception err) {
                runOnUiThread(() -> {
                    hideLoadingDialog();
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_stickers);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // A missing extra gives 1; any id other than 22 or 27 gets the abs resources, while
        // funcId4 keeps the passed value.
        funcId4 = getIntent().getIntExtra("func_id", 1);
        switch (funcId4) {
            case 22:
                stickerType = new StickerTypeBean(22, "resource/cleavage.json", "Cleavage", "cleavage", TutorialType.CLEAVAGE, PurchaseItem.CLEAVAGE, "cleavage", "com.welnolix.perfectme.cleavage", funcId4, 75, false, 5);
                break;
            case 27:
                stickerType = new StickerTypeBean(27, "resource/clavicle.json", "Clavicle", "clavicle", TutorialType.CLAVICLE, PurchaseItem.CLAVICLE, "clavicle", "com.welnolix.perfectme.vippack", funcId4, 80, true, 7);
                EventLogger.logResourceUse("clavicle_clicktimes");
                break;
            default:
                stickerType = new StickerTypeBean(2, "resource/abs.json", "Abs", "abs", TutorialType.ABS, PurchaseItem.ABS, "abs", "com.welnolix.perfectme.abs", funcId4, 70, true, 4);
                EventLogger.logResourceUse("abs_clicktimes");
                break;
        }
        // Resources are switched before initViews8, which reads titles and stickers from
        // StickerManager.
        StickerManager.getDefault().switchResource(stickerType.getResource());
        bindViews();
        initViews8();
        EventLogger.logResource("BodyEdit_" + stickerType.getEventFirstUpperCase());

        if (AlbumUtil.isAlbumModel()) {
            logEvent("album_model_" + stickerType.getEventLowerCase());
        }

        EventLogger.logResource("BodyEdit_" + stickerType.getEventFirstUpperCase() + "_enter");
        registerEventBus(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus(this);
        // Frees the sticker mesh bitmaps and drops the magic icon's drawable when the screen is
        // destroyed.
        stickerMeshView2.recycleBitmaps();
        if (magicDrawable != null) {
            magicIcon.setImageDrawable(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PurchaseSucceedDialog.showIfNeeded(this);
        // Rebinds every sticker item each time the screen returns to the foreground.
        stickerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // isBusy is set by clickDone when it opens a purchase or feedback screen; the first
        // regained focus clears it and rebinds the list once.
        if (hasFocus && isBusy) {
            isBusy = false;
            stickerAdapter.notifyDataSetChanged();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(stickerType.getTutorial().getType());
        showCollegeEntry(stickerType.getTutorial().getType(), null);
    }

    public void onStickerSelected(StickerBean.ResourceBean stickerBean) {
        // In preview a new sticker is re-rendered at once; otherwise the first choice clears
        // firstEdit and shows the magic tip only while the "first_edit" preference is still true,
        // then stores false.
        if (inPreview) {
            applyPreview(true);
        } else if (firstEdit) {
            firstEdit = false;
            startMagicAnimation();
            SharedPreferences sharedPreferences = getSharedPreferences("MachoData", MODE_PRIVATE);
            if (sharedPreferences.getBoolean("first_edit", true)) {
                if (!isFinishing() && !isDestroyed()) {
                    new TipsMagicDialog(this).show();
                }
            }

            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("first_edit", false);
            edit.apply();
        }
        // Picks from the recent list are not recorded again; the weights are then applied and the
        // history menu entry added if it is now needed.
        if (!isRecentMode()) {
            StickerManager.getDefault().addUsedResource(stickerBean);
        }
        applyFuncWeights();
        addHistoryMenu();
    }

    @Override
    public void refreshUnlockState() {
        checkUnlockPath(stickerType.getBillingSku());
    }

    public void setMenuIndex(int index) {
        // Converts a category index to a menu position by adding the leading entries; e.g.
        // category 0 becomes position 2 when used resources exist and 1 otherwise.
        index = StickerManager.getDefault().hasUsedResources() ? index + 2 : index + 1;
        menuAdapter.selectedPosition = index;
        mRvMenu.scrollToPosition(index);
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    protected void clickBack() {
        EventLogger.logResource("BodyEdit_" + stickerType.getEventFirstUpperCase() + "_back");
    }

    @Override
    public void clickCancel() {
        // With the panel open, cancel only closes the panel; otherwise the close is logged and the
        // base class handles it.
        if (inPanelMode) {
            exitPanel();
        } else {
            if (isCleavageFunc()){
                EventLogger.logResource("cleavage_edit_close");
            }
            if (isClavicleFunc()){
                EventLogger.logResource("clavicle_edit_close");
            }
            super.clickCancel();
        }
    }

    @Override
    public void clickDone() {
        // For clavicle, the chosen resource's name with extension removed is logged and set as the
        // save event's content.
        if (isClavicleFunc()) {
            if (stickerTagView.selectedMesh!=null) {
                StickerBean.ResourceBean selectedResource = stickerTagView.selectedMesh.selectedResource;
                if (selectedResource!=null){
                    String lowerCase = selectedResource.getImageName().replace(".png","").replace(".jpg","").replace(".webp","");
                    EventLogger.logResource("clavicle_"+selectedResource.getCategory()+lowerCase+"_done");
                    SaveEvent.CLAVICLE.setContent("clavicle_"+selectedResource.getCategory()+lowerCase+"_save");
                    SaveEvent.CLAVICLE.setSave(true);
                }
            }
        }
        // When the current function's purchase is not unlocked and album mode is off, saving
        // stops: a questionnaire, the rate screen or the upgrade screen is opened instead and
        // isBusy is set.
        if (((isAbsFunc() && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.abs")) || (isCleavageFunc() && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.cleavage")) || (isClavicleFunc() && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.vippack"))) && !AlbumUtil.isAlbumModel()) {
            if (ProPriceManager.getInstance().shouldShowProRate()) {
                if (QuestionnaireManager.INSTANCE.shouldShowWithTrack(false)) {
                    new QuestionDialog(this).show();
                    return;
                } else {
                    startActivity(new Intent(this, RateProActivity.class));
                }
            } else {
                UpgradeProActivity.launchSimple(this, "type", new ArrayList<>(Collections.singletonList(stickerType.getProEvent().getName())));
            }
            isBusy = true;
            return;
        }

        if (AlbumUtil.isAlbumModel()) {
            logStat("album_model_" + stickerType.getEventLowerCase() + "_done");
        }
        EventLogger.logResource(MainActivity.functionNames[funcId4] + " stickers_done");
        if (stickerAdapter.getSelectedResource() != null) {
            EventLogger.logResourceUse("done", stickerType.getFirebaseTypeFilter(), stickerAdapter.getSelectedResource().getCategory(), stickerAdapter.getSelectedResource().getThumbnail());
        }
        if (stickerMeshView2.selectedResource != null) {
            if (stickerMeshView2.selectedResource.isAll() || stickerMeshView2.selectedResource.isAdd()) {
                EventLogger.logResourceEvent("done", stickerMeshView2.selectedResource.isAdd() ? "add" : "all",
                        stickerType.getFirebaseTypeFilter(), stickerMeshView2.selectedResource.getImageName());
            }
        }
        // Saving goes through the base class with the function's SKU, then the unlock titles and
        // saveAndFinish.
        saveEdit(stickerType.getBillingSku());
        initUnlockTitles();
        saveAndFinish();
    }

    public boolean isRecentMode() {
        // Menu position 1 is the history entry only while used resources exist.
        return menuAdapter.selectedPosition == 1 && StickerManager.getDefault().hasUsedResources();
    }

    /**
     * Each category's range starts where the previous one ended; sizes 5 and 4 give [0,5] and
     * [5,9]. Entries are appended, so a second call would duplicate them.
     */
    public void buildScrollBeans() {
        int from = 0;

        for (StickerBean stickerBean : StickerManager.getDefault().getStickers()) {
            scrollBeans.add(new ScrollBean(from, from + stickerBean.getResource().size()));
            from = scrollBeans.get(scrollBeans.size() - 1).getTo();
        }
    }

    public void clearAdapterSelection() {
        if (stickerAdapter != null) {
            // An empty name and position -1 mean no sticker is selected in the list.
            stickerAdapter.selectedImageName = "";
            stickerAdapter.selectedPosition = -1;
            stickerAdapter.notifyDataSetChanged();
        }
    }

    public void updateStickerBitmaps() {
        // Erase and repair modes use the stroke history; the other modes use the mesh transform
        // history.
        if (stickerTagView.mode == 3 || stickerTagView.mode == 4) {
            setUndoEnabled(stickerMeshView2.hasUndoPaths());
            setRedoEnabled(stickerMeshView2.hasRedoPaths());
        } else {
            setUndoEnabled(stickerMeshView2.canUndo());
            setRedoEnabled(stickerMeshView2.canRedo());
        }
    }

    public void addHistoryMenu() {
        // Runs only while the history key is absent and used resources exist; the selected menu
        // position is moved up by one so the same category stays highlighted after the entry is
        // added.
        if (!menuKeys.contains("sticker_icon_history") && StickerManager.getDefault().hasUsedResources()) {
            menuKeys.clear();
            menuKeys.addAll(StickerManager.getDefault().getTitles());
            int position = ++menuAdapter.selectedPosition;
            stickerAdapter.state = position;
            menuAdapter.setData(menuKeys);
        }
    }

    @Override
    protected void clickUndo() {
        // In preview, undo only leaves preview and changes nothing.
        if (inPreview) {
            exitPreview();
        } else {
            if (stickerTagView.mode == 3 || stickerTagView.mode == 4) {
                WidthPathBean history = stickerMeshView2.undoStroke();
                // A reset entry is undone by replaying its operation, and the reset guides are
                // shown again.
                if (history != null && history.isReset()) {
                    stickerMeshView2.undoStrokeByOp(history.resetOp);
                    updateGuidelines(true);
                }
            } else {
                HistoryBean history = stickerMeshView2.undo();
                if (history != null && history.isReset()) {
                    stickerMeshView2.undoByOp(history.resetOp);
                    updateGuidelines(true);
                }
            }
            stickerTagView.invalidate();
        }
    }

    @Override
    public void prepareUpgrade() {
        markUnlocked(new ArrayList<>(Collections.singleton(stickerType.getProEvent().getName())));
    }

    @Override
    protected List<String> getUnlockTags() {
        List<String> list = new ArrayList<>();
        // The tag list always begins with this fixed tag; a pro resource adds one built from
        // category and image name, e.g. category "a" with "x.png" gives "abs_ax_unlock".
        list.add("paypage_clavicle_unlock");
        if (stickerTagView.selectedMesh == null) {
            return list;
        }
        StickerBean.ResourceBean selectedResource = stickerTagView.selectedMesh.selectedResource;
        if (selectedResource!=null){
            String lowerCase = selectedResource.getImageName().replace(".png","").replace(".jpg","").replace(".webp","");

            if (selectedResource.isPro()) {
                list.add("abs_" + selectedResource.getCategory() + lowerCase + "_unlock");
            }
        }
        return list;
    }

    @Override
    protected void clickRedo() {
        // Unlike undo, redo always leaves preview and then applies the step.
        exitPreview();
        if (stickerTagView.mode == 3 || stickerTagView.mode == 4) {
            WidthPathBean history = stickerMeshView2.redoStroke();
            if (history != null && history.isReset()) {
                stickerMeshView2.undoStrokeByRedoOp(history.resetOp);
                updateGuidelines(false);
            }
        } else {
            HistoryBean history = stickerMeshView2.redo();
            if (history != null && history.isReset()) {
                stickerMeshView2.redoByOp(history.resetOp);
                updateGuidelines(false);
            }
        }

        stickerTagView.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the sticker chosen in ResourceActivity, started by onNoneClicked with request
        // code 1000.
        if (requestCode == 1000 && resultCode == 1000) {
            StickerBean.ResourceBean resourceBean = (StickerBean.ResourceBean) data.getSerializableExtra("intent_data");
            if (resourceBean != null) {
                // In recent mode the menu moves to position 2, the first category after the
                // history entry, and the list switches back to all resources before the pick is
                // selected.
                if (menuAdapter.selectedPosition == 1 && StickerManager.getDefault().hasUsedResources()) {
                    menuAdapter.selectedPosition = 2;
                    stickerAdapter.selectedPosition = stickerAdapter.indexOfImageName(resourceBean.getImageName(), StickerManager.getDefault().getAllResources());
                    if (stickerAdapter.selectedPosition >= 0) {
                        StickerManager.getDefault().addUsedResource(StickerManager.getDefault().getAllResources().get(stickerAdapter.selectedPosition));
                        stickerAdapter.setData(StickerManager.getDefault().getAllResources());
                        stickerAdapter.selectSticker(resourceBean, stickerAdapter.selectedPosition);
                        stickerListView .scrollToPosition(stickerAdapter.selectedPosition);
                        // After jumping, the one-pixel scrollBy produces a scroll event, so the
                        // menu index is worked out again from the visible range.
                        stickerListView .scrollBy(1, 0);
                    }
                } else {
                    stickerAdapter.selectedPosition = stickerAdapter.indexOfImageName(resourceBean.getImageName(), StickerManager.getDefault().getAllResources());
                    if (stickerAdapter.selectedPosition >= 0) {
                        stickerAdapter.selectSticker(resourceBean, stickerAdapter.selectedPosition);
                        stickerListView .scrollToPosition(stickerAdapter.selectedPosition);
                        stickerListView .scrollBy(1, 0);
                    }
                }
            }
        }
    }

    @OnClick(R.id.mIvIconCancel)
    public void onClickFuncBack(){
        // The panel's back icon closes the panel without leaving the screen.
        exitPanel();
    }
}
