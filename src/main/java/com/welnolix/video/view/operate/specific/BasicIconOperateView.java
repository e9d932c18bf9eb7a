/*
 * Draws and edits a movable, rotatable, resizable frame built from three line bitmaps and six
 * handle icons, each placed by its own entry in a nine-matrix array. A first-finger touch is
 * hit-tested into one mode flag, and each move goes to a handler that shifts the handle points and
 * the matching matrices together, which keeps hit testing and drawing in step. When that finger
 * lifts, a handle outside the inset view, or a center outside the allowed rectangle, is animated
 * back. Geometry is built by init, which initSize runs once and onDraw runs lazily. Corner
 * positions can be read back as fractions of the view.
 */
package com.welnolix.video.view.operate.specific;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;
import android.util.Size;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.video.view.operate.utils.MathUtils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.BitmapUtils;
import app.media2.SkinResources;
import app.util7.DensityUtil;
import app.util6.GeometryUtils;

/**
 * Subclasses can replace the icon and line bitmaps through the generate methods and the starting
 * height fraction through getInitPosScaleH. All frame state lives in the protected fields below,
 * and the private handlers change it in place.
 */
public abstract class BasicIconOperateView extends SurfaceOperateView {

    protected static final int LINE_INTERVAL = 30;

    //正常的View的宽高
    protected int sizeWidth, sizeHeight;

    //图标
    protected float dragIconRadius, rotateIconRadius;
    protected Bitmap iconLeft, iconRight, iconTop, iconBottom;
    protected Bitmap iconRotate;
    protected Bitmap iconDrag;

    /**
     * Natural pixel size of the middle line bitmap, read from the resource rather than from a
     * decoded bitmap. bitmapLineScale stays 1 unless the line plus two top-icon heights is taller
     * than the view.
     */
    protected int bitmapLineWidth, bitmapLineHeight;
    protected float bitmapLineScale;
    protected Bitmap lineLeft, lineRight, lineMiddle;

    /**
     * Frame anchor points in view pixels: the frame center, the midpoints of the left, right, top
     * and bottom edges, and the rotate handle near the bottom-right corner. Each one is kept equal
     * to the center of the bitmap drawn through its matrix. All start at (-1, -1) until
     * initIconPos places them.
     */
    protected PointF center;
    protected PointF centerLeft;
    protected PointF centerRight;
    protected PointF centerTop;
    protected PointF centerBottom;
    protected PointF centerRotate;
    /**
     * Mode flags. The hit test sets one of them on the first finger's down, ACTION_MOVE dispatches
     * on them, and every lift, cancel or second-finger down clears them. dragOutside only lasts
     * for the down event.
     */
    protected boolean leftPressed = false;
    protected boolean rightPressed = false;
    protected boolean topPressed = false;
    protected boolean bottomPressed = false;
    protected boolean dragRotate = false;
    protected boolean dragMiddle = false;
    protected boolean dragOutside = false;

    //触摸时的点
    protected PointF curP = new PointF();
    /**
     * Angle of the left-to-right axis in radians, recomputed after each rotation. calcLeftMove,
     * calcRightMove, calcTopScale, calcBottomScale and resetLineMatrix all move or rotate along
     * it, so it must be current before they run.
     */
    protected float rotation;
    protected float translateLeft;
    protected float translateRight;
    /**
     * Distance between the top and bottom points. It is remeasured on each first-finger down and
     * after each top or bottom drag, and the top and bottom snap animations lower it step by step.
     */
    protected float height;

    protected Matrix temp;
    protected Matrix tempMatrix = new Matrix();

    //初始位置
    protected SlimOperatePos originalPos;

    /**
     * Half the drag icon's width. The center hit circle reaches 10 pixels beyond it.
     */
    protected float middleRadius;
    protected RectF viewSizeRectF = new RectF();
    /**
     * 编辑框的限制高度
     * -1表示用View的高度
     * 否则用此高度作为有效高度
     */
    protected int limitH = -1;

    //是否画参考线
    protected boolean showGuidelines = true;

    //复位动画
    protected ValueAnimator centerDragAnimator;
    /**
     * Snap-back animators, one per handle. Each is cancelled when its handle is touched again, and
     * all of them are cancelled in onRelease.
     */
    protected ValueAnimator leftDragAnimator;
    protected ValueAnimator rightDragAnimator;
    protected ValueAnimator topScaleAnimator;
    protected ValueAnimator bottomScaleAnimator;

    protected ValueAnimator rotationAnimator;

    //初始化有没有完毕
    protected boolean initialized;

    //标记操作的tag
    protected String operateTag;
    //标记是否操作过
    protected boolean operated;

    //是否可以点击到外面
    protected boolean canTouchOutside = false;
    //第一、第二根手指是否按下
    protected boolean firstDown = false;
    protected boolean secondDown = false;
    //各图标和线条的绘制矩阵
    protected Matrix[] mMatrix;
    /**
     * Scratch matrix, reset before every use, that rotates the five handle points in
     * calcIconPosByRotation.
     */
    protected Matrix matrixPoint;
    protected Paint paint;

