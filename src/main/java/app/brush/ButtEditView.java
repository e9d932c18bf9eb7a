/*
 * Editable overlay box defined by a center, width, height and rotation angle, drawn with dashed
 * guides, curved side paths and bitmap handles. updateGeometry rebuilds every handle, corner and
 * path in the box's unrotated frame and builds a matrix that rotates about the center. onDraw
 * concatenates that matrix, while touches are mapped back through its inverse. Dragging a handle
 * resizes or rotates the box, dragging inside it moves the center, and on release the center
 * animates back into the listener's transform rect. setViewSize must run before positioning or
 * drawing because it creates center, and loadBitmaps must run before anything is drawn or touched.
 */
package app.brush;

import app.util2.ViewGeometry;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.ButtPos;
import com.welnolix.perfectme.util.BitmapUtil;

import app.media2.SkinResources;
import app.util4.BitFlags;
import app.util7.DensityUtil;
import app.util6.GeometryUtils;

/**
 * 用于调整位置、大小和角度的编辑控件
 *
 */
public class ButtEditView extends View {
    private Bitmap rotateBitmap;
    private Bitmap scaleBitmap;
    private Bitmap leftBitmap;
    private Bitmap bottomBitmap;
    private Bitmap topBitmap;
    private Bitmap dragBitmap;
    /**
     * When false, onDraw draws nothing at all, not only the lines.
     */
    private boolean showGuideline = true;
    // 中心点坐标
    private PointF center;
    // 宽高
    private float width, height;
    /**
     * Rotation about center in radians; it is turned into degrees only when the matrix is built.
     */
    private float radian;

    /**
     * Handles and corners are in the unrotated box frame and are recomputed by updateGeometry
     * after every change; dragHandle is the lower end of a side curve.
     */
    private PointF topHandle;
    private PointF bottomHandle;
    private PointF leftHandle;
    private PointF rightHandle;
    private PointF dragHandle;

    private final Path leftPath = new Path();
    private final Path centerPath = new Path();
    private final Path rightPath = new Path();

    //表示图标已加载
    private boolean loaded;
    //表示有宽度信息
    private boolean sized;
    private ControlListener listener;
    /**
     * Bit flags tested with BitFlags.isFlagOne and isFlagTwo. They decide whether the left and
     * right curves, their handles and their resize gestures are enabled.
     */
    private int halfMode = 3;

    /**
     * Only the center-return animation; a new touch down cancels it.
     */
    protected ValueAnimator animator;

    private final Paint linePaint;
    private final Paint shadowPaint;
    private final Paint bitmapPaint;

    private PointF topLeftCorner;
    private PointF topRightCorner;
    private PointF bottomLeftCorner;
    private PointF bottomRightCorner;
    private final TouchGestureDetector gestureHelper;

