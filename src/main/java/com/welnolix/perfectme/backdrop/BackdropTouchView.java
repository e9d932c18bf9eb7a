/*
 * Two gestures are handled over the image shown in a GL view, chosen by mode. In 5441 one or two
 * fingers translate, scale and rotate a four-corner quad. In 5442 and 5443 one finger paints
 * strokes into a mask canvas while a magnifier circle is drawn. Screen points pass through the
 * inverse of the callback matrix and the letterbox offset into image space, and then through the
 * inverse of the quad transform into mask space. Corners go to the callback normalized to -1..1,
 * and each finished move or saved stroke is pushed to HistoryManager. init must run before any
 * touch, and the mask editor stays null until the render thread has built it.
 */
package com.welnolix.perfectme.backdrop;

import undo.ItemCommand;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import app.drawing2.AsyncStrokeCanvas;
import app.drawing2.Stroke;
import app.drawing2.StrokeCanvas;
import app.util6.DebugViewHelper;
import app.util7.DensityUtil;
import app.util6.GeometryUtils;
import app.util6.ThreadUtil;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.backdrop.history.FloatArrayAction;
import com.welnolix.perfectme.backdrop.history.HistoryAction;
import com.welnolix.perfectme.backdrop.history.HistoryManager;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.view.gltouch.GLBaseTouchView;

public class BackdropTouchView extends GLBaseTouchView {
    public interface MaskCallback {
        void onHistoryChanged();

        void onMaskUpdated();

        void onErase(Bitmap bitmap);

        void setCorners(float[] corners);

        Matrix getMatrix();
        float getRadius();
        float getFeather();
        float getZoom();
    }

    /**
     * Pixels a finger must travel from its down point before a stroke starts, so a tap in a paint
     * mode draws nothing.
     */
    private static final int touchSlop = ViewConfiguration.get(MyApplication.appContext).getScaledTouchSlop();
    /**
     * Shared buffer that toImageCoords and toMoveCoords return; a caller must read it before the
     * next conversion overwrites it.
     */
    private final float[] tmpPoint = new float[2];
    /**
     * Raw screen position of the down event, used only for the slop distance test.
     */
    private final float[] touchDownPoint = new float[2];
    /**
     * Previous single-finger point in image space; each move step translates the quad by the
     * difference from it.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Letterbox offset of the fitted image inside the view, set in init and subtracted in
     * toImageCoords.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Size of the image fitted into the view, in view pixels; the mask canvas is created with this
     * size, and the untransformed quad is 0..imageWidth by 0..imageHeight.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * True once a stroke has actually started; it is only set while maskEditor is non-null.
     */
    private boolean magnifying;
    private BackdropTouchView.MaskCallback callback;
    private StrokeCanvas maskEditor;
    /**
     * Auto mask that arrived before the render thread created maskEditor; init applies it and then
     * clears it.
     */
    private Bitmap pendingAutoMask;
    private Paint magnifierPaint;
    private float magnifierRadius;

    private boolean moving;
    /**
     * Four x,y pairs in image space in the order top-left, top-right, bottom-left, bottom-right,
     * as init lays them out; matrices map it in place.
     */
    private float[] corners = new float[8];
    // 5441: 移动; 5442 / 5443: 涂抹蒙版
    private int mode = 5441;
    /**
     * Snapshot taken at touch down; it becomes the before-state of the history action when the
     * move ends.
     */
    private float[] cornersBackup = new float[8];

    private Matrix inverseMatrix = new Matrix(); // 反向矩阵, 用来快速计算点击的坐标位置
    /**
     * Scratch matrix, reset before each use: it holds either the step transform applied to corners
     * or the top-edge mapping built in getMoveInvertMatrix.
     */
    private Matrix moveMatrix;
    /**
     * Reused output of syncCornersToNative, handed to callback.setCorners.
     */
    private final float[] cornerNorm = new float[8];
    /**
     * Two point pairs, (0,0) and (imageWidth,0) mapped to the quad's top edge, for setPolyToPoly.
     */
    private final float[] moveSrc = new float[4];
    private final float[] moveDst = new float[4];
    private Matrix moveInvertMatrix;

