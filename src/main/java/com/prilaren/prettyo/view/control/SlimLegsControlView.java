/*
 * Draws an adjustable guide made of three vertical line bitmaps (left, right and middle) with
 * handle icons. One finger can move the whole guide, spread the two side lines apart symmetrically
 * about the middle, or stretch all lines symmetrically in height. The geometry is kept twice: as
 * PointF handle centres used for hit tests and maths, and as nine Matrix objects used for drawing,
 * and every edit method moves both in step. init and initIconPos build the layout once.
 * onTouchEvent picks a handle when the first finger goes down and sends each move to a make*
 * method; on release it may start a ValueAnimator that pulls an off-screen handle back inside the
 * view. getCurrentPos and setPos save and restore the geometry, and the remaining getters report
 * handle centres in normalised coordinates.
 */
package com.prilaren.prettyo.view.control;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Size;
import android.view.MotionEvent;

import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.ScreenUtil;

import com.welnolix.perfectme.R;

import java.util.List;

public class SlimLegsControlView extends SurfaceControlView {
    private static final int LINE_INTERVAL = 30;

    /**
     * Opaque label kept for callers; nothing in this class reads it.
     */
    private String controlTag;

    /**
     * Half the width of the side, top and bottom handle bitmaps. It is the touch radius around
     * those handle centres, and also the inset of the bounds rectangle checked when a finger
     * lifts.
     */
    private float dragIconRadius;
    /**
     * Half the rotate icon's width; startCenterDragAnimator keeps the centre at least twice this
     * from each view edge.
     */
    private float rotateIconRadius;
    /**
     * Half the move icon's width; a touch within this plus 10 px of the centre grabs the whole
     * guide.
     */
    private float middleRadius;

    /**
     * Whether the pointer stored in mId[0] or mId[1] is down; moves are handled as a two-finger
     * gesture only while both are true.
     */
    private boolean firstDown = false;
    private boolean secondDown = false;

    /**
     * Which handle the first finger grabbed. checkFingerInCircle sets at most one, and all are
     * cleared when a second finger lands or the first finger lifts.
     */
    private boolean leftPressed = false;
    private boolean rightPressed = false;
    private boolean topPressed = false;
    private boolean bottomPressed = false;
    private boolean dragRotate = false;
    private boolean dragMiddle = false;

    /**
     * Handle centres in view pixels, all (-1, -1) until initIconPos lays them out. centerLeft and
     * centerRight lie on the axis through center at angle rotation, and centerTop and centerBottom
     * lie on the perpendicular axis through center. centerRotate starts level with centerBottom at
     * the outer edge of the right line.
     */
    private PointF center;
    private PointF centerLeft;
    private PointF centerTop;
    private PointF centerRight;
    private PointF centerBottom;
    private PointF centerRotate;
    /**
     * Scratch point for the finger position in makeRotation.
     */
    private PointF curP = new PointF();

    /**
     * Draw matrices by index: 0 left handle, 1 right handle, 2 top handle, 3 bottom handle, 4
     * rotate icon, 5 left line, 6 right line, 7 middle line, 8 move icon. Each maps its bitmap's
     * local coordinates to view pixels.
     */
    private Matrix[] mMatrix;
    /**
     * Reused to rotate the handle centre points by the same angle that is applied to mMatrix.
     */
    private Matrix matrixPoint;
    /**
     * Scratch inverse used to map a touch point into a bitmap's local coordinates.
     */
    private Matrix tempMatrix = new Matrix();

    private Bitmap dragLeft;
    private Bitmap dragRight;
    private Bitmap dragTop;
    private Bitmap dragBottom;
    private Bitmap rotateIcon;
    private Bitmap middleDragIcon;
    private Bitmap leftIcon;
    private Bitmap rightIcon;
    private Bitmap middleIcon;

    /**
     * Set by the first initLayout call; later calls return immediately, so the layout built for
     * the first size is kept.
     */
    private boolean initialized;
    private int sizeWidth;
    private int sizeHeight;

    /**
     * Angle in radians of the axis from centerLeft to centerRight; 0 means the lines stand
     * upright. Side drags move along this angle, and height changes move along it plus a quarter
     * turn.
     */
    private float rotation;
    /**
     * Distance between the top and bottom handle centres. It is recomputed on each first-finger
     * down and after each height change. It is the base for the 240 px minimum and for the
     * animators' line scale.
     */
    private float height;
    private float translateLeft;    // 线和中心点间距
    private float translateRight;

    private ValueAnimator centerDragAnimator;       // 动画未结束时中心drag手指离开
    private ValueAnimator rotationAnimator;         // 动画未结束时旋转图标手指离开
    private ValueAnimator leftDragAnimator;         // 动画未结束时左右拉伸图标手指离开
    private ValueAnimator rightDragAnimator;
    private ValueAnimator topScaleAnimator;         // 上下拉伸图标手指离开
    private ValueAnimator bottomScaleAnimator;

    /**
     * Set when a single-finger move changed the geometry during the current gesture; only then
     * does a release report onOperateFinish.
     */
    private boolean operated;
    private boolean showGuidlines = true;

    /**
     * Geometry snapshot taken right after initIconPos, returned by getOriginalPos so callers can
     * go back to the starting layout.
     */
    private SlimControlPos originalPos;

    public SlimLegsControlView(Context context, PosInfo posInfo) {
        super(context, posInfo);
    }

    public void initLayout(int w, int h) {
        if (initialized) {
            return;
        }
        initialized = true;
        this.sizeWidth = w;
        this.sizeHeight = h;
        init();
    }

