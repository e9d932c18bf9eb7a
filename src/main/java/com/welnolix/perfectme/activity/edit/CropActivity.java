/*
 * Crops, rotates and flips the cached photo, then places the result on a canvas of a chosen aspect
 * ratio with a blurred, solid, gradient or tiled background. initViews4 finds and wires the views
 * once, and ends by selecting crop mode, the square preview ratio and a blurred background. Three
 * tabs switch between crop mode (editMode 1) and ratio or background mode (editMode 2). In crop
 * mode the mesh view and the crop touch view edit the geometry; in the other two modes the cropped
 * bitmap is shown in the ratio preview. The rotation count, flip flag, ratio index and background
 * selection are shared fields, read back by resetAll and by clickDone when it writes the result
 * into PageCache.
 */
package com.welnolix.perfectme.activity.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.events.EventLogger;

import com.welnolix.perfectme.adapter.BackgroundColorAdapter;
import com.welnolix.perfectme.adapter.BackgroundGradientAdapter;
import com.welnolix.perfectme.adapter.BackgroundTextureAdapter;
import com.welnolix.perfectme.data.PageCache;
import app.blur.FaceDetectState;
import com.welnolix.perfectme.render.worker.EglBitmapWorker;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.RatioBackgroundView;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.touch.CropTouchView;
import com.welnolix.video.view.CenterLinearLayoutManager;
import com.weltetec.moledetect.R;

import java.util.Arrays;
import java.util.List;

/**
 * Edit screen built on BasicsEditActivity; most of its work happens in listeners set up once in
 * initViews4, and the back, undo and redo hooks are left empty.
 */
public class CropActivity extends BasicsEditActivity {

    private View cropContainer;
    private View backgroundOverlay;
    private TargetMeshView meshView;
    private CropTouchView cropTouchView;

    private View bottomBar;
    private TextView titleText;
    private View rotateButton;
    private View flipButton;
    private View resetButton;

    private HorizontalScrollView ratioIconScroll;
    private View cropPanel;
    private HorizontalScrollView ratioItemScroll;
    private View backgroundSubPanel;
    /**
     * Parallel arrays: tab i shows panel i, and the tab listener relies on both arrays having the
     * same length.
     */
    private View[] tabViews = new View[3];
    private View[] tabPanels = new View[3];

    private ImageView ratioIcon0, ratioIcon1, ratioIcon2, ratioIcon3, ratioIcon4, ratioIcon5,
            ratioIcon6, ratioIcon7, ratioIcon8, ratioIcon9, ratioIcon10;
    /**
     * Buttons that lock the crop frame; index i applies ratioValues[i] to the crop touch view.
     */
    private ImageView[] ratioIcons = new ImageView[11];
    /**
     * Aspect values shared by both ratio strips, indexed the same as ratioIcons and ratioItems (11
     * each); apart from 0.0 first and 0.5 last they come in reciprocal pairs such as 0.8/1.25 and
     * 9:16/16:9.
     */
    public float[] ratioValues = new float[]{0.0f, 1.0f, 0.8f, 1.25f,
            3.0f / 4.0f, 4.0f / 3.0f, 2.0f / 3.0f, 3.0f / 2.0f, 9.0f / 16.0f, 16.0f / 9.0f, 0.5f};

    private BidirectionalSeekBar angleSeekBar;

    private RatioBackgroundView previewView;
    private EglBitmapWorker blurProcessor;

    /**
     * Buttons that set the preview canvas ratio; index i passes ratioValues[i] to previewView.
     */
    private View[] ratioItems = new View[11];
    private ImageView bgTypeIcon0, bgTypeIcon1, bgTypeIcon2, bgTypeIcon3, bgTypeIcon4, bgTypeIcon5, bgTypeIcon6, bgTypeIcon7, bgTypeIcon8;
    /**
     * Background type icons and their frames, by position: 0 blur, 1 white, 2 colour, 3 gradient,
     * 4 to 8 texture categories, the same numbering used by setTitleForIndex and stored in
     * bgSelection.
     */
    private ImageView[] bgTypeIcons = new ImageView[9];
    private View[] bgTypeItems = new View[9];
    private HorizontalScrollView bgTypeItemScroll;

