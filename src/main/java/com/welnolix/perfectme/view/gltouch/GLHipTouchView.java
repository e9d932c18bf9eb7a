/*
 * Lets the user paint (mode 4) or smudge (mode 5) a mask over a zoomable image, and shows a
 * ButtEditView control over the image in modes 1 and 2. Touch moves are mapped by toMaskPoint into
 * content space and fed to a StrokeCanvas. Through PathCallback, the renderer copies each rendered
 * frame into maskBitmap and reports finished strokes, which become ItemCommands on a HistoryStack.
 * Loading an image pushes a MaskHistoryItem instead. undo and redo move through that stack and
 * report the new state through HipCallback. initMaskBuffers must run before setImage or
 * setMaskBitmap, because those use pathRenderer without a null check.
 */
package com.welnolix.perfectme.view.gltouch;

import app.brush.ButtEditView;
import app.brush.OperateView;

import undo.Command;
import undo.ItemCommand;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.bean.ButtPos;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.util.BitmapUtil;

import java.util.List;

import app.util6.ThreadUtil;

import app.drawing2.Stroke;
import app.drawing2.StrokeCanvas;

public class GLHipTouchView extends ZoomTouchView {
    private boolean hasChanges;

    /**
     * Mode 1 and 2 show the control overlay, 4 paints and 5 smudges (5 passes true as the last
     * startStroke argument); 0 is the only value that leaves touchEnabled true on touch down.
     */
    private int mode;
    private boolean showMask = true;
    private boolean showFlash;
    /**
     * Incremented by every flashMask call, so a pending hide only takes effect when no newer flash
     * has started.
     */
    private int flashCounter = 0;
    private boolean hasUseMask;
    private boolean showSampleCircle;
    /**
     * Set on the first initMaskBuffers call so later calls keep the existing renderer and bitmap.
     */
    private boolean maskInitialized;
    /**
     * True from the first move of a stroke until finishStroke is called on touch up or when a
     * multi-finger gesture starts.
     */
    private boolean drawing;
    /**
     * Package-visible because PathCallback redraws it through maskCanvas and maskPaint whenever
     * the renderer updates.
     */
    Bitmap maskBitmap;
    Canvas maskCanvas;
    Paint maskPaint;
    private Paint circlePaint;
    private Paint imagePaint;
    private StrokeCanvas pathRenderer;

    private ButtEditView controlView;
    private HipCallback hipCallback;
    /**
     * The image path most recently loaded; loadImage stores it in the next MaskHistoryItem so undo
     * can return to it.
     */
    private String lastImagePath;

    private final HistoryStack history = new HistoryStack();
    /**
     * ItemCommand calls these to take a stroke out of the renderer or put it back as history
     * moves; the null checks cover history used before initMaskBuffers.
     */
    private final ItemCommand.ItemListener historyListener = new ItemCommand.ItemListener() {
        @Override
        public void delete(Stroke stroke) {
            if (pathRenderer != null) {
                pathRenderer.removeStroke(stroke);
            }
        }

        @Override
        public void reAdd(Stroke stroke) {
            if (pathRenderer != null) {
                pathRenderer.addStroke(stroke);
            }
        }
    };

