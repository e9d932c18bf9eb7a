/*
 * Lets the user move, scale and rotate a rotated box on screen, and paint an erase or restore mask
 * inside it. The base class delivers touch events to the touchDown, touchMoved, touchPointer* and
 * touchUp overrides. In move mode a gesture either goes to the base class's own panning or turns
 * into deltas (offset, scale ratio, rotation in degrees) passed to StickerBoxCallback; the box
 * itself only changes when updateStickerBox is called. In the other modes a drag becomes a stroke
 * on a StrokeCanvas sized to the box as it was when initMask ran, and each finished stroke is
 * pushed onto an undo/redo stack.
 */
package com.welnolix.video.view.operate.specific;

import K3.BoxDrawer;
import K3.FilterTransform;

import U.Command;
import U.ItemCommand;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.video.view.operate.utils.MathUtils;

import java.util.List;

import app.util6.ThreadUtil;
import app.util6.Vector2D;

import app.drawing2.AsyncStrokeCanvas;
import app.drawing2.Stroke;
import app.drawing2.StrokeCanvas;

public class FilterOperateView extends BasicsControlView {
    /**
     * mode decides what a drag does: MODE_MOVE edits the box or pans, while MODE_ERASER and
     * MODE_ADD both paint the mask and differ only in the last argument of startStroke.
     */
    public static final int MODE_MOVE = 1;
    public static final int MODE_ERASER = 2;
    public static final int MODE_ADD = 3;
    /**
     * touchMode records what the current gesture acts on, chosen at touchDown; TOUCH_IN_MOVE and
     * TOUCH_IN_MULTI_MOVE hand events to the base class.
     */
    public static final int TOUCH_IN_SCALE = 1;
    public static final int TOUCH_IN_BOX = 2;
    public static final int TOUCH_IN_MOVE = 3;
    public static final int TOUCH_IN_MULTI_MOVE = 4;

    /**
     * boxPos is the current box in view coordinates; initBoxPos is the copy taken by initMask,
     * which fixes the mask's coordinate frame at scale 1.
     */
    private FilterTransform boxPos;
    private FilterTransform initBoxPos;
    private BoxDrawer drawer;
    StickerBoxCallback stickerBoxCallback;

    private int mode = MODE_MOVE;
    private int touchMode = TOUCH_IN_MOVE;

    /**
     * Last seen positions of the first and second pointers, used to turn each event into an
     * incremental delta; onDraw also uses firstP as the centre of the eraser preview.
     */
    private final PointF firstP = new PointF();
    private final PointF secondP = new PointF();
    protected int pointer0Id;
    protected int pointer1Id;

    private StrokeCanvas mask;
    private boolean erasing;
    private Paint circlePaint;
    /**
     * Holds only finished strokes; the listener removes or re-adds a stroke on whatever mask is
     * current and does nothing when there is none.
     */
    private final HistoryStack eraserSteps = new HistoryStack();
    private final ItemCommand.ItemListener eraseStepCallback = new ItemCommand.ItemListener() {
        @Override
        public void delete(Stroke item) {
            if (mask != null) {
                mask.removeStroke(item);
            }
        }

        @Override
        public void reAdd(Stroke item) {
            if (mask != null) {
                mask.addStroke(item);
            }
        }
    };

    private final Matrix matrix = new Matrix();
    private final Matrix invertMatrix = new Matrix();

    public FilterOperateView(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        drawer = new BoxDrawer();
    }