    private final PointF midPoint = new PointF();
    private final PointF lastMidPoint = new PointF();
    /**
     * Finger distance at the last pinch step and the divisor of the next scale ratio;
     * startTwoFingerGesture reseeds it.
     */
    private float lastDistance = 1;

    private float lastAngle = 0;

    /**
     * Down landed on the image in a paint mode; the stroke waits until the finger passes
     * touchSlop.
     */
    private boolean magnifierArmed = false;

    /**
     * Pointers being followed during a move gesture; INVALID_POINTER_ID marks an empty slot.
     */
    private int primaryPointerId = MotionEvent.INVALID_POINTER_ID;
    private int secondaryPointerId = MotionEvent.INVALID_POINTER_ID;

    public BackdropTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets up a new gesture and always returns true. The down point is hit-tested against the quad
     * in mask space, so a transformed quad is hit where it is drawn. A hit arms painting or moving
     * according to mode and clears touchEnabled; a miss leaves both flags false.
     */
    @Override
    protected boolean onTouchDown(float tx, float ty) {
        super.onTouchDown(tx, ty);
        // xy is the shared tmpPoint, so both values are copied out before toMoveCoords below
        // reuses it.
        float[] xy = toImageCoords(tx, ty);
        lastTouchX = xy[0];
        lastTouchY = xy[1];
        touchDownPoint[0] = tx;
        touchDownPoint[1] = ty;
        // Cloned because corners is later mapped in place, which would otherwise change the
        // snapshot too.
        cornersBackup = corners.clone();
        magnifying = false;
        magnifierArmed = false;
        moving = false;
        touchEnabled = true;

        // Example: with the quad shifted by (10,20), the image point (15,25) maps back to (5,5)
        // and counts as inside.
        float[] moveCoords = toMoveCoords(tx, ty);
        if (isInsideImage(moveCoords[0], moveCoords[1])) {
            switch (mode) {
                case 5442:
                case 5443:
                    touchEnabled = false;
                    magnifierArmed = true;
                    break;
                case 5441:
                    touchEnabled = false;
                    moving = true;
                    break;
            }
        }
        return true;
    }

    /**
     * Runs one of three branches. A move translates the quad by the image-space delta since the
     * last event. An active stroke is extended in mask space. An armed touch starts the stroke
     * once it has travelled touchSlop from the down point.
     */
    @Override
    protected void onTouchMove(float tx, float ty) {
        super.onTouchMove(tx, ty);
        if (moving) {
            float[] imgCoords = toImageCoords(tx, ty);
            float dx = imgCoords[0] - lastTouchX;
            float dy = imgCoords[1] - lastTouchY;
            moveMatrix.reset();
            moveMatrix.postTranslate(dx, dy);
            moveMatrix.mapPoints(corners);
            syncCornersToNative();
            lastTouchX = imgCoords[0];
            lastTouchY = imgCoords[1];
        } else if (magnifying && maskEditor != null) {
            float[] coords = toMoveCoords(tx, ty);
            maskEditor.extendStroke(coords[0], coords[1]);
            baseSurface.setMagnifierParams(getParams());
            invalidate();
        } else if (magnifierArmed && maskEditor != null) {
            float dist = GeometryUtils.distance4(touchDownPoint[0], touchDownPoint[1], tx, ty);
            if (dist >= touchSlop) {
                magnifying = true;
                updateMagnifierBlur();
                float[] start = toMoveCoords(tx, ty);
                float edgeDst = getScale();
                // Brush radius is divided by the total screen-per-mask-pixel scale, so the brush
                // keeps its on-screen size. Example: radius 40, zoom 2 and a quad edge twice the
                // image width give scale 4, so the radius in mask pixels is 10.
                float targetRadius = callback.getRadius() / edgeDst;
                float targetFeather = callback.getFeather();
                // The final flag is true only in mode 5443, so the two paint modes differ only in
                // what the mask editor does with it.
                maskEditor.startStroke(start[0], start[1], targetRadius, targetFeather, mode == 5443);
                baseSurface.setDrawMagnifier(true);
                baseSurface.setMagnifierParams(getParams());
                invalidate();
            }
        }
    }

