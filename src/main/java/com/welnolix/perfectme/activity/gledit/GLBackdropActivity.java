/*
 * Swaps the background behind a person in a photo and lets the user touch up the cut-out by hand.
 * onCreate copies the cached backup bitmap as the processed bitmap, clears the shared undo history
 * and runs human segmentation off the UI thread to build a mask. A two-page pager shows a backdrop
 * picker (bundled resources or an imported photo) and an eraser panel whose erase and restore
 * choices drive switchMode. Each backdrop choice and each blend toggle is recorded in
 * HistoryManager as an action whose callback reapplies the value on undo or redo. Bitmap loading
 * runs through ThreadUtil.execute and returns to the UI thread before touching views.
 */
package com.welnolix.perfectme.activity.gledit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import analytics.events.EventLogger;

import com.welnolix.video.download.DownloadState2;
import com.welnolix.video.download.DownloadManager;

import sticker.StickerResourcePaths;
import com.welnolix.perfectme.backdrop.BackgroundView;
import sticker.BackgroundEraserView;
import com.welnolix.perfectme.backdrop.history.BooleanAction;
import com.welnolix.perfectme.backdrop.history.HistoryManager;
import com.welnolix.perfectme.backdrop.history.StringValueAction;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.databinding.ActivityGlBackdropBinding;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.edit.PurchaseItem;
import app.beauty2.TutorialType;
import com.welnolix.perfectme.util.BitmapFileWriter;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util6.DeviceInfo;
import com.welnolix.perfectme.util.PerfectMePrefs;
import com.welnolix.perfectme.util.ScreenUtil;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;
import com.welnolix.perfectme.view.guide.GuideOverlay;
import com.welnolix.photo.model.PhotoMedia;
import com.welnolix.video.activity.AllPhotoActivity;
import com.prilaren.jni.segment.SegmentProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GLBackdropActivity extends GLBasicsEditActivity {
       /**
        * Set in onCreate before any other work; every view access below goes through it.
        */
       ActivityGlBackdropBinding binding;

    /**
     * Starts as an all-black bitmap of the processed size and is replaced by the scaled
     * segmentation result when enough foreground is found; recycled in onDestroy.
     */
    private Bitmap maskBitmap;
    private LoadingDialog loadingDialog;
    private boolean blendEnabled;
    /**
     * Holds the last value given to switchMode; it starts at 0, so the first real switch is never
     * skipped as a repeat.
     */
    private int currentMode;
    /**
     * True only while a pro resource is applied; clickDone uses it to choose the unlock tag.
     */
    private boolean usingProBackdrop;
    private BackgroundView stickerPanel;
    private BackgroundEraserView blurPanel;
    private String importedPath;

    private StickerBean.ResourceBean selectedResource;
    /**
     * Last clicked resource, compared by identity when a download finishes, so only the most
     * recent click is applied.
     */
    private StickerBean.ResourceBean pendingResource;

    /**
     * Set once the guide is dismissed; after that, loadMask no longer pushes its mask into the
     * touch and texture views.
     */
    private boolean restoring;


    /**
     * Created lazily and reused, so the pager and the history callback always work with the same
     * panel.
     */
    private BackgroundView getStickerPanel() {
        if (stickerPanel == null) {
            stickerPanel = new BackgroundView(this);
            stickerPanel.setCallback(new BackgroundView.Callback2() {
                @Override
                public void onResourceSelected(StickerBean.ResourceBean resource) {
                    // Stored before applying, because a download started by applyStickerBackdrop
                    // applies the resource only if it is still pending.
                    pendingResource = resource;
                    if (pendingResource != null) {
                        EventLogger.logResource("bg_" + pendingResource.getImageName() + "_click");
                    }
                    applyStickerBackdrop(resource, true);
                }

                @Override
                public void onAddClicked() {
                    // Cleared so that a download finishing for an earlier click does not overwrite
                    // the imported photo.
                    pendingResource = null;
                    EventLogger.logResource("bg_import_click");
                    openPhotoPicker();
                }
            });
        }
        return stickerPanel;
    }

    /**
     * Divides the panel strength by 100 and scales by 0.8, so a strength of 50 gives 0.4.
     */
    final float getBlurStrength() {
        return getBlurPanel().getStrength() / 100f * 0.8f;
    }

    private int getBlurPageIndex() {
        // Panel mode 1 maps to switchMode(3); any other mode maps to 2.
        return getBlurPanel().getMode() == 1 ? 3 : 2;
    }

    final float getBlurRadius() {
        // Maps the panel size linearly onto 20 to 70: 0 gives 20, 50 gives 45, 100 gives 70.
        return getBlurPanel().getSize() / 100f * 50f + 20f;
    }

    private BackgroundEraserView getBlurPanel() {
        if (blurPanel == null) {
            blurPanel = new BackgroundEraserView(this);
            blurPanel.setCallback(new BackgroundEraserView.EraserCallback() {
                @Override
                public void onSeekStarted() {
                    // Stops the pager from taking the drag while a seek bar moves, and shows the
                    // brush preview; both are undone when a change arrives with end set.
                    binding.viewPager.setCanIntercept(false);
                    binding.paintPreview.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSizeChanged(int size, boolean end) {
                    if (end) {
                        binding.viewPager.setCanIntercept(true);
                        binding.paintPreview.setVisibility(View.INVISIBLE);
                    }
                    // The preview shows half the brush value, so a size of 50 gives a radius of
                    // 22.5.
                    binding.paintPreview.setRadius(getBlurRadius() / 2);
                }

                @Override
                public void onStrengthChanged(int strength, boolean end) {
                    if (end) {
                        binding.viewPager.setCanIntercept(true);
                        binding.paintPreview.setVisibility(View.INVISIBLE);
                    }
                    binding.paintPreview.setBlurRatio(getBlurStrength());
                }

                @Override
                public void onEraseSelected() {
                    switchMode(2);
                }

                @Override
                public void onRestoreSelected() {
                    switchMode(3);
                }
            });
            // Posted so the preview picks up the panel's starting size and strength on a later
            // main-thread pass.
            blurPanel.post(new Runnable() {
                @Override
                public void run() {
                    binding.paintPreview.setRadius(getBlurRadius() / 2);
                    binding.paintPreview.setBlurRatio(getBlurStrength());
                }
            });
        }
        return blurPanel;
    }

    // Type 1302 is an imported image path, 1303 a backdrop resource name
    private final StringValueAction.StringIntCallback imageLoadListener = (value, type) -> {
        // Undo back to the empty state (type 1304) carries a null name, so it returns here without
        // changing the backdrop or the page.
        if (TextUtils.isEmpty(value)) {
            return;
        }

        if (type == 1302) {
            // recordHistory is false, so replaying history never adds new actions.
            applyImageBackdrop(value, false);
        } else if (type == 1303) {

            String pickerItem = value;
            // The backdrop is looked up again by image name; if the panel has no match, nothing is
            // applied.
            StickerBean.ResourceBean sticker = getStickerPanel().findResourceByImageName(pickerItem);
            if (sticker != null) {
                applyStickerBackdrop(sticker, false);
            }
        }
        // Moves to the backdrop page so the restored choice is on screen.
        setPagerPage(0);
    };

    /**
     * Replays a recorded blend state without recording it again.
     */
    private final BooleanAction.BooleanCallback blendListener = value -> setBlendEnabled(value, false);

    private void initToolbarListeners() {

        binding.titleBackground.setOnClickListener(view -> setPagerPage(0));
        binding.titleEraser.setOnClickListener(v -> {
            EventLogger.logResource("bg_eraser_click");
            setPagerPage(1);
        });
        refreshBlendUi();
        binding.btnBlend.setOnClickListener(view -> {
            setBlendEnabled(!blendEnabled, true);
        });
        // Preset text sizes come from an integer-array resource and let the blend label shrink to
        // fit.
        int[] sizes = getResources().getIntArray(2130903041);
        TextViewCompat.setAutoSizeTextTypeUniformWithPresetSizes(binding.blendTxt, sizes, TypedValue.COMPLEX_UNIT_SP);
    }

    private void loadMask() {
        showGuide();
        // The mask always matches the processed bitmap's size; its black fill stays in place when
        // segmentation finds too little.
        int maskWidth = PageCache.getInstance().getProcessedBitmap().getWidth();
        int maskHeight = PageCache.getInstance().getProcessedBitmap().getHeight();
        maskBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
        maskBitmap.eraseColor(Color.BLACK);
        ThreadUtil.execute(() -> {
            // Segmentation runs at width 320 and keeps the aspect ratio: a 1080x1440 image gives
            // 320 / 0.75, which truncates to 426.
            Bitmap scaledBitmap = Bitmap.createBitmap(320, (int) (320 / ((float) (maskWidth) / maskHeight)), Bitmap.Config.ARGB_8888);
            SegmentProcessor.processHuman(PageCache.getInstance().getProcessedBitmap(), scaledBitmap);
            ThreadUtil.runOnUiThread(() -> {
                dismissGuide();
                // With too little foreground, the black mask is kept and the eraser page is opened
                // so the user can paint the subject by hand.
                if (hasEnoughForeground(scaledBitmap)) {
                    maskBitmap.recycle();
                    maskBitmap = BitmapUtils.scaleDownToFit(scaledBitmap, maskWidth, maskHeight);
                } else {
                    binding.touchView.post(() -> {
                        setPagerPage(1);
                    });
                }
                if (!restoring) {
                    binding.touchView.setAutoMask(maskBitmap);
                    binding.textureView.setMaskBitmap(maskBitmap, false);
                }
                scaledBitmap.recycle();
            });
        });
    }

    private void setupSurface() {
        binding.touchView.setBaseSurface(binding.textureView);
        // init is posted to a later main-thread message, after the texture view has been attached
        // as the base surface.
        binding.touchView.post(() -> {
            binding.touchView.init(new BackdropTouchHandler(GLBackdropActivity.this));
        });
    }


    /**
     * Runs as HistoryManager's callback and mirrors its canUndo and canRedo into the toolbar
     * buttons.
     */
    void syncStateFromHistory() {
        boolean canRedo = HistoryManager.getInstance().canRedo();
        setRedoEnabled(canRedo);

        boolean canUndo = HistoryManager.getInstance().canUndo();
        setUndoEnabled(canUndo);
    }

    private void initAllViews() {
        setupPager();//切换页面
        setupSurface();
        initToolbarListeners();
    }

    private void setupPager() {
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // Page 0 is the backdrop picker and page 1 the eraser panel.
                return 2;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // -1 is MATCH_PARENT, so each panel fills the page.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
                if (position == 0) {
                    container.addView(getStickerPanel(), params);
                    return getStickerPanel();
                }
                container.addView(getBlurPanel(), params);
                return getBlurPanel();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // Each panel serves as its own page key, so a view matches only itself.
                return view == o;
            }
        };
        binding.viewPager.setAdapter(adapter);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                binding.titleView.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // The eraser page resumes whichever of erase or restore the panel last had; any
                // other page returns to mode 1.
                if (position == 1) {
                    switchMode(getBlurPageIndex());
                } else {
                    switchMode(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void openPhotoPicker() {
        // Request code 534 is the one onActivityResult checks for.
        AllPhotoActivity.launchForResult(this, 534);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, cancelled picks and empty results are ignored.
        if (requestCode != 534 || data == null || resultCode != RESULT_OK) {
            return;
        }
        PhotoMedia selectedPhoto = data.getParcelableExtra("medias");
        if (selectedPhoto == null) {
            return;
        }
        // Uses the file path on legacy storage or when no uri is present, and the uri string
        // otherwise.
        String imagePath = DeviceInfo.isLegacyStorage() || selectedPhoto.getUri() == null
                ? selectedPhoto.getPath()
                : selectedPhoto.getUri();
        applyImageBackdrop(imagePath, true);
    }

    @Nullable
    @Override
    protected String[] getEnterLogs() {
        return new String[]{"图片_背景"};
    }

    @Override
    public void clickBack() {

    }

    @Override
    public void prepareUpgrade() {

    }

    @Override
    public void clickDone() {
        EventLogger.logResourceUse("backdrop_done");
        // The pro unlock tag is passed only while a pro resource is applied; otherwise it is null.
        String pendingTag = usingProBackdrop ? "com.welnolix.perfectme.backdrop" : null;

        checkProAccess(binding.textureView, pendingTag,
                new ArrayList<String>(Collections.singleton(PurchaseItem.BACKDROP.getName())),
                17,
                Collections.singletonList(TutorialType.BACKDROP.getType()));
    }

    @Override
    protected void clickRedo() {
        HistoryManager.getInstance().redo();
    }

    @Override
    protected void clickUndo() {
        HistoryManager.getInstance().undo();
    }

    @Override
    public void refreshUnlockState() {
        checkUnlockPath("com.welnolix.perfectme.backdrop");
    }

    @Override
    public void onGlViewMissing() {
        setGlView(binding.textureView);
    }

    @Override
    public void onEditSaved() {
        if (blendEnabled) {
            EventLogger.logResource("bg_done_blend_open");
        } else {
            EventLogger.logResource("bg_done_blend_close");
        }
        if (selectedResource != null) {
            EventLogger.logResource("bg_" + selectedResource.getImageName() + "_done");
        } else if (!TextUtils.isEmpty(importedPath)) {
            EventLogger.logResource("bg_import_done");
        }

        // Logs eraser use only if the touch view holds painted mask paths.
        boolean isEdited = binding.touchView.hasMaskPaths();
        if (isEdited) {
            EventLogger.logResource("bg_eraser_donewithedit");
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The content view is set before ButterKnife.bind, which needs the inflated views to be in
        // place.
        ActivityGlBackdropBinding activityGlBackdropBinding = ActivityGlBackdropBinding.inflate(LayoutInflater.from(this));
        binding = activityGlBackdropBinding;
        setContentView(activityGlBackdropBinding.getRoot());
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        Bitmap backupBitmap = PageCache.getInstance().getBackupBitmap();
        // A mutable ARGB_8888 copy keeps the backup bitmap untouched; it is scaled to screen width
        // and stored before loadMask reads it.
        Bitmap processedBitmap = backupBitmap.copy(Bitmap.Config.ARGB_8888, true);
        PageCache.getInstance().setProcessedBitmap(BitmapUtils.scaleToWidth(processedBitmap, ScreenUtil.getScreenWidth()));
        // The history is a shared singleton, so it is cleared and rebound to this activity before
        // any action is added.
        HistoryManager.getInstance().clear();
        HistoryManager.getInstance().setCallback(this::syncStateFromHistory);

        loadingDialog = new LoadingDialog(this);

        EventLogger.logResourceUse("backdrop_clicktimes");
        loadMask();
        initAllViews();
    }

    @Override
    protected void onDestroy() {
        // The touch view is released before the mask it may use is recycled.
        binding.touchView.release();
        BitmapUtils.recycleBitmap(maskBitmap);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Called on every focus change, but returns at once after the first showing because the
        // preference is saved.
        showEraserGuide();
    }

    private void showEraserGuide() {
        if (PerfectMePrefs.preferences.getBoolean("showed_backdrop_eraser_area_guide", false)) {
            return;
        }
        // The flag is saved inside the delayed task, so the guide is marked as shown only when it
        // actually runs, 200 ms later.
        binding.titleEraser.postDelayed(() -> {
            PerfectMePrefs.preferences.edit().putBoolean("showed_backdrop_eraser_area_guide", true).apply();
            TextView eraserIcon = binding.titleEraser;
            String tipText = getString(2131886537);
            GuideOverlay.Builder builder = new GuideOverlay.Builder();
            builder.setTarget(eraserIcon, GuideOverlay.HighlightShape.Rectangle);
            builder.setVerticalPadding(2F);
            builder.setHorizontalPadding(2.5F);
            builder.setCircleRadius();
            builder.setRepeatAnimation(true);
            builder.setAnimationDuration(1800L);
            GuideOverlay.HighlightTarget highlightTarget = builder.build();
            GuideOverlay guideOverlay = new GuideOverlay(this);
            guideOverlay.addHighlight(highlightTarget);
            guideOverlay.setTip(tipText, 2, eraserIcon);
            guideOverlay.setTipTextSize(2, 15F);
            // The outside-touch handler returns true for any point.
            guideOverlay.setOnOutsideTouch((x, y) -> true);
            guideOverlay.show();

        }, 200);
    }

    @Override
    protected void onGuideDismiss() {
        super.onGuideDismiss();
        // Set before changing the page; loadMask checks it and, once it is true, leaves the mask
        // unapplied.
        restoring = true;
        setPagerPage(1);
    }
    @Override
    protected void onFirstFocus() {
        showCollegeEntry(TutorialType.BACKDROP.getType(), null);
    }

    @Override
    public void onTouchStart() {
        // The texture view's flag is off for the whole touch and restored in onTouchEnd.
        binding.textureView.setUseIt(false);
    }

    @Override
    public void onTouchEnd() {
        binding.textureView.setUseIt(true);
    }

    /**
     * The download callback is moved to the UI thread; on success it reapplies the resource only
     * if it is still pendingResource, and it refreshes the panel item on every callback.
     */
    private void loadStickerThenApply(StickerBean.ResourceBean resource, boolean recordHistory) {
        String remoteName = StickerResourcePaths.getEncryptedPath(resource);
        String cachePath = StickerResourcePaths.getLocalPath(resource);
        DownloadManager.getInstance().download("", remoteName, new File(cachePath), (key, progress, total, state) -> {
            ThreadUtil.runOnUiThread(() -> {
                if (state == DownloadState2.SUCCESS) {
                    if (pendingResource == resource) {
                        applyStickerBackdrop(resource, recordHistory);
                    }
                } else if (state == DownloadState2.FAIL) {
                    ToastUtil.showResToast(2131886795);
                }
                getStickerPanel().refreshItem(resource);
            });
        });
        // Refreshed right away so the item's new state shows before the first callback.
        getStickerPanel().refreshItem(resource);
    }

    private void applyStickerBackdrop(StickerBean.ResourceBean resource, boolean recordHistory) {
        // A resource not yet on disk is downloaded first, and this method runs again when the
        // download completes.
        if (!StickerResourcePaths.isAvailable(resource)) {
            loadStickerThenApply(resource, recordHistory);
            return;
        }

        if (resource.isPro()) {
            usingProBackdrop = true;
            updateUnlockPath("com.welnolix.perfectme.backdrop");
        } else {
            usingProBackdrop = false;
            updateUnlockPath(null);
        }
        loadingDialog.show();

        ThreadUtil.execute(() -> {
            Bitmap localBitmap = BitmapFileWriter.loadBitmap(this, resource.getImageName());
            // Tries the saved file by image name first and falls back to the asset path when that
            // bitmap is not valid.
            Bitmap finalBitmap = !BitmapUtils.isBitmapValid(localBitmap)
                    ? BitmapFileWriter.loadAssetBitmap(this, StickerResourcePaths.getBackdropPath(resource))
                    : localBitmap;

            ThreadUtil.runOnUiThread(() -> {
                loadingDialog.hide();
                // When no valid bitmap was loaded, the dialog is still hidden, but no history is
                // recorded and the selection is unchanged.
                if (!BitmapUtils.isBitmapValid(finalBitmap)) {
                    return;
                }

                // History is pushed before selectedResource changes, because pushStickerHistory
                // reads the current selection as the undo target.
                if (recordHistory) {
                    pushStickerHistory(resource);
                }
                selectedResource = resource;
                importedPath = null;
                binding.textureView.setBaseBitmap(finalBitmap, true);
                getStickerPanel().setSelectBackgroundItem(resource);

            });
        });
    }

    private void applyImageBackdrop(String imageSource, boolean recordHistory) {
        usingProBackdrop = false;
        updateUnlockPath(null);
        loadingDialog.show();

        ThreadUtil.execute(() -> {
            Bitmap loadedBitmap = BitmapUtils.decodeBitmapFromPath(imageSource);
            ThreadUtil.runOnUiThread(() -> {
                loadingDialog.hide();
                if (!BitmapUtils.isBitmapValid(loadedBitmap)) {
                    return;
                }
                binding.textureView.setBaseBitmap(loadedBitmap, true);
                if (recordHistory) {
                    pushImageLoadRequest(imageSource);
                }
                importedPath = imageSource;
                selectedResource = null;
                getStickerPanel().setSelectBackgroundItem(null);

            });
        });
    }

    /**
     * Records the current backdrop as the from value and the new resource as the to value;
     * switching from resource a to b gives (a, b, 1303, 1303), and from nothing gives (null, b,
     * 1304, 1303).
     */
    private void pushStickerHistory(StickerBean.ResourceBean currentSelection) {
        String fromName;
        int fromType;
        if (selectedResource != null) {
            fromName = selectedResource.getImageName();
            fromType = 1303;
        } else if (!TextUtils.isEmpty(importedPath)) {
            fromName = importedPath;
            fromType = 1302;
        } else {
            fromName = null;
            fromType = 1304;
        }
        StringValueAction action = new StringValueAction(fromName, currentSelection.getImageName(), fromType, 1303, imageLoadListener);
        HistoryManager.getInstance().addAction(action);
    }

    /**
     * Builds the from value from selectedResource or importedPath with the same type codes; the to
     * value is the new image source with type 1302.
     */
    private void pushImageLoadRequest(String currentSelection) {
        String fromName;
        int fromType;
        if (selectedResource != null) {
            fromName = selectedResource.getImageName();
            fromType = 1303;
        } else if (!TextUtils.isEmpty(currentSelection)) {
            fromName = importedPath;
            fromType = 1302;
        } else {
            fromName = null;
            fromType = 1304;
        }
        StringValueAction action = new StringValueAction(fromName, currentSelection, fromType, 1302, imageLoadListener);
        HistoryManager.getInstance().addAction(action);
    }

    private void switchMode(int mode) {
        // A repeated mode is ignored, so the panel and touch view are not reset.
        if (mode == currentMode) {
            return;
        }
        currentMode = mode;
        if (mode == 2) {
            binding.textureView.setRestoreMode(true);
            getBlurPanel().setModeTwo();
            binding.touchView.setMode(5443);
        } else if (mode == 3) {
            binding.textureView.setRestoreMode(false);
            binding.touchView.setMode(5442);
            getBlurPanel().setModeOne();
        } else if (mode == 1) {
            binding.textureView.setRestoreMode(false);
            binding.touchView.setMode(5441);
            // Only mode 1 resets the texture view's transform; modes other than 1, 2 and 3 are
            // stored without any view change.
            binding.textureView.resetTransform();
        }
    }

    private void setPagerPage(int index) {
        binding.viewPager.setCurrentItem(index);
    }

    private boolean hasEnoughForeground(Bitmap bitmap) {
        if (!BitmapUtils.isBitmapValid(bitmap)) {
            return false;
        }
        // Foreground means an alpha of at least 20 on more than 1% of the pixels: for 320x426 that
        // is 136320 pixels, so at least 1364 must qualify.
        int totalPixels = bitmap.getWidth() * bitmap.getHeight();
        int[] pixels = new int[totalPixels];
        int threshold = (int) (bitmap.getWidth() * bitmap.getHeight() * 0.01f);
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        int foregroundCount = 0;
        for (int i = 0; i < totalPixels; i++) {
            if (Color.alpha(pixels[i]) >= 20) {
                foregroundCount++;
            }
        }
        return foregroundCount > threshold;
    }

    /**
     * withHistory is true only for user taps; replays from blendListener pass false.
     */
    private void setBlendEnabled(boolean state, boolean withHistory) {
        if (state) {
            EventLogger.logResource("bg_blend_open");
            binding.textureView.enableRestore();
        } else {
            EventLogger.logResource("bg_blend_close");
            binding.textureView.clearRestoreState();
        }
        blendEnabled = state;

        if (withHistory) {
            addBlendAction();
        }
        refreshBlendUi();
    }

    private void addBlendAction() {
        // Records only the new state; blendListener applies the value the action hands back on
        // undo or redo.
        HistoryManager.getInstance().addAction(new BooleanAction(blendEnabled, blendListener));
    }

    private void refreshBlendUi() {
        // The button is marked selected when blend is off, and the label text follows the current
        // state.
        binding.btnBlend.setSelected(!blendEnabled);
        binding.blendTxt.setText(blendEnabled ? 2131886302 : 2131886832);
    }

}
