/*
 * Runs a brush-based removal editor: the user paints on a touch view laid over a GL texture view
 * in one of four brush modes (remove, remove-erase, keep, keep-erase). Tapping apply captures a
 * frame from the texture view and passes it, with the touch view's preview and mask bitmaps, to
 * native inpainting off the UI thread. The result is written as a JPEG into a cache directory,
 * loaded back into the texture view, and its path is added to the touch view as a remove step. A
 * seek bar sets the brush radius for the current mode, and each mode keeps its own progress. Undo
 * and redo state comes from the RemoveHistoryManager singleton, which is reset and the cache
 * directory deleted on back, after a save and on destroy.
 */
package com.welnolix.perfectme.activity.gledit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import analytics.events.EventLogger;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.activity.edit.BasicsActivity;
import com.welnolix.perfectme.bean.SaveBean;
import com.welnolix.perfectme.manager.RemoveHistoryManager;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;
import com.welnolix.perfectme.util.AlbumUtil;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util7.DensityUtil;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLRemoveTouchView;
import com.welnolix.perfectme.view.texture.RemoveTextureView;
import com.welnolix.video.jni.RemoveUtil;
import com.applovin.sdk.R;
import app.util6.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GLRemoveActivity extends GLBasicsEditActivity {

    @BindView(R.id.texture_view)
    RemoveTextureView textureView;
    @BindView(R.id.touch_view)
    GLRemoveTouchView touchView;
    @BindView(R.id.adjust_seekbar)
    BidirectionalSeekBar adjustSeekbar;

    @BindViews({R.id.btn_remove, R.id.btn_remove_erase, R.id.btn_keep, R.id.btn_keep_erase})
    public List<View> viewList;
    @BindView(R.id.tv_apply)
    RelativeLayout tvApply;

    /**
     * Index of the active brush mode, 0 to 3, matching the MODE_ constants; it indexes both
     * viewList and seekValues.
     */
    public int selectedMode = 0;
    /**
     * Seek bar progress (0 to 100) stored per mode, so switching modes brings back that brush's
     * own size.
     */
    public int[] seekValues = new int[]{50, 50, 50, 50};

    // Indices of the tool modes in viewList
    private final static int MODE_REMOVE = 0;
    private final static int MODE_REMOVE_ERASE = 1;
    private final static int MODE_KEEP = 2;
    private final static int MODE_KEEP_ERASE = 3;

    /**
     * True while no apply is running, and it starts true so the first tap can go through.
     */
    boolean applying = true;

    /**
     * Every apply result is saved under this directory, and clearCache deletes the whole
     * directory.
     */
    private final static String CACHE_DIR = MyApplication.appContext.getCacheDir()
            + File.separator + "remove_cache";

    /**
     * Brush radius range in pixels, where progress 0 maps to MIN_SIZE and progress 100 maps to
     * MAX_SIZE.
     */
    private final static int MIN_SIZE = DensityUtil.dpToPx(10.0F);
    private final static int MAX_SIZE = DensityUtil.dpToPx(50.0F);

    /**
     * Does nothing unless the apply button is selected through setApplySelected; the preview and
     * mask bitmaps are read on the UI thread before any background work starts.
     */
    private void applyRemoval() {
        if (tvApply.isSelected()) {
            EventLogger.logResourceUse("remove_clicktimes");

            final Bitmap previewBitmap = touchView.getPreviewBitmap();
            final Bitmap maskBitmap = touchView.getMaskBitmap();

            // The applying flag blocks a second apply while one is in flight. It is cleared here
            // and set back in the loadMaskBitmap callback, or on the UI thread when the save
            // fails, so later taps work again.
            if (applying) {
                applying = false;

                showLoadingDialog();

                // The texture view hands the captured bitmap to this callback, and the inpainting
                // and file write are moved onto a worker thread through ThreadUtil.execute.
                textureView.setResultCallback(bitmap -> ThreadUtil.execute(() -> {
                    Log.d("GLRemoveActivity", "onCapture: ");
                    // The output bitmap matches the captured frame's size and uses ARGB_8888 so it
                    // can take the native result.
                    Bitmap outBitmap = Bitmap.createBitmap(
                            bitmap.getWidth(), bitmap.getHeight(),
                            Bitmap.Config.ARGB_8888
                    );
                    RemoveUtil.inpaintJFA(bitmap, previewBitmap, maskBitmap, outBitmap);
                    // Once inpaintJFA has filled outBitmap, all three inputs are recycled and must
                    // not be used again.
                    BitmapUtils.recycleBitmap(bitmap);
                    BitmapUtils.recycleBitmap(previewBitmap);
                    BitmapUtils.recycleBitmap(maskBitmap);

                    String path = newCachePath();
                    boolean save = BitmapUtils.saveBitmapToFile(outBitmap, path);
                    // When the save fails, outBitmap is freed here; when it succeeds, it stays
                    // alive so loadMaskBitmap can take it.
                    if (!save) BitmapUtils.recycleBitmap(outBitmap);
                    runOnUiThread(() -> {
                        // Leaves the views alone once the activity is finishing or destroyed.
                        if (isDestroyedOrFinishing()) return;
                        if (save) {
                            textureView.loadMaskBitmap(
                                    outBitmap,
                                    loaded -> {
                                        hideLoadingDialog();
                                        // The saved file path becomes the new remove step only
                                        // after the texture view has finished loading the bitmap.
                                        touchView.addRemoveStep(path);
                                        applying = true;
                                    },
                                    true
                            );
                        } else {
                            hideLoadingDialog();
                            applying = true;
                        }
                    });
                }));
            }
        }
    }

    private void clearCache() {
        FileUtils.deletePath(CACHE_DIR);
    }

    private String newCachePath() {
        FileUtils.ensureDir(CACHE_DIR);
        // Creates the directory if it is missing and names the file by the current time in
        // milliseconds, such as remove_cache/<millis>.jpg.
        return CACHE_DIR + File.separator + System.currentTimeMillis() + ".jpg";
    }

    private void initControls() {
        // The starting mode comes from the intent and defaults to 0, which is MODE_REMOVE.
        selectedMode = getIntent().getIntExtra(BasicsActivity.intentDataKey, 0);

        adjustSeekbar.setProgress(50);
        adjustSeekbar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar bidirectionalSeekBar, int progress, boolean fromUser) {
                // Maps progress linearly onto the radius range, with the int product divided by
                // 100f; at a density of 2, MIN_SIZE is 20 and MAX_SIZE is 100, so progress 50
                // gives 20 + 80 * 50 / 100f = 60 px.
                float size = MIN_SIZE + (MAX_SIZE - MIN_SIZE) * progress / 100f;
                // Only the radius of the current mode changes; the final else branch covers
                // keep-erase (mode 3).
                if (isRemoveMode()) {
                    touchView.removeRadius = size;
                } else if (isRemoveEraseMode()) {
                    touchView.removeEraseRadius = size;
                } else if (isMaskMode()) {
                    touchView.maskRadius = size;
                } else {
                    touchView.maskEraseRadius = size;
                }
                seekValues[selectedMode] = progress;
                touchView.invalidate();
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar bidirectionalSeekBar) {
                // The brush-size preview is drawn only while the seek bar is being dragged.
                touchView.showBrushPreview = true;
                touchView.invalidate();
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bidirectionalSeekBar) {
                touchView.showBrushPreview = false;
                touchView.invalidate();
            }
        });

        // The button at index i selects mode i, and tapping the button that is already selected
        // does nothing.
        for (int i = 0; i < viewList.size(); i++) {
            int finalI = i;
            viewList.get(i).setOnClickListener(view -> {
                if (finalI != selectedMode) {
                    // The touch view is told that the mode changed before selectMode updates the
                    // state.
                    touchView.modeSwitched = true;
                    selectMode(finalI);
                    view.setSelected(true);
                }
            });
        }

        // Syncs the button highlights, the seek bar and the undo/redo state with the starting
        // mode.
        selectMode(selectedMode);

        showTutorial(TutorialType.REMOVE.getType());

        tvApply.setOnClickListener(
                view -> applyRemoval()
        );
    }

    /**
     * Highlights exactly one button, restores the seek bar to that mode's stored progress, logs an
     * analytics event for the mode, and then refreshes undo/redo.
     */
    private void selectMode(int mode) {
        for (int i = 0; i < viewList.size(); i++) {
            boolean selected = mode == i;
            viewList.get(i).setSelected(selected);
        }
        selectedMode = mode;
        adjustSeekbar.setProgress(seekValues[mode]);
        if (isMaskMode()) {
            EventLogger.logResourceUse("remove_mask");
        } else if (isMaskEraseMode()) {
            EventLogger.logResourceUse("remove_mask_erase");
        } else if (isRemoveEraseMode()) {
            EventLogger.logResourceUse("remove_remove_erase");
        } else {
            EventLogger.logResourceUse("remove_remove");
        }

        refreshState();
    }

    /**
     * The *Index helpers test a position passed in, and the *Mode helpers test selectedMode
     * against the same constants.
     */
    public boolean isMaskEraseIndex(int position) {
        return position == MODE_KEEP_ERASE;
    }

    public boolean isMaskEraseMode() {
        return selectedMode == MODE_KEEP_ERASE;
    }

    public boolean isMaskIndex(int position) {
        return position == GLRemoveActivity.MODE_KEEP;
    }

    public boolean isMaskMode() {
        return selectedMode == MODE_KEEP;
    }

    public boolean isMaskOrEraseMode() {
        return selectedMode == MODE_KEEP || selectedMode == MODE_KEEP_ERASE;
    }

    public boolean isRemoveOrMaskIndex(int position) {
        return position == MODE_REMOVE || position == MODE_KEEP;
    }

    public boolean isRemoveOrMaskMode() {
        return selectedMode == MODE_REMOVE || selectedMode == MODE_KEEP;
    }

    public boolean isRemoveEraseIndex(int position) {
        return position == MODE_REMOVE_ERASE;
    }

    public boolean isRemoveEraseMode() {
        return selectedMode == MODE_REMOVE_ERASE;
    }

    public boolean isRemoveIndex(int position) {
        return position == MODE_REMOVE;
    }

    public boolean isRemoveMode() {
        return selectedMode == MODE_REMOVE;
    }

    public boolean isRemoveOrRemoveEraseMode() {
        return selectedMode == MODE_REMOVE || selectedMode == MODE_REMOVE_ERASE;
    }

    // Maps a position to its mode index; unknown positions fall back to MODE_REMOVE
    public int getModeForPosition(int position) {
        if (position == MODE_REMOVE_ERASE) {
            return MODE_REMOVE_ERASE;
        }
        if (position == MODE_KEEP) {
            return MODE_KEEP;
        }
        if (position == MODE_KEEP_ERASE) {
            return MODE_KEEP_ERASE;
        }
        return MODE_REMOVE;
    }

    /**
     * Undo and redo are enabled only when their history stacks are non-empty.
     */
    public void refreshState() {
        setUndoEnabled(RemoveHistoryManager.getInstance().getUndoStack().size() > 0);
        setRedoEnabled(RemoveHistoryManager.getInstance().getRedoStack().size() > 0);

        touchView.invalidate();
    }

    @Override
    protected List<String> getUnlockFeatures() {
        List<String> strings = new ArrayList<>();
        if (unlockRequested) {
            if (isRemoveMode()) {
                strings.add("paypage_pop_remove");
            } else if (isMaskMode()) {
                strings.add("paypage_pop_mask");
            }
        } else {
            if (isRemoveMode()) {
                strings.add("paypage_remove");
            } else if (isMaskMode()) {
                strings.add("paypage_mask");
            }
        }
        return strings;
    }

    @Override
    protected List<String> getUnlockTags() {
        List<String> list = new ArrayList<>();
        if (unlockRequested) {
            if (isRemoveMode()) {
                list.add("paypage_pop_remove_unlock");
            } else if (isMaskMode()) {
                list.add("paypage_pop_mask_unlock");
            }
        } else {
            if (isRemoveMode()) {
                list.add("paypage_remove_unlock");
            } else if (isMaskMode()) {
                list.add("paypage_mask_unlock");
            }
        }
        return list;
    }

    public int getSeekValue(int position) {
        return seekValues[position];
    }

    @Override
    public void clickBack() {
        EventLogger.logResourceUse("remove_back");
        RemoveHistoryManager.getInstance().reset();
        clearCache();
    }

    @Override
    public void clickDone() {
        EventLogger.logResourceUse("remove_done");
        if (RemoveHistoryManager.getInstance().isSkinActive()) {
            EventLogger.logResourceUse("remove_remove_done");
            SaveEvent.REMOVE_REMOVE.setSave(true);
        }
        if (RemoveHistoryManager.getInstance().isSkinPatchActive()) {
            EventLogger.logResourceUse("remove_mask_done");
            SaveEvent.REMOVE_MASK.setSave(true);
        }
        if (RemoveHistoryManager.getInstance().isEffectActive()) {
            EventLogger.logResourceUse("remove_donewithedit");
        }

        if (RemoveHistoryManager.getInstance().isEffectActive() && !AlbumUtil.isAlbumModel()) {
            checkProAccess(textureView, null, new ArrayList<>(), 28,
                    Collections.singletonList(TutorialType.REMOVE.getType()));
        } else {
            autoShowDialogs = false;
            // A new history entry clears the redo list, following the usual undo/redo rule.
            PageCache.getInstance().getUndoList().add(new SaveBean());
            PageCache.getInstance().getRedoList().clear();
            ThreadUtil.execute(() -> PageCache.getInstance().saveHistory(null));
            checkProAccess(textureView, null, new ArrayList<>(), 28,
                    Collections.singletonList(TutorialType.REMOVE.getType()));
        }
    }

    @Override
    protected void clickRedo() {
        touchView.redo();
    }

    @Override
    protected void clickUndo() {
        touchView.undo();
    }

    public void setApplySelected(boolean selected) {
        tvApply.setSelected(selected);
    }

    @Override
    public void refreshUnlockState() {
        // Waits 200 ms before the touch view rebuilds its preview.
        textureView.postDelayed(() -> touchView.refreshPreview(), 200);
    }

    @Override
    public void prepareUpgrade() {

    }

    @Override
    public void onEditSaved() {
        RemoveHistoryManager.getInstance().reset();
        clearCache();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the fields bound before super.onCreate, so the base class setup
        // runs with the views already bound.
        setContentView(R.layout.activity_remove);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        textureView.setActivity(this);
        touchView.setBaseSurface(textureView);
        touchView.showMagnifier = true;
        // The starting brush radius is the middle of the range, which matches the default progress
        // of 50.
        touchView.radius = (MIN_SIZE + (MAX_SIZE - MIN_SIZE) / 2f);
        // init is posted so it runs later on the UI message queue rather than inside onCreate.
        touchView.post(() -> touchView.init(this, textureView));
        initControls();

        EventLogger.logResourceUse("remove_enter");
        // The apply counter event is also logged once on entering the screen.
        EventLogger.logResourceUse("remove_clicktimes");
        if (AlbumUtil.isAlbumModel()) {
            logEvent("album_model_remove");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared history and the cached files after the base teardown.
        RemoveHistoryManager.getInstance().reset();
        clearCache();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onFirstFocus() {
        showCollegeEntry(TutorialType.REMOVE.getType(), null);
        showTutorial(TutorialType.REMOVE.getType());
    }

    @Override
    public void onTouchStart() {
        // The texture view shows the edited image only while a touch is in progress.
        textureView.setShowEdited(true);
    }

    @Override
    public void onTouchEnd() {
        textureView.setShowEdited(false);
    }

    @Override
    public void onGlViewMissing() {
        setGlView(textureView);
    }

    public void setCancelIconVisible(boolean visible) {
        if (mIvCancel != null) {
            mIvCancel.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
