/*
 * Draws a manual face-slimming overlay and reports whether a one-finger drag acts on the face. It
 * draws a dotted oval around the face and, during a drag, a start marker, an end marker and an
 * arrow. setFaceInfo supplies normalised face bounds, which are mapped to view pixels through the
 * image bounds from operateHelper. On touchUp, checkEffect shortens the drag to the face width and
 * splits the view into two triangles along it. It intersects each triangle with the oval and tells
 * the listener whether both intersections have area. onDraw must build ovalPath before touchUp,
 * because checkEffect does nothing while that path is empty.
 */
package com.welnolix.video.view.operate.specific;

import app.util6.GeometryUtils;
import static com.welnolix.perfectme.util.BitmapUtils.isBitmapValid;
import static com.welnolix.perfectme.util.BitmapUtils.recycleBitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;
import app.util7.DensityUtil;
import app.util6.ThreadUtil;

public class ManualSlimFaceControlView extends BasicsControlView {

    private OnSlimFaceOperateListener listener;

    /**
     * Brush radius in view pixels; checkEffect divides it by the current scale and floors it at 1.
     */
    private float radius;
    private Paint paint, ovalPaint;
    private Bitmap toBitmap, fromBitmap;
    private PointF fromPoint, toPoint;
    private PointF topPoint, bottomPoint;
    private PointF drawEndPoint;
    /**
     * Normalised face box read at indices 0 (left) and 2 (right); only its width is used, to cap
     * the drag length.
     */
    private float[] originFaceRect;
    private RectF dstFaceRectF = new RectF();
    /**
     * Normalised bounding box of the face points; the (-1,-1,-1,-1) start value has zero width, so
     * isEmpty() is true and nothing is drawn until setFaceInfo.
     */
    private RectF faceRect;
    private Rect fromSrcRect = new Rect(), toSrcRect = new Rect();
    private RectF destRectF = new RectF();
    /**
     * True only during a one-finger drag that began while a face was present and both canDrawPoint
     * and canDrawCircle were set.
     */
    private boolean drawPoint = false;
    private boolean canDrawPoint = true;
    private boolean canDrawCircle = true;
    private boolean adjustRadius = false;

    private Path ovalPath = new Path();
    private Path line1Path = new Path();
    private Path line2Path = new Path();
    private Path trianglePath = new Path();
    /**
     * Hold the intersections of the face oval with the two triangles built along the drag; each is
     * non-empty only when its triangle overlaps the oval.
     */
    private Path result1Path = new Path();
    private Path result2Path = new Path();

    public ManualSlimFaceControlView(@NonNull Context context) {
        this(context, null);
    }

    public ManualSlimFaceControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        faceRect = new RectF(-1, -1, -1, -1);

        paint = new Paint();
        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setStrokeWidth(DensityUtil.dpToPx(1));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        ovalPaint = new Paint(paint);
        Path path = new Path();
        path.addOval(new RectF(0, 0, DensityUtil.dpToPx(3), DensityUtil.dpToPx(3)), Path.Direction.CW);
        // Stamps a 3dp circle every 6dp along the outline, so the oval is drawn as a dotted line.
        ovalPaint.setPathEffect(new PathDashPathEffect(path, DensityUtil.dpToPx(6), 0, PathDashPathEffect.Style.TRANSLATE));

