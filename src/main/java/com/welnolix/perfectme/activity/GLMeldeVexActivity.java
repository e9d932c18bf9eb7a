/*
 * Hosts a photo editing screen that renders a cached bitmap through one MeldeVexDrawer and routes
 * undo, redo, compare, pan/zoom and save through a single RedactMeldeVexPlate and two helpers.
 * onCreate resets shared id, history and landmark caches, builds the views, then has the drawer
 * load the backup bitmap from PageCache. Touches on the transform view drive an
 * ImageZoomController, whose matrix is pushed to the drawer's render target as a crop. Saving
 * either sends non-pro users with edits to a paywall or rating flow, or exports the bitmap through
 * the settings helper, stores it in PageCache and finishes.
 */
package com.welnolix.perfectme.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.device.CpuTier;
import app.util7.ClickThrottle;
import app.util6.DeviceInfo;
import app.device2.TabUnlocks;
import com.welnolix.perfectme.util.ToastHelper;
import app.device2.ViewUtil;

import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.pro.ProActivity;
import com.welnolix.perfectme.activity.pro.RateProActivity;
import com.welnolix.perfectme.bean.SaveBean;
import app.meldevex.MeldeVexDrawer;
import com.welnolix.perfectme.data.FaceDataCache;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.databinding.ActivityGlMeldeVexBinding;
import com.welnolix.perfectme.dialog.LoadingSpinner;
import com.welnolix.perfectme.dialog.popup.PurchaseSucceedDialog;
import com.welnolix.perfectme.dialog.question.QuestionDialog;
import com.welnolix.perfectme.dialog.question.QuestionnaireManager;
import com.welnolix.perfectme.helper.BodyHelper;
import com.welnolix.perfectme.helper.Helper;
import com.welnolix.perfectme.helper.SettingsHelper;
import com.welnolix.perfectme.history.HistoryManager;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.history.IdGenerator;
import com.welnolix.perfectme.effect2.IdItem;
import com.welnolix.perfectme.plate.BasePlate;
import com.welnolix.perfectme.plate.RedactMeldeVexPlate;
import com.welnolix.perfectme.util.AlbumUtil;
import app.util7.DensityUtil;
import app.device2.ImageZoomController;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.view.BaseTouchView;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.TouchDispatcher;
import com.welnolix.video.activity.BasicsActivity;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.view.MultiHumanMarkView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen photo editor for automatic body reshaping. It wires a single redact plate, a body
 * helper and a settings helper to one MeldeVexDrawer. The drawer is created once in onCreate, and
 * releaseEngine tears it down at most once, whether that happens from onPause while finishing or
 * from onDestroy.
 */