    /**
     * Rotates the touch point by the negative box rotation about the box centre, so an
     * axis-aligned bounds test works. Example: a 100x50 box centred at (200,200) and rotated 90
     * degrees maps (200,240) to (240,200), which lies inside left 150 to right 250.
     */
    private boolean isInBoxRegion(float tx, float ty) {
        if (boxPos == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(-boxPos.rotation, boxPos.centerX(), boxPos.centerY());
        float[] points = new float[]{tx, ty};
        matrix.mapPoints(points);
        return (points[0] >= boxPos.left())
                && (points[1] >= boxPos.top())
                && (points[0] <= boxPos.right())
                && (points[1] <= boxPos.bottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Box handles appear only in move mode; in the paint modes the view draws just the eraser
        // preview.
        if (drawer != null && isMoveMode()) {
            drawer.draw(canvas);
        }

        // The preview circle uses the callback's size directly in view pixels, unlike the stroke
        // radius, which is divided by the box scale.
        if (erasing && stickerBoxCallback != null) {
            float radius = stickerBoxCallback.getEraserSize();
            canvas.drawCircle(firstP.x, firstP.y, radius, circlePaint);
        }
    }

    private boolean isMoveMode() {
        return mode == MODE_MOVE;
    }

    private boolean isTouchMove() {
        return touchMode == TOUCH_IN_MOVE;
    }

    private boolean isMultiTouchMove() {
        return touchMode == TOUCH_IN_MULTI_MOVE;
    }

    public void setStickerBoxCallback(StickerBoxCallback stickerBoxCallback) {
        this.stickerBoxCallback = stickerBoxCallback;
    }

    @Override
    public boolean touchDown(MotionEvent event) {
        // Resetting here keeps a mode left from the previous gesture from carrying over.
        touchMode = TOUCH_IN_MOVE;
        pointer0Id = event.getPointerId(0);
        if (boxPos != null && isMoveMode()) {
            float x = event.getX();
            float y = event.getY();
            PointF center = drawer.getCenter();
            //判断是点在缩放按钮处还是在范围内
            if (MathUtils.distance(x, y, center.x, center.y) < (drawer.getRadius() / 2f) * 3) {
                touchMode = TOUCH_IN_SCALE;
                firstP.set(x, y);
                return true;
            }
            if (isInBoxRegion(x, y)) {
                touchMode = TOUCH_IN_BOX;
                firstP.set(x, y);
                return true;
            }
            // Touches that hit neither the handle nor the box fall through to the base class pan.
            return super.touchDown(event);
        } else {
            return super.touchDown(event);
        }
    }

    @Override
    public void touchMoved(MotionEvent event) {
        if (isMoveMode()) {
            if (isTouchMove()) {
                super.touchMoved(event);

                if (stickerBoxCallback != null) {
                    stickerBoxCallback.changeViewPos();
                }
            } else if (touchMode == TOUCH_IN_SCALE) {
                float x = event.getX();
                float y = event.getY();

                // Scale is the ratio of the finger's distances from the box centre, and rotation
                // is the change in its angle about that centre; moving from 100 px to 120 px away
                // gives scale 1.2. firstP is updated after each event, so every report is relative
                // to the previous one.
                float preDistance = MathUtils.distance(boxPos.centerX(), boxPos.centerY(), firstP.x, firstP.y);
                float currentDistance = MathUtils.distance(boxPos.centerX(), boxPos.centerY(), x, y);
                float prevRotation = MathUtils.calcDegree(boxPos.centerX(), boxPos.centerY(), firstP.x, firstP.y);
                float currentRotation = MathUtils.calcDegree(boxPos.centerX(), boxPos.centerY(), x, y);

                if (stickerBoxCallback != null) {
                    stickerBoxCallback.onPosChange(0, 0, (currentDistance / preDistance), (currentRotation - prevRotation));
                }
                firstP.set(x, y);

            } else if (touchMode == TOUCH_IN_BOX) {
                float currentX = event.getX();
                float currentY = event.getY();

                if (stickerBoxCallback != null) {
                    float xOffset = currentX - firstP.x;
                    float yOffset = currentY - firstP.y;
                    // Offsets keep their fractional part, so sub-pixel drags add up across events.
                    stickerBoxCallback.onPosChange(xOffset, yOffset, 1, 0);
                }

                firstP.set(currentX, currentY);
            }
        } else {
            // In the paint modes the stroke starts on the first move rather than on touchDown, so
            // a tap with no movement draws nothing.
            if (boxPos != null) {
                float currentX = event.getX();
                float currentY = event.getY();
                firstP.set(currentX, currentY);
                if (erasing) {
                    float[] points = getPointInSticker(currentX, currentY);
                    mask.extendStroke(points[0], points[1]);
                } else {
                    erasing = true;
                    float[] points = getPointInSticker(currentX, currentY);
                    float radius = stickerBoxCallback.getEraserSize();
                    // Converts the view-space size into mask pixels: size 20 with the box at twice
                    // its initial height gives 20 / 2 * 2 = 20.
                    float drawRadius = radius / getBoxPosScale() * 2;
                    mask.startStroke(points[0], points[1], drawRadius, 0.1f, mode == MODE_ADD);
                    // Refreshed at each stroke start so a changed eraser size also changes the
                    // preview blur.
                    updateEraserPaint();
                }
                invalidate();
            }
        }
    }

    /**
     * A second finger turns a pan into a multi-finger pan, sets up a pinch baseline for a box
     * drag, or ends the current stroke in the paint modes.
     */
    @Override
    public void touchPointerDown(MotionEvent event) {
        pointer0Id = event.getPointerId(0);
        pointer1Id = event.getPointerId(1);

        if (isTouchMove() || isMultiTouchMove()) {
            super.touchPointerDown(event);
            touchMode = TOUCH_IN_MULTI_MOVE;
        }
        if (isMoveMode()) {
            if (touchMode == TOUCH_IN_BOX) {
                float x1 = event.getX(0);
                float y1 = event.getY(0);

                float x2 = event.getX(1);
                float y2 = event.getY(1);

                firstP.set(x1, y1);
                secondP.set(x2, y2);
            }
        } else {
            if (erasing && mask != null) {
                mask.finishStroke();
                erasing = false;
            }
        }
    }

    @Override
    public void touchPointerMoved(MotionEvent event) {
        if (isMultiTouchMove()) {
            super.touchPointerMoved(event);

            if (stickerBoxCallback != null) {
                stickerBoxCallback.changeViewPos();
            }
        } else if (touchMode == TOUCH_IN_BOX) {
            float x1 = event.getX(0);
            float y1 = event.getY(0);

            float x2 = event.getX(1);
            float y2 = event.getY(1);

            // Spread ratio, midpoint shift and change in the angle of the line between the fingers
            // become one onPosChange call; fingers going from 100 to 150 px apart give ratio 1.5.
            float ratio = Vector2D.distance(x1, y1, x2, y2) / Vector2D.distance(firstP.x, firstP.y, secondP.x, secondP.y);

            PointF center = Vector2D.midpoint(x1, y1, x2, y2);
            float offsetX = center.x - (firstP.x + secondP.x) / 2f;
            float offsetY = center.y - (firstP.y + secondP.y) / 2f;
            float degree = (float) Math.toDegrees(MathUtils.calcAngle(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0)));
            float prevDegree = (float) Math.toDegrees(MathUtils.calcAngle(secondP.x - firstP.x, secondP.y - firstP.y));

            firstP.set(x1, y1);
            secondP.set(x2, y2);

            if (stickerBoxCallback != null) {
                stickerBoxCallback.onPosChange(offsetX, offsetY, ratio, degree - prevDegree);
            }
        }
    }

    @Override
    public void touchPointerUp(MotionEvent event) {
        if (isMultiTouchMove()) {
            super.touchPointerUp(event);
        } else if (touchMode == TOUCH_IN_BOX) {
            // When the first finger lifts, the second one takes over its id and position, so a
            // following single-finger box drag continues from where that finger is, without a
            // jump.
            if (event.getPointerId(event.getActionIndex()) == pointer0Id) {
                pointer0Id = pointer1Id;
                firstP.set(secondP.x, secondP.y);
            }
        }
    }

    @Override
    public void touchUp(MotionEvent event) {
        // The base class is told of the lift only for gestures it was handling.
        if (isTouchMove() || isMultiTouchMove()) {
            super.touchUp(event);
        }
        // Ending the stroke here means the next drag starts a new stroke and a new history step.
        if (erasing && mask != null) {
            mask.finishStroke();
            erasing = false;
            invalidate();
        }
    }

    /**
     * Stores the given object itself, not a copy; postInvalidate lets this be called off the UI
     * thread.
     */
    public void updateStickerBox(FilterTransform transform) {
        this.boxPos = transform;
        drawer.setBox(transform);
        postInvalidate();
    }

    /**
     * Needs boxPos already set. It snapshots the box, frees any earlier mask, and creates one
     * sized to the box's width and height truncated to int.
     */
    public void initMask() {
        if (boxPos == null) {
            return;
        }
        this.initBoxPos = new FilterTransform(boxPos);
        if (mask != null) {
            mask.release();
        }
        mask = new AsyncStrokeCanvas((int) boxPos.width, (int) boxPos.height).makeTransparent();
        mask.setListener(new StrokeCanvas.StrokeListener() {
            @Override
            public void onBitmapUpdate(Bitmap bmp) {
                stickerBoxCallback.onErase(bmp);
            }

            @Override
            public void onPathAdded(Stroke stroke, boolean finished) {
                // History is changed only on the main thread, and only once a stroke has finished.
                ThreadUtil.runOnMain(() -> {
                    if (finished) {
                        pushEraseStep(stroke);
                    }
                });
            }
        });
    }

    final void pushEraseStep(Stroke stroke) {
        ItemCommand step = new ItemCommand(stroke, eraseStepCallback);
        eraserSteps.push(step);
    }

    @Override
    public void release() {
        if (mask != null) {
            mask.release();
        }
    }

    public List<Stroke> getCurMaskPath() {
        return mask != null
               ? mask.getStrokes()
               : null;
    }

    public void redrawMask(List<Stroke> strokes) {
        if (mask != null) {
            mask.setStrokes(strokes);
        }
    }

    public boolean canEraserUndo() {
        return eraserSteps.hasPrevious();
    }

    /**
     * Undoes the command at the history cursor before stepping the cursor back; redo steps forward
     * and then executes.
     */
    public void undoEraser() {
        if (eraserSteps.hasPrevious()) {
            Command step = (Command) eraserSteps.peek();
            step.undo();
            eraserSteps.previous();
        }
    }

    public boolean canEraserRedo() {
        return eraserSteps.hasNext();
    }

    public void redoEraser() {
        if (eraserSteps.hasNext()) {
            Command step = (Command) eraserSteps.next();
            step.execute();
        }
    }

    /**
     * The blur is 10% of the eraser size, so size 20 gives blur 2; a size of zero or less clears
     * the filter, since BlurMaskFilter needs a positive radius.
     */
    private void updateEraserPaint() {
        if (circlePaint == null) {
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(0xFFFFFFFF);
            circlePaint.setStyle(Paint.Style.FILL);
        }
        float radius = stickerBoxCallback.getEraserSize();
        if (radius > 0) {
            circlePaint.setMaskFilter(new BlurMaskFilter(radius * 0.1f, BlurMaskFilter.Blur.NORMAL));
        } else {
            circlePaint.setMaskFilter(null);
        }
    }

    /**
     * Uses only the height ratio, matching the uniform scale that getPointInSticker applies.
     */
    private float getBoxPosScale() {
        return boxPos.height / initBoxPos.height;
    }

    /**
     * Builds the transform from the initial box to the current one (move by the change in centre,
     * scale by the height ratio, rotate, both about the current centre), inverts it to map the
     * touch point back into the initial box, then subtracts that box's top-left. Example: initial
     * box at left 100, top 100, 200x100, and current box at the same centre but twice the height;
     * (300,150) maps back to (250,150), giving (150,50).
     */
    private float[] getPointInSticker(float x, float y) {
        matrix.reset();
        matrix.postTranslate(
                boxPos.centerX() - initBoxPos.centerX(),
                boxPos.centerY() - initBoxPos.centerY());
        matrix.postScale(
                boxPos.height / initBoxPos.height,
                boxPos.height / initBoxPos.height,
                boxPos.centerX(),
                boxPos.centerY());
        matrix.postRotate(
                boxPos.rotation,
                boxPos.centerX(),
                boxPos.centerY());

        float[] tmp = {x, y};
        matrix.invert(invertMatrix);
        invertMatrix.mapPoints(tmp);
        // 映射到 x：[0, Width]，y：[0, Height]
        tmp[0] -= initBoxPos.left();
        tmp[1] -= initBoxPos.top();
        return tmp;
    }

    /**
     * onPosChange gets per-event deltas: offsets in view pixels, a scale factor to multiply by,
     * and a rotation change in degrees; onErase receives the mask bitmap whenever it updates.
     */
    public interface StickerBoxCallback {
        void changeViewPos();

        void onPosChange(float offsetX, float offsetY, float scale, float degree);

        void onErase(Bitmap bmp);

        float getEraserSize();
    }
}