    public GLHipTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void drawSampleCircle(Canvas canvas) {
        if (showSampleCircle) {
            // Centered on the view, with a diameter equal to the eraser size in screen pixels;
            // hipCallback must be set whenever showSampleCircle is true.
            canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, hipCallback.getEraserSize() / 2f, circlePaint);
        }
    }

    /**
     * Maps a view point through the inverse surface matrix and then subtracts the content offset,
     * giving mask coordinates. With an identity matrix and offsetX 20, a touch at x 120 becomes
     * 100.
     */
    private float[] toMaskPoint(float x, float y) {
        float[] pts = new float[2];
        pts[0] = x;
        pts[1] = y;
        baseSurface.getInvertMatrix().mapPoints(pts);
        pts[0] -= baseSurface.offsetX;
        pts[1] -= baseSurface.offsetY;
        return pts;
    }

    /**
     * Called by PathCallback on the main thread for each stroke the renderer reports as added.
     */
    final void addPathAction(Stroke stroke) {
        ItemCommand action = new ItemCommand(stroke, historyListener);
        pushHistory(action);
    }

    /**
     * execute loads the third constructor argument with no strokes, and undo reloads the first
     * argument together with the saved stroke list. As built by loadImage, redo shows the new
     * image and undo restores the previous image with the strokes present before the switch.
     */
    private class MaskHistoryItem implements Command {

        private String image;
        private List paths;
        private String previousImage;

        public MaskHistoryItem(String image, List paths, String previousImage) {
            this.image = image;
            this.paths = paths;
            this.previousImage = previousImage;
        }

        @Override
        public void execute() {
            loadMaskAsync(previousImage, null);
        }

        @Override
        public void undo() {
            loadMaskAsync(image, paths);
        }
    }

    private void initViews() {
        setWillNotDraw(false);

        controlView = new ButtEditView(getContext());
        controlView.loadBitmaps();
        controlView.setOnControlListener(controlListener);
        // -1 is MATCH_PARENT, so the control layer covers the whole view.
        addView(controlView, -1, -1);
        updateControlVisibility();

        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 200 of 255 alpha keeps the image under the mask visible when onDraw draws it.
        imagePaint.setAlpha(200);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.parseColor("#80ffffff"));
        circlePaint.setStyle(Paint.Style.FILL);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void notifyOperateStart() {
        if (isContourMode() || isFaceMode()) {
            controlView.animateToBounds();
        }
        if (operateListener != null) {
            operateListener.onOperateStart();
        }
    }

    /**
     * Takes the renderer's current strokes before lastImagePath changes; pathRenderer must already
     * exist.
     */
    private void loadImage(String path) {
        MaskHistoryItem item = new MaskHistoryItem(lastImagePath, pathRenderer.getStrokes(), path);
        lastImagePath = path;
        pushHistory(item);
    }

    private void pushHistory(Command item) {
        // hasChanges is set on every push, including strokes, and the callback receives canRedo
        // first to match its parameter order.
        hasChanges = true;
        history.push(item);
        if (hipCallback != null) {
            hipCallback.onHistoryChanged(canRedo(), canUndo());
        }
    }

    /**
     * Decodes on a worker thread and applies on the main thread. A null or empty path yields no
     * bitmap, so the renderer is cleared, and the given strokes (possibly null) are then set. The
     * loading flag goes true before and false after.
     */
    private void loadMaskAsync(final String path, final List stroke) {
        if (hipCallback != null) {
            hipCallback.onLoadingChanged(true);
        }
        ThreadUtil.runOnWorker(() -> {
            final Bitmap maskBitmap = TextUtils.isEmpty(path) ? null : BitmapUtil.loadBitmap(path);
            ThreadUtil.runOnMain(() -> {
                lastImagePath = path;
                if (BitmapUtil.isValid(maskBitmap)) {
                    pathRenderer.setBaseBitmap(maskBitmap);
                } else {
                    pathRenderer.clearAll();
                }
                pathRenderer.setStrokes(stroke);
                invalidate();
                if (hipCallback != null) {
                    hipCallback.onLoadingChanged(false);
                }
            });
        });
    }

    private RectF getLimitRect() {
        // Content rectangle in surface space, inset by the offsets on each side, then mapped into
        // view coordinates; it serves as the control's bounds through operateListener.
        RectF rect = new RectF(baseSurface.offsetX, baseSurface.offsetY,
                baseSurface.getWidth() - baseSurface.offsetX, baseSurface.getHeight() - baseSurface.offsetY);
        baseSurface.matrix.mapRect(rect);
        return rect;
    }

    private void updateControlVisibility() {
        if (isContourMode() || isFaceMode()) {
            controlView.adjustToBounds();
        }
        controlView.setVisibility(isContourMode() || isFaceMode() ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onBounceEnd() {
        notifyOperateStart();
    }

    @Override
    public void springBackToBounds() {
        super.springBackToBounds();
        // When springBackToBounds started an animation, onBounceEnd sends the notification when
        // the bounce finishes instead.
        if (!animating) {
            notifyOperateStart();
        }
    }

    @Override
    protected boolean canStartGesture(MotionEvent event) {
        // A second pointer ends any open stroke, so the pinch does not extend it into a line;
        // gestures are always allowed.
        if (drawing && pathRenderer != null) {
            pathRenderer.finishStroke();
            drawing = false;
        }
        return true;
    }

    @Override
    protected boolean onTouchDown(float touchX, float touchY) {
        showSampleCircle = false;
        // Only mode 0 leaves touchEnabled set; in the painting modes, moves go to onTouchMove for
        // strokes.
        touchEnabled = (mode == 0);
        invalidate();
        return false;
    }

    @Override
    protected void onTouchMove(float touchX, float touchY) {
        if (pathRenderer == null || !isSmudgeMode() && !isPaintMode()) {
            return;
        }
        if (drawing) {
            float[] point = toMaskPoint(touchX, touchY);
            pathRenderer.extendStroke(point[0], point[1]);
        } else {
            drawing = true;
            final float[] point = toMaskPoint(touchX, touchY);
            final float scale = baseSurface.scale;
            // The width is divided by the zoom scale so the stroke keeps its on-screen size: an
            // eraser size of 40 at scale 2 gives a 20-pixel stroke in the mask.
            pathRenderer.startStroke(point[0], point[1], (float) hipCallback.getEraserSize() / scale, 0.1F, mode == 5);
        }
        invalidate();
    }

    @Override
    protected void onTwoFingerMove(MotionEvent event) {
        if (pathRenderer == null || !isSmudgeMode() && !isPaintMode()) {
            return;
        }
        invalidate();
    }

    @Override
    protected void onTouchUp(float touchX, float touchY) {
        if (drawing && pathRenderer != null) {
            pathRenderer.finishStroke();
            drawing = false;
        }
    }

    @Override
    protected boolean canProcessTouchUp(MotionEvent event) {
        // Always returns false.
        return false;
    }

    public boolean canUndo() {
        return history.hasPrevious();
    }

    public boolean canRedo() {
        return history.hasNext();
    }

    public void clearHistory() {
        history.clear();
    }

    public void resetRenderer() {
        if (pathRenderer != null) {
            pathRenderer.clearAll();
        }
    }

    public void undoRenderer() {
        if (pathRenderer != null) {
            pathRenderer.fillCanvas();
        }
    }

    public void redoRenderer() {
        if (pathRenderer != null) {
            pathRenderer.eraseAll();
        }
    }

    public boolean isHistoryEmpty() {
        return history.hasCurrent();
    }

    public void hideControls() {
        controlView.setVisibility(INVISIBLE);
    }

    /**
     * Seeds the emptied stack with a stroke-less base entry, which undo stops at.
     */
    public void resetHistory() {
        history.clear();
        history.push(new ItemCommand(null, historyListener));
    }

    public void initMaskBuffers() {
        if (maskInitialized) {
            return;
        }
        maskInitialized = true;
        if (pathRenderer != null) {
            pathRenderer.release();
        }
        // Both the renderer and the mask bitmap use the content size, so mask coordinates from
        // toMaskPoint line up with maskBitmap pixels.
        pathRenderer = new StrokeCanvas(baseSurface.contentWidth, baseSurface.contentHeight).makeTransparent();
        pathRenderer.setListener(new PathCallback(this));
        maskBitmap = Bitmap.createBitmap(baseSurface.contentWidth, baseSurface.contentHeight, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
    }

    public boolean isSmudgeMode() {
        return mode == 5;
    }

    public boolean isPaintMode() {
        return mode == 4;
    }

    public boolean isContourMode() {
        return mode == 1;
    }

    public boolean isFaceMode() {
        return mode == 2;
    }

    public void undo() {
        if (history.hasPrevious()) {
            // The current entry is reverted before the cursor moves back. The callback is notified
            // even when there was nothing to undo.
            Command action = (Command) history.peek();
            action.undo();
            history.previous();
        }
        if (hipCallback != null) {
            hipCallback.onHistoryChanged(canRedo(), canUndo());
        }
    }

    public void notifyStateChanged() {
        if (hipCallback != null) {
            hipCallback.onHistoryChanged(canRedo(), canUndo());
        }
    }

    public void release() {
        if (pathRenderer != null) {
            pathRenderer.release();
        }
        if (controlView != null) {
            controlView.recycleBitmaps();
        }
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }

    public void setImage(String path, Bitmap image) {
        // Pushes a history entry for the path first, then shows the given bitmap directly rather
        // than decoding the path.
        loadImage(path);
        pathRenderer.setBaseBitmap(image);
    }

    public void setMaskBitmap(Bitmap image) {
        pathRenderer.setBaseBitmap(image);
    }

    public ButtPos getButtPos() {
        return controlView.getCurrentPos();
    }

    public Bitmap getMaskImage() {
        return maskBitmap;
    }

    public int getMode() {
        return mode;
    }

    public void refreshControls() {
        updateControlVisibility();
    }

    /**
     * Shows the mask in any mode for one second after the most recent call; earlier delayed
     * runnables see a stale token and do nothing.
     */
    public void flashMask() {
        showFlash = true;
        invalidate();
        final int token = ++flashCounter;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (token == flashCounter) {
                    showFlash = false;
                    invalidate();
                }
            }
        }, 1000L);
    }

    /**
     * The push makes the new entry current: undo reverts the current entry with undo() and moves
     * the cursor back (never past the base entry); redo advances it with next() and calls execute().
     */
    public void redo() {
        if (history.hasNext()) {
            Command action = (Command) history.next();
            action.execute();
        }
        if (hipCallback != null) {
            hipCallback.onHistoryChanged(canRedo(), canUndo());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (controlView != null) {
            controlView.setViewSize(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The mask is drawn only when the bitmap is valid and either showMask is on in paint or
        // smudge mode, or a flash is active in any mode.
        boolean shouldShowMask = BitmapUtil.isValid(maskBitmap) && ((showMask && (isPaintMode() || isSmudgeMode())) || showFlash);
        if (shouldShowMask) {
            canvas.save();
            // Drawing at the content offset through the surface matrix places the mask over the
            // image at the current zoom and pan.
            canvas.concat(baseSurface.matrix);
            canvas.drawBitmap(maskBitmap, baseSurface.offsetX, baseSurface.offsetY, imagePaint);
            canvas.restore();
        }
        drawSampleCircle(canvas);
    }

    public void setHalfMode(int point) {
        if (controlView != null) {
            controlView.setHalfMode(point);
        }
    }

    public void setHasUseMask(boolean hasUseMask) {
        this.hasUseMask = hasUseMask;
    }

    public void setHipCallback(HipCallback hipCallback) {
        this.hipCallback = hipCallback;
    }

    public void setMode(int mode) {
        this.mode = mode;
        updateControlVisibility();
    }

    public void setShowMask(boolean showMask) {
        this.showMask = showMask;
        invalidate();
    }

    public void setShowSampleCircle(boolean showSampleCircle) {
        this.showSampleCircle = showSampleCircle;
        invalidate();
    }

    /**
     * Only getBounds and onOperateStart do anything; the start is forwarded to HipCallback as a
     * touch start.
     */
    private OperateView.OperateListener operateListener = new OperateView.OperateListener() {
        @Override
        public RectF getBounds() {
            return getLimitRect();
        }

        @Override
        public void onOperateInit() {

        }

        @Override
        public void onOperateStart() {
            if (hipCallback != null) {
                hipCallback.onTouchStart();
            }
        }

        @Override
        public void onOperateUpdate() {

        }

        @Override
        public void onOperateFinish() {

        }
    };
    /**
     * Gives the control the surface's transformed rectangle, or null before baseSurface exists,
     * and forwards control starts as touch starts.
     */
    private ButtEditView.ControlListener controlListener = new ButtEditView.ControlListener() {
        @Override
        public RectF getTransformRect() {
            if (baseSurface == null) {
                return null;
            }
            return baseSurface.getTransformedRect();
        }

        @Override
        public void onControlStart() {
            if (hipCallback != null) {
                hipCallback.onTouchStart();
            }
        }

        @Override
        public void onControlUpdate() {

        }

        @Override
        public void onControlFinish() {

        }
    };

    public interface HipCallback {
        void onHistoryChanged(boolean canRedo, boolean canUndo);
        float getEraserSize();
        void onTouchStart();
        void onLoadingChanged(boolean isLoading);
    }
}