    private RecyclerView optionList;
    private View optionPanel;
    private View closeOptionButton;

    private View backgroundTab;
    private View backgroundTabPanel;

    /**
     * Last preview ratio picked, kept so refreshCropPreview can reapply it after it swaps the
     * picture.
     */
    private int ratioIndex;
    /**
     * Quarter turns applied by the rotate button; it is only incremented, and resetAll sets it
     * back to 0.
     */
    private int rotateCount = 0;
    /**
     * Tracks whether the mesh is mirrored, so resetAll knows whether one more flip is needed to
     * undo it.
     */
    private boolean flipped = false;
    // 1裁切模式  2背景模式
    private int editMode = 1;
    // -1 未选择背景，0 模糊背景
    private int bgSelection = -1;
    /**
     * Done-event names looked up by bgSelection in clickDone; only indices 1 through 7 are read
     * there.
     */
    private List<String> doneEventNames = Arrays.asList(
            "Adjust_Backgroud_donewithWhite",
            "Adjust_Backgroud_donewithColor",
            "Adjust_Backgroud_donewithGradient",
            "Adjust_Backgroud_donewithEmoji",
            "Adjust_Backgroud_donewithLovely",
            "Adjust_Backgroud_donewithdaily",
            "Adjust_Backgroud_donewithDot",
            "Adjust_Backgroud_donewithArtistic"
    );


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_crop);
        super.onCreate(savedInstanceState);
        EventLogger.logResourceUse("adjust_clicktimes");
        initViews4();
        bindViews();
        logEvent("album_model_adjust");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The worker is only created inside applyBlurBackground, so it can still be null here.
        if (blurProcessor != null) {
            blurProcessor.quit2();
        }
    }

    /**
     * Order matters here: the programmatic clicks near the end (ratioIcon0, tabViews[0]) and the
     * startup background calls use views assigned earlier in this method, so moving them up would
     * reach unassigned fields.
     */
    private void initViews4() {
        cropContainer = findViewById(R.id.container);
        backgroundOverlay = findViewById(R.id.ll_bg_sample);
        meshView = findViewById(R.id.mesh_view);
        meshView.setSourceBitmap(PageCache.getInstance().getBackupBitmap());
        cropTouchView = findViewById(R.id.cropTouchView);
        bottomBar = findViewById(R.id.ll_bottom_bar);
        titleText = findViewById(R.id.tv_title);
        // Links the touch view to the mesh it crops; later crop calls on the mesh take the touch
        // view back as their argument.
        cropTouchView.setMeshView(meshView);
        rotateButton = findViewById(R.id.fl_rotate);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press adds one quarter turn; applyCropState then turns the mesh by π/2 and
                // rescales it for the new count.
                rotateCount++;
                resetButton.setVisibility(View.VISIBLE);
                applyCropState();
                ViewParent parent = rotateButton.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) parent;
                    // Centres the button's parent in ratioIconScroll as parent left minus half the
                    // scroll width plus half the parent width, e.g. 400 - 300 + 50 = 150 for a 600
                    // px scroll and a 100 px parent.
                    ratioIconScroll.smoothScrollTo(viewGroup.getLeft() - ratioIconScroll.getWidth() / 2 + viewGroup.getWidth() / 2, 0);
                }
            }
        });
        flipButton = findViewById(R.id.fl_flip);
        flipButton.setOnClickListener(v -> {
            resetButton.setVisibility(View.VISIBLE);
            // The mesh flip and the flag change together, so resetAll can undo the flip with one
            // more flip.
            meshView.flipHorizontal();
            flipped = !flipped;
            ViewParent parent = flipButton.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                ratioIconScroll.smoothScrollTo(viewGroup.getLeft() - ratioIconScroll.getWidth() / 2 + viewGroup.getWidth() / 2, 0);
            }
        });
        resetButton = findViewById(R.id.fl_reset);
        resetButton.setOnClickListener(v -> resetAll());
        ratioIconScroll = findViewById(R.id.rati_icon_scroll);
        cropPanel = findViewById(R.id.panel_crop);
        ratioItemScroll = findViewById(R.id.ratio_item_scroll);
        backgroundSubPanel = findViewById(R.id.panel_background_sub);

        tabViews[0] = findViewById(R.id.crop_tab);
        tabViews[1] = findViewById(R.id.ratio_tab);
        tabViews[2] = findViewById(R.id.background_tab);
        tabPanels[0] = findViewById(R.id.panel_crop_tab);
        tabPanels[1] = findViewById(R.id.panel_ratio_tab);
        tabPanels[2] = findViewById(R.id.panel_background_tab);
        for (int i = 0; i < tabViews.length; i++) {
            final int tabIndex = i;
            // Hides every panel and updates the selected states, then shows only the tapped panel
            // and switches to its mode.
            tabViews[i].setOnClickListener(v -> {
                for (int j = 0; j < tabViews.length; j++) {
                    tabPanels[j].setVisibility(View.GONE);
                    tabPanels[j].setSelected(j == tabIndex);
                    tabViews[j].setSelected(j == tabIndex);
                }
                tabPanels[tabIndex].setVisibility(View.VISIBLE);
                switch (tabIndex) {
                    case 0:
                        showCropMode();
                        break;
                    case 1:
                        showRatioMode();
                        break;
                    case 2:
                        showBackgroundMode();
                        break;
                }
            });
        }
        ratioIcon0 = findViewById(R.id.select_ratio_icon0);
        ratioIcon1 = findViewById(R.id.select_ratio_icon1);
        ratioIcon2 = findViewById(R.id.select_ratio_icon2);
        ratioIcon3 = findViewById(R.id.select_ratio_icon3);
        ratioIcon4 = findViewById(R.id.select_ratio_icon4);
        ratioIcon5 = findViewById(R.id.select_ratio_icon5);
        ratioIcon6 = findViewById(R.id.select_ratio_icon6);
        ratioIcon7 = findViewById(R.id.select_ratio_icon7);
        ratioIcon8 = findViewById(R.id.select_ratio_icon8);
        ratioIcon9 = findViewById(R.id.select_ratio_icon9);
        ratioIcon10 = findViewById(R.id.select_ratio_icon10);
        ratioIcons[0] = ratioIcon0;
        ratioIcons[1] = ratioIcon1;
        ratioIcons[2] = ratioIcon2;
        ratioIcons[3] = ratioIcon3;
        ratioIcons[4] = ratioIcon4;
        ratioIcons[5] = ratioIcon5;
        ratioIcons[6] = ratioIcon6;
        ratioIcons[7] = ratioIcon7;
        ratioIcons[8] = ratioIcon8;
        ratioIcons[9] = ratioIcon9;
        ratioIcons[10] = ratioIcon10;
        for (int i = 0; i < ratioIcons.length; i++) {
            final int selectIndex = i;
            ratioIcons[i].setOnClickListener(v -> selectRatio(selectIndex));
        }
        // The startup click locks the crop to ratio 0 (value 0.0); selectRatio uses resetButton
        // and ratioIconScroll, so both must already be assigned above.
        ratioIcon0.callOnClick();
        angleSeekBar = findViewById(R.id.angle_seek_bar);
        // Progress 0 maps to seek value 50, the zero point of the fine angle.
        angleSeekBar.setProgress(0);
        angleSeekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar bar) {
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bar) {
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
                // Integer mapping with its centre at 50: progress 0 gives 50, and progress 40
                // gives 70.
                int value = (progress + 100) / 2;
                // Radians are half a degree per step away from 50, plus rotateCount quarter turns;
                // value 70 with rotateCount 1 gives 20·π/180·0.5 + π/2, that is 10° + 90°.
                float angle = (value - 50) * (float) Math.PI / 180.0f * 0.5f + rotateCount * (float) Math.PI / 2.0f;
                meshView.rotate(angle);
                // Rescales the mesh for the current turn count and fine angle, the same
                // calculation applyCropState uses.
                meshView.setScale2(cropTouchView.computeCropScale(rotateCount, value));
            }
        });
        previewView = findViewById(R.id.ratio_preview);
        // The preview gets a mutable ARGB_8888 copy of the processed bitmap, not the cached bitmap
        // itself.
        previewView.setPicture(PageCache.getInstance().getProcessedBitmap().copy(Bitmap.Config.ARGB_8888, true));

        ratioItems[0] = findViewById(R.id.frame_ratio_0);
        ratioItems[1] = findViewById(R.id.frame_ratio_1);
        ratioItems[2] = findViewById(R.id.frame_ratio_2);
        ratioItems[3] = findViewById(R.id.frame_ratio_3);
        ratioItems[4] = findViewById(R.id.frame_ratio_4);
        ratioItems[5] = findViewById(R.id.frame_ratio_5);
        ratioItems[6] = findViewById(R.id.frame_ratio_6);
        ratioItems[7] = findViewById(R.id.frame_ratio_7);
        ratioItems[8] = findViewById(R.id.frame_ratio_8);
        ratioItems[9] = findViewById(R.id.frame_ratio_9);
        ratioItems[10] = findViewById(R.id.frame_ratio_10);
        for (int i = 0; i < ratioItems.length; i++) {
            final int position = i;
            ratioItems[i].setOnClickListener(v -> selectRatioItem(position));
        }

        bgTypeIcon0 = findViewById(R.id.select_bg_icon0);
        bgTypeIcon1 = findViewById(R.id.select_bg_icon1);
        bgTypeIcon2 = findViewById(R.id.select_bg_icon2);
        bgTypeIcon3 = findViewById(R.id.select_bg_icon3);
        bgTypeIcon4 = findViewById(R.id.select_bg_icon4);
        bgTypeIcon5 = findViewById(R.id.select_bg_icon5);
        bgTypeIcon6 = findViewById(R.id.select_bg_icon6);
        bgTypeIcon7 = findViewById(R.id.select_bg_icon7);
        bgTypeIcon8 = findViewById(R.id.select_bg_icon8);
        bgTypeIcons[0] = bgTypeIcon0;
        bgTypeIcons[1] = bgTypeIcon1;
        bgTypeIcons[2] = bgTypeIcon2;
        bgTypeIcons[3] = bgTypeIcon3;
        bgTypeIcons[4] = bgTypeIcon4;
        bgTypeIcons[5] = bgTypeIcon5;
        bgTypeIcons[6] = bgTypeIcon6;
        bgTypeIcons[7] = bgTypeIcon7;
        bgTypeIcons[8] = bgTypeIcon8;
        bgTypeItemScroll = findViewById(R.id.rv_scroll_bg_select);
        optionList = findViewById(R.id.rv_select_list);
        optionList.setLayoutManager(new CenterLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        optionPanel = findViewById(R.id.panel_option);
        closeOptionButton = findViewById(R.id.fl_close_option);
        closeOptionButton.setOnClickListener(v -> hideOptionPanel());
        backgroundTab = findViewById(R.id.background_entry);
        backgroundTabPanel = findViewById(R.id.background_entry_panel);
        // The background entry marks itself selected, shows its panel, then goes through the ratio
        // tab (tabViews[1]) rather than the background tab.
        backgroundTab.setOnClickListener(v -> {
            backgroundTab.setSelected(true);
            backgroundTabPanel.setVisibility(View.VISIBLE);
            tabViews[1].callOnClick();
        });
        // Starts in crop mode; showCropMode also deselects backgroundTab, so this click must come
        // after that view is assigned just above.
        tabViews[0].callOnClick();

        bgTypeItems[0] = findViewById(R.id.fl_select_bg_0);
        bgTypeItems[1] = findViewById(R.id.fl_select_bg_1);
        bgTypeItems[2] = findViewById(R.id.fl_select_bg_2);
        bgTypeItems[3] = findViewById(R.id.fl_select_bg_3);
        bgTypeItems[4] = findViewById(R.id.fl_select_bg_4);
        bgTypeItems[5] = findViewById(R.id.fl_select_bg_5);
        bgTypeItems[6] = findViewById(R.id.fl_select_bg_6);
        bgTypeItems[7] = findViewById(R.id.fl_select_bg_7);
        bgTypeItems[8] = findViewById(R.id.fl_select_bg_8);
        // The blur icon does not call selectBgType itself, because applyBlurBackground does.
        bgTypeIcon0.setOnClickListener(v -> {
            applyBlurBackground();
            bgTypeItemScroll.smoothScrollTo(bgTypeItems[0].getLeft() - bgTypeItemScroll.getWidth() / 2
                    + bgTypeItems[0].getWidth() / 2, 0);
        });
        bgTypeIcon1.setOnClickListener(v -> {
            // setSolidBackground marks type 2, so selectBgType(1) is called after it to leave
            // white highlighted.
            setSolidBackground(Color.WHITE);
            selectBgType(1);
            bgTypeItemScroll.smoothScrollTo(bgTypeItems[1].getLeft() - bgTypeItemScroll.getWidth() / 2
                    + bgTypeItems[1].getWidth() / 2, 0);
        });
        // Icons 2 to 8 open option categories 0 to 6; showBackgroundCategory adds 2 back to get
        // the icon position.
        bgTypeIcon2.setOnClickListener(v -> showBackgroundCategory(0));
        bgTypeIcon3.setOnClickListener(v -> showBackgroundCategory(1));
        bgTypeIcon4.setOnClickListener(v -> showBackgroundCategory(2));
        bgTypeIcon5.setOnClickListener(v -> showBackgroundCategory(3));
        bgTypeIcon6.setOnClickListener(v -> showBackgroundCategory(4));
        bgTypeIcon7.setOnClickListener(v -> showBackgroundCategory(5));
        bgTypeIcon8.setOnClickListener(v -> showBackgroundCategory(6));

        cropTouchView.dragEnabled = false;
        cropTouchView.fitLocked = true;
        // Sets a solid background of colour 0 first, then starts the blur, which replaces it when
        // the worker reports back; the highlight ends on type 0.
        setSolidBackground(0);
        applyBlurBackground();
        // The preview ratio starts at index 1, value 1.0 (square).
        selectRatioItem(1);
    }

    /**
     * Returns rotation count, fine angle, mesh, crop lock and flip to their start state;
     * applyCropState runs right after rotateCount is cleared, so the touch view and the scale use
     * count 0.
     */
    private void resetAll() {
        rotateCount = 0;
        applyCropState();
        angleSeekBar.setProgress(0);
        meshView.initMesh();
        selectRatio(0);
        // Flipping the mesh is a toggle, so the flag decides whether a second flip is needed.
        if (flipped) {
            meshView.flipHorizontal();
            flipped = !flipped;
        }
    }

    /**
     * Renders the current crop into the preview only while still in crop mode. Callers set
     * editMode to 2 after calling, so moving from crop to ratio or background re-crops once, while
     * moving between ratio and background keeps the existing preview.
     */
    private void refreshCropPreview() {
        if (editMode == 1) {
            previewView.setPicture(meshView.cropBitmap(cropTouchView));
            // The blurred background was made from the old picture, so it is rebuilt from the new
            // one; solid, gradient and tiled backgrounds do not read the picture.
            if (bgSelection == 0) {
                applyBlurBackground();
            }
            // Reapplies the saved ratio index to the preview after the picture change.
            selectRatioItem(ratioIndex);
        }
    }

    /**
     * refreshCropPreview must run before editMode becomes 2, or it would skip the re-crop.
     */
    private void showBackgroundMode() {
        EventLogger.logConcatenated("AdjustCrop", "Adjust_background");
        cropPanel.setVisibility(View.INVISIBLE);
        ratioItemScroll.setVisibility(View.INVISIBLE);
        backgroundSubPanel.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        cropContainer.setVisibility(View.INVISIBLE);
        backgroundOverlay.setVisibility(View.VISIBLE);
        refreshCropPreview();
        editMode = 2;
    }


    /**
     * Shows the crop panel and container and hides the preview; setting editMode back to 1 lets
     * the next ratio or background switch re-crop.
     */
    private void showCropMode() {
        EventLogger.logConcatenated("AdjustCrop", "Adjust_crop");
        cropPanel.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
        backgroundTab.setSelected(false);
        backgroundTabPanel.setVisibility(View.INVISIBLE);
        ratioItemScroll.setVisibility(View.INVISIBLE);
        backgroundSubPanel.setVisibility(View.INVISIBLE);
        cropContainer.setVisibility(View.VISIBLE);
        backgroundOverlay.setVisibility(View.INVISIBLE);
        editMode = 1;
    }

    /**
     * Same layout as background mode, except the ratio strip is shown instead of the background
     * sub-panel.
     */
    private void showRatioMode() {
        EventLogger.logConcatenated("AdjustCrop", "Adjust_ratio");
        cropPanel.setVisibility(View.INVISIBLE);
        ratioItemScroll.setVisibility(View.VISIBLE);
        backgroundSubPanel.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        cropContainer.setVisibility(View.INVISIBLE);
        backgroundOverlay.setVisibility(View.VISIBLE);
        refreshCropPreview();
        editMode = 2;
    }

    /**
     * Adds a quarter turn to the mesh's current rotation, passes the turn count to the touch view,
     * reapplies its current aspect lock, and rescales the mesh using the fine angle from the seek
     * bar.
     */
    private void applyCropState() {
        meshView.rotate(meshView.rotation + (float) Math.PI / 2.0f);
        cropTouchView.setRotation(rotateCount);
        cropTouchView.setFixShape(cropTouchView.aspectRatio);
        meshView.setScale2(cropTouchView.computeCropScale(rotateCount, getSeekValue()));
    }

    /**
     * Same mapping as onProgressChanged: progress 0 gives 50.
     */
    private int getSeekValue() {
        return (angleSeekBar.getProgress() + 100) / 2;
    }

    /**
     * Reverses showBackgroundCategory: hides the option list and shows the type strip again.
     */
    public void hideOptionPanel() {
        optionPanel.setVisibility(View.GONE);
        bgTypeItemScroll.setVisibility(View.VISIBLE);
    }

    @Override
    protected void clickBack() {
    }

    @Override
    protected void clickRedo() {
    }

    @Override
    public void prepareUpgrade() {

    }

    @Override
    public void refreshUnlockState() {

    }

    @Override
    public void clickCancel() {
        // Passes straight through to the base class.
        super.clickCancel();
    }

    @Override
    protected void clickUndo() {

    }

    @Override
    protected void clickDone() {
        // The work is posted through a background thread straight back to the UI thread, so every
        // step below runs on the UI thread; it stops if the activity is already finishing or
        // destroyed by then.
        ThreadUtil.runBackground(() -> ThreadUtil.runOnUiThread(() -> {
            if (isDestroyedOrFinishing()) {
                return;
            }
            // Records step 10 both as a save entry and in stepCounts, using the same index.
            addSaveBean(null, 10);
            PageCache.getInstance().stepCounts[10] = 1;
            logEvent("album_model_adjust_done");
            EventLogger.logResource("enhance_done");
            if (editMode == 1) {
                EventLogger.logConcatenated("AdjustCrop", "Adjust_crop_done");
                // A non-zero mesh rotation selects the rotated crop; otherwise the plain mesh crop
                // is saved.
                if (meshView.rotation != 0) {
                    PageCache.getInstance().updateBitmap(meshView.cropRotatedBitmap(cropTouchView), true);
                } else {
                    PageCache.getInstance().updateBitmap(meshView.cropMeshBitmap(cropTouchView), true);
                }
            } else {
                // Ratio or background mode logs done events keyed on bgSelection, then exports the
                // composed preview.
                EventLogger.logRaw("安卓资源使用", "Adjust_ratio_done");
                if (bgSelection != -1) {
                    EventLogger.logRaw("安卓资源使用", "Adjust_Backgroud_done");
                    EventLogger.logRaw("安卓资源使用", "Adjust_Backgroud_donewithBlurbg");
                }
                // Only selections 1 through 7 get a name from the list here; 0 and 8 fall outside
                // this check.
                if (bgSelection > 0 && bgSelection < doneEventNames.size()) {
                    EventLogger.logRaw("安卓资源使用", doneEventNames.get(bgSelection));
                }
                // selectedName is a static field on the texture adapter, read here to log which
                // texture was used.
                if (!TextUtils.isEmpty(BackgroundTextureAdapter.selectedName)) {
                    EventLogger.logResourceUseNamed("done", "background", "", BackgroundTextureAdapter.selectedName);
                }

                // The preview takes a rotated crop of the mesh as its export picture, and its
                // composed bitmap becomes the new page bitmap.
                previewView.setExportPicture(meshView.cropRotatedBitmap(cropTouchView));
                PageCache.getInstance().updateBitmap(previewView.exportBitmap(), true);
            }
            // Clears the shared face list once the page bitmap has been replaced.
            FaceDetectState.getInstance().setFaces(null);
            finish();
        }));
    }

    @Override
    protected void onFirstFocus() {

    }

    /**
     * Blurs the preview picture on the EGL worker and installs the result as the background. The
     * worker is created once and reused, and the processed bitmap from PageCache is blurred if the
     * preview has no picture yet. The loading dialog stays up until the callback posts the result
     * to the UI thread, while the selection changes to 0 at once.
     */
    public void applyBlurBackground() {
        showLoadingDialog();
        if (blurProcessor == null) {
            blurProcessor = new EglBitmapWorker();
        }
        Bitmap bitmap = previewView.picture;
        if (bitmap == null) {
            bitmap = PageCache.getInstance().getProcessedBitmap();
        }
        blurProcessor.process(bitmap, output -> runOnUiThread(() -> {
            previewView.setBackground(output);
            hideLoadingDialog();
        }));
        selectBgType(0);
    }

    /**
     * Stores the chosen background type and highlights the frame around its icon; an index at or
     * above the icon count is ignored and leaves bgSelection unchanged.
     */
    private void selectBgType(int index) {
        if (index < bgTypeIcons.length) {
            bgSelection = index;
            for (int j = 0; j < bgTypeIcons.length; j++) {
                ViewParent parent = bgTypeIcons[j].getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) parent;
                    viewGroup.setSelected(j == index);
                }
            }

        }
    }

    /**
     * Locks the crop frame to ratioValues[index], then highlights and centres the icon's frame;
     * the centring uses the frame's left edge with the icon's own width.
     */
    private void selectRatio(int index) {
        cropTouchView.setFixShape(ratioValues[index]);
        // Reset becomes visible whenever a ratio is applied, including the startup click and the
        // call from resetAll.
        resetButton.setVisibility(View.VISIBLE);
        for (int j = 0; j < ratioIcons.length; j++) {
            ViewParent parent = ratioIcons[j].getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.setSelected(j == index);
            }
        }
        if (ratioIcons[index].getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) ratioIcons[index].getParent();
            ratioIconScroll.smoothScrollTo((int) (viewGroup.getLeft() - ratioIconScroll.getWidth() / 2.0f
                    + ratioIcons[index].getWidth() / 2.0f), 0);
        }
    }

    /**
     * Swaps the type strip for the option list of a category. Categories 0 and 1 get the colour
     * and gradient adapters, and 2 to 6 share the texture adapter with sub-index 0 to 4; each
     * adapter's callback scrolls the list to the tapped position.
     */
    private void showBackgroundCategory(int index) {
        optionPanel.setVisibility(View.VISIBLE);
        bgTypeItemScroll.setVisibility(View.GONE);
        switch (index) {
            case 0:
                optionList.setAdapter(new BackgroundColorAdapter(this, pos -> {
                    optionList.smoothScrollToPosition(pos);
                }));
                break;
            case 1:
                optionList.setAdapter(new BackgroundGradientAdapter(this, pos -> {
                    optionList.smoothScrollToPosition(pos);
                }));
                break;
            default:
                optionList.setAdapter(new BackgroundTextureAdapter(this, index - 2, pos -> {
                    optionList.smoothScrollToPosition(pos);
                }));
                break;
        }
        // Shifts back to the type position used for titles and frames; category 3 becomes position
        // 5, titled lovely and centred on bgTypeItems[5].
        index += 2;
        setTitleForIndex(index);
        bgTypeItemScroll.smoothScrollTo(bgTypeItems[index].getLeft() - bgTypeItemScroll.getWidth() / 2
                + bgTypeItems[index].getWidth() / 2, 0);
    }

    /**
     * Maps a background type position to its title; any value outside 0 to 8 shows the generic
     * background title.
     */
    private void setTitleForIndex(int index) {
        int resId;
        switch (index) {
            case 0:
                resId = R.string.blur_bg;
                break;
            case 1:
                resId = R.string.white;
                break;
            case 2:
                resId = R.string.color;
                break;
            case 3:
                resId = R.string.gradient;
                break;
            case 4:
                resId = R.string.emoji;
                break;
            case 5:
                resId = R.string.lovely;
                break;
            case 6:
                resId = R.string.daily;
                break;
            case 7:
                resId = R.string.dot;
                break;
            case 8:
                resId = R.string.artistic;
                break;
            default:
                resId = R.string.background;
                break;
        }
        titleText.setText(getString(resId));
    }

    /**
     * Fills a 50×50 RGB_565 bitmap with one colour and sets it as the background; it marks type 2,
     * which the white icon then overrides with 1.
     */
    public void setSolidBackground(int color) {
        Bitmap target = Bitmap.createBitmap(50, 50, Bitmap.Config.RGB_565);
        target.eraseColor(color);
        previewView.setBackground(target);
        selectBgType(2);
    }

    /**
     * Sets the preview canvas ratio, then highlights and centres the chosen frame; the index is
     * kept in ratioIndex for refreshCropPreview.
     */
    private void selectRatioItem(int index) {
        ratioIndex = index;
        previewView.setRatio(ratioValues[index]);
        for (int j = 0; j < ratioItems.length; j++) {
            ViewParent parent = ratioItems[j].getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.setSelected(j == index);
            }
        }
        if (ratioItems[index].getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) ratioItems[index].getParent();
            ratioItemScroll.smoothScrollTo((int) (viewGroup.getLeft() - ratioItemScroll.getWidth() / 2.0f
                    + viewGroup.getWidth() / 2.0f), 0);
        }
    }

    /**
     * Builds a 128×128 diagonal gradient with alpha forced to 255: each channel is weighted by x+y
     * out of 254, so (0,0) is pure topLeft, (127,127) is pure bottomRight, and (63,64) mixes them
     * 127:127, half and half.
     */
    public void setGradientBackground(int topLeft, int bottomRight) {
        Bitmap target = Bitmap.createBitmap(128, 128, Bitmap.Config.RGB_565);
        for (int x = 0; x < 128; x++) {
            for (int y = 0; y < 128; y++) {
                int r = (Color.red(topLeft) * (254 - x - y) + Color.red(bottomRight) * (x + y)) / 254;
                int g = (Color.green(topLeft) * (254 - x - y) + Color.green(bottomRight) * (x + y)) / 254;
                int b = (Color.blue(topLeft) * (254 - x - y) + Color.blue(bottomRight) * (x + y)) / 254;
                target.setPixel(x, y, Color.argb(255, r, g, b));
            }
        }
        previewView.setBackground(target);
        selectBgType(3);
    }

    /**
     * Tiles the bitmap repeat×repeat times onto one RGB_565 canvas about 1000 px on its longer
     * side, where repeat = 1000 / longer side, at least 1. A 300×200 tile gives repeat 3 and a
     * 900×600 canvas, and a tile longer than 500 px is drawn once; offset 0 maps to background
     * type 4.
     */
    public void setTiledBackground(Bitmap bitmap, int offset) {
        int repeat = Math.max(1, 1000 / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap canvas = Bitmap.createBitmap(bitmap.getWidth() * repeat, bitmap.getHeight() * repeat, Bitmap.Config.RGB_565);
        Canvas hostCanvas = new Canvas(canvas);
        for (int x = 0; x < repeat; x++) {
            for (int y = 0; y < repeat; y++) {
                hostCanvas.drawBitmap(bitmap, x * bitmap.getWidth(), y * bitmap.getHeight(), null);
            }
        }
        previewView.setBackground(canvas);
        selectBgType(offset + 4);
    }
}