    public ButtEditView(Context context) {
        super(context);
        gestureHelper = new TouchGestureDetector(getContext(), new TouchGestureDetector.Listener() {
            //决定手指控制部位
            private boolean leftActive;
            private boolean rightActive;
            private boolean topActive;
            private boolean bottomActive;
            private boolean rotateActive;

            private final float[] coords = new float[2];
            private final Matrix inverse = new Matrix();
            private final PointF localPoint = new PointF();
            // Hit radius around a handle, measured in the box frame.
            private final float touchSlop = DensityUtil.dpToPx(20);

            private boolean insideBody;     //是否只需要移动中心点
            // Set by the first onTransform of a gesture, so onControlStart fires once and onUp
            // knows whether anything changed.
            private boolean moved;
            // Smallest allowed width or height, 10% of screen width, e.g. 108 px on a 1080 px wide
            // screen.
            private final float minSize = DensityUtil.getScreenWidth() * 0.1F;

            // Maps a view point into the box's unrotated frame by inverting the current matrix;
            // the result lands in localPoint.
            private void toLocal(float x, float y) {
                coords[0] = x;
                coords[1] = y;
                matrix.invert(inverse);
                inverse.mapPoints(coords);
                localPoint.set(coords[0], coords[1]);
            }

            // Moves dragHandle by a delta already in the box frame. Both sides are scaled by the
            // ratio of the handle's new to old distance from center, and the box turns by the
            // change in the handle's angle around center.
            private void applyScale(float dx, float dy) {
                float scalePointX = dragHandle.x + dx;
                float scalePointY = dragHandle.y + dy;

                float scaleBefore = GeometryUtils.distance4(center.x, center.y, dragHandle.x, dragHandle.y);
                float scaleNow = GeometryUtils.distance4(center.x, center.y, scalePointX, scalePointY);
                float scale = scaleNow / scaleBefore;

                //找到宽高的最小值和minSize进行比较，比较的值是最小值和minSize中较大的一个与原来大小的比值
                scale = Math.max(scale, minSize / width);
                // Example: width 200, height 150 and minSize 108 with a drag that halves the
                // distance gives 0.5. That is raised to 108/200 = 0.54 and then to 108/150 = 0.72,
                // so the box becomes 144 by 108 and neither side drops below minSize.
                scale = Math.max(scale, minSize / height);

                width *= scale;
                height *= scale;
                float radianBefore = GeometryUtils.angleOf(center.x, center.y, dragHandle.x, dragHandle.y);
                float radianNow = GeometryUtils.angleOf(center.x, center.y, scalePointX, scalePointY);
                radian += (radianNow - radianBefore);
                updateGeometry();
                invalidate();
            }

            private void applyDelta(float dx, float dy) {
                // The screen delta is rotated by -radian into the box frame so side resizes follow
                // the box's own axes. The body move below uses the raw dx and dy because center is
                // in view coordinates.
                PointF feet = GeometryUtils.rotateXY(dx, dy, -radian);
                // A rotate hit wins over side hits, and side hits win over the body. Left and
                // right edits happen only when their halfMode flag is set.
                if (rotateActive) {
                    applyScale(feet.x, feet.y);
                } else if (topActive) {
                    //上下两边同时改变，所以乘2
                    height -= 2 * feet.y;
                    // The clamp comes after the change, so dragging past the opposite edge stops
                    // at minSize instead of flipping the box.
                    height = Math.max(height, minSize);
                    updateGeometry();
                    invalidate();
                } else if (bottomActive) {
                    height += 2 * feet.y;
                    height = Math.max(height, minSize);
                    updateGeometry();
                    invalidate();
                } else if (leftActive && BitFlags.isFlagOne(halfMode)) {
                    width -= 2 * feet.x;
                    width = Math.max(width, minSize);
                    updateGeometry();
                    invalidate();
                } else if (rightActive && BitFlags.isFlagTwo(halfMode)) {
                    width += 2 * feet.x;
                    width = Math.max(width, minSize);
                    updateGeometry();
                    invalidate();
                } else if (insideBody) {
                    center.x += dx;
                    center.y += dy;
                    updateGeometry();
                    invalidate();
                }
            }

            @Override
            public boolean onTouch(MotionEvent event) {
                // True only when onDown hit the body or a handle, and false whenever the view is
                // hidden.
                if (!isShown()) return false;
                return insideBody || leftActive || rightActive || topActive || bottomActive || rotateActive;
            }

            @Override
            public void onDown(float x, float y) {
                // Stops a running return animation so it does not keep moving the center during
                // the new gesture.
                cancelAnimation();
                toLocal(x, y);
                //与各控制点的距离不超过touchSlop
                leftActive = GeometryUtils.distance(localPoint, leftHandle) <= touchSlop;
                rightActive = GeometryUtils.distance(localPoint, rightHandle) <= touchSlop;
                topActive = GeometryUtils.distance(localPoint, topHandle) <= touchSlop;
                bottomActive = GeometryUtils.distance(localPoint, bottomHandle) <= touchSlop;

                // 判断rotate球 | dragBitmap 是否被触摸
                rotateActive = GeometryUtils.distance(localPoint, dragHandle) <= touchSlop;

                // 判断区域内部是否被触摸
                insideBody = ViewGeometry.isPointInQuad(localPoint.x, localPoint.y, topLeftCorner, topRightCorner, bottomLeftCorner, bottomRightCorner);
                moved = false;
            }

            @Override
            public void onTransform(final float dx, final float dy, final float scale, final float rotation) {
                // moved is reset in onDown, so onControlStart fires only on the first move of each
                // gesture.
                if (!moved && listener != null) {
                    listener.onControlStart();
                }
                moved = true;
                // Only the move delta is used; scale and rotation are ignored. Every change to the
                // box runs through here.
                applyDelta(dx, dy);
                if (listener != null) {
                    listener.onControlUpdate();
                }
            }

            // A tap changes nothing; see onUp.
            @Override
            public void onTap(float x, float y) {
            }

            @Override
            public void onPointerCount(int count) {
            }

            @Override
            public void onUp(final float x, final float y) {
                // Only gestures that moved report onControlFinish and snap back; a plain tap
                // leaves the box untouched.
                if (moved) {
                    if (listener != null) {
                        listener.onControlFinish();
                    }
                    animateToBounds();
                }
            }
        });

        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(6);
        linePaint.setAntiAlias(true);
        // Dashes are 8 dp on and 4 dp off.
        linePaint.setPathEffect(new DashPathEffect(new float[]{DensityUtil.dpToPx(8), DensityUtil.dpToPx(4)}, 0));
        // The shadow copies the dashed line paint, then becomes black and blurred. drawControls
        // draws it first so the white dashes sit on a dark halo.
        shadowPaint = new Paint(linePaint);
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL));
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Rotation by radian about center, rebuilt in updateGeometry; onDraw applies it and toLocal
     * inverts it.
     */
    private final Matrix matrix = new Matrix();

    /**
     * Reused fallback, so getTransformRect allocates nothing per call.
     */
    protected RectF tmpRect = new RectF();

    private RectF getTransformRect() {
        // The listener's rect is used when there is one. With no listener, or when it returns
        // null, the whole view is used.
        RectF rect = listener != null ? listener.getTransformRect() : null;
        if (rect == null) {
            rect = tmpRect;
            rect.set(0, 0, getWidth(), getHeight());
        }
        return rect;
    }

    /**
     * 计算中心点回到显示区域内所需的偏移
     *
     * @return <float, float> x方向和y方向的偏移
     */
    private Pair computeOffset() {
        // Returns null before layout, and both callers treat that as nothing to do.
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }

        RectF rect = getTransformRect();
        float left = rect.left;
        float right = rect.right;
        float top = rect.top;
        float bottom = rect.bottom;

        // 裁剪出界区域
        left = Math.max(left, 0);
        // The rect is clipped to the view, so the center is never pushed outside the visible area
        // even if the transform rect extends past it.
        right = Math.min(right, getWidth());
        top = Math.max(top, 0);
        bottom = Math.min(bottom, getHeight());

        float dx = 0, dy = 0;
        // Example: a clipped right edge of 720 and center.x 750 give dx = -30. A center already
        // inside leaves 0 on that axis.
        if (center.x > right) {
            dx = right - center.x;
        } else if (center.x < left) {
            dx = left - center.x;
        }

        if (center.y > bottom) {
            dy = bottom - center.y;
        } else if (center.y < top) {
            dy = top - center.y;
        }
        return Pair.create(dx, dy);
    }


    private void moveBy(float dx, float dy) {
        // Shifts only the center; updateGeometry then moves every handle, corner and path with it
        // and rebuilds the matrix.
        center.offset(dx, dy);
        updateGeometry();
    }

    private void cancelAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    private void drawHandle(Canvas canvas, Bitmap bitmap, PointF center0) {
        // Centers the bitmap on the given point.
        canvas.drawBitmap(bitmap, center0.x - bitmap.getWidth() / 2f, center0.y - bitmap.getHeight() / 2f, bitmapPaint);
    }

    /**
     * Drawn in the box frame under the rotation matrix. Each path gets its shadow and then its
     * line. Then come the bitmaps: topBitmap at the center, leftBitmap at the top handle and
     * bottomBitmap at the bottom handle. rotateBitmap and scaleBitmap go at the left and right
     * handles when their flags are set, and dragBitmap is drawn last.
     */
    private void drawControls(Canvas canvas) {
        //画线
        canvas.drawPath(centerPath, shadowPaint);
        canvas.drawPath(centerPath, linePaint);
        if (BitFlags.isFlagOne(halfMode)) {
            canvas.drawPath(leftPath, shadowPaint);
            canvas.drawPath(leftPath, linePaint);
        }
        if (BitFlags.isFlagTwo(halfMode)) {
            canvas.drawPath(rightPath, shadowPaint);
            canvas.drawPath(rightPath, linePaint);
        }
        drawHandle(canvas, topBitmap, center);
        drawHandle(canvas, leftBitmap, topHandle);
        drawHandle(canvas, bottomBitmap, bottomHandle);
        if (BitFlags.isFlagOne(halfMode)) {
            drawHandle(canvas, rotateBitmap, leftHandle);
        }
        if (BitFlags.isFlagTwo(halfMode)) {
            drawHandle(canvas, scaleBitmap, rightHandle);
        }
        drawHandle(canvas, dragBitmap, dragHandle);
    }

    private void updateGeometry() {
        // Reset each time so rotation never builds up. The points below stay axis-aligned around
        // center and the matrix supplies the turn.
        matrix.reset();
        matrix.postRotate((float) Math.toDegrees(radian), center.x, center.y);

        // 更新控制点和四个角的位置
        topHandle = GeometryUtils.offsetPoint(center, 0, -height / 2);
        bottomHandle = GeometryUtils.offsetPoint(center, 0, height / 2);
        leftHandle = GeometryUtils.offsetPoint(center, -width / 2, 0);
        rightHandle = GeometryUtils.offsetPoint(center, width / 2, 0);
        // Corners are taken from the handle coordinates and form the unrotated box used by the
        // inside hit test.
        topLeftCorner = new PointF(leftHandle.x, topHandle.y);
        topRightCorner = new PointF(rightHandle.x, topHandle.y);
        bottomLeftCorner = new PointF(leftHandle.x, bottomHandle.y);
        bottomRightCorner = new PointF(rightHandle.x, bottomHandle.y);

        centerPath.reset();
        centerPath.moveTo(topHandle.x, topHandle.y);
        centerPath.lineTo(bottomHandle.x, bottomHandle.y);

        leftPath.reset();

        // Size of the side curves: height 270 and width 324 give r = min(27, 81) = 27 and h = 216.
        float r = Math.min(height * 0.1f, width * 0.25f);
        float h = height * 0.8f;
        if (BitFlags.isFlagOne(halfMode)) {
            // The curve runs from r inside the left edge at the top to r inside at the bottom,
            // bulging outward through a control point r outside the edge. Its lower end becomes
            // dragHandle.
            PointF ctrl = GeometryUtils.offsetPoint(leftHandle, -r, 0);
            PointF p1 = GeometryUtils.offsetPoint(leftHandle, +r, -h / 2);
            PointF p2 = GeometryUtils.offsetPoint(leftHandle, +r, +h / 2);
            leftPath.moveTo(p1.x, p1.y);
            leftPath.quadTo(ctrl.x, ctrl.y, p2.x, p2.y);
            dragHandle = p2;
        }
        rightPath.reset();
        if (BitFlags.isFlagTwo(halfMode)) {
            PointF ctrl = GeometryUtils.offsetPoint(rightHandle, +r, 0);
            PointF p1 = GeometryUtils.offsetPoint(rightHandle, -r, -h / 2);
            PointF p2 = GeometryUtils.offsetPoint(rightHandle, -r, +h / 2);
            rightPath.moveTo(p1.x, p1.y);
            rightPath.quadTo(ctrl.x, ctrl.y, p2.x, p2.y);
            // With both flags set this overwrites the left end, so dragHandle sits on the right
            // curve. With neither flag it keeps its previous value.
            dragHandle = p2;
        }
    }

    //代码层操作加载bitmap
    public void loadBitmaps() {
        // Repeated calls do nothing; recycleBitmaps clears the flag so the next call reloads the
        // icons.
        if (loaded) return;
        loaded = true;
        rotateBitmap = SkinResources.getInstance().getBitmap(getContext(), R.drawable.brush_rotate);
        scaleBitmap = SkinResources.getInstance().getBitmap(getContext(), R.drawable.brush_scale);
        leftBitmap = SkinResources.getInstance().getBitmap(getContext(), R.drawable.butt_foot);
        bottomBitmap = SkinResources.getInstance().getBitmap(getContext(), R.drawable.brush_bottom);
        topBitmap = SkinResources.getInstance().getBitmap(getContext(), R.drawable.butt_move);
        dragBitmap = SkinResources.getInstance().getBitmap(getContext(), R.drawable.brush_drag);
        invalidate();
    }

    //校准中心点位置，不越界
    public void adjustToBounds() {
        //校准到边界中心
        Pair zip = computeOffset();
        // Moves at once only when at least one axis is off by more than the comparison epsilon.
        if (zip != null && (!GeometryUtils.FloatCompare.equalsEpsilon((Float) zip.first, 0) || !GeometryUtils.FloatCompare.equalsEpsilon((Float) zip.second, 0))) {
            moveBy((Float) zip.first, (Float) zip.second);
            invalidate();
        }
    }

    //释放图标内存
    public void recycleBitmaps() {
        // Cleared first, so onDraw and onTouchEvent return early instead of using the recycled
        // bitmaps.
        loaded = false;

        BitmapUtil.recycle(rotateBitmap);
        BitmapUtil.recycle(scaleBitmap);
        BitmapUtil.recycle(leftBitmap);
        BitmapUtil.recycle(bottomBitmap);
        BitmapUtil.recycle(topBitmap);
        BitmapUtil.recycle(dragBitmap);
    }

    //根据视图尺寸设置默认位置和大小
    public void setViewSize(int w, int h) {
        sized = true;
        // Creates center, so this must come before setButtPos or any draw. Example: 1080 by 1920
        // gives a centered, unrotated box 324 wide and 270 high.
        center = new PointF(w / 2f, h / 2f);
        int min = Math.min(w, h);
        width = min * 0.3f;
        height = min * 0.25f;
        radian = 0;
        updateGeometry();
        invalidate();
    }

    // 动画回到边界
    public boolean animateToBounds() {
        // 计算缺少的距离
        Pair zip = computeOffset();
        // Returns false when the view is not laid out or the center is already inside, so no
        // animation starts.
        if (zip == null
                || (GeometryUtils.FloatCompare.equalsEpsilon((Float) zip.first, 0)
                && GeometryUtils.FloatCompare.equalsEpsilon((Float) zip.second, 0))) {
            return false;
        }
        float deltaX = (Float) zip.first;
        float deltaY = (Float) zip.second;

        // Speed is the mean of the two offsets and the duration is three quarters of it in ms: dx
        // -30 and dy 40 give 35 and 26 ms.
        float speed = (Math.abs(deltaX) + Math.abs(deltaY)) / 2;
        // With a single value the animator runs from 0 to speed, so value / speed below is the
        // fraction of the offset covered.
        animator = ValueAnimator.ofFloat(speed);
        animator.setDuration((int) (Math.abs(speed) * 3f / 4));
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Captured once, when the listener is created.
            PointF startCenter = new PointF(center.x, center.y);

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Each frame places the center at start plus that fraction of the offset, passed
                // to moveBy as a difference from the current center, so errors do not build up
                // across frames.
                moveBy(startCenter.x + deltaX * value / speed - center.x, startCenter.y + deltaY * value / speed - center.y);
                invalidate();
            }
        });
        return true;
    }

    /**
     * A snapshot of the current box in view coordinates.
     */
    public ButtPos getCurrentPos() {
        return new ButtPos(center.x, center.y, radian, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the icons are loaded and setViewSize has run, or while guidelines
        // are hidden.
        if (!loaded)
            return;
        if (!sized)
            return;
        if (!showGuideline)
            return;
        canvas.save();
        canvas.concat(matrix);
        drawControls(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!loaded)
            return false;
        if (!isShown())
            return false;
        // Falls back to View's own handling when the detector does not consume the event.
        return gestureHelper.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * 设置显示位置
     */
    public void setButtPos(ButtPos pos) {
        // A null position is ignored; otherwise the existing center is overwritten in place.
        if (pos == null) return;

        center.x = pos.getCenterX();
        center.y = pos.getCenterY();
        radian = pos.getRadian();
        width = pos.getWidth();
        height = pos.getHeight();

        updateGeometry();
        invalidate();
    }

    public void setHalfMode(int mode) {
        halfMode = mode;
        // Before loading and sizing, the new mode is only stored and is used by the next
        // updateGeometry.
        if (loaded && sized) {
            updateGeometry();
            invalidate();
        }
    }

    public void setOnControlListener(ControlListener listener) {
        this.listener = listener;
    }

    public void setShowGuideline(boolean showGuideline) {
        this.showGuideline = showGuideline;
        invalidate();
    }

    public interface ControlListener {
        void onControlStart();

        void onControlUpdate();

        void onControlFinish();

        /**
         * May return null, in which case the whole view is used.
         */
        RectF getTransformRect();
    }

}
