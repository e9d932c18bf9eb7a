/*
 * Zoomable view for painting a mask over an image and for placing an overlay control. The current
 * mode decides what touches do. In brush or erase mode, single-finger moves are mapped into bitmap
 * coordinates and drawn as strokes on a stroke canvas, whose renders are copied into the mask
 * image. In operate mode the child operate view is shown instead. Stroke commands and image reload
 * commands share one undo history, and each push marks the view as modified and notifies the
 * listener. setImage, applyBitmap and the reload commands use the stroke canvas that initMask
 * creates, so initMask must run first, once the surface's content size is known.
 */
package com.welnolix.perfectme.view.gltouch;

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

import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.util.BitmapUtil;

import java.util.List;

import app.drawing2.Stroke;
import app.drawing2.StrokeCanvas;
import app.util6.ThreadUtil;

public class GLBoobTouchView extends ZoomTouchView {
    /**
     * Values passed to setMode. The default of 0 matches none of these three modes, so the operate
     * view stays hidden and onTouchDown leaves touchEnabled true.
     */
    private static final int MODE_OPERATE = 2;
    private static final int MODE_BRUSH = 3;
    private static final int MODE_ERASE = 4;

    private final HistoryStack<Command> history = new HistoryStack<>();
    /**
     * These three fields are package-private so BitmapPathListener can copy each stroke render
     * into the mask.
     */
    Canvas maskCanvas;
    Bitmap maskImage;
    Paint bitmapPaint;

    /**
     * True from the first move of a stroke until finishStroke is called on touch up or when a
     * second-finger gesture starts.
     */
    private boolean strokeStarted;

    private boolean showSampleCircle;
    private Paint maskOverlayPaint;
    private Paint sampleCirclePaint;
    private OperateView operateView;
    private boolean showMask = true;

    private StrokeCanvas strokeCanvas;
    private TouchListener touchListener;
    private boolean modified;
    private String imagePath;
    private int mode;

    /**
     * Callbacks ItemCommand uses to remove or re-add its stroke. Both do nothing until initMask
     * has created the stroke canvas.
     */
    private final ItemCommand.ItemListener itemListener = new ItemCommand.ItemListener() {
        @Override
        public void delete(Stroke item) {
            if (strokeCanvas != null) {
                strokeCanvas.removeStroke(item);
            }
        }

        @Override
        public void reAdd(Stroke item) {
            if (strokeCanvas != null) {
                strokeCanvas.addStroke(item);
            }
        }
    };
    private boolean showTemporarily;
    /**
     * Each showTemporarily call takes a new counter value, and a delayed hide acts only if its
     * value is still the latest. Example: calls at 0 s and 0.5 s take values 1 and 2. The hide at
     * 1 s sees 1 ≠ 2 and does nothing, and the hide at 1.5 s hides the mask.
     */
    private int hideCounter = 0;
    /**
     * Set by the first initMask call and not cleared anywhere here, so initMask builds the
     * canvases at most once per view.
     */
    private boolean canvasInitialized;
    /**
     * Only the start of an operation is forwarded, as onEditStart. The operate view is limited to
     * the image rectangle in view coordinates.
     */
    private OperateView.OperateListener operateListener = new OperateView.OperateListener() {
        @Override
        public void onOperateInit() {

        }

        @Override
        public void onOperateUpdate() {

        }

        @Override
        public void onOperateFinish() {

        }

        @Override
        public void onOperateStart() {
            if (touchListener != null) {
                touchListener.onEditStart();
            }
        }

        @Override
        public RectF getBounds() {
            return getLimitRect();
        }
    };
    /**
     * Only stored and returned here. No drawing or touch code reads it.
     */
    private boolean useMask;

    public GLBoobTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Re-centres the operate view inside its bounds after the surface moves, but only in operate
     * mode.
     */
    private void refreshOperateView() {
        if (isOperateMode()) {
            operateView.constrainCenter();
            operateView.invalidate();
        }
    }

    @Override
    protected void onBounceEnd() {
        refreshOperateView();
    }