    /**
     * Any stroke in progress is closed first. During a move the event is treated as a pointer
     * change and false is returned without calling the base class. maskEditor needs no null check
     * here because magnifying is only set when it exists.
     */
    @Override
    protected boolean onTouchReset(MotionEvent e) {
        if (magnifying) {
            magnifying = false;
            baseSurface.setDrawMagnifier(false);
            maskEditor.finishStroke();
            invalidate();
        }
        if (moving) {
            handlePointerChange(e);
            return false;
        }
        return super.onTouchReset(e);
    }

    /**
     * Pinch applies only in move mode and only after the down hit the quad. Translation is the
     * midpoint delta, followed by scaling and rotation about the new midpoint, all in image space.
     */
    @Override
    protected void onTwoFingerMove(MotionEvent e) {
        if (mode == 5443 || mode == 5442) {
            return;
        }
        if (!moving) {
            return;
        }
        super.onTwoFingerMove(e);

        float distance = getPinchDistance(e);
        float angle = getPinchAngle(e);

        PointF mid = getMidPoint(e);
        // The midpoint is converted to image space because corners, and lastMidPoint as set by
        // startTwoFingerGesture, live there.
        float[] xy = toImageCoords(mid.x, mid.y);
        mid.set(xy[0], xy[1]);

        float scale = distance / lastDistance;

        float dx = mid.x - lastMidPoint.x;
        float dy = mid.y - lastMidPoint.y;

        float minEdgeDst = 50;
        float currentEdgeDst = GeometryUtils.distance4(corners[0], corners[1], corners[2], corners[3]);
        // Keeps the top edge at 50 pixels or more. Example: edge 100 and fingers moving from 200
        // to 80 apart give 0.4, which is raised to 0.5, so the edge ends at 50.
        scale = Math.max(scale, minEdgeDst / currentEdgeDst);

        // The change in finger angle from the previous event, turned into degrees as postRotate
        // expects.
        float rotate = (float) Math.toDegrees(angle - lastAngle);

        moveMatrix.reset();
        moveMatrix.postTranslate(dx, dy);
        moveMatrix.postScale(scale, scale, mid.x, mid.y);
        moveMatrix.postRotate(rotate, mid.x, mid.y);
        moveMatrix.mapPoints(corners);

        // Stored so that the next event applies only the increment since this one.
        lastDistance = distance;
        lastAngle = angle;
        lastMidPoint.set(mid);
        syncCornersToNative();
    }

    /**
     * While moving, an extra finger going down reseeds pointer tracking and is consumed; otherwise
     * the base class handles it.
     */
    @Override
    protected boolean onTouchDown(MotionEvent e) {
        if (moving) {
            handlePointerChange(e);
            return false;
        }
        return super.onTouchDown(e);
    }

    /**
     * A move gesture clears pointer tracking and records one history action from the down snapshot
     * to the current corners. A paint gesture closes its stroke. All gesture flags are then reset
     * and the magnifier is hidden.
     */
    @Override
    protected void onTouchRelease(float ex, float ey) {
        super.onTouchRelease(ex, ey);
        if (moving) {
            resetPointers();
            recordCornersChange();
        } else if (magnifying && maskEditor != null) {
            maskEditor.finishStroke();
        }
        baseSurface.setDrawMagnifier(false);
        magnifying = false;
        magnifierArmed = false;
        moving = false;
        touchEnabled = true;
        invalidate();
    }

    /**
     * Frees the mask editor, if the render thread has created it.
     */
    public void release() {
        if (maskEditor != null) {
            maskEditor.release();
        }
    }

