/*
 * Runs the whole-body smoothing editor, where the user paints masks and sets per-mode strengths
 * over a GL texture view. On first focus it creates the DelayedTaskRunner, sized to the touch
 * view, and wires the touch, texture and engine callbacks. It then smooths the scaled base bitmap
 * on a worker thread and, back on the main thread, hands the result to the runner before binding
 * seek bars and buttons. Screen touches are mapped into mask coordinates and fed to the runner.
 * The runner's recorded strokes go into HistoryManager, whose listener replays added or removed
 * strokes into the runner, so undo and redo take the same path. Modes 0 and 1 form the mask group
 * and 2 and 3 the tool group, and strength changes refresh the pro badge and the unlock path used
 * by clickDone.
 */
package com.welnolix.perfectme.activity.gledit;

import app.beauty2.EditFeature;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.skin.SkinSmoother;

import butterknife.ButterKnife;

import analytics.events.EventLogger;

import app.util6.GeometryUtils;
import app.util6.ThreadUtil;

import app.drawing2.MaskLayer;
import app.drawing2.Stroke;

import app.ui2.SeekBarPolicy;

import smoothing.DelayedTaskRunner;
import smoothing.HistoryManager;

import com.welnolix.perfectme.bodysmooth.BodySmoothTouchView;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.databinding.ActivityGlBodySmoothBinding;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.texture.BodySmoothTextureView;

import java.util.ArrayList;
import java.util.Collections;

public class GLBodySmoothActivity extends GLBasicsEditActivity {

    private ActivityGlBodySmoothBinding binding;

    private DelayedTaskRunner smoothProcessor;
    private HistoryManager historyManager;

    /**
     * Starts at -1 so the initial selectMode(0) counts as a change, applies the mode and, since -1
     * is not a mask mode, also triggers the mask and texture refresh.
     */
    private int currentMode = -1;
    /**
     * Remembered per group so the two tab texts return to the sub-mode last chosen in that group.
     */
    private int lastToolMode = 2;
    private int lastMaskMode = 0;
    /**
     * Brush strengths for the fifth seek bar in 0..1 (progress / 100); thinStrength is used in
     * mode 3 and smoothStrength in every other mode.
     */
    private float thinStrength;
    private float smoothStrength;
    /**
     * Passed to every addPoint call; the erase layout sets it false and the draw layout sets it
     * true.
     */
    private boolean drawMode = true;

    @Override
    protected String[] getEnterLogs() {
        return new String[]{"图片_全身磨皮"};
    }

    @Override
    public void onEditSaved() {
        EventLogger.logResourceKeyValue("smoothbody_done", "photoeditor");
        // One extra event per tool id reported by the history, after the general done event.
        for (String id : historyManager.getToolIds()) {
            EventLogger.logResourceKeyValue("smoothbody_done_" + id, "photoeditor");
        }
    }

    @Override
    public void clickDone() {
        // The unlock path is "only.pro" only while isProLocked holds, otherwise null.
        String warn = isProLocked() ? "only.pro" : null;
        ArrayList<String> paramArr = new ArrayList<>(
                Collections.singleton(EditFeature.BODY_SMOOTH.getName())
        );
        checkProAccess(binding.textureView, warn, paramArr, 56, new ArrayList<>());
    }

    @Override
    public void onGlViewMissing() {
        setGlView(binding.textureView);
    }

    /**
     * Runs once the views are laid out, so the touch view's width and height are real when the
     * runner is sized. The runner must exist before the listeners are attached and before
     * initEngineAsync, since all of them call into smoothProcessor.
     */
    @Override
    protected void onFirstFocus() {
        smoothProcessor = new DelayedTaskRunner();
        smoothProcessor.setSize(binding.touchView.getWidth(), binding.touchView.getHeight());
        smoothProcessor.setCallback(engineListener);

        binding.touchView.attachController(touchListener);
        binding.touchView.setBaseSurface(binding.textureView);

        binding.textureView.setCallback(textureListener);

        initEngineAsync();
    }