    /**
     * Shared end listener for every snap-back animation. ValueAnimator also calls onAnimationEnd
     * after a cancel, so onResetAnimFinish fires even when a new touch interrupts the snap.
     */
    private AnimatorListenerAdapter resetAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (listener != null) {
                listener.onResetAnimFinish();
            }
        }
    };

    public BasicIconOperateView(Context context, Pos pos) {
        super(context, pos);
    }

    @Override
    protected void init() {
        // The three steps below must stay in this order: initIconPoint reads the icon widths, and
        // initIconPos reads the line widths and the radii.
        super.init();
        // Index map: 0 left icon, 1 right icon, 2 top icon, 3 bottom icon, 4 rotate icon, 5 left
        // line, 6 right line, 7 middle line, 8 drag icon. onDraw, getCurrentPos and every calc
        // method depend on this order.
        mMatrix = new Matrix[9];
        temp = new Matrix();
        for (int i = 0; i < 9; i++) {
            mMatrix[i] = new Matrix();
        }
        matrixPoint = new Matrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initIcon();
        initIconPoint();
        initIconPos();
    }

    /**
     * The icons must exist before the line sizing below, because the height budget uses iconTop's
     * height.
     */
    protected void initIcon() {
        iconLeft = generateIconLeft();
        iconRight = generateIconRight();
        iconTop = generateIconTop();
        iconBottom = generateIconBottom();
        iconRotate = generateIconRotate();
        iconDrag = generateIconDrag();

        Size lineMiddleSize = readLineMiddleSize();
        // Example with the fallback line height 596 and an 84-pixel top icon: 596 + 168 = 764. In
        // a 600-pixel-high view the scale is 600 / 764, about 0.785. In any view at least 764
        // pixels high it stays 1.
        float lineOriginalHeight = lineMiddleSize.getHeight() + iconTop.getHeight() * 2;
        bitmapLineScale = lineOriginalHeight > sizeHeight ? (sizeHeight / lineOriginalHeight) : 1;
        // A zero sizeHeight would make the ratio 0, so a non-positive scale falls back to 1.
        if (GeometryUtils.FloatCompare.lessOrEqual(bitmapLineScale, 0)) {
            bitmapLineScale = 1;
        }
        bitmapLineWidth = lineMiddleSize.getWidth();
        bitmapLineHeight = lineMiddleSize.getHeight();
        lineLeft = generateLineLeft();
        lineRight = generateLineRight();
        lineMiddle = generateLineMiddle();
    }

    /**
     * Radii are half the bitmap widths, so the hit circles and the icon offsets in initIconPos
     * follow whatever bitmaps the generate methods returned. The points keep (-1, -1) until
     * initIconPos overwrites them.
     */
    protected void initIconPoint() {
        dragIconRadius = iconLeft.getWidth() / 2f;
        rotateIconRadius = iconRotate.getWidth() / 2f;
        middleRadius = iconDrag.getWidth() / 2f;
        rotation = 0;
        translateLeft = 0;
        translateRight = 0;
        center = new PointF(-1, -1);
        centerLeft = new PointF(-1, -1);
        centerRight = new PointF(-1, -1);
        centerTop = new PointF(-1, -1);
        centerBottom = new PointF(-1, -1);
        centerRotate = new PointF(-1, -1);
    }

    /**
     * Reads the middle line's dimensions from the resource. If it reports a non-positive width or
     * height, 8 by 596 is used, the same size the line generators fall back to.
     */
    protected Size readLineMiddleSize() {
        Resources res = getResources();
        Size size = BitmapUtils.getResourceSize(res, R.drawable.size);
        if (size.getWidth() <= 0 || size.getHeight() <= 0) {
            size = new Size(8, 596);
        }
        return size;
    }


    /**
     * Only the first call has any effect. Later calls return at once, even with a different size,
     * so resizing after that does not rebuild the frame. limitH must be set before this call to
     * affect the starting height.
     */
    public void initSize(int w, int h) {
        if (initialized) {
            return;
        }
        initialized = true;
        sizeWidth = w;
        sizeHeight = h;
        init();
    }

    /**
     * Fraction of the usable height the frame starts at. 0.33333334f is the float nearest one
     * third.
     */
    protected float getInitPosScaleH() {
        return 0.33333334f;
    }

    /**
     * Worked example for a 1080 by 1920 portrait view with 8-pixel lines. w is 4, so sizeWidth / w
     * is 270. translateLeft and translateRight are 262, centerLeft.x is 278, centerRight.x is 802
     * and centerRotate.x is 810. With limitH at -1 the height is 640, so centerTop.y is 640 and
     * centerBottom.y is 1280.
     */
    protected void initIconPos() {
        // Landscape views use a fifth of the width on each side of center, and portrait or square
        // views a quarter. The frame therefore starts two fifths or half as wide as the view.
        float w = sizeWidth > sizeHeight ? 5f : 4f;

        translateLeft = sizeWidth / w - lineLeft.getWidth();
        translateRight = sizeWidth / w - lineRight.getWidth();
        center.set(sizeWidth / 2f, sizeHeight / 2f);
        float lineLimitHeight = getInitLineLimitH();
        centerBottom.set(center.x, center.y + lineLimitHeight / 2f);
        centerTop.set(center.x, center.y - lineLimitHeight / 2f);
        centerLeft.set(center.x - sizeWidth / w + lineLeft.getWidth(), center.y);
        centerRight.set(center.x + sizeWidth / w - lineRight.getWidth(), center.y);

        centerRotate.set(center.x + sizeWidth / w, centerBottom.y);

        // The matrices are still identity here, so preTranslate simply places each bitmap's
        // top-left corner. Running initIconPos again without fresh matrices would add a second
        // offset.
        mMatrix[0].preTranslate(centerLeft.x - dragIconRadius, centerLeft.y - dragIconRadius);
        mMatrix[1].preTranslate(centerRight.x - dragIconRadius, centerRight.y - dragIconRadius);
        mMatrix[2].preTranslate(centerTop.x - dragIconRadius, centerTop.y - dragIconRadius);
        mMatrix[3].preTranslate(centerBottom.x - dragIconRadius, centerBottom.y - dragIconRadius);
        mMatrix[4].preTranslate(centerRotate.x - rotateIconRadius, centerRotate.y - rotateIconRadius);
        mMatrix[5].preTranslate(centerLeft.x - lineLeft.getWidth() / 2f, centerLeft.y - lineLeft.getHeight() / 2f);
        mMatrix[6].preTranslate(centerRight.x - lineRight.getWidth() / 2f, centerRight.y - lineRight.getHeight() / 2f);
        mMatrix[7].preTranslate(center.x - lineMiddle.getWidth() / 2f, center.y - lineMiddle.getHeight() / 2f);
        mMatrix[8].preTranslate(center.x - middleRadius, center.y - middleRadius);

        // The lines are stretched vertically about their own centers to the starting frame height.
        // In the example that is 640 / 596, about 1.074.
        mMatrix[5].postScale(1, lineLimitHeight / lineLeft.getHeight(), centerLeft.x, centerLeft.y);
        mMatrix[6].postScale(1, lineLimitHeight / lineRight.getHeight(), centerRight.x, centerRight.y);
        mMatrix[7].postScale(1, lineLimitHeight / lineMiddle.getHeight(), center.x, center.y);

        // Snapshot of the starting geometry. getCurrentPos copies everything, so later edits leave
        // it unchanged.
        originalPos = getCurrentPos();
    }

    /**
     * A limitH of -1 means the whole view height. Any other value, set beforehand with setLimitH,
     * replaces it.
     */
    protected float getInitLineLimitH() {
        int h = limitH == -1 ? sizeHeight : limitH;
        float lineLimitHeight = getInitPosScaleH() * h;
        return lineLimitHeight;
    }

    /**
     * Hit test for the first finger, tried in a fixed priority. First the center circle (radius
     * middleRadius plus 10), then the rotate, left, right, top and bottom handles, each with 1.2
     * times its radius. With 84-pixel icons the handle circles have radius 50.4, and where circles
     * overlap the earlier test wins.
     */
    protected void checkFingerInCircle() {
        if (Math.sqrt(Math.pow(firstP.x - center.x, 2) + Math.pow(firstP.y - center.y, 2)) < middleRadius + 10) {
            // Touching the frame stops a running snap-back, so the animation and the finger do not
            // both move the same points.
            cancelAnimator(centerDragAnimator);
            dragMiddle = true;
        } else if (Math.sqrt(Math.pow(firstP.x - centerRotate.x, 2) + Math.pow(firstP.y - centerRotate.y, 2)) < rotateIconRadius * 1.2f) {
            cancelAnimator(rotationAnimator);
            dragRotate = true;
        } else if (Math.sqrt(Math.pow(firstP.x - centerLeft.x, 2) + Math.pow(firstP.y - centerLeft.y, 2)) < dragIconRadius * 1.2f) {
            cancelAnimator(leftDragAnimator);
            leftPressed = true;
            invalidate();
        } else if (Math.sqrt(Math.pow(firstP.x - centerRight.x, 2) + Math.pow(firstP.y - centerRight.y, 2)) < dragIconRadius * 1.2f) {
            cancelAnimator(rightDragAnimator);
            rightPressed = true;
            invalidate();
        } else if (Math.sqrt(Math.pow(firstP.x - centerTop.x, 2) + Math.pow(firstP.y - centerTop.y, 2)) < dragIconRadius * 1.2f) {
            cancelAnimator(topScaleAnimator);
            topPressed = true;
            invalidate();
        } else if (Math.sqrt(Math.pow(firstP.x - centerBottom.x, 2) + Math.pow(firstP.y - centerBottom.y, 2)) < dragIconRadius * 1.2f) {
            cancelAnimator(bottomScaleAnimator);
            bottomPressed = true;
            invalidate();
        } else {
            cancelAnimator(centerDragAnimator);
            // A miss on every handle is checked against an unrotated box. Its half-width is the
            // horizontal distance from the center to the rotate handle, and it spans centerTop.y
            // to centerBottom.y. A touch outside that box is refused only when canTouchOutside is
            // set; otherwise it drags the whole frame.
            float distance = Math.abs(center.x - centerRotate.x);
            if (canTouchOutside && ((firstP.x < center.x - distance || firstP.x > center.x + distance) ||
                    (firstP.y < centerTop.y || firstP.y > centerBottom.y))) {
                dragOutside = true;
            } else {
                dragMiddle = true;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases bitmaps and animators on detach. Later draws skip the recycled bitmaps.
        onRelease();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With guidelines hidden nothing is drawn, not even super.onDraw, because this return
        // comes first.
        if (lineLeft == null || lineRight == null || !showGuidelines) {
            return;
        }
        // Builds the geometry lazily from the laid-out size when initSize was never called.
        if (!initialized) {
            initSize(getWidth(), getHeight());
        }

        // The lines are drawn first so the handle icons sit on top of them, and the drag icon is
        // drawn last among the icons. Each draw is skipped once onRelease has recycled its bitmap.
        if (lineLeft != null && !lineLeft.isRecycled()) {
            canvas.drawBitmap(lineLeft, mMatrix[5], paint);
        }

        if (lineRight != null && !lineRight.isRecycled()) {
            canvas.drawBitmap(lineRight, mMatrix[6], paint);
        }

        if (lineMiddle != null && !lineMiddle.isRecycled()) {
            canvas.drawBitmap(lineMiddle, mMatrix[7], paint);
        }

        if (iconLeft != null && !iconLeft.isRecycled()) {
            canvas.drawBitmap(iconLeft, mMatrix[0], paint);
        }
        if (iconRight != null && !iconRight.isRecycled()) {
            canvas.drawBitmap(iconRight, mMatrix[1], paint);
        }
        if (iconTop != null && !iconTop.isRecycled()) {
            canvas.drawBitmap(iconTop, mMatrix[2], paint);
        }
        if (iconBottom != null && !iconBottom.isRecycled()) {
            canvas.drawBitmap(iconBottom, mMatrix[3], paint);
        }

        if (iconRotate != null && !iconRotate.isRecycled()) {
            canvas.drawBitmap(iconRotate, mMatrix[4], paint);
        }

        if (iconDrag != null && !iconDrag.isRecycled()) {
            canvas.drawBitmap(iconDrag, mMatrix[8], paint);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isAnimStart = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                // operated records whether any handler ran during this gesture, and it decides
                // whether onOperateFinish is sent on lift.
                operated = false;
                int actionIndex = event.getActionIndex();
                // mId holds the two tracked pointer ids, with -1 meaning free. The first finger is
                // hit-tested. A second finger switches to two-finger mode and clears all handle
                // flags, so after it lifts the remaining finger moves nothing until a fresh down.
                // A third finger is refused.
                if (mId[0] == -1) {
                    mId[0] = event.getPointerId(actionIndex);
                    firstDown = true;
                    firstP.x = event.getX(actionIndex);
                    firstP.y = event.getY(actionIndex);
                    // The frame height is captured at touch start, because the top and bottom
                    // handlers and their snap animations update it from this value.
                    height = (float) Math.sqrt(Math.pow(centerBottom.x - centerTop.x, 2) + Math.pow((centerBottom.y - centerTop.y), 2));
                    checkFingerInCircle();
                    // On a first-finger ACTION_DOWN, returning false means this view gets none of
                    // the gesture's later events, so the touch can reach views behind it.
                    if (dragOutside) {
                        mId[0] = -1;
                        firstDown = false;
                        dragOutside = false;
                        return false;
                    }
                } else if (mId[1] == -1) {
                    mId[1] = event.getPointerId(actionIndex);
                    secondDown = true;
                    secondP.x = event.getX(actionIndex);
                    secondP.y = event.getY(actionIndex);
                    leftPressed = false;
                    rightPressed = false;
                    topPressed = false;
                    bottomPressed = false;
                    dragRotate = false;
                    dragMiddle = false;
                    // Two-finger handling takes over, so photoScaleAnimator is stopped first.
                    cancelAnimator(photoScaleAnimator);
                } else {
                    return false;
                }
                if (listener != null) {
                    listener.onOperateStart();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                actionIndex = event.getActionIndex();
                // checkIfAnimStart must run before the flags are cleared, because it picks the
                // snap-back from whichever flag is set.
                if (event.getPointerId(actionIndex) == mId[0]) {
                    isAnimStart = checkIfAnimStart();
                    firstDown = false;
                    mId[0] = -1;
                    leftPressed = false;
                    rightPressed = false;
                    topPressed = false;
                    bottomPressed = false;
                    dragRotate = false;
                    dragMiddle = false;
                    dragOutside = false;
                    invalidate();
                } else if (event.getPointerId(actionIndex) == mId[1]) {
                    secondDown = false;
                    mId[1] = -1;
                } else {
                    // A pointer that was never tracked, such as a refused third finger, ends here
                    // without any listener calls.
                    break;
                }

                if (listener != null) {
                    listener.onOperateStop();
                }

                //缩放动画
                startPhotoScaleAnimator(pos);

                // When a snap-back started, onOperateFinish is not sent here. The animation's end
                // reports onResetAnimFinish instead.
                if (operated && !isAnimStart && listener != null) {
                    listener.onOperateFinish();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Two fingers bypass the handle logic entirely.
                if (firstDown && secondDown) {
                    handleTwoPointOperation(event);
                    return true;
                }

                if (firstDown) {
                    float xA = event.getX();
                    float yA = event.getY();
                    if (!isMoved(xA, yA)) {
                        break;
                    }

                    // The dispatch order matches the hit test. operated becomes true only when a
                    // handle flag is active and the move passed isMoved.
                    if (leftPressed || rightPressed || topPressed || bottomPressed || dragRotate || dragMiddle) {
                        if (leftPressed) {
                            handleLeftMove(xA, yA);
                        } else if (rightPressed) {
                            handleRightMove(xA, yA);
                        } else if (topPressed) {
                            handleTopScale(xA, yA);
                        } else if (bottomPressed) {
                            handleBottomScale(xA, yA);
                        } else if (dragMiddle) {
                            handleCenterMove(xA, yA);
                        } else if (dragRotate) {
                            handleRotation(xA, yA);
                        }
                        operated = true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears both pointers and every mode flag. It sends no listener calls and
                // starts no snap-back, so the frame stays where the gesture left it.
                firstDown = false;
                mId[0] = -1;
                leftPressed = false;
                rightPressed = false;
                topPressed = false;
                bottomPressed = false;
                dragRotate = false;
                dragMiddle = false;
                dragOutside = false;
                secondDown = false;
                mId[1] = -1;
        }

        return true;
    }

    /**
     * Each icon generator falls back to a blank, fully transparent 84 by 84 bitmap when the skin
     * lookup returns null. This keeps the radii and matrix offsets defined without artwork.
     */
    protected Bitmap generateIconLeft() {
        Bitmap left = SkinResources.getInstance().getBitmap(getContext(), R.drawable.drawable_0279);
        if (left == null) {
            left = Bitmap.createBitmap(84, 84, Bitmap.Config.ARGB_8888);
        }
        return left;
    }

    protected Bitmap generateIconRight() {
        Bitmap right = SkinResources.getInstance().getBitmap(getContext(), R.drawable.drawable_027a);
        if (right == null) {
            right = Bitmap.createBitmap(84, 84, Bitmap.Config.ARGB_8888);
        }
        return right;
    }

    protected Bitmap generateIconTop() {
        Bitmap top = SkinResources.getInstance().getBitmap(getContext(), R.drawable.drawable_027b);
        if (top == null) {
            top = Bitmap.createBitmap(84, 84, Bitmap.Config.ARGB_8888);
        }
        return top;
    }

    protected Bitmap generateIconBottom() {
        Bitmap bottom = SkinResources.getInstance().getBitmap(getContext(), R.drawable.drawable_0277);
        if (bottom == null) {
            bottom = Bitmap.createBitmap(84, 84, Bitmap.Config.ARGB_8888);
        }
        return bottom;
    }

    protected Bitmap generateIconRotate() {
        Bitmap rotate = SkinResources.getInstance().getBitmap(getContext(), R.drawable.drawable_027c);
        if (rotate == null) {
            rotate = Bitmap.createBitmap(84, 84, Bitmap.Config.ARGB_8888);
        }
        return rotate;
    }

    protected Bitmap generateIconDrag() {
        Bitmap drag = SkinResources.getInstance().getBitmap(getContext(), R.drawable.drawable_0399);
        if (drag == null) {
            drag = Bitmap.createBitmap(84, 84, Bitmap.Config.ARGB_8888);
        }
        return drag;
    }

    /**
     * All three line generators load the resource that readLineMiddleSize measures. Each falls
     * back to a blank 8 by 596 bitmap, matching that method's default size.
     */
    protected Bitmap generateLineLeft() {
        Bitmap line = SkinResources.getInstance().getBitmap(getContext(), R.drawable.size);
        if (line == null) {
            line = Bitmap.createBitmap(8, 596, Bitmap.Config.ARGB_8888);
        }
        return line;
    }

    protected Bitmap generateLineRight() {
        Bitmap line = SkinResources.getInstance().getBitmap(getContext(), R.drawable.size);
        if (line == null) {
            line = Bitmap.createBitmap(8, 596, Bitmap.Config.ARGB_8888);
        }
        return line;
    }

    protected Bitmap generateLineMiddle() {
        Bitmap line = SkinResources.getInstance().getBitmap(getContext(), R.drawable.size);
        if (line == null) {
            line = Bitmap.createBitmap(8, 596, Bitmap.Config.ARGB_8888);
        }
        return line;
    }

    /**
     * Picks one snap-back from the active mode, in the order middle, top, bottom, left, right;
     * rotating starts none. Edge handles are held inside the view inset by dragIconRadius on every
     * side, so a drag icon kept within the inset stays wholly on screen. Returns whether an
     * animation started.
     */
    private boolean checkIfAnimStart() {
        //超出canvas范围的动画
        boolean isAnimStart = false;
        PointF leftTopPointF = new PointF(dragIconRadius, dragIconRadius);
        PointF rightTopPointF = new PointF(getWidth() - dragIconRadius, dragIconRadius);
        PointF rightBottomPointF = new PointF(getWidth() - dragIconRadius, getHeight() - dragIconRadius);
        PointF leftBottomPointF = new PointF(dragIconRadius, getHeight() - dragIconRadius);

        if (dragMiddle) {
            isAnimStart = startCenterMoveAnim();
        } else if (topPressed) {
            isAnimStart = startTopScaleAnim(leftTopPointF, rightTopPointF, rightBottomPointF, leftBottomPointF);
        } else if (bottomPressed) {
            isAnimStart = startBottomScaleAnim(leftTopPointF, rightTopPointF, rightBottomPointF, leftBottomPointF);
        } else if (leftPressed) {
            isAnimStart = startLeftMoveAnim(leftTopPointF, rightTopPointF, rightBottomPointF, leftBottomPointF);
        } else if (rightPressed) {
            isAnimStart = startRightMoveAnim(leftTopPointF, rightTopPointF, rightBottomPointF, leftBottomPointF);
        }
        return isAnimStart;
    }

    /**
     * Finds where the segment from the frame center to a handle point crosses the inset rectangle,
     * testing its top, right, bottom and left edges in that order. If no edge crosses, a copy of
     * the target comes back, so the callers' distance is zero and no animation runs.
     */
    private PointF getIntersection(PointF leftTopPointF, PointF rightTopPointF, PointF rightBottomPointF, PointF leftBottomPointF, PointF centerPointF, PointF targetPointF) {
        //与直线交点
        PointF intersect = null;
        if (MathUtils.segmentIntersect(leftTopPointF, rightTopPointF, centerPointF, targetPointF)) {
            intersect = MathUtils.getIntersection(leftTopPointF, rightTopPointF, centerPointF, targetPointF);
        } else if (MathUtils.segmentIntersect(rightTopPointF, rightBottomPointF, centerPointF, targetPointF)) {
            intersect = MathUtils.getIntersection(rightTopPointF, rightBottomPointF, centerPointF, targetPointF);
        } else if (MathUtils.segmentIntersect(rightBottomPointF, leftBottomPointF, centerPointF, targetPointF)) {
            intersect = MathUtils.getIntersection(rightBottomPointF, leftBottomPointF, centerPointF, targetPointF);
        } else if (MathUtils.segmentIntersect(leftBottomPointF, leftTopPointF, centerPointF, targetPointF)) {
            intersect = MathUtils.getIntersection(leftBottomPointF, leftTopPointF, centerPointF, targetPointF);
        }

        if (intersect == null) {
            intersect = new PointF();
            intersect.set(targetPointF);
        }
        return intersect;
    }

    /**
     * Moves the whole frame so its center returns inside the allowed rectangle. Returns false when
     * the view has no size or no move is needed. Example: a delta of (-100, 50) gives a mean of
     * 75; with a 596-pixel line the duration is (int)(75 * 1500 / 596) / 2 = 188 / 2 = 94 ms.
     */
    public boolean startCenterMoveAnim() {
        Pair<Float, Float> deltaPair = calcCenterMoveDelta();
        if (deltaPair == null || GeometryUtils.FloatCompare.equalsEpsilon(deltaPair.first, 0) && GeometryUtils.FloatCompare.equalsEpsilon(deltaPair.second, 0)) {
            return false;
        }

        final float deltaX = deltaPair.first;
        final float deltaY = deltaPair.second;
        final float disDeltaAvg = (Math.abs(deltaX) + Math.abs(deltaY)) / 2;
        centerDragAnimator = ValueAnimator.ofFloat(disDeltaAvg);
        centerDragAnimator.setDuration((int) (Math.abs(disDeltaAvg) * 1500 / lineMiddle.getHeight()) / 2).start();
        centerDragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // The start point is captured when the listener is created, before the first frame.
            // Each update computes the center's target as that start plus the value's fraction of
            // the full delta (from 0 up to disDeltaAvg), then passes the offset from the current
            // center. Errors therefore do not add up, and the last frame lands exactly on the
            // target.
            PointF p = new PointF(center.x, center.y);

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                calcIconPosByMove(p.x + value * deltaX / disDeltaAvg - center.x, p.y + value * deltaY / disDeltaAvg - center.y);
                BasicIconOperateView.this.invalidate();
            }
        });
        centerDragAnimator.addListener(resetAnimListener);
        return true;
    }

    /**
     * Narrows the frame when the left handle ended outside the inset rectangle: both sides step
     * inward equally until the left handle reaches the crossing point. Duration scales with the
     * overshoot relative to the half-width. A handle 300 pixels from center and 60 beyond the
     * crossing gets 60 * 1000 / 300 = 200 ms.
     */
    private boolean startLeftMoveAnim(PointF leftTopPointF, PointF rightTopPointF, PointF rightBottomPointF, PointF leftBottomPointF) {
        if (MathUtils.isPointInRectF(leftTopPointF, rightTopPointF, rightBottomPointF, leftBottomPointF, centerLeft)) {
            return false;
        }
        PointF intersect = getIntersection(leftTopPointF, rightTopPointF, rightBottomPointF, leftBottomPointF, center, centerLeft);
        final float dis = MathUtils.distance(centerLeft, intersect);
        // A zero distance, including the case where no edge was crossed, leaves nothing to
        // animate.
        if (dis == 0) {
            return false;
        }
        leftDragAnimator = ValueAnimator.ofFloat(dis);
        leftDragAnimator.setDuration((int) (dis * 1000 / MathUtils.distance(centerLeft, center))).start();
        leftDragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float curDis = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                // Animated values are cumulative, so only the change since the previous frame is
                // applied. A positive step moves the left side along the axis toward the right,
                // and the right side back toward the left.
                float x = value - curDis;
                calcLeftMove(x);
                calcRightMove(-x);
                curDis = value;
                BasicIconOperateView.this.invalidate();
            }
        });
        leftDragAnimator.addListener(resetAnimListener);
        return true;
    }

    private boolean startRightMoveAnim(PointF leftTopPointF, PointF rightTopPointF, PointF rightBottomPointF, PointF leftBottomPointF) {
        if (MathUtils.isPointInRectF(leftTopPointF, rightTopPointF, rightBottomPointF, leftBottomPointF, centerRight)) {
            return false;
        }
        PointF intersect = getIntersection(leftTopPointF, rightTopPointF, rightBottomPointF, leftBottomPointF, center, centerRight);
        final float dis = MathUtils.distance(centerRight, intersect);
        if (dis == 0) {
            return false;
        }
        rightDragAnimator = ValueAnimator.ofFloat(dis);
        rightDragAnimator.setDuration((int) (dis * 1000 / MathUtils.distance(centerRight, center))).start();
        rightDragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float curDis = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                // Mirror of the left case. This step is negative, so calcRightMove pulls the right
                // side inward and calcLeftMove(-x) pushes the left side inward by the same amount.
                float x = curDis - value;
                calcRightMove(x);
                calcLeftMove(-x);
                curDis = value;
                BasicIconOperateView.this.invalidate();
            }
        });
        rightDragAnimator.addListener(resetAnimListener);
        return true;
    }

    /**
     * Shrinks the frame from the top only. Each step moves the top inward by the step and the
     * center and side handles by half of it. height drops by the same step, so the lines rescale
     * to the new length, and the bottom stays put.
     */
    private boolean startTopScaleAnim(PointF leftTopPointF, PointF rightTopPointF, PointF rightBottomPointF, PointF leftBottomPointF) {
        if (MathUtils.isPointInRectF(leftTopPointF, rightTopPointF, rightBottomPointF, leftBottomPointF, centerTop)) {
            return false;
        }
        PointF intersect = getIntersection(leftTopPointF, rightTopPointF, rightBottomPointF, leftBottomPointF, center, centerTop);
        final float dis = MathUtils.distance(centerTop, intersect);
        if (dis == 0) {
            return false;
        }
        topScaleAnimator = ValueAnimator.ofFloat(dis);
        topScaleAnimator.setDuration((int) (dis * 1000 / MathUtils.distance(centerTop, center))).start();
        topScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float curDis = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                // The assignment inside the call runs before the division, so the scale passed in
                // reflects the height after this step.
                calcTopScale(value - curDis, (height -= (value - curDis)) / lineMiddle.getHeight());
                curDis = value;
                BasicIconOperateView.this.invalidate();
            }
        });
        topScaleAnimator.addListener(resetAnimListener);
        return true;
    }

    /**
     * Same as the top case for the bottom handle. The step is negated because calcBottomScale
     * moves along the axis pointing from top to bottom, so a negative length pulls the bottom up.
     */
    private boolean startBottomScaleAnim(PointF leftTopPointF, PointF rightTopPointF, PointF rightBottomPointF, PointF leftBottomPointF) {
        if (MathUtils.isPointInRectF(leftTopPointF, rightTopPointF, rightBottomPointF, leftBottomPointF, centerBottom)) {
            return false;
        }
        PointF intersect = getIntersection(leftTopPointF, rightTopPointF, rightBottomPointF, leftBottomPointF, center, centerBottom);
        final float dis = MathUtils.distance(centerBottom, intersect);
        if (dis == 0) {
            return false;
        }
        bottomScaleAnimator = ValueAnimator.ofFloat(dis);
        bottomScaleAnimator.setDuration((int) (dis * 1000 / MathUtils.distance(centerBottom, center))).start();
        bottomScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float curDis = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                calcBottomScale(curDis - value, (height -= (value - curDis)) / lineMiddle.getHeight());
                curDis = value;
                BasicIconOperateView.this.invalidate();
            }
        });
        bottomScaleAnimator.addListener(resetAnimListener);
        return true;
    }

    /**
     * Drags the whole frame by the finger's offset since the last event. The finger position is
     * then stored, so the next event is measured from here.
     */
    private void handleCenterMove(float x, float y) {
        calcIconPosByMove(x - firstP.x, y - firstP.y);
        firstP.set(x, y);
        invalidate();
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    /**
     * deltaLen is how far the finger moved along the bottom-to-top axis since the last event. Each
     * distance times the cosine of its angle from the axis gives its component along the axis, and
     * the two components are subtracted. Dragging the top outward gives a positive value, and the
     * frame grows by twice that because both ends move.
     */
    private void handleTopScale(float x, float y) {
        float originalF = MathUtils.calcAngle(centerTop.x - centerBottom.x, centerTop.y - centerBottom.y);
        float toNowF = MathUtils.calcAngle(x - centerBottom.x, y - centerBottom.y);
        float toFirstF = MathUtils.calcAngle(firstP.x - centerBottom.x, firstP.y - centerBottom.y);

        final float toNowDis = (float) Math.sqrt(Math.pow(x - centerBottom.x, 2) + Math.pow(y - centerBottom.y, 2));
        final float toFirstDis = (float) Math.sqrt(Math.pow(firstP.x - centerBottom.x, 2) + Math.pow(firstP.y - centerBottom.y, 2));
        float deltaLen = (float) (toNowDis * Math.cos(originalF - toNowF)) - (float) (toFirstDis * Math.cos(originalF - toFirstF));

        //最小高度240
        float tempHeight = height + deltaLen * 2;
        // Example: a height of 300 and a deltaLen of -40 would give 220, so deltaLen becomes -30
        // and the height stops at 240. This minimum is in view pixels and does not scale with the
        // view.
        if (tempHeight < 240) {
            deltaLen = (240 - height) / 2;
            tempHeight = 240;
        }

        //最大高度1.5倍View高度
        final float maxHeight = sizeHeight * 1.5f;
        // In a 1920-pixel view the cap is 2880. deltaLen is recomputed so the grown height lands
        // on the cap exactly.
        if (tempHeight > maxHeight) {
            tempHeight = Math.min(maxHeight, tempHeight);
            deltaLen = (tempHeight - height) / 2;
        }

        // The line bitmaps are scaled so that their drawn length equals the new height.
        float scaleY = tempHeight / lineMiddle.getHeight();
        // Top and bottom move by opposite amounts so the frame grows or shrinks symmetrically
        // about its center, by twice deltaLen.
        calcTopScale(-deltaLen, scaleY);
        calcBottomScale(deltaLen, scaleY);
        // Height is remeasured from the moved points instead of being set to tempHeight, so it
        // follows the actual geometry.
        height = (float) Math.sqrt(Math.pow(centerBottom.x - centerTop.x, 2) + Math.pow((centerBottom.y - centerTop.y), 2));
        firstP.set(x, y);
        invalidate();
    }

    /**
     * Mirror of handleTopScale, measured from the top point along the top-to-bottom axis. Dragging
     * the bottom handle outward likewise grows the frame symmetrically about its center.
     */
    private void handleBottomScale(float x, float y) {
        float originalF = MathUtils.calcAngle(centerBottom.x - centerTop.x, centerBottom.y - centerTop.y);
        float toNowF = MathUtils.calcAngle(x - centerTop.x, y - centerTop.y);
        float toFirstF = MathUtils.calcAngle(firstP.x - centerTop.x, firstP.y - centerTop.y);

        final float toNowDis = (float) Math.sqrt(Math.pow(x - centerTop.x, 2) + Math.pow(y - centerTop.y, 2));
        final float toFirstDis = (float) Math.sqrt(Math.pow(firstP.x - centerTop.x, 2) + Math.pow(firstP.y - centerTop.y, 2));
        float deltaLen = (float) (toNowDis * Math.cos(originalF - toNowF)) - (float) (toFirstDis * Math.cos(originalF - toFirstF));

        //最小高度240
        float tempHeight = height + deltaLen * 2;
        if (tempHeight < 240) {
            deltaLen = (240 - height) / 2;
            tempHeight = 240;
        }

        //最大高度1.5倍View高度
        final float maxHeight = sizeHeight * 1.5f;
        if (tempHeight > maxHeight) {
            tempHeight = Math.min(maxHeight, tempHeight);
            deltaLen = (tempHeight - height) / 2;
        }

        float scaleY = tempHeight / lineMiddle.getHeight();
        calcBottomScale(deltaLen, scaleY);
        calcTopScale(-deltaLen, scaleY);
        height = (float) Math.sqrt(Math.pow(centerBottom.x - centerTop.x, 2) + Math.pow((centerBottom.y - centerTop.y), 2));
        firstP.set(x, y);
        invalidate();
    }

    /**
     * Rotates the frame by the angle the finger swept around the center. It then rescales the
     * frame by the ratio of the finger's new and old distances from the center.
     */
    private void handleRotation(float x, float y) {
        float toNowF = MathUtils.calcAngle(x - center.x, y - center.y);
        float toFirstF = MathUtils.calcAngle(firstP.x - center.x, firstP.y - center.y);
        // Local angle step in radians, shadowing the field. The field is then set from the rotated
        // left-to-right axis, so the side and top or bottom moves below use the new direction.
        float rotation = toNowF - toFirstF;
        curP.set(x, y);
        calcIconPosByRotation(rotation);
        float currentAngle = MathUtils.calcAngle(centerRight.x - centerLeft.x, centerRight.y - centerLeft.y);
        this.rotation = currentAngle;
        // minLength is the smallest allowed half-width: 0.8 of the drag icon's width, or 10 dp
        // once that bitmap is gone.
        float minLength = iconDrag != null && !iconDrag.isRecycled() ? iconDrag.getWidth() * 0.8f : DensityUtil.dp2px(10.0f);
        float scale = MathUtils.distance(curP, center) / MathUtils.distance(firstP, center);
        float disLeftToCenter = MathUtils.distance(centerLeft, center);
        float l = disLeftToCenter - minLength;
        // The lower bound simplifies to minLength / disLeftToCenter, so the half-width never falls
        // below minLength. The upper bound allows at most 8 percent growth per move event.
        // Example: a half-width of 270 with an 84-pixel drag icon (minLength 67.2) allows a scale
        // down to about 0.249. A scale of 0.9 gives a deltaWidth of 27, moving each side 27 pixels
        // inward.
        scale = Math.max(scale, (disLeftToCenter - l) / disLeftToCenter); //最多缩小到只剩minLength
        scale = Math.min(scale, 1.08f);//最多放大1.08倍
        float deltaWidth = disLeftToCenter - scale * disLeftToCenter;
        calcRightMove(-deltaWidth);
        calcLeftMove(deltaWidth);
        float disBottomToCenter = MathUtils.distance(centerBottom, center);
        float deltaHeight = disBottomToCenter - scale * disBottomToCenter;
        // The lines are scaled to twice the center-to-bottom distance, measured here before the
        // top and bottom moves below.
        float scaleY = disBottomToCenter / (lineMiddle.getHeight() / 2f);
        calcTopScale(deltaHeight, scaleY);
        calcBottomScale(-deltaHeight, scaleY);

        firstP.set(x, y);
        invalidate();
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    /**
     * Widens or narrows the frame symmetrically. deltaLen is the finger's movement along the
     * center-to-left axis, positive when the finger moves outward. calcLeftMove runs along the
     * left-to-right axis, so -deltaLen moves the left side outward and +deltaLen moves the right
     * side outward by the same amount.
     */
    private void handleLeftMove(float x, float y) {
        float originalF = MathUtils.calcAngle(centerLeft.x - center.x, centerLeft.y - center.y);
        float toNowF = MathUtils.calcAngle(x - center.x, y - center.y);
        float toFirstF = MathUtils.calcAngle(firstP.x - center.x, firstP.y - center.y);

        final float toNowDis = (float) Math.sqrt(Math.pow(x - center.x, 2) + Math.pow(y - center.y, 2));
        final float toFirstDis = (float) Math.sqrt(Math.pow(firstP.x - center.x, 2) + Math.pow(firstP.y - center.y, 2));
        float deltaLen = (float) (toNowDis * Math.cos(originalF - toNowF)) - (float) (toFirstDis * Math.cos(originalF - toFirstF));
        // The half-width is measured fresh from the points, because other handlers move the sides
        // without updating this field.
        translateLeft = (float) Math.sqrt(Math.pow(centerLeft.x - center.x, 2) + Math.pow((centerLeft.y - center.y), 2));
        //到中点的距离不能小于60
        if (translateLeft + deltaLen < 60) {
            // Example: a half-width of 100 and a deltaLen of -50 would leave 50, so deltaLen
            // becomes -40 and the half-width stops at 60.
            deltaLen = 60 - translateLeft;
        }
        calcLeftMove(-deltaLen);
        calcRightMove(deltaLen);
        translateLeft = (float) Math.sqrt(Math.pow(centerLeft.x - center.x, 2) + Math.pow((centerLeft.y - center.y), 2));
        firstP.set(x, y);
        invalidate();
    }

    /**
     * Mirror of handleLeftMove along the center-to-right axis. The right side moves by +deltaLen
     * and the left by -deltaLen, with the same 60-pixel minimum half-width.
     */
    private void handleRightMove(float x, float y) {
        float originalF = MathUtils.calcAngle(centerRight.x - center.x, centerRight.y - center.y);
        float toNowF = MathUtils.calcAngle(x - center.x, y - center.y);
        float toFirstF = MathUtils.calcAngle(firstP.x - center.x, firstP.y - center.y);

        final float toNowDis = (float) Math.sqrt(Math.pow(x - center.x, 2) + Math.pow(y - center.y, 2));
        final float toFirstDis = (float) Math.sqrt(Math.pow(firstP.x - center.x, 2) + Math.pow(firstP.y - center.y, 2));
        float deltaLen = (float) (toNowDis * Math.cos(originalF - toNowF)) - (float) (toFirstDis * Math.cos(originalF - toFirstF));
        translateRight = (float) Math.sqrt(Math.pow(centerRight.x - center.x, 2) + Math.pow((centerRight.y - center.y), 2));
        //到中点的距离不能小于60
        if (translateRight + deltaLen < 60.0f) {
            deltaLen = 60.0f - translateRight;
        }
        calcRightMove(deltaLen);
        calcLeftMove(-deltaLen);
        translateRight = (float) Math.sqrt(Math.pow(centerRight.x - center.x, 2) + Math.pow((centerRight.y - center.y), 2));
        firstP.set(x, y);
        invalidate();
    }

    /**
     * Converts the radian step to degrees for Matrix and rotates every bitmap about the center.
     * The five handle points go through matrixPoint with the same rotation, so hit testing matches
     * the drawing. The center is the pivot and needs no update.
     */
    private void calcIconPosByRotation(float rotation) {
        for (int i = 0; i < 9; i++) {
            mMatrix[i].postRotate(180f * rotation / (float) Math.PI, center.x, center.y);
        }

        float[] src = {centerLeft.x, centerLeft.y, centerRight.x, centerRight.y,
                centerTop.x, centerTop.y, centerBottom.x, centerBottom.y, centerRotate.x, centerRotate.y};
        matrixPoint.reset();
        matrixPoint.postRotate(180f * rotation / (float) Math.PI, center.x, center.y);
        matrixPoint.mapPoints(src);

        centerLeft.set(src[0], src[1]);
        centerRight.set(src[2], src[3]);
        centerTop.set(src[4], src[5]);
        centerBottom.set(src[6], src[7]);
        centerRotate.set(src[8], src[9]);
    }

    /**
     * Shifts all nine matrices and all six points by the same offset, so the frame moves rigidly.
     */
    private void calcIconPosByMove(float x, float y) {
        for (int i = 0; i < 9; i++) {
            mMatrix[i].postTranslate(x, y);
        }

        center.offset(x, y);
        centerLeft.offset(x, y);
        centerRight.offset(x, y);
        centerTop.offset(x, y);
        centerBottom.offset(x, y);
        centerRotate.offset(x, y);
    }

    /**
     * Moves only the left side, its icon and its line, along the left-to-right axis; positive
     * lengths move it toward the right side. It leaves translateLeft unchanged.
     */
    private void calcLeftMove(float deltaLen) {
        float addX = (float) Math.cos(rotation) * deltaLen;
        float addY = (float) Math.sin(rotation) * deltaLen;
        //左侧
        centerLeft.offset(addX, addY);
        mMatrix[0].postTranslate(addX, addY);
        mMatrix[5].postTranslate(addX, addY);
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    /**
     * Moves the right side along the same axis, carrying the rotate handle with it. The right and
     * rotate icons and the right line shift together.
     */
    private void calcRightMove(float deltaLen) {
        float addX = (float) Math.cos(rotation) * deltaLen;
        float addY = (float) Math.sin(rotation) * deltaLen;
        //右侧
        centerRight.offset(addX, addY);
        centerRotate.offset(addX, addY);
        mMatrix[1].postTranslate(addX, addY);
        mMatrix[4].postTranslate(addX, addY);
        mMatrix[6].postTranslate(addX, addY);
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    /**
     * Moves the top edge by deltaLen along the axis perpendicular to the sides, which points from
     * top toward bottom. The center and both side handles move half as far, so they stay midway
     * between top and bottom. The line matrices are rebuilt rather than shifted, because their
     * vertical scale changes too.
     */
    private void calcTopScale(float deltaLen, float scaleY) {
        float targetAngle = rotation + (float) Math.PI / 2;
        // Keeps the angle below 2π; cosine and sine give the same result either way.
        float radian = targetAngle >= Math.PI * 2 ? (float) (targetAngle - Math.PI * 2) : targetAngle;

        float addX = (float) Math.cos(radian) * deltaLen;
        float addY = (float) Math.sin(radian) * deltaLen;
        //上侧
        center.offset(addX / 2f, addY / 2f);
        centerLeft.offset(addX / 2f, addY / 2f);
        centerRight.offset(addX / 2f, addY / 2f);
        centerTop.offset(addX, addY);
        mMatrix[0].postTranslate(addX / 2f, addY / 2f);
        mMatrix[1].postTranslate(addX / 2f, addY / 2f);
        mMatrix[8].postTranslate(addX / 2f, addY / 2f);
        mMatrix[2].postTranslate(addX, addY);
        resetLineMatrix(scaleY);
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    /**
     * Bottom counterpart: the bottom and rotate handles move the full length, the center and sides
     * move half, and the top stays.
     */
    private void calcBottomScale(float deltaLen, float scaleY) {
        float targetAngle = rotation + (float) Math.PI / 2;
        float radian = targetAngle >= Math.PI * 2 ? (float) (targetAngle - Math.PI * 2) : targetAngle;

        float addX = (float) Math.cos(radian) * deltaLen;
        float addY = (float) Math.sin(radian) * deltaLen;
        //下侧
        center.offset(addX / 2f, addY / 2f);
        centerLeft.offset(addX / 2f, addY / 2f);
        centerRight.offset(addX / 2f, addY / 2f);
        centerBottom.offset(addX, addY);
        centerRotate.offset(addX, addY);
        mMatrix[0].postTranslate(addX / 2f, addY / 2f);
        mMatrix[1].postTranslate(addX / 2f, addY / 2f);
        mMatrix[8].postTranslate(addX / 2f, addY / 2f);
        mMatrix[3].postTranslate(addX, addY);
        mMatrix[4].postTranslate(addX, addY);
        resetLineMatrix(scaleY);
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    /**
     * Rebuilds the three line matrices from identity, so earlier scales do not compound. Each is
     * translated, stretched by scaleY about its anchor, then rotated by the current angle about
     * it. The left line's right edge and the right line's left edge sit on their handle points,
     * and the middle line is centered on the frame.
     */
    private void resetLineMatrix(float scaleY) {
        mMatrix[5].reset();
        mMatrix[5].postTranslate(centerLeft.x - lineLeft.getWidth(), centerLeft.y - lineLeft.getHeight() / 2f);
        mMatrix[5].postScale(1, scaleY, centerLeft.x, centerLeft.y);
        mMatrix[5].postRotate(180f * rotation / (float) Math.PI, centerLeft.x, centerLeft.y);

        mMatrix[6].reset();
        mMatrix[6].postTranslate(centerRight.x, centerRight.y - lineRight.getHeight() / 2f);
        mMatrix[6].postScale(1, scaleY, centerRight.x, centerRight.y);
        mMatrix[6].postRotate(180f * rotation / (float) Math.PI, centerRight.x, centerRight.y);

        mMatrix[7].reset();
        mMatrix[7].postTranslate(center.x - lineMiddle.getWidth() / 2f, center.y - lineMiddle.getHeight() / 2f);
        mMatrix[7].postScale(1, scaleY, center.x, center.y);
        mMatrix[7].postRotate(180f * rotation / (float) Math.PI, center.x, center.y);
    }

    /**
     * Returns how far the center must move to lie inside the transform rectangle clipped to the
     * view. Returns null before layout, while the view has no size. Example: with a range of 0 to
     * 1080 and center.x at 1200, deltaX is -120; a center already inside gives (0, 0).
     */
    private Pair<Float, Float> calcCenterMoveDelta() {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        RectF transRect = getTransformRect();
        final float rangeLeft = Math.max(transRect.left, 0);
        final float rangeRight = Math.min(transRect.right, getWidth());
        final float rangeTop = Math.max(transRect.top, 0);
        final float rangeBottom = Math.min(transRect.bottom, getHeight());

        float deltaX = 0;
        float deltaY = 0;
        if (center.x > rangeRight) {
            deltaX = rangeRight - center.x;
        } else if (center.x < rangeLeft) {
            deltaX = rangeLeft - center.x;
        }
        if (center.y > rangeBottom) {
            deltaY = rangeBottom - center.y;
        } else if (center.y < rangeTop) {
            deltaY = rangeTop - center.y;
        }
        return Pair.create(deltaX, deltaY);
    }

    /**
     * The listener may supply the rectangle. Otherwise the shared viewSizeRectF is refilled with
     * the view bounds, so the next call can overwrite the returned object.
     */
    private RectF getTransformRect() {
        RectF renderRect = listener != null ? listener.getTransformRect() : null;
        if (renderRect == null) {
            renderRect = viewSizeRectF;
            renderRect.set(0, 0, getWidth(), getHeight());
        }
        return renderRect;
    }

    /**
     * Copies the matrices and points into a snapshot that later edits do not affect.
     */
    public SlimOperatePos getCurrentPos() {
        Matrix[] matrices = new Matrix[9];
        for (int i = 0; i < 9; i++) {
            matrices[i] = new Matrix(mMatrix[i]);
        }
        return new SlimOperatePos(matrices, new PointF(center.x, center.y),
                new PointF(centerLeft.x, centerLeft.y), new PointF(centerTop.x, centerTop.y), new PointF(centerRight.x, centerRight.y),
                new PointF(centerBottom.x, centerBottom.y), new PointF(centerRotate.x, centerRotate.y),
                rotation);
    }

    /**
     * Reads the angle from the left icon's matrix, which holds only translation and rotation. For
     * a rotation by θ, Android stores cos θ at MSCALE_X and -sin θ at MSKEW_X, so the result is
     * the frame's rotation in radians with its sign flipped. Returns 0 before init.
     */
    public float getRadian() {
        if (mMatrix == null || mMatrix.length == 0) {
            return 0;
        }
        float[] matrixValues = new float[9];
        mMatrix[0].getValues(matrixValues);
        float radian = (float) Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]);
        return radian;
    }


    /**
     * Finds the frame's top-left corner. Rotating by the returned angle about the origin makes the
     * frame axis-aligned, so the left point's x and the top point's y combine into the corner. The
     * inverse rotation then brings the corner back before normalizing. Using the origin rather
     * than the center as pivot makes no difference, because the two rotations cancel.
     */
    public PointF getTranslateLeftTop(@Nullable final Matrix applyMatrix, final float canvasPaddingW, final float canvasPaddingH) {
        Matrix rotateMatrix = new Matrix();
        float degree = (float) Math.toDegrees(getRadian());
        rotateMatrix.postRotate(degree);
        float[] left = new float[]{centerLeft.x, centerLeft.y};
        float[] right = new float[]{centerTop.x, centerTop.y};
        rotateMatrix.mapPoints(left);
        rotateMatrix.mapPoints(right);
        float[] leftTop = new float[]{left[0], right[1]};
        rotateMatrix.reset();
        rotateMatrix.postRotate(-degree);
        rotateMatrix.mapPoints(leftTop);
        return getTranslatePoint(applyMatrix, new PointF(leftTop[0], leftTop[1]), canvasPaddingW, canvasPaddingH);
    }

    /**
     * Builds the bottom-right corner the same way from the right and bottom points.
     */
    public PointF getTranslateRightBottom(@Nullable final Matrix applyMatrix, final float canvasPaddingW, final float canvasPaddingH) {
        Matrix rotateMatrix = new Matrix();
        float degree = (float) Math.toDegrees(getRadian());
        rotateMatrix.postRotate(degree);
        float[] right = new float[]{centerRight.x, centerRight.y};
        float[] bottom = new float[]{centerBottom.x, centerBottom.y};
        rotateMatrix.mapPoints(right);
        rotateMatrix.mapPoints(bottom);
        float[] rightBottom = new float[]{right[0], bottom[1]};
        rotateMatrix.reset();
        rotateMatrix.postRotate(-degree);
        rotateMatrix.mapPoints(rightBottom);
        return getTranslatePoint(applyMatrix, new PointF(rightBottom[0], rightBottom[1]), canvasPaddingW, canvasPaddingH);
    }

    /**
     * With no matrix and no padding, the result is the point as a fraction of sizeWidth and
     * sizeHeight.
     */
    public PointF getTranslateCenterTop() {
        return getTranslateCenterTop(null, 0, 0);
    }

    public PointF getTranslateCenterTop(@Nullable final Matrix applyMatrix, final float canvasPaddingW, final float canvasPaddingH) {
        return getTranslatePoint(applyMatrix, centerTop, canvasPaddingW, canvasPaddingH);
    }

    public PointF getTranslateCenterLeft() {
        return getTranslateCenterLeft(null, 0, 0);
    }

    public PointF getTranslateCenterLeft(@Nullable final Matrix applyMatrix, final float canvasPaddingW, final float canvasPaddingH) {
        return getTranslatePoint(applyMatrix, centerLeft, canvasPaddingW, canvasPaddingH);
    }

    /**
     * Optionally maps the point through applyMatrix, then gives it as a fraction of the area left
     * after taking the padding off both sides. Example: sizeWidth 1080 with 40 pixels of padding
     * leaves a 1000-pixel span, so x = 540 becomes 0.5. If the padding is half the size, the float
     * division by zero yields infinity or NaN instead of throwing.
     */
    private PointF getTranslatePoint(@Nullable final Matrix applyMatrix, @NonNull final PointF leftTopOrigin, final float canvasPaddingW, final float canvasPaddingH) {
        PointF leftTop;
        if (applyMatrix != null) {
            float[] leftTopR = new float[]{leftTopOrigin.x, leftTopOrigin.y};
            applyMatrix.mapPoints(leftTopR);
            leftTop = new PointF(leftTopR[0], leftTopR[1]);
        } else {
            // Without a matrix the point itself is read. The result is a new PointF either way.
            leftTop = leftTopOrigin;
        }
        PointF realLeftTop = new PointF();
        realLeftTop.x = (leftTop.x - canvasPaddingW) / (sizeWidth - 2 * canvasPaddingW);
        realLeftTop.y = (leftTop.y - canvasPaddingH) / (sizeHeight - 2 * canvasPaddingH);
        return realLeftTop;
    }

    /**
     * Redraws only on an actual change.
     */
    public void setShowGuidelines(boolean show) {
        if (showGuidelines != show) {
            showGuidelines = show;
            invalidate();
        }
    }

    /**
     * Recycles every icon and line bitmap and cancels all snap-back animators. onDraw checks
     * isRecycled, so a later draw skips these bitmaps.
     */
    @Override
    public void onRelease() {
        super.onRelease();
        recycle(iconLeft);
        recycle(iconRight);
        recycle(iconTop);
        recycle(iconBottom);
        recycle(iconRotate);
        recycle(iconDrag);
        recycle(lineLeft);
        recycle(lineRight);
        recycle(lineMiddle);
        cancelAnimator(centerDragAnimator);
        cancelAnimator(rotationAnimator);
        cancelAnimator(leftDragAnimator);
        cancelAnimator(rightDragAnimator);
        cancelAnimator(topScaleAnimator);
        cancelAnimator(bottomScaleAnimator);
    }

    /**
     * Restores a snapshot, such as one from getCurrentPos, using the matrices and points its
     * getters return. height and the half-widths are not set here; they are remeasured on the next
     * touch down or side drag. A null pos changes nothing.
     */
    public void setPos(SlimOperatePos pos) {
        if (pos == null) {
            return;
        }
        this.mMatrix = pos.getMatrices();
        this.center = pos.getCenter();
        this.centerLeft = pos.getCenterLeft();
        this.centerTop = pos.getCenterTop();
        this.centerRight = pos.getCenterRight();
        this.centerBottom = pos.getCenterBottom();
        this.centerRotate = pos.getCenterRotate();
        this.rotation = pos.getRotation();
        invalidate();
    }

    /**
     * The immediate form of startCenterMoveAnim. It jumps the frame by the same delta, with no
     * animation and no listener call.
     */
    public void limitCenterMove() {
        Pair<Float, Float> deltaPair = calcCenterMoveDelta();
        if (deltaPair == null || GeometryUtils.FloatCompare.equalsEpsilon(deltaPair.first, 0) && GeometryUtils.FloatCompare.equalsEpsilon(deltaPair.second, 0)) {
            return;
        }
        calcIconPosByMove(deltaPair.first, deltaPair.second);
        invalidate();
    }

    public String getOperateTag() {
        return operateTag;
    }

    public void setOperateTag(String operateTag) {
        this.operateTag = operateTag;
    }

    /**
     * Read by the hit test at the next first-finger down. When false, touches outside the frame
     * still drag it.
     */
    public void setCanTouchOutside(boolean canTouchOutside) {
        this.canTouchOutside = canTouchOutside;
    }

    /**
     * Read only while init builds the frame, so it takes effect only if set before initSize or the
     * first draw. -1 selects the view height.
     */
    public void setLimitH(int limitH) {
        this.limitH = limitH;
    }
}