    /**
     * Skips the refresh while painting or pinching. onBounceEnd still refreshes when the bounce
     * finishes.
     */
    @Override
    public void springBackToBounds() {
        super.springBackToBounds();
        if (!isBrushMode() && !isEraseMode() && !pinchActive) {
            refreshOperateView();
        }
    }

    /**
     * Drawn at the view centre in unscaled view pixels, with a radius of half the listener's
     * eraser size (size 40 gives radius 20). touchListener must be set before the circle is shown.
     */
    private void drawSampleCircle(Canvas canvas) {
        if (showSampleCircle) {
            canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, touchListener.getEraserSize() / 2f, sampleCirclePaint);
        }
    }

    public void showTemporarily() {
        showTemporarily = true;
        invalidate();
        final int counter = ++hideCounter;
        // Hide again after a second unless shown once more in the meantime
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (counter == hideCounter) {
                    showTemporarily = false;
                    invalidate();
                }
            }
        }, 1000);
    }

    public void setHasUseMask(boolean hasUseMask) {
        this.useMask = hasUseMask;
    }

    // Maps a view point into mask bitmap coordinates
    private float[] mapToBitmap(float x, float y) {
        float[] points = {x, y};
        baseSurface.getInvertMatrix().mapPoints(points);
        points[0] -= baseSurface.offsetX;
        points[1] -= baseSurface.offsetY;
        return points;
    }

    private void initView() {
        setWillNotDraw(false);
        operateView = new OperateView(getContext());
        operateView.setOperateListener(operateListener);
        operateView.setShowGuidelines(true);
        // The operate view fills this view. Its first visibility comes from the default mode, so
        // it starts invisible.
        addView(operateView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        updateOperateVisibility();

        maskOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An alpha of 200 out of 255 keeps the underlying image faintly visible through the mask.
        maskOverlayPaint.setAlpha(200);

        sampleCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sampleCirclePaint.setColor(Color.parseColor("#80ffffff"));
        sampleCirclePaint.setStyle(Paint.Style.FILL);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }


    /**
     * Called by BitmapPathListener on the main thread for each new stroke.
     */
    final void pushStrokeCommand(Stroke stroke) {
        pushCommand(new ItemCommand(stroke, itemListener));
    }

    private void loadImagePath(String newPath) {
        // Captures the current path and strokes before the path is replaced, so undo can restore
        // them.
        ReloadCommand command = new ReloadCommand(imagePath, strokeCanvas.getStrokes(), newPath);
        imagePath = newPath;
        pushCommand(command);
    }

    /**
     * Only records the command and does not execute it, so callers must already have applied the
     * change. modified stays true even after undoing everything.
     */
    private void pushCommand(Command command) {
        modified = true;
        history.push(command);
        if (touchListener != null) {
            touchListener.onHistoryChanged(canUndo(), canRedo());
        }
    }

    public void setBoobCallback(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    private RectF getLimitRect() {
        // The image area of the surface with the offset trimmed from each side, mapped into view
        // coordinates. Example: a 1000×800 surface with offsets (50, 0) gives (50, 0, 950, 800)
        // before mapping.
        RectF rect = new RectF(baseSurface.offsetX, baseSurface.offsetY, baseSurface.getWidth() - baseSurface.offsetX, baseSurface.getHeight() - baseSurface.offsetY);
        baseSurface.matrix.mapRect(rect);
        return rect;
    }


    /**
     * Execute reloads the next path with no strokes. Undo reloads the previous path together with
     * the strokes captured when the command was made.
     */
    private class ReloadCommand implements Command {
        private String previousPath;
        private List previousStrokes;
        private String nextPath;

        public ReloadCommand(String previousPath, List previousStrokes, String nextPath) {
            this.previousPath = previousPath;
            this.previousStrokes = previousStrokes;
            this.nextPath = nextPath;
        }

        @Override
        public void execute() {
            reloadImage(nextPath, null);
        }

        @Override
        public void undo() {
            reloadImage(previousPath, previousStrokes);
        }

    }

    /**
     * The bitmap is decoded on a worker thread, and the result is applied on the main thread,
     * where the stroke canvas and view are touched. An empty or null path, or a bitmap that fails
     * validation, clears the canvas instead. The listener's loading flag is on for the whole round
     * trip.
     */
    private void reloadImage(String path, List strokes) {
        if (touchListener != null) {
            touchListener.setLoading(true);
        }
        ThreadUtil.runOnWorker(() -> {
            Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapUtil.loadBitmap(path);
            ThreadUtil.runOnMain(() -> {
                this.imagePath = path;
                if (BitmapUtil.isBitmapValid(bitmap)) {
                    strokeCanvas.setBaseBitmap(bitmap);
                } else {
                    strokeCanvas.clearAll();
                }
                strokeCanvas.setStrokes(strokes);
                invalidate();
                if (touchListener != null) {
                    touchListener.setLoading(false);
                }
            });
        });
    }

    private void updateOperateVisibility() {
        operateView.setVisibility(isOperateMode() ? VISIBLE : INVISIBLE);
    }

    public boolean canRedo() {
        return history.hasNext();
    }

    public boolean canUndo() {
        return history.hasPrevious();
    }

    public void clearHistory() {
        history.clear();
    }

    public void clearAll() {
        if (strokeCanvas != null) {
            strokeCanvas.clearAll();
        }
    }

    public void fillCanvas() {
        if (strokeCanvas != null) {
            strokeCanvas.fillCanvas();
        }
    }

    public void eraseAll() {
        if (strokeCanvas != null) {
            strokeCanvas.eraseAll();
        }
    }

    /**
     * Same result as canUndo.
     */
    public boolean isUndoAvailable() {
        return history.hasPrevious();
    }

    public void hideOperateView() {
        operateView.setVisibility(INVISIBLE);
    }

    /**
     * Leaves one base entry holding an ItemCommand with a null stroke.
     */
    public void resetHistory() {
        history.clear();
        history.push(new ItemCommand(null, itemListener));
    }

    public void initMask() {
        if (canvasInitialized) return;
        canvasInitialized = true;
        if (strokeCanvas != null) {
            strokeCanvas.release();
        }
        // The stroke canvas and the mask share the content size, so BitmapPathListener can draw
        // renders at (0, 0) without scaling.
        strokeCanvas = new StrokeCanvas(baseSurface.contentWidth, baseSurface.contentHeight).makeTransparent();
        strokeCanvas.setListener(new BitmapPathListener(this));

        maskImage = Bitmap.createBitmap(baseSurface.contentWidth, baseSurface.contentHeight, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskImage);
    }

    public boolean isEraseMode() {
        return mode == MODE_ERASE;
    }

    public boolean isBrushMode() {
        return mode == MODE_BRUSH;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean hasUseMask() {
        return useMask;
    }

    public boolean isOperateMode() {
        return mode == MODE_OPERATE;
    }

    /**
     * The cursor advances before execute runs. The listener is notified even when there was
     * nothing to redo.
     */
    public void redo() {
        if (history.hasNext()) {
            Command next = history.next();
            next.execute();
        }
        if (touchListener != null) {
            touchListener.onHistoryChanged(canUndo(), canRedo());
        }
    }

    public void notifyHistoryChanged() {
        if (touchListener != null) {
            touchListener.onHistoryChanged(canUndo(), canRedo());
        }
    }

    public void releaseMask() {
        if (strokeCanvas != null) {
            strokeCanvas.release();
        }
        if (maskImage != null) {
            maskImage.recycle();
            maskImage = null;
        }
    }

    /**
     * The reload command is pushed but not executed, and the bitmap is set directly. The command's
     * background reload runs only on a later undo or redo.
     */
    public void setImage(String imagePath, Bitmap image) {
        loadImagePath(imagePath);
        strokeCanvas.setBaseBitmap(image);
    }

    public OperateView.PosInfo getBreastPos() {
        return operateView.getCurrentPos();
    }

    public Bitmap getMaskImage() {
        return maskImage;
    }

    public int getMode() {
        return mode;
    }

    public void applyBitmap(Bitmap bitmap) {
        strokeCanvas.setBaseBitmap(bitmap);
    }

    public void refreshOperateVisibility() {
        updateOperateVisibility();
    }

    public void setMode(int mode) {
        this.mode = mode;
        updateOperateVisibility();
    }

    /**
     * The mask uses the same matrix and offsets as getLimitRect, so it lines up with the image at
     * any zoom. The sample circle is drawn afterwards without the matrix.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // When valid, the mask is drawn in brush or erase mode when shown, or whenever it is shown
        // temporarily.
        if (BitmapUtil.isBitmapValid(maskImage) && ((showMask && (isBrushMode() || isEraseMode())) || showTemporarily)) {
            canvas.save();
            canvas.concat(baseSurface.matrix);
            canvas.drawBitmap(maskImage, baseSurface.offsetX, baseSurface.offsetY, maskOverlayPaint);
            canvas.restore();
        }
        drawSampleCircle(canvas);
    }

    public void setShowMask(boolean showMask) {
        this.showMask = showMask;
        invalidate();
    }

    public void setShowSampleCircle(boolean showSampleCircle) {
        this.showSampleCircle = showSampleCircle;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (operateView != null) {
            // The operate view is resized to match this view's new size.
            operateView.initSize(w, h);
        }
    }

    @Override
    protected boolean onTouchDown(float x, float y) {
        showSampleCircle = false;
        // touchEnabled, inherited from ZoomTouchView, is true only when none of the three modes is
        // active. Returning false leaves the event unconsumed here.
        touchEnabled = !isBrushMode() && !isEraseMode() && !isOperateMode();
        invalidate();
        return false;
    }

    @Override
    protected void onTouchMove(float x, float y) {
        if (strokeCanvas == null || !(isEraseMode() || isBrushMode()))
            return;
        if (strokeStarted) {
            float[] points = mapToBitmap(x, y);
            strokeCanvas.extendStroke(points[0], points[1]);
        } else {
            strokeStarted = true;
            float[] points = mapToBitmap(x, y);
            float scale = baseSurface.scale;
            // The eraser size is divided by the zoom scale, so strokes keep the same screen width.
            // Example: size 40 at scale 2 gives a radius of 20 bitmap pixels. The last argument is
            // true only in erase mode.
            float radius = touchListener.getEraserSize() / scale;
            strokeCanvas.startStroke(points[0], points[1], radius, 0.1f, mode == MODE_ERASE);
        }
        invalidate();
    }

    @Override
    protected boolean canStartGesture(MotionEvent event) {
        // A second finger closes any open stroke so that a pinch does not extend it. Gestures are
        // always allowed.
        if (strokeStarted && strokeCanvas != null) {
            strokeCanvas.finishStroke();
            strokeStarted = false;
        }
        return true;
    }

    @Override
    protected void onTwoFingerMove(MotionEvent event) {
        if (strokeCanvas == null || !(isEraseMode() || isBrushMode()))
            return;
        invalidate();
    }

    @Override
    protected boolean canProcessTouchUp(MotionEvent event) {
        // Always false.
        return false;
    }

    @Override
    protected void onTouchUp(float x, float y) {
        if (strokeStarted && strokeCanvas != null) {
            strokeCanvas.finishStroke();
            strokeStarted = false;
        }
    }

    public void undo() {
        if (history.hasPrevious()) {
            // The current command is undone before the cursor moves back, so peek still returns
            // that command. The listener is notified even if nothing was undone.
            Command previous = history.peek();
            previous.undo();
            history.previous();
        }
        if (touchListener != null) {
            touchListener.onHistoryChanged(canUndo(), canRedo());
        }
    }

    /**
     * getEraserSize is in view pixels and sets both the sample circle and the stroke radius.
     * setLoading brackets each image reload.
     */
    public interface TouchListener {
        void onEditStart();

        void onHistoryChanged(boolean enableUndo, boolean enableRedo);

        float getEraserSize();

        void setLoading(boolean b);
    }
}