    /**
     * Draws only while a stroke is active. An offscreen layer holds the brush circle at the touch
     * point and the magnifier circle, both with the blurred paint, before the layer is composited
     * back.
     */
    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (!magnifying || callback == null) {
            return;
        }
        int count = c.saveLayer(0, 0, getWidth(), getHeight(), null);
        c.drawCircle(touchX, touchY, magnifierRadius, magnifierPaint);
        drawMagnifier(c);
        c.restoreToCount(count);
    }

    /**
     * Reseeds tracking when the pointer that changed is one being followed, or when a slot is
     * free. A third finger going down while two are followed is ignored.
     */
    private void handlePointerChange(MotionEvent e) {
        int changedPointerId = e.getPointerId(e.getActionIndex());
        if (changedPointerId == primaryPointerId ||
                changedPointerId == secondaryPointerId ||
                primaryPointerId == MotionEvent.INVALID_POINTER_ID ||
                secondaryPointerId == MotionEvent.INVALID_POINTER_ID) {
            startPointers(e);
        }
    }

    private float getPinchAngle(MotionEvent e) {
        return GeometryUtils.angleOf(e.getX(0), e.getY(0), e.getX(1), e.getY(1));
    }

    private PointF getMidPoint(MotionEvent e) {
        float x1 = e.getX(0), y1 = e.getY(0);
        float x2 = e.getX(1), y2 = e.getY(1);
        // Each coordinate is halved before adding; the result is the shared midPoint field, which
        // the caller reuses.
        midPoint.set(x1 / 2 + x2 / 2, y1 / 2 + y2 / 2);
        return midPoint;
    }

    private float getPinchDistance(MotionEvent e) {
        return GeometryUtils.distance4(e.getX(0), e.getY(0), e.getX(1), e.getY(1));
    }

    /**
     * Pointer index 0 becomes primary and index 1 secondary. With two fingers the pinch baseline
     * is reset, so the next pinch step starts at scale 1 and rotation 0 rather than jumping.
     */
    private void startPointers(MotionEvent e) {
        primaryPointerId = e.getPointerId(0);
        if (e.getPointerCount() > 1) {
            secondaryPointerId = e.getPointerId(1);
            startTwoFingerGesture(e);
        } else {
            secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
        }
    }

    private void startTwoFingerGesture(MotionEvent e) {
        lastDistance = getPinchDistance(e);
        lastAngle = getPinchAngle(e);
        // The screen midpoint is read first and then converted in place to image space, the space
        // onTwoFingerMove compares against.
        lastMidPoint.set(getMidPoint(e));
        PointF lm = lastMidPoint;
        float[] xy = toImageCoords(lm.x, lm.y);
        lastMidPoint.set(xy[0], xy[1]);
        twoFingerTouch = true;
    }

    private void resetPointers() {
        primaryPointerId = MotionEvent.INVALID_POINTER_ID;
        secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
        twoFingerTouch = false;
    }


    /**
     * Brush circle radius is half the callback radius, and the blur is radius times feather.
     * Example: radius 40 and feather 0.5 give a circle of 20 and a blur of 10. No filter is set
     * when zoomScale or feather is not positive, since BlurMaskFilter requires a positive radius.
     */
    private void updateMagnifierBlur() {
        magnifierRadius = callback.getRadius() / 2f;
        float feather = callback.getFeather();
        if (zoomScale <= 0f || feather <= 0f) {
            magnifierPaint.setMaskFilter(null);
        } else {
            magnifierPaint.setMaskFilter(new BlurMaskFilter(magnifierRadius * feather, BlurMaskFilter.Blur.NORMAL));
        }
    }

    /**
     * The magnifier circle is 1.2 times the brush circle, for example 24 for a callback radius of
     * 40, drawn at the base class's magnifier position.
     */
    private void drawMagnifier(Canvas c) {
        if (!showMagnifier) {
            return;
        }
        float magnifierRadius = callback.getRadius() / 2f * 1.2f;
        PointF pos = getMagnifierPos();
        c.drawCircle(pos.x, pos.y, magnifierRadius, magnifierPaint);
    }

    /**
     * Undoes the display matrix, then removes the letterbox offset, giving a point relative to the
     * fitted image's top-left.
     */
    private float[] toImageCoords(float tx, float ty) {
        tmpPoint[0] = tx;
        tmpPoint[1] = ty;
        callback.getMatrix().invert(inverseMatrix);
        inverseMatrix.mapPoints(tmpPoint);
        tmpPoint[0] -= offsetX;
        tmpPoint[1] -= offsetY;
        return tmpPoint;
    }

    /**
     * Also undoes the quad transform, so the result indexes the mask canvas as if the quad had
     * never moved.
     */
    private float[] toMoveCoords(float tx, float ty) {
        float[] out = toImageCoords(tx, ty);
        Matrix invert = getMoveInvertMatrix();
        invert.mapPoints(out);
        return out;
    }

    /**
     * Bounds are inclusive on all four sides.
     */
    private boolean isInsideImage(float x, float y) {
        return x >= 0 && x <= imageWidth && y >= 0 && y <= imageHeight;
    }

    /**
     * Each x is normalized by the width and each y by the height, so the full fitted rectangle
     * becomes -1..1 on both axes; points outside the image fall beyond that range.
     */
    private void syncCornersToNative() {
        float w = imageWidth;
        float h = imageHeight;
        cornerNorm[0] = normalize(corners[0], w);
        cornerNorm[1] = normalize(corners[1], h);
        cornerNorm[2] = normalize(corners[2], w);
        cornerNorm[3] = normalize(corners[3], h);
        cornerNorm[4] = normalize(corners[4], w);
        cornerNorm[5] = normalize(corners[5], h);
        cornerNorm[6] = normalize(corners[6], w);
        cornerNorm[7] = normalize(corners[7], h);
        callback.setCorners(cornerNorm);
    }

    /**
     * Example for dim 800: 0 becomes -1, 400 becomes 0 and 800 becomes 1. A dim of 0 gives an
     * infinite or NaN result under float rules.
     */
    private float normalize(float v, float dim) {
        float half = dim / 2;
        return (v - half) / half;
    }


    /**
     * Two point pairs give setPolyToPoly a translate, rotate and uniform-scale mapping from the
     * image's top edge to the quad's top edge. Moves apply only those three transforms, so this
     * single edge defines the whole quad. The mapping overwrites moveMatrix, which every other
     * user resets first.
     */
    private Matrix getMoveInvertMatrix() {
        moveMatrix.reset();
        moveSrc[0] = 0;
        moveSrc[1] = 0;
        moveSrc[2] = imageWidth;
        moveSrc[3] = 0;
        moveDst[0] = corners[0];
        moveDst[1] = corners[1];
        moveDst[2] = corners[2];
        moveDst[3] = corners[3];
        moveMatrix.setPolyToPoly(moveSrc, 0, moveDst, 0, moveSrc.length / 2);
        moveMatrix.invert(moveInvertMatrix);
        return moveInvertMatrix;
    }

    /**
     * Screen pixels per mask pixel: the view zoom times the ratio of the quad's top edge to the
     * image width.
     */
    private float getScale() {
        float viewZoom = callback.getZoom();
        float imgSize = imageWidth;
        float moveEdgeDst = GeometryUtils.distance4(corners[0], corners[1], corners[2], corners[3]);
        return viewZoom * (moveEdgeDst / imgSize);
    }

    /**
     * Strokes and moves go into the screen's history, where GLBackdropActivity keeps its own steps
     * written as their inverse: an action's undo() applies the step, its redo() takes it back.
     */
    final void recordPathAdded(Stroke stroke) {
        // The command's execute and undo calls reach operationListener, which adds or removes the
        // stroke on maskEditor.
        HistoryManager m = HistoryManager.getInstance();
        ItemCommand command = new ItemCommand(stroke, operationListener);
        m.addAction(new HistoryAction() {
            @Override
            public void undo() {
                command.execute();
            }

            @Override
            public void redo() {
                command.undo();
            }
        });
    }

    /**
     * Adds or removes a stroke on the mask editor during history steps and tells the callback. It
     * does nothing while maskEditor is still null.
     */
    private final ItemCommand.ItemListener operationListener = new ItemCommand.ItemListener() {
        @Override
        public void reAdd(Stroke item) {
            if (maskEditor != null) {
                maskEditor.addStroke(item);
                callback.onHistoryChanged();
            }
        }

        @Override
        public void delete(Stroke item) {
            if (maskEditor != null) {
                maskEditor.removeStroke(item);
                callback.onHistoryChanged();
            }
        }
    };

    /**
     * Applied by FloatArrayAction with one of its two stored arrays; the array is cloned so later
     * in-place mapping of corners cannot alter the stored history copy.
     */
    private final FloatArrayAction.FloatArrayCallback cornersListener = newCorners -> {
        corners = newCorners.clone();
        syncCornersToNative();
        callback.onMaskUpdated();
    };

    public boolean hasMaskPaths() {
        return maskEditor != null && maskEditor.getStrokes().size() > 0;
    }

    /**
     * Must run before any touch, since every coordinate conversion uses the callback. The current
     * bitmap is fitted into the view by aspect ratio. Example: a 1000x500 image in a 1080x1500
     * view has ratio 2, which is at least 0.72, so it is fitted to 1080x540 with offsetY 480.
     * Corners are reset to that rectangle and the mask editor is built on the render thread.
     */
    public void init(BackdropTouchView.MaskCallback maskCallback) {
        callback = maskCallback;
        twoFingerTouch = false;
        moveMatrix = new Matrix();
        moveMatrix.reset();
        moveInvertMatrix = new Matrix();
        moveInvertMatrix.reset();
        setMode(5441);
        int w = EditHistory.getInstance().getCurrentBitmap().getWidth();
        int h = EditHistory.getInstance().getCurrentBitmap().getHeight();
        float imgRatio = 1f * w / h;
        int imgW, imgH;
        int viewW = getWidth();
        int viewH = getHeight();
        // Before layout the width is 0, so the screen width and the screen height less 230dp are
        // used instead.
        if (viewW == 0) {
            viewW = DebugViewHelper.getScreenWidth();
            viewH = DebugViewHelper.getScreenHeight() - DensityUtil.dp2px(230.0F);
        }
        float viewRatio = 1f * viewW / viewH;
        if (imgRatio >= viewRatio) {
            imgW = viewW;
            imgH = (int) (viewW / imgRatio);
        } else {
            imgW = (int) (viewH * imgRatio);
            imgH = viewH;
        }
        imageWidth = imgW;
        imageHeight = imgH;
        corners = new float[]{
                0, 0, // 左上
                imgW, 0, // 右上
                0, imgH, // 左下
                imgW, imgH // 右下
        };
        offsetX = (viewW - imageWidth) / 2;
        offsetY = (viewH - imageHeight) / 2;
        magnifierPaint = new Paint();
        magnifierPaint.setColor(0xFFFFFFFF);
        magnifierPaint.setAntiAlias(true);
        magnifierPaint.setStyle(Paint.Style.FILL);
        baseSurface.postToRenderThread(() -> {
            // Sized to the fitted image, so mask-space points from toMoveCoords index its pixels
            // directly.
            maskEditor = new AsyncStrokeCanvas(imageWidth, imageHeight);
            maskEditor.setListener(new StrokeCanvas.StrokeListener() {
                @Override
                public void onBitmapUpdate(Bitmap bitmap) {
                    maskCallback.onErase(bitmap);
                }

                // 切换到主线程记录历史
                @Override
                public void onPathAdded(Stroke stroke, boolean shouldSave) {
                    // History is recorded on the main thread, and only for strokes flagged to be
                    // saved.
                    ThreadUtil.runOnMain(() -> {
                        if (shouldSave) {
                            recordPathAdded(stroke);
                        }
                    });
                }
            });
            if (pendingAutoMask != null) {
                maskEditor.setBaseBitmap(pendingAutoMask);
                pendingAutoMask = null;
            }
            // Sends the initial full-rectangle corners, which normalize to -1 and 1.
            syncCornersToNative();
        });
    }

    /**
     * Before the editor exists the bitmap is only stored, and a later call replaces an earlier
     * one.
     */
    public void setAutoMask(Bitmap bitmap) {
        if (maskEditor == null) {
            pendingAutoMask = bitmap;
            return;
        }
        maskEditor.setBaseBitmap(bitmap);
    }

    private void recordCornersChange() {
        // Before-state is the snapshot from touch down and after-state is the current corners;
        // both are cloned because corners is mapped in place.
        FloatArrayAction moveCommand = new FloatArrayAction(cornersBackup.clone(), corners.clone(), cornersListener);
        HistoryManager.getInstance().addAction(moveCommand);
    }

    /**
     * Takes effect at the next touch down, which reads mode to arm moving or painting.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