    @Override
    protected void init() {
        super.init();
        
        // 仿AE矩形框
        mMatrix = new Matrix[9];
        // Nine fresh identity matrices in the index layout described on mMatrix; initIconPos
        // pre-translates each one from identity.
        for (int i = 0; i < 9; i++) {
            mMatrix[i] = new Matrix();
        }
        matrixPoint = new Matrix();
        dragLeft = BitmapFactory.decodeResource(getResources(), R.drawable.icon_adjust1);
        dragRight = BitmapFactory.decodeResource(getResources(), R.drawable.icon_adjust2);
        dragTop = BitmapFactory.decodeResource(getResources(), R.drawable.icon_adjust4);
        dragBottom = BitmapFactory.decodeResource(getResources(), R.drawable.icon_adjust3);
        rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_change);
        middleDragIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_move);

        // 用调大后的line高度计算max scale
        Size lineSize = BitmapUtils.getResourceSize(getResources(), R.drawable.adjust_line2);
        // Height of the tallest stack the guide can start with: the line bitmap enlarged 2.6 times
        // plus a top and a bottom handle. The line scale starts at 0.5 and shrinks so that this
        // stack fits in sizeHeight. Example: line height 1000 and handle height 100 give 2800;
        // with sizeHeight 1000 the scale becomes 1000 / 2800 ≈ 0.357, and with sizeHeight 3000 it
        // stays 0.5.
        int lineHeight = (int) ((lineSize.getHeight() * 2.6f + dragTop.getHeight() * 2));
        float maxLineScale = 0.5f;
        if (lineHeight > sizeHeight) {
            maxLineScale = Math.min(maxLineScale, sizeHeight / (float) (lineHeight));
        }

        // The line bitmaps are requested at 8 times the resource width and 2.6 times its height,
        // both multiplied by that scale. All three use the same size, which later code relies on
        // when it divides a guide height by middleIcon's height.
        int widthTarget = (int) (lineSize.getWidth() * 8f * maxLineScale);
        int heightTarget = (int) (lineSize.getHeight() * 2.6f * maxLineScale);

        leftIcon = BitmapUtils.decodeScaledResource(getResources(), R.drawable.adjust_line2, widthTarget, heightTarget);;
        rightIcon = BitmapUtils.decodeScaledResource(getResources(), R.drawable.adjust_line2, widthTarget, heightTarget);;
        middleIcon = BitmapUtils.decodeScaledResource(getResources(), R.drawable.adjust_line2, widthTarget, heightTarget);;

        // Hit radii come from the decoded bitmaps, so they follow the size at which the drawable
        // resources were decoded.
        dragIconRadius = dragLeft.getWidth() / 2f;
        rotateIconRadius = rotateIcon.getWidth() / 2f;
        middleRadius = middleDragIcon.getWidth() / 2f;

        middleIcon.getHeight();
        rotation = 0;
        translateLeft = 0;
        translateRight = 0;
        // (-1, -1) marks a point not yet laid out; initIconPos overwrites all six.
        center = new PointF(-1, -1);
        centerLeft = new PointF(-1, -1);
        centerRight = new PointF(-1, -1);
        centerTop = new PointF(-1, -1);
        centerBottom = new PointF(-1, -1);
        centerRotate = new PointF(-1, -1);

        // initIconPos needs sizeWidth, sizeHeight, the line bitmaps and the radii set above, so it
        // must run last.
        initIconPos();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the bitmaps and animators when the view leaves its window; onDraw checks
        // isRecycled, so a frame drawn afterwards skips the freed bitmaps.
        destroy();
    }

    @Override
    public void destroy() {
        // Cancelling the animators stops their update listeners from changing the geometry after
        // the bitmaps are released.
        super.destroy();
        recycleBitmap(dragLeft);
        recycleBitmap(dragRight);
        recycleBitmap(dragTop);
        recycleBitmap(dragBottom);
        recycleBitmap(rotateIcon);
        recycleBitmap(middleDragIcon);
        recycleBitmap(leftIcon);
        recycleBitmap(rightIcon);
        recycleBitmap(middleIcon);
        cancelValueAnimator(centerDragAnimator);
        cancelValueAnimator(rotationAnimator);
        cancelValueAnimator(leftDragAnimator);
        cancelValueAnimator(rightDragAnimator);
        cancelValueAnimator(topScaleAnimator);
        cancelValueAnimator(bottomScaleAnimator);
    }

    private void initIconPos() {
        // The side lines sit one quarter of the width from the centre in portrait or square views
        // and one fifth in landscape. Example: width 1080 and line width 40 give an offset of 270.
        // Then centerLeft.x = 540 - 270 + 40 = 310, centerRight.x = 540 + 270 - 40 = 770, and
        // translateLeft = 230, the distance from center to centerLeft.
        float buffer = 4;
        if (sizeWidth > sizeHeight) {
            buffer = 5;
        }
        translateLeft = sizeWidth / buffer - leftIcon.getWidth();
        translateRight = sizeWidth / buffer - rightIcon.getWidth();
        center.set(sizeWidth / 2f, sizeHeight / 2f);
        // Top and bottom handles sit at the ends of the middle line, so their starting distance
        // equals the middle line bitmap's height.
        centerBottom.set(center.x, center.y + middleIcon.getHeight() / 2f);
        centerTop.set(center.x, center.y - middleIcon.getHeight() / 2f);
        centerLeft.set(center.x - sizeWidth / buffer + leftIcon.getWidth(), center.y);
        centerRight.set(center.x + sizeWidth / buffer - rightIcon.getWidth(), center.y);
        // The rotate icon starts at the outer edge of the right line, level with the bottom
        // handle.
        centerRotate.set(center.x + sizeWidth / buffer, centerBottom.y);

        // Each matrix is still identity, so preTranslate only places the bitmap's top-left corner.
        // Handle icons are centred on their points, the left line's right edge touches centerLeft,
        // the right line's left edge touches centerRight, and the middle line and move icon are
        // centred on center.
        mMatrix[0].preTranslate(centerLeft.x - dragIconRadius, centerLeft.y - dragIconRadius);
        mMatrix[1].preTranslate(centerRight.x - dragIconRadius, centerRight.y - dragIconRadius);
        mMatrix[2].preTranslate(centerTop.x - dragIconRadius, centerTop.y - dragIconRadius);
        mMatrix[3].preTranslate(centerBottom.x - dragIconRadius, centerBottom.y - dragIconRadius);
        mMatrix[4].preTranslate(centerRotate.x - rotateIconRadius, centerRotate.y - rotateIconRadius);
        mMatrix[5].preTranslate(centerLeft.x - leftIcon.getWidth(), centerLeft.y - leftIcon.getHeight() / 2f);
        mMatrix[6].preTranslate(centerRight.x, centerRight.y - rightIcon.getHeight() / 2f);
        mMatrix[7].preTranslate(center.x - middleIcon.getWidth() / 2f, center.y - middleIcon.getHeight() / 2f);
        mMatrix[8].preTranslate(center.x - middleRadius, center.y - middleRadius);

        // Taken only after all points and matrices are placed, so getOriginalPos returns the
        // freshly laid-out guide.
        originalPos = getCurrentPos();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while the line bitmaps are not yet decoded or while the guidelines are
        // hidden.
        if (leftIcon ==null || rightIcon == null || !showGuidlines) {
            return;
        }
        if (!initialized) {
            initLayout(getWidth(), getHeight());
        }
        // Lines are drawn first so the handle icons land on top of them; each bitmap is skipped
        // once destroy has recycled it.
        if (leftIcon != null && !leftIcon.isRecycled()) {
            canvas.drawBitmap(leftIcon, mMatrix[5], null);
        }

        if (rightIcon != null && !rightIcon.isRecycled()) {
            canvas.drawBitmap(rightIcon, mMatrix[6], null);
        }

        if (middleIcon != null && !middleIcon.isRecycled()) {
            canvas.drawBitmap(middleIcon, mMatrix[7], null);
        }

        if (dragLeft != null && !dragLeft.isRecycled()) {
            canvas.drawBitmap(dragLeft, mMatrix[0], null);
        }
        if (dragRight != null && !dragRight.isRecycled()) {
            canvas.drawBitmap(dragRight, mMatrix[1], null);
        }
        if (dragTop != null && !dragTop.isRecycled()) {
            canvas.drawBitmap(dragTop, mMatrix[2], null);
        }
        if (dragBottom != null && !dragBottom.isRecycled()) {
            canvas.drawBitmap(dragBottom, mMatrix[3], null);
        }
        if (middleDragIcon != null && !middleDragIcon.isRecycled()) {
            canvas.drawBitmap(middleDragIcon, mMatrix[8], null);
        }
        // The base class draws after the guide, so its output sits on top.
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // down becomes the return value for down events; anim records whether releasing the first
        // finger started a snap-back animation.
        boolean down = false;
        boolean anim = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                operated = false;
                down = true;
                // Two pointer slots: the first free slot (-1) takes the new pointer, and a third
                // finger is refused by returning false.
                int actionIndex = event.getActionIndex();
                if (mId[0] == -1) {
                    mId[0] = event.getPointerId(actionIndex);
                    firstDown = true;
                    firstP.x = event.getX(actionIndex);
                    firstP.y = event.getY(actionIndex);
                    // height is refreshed from the current top and bottom centres before any
                    // scaling begins, since setPos replaces those points without touching it.
                    height = (float) Math.sqrt(Math.pow(centerBottom.x - centerTop.x, 2) + Math.pow(centerBottom.y - centerTop.y, 2));
                    //判断触摸点所处HotArea
                    checkFingerInCircle();
                } else if (mId[1] == -1) {
                    // A second finger turns the gesture into a two-finger one. The single-handle
                    // flags are cleared so later moves go only to makeDoubleOperation, and the
                    // base class's photo scale animation is cancelled.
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
                    cancelValueAnimator(photoScaleAnimator);
                } else {
                    down = false;
                }
                if (down) {
                    if (listener != null) {
                        listener.onOperateStart();
                    }
                }
                return down;
            case MotionEvent.ACTION_MOVE:
                // With both fingers down, the base class handles the pair. With one finger,
                // hasMoved first decides whether the finger moved far enough, and then one edit
                // runs, checked in the order left, right, top, bottom, centre, rotate.
                if (firstDown && secondDown) {
                    makeDoubleOperation(event);
                } else if (firstDown) {
                    // getX and getY without an index read pointer index 0.
                    float x = event.getX();
                    float y = event.getY();
                    boolean moved = hasMoved(x, y);

                    if (moved) {
                        if (leftPressed || rightPressed || topPressed || bottomPressed || dragRotate || dragMiddle) {
                            if (leftPressed) {
                                makeLeftDrag(x, y);
                            } else if (rightPressed) {
                                makeRightDrag(x, y);
                            } else if (topPressed) {
                                makeTopScale(x, y);
                            } else if (bottomPressed) {
                                makeBottomScale(x, y);
                            } else if (dragMiddle) {
                                makeCenterDrag(x, y);
                            } else if (dragRotate) {
                                makeRotation(x, y);
                            }
                            // operated is set only when a handle was grabbed, so a move with no
                            // handle does not make the release report onOperateFinish.
                            operated = true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                actionIndex = event.getActionIndex();
                // The snap-back choice reads the handle flags, so checkIfAnimatorStart must run
                // before they are cleared below.
                if (event.getPointerId(actionIndex) == mId[0]) {
                    anim = checkIfAnimatorStart();
                    down = true;
                    firstDown = false;
                    mId[0] = -1;
                    leftPressed = false;
                    rightPressed = false;
                    topPressed = false;
                    bottomPressed = false;
                    dragRotate = false;
                    dragMiddle = false;
                    invalidate();
                } else if (event.getPointerId(actionIndex) == mId[1]) {
                    secondDown = false;
                    mId[1] = -1;
                    down = true;
                }
                // Any tracked finger lifting reports onOperateStop and starts the base class's
                // photo scale animation. onOperateFinish is reported only if the gesture edited
                // the guide and no snap-back started; a snap-back instead reports
                // onResetAnimFinish through resetAnimListener when it ends.
                if (down) {
                    if (listener != null) {
                        listener.onOperateStop();
                    }
                    startPhotoScaleAnimator(posInfo);
                    if (operated && !anim) {
                        if (listener != null) {
                            listener.onOperateFinish();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Both finger flags are cleared, so moves are ignored until a new down.
                resetPointId();
                firstDown = false;
                secondDown = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 检查是否有任一点落在了图标上
     */
    private boolean isTouchInDragIcon(float x, float y) {
        // Maps the touch into each icon's local space through the inverse of its matrix and tests
        // it against dragLeft's width and height. When i reaches 5 it jumps to 8, so the icons
        // checked are indices 0 to 4 and 8: the handles and the move icon, not the three lines.
        tempMatrix.reset();
        float[] xy = {x, y};
        float[] distanceXY = new float[2];
        for (int i = 0; i <= 5; i++) {
            if (i == 5) {
                i = 8;
            }
            mMatrix[i].invert(tempMatrix);
            tempMatrix.mapPoints(distanceXY, xy);
            //判断点p在图片中 小于图片宽高，大于0
            if (distanceXY[0] > 0 && distanceXY[0] < dragLeft.getWidth() && distanceXY[1] > 0 && distanceXY[1] < dragLeft.getHeight()) {
                return true;
            }
        }

        return false;
    }

    private void checkFingerInCircle() {
        // Distances from the first finger to each handle centre, in view pixels.
        double distanceF2middle = Math.sqrt(Math.pow(firstP.x - center.x, 2) + Math.pow(firstP.y - center.y, 2));
        double distanceF2Left = Math.sqrt(Math.pow(firstP.x - centerLeft.x, 2) + Math.pow(firstP.y - centerLeft.y, 2));
        double distanceF2Right = Math.sqrt(Math.pow(firstP.x - centerRight.x, 2) + Math.pow(firstP.y - centerRight.y, 2));
        double distanceF2Top = Math.sqrt(Math.pow(firstP.x - centerTop.x, 2) + Math.pow(firstP.y - centerTop.y, 2));
        double distanceF2Bottom = Math.sqrt(Math.pow(firstP.x - centerBottom.x, 2) + Math.pow(firstP.y - centerBottom.y, 2));

        // The order decides overlaps: the centre wins first, with 10 px of slack, then left,
        // right, top and bottom. A touch on none of them also grabs the centre, so anywhere else
        // on the view moves the whole guide. Each choice cancels that handle's running snap-back
        // animator so the finger takes over from it.
        if (distanceF2middle < middleRadius + 10) {
            cancelValueAnimator(centerDragAnimator);
            dragMiddle = true;
        } else if (distanceF2Left < dragIconRadius) {
            cancelValueAnimator(leftDragAnimator);
            leftPressed = true;
            invalidate();
        } else if (distanceF2Right < dragIconRadius) {
            cancelValueAnimator(rightDragAnimator);
            rightPressed = true;
            invalidate();
        } else if (distanceF2Top < dragIconRadius) {
            cancelValueAnimator(topScaleAnimator);
            topPressed = true;
            invalidate();
        } else if (distanceF2Bottom < dragIconRadius) {
            cancelValueAnimator(bottomScaleAnimator);
            bottomPressed = true;
            invalidate();
        } else {
            cancelValueAnimator(centerDragAnimator);
            dragMiddle = true;
        }
    }

    private boolean checkIfAnimatorStart() {
        boolean start = false;
        // 当前完整图矩形四个顶点坐标
        PointF lt = new PointF(dragIconRadius, dragIconRadius);
        // The allowed area is the view inset by dragIconRadius on every side, given as four
        // corners clockwise from top-left.
        PointF rt = new PointF(getWidth() - dragIconRadius, dragIconRadius);
        PointF rb = new PointF(getWidth() - dragIconRadius, getHeight() - dragIconRadius);
        PointF lb = new PointF(dragIconRadius, getHeight() - dragIconRadius);

        // Each start method returns false when its handle is already inside the area, so true
        // means a snap-back animation is now running.
        if (dragMiddle) {
            start = startCenterDragAnimator();
        } else if (topPressed) {
            start = startTopScaleAnimator(lt, rt, rb, lb);
        } else if (bottomPressed) {
            start = startBottomScaleAnimator(lt, rt, rb, lb);
        } else if (leftPressed) {
            start = startLeftDragAnimator(lt, rt, rb, lb);
        } else if (rightPressed) {
            start = startRightDragAnimator(lt, rt, rb, lb);
        }
        return start;
    }

    private void makeCenterDrag(float curX, float curY) {
        // The delta since the last event moves every matrix and centre point; firstP then becomes
        // the reference for the next move.
        calculateIconPosByDrag(curX - firstP.x, curY - firstP.y);
        firstP.set(curX, curY);
        invalidate();
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    private void makeLeftDrag(float curX, float curY) {
        // finalDis is how far the finger advanced along the axis from center to centerLeft since
        // the last event. Each finger position is projected onto that axis (distance times the
        // cosine of the angle difference), and the two projections are subtracted, so a positive
        // value means moving away from the centre. Example: with the axis pointing left, moving
        // the finger from 100 px to 130 px left of center gives finalDis = 30.
        float preAngle = MathUtils.getAngle(centerLeft.x - center.x, centerLeft.y - center.y);
        float curAngle = MathUtils.getAngle(curX - center.x, curY - center.y);
        float preAngle2 = MathUtils.getAngle(firstP.x - center.x, firstP.y - center.y);
        float dis = (float) Math.sqrt(Math.pow(curX - center.x, 2) + Math.pow(curY - center.y, 2));
        float disPre = (float) Math.sqrt(Math.pow(firstP.x - center.x, 2) + Math.pow(firstP.y - center.y, 2));
        float finalDis = (float) (dis * Math.cos(preAngle - curAngle)) - (float) (disPre * Math.cos(preAngle - preAngle2));
        // translateLeft is remeasured from the points because rotation, scaling or setPos may have
        // changed the real distance.
        translateLeft = (float) Math.sqrt(Math.pow(centerLeft.x - center.x, 2) + Math.pow(centerLeft.y - center.y, 2));
        float afterTranslate = translateLeft + finalDis;
        // The half-width may not drop below 60 px; if the move would take it lower, finalDis
        // shrinks to exactly what brings it to 60. Example: translateLeft 80 and finalDis -50
        // would give 30, so finalDis becomes -20.
        float minWidth = 60;
        if (afterTranslate < minWidth) {
            finalDis = minWidth -translateLeft;
        }
        // Both sides move by the same amount in opposite directions, keeping center midway between
        // the lines. Since rotation points from left to right, a negative value moves the left
        // handle outward.
        calculateLeftDrag(-finalDis);
        calculateRightDrag(finalDis);
        translateLeft = (float) Math.sqrt(Math.pow(centerLeft.x - center.x, 2) + Math.pow(centerLeft.y - center.y, 2));
        firstP.set(curX, curY);
        invalidate();
    }

    private void calculateLeftDrag(float dis) {
        // Moves the left handle point, the left handle icon and the left line along the rotation
        // axis; a positive dis moves them toward the right side.
        float dx = (float) Math.cos(rotation) * dis;
        float dy = (float) Math.sin(rotation) * dis;

        centerLeft.offset(dx, dy);
        mMatrix[0].postTranslate(dx, dy);
        mMatrix[5].postTranslate(dx, dy);
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    private void makeRightDrag(float curX, float curY) {
        // Same projection as makeLeftDrag, measured along the axis from center to centerRight.
        float preAngle = MathUtils.getAngle(centerRight.x - center.x, centerRight.y - center.y);
        float curAngle = MathUtils.getAngle(curX - center.x, curY - center.y);
        float preAngle2 = MathUtils.getAngle(firstP.x - center.x, firstP.y - center.y);
        float dis = (float) Math.sqrt(Math.pow(curX - center.x, 2) + Math.pow(curY - center.y, 2));
        float disPre = (float) Math.sqrt(Math.pow(firstP.x - center.x, 2) + Math.pow(firstP.y - center.y, 2));
        float finalDis = (float) (dis * Math.cos(preAngle - curAngle)) - (float) (disPre * Math.cos(preAngle - preAngle2));
        translateRight = (float) Math.sqrt(Math.pow(centerRight.x - center.x, 2) + Math.pow(centerRight.y - center.y, 2));
        float afterTranslate = translateRight + finalDis;
        float minWidth = 60;
        if (afterTranslate < minWidth) {
            finalDis = minWidth - translateRight;
        }
        calculateRightDrag(finalDis);
        calculateLeftDrag(-finalDis);
        translateRight = (float) Math.sqrt(Math.pow(centerRight.x - center.x, 2) + Math.pow(centerRight.y - center.y, 2));
        firstP.set(curX, curY);
        invalidate();
    }

    private void calculateRightDrag(float dis) {
        // Moves the right handle, the rotate icon and the right line together, so the rotate icon
        // keeps its place at the right line's outer edge.
        float dx = (float) Math.cos(rotation) * dis;
        float dy = (float) Math.sin(rotation) * dis;
        centerRight.offset(dx, dy);
        centerRotate.offset(dx, dy);
        mMatrix[1].postTranslate(dx, dy);
        mMatrix[4].postTranslate(dx, dy);
        mMatrix[6].postTranslate(dx, dy);
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    private void makeTopScale(float curX, float curY) {
        // finalDis projects the finger's movement onto the axis from bottom to top, as in
        // makeLeftDrag. Since top and bottom move apart symmetrically, the height changes by twice
        // that. Example: height 400 and finalDis 20 give 440.
        float preAngle = MathUtils.getAngle(centerTop.x - centerBottom.x, centerTop.y - centerBottom.y);
        float curAngle = MathUtils.getAngle(curX - centerBottom.x, curY - centerBottom.y);
        float preAngle2 = MathUtils.getAngle(firstP.x - centerBottom.x, firstP.y - centerBottom.y);
        float dis = (float) Math.sqrt(Math.pow(curX - centerBottom.x, 2) + Math.pow(curY - centerBottom.y, 2));
        float disPre = (float) Math.sqrt(Math.pow(firstP.x - centerBottom.x, 2) + Math.pow(firstP.y - centerBottom.y, 2));
        float finalDis = (float) (dis * Math.cos(preAngle - curAngle)) - (float) (disPre * Math.cos(preAngle - preAngle2));
        float afterHeight = height + finalDis * 2;
        //程序校验 网格最小240px 最大为sizeHeight的1.5倍
        float minHeight = 240;
        // Clamps: below 240 px, finalDis is set so the height lands exactly on 240 (height 300 and
        // finalDis -50 would give 200, so finalDis becomes -30). Above 1.5 times sizeHeight, the
        // height lands on that maximum.
        float maxHeight = sizeHeight * 1.5f;
        if (afterHeight < minHeight) {
            finalDis = (minHeight - height) / 2;
            afterHeight = minHeight;
        }
        if (afterHeight > maxHeight) {
            afterHeight = Math.min(maxHeight, afterHeight);
            finalDis = (afterHeight - height) / 2;
        }
        // Vertical scale for the line bitmaps relative to their decoded height, applied by
        // resetLineMatrix.
        float lineScale = afterHeight / middleIcon.getHeight();
        // Top moves by -finalDis and bottom by +finalDis along the same axis, so the half shifts
        // each gives center cancel and center ends where it was.
        calculateTopScale(-finalDis, lineScale);
        calculateBottomScale(finalDis, lineScale);
        // height is taken from the moved points rather than from afterHeight, so it matches where
        // the handles actually are.
        float bottomDis = (float) Math.sqrt(Math.pow(centerBottom.x - centerTop.x, 2) + Math.pow(centerBottom.y - centerTop.y, 2));
        height = bottomDis;
        firstP.set(curX, curY);
        invalidate();
    }

    private void calculateTopScale(float dis, float lineScale) {
        // A quarter turn in radians, because the height axis is perpendicular to the side axis.
        // Adding it to rotation and wrapping above 2π gives the direction from top toward bottom,
        // which is straight down at rotation 0.
        float toX = 1.5707963267f;
        float rotate = rotation + toX;
        if (rotate >= Math.PI * 2) {
            rotate -= Math.PI * 2;
        }
        // The top handle moves the full distance while center and the side handles move half of
        // it, keeping center midway between top and bottom. A positive dis moves the top handle
        // toward the bottom. The line matrices are then rebuilt with the new scale.
        float dx = (float) Math.cos(rotate) * dis;
        float dy = (float) Math.sin(rotate) * dis;
        center.offset(dx / 2, dy / 2);
        centerLeft.offset(dx / 2, dy / 2);
        centerRight.offset(dx / 2, dy / 2);
        centerTop.offset(dx, dy);
        mMatrix[0].postTranslate(dx / 2, dy / 2);
        mMatrix[1].postTranslate(dx / 2, dy / 2);
        mMatrix[8].postTranslate(dx / 2, dy / 2);
        mMatrix[2].postTranslate(dx, dy);
        resetLineMatrix(lineScale);
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    private void makeBottomScale(float curX, float curY) {
        // first node -> first press point vector(from node)
        // first node -> current point vector(to node)
        float fromX = centerBottom.x - centerTop.x;
        // Mirror of makeTopScale with centerTop as the pivot: both finger positions are projected
        // onto the axis from top to bottom and subtracted, so a positive finalDis means the finger
        // moved away from the top.
        float fromY = centerBottom.y - centerTop.y;
        float fromAngle = MathUtils.getAngle(fromX, fromY);
        float toX = curX - centerTop.x;
        float toY = curY - centerTop.y;
        float toAngle = MathUtils.getAngle(toX, toY);
        float preX = firstP.x - centerTop.x;
        float preY = firstP.y - centerTop.y;
        float preAngle = MathUtils.getAngle(preX, preY);
        float dis = (float) Math.sqrt(Math.pow(curX - centerTop.x, 2) + Math.pow(curY - centerTop.y, 2));
        float disPre = (float) Math.sqrt(Math.pow(firstP.x - centerTop.x, 2) + Math.pow(firstP.y - centerTop.y, 2));
        float finalDis = (float) (dis * Math.cos(fromAngle - toAngle)) - (float) (disPre * Math.cos(fromAngle - preAngle));
        float afterHeight = height + finalDis * 2;
        //程序校验 网格最小240px 最大为sizeHeight的1.5倍
        float minHeight = 240;
        // Same 240 px minimum and 1.5 × sizeHeight maximum as makeTopScale.
        float maxHeight = sizeHeight * 1.5f;
        if (afterHeight < minHeight) {
            finalDis = (minHeight - height) / 2;
            afterHeight = minHeight;
        }
        if (afterHeight > maxHeight) {
            afterHeight = Math.min(maxHeight, afterHeight);
            finalDis = (afterHeight - height) / 2;
        }
        float lineScale = afterHeight / middleIcon.getHeight();
        calculateBottomScale(finalDis, lineScale);
        calculateTopScale(-finalDis, lineScale);
        float bottomDis = (float) Math.sqrt(Math.pow(centerBottom.x - centerTop.x, 2) + Math.pow(centerBottom.y - centerTop.y, 2));
        height = bottomDis;
        firstP.set(curX, curY);
        invalidate();
    }

    private void calculateBottomScale(float dis, float lineScale) {
        // Same axis as calculateTopScale. Here the bottom handle and the rotate icon move the full
        // distance while center and the side handles move half; a positive dis moves the bottom
        // handle downward at rotation 0.
        float toX = 1.5707963267f;
        float rotate = rotation + toX;
        if (rotate >= Math.PI * 2) {
            rotate -= Math.PI * 2;
        }
        float dx = (float) Math.cos(rotate) * dis;
        float dy = (float) Math.sin(rotate) * dis;
        center.offset(dx / 2, dy / 2);
        centerLeft.offset(dx / 2, dy / 2);
        centerRight.offset(dx / 2, dy / 2);
        centerBottom.offset(dx, dy);
        centerRotate.offset(dx, dy);
        mMatrix[0].postTranslate(dx / 2, dy / 2);
        mMatrix[1].postTranslate(dx / 2, dy / 2);
        mMatrix[8].postTranslate(dx / 2, dy / 2);
        mMatrix[3].postTranslate(dx, dy);
        mMatrix[4].postTranslate(dx, dy);
        resetLineMatrix(lineScale);
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    private void makeRotation(float curX, float curY) {
        // The guide turns by the change in the finger's angle around center since the last event,
        // applied to every matrix and handle point; rotation is then re-derived from the left and
        // right handles.
        float currentAngle = MathUtils.getAngle(curX - center.x, curY - center.y);
        float previousAngle = MathUtils.getAngle(firstP.x - center.x, firstP.y - center.y);
        float deltaAngle = currentAngle - previousAngle;
        curP.set(curX, curY);

        calculateIconPosByRotate(deltaAngle);
        rotation = MathUtils.getAngle(centerRight.x - centerLeft.x, centerRight.y - centerLeft.y);
        // The change in distance also resizes the guide. scale is the old finger distance over the
        // new one, and each side moves outward by (1 - scale) times its current distance from
        // center. Example: moving from 100 to 110 px from center gives scale ≈ 0.909, so a 200 px
        // half-width grows by about 18.2 on each side. Height follows the same rule, with the line
        // scale taken from the half-height before this move.
        float dis = MathUtils.disBetweenPoints(curP, center);
        float scale = MathUtils.disBetweenPoints(firstP, center) / dis;
        float leftDispre = MathUtils.disBetweenPoints(centerLeft, center);
        float leftDispost = leftDispre - scale * leftDispre;
        float topDispre = MathUtils.disBetweenPoints(centerBottom, center);
        float topDispost = topDispre - scale * topDispre;
        calculateRightDrag(leftDispost);
        calculateLeftDrag(-leftDispost);
        float lineScale = topDispre / (middleIcon.getHeight() / 2f);
        calculateTopScale(-topDispost, lineScale);
        calculateBottomScale(topDispost, lineScale);
        firstP.set(curX, curY);
        invalidate();
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    private void calculateIconPosByRotate(float deltaAngle) {
        // Matrix.postRotate takes degrees, so the radian delta is converted with 180 / π and every
        // matrix is rotated about center.
        for (int i = 0; i < 9; i++) {
            mMatrix[i].postRotate(180 * deltaAngle / 3.1415927f, center.x, center.y);
        }
        // 重置图标中心坐标
        float[] posArray = new float[10];
        // The handle centres are packed as x, y pairs and rotated by a matrix with the same angle,
        // so they stay on their icons; center is the pivot and does not move.
        posArray[0] = centerLeft.x;
        posArray[1] = centerLeft.y;
        posArray[2] = centerRight.x;
        posArray[3] = centerRight.y;
        posArray[4] = centerTop.x;
        posArray[5] = centerTop.y;
        posArray[6] = centerBottom.x;
        posArray[7] = centerBottom.y;
        posArray[8] = centerRotate.x;
        posArray[9] = centerRotate.y;
        matrixPoint.reset();
        matrixPoint.postRotate(180 * deltaAngle / 3.1415927f, center.x, center.y);
        matrixPoint.mapPoints(posArray);
        centerLeft.set(posArray[0], posArray[1]);
        centerRight.set(posArray[2], posArray[3]);
        centerTop.set(posArray[4], posArray[5]);
        centerBottom.set(posArray[6], posArray[7]);
        centerRotate.set(posArray[8], posArray[9]);
    }

    private void resetLineMatrix(float scale) {
        // Each line matrix is rebuilt from scratch: translate, then vertical scale about its
        // anchor point, then rotation about that anchor. This keeps the left line's right edge on
        // centerLeft, the right line's left edge on centerRight and the middle line centred on
        // center while they stretch and tilt. A scale of 1 keeps the decoded height.
        mMatrix[5].reset();
        mMatrix[5].postTranslate(centerLeft.x - leftIcon.getWidth(), centerLeft.y - leftIcon.getHeight() / 2f);
        mMatrix[5].postScale(1, scale, centerLeft.x, centerLeft.y);
        mMatrix[5].postRotate(180 * rotation / 3.1415927f, centerLeft.x, centerLeft.y);
        mMatrix[6].reset();
        mMatrix[6].postTranslate(centerRight.x, centerRight.y - rightIcon.getHeight() / 2f);
        mMatrix[6].postScale(1, scale, centerRight.x, centerRight.y);
        mMatrix[6].postRotate(180 * rotation / 3.1415927f, centerRight.x, centerRight.y);
        mMatrix[7].reset();
        mMatrix[7].postTranslate(center.x - middleIcon.getWidth() / 2f, center.y - middleIcon.getHeight() / 2f);
        mMatrix[7].postScale(1, scale, center.x, center.y);
        mMatrix[7].postRotate(180 * rotation / 3.1415927f, center.x, center.y);
    }

    private void calculateIconPosByDrag(float dx, float dy) {
        // Pure translation: all nine matrices and all six points shift by the same delta.
        for (int i = 0; i < 9; i++) {
            mMatrix[i].postTranslate(dx, dy);
        }
        center.offset(dx, dy);
        centerLeft.offset(dx, dy);
        centerRight.offset(dx, dy);
        centerTop.offset(dx, dy);
        centerBottom.offset(dx, dy);
        centerRotate.offset(dx, dy);
    }

    private boolean startTopScaleAnimator(PointF lt, PointF rt, PointF rb, PointF lb) {
        // Snap-back for the top handle: nothing happens when it is already inside the allowed
        // area. Otherwise preDis is how far it lies beyond the boundary, measured from where the
        // segment from center to centerTop crosses it.
        if (MathUtils.pointInRectF(lt, rt, rb, lb, centerTop)) {
            return false;
        }
        PointF intersection = getIntersection(lt, rt, rb, lb, center, centerTop);
        float preDis = MathUtils.disBetweenPoints(centerTop, intersection);
        // A zero preDis also covers getIntersection's fallback, which returns centerTop's own
        // position when no edge is crossed.
        if (preDis == 0) {
            return false;
        }
        // The duration grows with the overshoot relative to the half-height: 50 px beyond the edge
        // with the top 250 px from center gives 200 ms.
        topScaleAnimator = ValueAnimator.ofFloat(preDis);
        topScaleAnimator.setDuration((int) (1000 * preDis / (MathUtils.disBetweenPoints(centerTop, center)))).start();
        topScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float curDis = 0;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame applies only the increment since the previous frame, tracked in
                // curDis. The top moves that much toward the bottom, and height shrinks by the
                // same amount, with the line scale taken from the new height.
                float valueF = (float) animation.getAnimatedValue();
                height -= (valueF - curDis);
                calculateTopScale(valueF - curDis, height / middleIcon.getHeight());
                curDis = valueF;
                invalidate();
            }
        });
        startFinishCenterDragAnimator(topScaleAnimator);
        // Reports onResetAnimFinish when this animator ends.
        topScaleAnimator.addListener(resetAnimListener);

        return true;
    }

    private boolean startBottomScaleAnimator(PointF lt, PointF rt, PointF rb, PointF lb) {
        if (MathUtils.pointInRectF(lt, rt, rb, lb, centerBottom)) {
            return false;
        }
        PointF intersection = getIntersection(lt, rt, rb, lb, center, centerBottom);

        float preDis = MathUtils.disBetweenPoints(centerBottom, intersection);
        float curDis = calculateDistance(center, centerBottom);
        // The pull is also capped at sizeHeight minus the current center-to-bottom distance; when
        // that result is zero or negative, no animation starts.
        float disMax = sizeHeight - curDis;
        preDis = Math.min(preDis, disMax);
        if (preDis <=  0) {
            return false;
        }
        bottomScaleAnimator = ValueAnimator.ofFloat(preDis);
        bottomScaleAnimator.setDuration((int) (1000 * preDis / (MathUtils.disBetweenPoints(centerBottom, center)))).start();
        bottomScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float curDis = 0;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The negative increments move the bottom handle toward the top, and height
                // shrinks by the same increment.
                float valueF = (float) animation.getAnimatedValue();
                height -= (valueF - curDis);
                calculateBottomScale(curDis - valueF, height / middleIcon.getHeight());
                curDis = valueF;
                invalidate();
            }
        });
        startFinishCenterDragAnimator(bottomScaleAnimator);
        bottomScaleAnimator.addListener(resetAnimListener);

        return true;
    }

    private void startFinishCenterDragAnimator(ValueAnimator animator) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

    }

    private boolean startCenterDragAnimator() {
        float moveX = 0;
        float moveY = 0;
        // Keeps center at least twice rotateIconRadius from every view edge, with an extra 40 dp
        // at the bottom when the listener asks for it. Example: width 1080 and rotateIconRadius 30
        // allow x from 60 to 1020, so center.x = 1050 gives moveX = -30.
        if (center.x > getWidth() - rotateIconRadius * 2) {
            moveX = getWidth() - rotateIconRadius * 2 - center.x;
        } else if (center.x < rotateIconRadius * 2) {
            moveX = rotateIconRadius * 2 - center.x;
        }
        if (center.y > getHeight() - rotateIconRadius * 2) {
            int bottomLimit = 0;
            if (listener != null && listener.needLimitBottom()) {
                bottomLimit = ScreenUtil.dpToPx(40);
            }
            moveY = getHeight() - rotateIconRadius * 2 - center.y - bottomLimit;
        } else if (center.y < rotateIconRadius * 2) {
            moveY = rotateIconRadius * 2 - center.y;
        }
        if (moveX == 0 && moveY == 0) {
            return false;
        }

        // preDis is only the animated range and sets the duration; each frame moves by the
        // fraction valueF / preDis of the full offset. Example: moveX -30 and moveY 0 give preDis
        // 15, and a 600 px middle line gives a duration of 37 ms.
        float preDis = (Math.abs(moveX) + Math.abs(moveY)) / 2;
        centerDragAnimator = ValueAnimator.ofFloat(preDis);
        centerDragAnimator.setDuration((int) (1500 * Math.abs(preDis) / middleIcon.getHeight()))
                .start();
        float deltaX = moveX;
        float deltaY = moveY;
        centerDragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // p captures center when the listener is created. Each frame targets p plus the
            // fraction of the offset and passes the difference from the current center to
            // calculateIconPosByDrag, so the path is exact rather than a sum of increments.
            PointF p = new PointF(center.x, center.y);
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float valueF = (float) animation.getAnimatedValue();
                calculateIconPosByDrag(p.x + deltaX * valueF / preDis - center.x, p.y + deltaY * valueF / preDis - center.y);
                invalidate();
            }
        });

        centerDragAnimator.addListener(resetAnimListener);

        return true;
    }

    private boolean startRotationAnimator(PointF lt, PointF rt, PointF rb, PointF lb) {
        // Snap-back rotation for the rotate icon looks for the smallest turn about center that
        // puts the icon, moving on a circle of radius dis, onto one of the four edges. deltaAngle
        // starts at 10 radians so that any wrapped candidate replaces it.
        if (MathUtils.pointInRectF(lt, rt, rb, lb, centerRotate)) {
            return false;
        }
        float dis = MathUtils.disBetweenPoints(centerRotate, center);
        float angle = MathUtils.getAngle(centerRotate.x - center.x, centerRotate.y - center.y);
        float deltaAngle = 10;
        deltaAngle = getChangeRotation(lt, rt, dis, angle, deltaAngle);
        deltaAngle = getChangeRotation(rt, rb, dis, angle, deltaAngle);
        deltaAngle = getChangeRotation(rb, lb, dis, angle, deltaAngle);
        deltaAngle = getChangeRotation(lb, lt, dis, angle, deltaAngle);

        rotationAnimator = ValueAnimator.ofFloat(deltaAngle);
        // The duration scales with the turn, so π/2 radians takes 1000 ms. Each frame rotates by
        // the increment since the last frame and re-derives rotation from the side handles.
        rotationAnimator.setDuration((int) (2000 * Math.abs(deltaAngle) / Math.PI)).start();
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float curChange = 0;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float valueF = (float) animation.getAnimatedValue();
                calculateIconPosByRotate(valueF - curChange);
                rotation = MathUtils.getAngle(centerRight.x - centerLeft.x, centerRight.y - centerLeft.y);
                curChange = valueF;
                invalidate();
            }
        });
        rotationAnimator.addListener(resetAnimListener);
        return true;
    }

    private boolean startLeftDragAnimator(PointF lt, PointF rt, PointF rb, PointF lb) {
        // Same scheme as startTopScaleAnimator for the left handle. The increments move the left
        // handle toward the right and the right handle by the opposite amount, so the guide
        // narrows symmetrically.
        if (MathUtils.pointInRectF(lt, rt, rb, lb, centerLeft)) {
            return false;
        }
        PointF intersection = getIntersection(lt, rt, rb, lb, center, centerLeft);
        float preDis = MathUtils.disBetweenPoints(centerLeft, intersection);
        if (preDis == 0) {
            return false;
        }

        leftDragAnimator = ValueAnimator.ofFloat(preDis);
        leftDragAnimator.setDuration((int) (1000 * preDis / MathUtils.disBetweenPoints(centerLeft, center))).start();
        leftDragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float curDis = 0;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float valueF = (float) animation.getAnimatedValue();
                calculateLeftDrag(valueF- curDis);
                calculateRightDrag(curDis - valueF);
                curDis = valueF;
                invalidate();
            }
        });
        startFinishCenterDragAnimator(leftDragAnimator);
        leftDragAnimator.addListener(resetAnimListener);
        return true;
    }

    private boolean startRightDragAnimator(PointF lt, PointF rt, PointF rb, PointF lb) {
        // Same scheme for the right handle; the right handle moves toward the left and the left
        // handle moves opposite, again narrowing symmetrically.
        if (MathUtils.pointInRectF(lt, rt, rb, lb, centerRight)) {
            return false;
        }
        PointF intersection = getIntersection(lt, rt, rb, lb, center, centerRight);
        float preDis = MathUtils.disBetweenPoints(centerRight, intersection);
        if (preDis == 0) {
            return false;
        }
        rightDragAnimator = ValueAnimator.ofFloat(preDis);
        rightDragAnimator.setDuration((int) (1000 * preDis / (MathUtils.disBetweenPoints(centerRight, center)))).start();
        rightDragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float curDis = 0;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float valueF = (float) animation.getAnimatedValue();
                calculateRightDrag(curDis - valueF);
                calculateLeftDrag(valueF - curDis);
                curDis = valueF;
                invalidate();
            }
        });
        startFinishCenterDragAnimator(rightDragAnimator);
        rightDragAnimator.addListener(resetAnimListener);
        return true;
    }

    private PointF getIntersection(PointF lt, PointF rt, PointF rb, PointF lb, PointF origin, PointF intersectPoint) {
        // 判断origin与intersectPoint连线的交点在哪条边
        PointF intersection = null;
        // Sides are tested clockwise from the top, and the first one crossed by the segment from
        // origin to intersectPoint gives the point. When none is crossed, a copy of intersectPoint
        // is returned, which makes the callers' distance zero.
        if (MathUtils.segmentIntersect(lt, rt, origin, intersectPoint)) {
            intersection = MathUtils.getIntersection(lt, rt, origin, intersectPoint);
        } else if (MathUtils.segmentIntersect(rt, rb, origin, intersectPoint)) {
            intersection = MathUtils.getIntersection(rt, rb, origin, intersectPoint);
        } else if (MathUtils.segmentIntersect(rb, lb, origin, intersectPoint)) {
            intersection = MathUtils.getIntersection(rb, lb, origin, intersectPoint);
        } else if (MathUtils.segmentIntersect(lb, lt, origin, intersectPoint)) {
            intersection = MathUtils.getIntersection(lb, lt, origin, intersectPoint);
        }
        if (intersection == null) {
            intersection = new PointF();
            intersection.set(intersectPoint);
        }
        return intersection;
    }

    private float getChangeRotation(PointF p1, PointF p2, float dis, float angle, float deltaAngle) {
        // 在直线与旋转后的一个矩形上存在的交点个数可能为0,1,2
        List<PointF> list = MathUtils.roundAndLineIntersection(p1, p2, center, dis);
        // Each intersection of the circle with the edge gives a candidate angle. Its difference
        // from the icon's current angle is wrapped into the shorter direction, and the smallest
        // magnitude so far is kept. Example: a difference of 5.5 radians becomes 5.5 - 2π ≈ -0.78.
        if (list != null) {
            for (PointF p : list) {
                float tempAngle = MathUtils.getAngle(p.x - center.x, p.y - center.y);
                float deAngle = tempAngle - angle;
                if (tempAngle > angle) {
                    if (Math.PI * 2 - deAngle < deAngle) {
                        deAngle -= Math.PI * 2;
                    }
                } else {
                    if (Math.PI * 2 + deAngle < Math.abs(deAngle)) {
                        deAngle += Math.PI * 2;
                    }
                }
                // 保留最小的变换角度
                if (Math.abs(deAngle) < Math.abs(deltaAngle)) {
                    deltaAngle = deAngle;
                }
            }
        }
        return deltaAngle;
    }

    public SlimControlPos getCurrentPos() {
        // Copies every matrix and point into new objects, so later edits of this view leave the
        // snapshot unchanged.
        Matrix[] mMatrix = new Matrix[9];
        for (int i = 0; i < 9; i++) {
            mMatrix[i] = new Matrix(this.mMatrix[i]);
        }
        PointF center = new PointF(this.center.x, this.center.y);
        PointF centerLeft = new PointF(this.centerLeft.x, this.centerLeft.y);
        PointF centerTop = new PointF(this.centerTop.x, this.centerTop.y);
        PointF centerRight = new PointF(this.centerRight.x, this.centerRight.y);
        PointF centerBottom = new PointF(this.centerBottom.x, this.centerBottom.y);
        PointF centerRotate = new PointF(this.centerRotate.x, this.centerRotate.y);
        return new SlimControlPos(mMatrix, center, centerLeft, centerTop, centerRight,
                centerBottom, centerRotate, rotation);
    }

    public SlimControlPos getOriginalPos() {
        return originalPos;
    }

    public void setPos(SlimControlPos pos) {
        // A null argument is ignored. The geometry is replaced with pos's values and redrawn;
        // height and translateLeft/Right are not touched here, and height is remeasured at the
        // next first-finger down.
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

    public float getLineWidth() {
        // Width of a line bitmap as a fraction of half the view width; 40 px in a 1080 px view
        // gives about 0.074.
        return leftIcon.getWidth() / (getWidth() / 2f);
    }

    public PointF getTranslateCenterLeft() {
        // Maps centerLeft into a -1 to 1 range with the origin at the view centre and y pointing
        // up. Example: in a 1080 × 1920 view, (310, 960) maps to about (-0.426, 0).
        PointF pos = new PointF();
        pos.x = (centerLeft.x - getWidth() / 2f) / (getWidth() / 2f);
        pos.y = (getHeight() / 2f - centerLeft.y) / (getHeight() / 2f);
        return pos;
    }

    public PointF getTranslateCenterRight() {
        // Same mapping as getTranslateCenterLeft, for the right handle.
        PointF pos = new PointF();
        pos.x = (centerRight.x - getWidth() / 2f) / (getWidth() / 2f);
        pos.y = (getHeight() / 2f - centerRight.y) / (getHeight() / 2f);
        return pos;
    }

    public PointF getTranslateCenterTop() {
        // Same mapping as getTranslateCenterLeft, for the top handle.
        PointF pos = new PointF();
        pos.x = (centerTop.x - getWidth() / 2f) / (getWidth() / 2f);
        pos.y = (getHeight() / 2f - centerTop.y) / (getHeight() / 2f);
        return pos;
    }

    public PointF getTranslateCenterBottom() {
        // Same mapping as getTranslateCenterLeft, for the bottom handle.
        PointF pos = new PointF();
        pos.x = (centerBottom.x - getWidth() / 2f) / (getWidth() / 2f);
        pos.y = (getHeight() / 2f - centerBottom.y) / (getHeight() / 2f);
        return pos;
    }

    public PointF getLeftTop() {
        // Fractions of the view size with y pointing down, built from the left and top handle
        // centres; rotation of the guide is not taken into account.
        PointF pos = new PointF();
        pos.x = centerLeft.x / getWidth();
        pos.y = centerTop.y / getHeight();
        return pos;
    }

    public PointF getRightBottom() {
        PointF pos = new PointF();
        // Same fractions, built from the right and bottom handle centres.
        pos.x = centerRight.x / getWidth();
        pos.y = centerBottom.y / getHeight();
        return pos;
    }

    private float calculateDistance(PointF point, PointF end) {
        // Euclidean distance between two points in view pixels.
        return (float) Math.sqrt(Math.pow(point.x - end.x, 2) + Math.pow(point.y - end.y, 2));
    }

    public String getControlTag() {
        return controlTag;
    }

    public void setControlTag(String controlTag) {
        this.controlTag = controlTag;
    }

    private float calculateDistance(float[] point, float[] end) {
        return (float) Math.sqrt(Math.pow(point[0] - end[0], 2) + Math.pow(point[1] - end[1], 2));
    }

    public void setShowGuidelines(boolean showGuidlines) {
        // Redraws only when the value actually changes.
        if (this.showGuidlines != showGuidlines) {
            this.showGuidlines = showGuidlines;
            invalidate();
        }
    }

    /**
     * Shared by every snap-back animator. Animator.cancel also ends the animation, so
     * onResetAnimFinish is reported for cancelled snap-backs too.
     */
    private AnimatorListenerAdapter resetAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (listener != null) {
                listener.onResetAnimFinish();
            }
        }
    };

}