    @Override
    public void prepareUpgrade() {
        // no-op
    }

    @Override
    public void clickBack() {
        // empty
    }

    @Override
    protected void clickRedo() {
        if (historyManager.canRedo()) {
            historyManager.redo();
            refreshHistoryButtons();
        }
    }

    @Override
    protected void clickUndo() {
        if (historyManager.canUndo()) {
            historyManager.undo();
            refreshHistoryButtons();
        }
    }

    @Override
    public void onTouchStart() {
        // The texture view is told not to be used while a touch is in progress and is told so
        // again in onTouchEnd.
        binding.textureView.setUse(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        binding = ActivityGlBodySmoothBinding.inflate(LayoutInflater.from(this));
        // The content view is set before ButterKnife.bind so the bound views can be found in it.
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        EventLogger.logResourceKeyValue("smoothbody_enter", "photoeditor");

        // History is created here, ahead of onFirstFocus, so the history listener and the seek
        // listeners always find a HistoryManager.
        initHistory();
        hideTipView();
    }

    @Override
    public void onTouchEnd() {
        binding.textureView.setUse(true);
    }

    @Override
    public void refreshUnlockState() {
        checkUnlockPath("only.pro");
        updateProBadge();
    }

    private float getCurrentStrength() {
        if (currentMode == 3) {
            return thinStrength;
        }
        return smoothStrength;
    }

    /**
     * The bitmap work runs off the main thread behind a loading dialog. The result is used only on
     * the main thread.
     */
    private void initEngineAsync() {
        showLoadingDialog();
        ThreadUtil.runOnWorker(() -> {
            Bitmap base = EditHistory.getInstance().getScaledBitmap();
            Bitmap smooth = SkinSmoother.INSTANCE.smooth(base);
            ThreadUtil.runOnMain(() -> {
                hideLoadingDialog();
                smoothProcessor.initBitmap(smooth);
                // The smoothed bitmap is recycled as soon as initBitmap returns, so nothing may
                // use it after this line.
                smooth.recycle();
                // Seek bars and mode buttons are bound only after the runner has its bitmap, so no
                // user input reaches it earlier.
                bindListeners();
            });
        });
    }

    private void bindListeners() {
        // Bar-to-strength-index mapping: second to 0, first to 1, fourth to 2, third to 3;
        // syncSeekBars uses the same mapping.
        binding.seekBarSecond.setSeekBarListener(new ParamSeekListener(0));
        binding.seekBarFirst.setSeekBarListener(new ParamSeekListener(1));
        binding.seekBarFourth.setSeekBarListener(new ParamSeekListener(2));
        binding.seekBarThird.setSeekBarListener(new ParamSeekListener(3));
        // The fifth bar sets brush strength only and never touches history; progress 40 in mode 3
        // sets thinStrength to 0.4.
        binding.seekBarFifth.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public boolean allowSeek() {
                return SeekBarPolicy.allowSeek(this);
            }

            @Override
            public boolean blockSeek() {
                return SeekBarPolicy.blockSeek(this);
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar bar) {
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bar) {
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
                if (currentMode == 3) {
                    thinStrength = progress / 100f;
                } else {
                    smoothStrength = progress / 100f;
                }
            }
        });

