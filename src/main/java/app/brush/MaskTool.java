/*
 * Edits a mask by painting or erasing strokes on a transparent stroke canvas, shows the resulting
 * mask bitmap over the texture view, and keeps an undo history. The canvas reports each new bitmap
 * and each finished stroke through MaskStrokeListener, and strokes are recorded as ItemCommands.
 * setMaskText records a TextureChange that reloads a base image from its text on a worker thread.
 * startRenderer must run before any call that uses the renderer; pauseRenderer releases it so that
 * a later startRenderer builds a fresh one. Drawing and recording happen only in mode 1 or 2.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.view.texture.BaseTextureView;

import java.util.List;

import app.drawing2.Stroke;
import app.drawing2.StrokeCanvas;
import app.util6.ThreadUtil;
import undo.Command;
import undo.ItemCommand;

public class MaskTool extends BaseFilter {
    private StrokeCanvas renderer;
    private Paint maskPaint;
    private LoupeCalculator pathBuilder;
    private boolean drawing;
    /**
     * Cleared by pauseRenderer, so the next startRenderer builds a new canvas.
     */
    private boolean started;
    private int mode;
    /**
     * Text of the base image currently loaded; it becomes the old value of the next TextureChange.
     */
    private String lastText;
    /**
     * Latest bitmap from the stroke canvas, set by MaskStrokeListener; null until the first
     * update.
     */
    Bitmap maskBitmap;
    private boolean enabled = true;
    private final HistoryStack undoStack = new HistoryStack();
    private final ItemCommand.ItemListener undoListener = new ItemCommand.ItemListener() {
        @Override
        public void delete(Stroke stroke) {
            if (renderer != null) {
                renderer.removeStroke(stroke);
            }
        }

        @Override
        public void reAdd(Stroke stroke) {
            if (renderer != null) {
                renderer.addStroke(stroke);
            }
        }
    };
    private Paint circlePaint;
    private boolean showCursor;
    private int touchCounter = 0;
    /**
     * Inverse-winding fill, so clipping keeps only the area outside the loupe rectangle.
     */
    private Path clipPath;
    private RectF clipBounds;
    private Callback callback;
    /**
     * Set for one second by flashCursor, so the mask is drawn even outside edit mode.
     */
    private boolean cursorVisible;

    public MaskTool(BaseTextureView view, Callback callback) {
        super(view);
        this.callback = callback;
        this.pathBuilder = new LoupeCalculator(view);
        initPaints();
    }

    /**
     * While a stroke is active, maps the loupe's view rectangle into image space and clips it out,
     * so the mask is not drawn under the magnifier.
     */
    private void applyClip(Canvas canvas) {
        if (!drawing) {
            return;
        }
        clipBounds.set(pathBuilder.getRect());
        getInverseMatrix().mapRect(clipBounds);
        clipPath.reset();
        clipPath.addRect(clipBounds, Path.Direction.CW);
        canvas.clipPath(clipPath);
    }

    /**
     * Brush outline at the loupe centre, scaled by zoom; drawOverlay calls it only when the mask
     * itself is drawn.
     */
    private void drawCursor(Canvas canvas) {
        if (!drawing) {
            return;
        }
        PointF pt = pathBuilder.getCenter();
        canvas.drawCircle(pt.x, pt.y, getBrushRadius() / 2 * pathBuilder.getZoom(), circlePaint);
    }

    private void drawEraserCircle(Canvas canvas) {
        if (!showCursor) {
            return;
        }
        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, getBrushRadius() / 2, circlePaint);
    }

    private void finishStroke() {
        renderer.finishStroke();
        drawing = false;
        callback.onDrawing(false, null);
        recycle();
    }

    /**
     * Converts the callback's size factor as 20 + factor * 50, e.g. 0.5 gives 45 pixels.
     */
    private float getBrushRadius() {
        float intensity;
        if (isEraserMode()) {
            intensity = callback.getBrushSize();
        } else {
            intensity = callback.getEraserSize();
        }
        return 20F + intensity * 50;
    }

    private void initPaints() {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setAlpha(200);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.parseColor("#80ffffff"));
        circlePaint.setStyle(Paint.Style.FILL);

        clipPath = new Path();
        clipPath.setFillType(Path.FillType.INVERSE_WINDING);
        clipBounds = new RectF();
    }

    /**
     * Redraw hook used by MaskStrokeListener.
     */
    final void invalidateView() {
        recycle();
    }

    final void addPath(Stroke stroke) {
        pushCommand(new ItemCommand(stroke, undoListener));
    }

    /**
     * Records the old text, the current strokes and the new text as one command, then makes the
     * new text current; the renderer must exist.
     */
    private void addTextChange(String text) {
        pushCommand(new TextureChange(lastText, renderer.getStrokes(), text));
        lastText = text;
    }

    /**
     * Commands are dropped outside brush and eraser mode; otherwise they are pushed and the host
     * is told the new redo and undo availability.
     */
    private void pushCommand(Command command) {
        if (!isEraserMode() && !isBrushMode()) {
            return;
        }
        undoStack.push(command);
        callback.onHistoryChanged(canRedo(), canUndo());
    }

    /**
     * Decodes on a worker thread and applies the result on the main thread. Empty text or an
     * invalid decoded bitmap clears the canvas instead of setting a base image. The given strokes
     * are then set, which is null when a TextureChange executes. Loading stays on until the
     * main-thread step finishes.
     */
    private void loadMaskImage(String text, List strokes) {
        callback.setLoading(true);
        ThreadUtil.runOnWorker(() -> {
            Bitmap bitmap = TextUtils.isEmpty(text) ? null : BitmapUtil.loadBitmap(text);
            ThreadUtil.runOnMain(() -> {
                lastText = text;
                if (BitmapUtil.isValid(bitmap)) {
                    renderer.setBaseBitmap(bitmap);
                } else {
                    renderer.clearAll();
                }
                renderer.setStrokes(strokes);
                callback.setLoading(false);
            });
        });
    }

    public boolean canUndo() {
        return undoStack.hasNext();
    }

    public boolean canRedo() {
        return undoStack.hasPrevious();
    }

    public void clearMask() {
        renderer.clearAll();
    }

    /**
     * Returns a new mutable copy for the caller; maskBitmap must already be non-null.
     */
    public Bitmap copyMaskBitmap() {
        return maskBitmap.copy(maskBitmap.getConfig(), true);
    }

    public void undo() {
        if (renderer != null) {
            renderer.fillCanvas();
        }
    }

    public void redo() {
        if (renderer != null) {
            renderer.eraseAll();
        }
    }

    public boolean isRedoAvailable() {
        return undoStack.hasPrevious();
    }

    /**
     * Starts a fresh history whose first entry is a placeholder command holding a null stroke.
     */
    public void resetUndoStack() {
        undoStack.clear();
        undoStack.push(new ItemCommand(null, undoListener));
    }

    /**
     * Runs only once until pauseRenderer resets started; any earlier renderer is released
     * before a transparent one of the tool's size is created.
     */
    public void startRenderer() {
        if (started) {
            return;
        }
        started = true;
        if (renderer != null) {
            renderer.release();
        }
        renderer = new StrokeCanvas(getWidth(), getHeight()).makeTransparent();
        renderer.setListener(new MaskStrokeListener(this));
    }

    public void setMaskBitmap(Bitmap bitmap) {
        renderer.setBaseBitmap(bitmap);
    }

    public void setMaskText(String text, Bitmap bitmap) {
        addTextChange(text);
        renderer.setBaseBitmap(bitmap);
    }

    public boolean isEraserMode() {
        return mode == 2;
    }

    public boolean isBrushMode() {
        return mode == 1;
    }

    /**
     * The host is told the availability even when no entry was executed.
     */
    public void applyUndo() {
        if (undoStack.hasNext()) {
            ((Command) undoStack.next()).execute();
        }
        callback.onHistoryChanged(canRedo(), canUndo());
    }

    /**
     * Releases and drops the canvas and clears started, so startRenderer can run again.
     */
    public void pauseRenderer() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        started = false;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onTouchRelease(MotionEvent event) {
        if (!isEraserMode() && !isBrushMode()) {
            return;
        }
        recycle();
    }

    @Override
    public boolean onTouchBegin(MotionEvent event) {
        if (drawing && renderer != null) {
            finishStroke();
        }
        return false;
    }

    @Override
    public boolean onTouchCancel(MotionEvent event) {
        return false;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        boolean editMode = isBrushMode() || isEraserMode();
        // && binds first: the mask shows while editing (if enabled) or during a cursor flash, and
        // the loupe cursor is drawn only along with the mask.
        if (BitmapUtil.isValid(maskBitmap) && (enabled && editMode || cursorVisible)) {
            canvas.save();
            canvas.setMatrix(getMatrix());
            applyClip(canvas);
            canvas.drawBitmap(maskBitmap, getX(), getY(), maskPaint);
            canvas.restore();
            drawCursor(canvas);
        }
        if (editMode) {
            drawEraserCircle(canvas);
        }
    }

    public void setShowCursor(boolean showCursor) {
        this.showCursor = showCursor;
        recycle();
    }

    @Override
    public void onTouchMove(float x, float y) {
        // Returns when there is no renderer or when the mode is neither brush nor eraser.
        if (renderer == null || !isEraserMode() && !isBrushMode()) {
            return;
        }
        float[] coords = toLocalCoords(x, y);
        if (drawing) {
            renderer.extendStroke(coords[0], coords[1]);
        } else {
            drawing = true;
            float scale = getScale();
            // Divided by the view scale so the on-screen size stays fixed, e.g. 45 at scale 1.5
            // gives 30 image pixels.
            float radius = getBrushRadius() / scale;
            renderer.startStroke(coords[0], coords[1], radius, 0.1f, mode == 2);
        }
        // No redraw is requested here; it follows when the canvas reports a new bitmap through
        // MaskStrokeListener.
        pathBuilder.updateTouch(x, y);
        callback.onDrawing(true, pathBuilder.getCrop());
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        showCursor = false;
        recycle();
        return isBrushMode() || isEraserMode();
    }

    /**
     * The captured counter makes only the most recent flash hide the cursor; an older task finds
     * touchCounter has moved on and returns.
     */
    public void flashCursor() {
        cursorVisible = true;
        invalidateView();
        int counter = ++touchCounter;
        ThreadUtil.postOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (counter != touchCounter) {
                    return;
                }
                cursorVisible = false;
                invalidateView();
            }
        }, 1000L);
    }

    /**
     * Calls undo on the top entry before moving the stack back, then reports availability either
     * way.
     */
    public void applyRedo() {
        if (undoStack.hasPrevious()) {
            ((Command) undoStack.peek()).undo();
            undoStack.previous();
        }
        callback.onHistoryChanged(canRedo(), canUndo());
    }

    @Override
    public void onTouchUp(float x, float y) {
        if (drawing && renderer != null) {
            finishStroke();
        }
    }

    /**
     * Swaps the mask's base image by text: execute loads the new text without strokes, and undo
     * reloads the old text with the strokes captured when the change was recorded.
     */
    private class TextureChange implements Command {
        private String oldText;
        private String newText;
        private List strokes;

        public TextureChange(String oldText, List strokes, String text) {
            this.oldText = oldText;
            this.strokes = strokes;
            this.newText = text;
        }

        @Override
        public void execute() {
            loadMaskImage(newText, null);
        }

        @Override
        public void undo() {
            loadMaskImage(oldText, strokes);
        }
    }

    /**
     * Host hooks; setLoading brackets each asynchronous mask image load.
     */
    public interface Callback {
        void onHistoryChanged(boolean canRedo, boolean canUndo);

        void onDrawing(boolean isDrawing, int[] imageCoords);

        float getBrushSize();

        float getEraserSize();

        void setLoading(boolean isLoading);
    }
}
