/*
 * Lets the user paint or erase strokes on a transparent stroke canvas laid over a texture view,
 * with a LoupeCalculator magnifier following the finger. Touch moves start or extend a stroke in
 * image coordinates, and a touch up or a new gesture finishes it. The finished stroke comes back
 * through BrushStrokeListener and is either recorded as an undo command or reported as the whole
 * stroke list. Drawing happens only in mode 1 (brush) or 2 (eraser), and only after startRenderer
 * has run. flashCursor overlays a snapshot of the strokes for one second.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.view.texture.BaseTextureView;

import java.util.List;

import app.drawing2.AsyncStrokeCanvas;
import app.drawing2.Stroke;
import app.drawing2.StrokeCanvas;
import app.util6.ThreadUtil;
import undo.Command;
import undo.ItemCommand;

public class BrushTool extends BaseFilter {
    private StrokeCanvas renderer;
    /**
     * True from the first move of a stroke until finishStroke; the loupe clip and loupe cursor are
     * drawn only while it is set.
     */
    private boolean drawing;
    /**
     * Set by startRenderer and not cleared in this class, so later calls to startRenderer return
     * at once.
     */
    private boolean started;
    private Paint brushPaint;
    private LoupeCalculator loupe;
    private boolean historyEnabled;
    /**
     * 1 means brush and 2 means eraser; any other value turns off drawing and command recording.
     */
    private int mode;
    /**
     * Snapshot shown by drawOverlay while snapshotVisible is true; this class recycles it whenever
     * it is replaced or reset.
     */
    private Bitmap cachedBitmap;
    private boolean snapshotVisible;
    private final HistoryStack undoStack = new HistoryStack();
    /**
     * Lets an ItemCommand remove or re-add its stroke on the current renderer; does nothing while
     * no renderer exists.
     */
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
    /**
     * Inverse-winding fill, so clipping to this path keeps everything outside the loupe rectangle.
     */
    private Path clipPath;
    private RectF clipBounds;
    private Paint circlePaint;
    private boolean showCursor;
    /**
     * Generation number bumped by each flash or reset, so a delayed hide acts only if nothing
     * newer has happened.
     */
    private int touchCounter = 0;
    /**
     * Package-private so that BrushStrokeListener can reach it.
     */
    Callback callback;

    public BrushTool(BaseTextureView view, Callback callback) {
        super(view);
        this.callback = callback;
        this.loupe = new LoupeCalculator(view);
        initPaints();
    }

    /**
     * Maps the loupe's view-space rectangle back through the inverse matrix, so the cut-out lines
     * up after canvas.setMatrix(getMatrix()) has been applied.
     */
    private void applyClip(Canvas canvas) {
        if (!drawing) {
            return;
        }

        clipBounds.set(loupe.getRect());
        getInverseMatrix().mapRect(clipBounds);
        clipPath.reset();
        clipPath.addRect(clipBounds, Path.Direction.CW);
        canvas.clipPath(clipPath);
    }

    /**
     * Radius is half the brush radius times the loupe zoom, e.g. brush radius 45 at zoom 2 gives
     * 22.5 * 2 = 45.
     */
    private void drawCursor(Canvas canvas) {
        if (!drawing) {
            return;
        }
        PointF pt = loupe.getCenter();
        canvas.drawCircle(pt.x, pt.y, getBrushRadius() / 2 * loupe.getZoom(), circlePaint);
    }

    /**
     * Size preview at the canvas centre, shown only while showCursor is set; a touch down clears
     * it.
     */
    private void drawEraserCircle(Canvas canvas) {
        if (!showCursor) {
            return;
        }
        canvas.drawCircle(canvas.getWidth() / 2F, canvas.getHeight() / 2F, getBrushRadius() / 2, circlePaint);
    }

    /**
     * Requires a non-null renderer, which both callers check; reports the end of drawing with no
     * crop.
     */
    private void finishStroke() {
        renderer.finishStroke();
        drawing = false;
        callback.onDrawing(false, null);
        recycle();
    }

    /**
     * Maps a size factor from the callback to pixels as 20 + factor * 50, so 0 gives 20, 0.5 gives
     * 45 and 1 gives 70.
     */
    private float getBrushRadius() {
        float factor = isEraserMode() ? callback.getBrushSize() : callback.getEraserSize();
        return 20F + factor * 50;
    }

    private void initPaints() {
        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushPaint.setAlpha(200);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.parseColor("#80ffffff"));
        circlePaint.setStyle(Paint.Style.FILL);

        clipPath = new Path();
        clipPath.setFillType(Path.FillType.INVERSE_WINDING);
        clipBounds = new RectF();
    }

    /**
     * Called on the main thread from BrushStrokeListener for each undoable finished stroke.
     */
    final void addPathCommand(Stroke stroke) {
        pushCommand(new ItemCommand(stroke, undoListener));
    }


    /**
     * Commands are dropped outside brush and eraser mode. While historyEnabled is false, nothing
     * is stored and the host receives the renderer's full stroke list instead.
     */
    private void pushCommand(Command command) {
        if (!isEraserMode() && !isBrushMode()) {
            return;
        }
        if (historyEnabled) {
            undoStack.push(command);
            callback.onHistoryChanged(canRedo(), canUndo());
        } else {
            callback.onStrokesChanged(renderer.getStrokes());
        }
    }

    /**
     * Bumping touchCounter cancels any hide still pending from flashCursor before the snapshot is
     * recycled and dropped.
     */
    public void resetSnapshot() {
        touchCounter++;
        snapshotVisible = false;
        BitmapUtil.recycle(cachedBitmap);
        cachedBitmap = null;
        recycle();
    }

    /**
     * Returns null until startRenderer has run.
     */
    public Bitmap snapshot() {
        return renderer == null ? null : renderer.snapshot();
    }

    public void addStroke(Stroke stroke) {
        if (renderer != null) {
            renderer.addStroke(stroke);
        }
    }

    /**
     * Releases any previous renderer, then builds an async, transparent stroke canvas of the
     * tool's size whose events come back through BrushStrokeListener.
     */
    public void startRenderer() {
        if (started) {
            return;
        }
        started = true;
        if (renderer != null) {
            renderer.release();
        }
        renderer = new AsyncStrokeCanvas(getWidth(), getHeight()).makeTransparent();
        renderer.setListener(new BrushStrokeListener(this));
    }

    public boolean isEraserMode() {
        return mode == 2;
    }

    public boolean isBrushMode() {
        return mode == 1;
    }

    public void setStrokes(List strokes) {
        if (renderer != null) {
            renderer.setStrokes(strokes);
        }
    }

    public void releaseResources() {
        if (renderer != null) {
            renderer.release();
        }
        BitmapUtil.recycle(cachedBitmap);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setShowCursor(boolean showCursor) {
        this.showCursor = showCursor;
        recycle();
    }

    /**
     * The counter captured here is checked when the delayed task runs. If a later flash or reset
     * has bumped touchCounter (say 3 was captured and it is now 4), the task does nothing and the
     * newer call handles the hide.
     */
    public void flashCursor() {
        BitmapUtil.recycle(cachedBitmap);
        cachedBitmap = snapshot();
        snapshotVisible = true;
        recycle();
        int counter = ++touchCounter;
        ThreadUtil.postOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (counter != touchCounter) {
                    return;
                }
                resetSnapshot();
            }
        }, 1000L);
    }


    public boolean canUndo() {
        return undoStack.hasNext();
    }

    public boolean canRedo() {
        return undoStack.hasPrevious();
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
        // A gesture begin ends any stroke in progress; returning false leaves the event
        // unconsumed.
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
        // The snapshot is drawn in image space through the view matrix, with the loupe area
        // clipped out while drawing. save/restore keeps that matrix and clip away from the cursor
        // drawing.
        if (BitmapUtil.isValid(cachedBitmap) && snapshotVisible) {
            canvas.save();
            canvas.setMatrix(getMatrix());
            applyClip(canvas);
            canvas.drawBitmap(cachedBitmap, getX(), getY(), brushPaint);
            canvas.restore();
        }
        if (editMode) {
            drawCursor(canvas);
            drawEraserCircle(canvas);
        }
    }

    @Override
    public void onTouchMove(float x, float y) {
        // && binds before ||, so this returns when there is no renderer or when the mode is
        // neither brush nor eraser.
        if (renderer == null || !isEraserMode() && !isBrushMode()) {
            return;
        }

        float[] coords = toLocalCoords(x, y);
        if (drawing) {
            renderer.extendStroke(coords[0], coords[1]);
        } else {
            drawing = true;
            // Dividing by the view scale keeps the on-screen size fixed, e.g. 45 at scale 1.5
            // gives 30 image pixels.
            float radius = getBrushRadius() / getScale();
            renderer.startStroke(coords[0], coords[1], radius, 0.5f, mode == 2);
        }
        // The loupe tracks the raw view point, and its crop is reported on every move.
        loupe.updateTouch(x, y);
        callback.onDrawing(true, loupe.getCrop());
        recycle();
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        // Hides the centre preview; the gesture is claimed only in brush or eraser mode.
        showCursor = false;
        recycle();
        return isBrushMode() || isEraserMode();
    }

    @Override
    public void onTouchUp(float x, float y) {
        if (drawing && renderer != null) {
            finishStroke();
        }
    }

    /**
     * Host hooks; onHistoryChanged takes redo availability first and undo availability second.
     */
    public interface Callback {
        void onHistoryChanged(boolean canRedo, boolean canUndo);

        void onDrawing(boolean isDrawing, int[] imageCoords);

        float getBrushSize();

        float getEraserSize();

        void onBitmapUpdated(Bitmap maskBitmap);

        void onStrokesChanged(List strokes);
    }
}