        binding.textFirst.setOnClickListener(v -> selectMode(lastMaskMode));
        binding.textSecond.setOnClickListener(v -> selectMode(lastToolMode));
        binding.menuFirstView.setOnClickListener(v -> selectMode(1));
        binding.menuSecondView.setOnClickListener(v -> selectMode(0));
        binding.imageThirteenth.setOnClickListener(v -> selectMode(2));
        binding.imageTwelfth.setOnClickListener(v -> selectMode(3));
        binding.layoutDraw.setOnClickListener(v -> setDrawMode(true));
        binding.layoutErase.setOnClickListener(v -> setDrawMode(false));
        // Starts in mask mode 0 with drawing enabled.
        selectMode(0);
        setDrawMode(true);
    }

    private void initHistory() {
        historyManager = new HistoryManager();
        historyManager.addListener(historyListener);
    }

    /**
     * Converts touch-view gestures into runner calls in mask coordinates.
     */
    private final BodySmoothTouchView.MaskController touchListener = new BodySmoothTouchView.MaskController() {
        private final Matrix matrix = new Matrix();
        private final float[] point = new float[2];

        // Interpolates a radius between 10 and 50 by the current brush strength, then divides it
        // by the view scale so the brush keeps its on-screen size; a radius of 30 at scale 2
        // becomes 15 mask units.
        private float brushRadius() {
            float r = GeometryUtils.lerp(10f, 50f, getCurrentStrength());
            return r / binding.textureView.scale;
        }

        // Maps the screen point through the inverse view matrix, then subtracts the view offsets.
        // The same array is returned on every call, so callers read both values before the next
        // call.
        private float[] toMaskCoords(float screenX, float screenY) {
            point[0] = screenX;
            point[1] = screenY;
            Matrix inv = binding.textureView.getInvertMatrix();
            inv.mapPoints(point);
            point[0] -= getOffsetX();
            point[1] -= getOffsetY();
            return point;
        }

        @Override
        public float getOffsetX() {
            return binding.textureView.offsetX;
        }

        @Override
        public float getOffsetY() {
            return binding.textureView.offsetY;
        }

        @Override
        public void reset() {
            smoothProcessor.reset();
        }

        @Override
        public Matrix getMatrix() {
            // Copies the view transform into one reused Matrix instead of allocating a new one per
            // call.
            binding.textureView.copyTransform(matrix);
            return matrix;
        }

        @Override
        public boolean contains(float screenX, float screenY) {
            float[] c = toMaskCoords(screenX, screenY);
            return smoothProcessor.hitTest(c[0], c[1]);
        }

        @Override
        public void start(float screenX, float screenY) {
            float[] c = toMaskCoords(screenX, screenY);
            smoothProcessor.addPoint(c[0], c[1], brushRadius(), 0.2f, drawMode);
        }
    };

    private final DelayedTaskRunner.Callback engineListener = new DelayedTaskRunner.Callback() {
        // Hands each mask bitmap the runner produces straight to the touch view for display.
        private final MaskLayer.BitmapConsumer consumer = mask -> binding.touchView.setMask(mask);

        @Override
        public void onStrokeRecorded(int mode, Stroke stroke) {
            historyManager.recordStroke(mode, stroke);
            refreshHistoryButtons();
            // A mode 3 stroke can change hasMask(3) and with it isProLocked, so the badge is
            // refreshed.
            if (mode == 3) {
                updateProBadge();
            }
        }

        @Override
        public void onModeChanged(int type) {
            // On a mode group switch the touch view gets a fresh mask and the texture view
            // switches its body texture to the new mode.
            smoothProcessor.requestMask(consumer);
            binding.textureView.updateBodyTexture(type);
        }
    };

    private final BodySmoothTextureView.BodyCallback textureListener = new BodySmoothTextureView.BodyCallback() {
        // Reused buffer handed back to the texture view on every call
        private final float[] params = new float[4];

        @Override
        public float[] getBodyInfo() {
            // Fills the reused buffer from history and scales element 0 by 0.6; the caller must
            // read it before the next call overwrites it.
            historyManager.fillColorValues(params);
            params[0] *= 0.6f;
            return params;
        }

        @Override
        public void requestBodyTexture(int mode, MaskLayer.BitmapConsumer consumer) {
            smoothProcessor.fetchMaskBitmap(mode, consumer);
        }

        @Override
        public void release() {
            binding.textureView.invalidate();
        }
    };

    private final HistoryManager.Listener historyListener = new HistoryManager.Listener() {
        @Override
        public void onStrengthChanged(int type, boolean changed) {
            // When the flag is false the screen switches to that type's mode, which also resyncs
            // every seek bar. The dot indicator is refreshed in both cases.
            if (!changed) {
                selectMode(type);
            }
            updateIndicatorState(type);
        }

        // History callbacks for added or removed strokes, including undo and redo, are mirrored
        // into the runner so its masks match the history.
        @Override
        public void onStrokeAdded(int type, Stroke stroke) {
            smoothProcessor.addStroke(stroke, type);
            binding.touchView.flashOverlay();
            refreshHistoryButtons();
        }

        @Override
        public void onStrokeRemoved(int type, Stroke stroke) {
            smoothProcessor.removeStroke(stroke, type);
            binding.touchView.flashOverlay();
            refreshHistoryButtons();
        }
    };

    /**
     * Ties one seek bar to one strength index in HistoryManager.
     */
    private class ParamSeekListener implements BidirectionalSeekBar.SeekBarListener {
        private final int index;

        public ParamSeekListener(int type) {
            this.index = type;
        }

        @Override
        public boolean allowSeek() {
            return SeekBarPolicy.allowSeek(this);
        }

        @Override
        public boolean blockSeek() {
            return SeekBarPolicy.blockSeek(this);
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar bar) {
            // Runs at touch start, before any progress change of the drag arrives, and then
            // refreshes the undo and redo buttons.
            historyManager.commitStrength(index);
            refreshHistoryButtons();
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar bar) {
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
            // Progress 75 stores strength 0.75. A texture update is then posted so the change
            // shows while dragging.
            historyManager.setStrength(index, progress / 100f, true);
            updateProBadge();
            binding.textureView.postFaceUpdate();
        }
    }

    /**
     * Mode state is applied only on an actual change, but the seek bars are resynced on every
     * call, so history changes still show on screen.
     */
    private void selectMode(int mode) {
        if (mode != currentMode) {
            int prev = currentMode;
            currentMode = mode;
            applyCurrentMode();
            // The mask and texture refresh is skipped only when switching between the two mask
            // modes.
            if (isCrossModeChange(prev, mode)) {
                engineListener.onModeChanged(mode);
                binding.touchView.flashOverlay();
            }
        }
        syncSeekBars();
    }

    private void syncSeekBars() {
        // Strength is scaled by 100 and truncated, so 0.257 becomes progress 25.
        binding.seekBarSecond.setProgress((int) (historyManager.getStrength(0) * 100));
        binding.seekBarFirst.setProgress((int) (historyManager.getStrength(1) * 100));
        binding.seekBarFourth.setProgress((int) (historyManager.getStrength(2) * 100));
        binding.seekBarThird.setProgress((int) (historyManager.getStrength(3) * 100));
        binding.seekBarFifth.setProgress((int) (getCurrentStrength() * 100));
    }

    private void applyCurrentMode() {
        // The touch view and the runner receive the mode before the group state is saved and the
        // views are updated.
        binding.touchView.setMaskMode(currentMode);
        smoothProcessor.setMode(currentMode);

        if (isMaskType(currentMode)) {
            lastMaskMode = currentMode;
            setMaskViewMode(true);
            updateMaskButtons();
        } else {
            lastToolMode = currentMode;
            setMaskViewMode(false);
            updateModeButtons();
        }
    }

    private boolean isCrossModeChange(int from, int to) {
        // Gives false for 0→1 and true for 1→2 and 2→3, since only mask-to-mask switches keep the
        // same mask.
        return from != to && (!isMaskType(from) || !isMaskType(to));
    }

    private boolean isMaskType(int mode) {
        return mode == 1 || mode == 0;
    }

    /**
     * In mask modes only the selected mode's seek bar is visible and only its menu is marked
     * selected.
     */
    private void updateMaskButtons() {
        if (currentMode == 1) {
            binding.seekBarSecond.setVisibility(View.INVISIBLE);
            binding.menuSecondView.setSelected(false);
            binding.seekBarFirst.setVisibility(View.VISIBLE);
            binding.menuFirstView.setSelected(true);
        } else {
            binding.seekBarSecond.setVisibility(View.VISIBLE);
            binding.menuSecondView.setSelected(true);
            binding.seekBarFirst.setVisibility(View.INVISIBLE);
            binding.menuFirstView.setSelected(false);
        }
    }

    /**
     * Mode 3 shows the third bar and selects its icon and text; any other tool mode shows the
     * fourth bar instead.
     */
    private void updateModeButtons() {
        if (currentMode == 3) {
            binding.imageThirteenth.setSelected(false);
            binding.textFourth.setSelected(false);
            binding.seekBarFourth.setVisibility(View.INVISIBLE);
            binding.imageTwelfth.setSelected(true);
            binding.textThird.setSelected(true);
            binding.seekBarThird.setVisibility(View.VISIBLE);
        } else {
            binding.imageThirteenth.setSelected(true);
            binding.textFourth.setSelected(true);
            binding.seekBarFourth.setVisibility(View.VISIBLE);
            binding.imageTwelfth.setSelected(false);
            binding.textThird.setSelected(false);
            binding.seekBarThird.setVisibility(View.INVISIBLE);
        }
    }

    private void setMaskViewMode(boolean isMaskMode) {
        if (isMaskMode) {
            binding.touchView.setModeDefault();
            binding.groupFirst.setVisibility(View.VISIBLE);
            binding.groupSecond.setVisibility(View.INVISIBLE);
        } else {
            binding.touchView.setModeErase();
            binding.groupFirst.setVisibility(View.INVISIBLE);
            binding.groupSecond.setVisibility(View.VISIBLE);
        }
        binding.underlineFirst.setSelected(isMaskMode);
        binding.underlineSecond.setSelected(!isMaskMode);
        binding.textFirst.setSelected(isMaskMode);
        binding.textSecond.setSelected(!isMaskMode);
    }

    private void setDrawMode(boolean draw) {
        drawMode = draw;
        binding.layoutDraw.setSelected(draw);
        binding.layoutErase.setSelected(!draw);
        binding.touchView.flashOverlay();
    }

    private void updateIndicatorState(int type) {
        // A dot is shown only when the strength is not within epsilon of zero. Types other than 0
        // and 1 change nothing.
        if (type == 1) {
            binding.menuFirstView.setDotVisible(!GeometryUtils.FloatCompare.equalsEpsilon(historyManager.getStrength(type), 0f));
        } else if (type == 0) {
            binding.menuSecondView.setDotVisible(!GeometryUtils.FloatCompare.equalsEpsilon(historyManager.getStrength(type), 0f));
        }
    }

    private void refreshHistoryButtons() {
        setRedoEnabled(historyManager.canRedo());
        setUndoEnabled(historyManager.canUndo());
    }

    private void updateProBadge() {
        // Non-pro users see the badge for the current group; pro users see neither badge. The
        // unlock path is updated in both cases.
        if (!ProManager.isPro()) {
            if (isMaskType(currentMode)) {
                binding.imageNinth.setVisibility(View.VISIBLE);
                binding.imageSixteenth.setVisibility(View.INVISIBLE);
            } else {
                binding.imageNinth.setVisibility(View.INVISIBLE);
                binding.imageSixteenth.setVisibility(View.VISIBLE);
            }
        } else {
            binding.imageNinth.setVisibility(View.INVISIBLE);
            binding.imageSixteenth.setVisibility(View.INVISIBLE);
        }
        updateUnlockPath(isProLocked() ? "only.pro" : null);
    }

    private boolean isProLocked() {
        // && binds tighter than ||, so this is locked when mode 3 has a non-zero strength and a
        // mask, or when mode 1 has any non-zero strength.
        return historyManager.getStrength(3) != 0f && smoothProcessor.hasMask(3)
                || historyManager.getStrength(1) != 0f;
    }

    private void hideTipView() {
        binding.imageNinth.setVisibility(View.INVISIBLE);
    }
}