public class GLMeldeVexActivity extends BasicsActivity {
    /**
     * Pan/zoom state of the preview; its matrix is what every touch path sends to the render
     * target as the crop.
     */
    public final ImageZoomController touchState = new ImageZoomController();
    public boolean isPro;
    private ActivityGlMeldeVexBinding binding;
    private MeldeVexDrawer engine;
    /**
     * After initViews this holds only redactPlate; updateEditState, refreshOrientation and
     * attachEngine loop over it.
     */
    private List<BasePlate> plates = new ArrayList<>(3);
    private RedactMeldeVexPlate redactPlate;
    private BasePlate currentPlate;
    private List<Helper> helpers = new ArrayList<>(2);
    private BodyHelper bodyHelper;
    private SettingsHelper settingsHelper;
    /**
     * Only queried here, in refreshLayout, where hasCurrent and hasNext decide whether undo and
     * redo are enabled.
     */
    private HistoryStack<Object> settings = new HistoryStack<>();
    private MultiHumanMarkView markView;
    /**
     * Incremented on each showTimedTip call, so a delayed hide can tell whether a newer tip has
     * replaced its own.
     */
    private int tipSequence;
    /**
     * Set once an export starts and not reset here, because both export callbacks finish the
     * activity.
     */
    private boolean submitting;
    /**
     * Last result of updateEditState, kept so the unlock view is toggled only when the edit state
     * flips.
     */
    private boolean hasEdits;
    /**
     * Mirrors the last visible argument passed to setControlsVisible.
     */
    private boolean redacting;
    /**
     * Makes the first-frame setup in onFrameReady run a single time.
     */
    private boolean firstRun = true;
    /**
     * Guards releaseEngine so a call from onPause and another from onDestroy do the teardown once.
     */
    private boolean released = false;
    /**
     * Unlock state captured at creation; refreshOrientation compares it on each resume to notice
     * that unlocks changed while the activity was in the background.
     */
    private boolean orientationFlag;
    /**
     * Each non-empty callback posts its work to the UI thread and checks isDestroyedOrFinishing
     * first, so nothing touches views once the activity is closing.
     */
    public final MeldeVexDrawer.DrawerListener engineListener = new MeldeVexDrawer.DrawerListener() {
        @Override
        public void onFrameReady() {
            ThreadUtil.runOnUiThread(() -> {
                if (isDestroyedOrFinishing()) {
                    return;
                }
                // First frame is ready: drop the loading view and show the plate
                if (firstRun && engine != null) {
                    // The engine null check matters because releaseEngine can clear the field
                    // before this posted runnable runs.
                    firstRun = false;

                    binding.flSv.removeView(binding.viewSvMask);

                    engine.resumeRender();

                    redactPlate.setVisible(true);
                    currentPlate = redactPlate;
                }
            });
        }

        @Override
        public void onGlSurfaceCreated() {

        }

        @Override
        public void onGlSurfaceDestroyed() {

        }

        @Override
        protected void onBitmapFailed() {
            ThreadUtil.runOnUiThread(() -> {
                if (isDestroyedOrFinishing()) {
                    return;
                }
                // A failed bitmap load leaves nothing to edit, so the user gets a toast and the
                // screen closes.
                ToastHelper.showToast(getString(R.string.tips_tip_auto_body_seek_lock));
                GLMeldeVexActivity.this.finish();
            });
        }
    };

    @Override
    public boolean isDestroyedOrFinishing() {
        return isDestroyed() || isFinishing();
    }

    /**
     * Created lazily and added at full size to flOverlay, which layoutVideo sizes to the image
     * rectangle, so the marks line up with the displayed image.
     */
    public MultiHumanMarkView getMarkView() {
        if (markView != null) {
            return markView;
        }
        markView = new MultiHumanMarkView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        binding.flOverlay.addView(markView, lp);
        markView.setDiffColor(true);
        return markView;
    }

    public ImageZoomController getTouchState() {
        return touchState;
    }

    public boolean isRedacting() {
        return redacting;
    }

    public void refreshSettings() {
        refreshLayout();
    }

    /**
     * Advances the zoom animation one step and pushes the matrix asynchronously; when
     * updateAnimation returns true the plate's onExit is called as well.
     */
    public void syncTouchState() {
        if (engine != null) {
            boolean reset = touchState.updateAnimation();
            engine.getRenderTarget().setCropAsync(touchState.getMatrix());
            if (reset) {
                if (redactPlate != null) {
                    redactPlate.onExit();
                }
            }
        }
    }

    /**
     * Edited means some plate reports isBlocking. For example, a blocking plate with tabs still
     * locked marks Done as selected for non-pro users and shows the unlock bar; once all tabs are
     * unlocked the bar is hidden even with edits.
     */
    public void updateEditState() {
        boolean edited = false;
        for (BasePlate plate : plates) {
            if (plate.isBlocking()) {
                edited = true;
                break;
            }
        }
        if (hasEdits == edited) {
            return;
        }
        hasEdits = edited;

        if (edited && !TabUnlocks.isAllUnlocked()) {
            if (!isPro) {
                binding.btnDone.setSelected(true);
            }
            showUnlockView();
        } else {
            if (!isPro) {
                binding.btnDone.setSelected(false);
            }
            hideUnlockView();
        }
    }