        fromPoint = new PointF(-1, -1);
        toPoint = new PointF(-1, -1);
        drawEndPoint = new PointF(-1, -1);
        topPoint = new PointF(-1, -1);
        bottomPoint = new PointF(-1, -1);
        // Decodes the marker bitmaps and turns circle and point drawing on.
        reset(true);
    }

    private RectF transformRectF = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        // While the radius is being adjusted, previews the brush by drawing the start bitmap in a
        // 2*radius square at the view centre; a task 500 ms later clears the flag and redraws, and
        // each frame drawn in this state posts another such task.
        if (adjustRadius && isBitmapValid(fromBitmap)) {
            destRectF.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
            canvas.drawBitmap(fromBitmap, fromSrcRect, destRectF, paint);
            ThreadUtil.postDelayed(() -> {
                adjustRadius = false;
                invalidate();
            }, 500);
        }
        // ovalPath is rebuilt on every frame, so it always matches the latest face position and
        // zoom, which is what checkEffect tests against.
        ovalPath.reset();
        trianglePath.reset();
        if (faceRect.isEmpty()) return;
        // The oval and arrow are hidden during two-finger gestures.
        if (canDrawCircle && !isTwoFinger) {
            if (operateHelper == null) {
                return;
            }
            // Refreshes the image bounds before updateDstRectF and the getLocation methods read
            // them.
            operateHelper.getBounds(transformRectF);
            updateDstRectF();
            ovalPath.addOval(dstFaceRectF, Path.Direction.CW);
            canvas.drawPath(ovalPath, ovalPaint);
            if (!drawPoint) {
                return;
            }
            // The start marker's box is sized from toBitmap but filled with fromBitmap.
            if (fromPoint.x > 0 && fromPoint.y > 0 && isBitmapValid(fromBitmap) && isBitmapValid(toBitmap)) {
                destRectF.set(fromPoint.x - toBitmap.getWidth() / 2f, fromPoint.y - toBitmap.getHeight() / 2f,
                        fromPoint.x + toBitmap.getWidth() / 2f, fromPoint.y + toBitmap.getHeight() / 2f);
                canvas.drawBitmap(fromBitmap, fromSrcRect, destRectF, paint);
            }
            // The arrow appears only after the finger has moved more than 3dp from the start.
            if (toPoint.x > 0 && toPoint.y > 0 && GeometryUtils.distance(fromPoint, toPoint) > DensityUtil.dpToPx(3)
                    && isBitmapValid(toBitmap)) {
                destRectF.set(toPoint.x - toBitmap.getWidth() / 2f, toPoint.y - toBitmap.getHeight() / 2f,
                        toPoint.x + toBitmap.getWidth() / 2f, toPoint.y + toBitmap.getHeight() / 2f);
                canvas.drawBitmap(toBitmap, toSrcRect, destRectF, paint);
                // With 1px per dp, a drag from (0,0) to (100,0) gives topPoint (90,0) and
                // drawEndPoint (93,0); the line runs from (0,0) to (93,0) and the triangle has
                // corners (90,0), (93,-2.5) and (93,2.5).
                calCropLinePoint(fromPoint, toPoint, topPoint, DensityUtil.dpToPx(10));
                trianglePath.reset();
                trianglePath.moveTo(topPoint.x, topPoint.y);
                calCropLinePoint(fromPoint, toPoint, drawEndPoint, DensityUtil.dpToPx(7));
                canvas.drawLine(fromPoint.x, fromPoint.y, drawEndPoint.x, drawEndPoint.y, paint);
                // atan2 returns radians, which is what Math.sin and Math.cos in
                // calBottomCornerPoint take.
                float degrees = (float) Math.atan2(toPoint.y - fromPoint.y, toPoint.x - fromPoint.x);
                calBottomCornerPoint(drawEndPoint, bottomPoint, DensityUtil.dpToPx(2.5f), degrees);
                trianglePath.lineTo(bottomPoint.x, bottomPoint.y);
                calBottomCornerPoint(drawEndPoint, bottomPoint, -DensityUtil.dpToPx(2.5f), degrees);
                trianglePath.lineTo(bottomPoint.x, bottomPoint.y);
                trianglePath.close();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(trianglePath, paint);
            }
        }
    }

    public void onSpringBack() {
        invalidate();
    }

    /**
     * Maps the normalised faceRect into view pixels and clamps it to the image bounds, so the oval
     * never reaches outside the displayed image.
     */
    private void updateDstRectF() {
        float left = getLocationX(faceRect.left);
        float top = getLocationY(faceRect.top);
        float right = getLocationX(faceRect.right);
        float bottom = getLocationY(faceRect.bottom);
        top = Math.max(transformRectF.top, top);
        bottom = Math.min(transformRectF.bottom, bottom);
        left = Math.max(transformRectF.left, left);
        right = Math.min(transformRectF.right, right);
        dstFaceRectF.left = left;
        dstFaceRectF.top = top;
        dstFaceRectF.right = right;
        dstFaceRectF.bottom = bottom;
    }

    public boolean canDrawCircle() {
        return canDrawCircle;
    }

    /**
     * 判断拖动操作是否作用于人脸并回调结果
     */
    public void checkEffect() {
        // Acts only after a drag that started on a face, and only if onDraw built an oval for the
        // current frame.
        if (operateHelper == null || originFaceRect == null) return;
        if (!drawPoint) return;
        if (ovalPath.isEmpty()) return;
        operateHelper.getBounds(transformRectF);
        float scale = getCurrentScale();
        // Converts view points to image pixels by subtracting the image's top-left corner and
        // dividing by scale; for example, left 100, scale 2 and x 300 give 100.
        PointF fromPoint = new PointF((this.fromPoint.x - transformRectF.left) / scale, (this.fromPoint.y - transformRectF.top) / scale);
        PointF toPoint = new PointF((this.toPoint.x - transformRectF.left) / scale, (this.toPoint.y - transformRectF.top) / scale);
        float radius = Math.max(this.radius / scale, 1.0f);
        float faceWidth = getLocationX(originFaceRect[2]) - getLocationX(originFaceRect[0]);
        PointF end = this.toPoint;
        float distance = GeometryUtils.distance(this.fromPoint, this.toPoint);
        // A drag longer than the face is shortened along its own line to exactly faceWidth; for
        // example, distance 300 and width 150 give a lerp factor of 0.5. Only the triangle test
        // uses the shortened end; the listener gets the full points.
        if (distance > faceWidth) {
            end = GeometryUtils.lerpPoint(this.fromPoint, this.toPoint, faceWidth / distance);
        }
        // Screen y grows downward, so h is positive when the end is above the start; w/h >= 0
        // means the drag runs up-right or down-left. A horizontal drag (h == 0) takes the left-top
        // test, which avoids dividing by zero.
        float w = end.x - this.fromPoint.x;
        float h = this.fromPoint.y - end.y;
        if (h != 0) {
            if (w / h >= 0) {
                checkStartFromLeftTop(this.fromPoint, end, radius, fromPoint, toPoint);
            } else {
                checkStartFromRightTop(this.fromPoint, end, radius, fromPoint, toPoint);
            }
        } else {
            checkStartFromLeftTop(this.fromPoint, end, radius, fromPoint, toPoint);
        }
        // Clearing the paths makes a second call without a redraw return early.
        ovalPath.reset();
        line1Path.reset();
        line2Path.reset();
    }

    /**
     * 从左上角到右下角
     *
     * @param fromPoint 起始点坐标
     * @param toPoint   结束点坐标
     */
    private void checkStartFromLeftTop(PointF fromPoint, PointF toPoint, float radius, PointF fromPointScale, PointF toPointScale) {
        // If both triangles overlap the oval, the result is true. If neither does, the other split
        // is tried and its result is reported. If only one does, the result is false.
        buildLeftTopToRightBottom(fromPoint, toPoint);
        if (!result1Path.isEmpty() && !result2Path.isEmpty()) {
            if (listener != null) {
                listener.onOperateDone(true, radius, fromPointScale, toPointScale);
            }
        } else if (result1Path.isEmpty() && result2Path.isEmpty()) {
            buildRightTopToLeftBottom(fromPoint, toPoint);
            if (listener != null) {
                listener.onOperateDone((!result1Path.isEmpty() && !result2Path.isEmpty()), radius, fromPointScale, toPointScale);
            }
        } else {
            if (listener != null) {
                listener.onOperateDone(false, radius, fromPointScale, toPointScale);
            }
        }
    }

    /**
     * 从右上角到左下角
     *
     * @param fromPoint 起始点坐标
     * @param toPoint   结束点坐标
     */
    private void checkStartFromRightTop(PointF fromPoint, PointF toPoint, float radius, PointF fromPointScale, PointF toPointScale) {
        buildRightTopToLeftBottom(fromPoint, toPoint);
        if (!result1Path.isEmpty() && !result2Path.isEmpty()) {
            if (listener != null) {
                listener.onOperateDone(true, radius, fromPointScale, toPointScale);
            }
        } else if (result1Path.isEmpty() && result2Path.isEmpty()) {
            buildLeftTopToRightBottom(fromPoint, toPoint);
            if (listener != null) {
                listener.onOperateDone((!result1Path.isEmpty() && !result2Path.isEmpty()), radius, fromPointScale, toPointScale);
            }
        } else {
            if (listener != null) {
                listener.onOperateDone(false, radius, fromPointScale, toPointScale);
            }
        }
    }

    /**
     * 构建圆形区域与左上角到右下角的区域交集路径
     *
     * @param fromPoint 起始点坐标
     * @param toPoint   结束点坐标
     */
    private void buildLeftTopToRightBottom(PointF fromPoint, PointF toPoint) {
        line1Path.reset();
        line2Path.reset();
        // No moveTo is issued, so the first triangle starts at the view origin (0,0); the second
        // triangle uses the bottom-right corner.
        line1Path.lineTo(fromPoint.x, fromPoint.y);
        line1Path.lineTo(toPoint.x, toPoint.y);
        line1Path.close();
        line2Path.moveTo(getWidth(), getHeight());
        line2Path.lineTo(fromPoint.x, fromPoint.y);
        line2Path.lineTo(toPoint.x, toPoint.y);
        line2Path.close();
        result1Path.op(ovalPath, line1Path, Path.Op.INTERSECT);
        result2Path.op(ovalPath, line2Path, Path.Op.INTERSECT);
    }

    /**
     * 构建圆形区域与右上角到左下角的区域交集路径
     *
     * @param fromPoint 起始点坐标
     * @param toPoint   结束点坐标
     */
    private void buildRightTopToLeftBottom(PointF fromPoint, PointF toPoint) {
        line1Path.reset();
        line2Path.reset();
        // The triangles use the top-right and bottom-left corners of the view.
        line1Path.moveTo(getWidth(), 0);
        line1Path.lineTo(fromPoint.x, fromPoint.y);
        line1Path.lineTo(toPoint.x, toPoint.y);
        line1Path.close();
        line2Path.moveTo(0, getHeight());
        line2Path.lineTo(fromPoint.x, fromPoint.y);
        line2Path.lineTo(toPoint.x, toPoint.y);
        line2Path.close();
        result1Path.op(ovalPath, line1Path, Path.Op.INTERSECT);
        result2Path.op(ovalPath, line2Path, Path.Op.INTERSECT);
    }

    private float getLocationX(float x) {
        // Maps a normalised x into view pixels; for example, left 50, width 400 and x 0.25 give
        // 150.
        return transformRectF.left + x * transformRectF.width();
    }

    private float getLocationY(float y) {
        return transformRectF.top + y * transformRectF.height();
    }

    public void reset() {
        reset(canDrawCircle);
    }

    public void reset(boolean canDrawCircle) {
        // Bitmaps are decoded again only when either one is missing or unusable, such as after
        // release.
        if (!isBitmapValid(fromBitmap) || !isBitmapValid(toBitmap)) {
            fromBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.slim_scale_start);
            toBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.slim_scale_end);
        }
        fromSrcRect = new Rect(0, 0, fromBitmap.getWidth(), fromBitmap.getHeight());
        toSrcRect = new Rect(0, 0, toBitmap.getWidth(), toBitmap.getHeight());
        this.canDrawCircle = canDrawCircle;
        // canDrawPoint always follows canDrawCircle here.
        this.canDrawPoint = canDrawCircle;
        drawPoint = false;
    }

    @Override
    public void release() {
        super.release();
        // After this, the next reset decodes the marker bitmaps again.
        recycleBitmap(fromBitmap);
        recycleBitmap(toBitmap);
    }

    public void setCanDrawPoint(boolean canDrawPoint) {
        this.canDrawPoint = canDrawPoint;
        invalidate();
    }

    public void setCanDrawCircle(boolean canDrawCircle) {
        this.canDrawCircle = canDrawCircle;
        // Emptying ovalPath makes a pending checkEffect return without calling the listener.
        if (!canDrawCircle) {
            ovalPath.reset();
            line1Path.reset();
            line2Path.reset();
            trianglePath.reset();
        }
        invalidate();
    }

    public void setOperateListener(OnSlimFaceOperateListener listener) {
        this.listener = listener;
    }

    /**
     * 设置圆形半径，布尔参数表示当前是否为调整圆形半径时的圆形绘制
     */
    public void setRadius(float radius, boolean adjustRadius) {
        this.radius = radius;
        this.adjustRadius = adjustRadius;
        invalidate();
    }

    public void setFaceInfo(float[] faceRect, float[] originFaceRect) {
        // Missing face points or a box with fewer than four values clears the face and hides the
        // oval.
        if (faceRect == null || faceRect.length <= 0 || originFaceRect == null || originFaceRect.length < 4) {
            this.faceRect.setEmpty();
            this.originFaceRect = null;
            invalidate();
            return;
        }
        // The seeds make left and top at most 1 and right and bottom at least 0; for example,
        // points (0.3,0.4) and (0.6,0.7) give (0.3,0.4,0.6,0.7). With an odd-length array, the
        // last value is ignored.
        float left = 1;
        float top = 1;
        float right = 0;
        float bottom = 0;
        for (int i = 0; i < faceRect.length / 2; i++) {
            left = Math.min(left, faceRect[i * 2]);
            top = Math.min(top, faceRect[i * 2 + 1]);
            right = Math.max(right, faceRect[i * 2]);
            bottom = Math.max(bottom, faceRect[i * 2 + 1]);
        }
        this.faceRect.left = left;
        this.faceRect.top = top;
        this.faceRect.right = right;
        this.faceRect.bottom = bottom;
        this.originFaceRect = originFaceRect;
        invalidate();
    }

    @Override
    public boolean touchDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Both points start at the touch, so no arrow is drawn until the finger moves.
        fromPoint.set(x, y);
        toPoint.set(x, y);
        super.touchDown(event);
        if (canDrawPoint && canDrawCircle && faceRect != null && !faceRect.isEmpty()) {
            drawPoint = true;
        }
        return true;
    }

    @Override
    public void touchMoved(MotionEvent event) {
        if (drawPoint) {
            toPoint.set(event.getX(), event.getY());
            // onOperating fires on every move beyond 3dp, not once per drag; when no point is
            // being dragged, the move goes to the base view.
            if (listener != null && GeometryUtils.distance(fromPoint, toPoint) > DensityUtil.dpToPx(3)) {
                listener.onOperating();
            }
            invalidate();
        } else {
            super.touchMoved(event);
        }
    }

    @Override
    public void touchPointerDown(MotionEvent event) {
        // A second finger cancels the drag and hides the oval and arrow until the gesture ends.
        drawPoint = false;
        isTwoFinger = true;
        invalidate();
        super.touchPointerDown(event);
    }

    @Override
    public void touchUp(MotionEvent event) {
        // checkEffect must run before drawPoint is cleared, because it returns early when
        // drawPoint is false.
        checkEffect();
        drawPoint = false;
        isTwoFinger = false;
        invalidate();
        super.touchUp(event);
    }

    /**
     * 计算底部顶点坐标
     */
    private void calBottomCornerPoint(PointF topPoint, PointF bottomPoint, float width, float degree) {
        // Offsets the point by width perpendicular to the direction at the given angle; the sign
        // of width chooses the side.
        bottomPoint.x = (float) (topPoint.x + width * Math.sin(degree));
        bottomPoint.y = (float) (topPoint.y - width * Math.cos(degree));
    }

    /**
     * 计算三角形顶点坐标
     */
    private void calCropLinePoint(PointF fromPoint, PointF toPoint, PointF cropPoint, int cropSize) {
        // Finds the point cropSize back from toPoint toward fromPoint; for example, distance 50
        // and cropSize 10 give scale 0.8. A drag shorter than cropSize gives a negative scale,
        // which becomes 0 and returns fromPoint.
        float distance = GeometryUtils.distance(fromPoint, toPoint);
        float scale = (distance - cropSize) / distance;
        if (scale > 1 || scale < 0) {
            scale = 0;
        }
        cropPoint.x = fromPoint.x + (toPoint.x - fromPoint.x) * scale;
        cropPoint.y = fromPoint.y + (toPoint.y - fromPoint.y) * scale;
    }

    /**
     * onOperateDone receives the radius in image pixels and the unshortened drag ends in image
     * coordinates.
     */
    public interface OnSlimFaceOperateListener {

        /**
         * 移动事件回调
         */
        void onOperating();

        /**
         * 通知效果是否作用在人脸的回调
         *
         * @param result 标识效果作用在人脸上还是背景上
         */
        void onOperateDone(boolean result, float radius, PointF from, PointF to);
    }
}