    public void refreshLayout() {
        boolean undoEnabled = settings.hasCurrent();
        boolean redoEnabled = settings.hasNext();
        setUndoRedoEnabled(undoEnabled, redoEnabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both the edit flag and the edge-to-edge window setting are applied before
        // super.onCreate; setDecorFitsSystemWindows(false) lets content draw behind the system
        // bars on Android 11 and later.
        isEditActivity = true;
        if (DeviceInfo.isAndroid11OrLater()) {
            getWindow().setDecorFitsSystemWindows(false);
        }
        super.onCreate(savedInstanceState);
        binding = ActivityGlMeldeVexBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        isPro = AlbumUtil.isProUser();

        // These process-wide caches are cleared so ids, history and landmarks from an earlier
        // editing session are not carried into this one.
        IdGenerator.reset();
        RedactStatus.restore();
        HistoryManager.getInstance().clear();

        FaceDataCache.faceLandmarksById.clear();
        FaceDataCache.bodyLandmarksById.clear();

        // initViews must run first: initEngine ends in attachEngine, which needs the plates, the
        // helpers and bodyHelper.
        initViews();
        initEngine();
        orientationFlag = TabUnlocks.isAllUnlocked();

        EventLogger.logResourceUse("body_auto_enter");
    }

    @Override
    protected void onDestroy() {
        // stopPlate releases the plate; releaseEngine is a no-op here if onPause already ran it
        // while finishing.
        super.onDestroy();
        stopPlate();
        releaseEngine();
    }

    @Override
    protected void onPause() {
        // When finishing, teardown runs at pause instead of waiting for onDestroy.
        super.onPause();
        if (isFinishing()) {
            releaseEngine();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Plates get onResume only if the unlock state changed since the last check.
        refreshOrientation();
        PurchaseSucceedDialog.showIfNeeded(this);
    }

    /**
     * Fits the image aspect ratio into the area above the bottom bar. Example: an area of
     * 1080x1600 (ratio 0.675) and a 4000x3000 image (ratio 1.333) take the first branch: width
     * 1080, height round(1080/1.333)=810. The overlay then gets top margin (1600-810)/2=395 and
     * start margin 0, while flSv and flControl fill the whole area.
     */
    private void layoutVideo(int width, int height) {
        int max_width = DensityUtil.getScreenWidth();
        int max_height = binding.viewRootH.getHeight() - binding.bottomBar.getHeight();

        float max_ratio = max_width * 1.0f / max_height;
        float origin_ratio = width * 1.0f / height;
        int _video_width;
        int _video_height;

        if (origin_ratio > max_ratio) {
            _video_width = max_width;
            _video_height = Math.round(_video_width / origin_ratio);
        } else {
            _video_height = max_height;
            _video_width = Math.round(_video_height * origin_ratio);
        }

        videoWidth = _video_width;
        videoHeight = _video_height;

        ConstraintLayout.LayoutParams flSvParams = (ConstraintLayout.LayoutParams)
                binding.flSv.getLayoutParams();
        flSvParams.width = max_width;
        flSvParams.height = max_height;
        binding.flSv.setLayoutParams(flSvParams);

        ConstraintLayout.LayoutParams flControlParams = (ConstraintLayout.LayoutParams)
                binding.flControl.getLayoutParams();
        flControlParams.width = max_width;
        flControlParams.height = max_height;
        binding.flControl.setLayoutParams(flControlParams);

        ConstraintLayout.LayoutParams flOverlayParams = (ConstraintLayout.LayoutParams)
                binding.flOverlay.getLayoutParams();
        flOverlayParams.width = _video_width;
        flOverlayParams.height = _video_height;
        flOverlayParams.topMargin = (int) ((max_height - _video_height) * 0.5f);
        flOverlayParams.setMarginStart((int) ((max_width - _video_width) * 0.5f));
        binding.flOverlay.setLayoutParams(flOverlayParams);
    }

    /**
     * Posted to the root view so it runs after layout; during onCreate viewRootH and bottomBar
     * still report a height of 0.
     */
    private void layoutVideoAsync(final int width, final int height) {
        binding.getRoot().post(() -> {
            if (isDestroyedOrFinishing()) {
                return;
            }
            layoutVideo(width, height);
        });
    }

    public BodyHelper getBodyHelper() {
        return bodyHelper;
    }

    public void setUndoEnabled(boolean enable) {
        binding.btnUndo.setEnabled(enable);
    }

    public void setBottomVisible(boolean visible) {
        setControlsVisible(visible, true);
    }

    public ActivityGlMeldeVexBinding getBinding() {
        return binding;
    }

    /**
     * The tip shows only when visible is set and the text is non-empty; hiding keeps the old text
     * and uses GONE.
     */
    public void showBottomTip(boolean visible, @Nullable String tip) {
        visible = visible & !TextUtils.isEmpty(tip);
        if (visible) {
            binding.tvTip.setText(tip);
        }
        binding.tvTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Both arrays are filled only when both lists are non-empty; otherwise both extras are sent as
     * null.
     */
    private void startProActivity(List<String> enterLogs, List<String> unlockLogs) {
        String[] enterLogArray = null;
        String[] unlockLogArray = null;
        if (enterLogs != null && !enterLogs.isEmpty() &&
                unlockLogs != null && !unlockLogs.isEmpty()) {
            enterLogArray = new String[enterLogs.size()];
            unlockLogArray = new String[unlockLogs.size()];
            enterLogs.toArray(enterLogArray);
            unlockLogs.toArray(unlockLogArray);
        }

        openProActivity(enterLogArray, unlockLogArray);
    }

    private void openProActivity(String[] enterLogs, String[] unlockLogs) {
        Intent intent = new Intent(this, ProActivity.class);
        intent.putExtra("fromVideo", true);
        intent.putExtra("enterLogs", enterLogs);
        intent.putExtra("enterLogs2", new String[]{"图片_自动美体", "付费提示"});
        intent.putExtra("unlockLogs", unlockLogs);
        startActivity(intent);
    }

    public void setUndoRedoEnabled(boolean undoEnable, boolean redoEnable) {
        setUndoEnabled(undoEnable);
        setRedoEnabled(redoEnable);
    }

    /**
     * Shows the tip and schedules a hide after duration ms. Example: tip A gets sequence 1, tip B
     * arrives before A's delay ends and gets 2, so A's runnable sees 1 != 2 and leaves B on
     * screen. A call with visible false also bumps the sequence, which cancels any pending hide.
     * The delayed hide uses INVISIBLE, while an immediate hide uses GONE.
     */
    public void showTimedTip(boolean visible, @Nullable String tip, long duration) {
        visible = visible & !TextUtils.isEmpty(tip);
        if (visible) {
            binding.tvTip.setText(tip);
        }
        binding.tvTip.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Only the latest tip may hide the view
        final int sequence = ++tipSequence;
        if (visible) {
            ThreadUtil.postDelayed(() -> {
                if (isDestroyedOrFinishing()) {
                    return;
                }
                if (isFinishing()) {
                    return;
                }
                if (sequence != tipSequence) {
                    return;
                }
                binding.tvTip.setVisibility(View.INVISIBLE);
            }, duration);
        }
    }

    public void setRedoEnabled(boolean enabled) {
        binding.btnRedo.setEnabled(enabled);
    }

    /**
     * Fixed 500 ms display time.
     */
    public void showTip(boolean visible, @Nullable String tip) {
        showTimedTip(visible, tip, 500);
    }

    public void hideUnlockView() {
        binding.editUnlock.hide();
    }

    /**
     * With visible true, undo, redo, contrast and Done become INVISIBLE, and maskView is shown
     * only when enableTouchDetection is also true. With visible false the buttons are shown and
     * the mask hidden. setBottomVisible always passes true for detection.
     */
    public void setControlsVisible(boolean visible, boolean enableTouchDetection) {
        int nonVisibility = visible ? View.INVISIBLE : View.VISIBLE;
        binding.btnRedo.setVisibility(nonVisibility);
        binding.btnUndo.setVisibility(nonVisibility);
        binding.btnContrast.setVisibility(nonVisibility);
        binding.btnDone.setVisibility(nonVisibility);
        binding.maskView.setVisibility(enableTouchDetection && visible ? View.VISIBLE : View.INVISIBLE);
        redacting = visible;
    }

    /**
     * Taps closer together than 200 ms are dropped, as in clickUndo.
     */
    private void clickRedo() {
        if (!ClickThrottle.isIntervalElapsed(200)) {
            return;
        }
        redo();
    }

    private void clickUndo() {
        if (!ClickThrottle.isIntervalElapsed(200)) {
            return;
        }
        undo();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Order matters: bodyHelper is added before settingsHelper, so attachEngine and
        // releaseHelpers visit them in that order.
        redactPlate = new RedactMeldeVexPlate(this);
        plates.add(redactPlate);

        bodyHelper = new BodyHelper(this);
        helpers.add(bodyHelper);
        settingsHelper = new SettingsHelper(this);
        helpers.add(settingsHelper);

        setRedoEnabled(false);
        setRedoEnabled(false);

        binding.btnUndo.setOnClickListener(v -> {
            clickUndo();
        });

        binding.btnRedo.setOnClickListener(v -> {
            clickRedo();
        });

        // Returning true consumes the whole gesture, so this listener also receives the ACTION_UP
        // that ends compare mode.
        binding.btnContrast.setOnTouchListener((v, event) -> {
            touchContrast(event);

            return true;
        });

        // The plate gets the first chance to handle back; only if onBackClick returns false is the
        // event logged and the screen closed.
        binding.btnCancel.setOnClickListener(v -> {
            if (redactPlate != null && redactPlate.onBackClick()) {
                return;
            }

            EventLogger.logResourceUse("body_auto_back");
            finish();
        });

        binding.btnDone.setOnClickListener(v -> {
            save();
        });

        // Logs are collected with false here, while the save path passes true to the same
        // collector.
        binding.editUnlock.setCallback(new EditUnlockView.UnlockCallback() {
            @Override
            public void onUnlockClick() {
                ArrayList<String> enterLogs = new ArrayList<>(10);
                ArrayList<String> unlockLogs = new ArrayList<>(10);
                redactPlate.collectProLogs(enterLogs, unlockLogs, false);
                startProActivity(enterLogs, unlockLogs);
            }

            @Override
            public void onMarginChanged(int ml, int mr) {

            }
        });

        // These views swallow every touch so input over the bars and masks never reaches the views
        // beneath.
        binding.topMaskView.setOnTouchListener((v, e) -> true);
        binding.bottomMaskView.setOnTouchListener((v, e) -> true);
        binding.maskView.setOnTouchListener((v, e) -> true);
        binding.bottomBar.setOnTouchListener((v, e) -> true);

        bindTouchListener();
    }

    /**
     * The drawer is created only if absent, but the bitmap is reloaded on every call. The backup
     * bitmap must be non-null because its size is read at once for the posted layout.
     */
    private void initEngine() {
        if (engine == null) {
            engine = new MeldeVexDrawer();
            engine.setListener(engineListener);
            engine.attachSurfaceView(binding.svRender);
            engine.applyZoom(CpuTier.getTier(), CpuTier.getLightLevel());
        }

        Bitmap bitmap = PageCache.getInstance().getBackupBitmap();
        engine.loadBitmapAsync(bitmap);
        layoutVideoAsync(bitmap.getWidth(), bitmap.getHeight());

        attachEngine();
    }

    /**
     * Only redactPlate is released, even though plates is a list.
     */
    private void stopPlate() {
        BasePlate plate = redactPlate;
        if (plate != null) {
            plate.release();
        }
    }

    /**
     * Runs plate onResume only when TabUnlocks.isAllUnlocked differs from the cached flag, then
     * updates the flag.
     */
    private void refreshOrientation() {
        if (orientationFlag == TabUnlocks.isAllUnlocked()) {
            return;
        }
        orientationFlag = TabUnlocks.isAllUnlocked();
        for (BasePlate plate : plates) {
            plate.onResume();
        }
    }

    /**
     * Acts only when the redo button's alpha is exactly 1; undo uses the same alpha check on its
     * own button.
     */
    private void redo() {
        if (redactPlate == null) {
            return;
        }
        if (binding.btnRedo.getAlpha() == 1) {
            redactPlate.onStateReplaced(null, null);
        }
    }

    private void releaseHelpers() {
        for (Helper h : helpers) {
            h.reset();
        }
    }

    private void undo() {
        if (redactPlate == null) {
            return;
        }
        if (binding.btnUndo.getAlpha() == 1) {
            redactPlate.onStateChanged((IdItem) null);
        }
    }

    /**
     * Ignored until the drawer has loaded. The pressed state is set for every action except
     * ACTION_UP. When a plate exists it gets the event through onTouchSeekLock; only without a
     * plate is compare mode toggled on the drawer directly.
     */
    private void touchContrast(MotionEvent event) {
        if (engine == null || !engine.isLoaded()) {
            return;
        }

        binding.btnContrast.setPressed(event.getAction() != MotionEvent.ACTION_UP);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setContrastMode(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            setContrastMode(false);
        }

        if (redactPlate != null) {
            redactPlate.onTouchSeekLock(event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                engine.setCompareMode(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                engine.setCompareMode(false);
            }
        }
    }

    public void setContrastMode(boolean show) {
    }

    /**
     * Every plate and helper gets the same drawer before bodyHelper.start is called, so the helper
     * starts with its drawer already attached.
     */
    private void attachEngine() {
        for (BasePlate plate : plates) {
            plate.setPresenter(engine);
        }
        for (Helper helper : helpers) {
            helper.attachEngine(engine);
        }
        bodyHelper.start();
    }

    private void showUnlockView() {
        binding.editUnlock.show();
    }

    /**
     * Clearing engine makes the listener, the touch paths and syncTouchState skip their drawer
     * work afterwards; the helpers are then reset and the shared history cleared.
     */
    private void releaseEngine() {
        if (released) {
            return;
        }
        released = true;

        if (engine != null) {
            engine.debugDrawMesh();

            engine = null;
        }

        releaseHelpers();

        HistoryManager.getInstance().clear();
    }

    private void bindTouchListener() {
        binding.viewTransform.setOnTouchListener(touchListener);
    }

    /**
     * Gesture flow: onTouchDown begins a drag, copies the render target bounds into touchState and
     * enables moves. Each move updates the crop. Lifting a pointer while two are down disables
     * moves until the next touch down. onTouchUp ends the zoom, clamps to the bounds and sets the
     * final crop.
     */
    private BaseTouchView.TouchListener touchListener = new BaseTouchView.TouchListener() {
        @Override
        public void onTouchUp(MotionEvent event) {
            if (engine == null || !engine.isReady()) {
                return;
            }
            engine.setAdjustEnabled(false);

            // endZoom and fixBounds run before the crop is set, so the last crop the drawer
            // receives is the clamped matrix.
            touchState.endZoom(event);
            touchState.fixBounds();
            engine.getRenderTarget().setCrop(touchState.getMatrix());

            if (redactPlate != null) {
                redactPlate.onTransformEnd();
            }
        }

        @Override
        public void onPointerDown(MotionEvent event) {
            touchState.startZoom(event);
        }

        @Override
        public void onTouchCancel(MotionEvent event) {
            // Cancel is passed to TouchDispatcher along with this listener rather than handled
            // here.
            TouchDispatcher.dispatchTouch(this, event);
        }

        @Override
        public boolean onTouchDown(MotionEvent event) {
            // true is returned even when the drawer isn't ready, so the view keeps the gesture;
            // moves are later dropped by the isReady check.
            if (engine == null || !engine.isLoaded()) {
                return true;
            }
            if (!engine.isReady()) {
                return true;
            }
            touchState.startDrag(event);

            if (redactPlate != null) {
                redactPlate.onTransformStart();
            }

            int[] viewport = engine.getRenderTarget().getBounds();
            touchState.setBounds(viewport[0], viewport[1], viewport[2], viewport[3]);
            binding.viewTransform.moveEnabled = true;
            return true;
        }

        @Override
        public void onPointerMoved(MotionEvent event) {
            // Pointer moves share the touch-move path: they are skipped while
            // ViewUtil.isRecent(41L) holds or after moves were disabled; otherwise adjust mode is
            // switched on and the crop is updated.
            if (engine == null || ViewUtil.isRecent(41L)) {
                return;
            }
            if (!binding.viewTransform.moveEnabled || !engine.isReady()) {
                return;
            }

            engine.setAdjustEnabled(true);

            touchState.move(event);
            engine.getRenderTarget().setCrop(touchState.getMatrix());
        }

        @Override
        public void onTouchMoved(MotionEvent event) {
            if (engine == null || ViewUtil.isRecent(41L)) {
                return;
            }
            if (!binding.viewTransform.moveEnabled || !engine.isReady()) {
                return;
            }

            engine.setAdjustEnabled(true);

            touchState.move(event);
            engine.getRenderTarget().setCrop(touchState.getMatrix());
        }

        @Override
        public void onPointerUp(MotionEvent event) {
            // getPointerCount still includes the lifting pointer, so 2 here means one finger
            // remains.
            if (event.getPointerCount() == 2) {
                binding.viewTransform.moveEnabled = false;
            }
        }
    };

    /**
     * Repeat taps are blocked by the submitting flag and a 500 ms throttle. The plate's
     * onSaveClick runs on every accepted tap, before the pro check.
     */
    private void save() {
        if (submitting) {
            return;
        }
        if (!ClickThrottle.isIntervalElapsed(500)) {
            return;
        }
        EventLogger.logResourceUse("body_auto_done");
        redactPlate.onSaveClick();
        // Non-pro users with edits leave here without saving, going to the questionnaire, the
        // rating screen or the paywall. submitting stays false, so Done can be tapped again.
        if (hasEdits && !isPro) {
            if (ProPriceManager.getInstance().shouldShowProRate()) {
                if (QuestionnaireManager.INSTANCE.shouldShowWithTrack(false)) {
                    new QuestionDialog(this).show();
                } else {
                    Intent intent = new Intent(this, RateProActivity.class);
                    intent.putExtra("enterLogs2", new String[]{"图片_自动美体"});
                    startActivity(intent);
                }
            } else {
                ArrayList<String> enterLogs = new ArrayList<>(10);
                ArrayList<String> unlockLogs = new ArrayList<>(10);
                redactPlate.collectProLogs(enterLogs, unlockLogs, true);
                startProActivity(enterLogs, unlockLogs);
            }
            return;
        }

        // Set before the export starts so further Done taps are ignored while the spinner shows.
        submitting = true;
        LoadingSpinner spinner = new LoadingSpinner(this);
        spinner.showLoading();

        settingsHelper.exportBitmap(new SettingsHelper.SaveCallback() {
            @Override
            public void onResult(Bitmap b, int w, int h) {
                // On a bitmap, a SaveBean is pushed to the undo list and redo is cleared; if the
                // plate is blocking, the new last entry is replaced with a tagged SaveBean. The
                // edit listener is detached before the bitmap is stored.
                if (b != null) {
                    PageCache.getInstance().getUndoList().add(new SaveBean());
                    PageCache.getInstance().getRedoList().clear();

                    if (PageCache.getInstance().getUndoList().size() > 0 && redactPlate.isBlocking()) {
                        PageCache.getInstance().getUndoList().set(PageCache.getInstance().getUndoList().size() - 1, new SaveBean("com.welnolix.perfectme.vippack", "", 32));
                    }

                    PageCache.getInstance().setEditListener((PageCache.EditListener) null);
                    PageCache.getInstance().setCurrentBitmap(b, false);
                }
                // This runs whether or not a bitmap came back: the spinner is hidden, the plate's
                // save logs go to the static CoreActivity.extraEventNames, and the screen closes.
                ThreadUtil.runOnUiThread(() -> {
                    spinner.hideLoading();
                    ArrayList<String> photoSavedLogs = new ArrayList<>(10);
                    redactPlate.collectSaveLogs(photoSavedLogs);
                    CoreActivity.extraEventNames = photoSavedLogs;

                    finish();
                });
            }

            @Override
            public void onCancel() {
                // On cancel, nothing is written to PageCache; the spinner is hidden and the
                // activity finishes.
                ThreadUtil.runOnUiThread(() -> {
                    spinner.hideLoading();
                    finish();
                });
            }
        });
    }
}
