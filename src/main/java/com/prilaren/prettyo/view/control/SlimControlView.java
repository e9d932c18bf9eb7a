/*
 * Draws a guide overlay of three line bitmaps and six handle bitmaps, and turns one-finger drags
 * on it into moves, rotations, widenings and vertical stretches; two fingers go to the base
 * class's makeDoubleOperation. Each bitmap has its own Matrix in mMatrix, and the calculate*
 * helpers move six PointF anchors in step with those matrices and notify the listener. A touch
 * down picks a mode in checkFingerInCircle, and each move runs the matching make* method against
 * the previous point firstP. Lifting may animate an escaped anchor back inside the view. init
 * needs sizeWidth and sizeHeight, so initLayout stores them before calling it.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.ScreenUtil;

import com.welnolix.perfectme.R;

import java.util.List;

/**
 * Relies on state inherited from SurfaceControlView: the pointer ids mId, the points firstP and
 * secondP, listener, posInfo and photoScaleAnimator, plus its hasMoved, makeDoubleOperation,
 * cancelValueAnimator and recycleBitmap helpers.
 */
public class SlimControlView extends SurfaceControlView {

    private static final int LINE_INTERVAL = 30;

    /**
     * Handle bitmaps decoded at their natural size; dragLeft's width sets dragIconRadius, which is
     * used as the layout offset and hit radius for all four.
     */
    private Bitmap dragLeft, dragRight, dragTop, dragBottom;
    /**
     * rotateIcon sets rotateIconRadius, which also sizes the edge margin in
     * startCenterDragAnimator; middleDragIcon sits on center and sets middleRadius.
     */
    private Bitmap rotateIcon, middleDragIcon;
    /**
     * Guide line bitmaps, decoded pre-scaled in init; vertical stretching is done afterwards by
     * their matrices (5–7), which resetLineMatrix rebuilds, not by decoding again.
     */
    private Bitmap leftIcon, rightIcon, middleIcon;
    /**
     * Half widths of the handle bitmaps, used both to offset handle matrices from their anchors
     * and as round touch radii.
     */
    private float dragIconRadius, rotateIconRadius, middleRadius;

    /**
     * Whether the pointers stored in mId[0] and mId[1] are down; a move runs the two-finger
     * operation only when both are true.
     */
    private boolean firstDown = false;
    private boolean secondDown = false;
    /**
     * checkFingerInCircle sets one of these mode flags at the first pointer's down; a second
     * pointer or the first pointer's lift clears them all.
     */
    private boolean leftPressed = false;
    private boolean rightPressed = false;
    private boolean topPressed = false;
    private boolean bottomPressed = false;
    private boolean dragRotate = false;
    private boolean dragMiddle = false;

    /**
     * Scratch matrix, reset on each rotation step, that rotates the five outer anchors exactly as
     * the bitmaps were rotated.
     */
    private Matrix matrixPoint;
    // 0~4: 左/右/上/下拖动图标和旋转图标, 5~7: 左/右/中线, 8: 中间拖动图标
    private Matrix[] mMatrix;
    /**
     * Anchors in view coordinates: center is the middle point, centerLeft and centerRight the
     * inner edges of the side lines, centerTop and centerBottom the ends of the middle line,
     * centerRotate the rotate handle. They start at (-1, -1) until initIconPos places them and
     * must move together with the matching matrices.
     */
    private PointF center, centerLeft, centerRight, centerTop, centerBottom, centerRotate;
    /**
     * Current finger point during a rotation, compared with firstP to derive the size change.
     */
    private PointF curP = new PointF();
    /**
     * Angle in radians of the centerLeft→centerRight direction; side drags move along it and
     * top/bottom scales along it plus π/2. It is converted to degrees only when passed to Matrix.
     */
    private float rotation;
    /**
     * Distances from center to centerLeft and centerRight, refreshed from the anchors before each
     * side drag uses them.
     */
    private float translateLeft, translateRight;
    /**
     * View size given to initLayout; init and initIconPos read it for line scaling and placement.
     */
    private int sizeWidth, sizeHeight;
    /**
     * Set once by initLayout so later draws don't rebuild the layout.
     */
    private boolean initialized;
    /**
     * Set when a move changed the overlay since the last down; onOperateFinish is sent on lift
     * only when it is true.
     */
    private boolean operated;

    /**
     * Return animators started on lift; each one is cancelled when its own handle is touched again
     * and in destroy.
     */
    private ValueAnimator leftDragAnimator;
    private ValueAnimator rightDragAnimator;
    private ValueAnimator topScaleAnimator;
    private ValueAnimator bottomScaleAnimator;
    private ValueAnimator rotationAnimator;
    private ValueAnimator centerDragAnimator;

    /**
     * Length from centerTop to centerBottom. It is measured from the anchors at each first-pointer
     * down and after each scale step, and the scale animators lower it step by step.
     */
    private float height;
    private Matrix tempMatrix = new Matrix();
    private boolean showGuidelines = true;

    /**
     * Snapshot taken right after initIconPos, so callers can restore the starting layout through
     * setPos.
     */
    private SlimControlPos originalPos;

    /**
     * Label kept for callers; nothing in this view reads it.
     */
    private String controlTag;

    /**
     * Shared end listener for every return animator; its onResetAnimFinish takes the place of
     * onOperateFinish when a lift starts an animation.
     */
    private AnimatorListenerAdapter resetAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (listener != null) {
                listener.onResetAnimFinish();
            }
        }
    };

    public SlimControlView(Context context, PosInfo posInfo) {
        super(context, posInfo);
    }

    /**
     * Builds everything from scratch: nine identity matrices, the handle bitmaps, the scaled line
     * bitmaps and the anchors, then places them with initIconPos. It reads sizeWidth and
     * sizeHeight, so the size must be stored first, as initLayout does. Each call replaces the
     * earlier matrices and points.
     */
    @Override
    protected void init() {
        super.init();
        this.mMatrix = new Matrix[9];
        for (int i = 0; i < 9; i++) {
            this.mMatrix[i] = new Matrix();
        }
        this.matrixPoint = new Matrix();
        dragLeft = BitmapFactory.decodeResource(getResources(), R.drawable.icon_adjust1);
        dragRight = BitmapFactory.decodeResource(getResources(), R.drawable.icon_adjust2);
        dragTop = BitmapFactory.decodeResource(getResources(), R.drawable.icon_adjust4);
        dragBottom = BitmapFactory.decodeResource(getResources(), R.drawable.icon_adjust3);
        rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_change);
        middleDragIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_move);

        Size middleSize = BitmapUtils.getResourceSize(getResources(), R.drawable.adjust_line2);
        // Height needed by the middle line at 2.6× plus the top and bottom handles; above the view
        // height the line scale drops below 0.5. E.g. a 400 px middle bitmap and 60 px handles
        // need 1160; an 800 px view keeps 0.5 (800/1160 ≈ 0.69), a 400 px view gets about 0.34.
        int needLineHeight = (int) (middleSize.getHeight() * 2.6f) + dragTop.getHeight() * 2;
        float scale = 0.5f;
        if (needLineHeight > sizeHeight) {
            scale = Math.min(0.5f, (float) sizeHeight / needLineHeight);
        }

        Size leftSize = BitmapUtils.getResourceSize(getResources(), R.drawable.adjust_line1);
        // Side lines are decoded at 2.2× width and 2.6× height times scale, the middle line at 8×
        // width, so it reaches well past the side lines.
        leftIcon = BitmapUtils.decodeScaledResource(getResources(), R.drawable.adjust_line1, (int) (2.2f * leftSize.getWidth() * scale), (int) (2.6f * leftSize.getHeight() * scale));

        Size rightSize = BitmapUtils.getResourceSize(getResources(), R.drawable.adjust_line3);
        rightIcon = BitmapUtils.decodeScaledResource(getResources(), R.drawable.adjust_line3, (int) (2.2f * rightSize.getWidth() * scale), (int) (2.6f * rightSize.getHeight() * scale));

        middleIcon = BitmapUtils.decodeScaledResource(getResources(), R.drawable.adjust_line2, (int) (8.f * middleSize.getWidth() * scale), (int) (2.6f * middleSize.getHeight() * scale));

        // The handles are treated as circles of half their bitmap width for both layout and hit
        // tests.
        dragIconRadius = dragLeft.getWidth() / 2f;
        rotateIconRadius = rotateIcon.getWidth() / 2f;
        middleRadius = middleDragIcon.getWidth() / 2f;

        // Resets rotation and the side distances so a rebuilt layout starts upright.
        rotation = 0f;
        translateLeft = 0f;
        translateRight = 0f;

        center = new PointF(-1, -1);
        centerLeft = new PointF(-1, -1);
        centerRight = new PointF(-1, -1);
        centerTop = new PointF(-1, -1);
        centerBottom = new PointF(-1, -1);
        centerRotate = new PointF(-1, -1);

        initIconPos();
    }

    /**
     * Places the anchors around the view centre and moves each fresh matrix to its bitmap's
     * top-left. Side spacing is a fifth of the width in landscape and a quarter in portrait: for a
     * 1000×1500 view and a 50 px side line, centerLeft.x = 500 − 250 + 50 = 300, centerRight.x =
     * 700 and centerRotate.x = 750.
     */
    private void initIconPos() {
        float factor = sizeWidth > sizeHeight ? 5f : 4f;
        translateLeft = sizeWidth / factor - leftIcon.getWidth();
        translateRight = sizeWidth / factor - rightIcon.getWidth();
        this.center.set(sizeWidth / 2f, sizeHeight / 2f);
        // Top and bottom anchors are the ends of the middle line at its decoded height; the rotate
        // handle sits level with the bottom anchor, at the right line's outer edge.
        this.centerBottom.set(center.x, center.y + middleIcon.getHeight() / 2f);
        this.centerTop.set(center.x, center.y - middleIcon.getHeight() / 2f);
        this.centerLeft.set(center.x - sizeWidth / factor + leftIcon.getWidth(), center.y);
        this.centerRight.set(center.x + sizeWidth / factor - rightIcon.getWidth(), center.y);
        this.centerRotate.set(center.x + sizeWidth / factor, centerBottom.y);

        // preTranslate on a fresh identity matrix acts as a plain translation. The left handle's
        // left edge is 2.2 radii left of centerLeft, which puts its centre 1.2 radii left; the
        // right handle's centre is 1.2 radii right of centerRight. checkFingerInCircle hit-tests
        // at those same offsets.
        mMatrix[0].preTranslate(centerLeft.x - 2.2f * dragIconRadius, centerLeft.y - dragIconRadius);
        mMatrix[1].preTranslate(centerRight.x + 0.2f * dragIconRadius, centerRight.y - dragIconRadius);
        mMatrix[2].preTranslate(centerTop.x - dragIconRadius, centerTop.y - dragIconRadius);
        mMatrix[3].preTranslate(centerBottom.x - dragIconRadius, centerBottom.y - dragIconRadius);
        mMatrix[4].preTranslate(centerRotate.x - rotateIconRadius, centerRotate.y - rotateIconRadius);

        // The left line's right edge and the right line's left edge sit on their anchors, so the
        // lines extend outward; the middle line and the middle handle are centred on center.
        mMatrix[5].preTranslate(centerLeft.x - leftIcon.getWidth(), centerLeft.y - leftIcon.getHeight() / 2f);
        mMatrix[6].preTranslate(centerRight.x, centerRight.y - rightIcon.getHeight() / 2f);
        mMatrix[7].preTranslate(center.x - middleIcon.getWidth() / 2f, center.y - middleIcon.getHeight() / 2f);
        mMatrix[8].preTranslate(center.x - middleRadius, center.y - middleRadius);

        originalPos = getCurrentPos();
    }

    /**
     * Dispatches by masked action. The first pointer takes mId[0] and picks a one-finger mode, and
     * a second pointer takes mId[1] and switches to the two-finger operation.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                operated = false;
                boolean startOperate = false;
                int index = event.getActionIndex();
                if (mId[0] == -1) {
                    mId[0] = event.getPointerId(index);
                    firstDown = true;
                    firstP.x = event.getX(index);
                    firstP.y = event.getY(index);
                    // Height is measured from the anchors here, so a scale that follows starts
                    // from the true length, even after setPos replaced them.
                    this.height = (float) Math.sqrt(Math.pow(centerBottom.x - centerTop.x, 2) +
                            Math.pow(centerBottom.y - centerTop.y, 2));
                    checkFingerInCircle();
                    startOperate = true;
                } else if (mId[1] == -1) {
                    mId[1] = event.getPointerId(index);
                    secondDown = true;
                    secondP.x = event.getX(index);
                    secondP.y = event.getY(index);
                    // A second finger ends any one-finger mode and stops the base photo scale
                    // animation, so moves go only to makeDoubleOperation.
                    leftPressed = false;
                    rightPressed = false;
                    topPressed = false;
                    bottomPressed = false;
                    dragRotate = false;
                    dragMiddle = false;
                    cancelValueAnimator(photoScaleAnimator);
                    startOperate = true;
                }
                if (startOperate && listener != null) {
                    listener.onOperateStart();
                }
                // false for a third or later pointer, when both ids are already taken.
                return startOperate;
            case MotionEvent.ACTION_MOVE:
                if (firstDown && secondDown) {
                    makeDoubleOperation(event);
                    break;
                } else if (firstDown) {
                    float x = event.getX();
                    float y = event.getY();
                    if (hasMoved(x, y)) {
                        if (leftPressed) {
                            makeLeftDrag(x, y);
                            operated = true;
                        } else if (rightPressed) {
                            makeRightDrag(x, y);
                            operated = true;
                        } else if (topPressed) {
                            makeTopScale(x, y);
                            operated = true;
                        } else if (bottomPressed) {
                            makeBottomScale(x, y);
                            operated = true;
                        } else if (dragMiddle) {
                            makeCenterDrag(x, y);
                            operated = true;
                        } else if (dragRotate) {
                            makeRotation(x, y);
                            operated = true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                boolean startedAnimator = false;
                index = event.getActionIndex();
                // The return animation is chosen before the mode flags are cleared, because
                // checkIfAnimatorStart reads them.
                if (event.getPointerId(index) == mId[0]) {
                    startedAnimator = checkIfAnimatorStart();
                    firstDown = false;
                    mId[0] = -1;
                    //null所有图标的touch状态
                    leftPressed = false;
                    rightPressed = false;
                    topPressed = false;
                    bottomPressed = false;
                    dragRotate = false;
                    dragMiddle = false;
                    invalidate();
                } else if (event.getPointerId(index) == mId[1]) {
                    secondDown = false;
                    mId[1] = -1;
                } else return true;

                if (listener != null) {
                    listener.onOperateStop();
                }
                // 图像位置调整
                startPhotoScaleAnimator(posInfo);

                // When a return animation started, its end listener sends onResetAnimFinish
                // instead, so onOperateFinish is skipped.
                if (operated && !startedAnimator && listener != null) {
                    listener.onOperateFinish();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetPointId();
                firstDown = false;
                secondDown = false;
                break;
        }
        return true;
    }

    /**
     * Moves the whole overlay by the finger's step since the last event; storing the new point in
     * firstP keeps each step incremental.
     */
    private void makeCenterDrag(float x, float y) {
        calculateIconPosByDrag(x - this.firstP.x, y - this.firstP.y);
        this.firstP.set(x, y);
        invalidate();
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    /**
     * Projects the finger movement onto the bottom-to-top axis: delta = |new|·cos(axis−new) −
     * |old|·cos(axis−old), measured from the bottom handle. Both ends move by delta, so height
     * changes by twice delta; it is clamped to 240 minimum and 1.5× view height maximum, e.g.
     * height 250 and delta −30 gives delta −5, height 240.
     */
    private void makeTopScale(float x, float y) {
        // angle1 is the bottom→top axis; angle2 and angle3 are the directions from the bottom
        // anchor to the new and the previous finger point.
        float angle1 = MathUtils.getAngle(centerTop.x - centerBottom.x, centerTop.y - centerBottom.y);
        float angle2 = MathUtils.getAngle(x - centerBottom.x, y - centerBottom.y);
        float angle3 = MathUtils.getAngle(firstP.x - centerBottom.x, firstP.y - centerBottom.y);

        float secondLength = (float) Math.sqrt(Math.pow(x - centerBottom.x, 2) + Math.pow(y - centerBottom.y, 2));
        float firstLength = (float) Math.sqrt(Math.pow(firstP.x - centerBottom.x, 2) + Math.pow(firstP.y - centerBottom.y, 2));

        float deltaPixel = (float) (secondLength * Math.cos(angle1 - angle2)) - (float) (firstLength * Math.cos(angle1 - angle3));
        float prevHeight = this.height;
        this.height += deltaPixel * 2;
        if (this.height < 240) {
            deltaPixel = (240 - prevHeight) / 2;
            this.height = 240;
        }

        // deltaPixel is recomputed after the upper clamp so each end moves exactly half of the
        // allowed change.
        float maxHeight = 1.5f * sizeHeight;
        if (this.height > maxHeight) {
            this.height = Math.min(maxHeight, this.height);
            deltaPixel = (this.height - prevHeight) / 2;
        }

        // Line stretch is the target height over the middle bitmap's own height, e.g. 480 / 240 =
        // 2.
        float scaleFactor = this.height / middleIcon.getHeight();
        // Top moves against the axis by deltaPixel and bottom along it. Each call shifts center by
        // half its step and the two halves cancel, so the stretch is symmetric about center.
        calculateTopScale(-deltaPixel, scaleFactor);
        calculateBottomScale(deltaPixel, scaleFactor);
        // Measured again from the moved anchors so float error does not build up across moves.
        this.height = (float) Math.sqrt(Math.pow(centerBottom.x - centerTop.x, 2) +
                Math.pow(centerBottom.y - centerTop.y, 2));

        // firstP becomes the new reference so the next move projects only the new step.
        this.firstP.set(x, y);
        invalidate();
    }

    /**
     * Mirror of makeTopScale, measured from the top anchor along the top→bottom axis: a positive
     * projection pushes the bottom anchor outward and the top anchor the same distance the other
     * way, with the same 240 px and 1.5× view height limits.
     */
    private void makeBottomScale(float x, float y) {
        float angle1 = MathUtils.getAngle(centerBottom.x - centerTop.x, centerBottom.y - centerTop.y);
        float angle2 = MathUtils.getAngle(x - centerTop.x, y - centerTop.y);
        float angle3 = MathUtils.getAngle(firstP.x - centerTop.x, firstP.y - centerTop.y);

        float secondLength = (float) Math.sqrt(Math.pow(x - centerTop.x, 2) + Math.pow(y - centerTop.y, 2));
        float firstLength = (float) Math.sqrt(Math.pow(firstP.x - centerTop.x, 2) + Math.pow(firstP.y - centerTop.y, 2));

        float deltaPixel = (float) (secondLength * Math.cos(angle1 - angle2)) - (float) (firstLength * Math.cos(angle1 - angle3));
        float prevHeight = this.height;
        this.height += deltaPixel * 2;
        if (this.height < 240) {
            deltaPixel = (240 - prevHeight) / 2;
            this.height = 240;
        }

        float maxHeight = 1.5f * sizeHeight;
        if (this.height > maxHeight) {
            this.height = Math.min(maxHeight, this.height);
            deltaPixel = (this.height - prevHeight) / 2;
        }

        float scaleFactor = this.height / middleIcon.getHeight();
        calculateBottomScale(deltaPixel, scaleFactor);
        calculateTopScale(-deltaPixel, scaleFactor);
        this.height = (float) Math.sqrt(Math.pow(centerBottom.x - centerTop.x, 2) +
                Math.pow(centerBottom.y - centerTop.y, 2));

        this.firstP.set(x, y);
        invalidate();
    }

    /**
     * Projects the finger step on the center→right axis and widens or narrows both side lines by
     * that amount, keeping them symmetric about center. Each side stays at least 60 px from
     * center: at 70 px a −20 step is cut to −10.
     */
    private void makeRightDrag(float x, float y) {
        float angle1 = MathUtils.getAngle(centerRight.x - center.x, centerRight.y - center.y);
        float angle2 = MathUtils.getAngle(x - center.x, y - center.y);
        float angle3 = MathUtils.getAngle(firstP.x - center.x, firstP.y - center.y);

        float secondLength = (float) Math.sqrt(Math.pow(x - center.x, 2) + Math.pow(y - center.y, 2));
        float firstLength = (float) Math.sqrt(Math.pow(firstP.x - center.x, 2) + Math.pow(firstP.y - center.y, 2));

        float deltaPixel = (float) (secondLength * Math.cos(angle1 - angle2)) - (float) (firstLength * Math.cos(angle1 - angle3));
        // Measured fresh because rotation steps and animators also move centerRight.
        translateRight = (float) Math.sqrt(Math.pow(centerRight.x - center.x, 2) + Math.pow(centerRight.y - center.y, 2));
        if (translateRight + deltaPixel < 60) {
            deltaPixel = 60 - translateRight;
        }

        // Right moves along rotation and left by the same amount against it.
        calculateRightDrag(deltaPixel);
        calculateLeftDrag(-deltaPixel);

        translateRight = (float) Math.sqrt(Math.pow(centerRight.x - center.x, 2) + Math.pow(centerRight.y - center.y, 2));
        this.firstP.set(x, y);
        invalidate();
    }

    /**
     * Same as makeRightDrag, projected on the center→left axis: a positive step moves centerLeft
     * away from center, since calculateLeftDrag with a negative value runs against rotation, and
     * moves centerRight the same distance the other way.
     */
    private void makeLeftDrag(float x, float y) {
        float angle1 = MathUtils.getAngle(centerLeft.x - center.x, centerLeft.y - center.y);
        float angle2 = MathUtils.getAngle(x - center.x, y - center.y);
        float angle3 = MathUtils.getAngle(firstP.x - center.x, firstP.y - center.y);

        float secondLength = (float) Math.sqrt(Math.pow(x - center.x, 2) + Math.pow(y - center.y, 2));
        float firstLength = (float) Math.sqrt(Math.pow(firstP.x - center.x, 2) + Math.pow(firstP.y - center.y, 2));

        float deltaPixel = (float) (secondLength * Math.cos(angle1 - angle2)) - (float) (firstLength * Math.cos(angle1 - angle3));

        float marginLimit = 60;
        translateLeft = (float) Math.sqrt(Math.pow(centerLeft.x - center.x, 2) + Math.pow(centerLeft.y - center.y, 2));
        if (translateLeft + deltaPixel < marginLimit) {
            deltaPixel = marginLimit - translateLeft;
        }

        calculateLeftDrag(-deltaPixel);
        calculateRightDrag(deltaPixel);
        translateLeft = (float) Math.sqrt(Math.pow(centerLeft.x - center.x, 2) + Math.pow(centerLeft.y - center.y, 2));

        this.firstP.set(x, y);
        invalidate();
    }

    /**
     * Rotates the overlay by the angle the finger swept around center, then resizes it by how far
     * the finger moved from center. E.g. the finger going from 100 to 125 px away gives a factor
     * of 0.8; with the left anchor 200 px away each side moves 40 px out, and with the bottom 150
     * px away each end moves 30 px out.
     */
    private void makeRotation(float x, float y) {
        float angle1 = MathUtils.getAngle(x - center.x, y - center.y);
        float angle2 = MathUtils.getAngle(firstP.x - center.x, firstP.y - center.y);

        float deltaAngle = angle1 - angle2;
        this.curP.set(x, y);

        calculateIconPosByRotate(deltaAngle);

        // rotation is rebuilt from the rotated anchors, so the drag and scale calls below move
        // along the new axes.
        rotation = MathUtils.getAngle(centerRight.x - centerLeft.x, centerRight.y - centerLeft.y);
        // Below 1 when the finger moved away from center, which makes both disChange values
        // positive and enlarges the overlay.
        final float scaleFactor = MathUtils.disBetweenPoints(firstP, center) / MathUtils.disBetweenPoints(this.curP, center);
        float centerLeftDis = MathUtils.disBetweenPoints(centerLeft, center);
        float disChangeH = centerLeftDis - scaleFactor * centerLeftDis;
        float centerBottomDis = MathUtils.disBetweenPoints(centerBottom, center);
        float disChangeV = centerBottomDis - scaleFactor * centerBottomDis;
        calculateRightDrag(disChangeH);
        calculateLeftDrag(-disChangeH);
        // Line stretch comes from the half height before this step's change.
        float scale = centerBottomDis / (middleIcon.getHeight() / 2f);
        calculateTopScale(-disChangeV, scale);
        calculateBottomScale(disChangeV, scale);

        this.firstP.set(x, y);
        invalidate();
        // 通知缩放值变化
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    /**
     * Translates all nine matrices and all six anchors by the same offset; postTranslate applies
     * the move after any rotation or scale already in each matrix.
     */
    private void calculateIconPosByDrag(float offsetX, float offsetY) {
        for (int i = 0; i < 9; i++) {
            mMatrix[i].postTranslate(offsetX, offsetY);
        }
        this.center.offset(offsetX, offsetY);
        this.centerLeft.offset(offsetX, offsetY);
        this.centerRight.offset(offsetX, offsetY);
        this.centerTop.offset(offsetX, offsetY);
        this.centerBottom.offset(offsetX, offsetY);
        this.centerRotate.offset(offsetX, offsetY);
    }

    /**
     * Rotates every bitmap and the five outer anchors by deltaAngle radians about center, which as
     * pivot stays put. The anchors are packed as x,y pairs so one mapPoints call rotates them with
     * the same rotation the bitmaps got.
     */
    private void calculateIconPosByRotate(float deltaAngle) {
        for (int i = 0; i < 9; i++) {
            mMatrix[i].postRotate(180f * deltaAngle / (float) Math.PI, this.center.x, this.center.y);
        }
        float[] temp = new float[10];
        temp[0] = this.centerLeft.x;
        temp[1] = this.centerLeft.y;
        temp[2] = this.centerRight.x;
        temp[3] = this.centerRight.y;
        temp[4] = this.centerTop.x;
        temp[5] = this.centerTop.y;
        temp[6] = this.centerBottom.x;
        temp[7] = this.centerBottom.y;
        temp[8] = this.centerRotate.x;
        temp[9] = this.centerRotate.y;

        this.matrixPoint.reset();
        this.matrixPoint.postRotate(180f * deltaAngle / (float) Math.PI, this.center.x, this.center.y);
        this.matrixPoint.mapPoints(temp);

        this.centerLeft.set(temp[0], temp[1]);
        this.centerRight.set(temp[2], temp[3]);
        this.centerTop.set(temp[4], temp[5]);
        this.centerBottom.set(temp[6], temp[7]);
        this.centerRotate.set(temp[8], temp[9]);
    }

    /**
     * Moves the left anchor, left handle (0) and left line (5) by deltaPixel along the rotation
     * direction; positive values move toward the right side. It notifies the listener on each
     * call, so a paired drag reports twice.
     */
    private void calculateLeftDrag(float deltaPixel) {
        float deltaX = (float) Math.cos(rotation) * deltaPixel;
        float deltaY = (float) Math.sin(rotation) * deltaPixel;

        this.centerLeft.offset(deltaX, deltaY);
        mMatrix[0].postTranslate(deltaX, deltaY);
        mMatrix[5].postTranslate(deltaX, deltaY);

        // 通知缩放值变化
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    /**
     * Like calculateLeftDrag for the right side, but centerRotate and the rotate handle (4) move
     * too, keeping that handle at the right line's outer edge.
     */
    private void calculateRightDrag(float deltaPixel) {
        float deltaX = (float) Math.cos(rotation) * deltaPixel;
        float deltaY = (float) Math.sin(rotation) * deltaPixel;

        this.centerRight.offset(deltaX, deltaY);
        this.centerRotate.offset(deltaX, deltaY);
        mMatrix[1].postTranslate(deltaX, deltaY);
        mMatrix[4].postTranslate(deltaX, deltaY);
        mMatrix[6].postTranslate(deltaX, deltaY);

        // 通知缩放值变化
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    /**
     * Moves the top anchor and top handle (2) by deltaPixel along rotation + π/2, which points
     * downward when rotation is 0. Center, the side anchors, both side handles and the middle
     * handle move by half, keeping the middle midway between the ends, and the line matrices are
     * then rebuilt with scaleFactor.
     */
    private void calculateTopScale(float deltaPixel, float scaleFactor) {
        float axesAngle = rotation + (float) (Math.PI / 2f);
        if (axesAngle >= 2 * Math.PI) {
            axesAngle -= 2 * Math.PI;
        }
        float deltaX = (float) Math.cos(axesAngle) * deltaPixel;
        float deltaY = (float) Math.sin(axesAngle) * deltaPixel;

        this.center.offset(deltaX / 2f, deltaY / 2f);
        this.centerLeft.offset(deltaX / 2f, deltaY / 2f);
        this.centerRight.offset(deltaX / 2f, deltaY / 2f);
        this.centerTop.offset(deltaX, deltaY);

        mMatrix[0].postTranslate(deltaX / 2f, deltaY / 2f);
        mMatrix[1].postTranslate(deltaX / 2f, deltaY / 2f);
        mMatrix[8].postTranslate(deltaX / 2f, deltaY / 2f);
        mMatrix[2].postTranslate(deltaX, deltaY);

        resetLineMatrix(scaleFactor);

        // 通知缩放值变化
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    /**
     * Counterpart of calculateTopScale for the bottom end: the bottom anchor, bottom handle (3),
     * centerRotate and rotate handle (4) take the full step, so the rotate handle stays level with
     * the bottom.
     */
    private void calculateBottomScale(float deltaPixel, float scaleFactor) {
        float axesAngle = rotation + (float) (Math.PI / 2f);
        if (axesAngle >= 2 * Math.PI) {
            axesAngle -= 2 * Math.PI;
        }
        float deltaX = (float) Math.cos(axesAngle) * deltaPixel;
        float deltaY = (float) Math.sin(axesAngle) * deltaPixel;

        this.center.offset(deltaX / 2f, deltaY / 2f);
        this.centerLeft.offset(deltaX / 2f, deltaY / 2f);
        this.centerRight.offset(deltaX / 2f, deltaY / 2f);

        this.centerBottom.offset(deltaX, deltaY);
        this.centerRotate.offset(deltaX, deltaY);

        mMatrix[0].postTranslate(deltaX / 2f, deltaY / 2f);
        mMatrix[1].postTranslate(deltaX / 2f, deltaY / 2f);
        mMatrix[8].postTranslate(deltaX / 2f, deltaY / 2f);

        mMatrix[3].postTranslate(deltaX, deltaY);
        mMatrix[4].postTranslate(deltaX, deltaY);

        resetLineMatrix(scaleFactor);

        // 通知缩放值变化
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    /**
     * Rebuilds the three line matrices from their anchors rather than adjusting them, so repeated
     * scaling never compounds. Each is translated to its unrotated spot, stretched only vertically
     * about its anchor, then rotated about the same anchor; scaling before rotating keeps the
     * stretch along the line's own axis. All three get the same vertical factor.
     */
    private void resetLineMatrix(float scaleFactor) {
        mMatrix[5].reset();
        mMatrix[5].postTranslate(centerLeft.x - leftIcon.getWidth(), centerLeft.y - leftIcon.getHeight() / 2f);
        mMatrix[5].postScale(1f, scaleFactor, centerLeft.x, centerLeft.y);
        mMatrix[5].postRotate(180 * rotation / (float) Math.PI, centerLeft.x, centerLeft.y);

        mMatrix[6].reset();
        mMatrix[6].postTranslate(centerRight.x, centerRight.y - rightIcon.getHeight() / 2f);
        mMatrix[6].postScale(1f, scaleFactor, centerRight.x, centerRight.y);
        mMatrix[6].postRotate(180 * rotation / (float) Math.PI, centerRight.x, centerRight.y);

        mMatrix[7].reset();
        mMatrix[7].postTranslate(center.x - middleIcon.getWidth() / 2f, center.y - middleIcon.getHeight() / 2f);
        mMatrix[7].postScale(1f, scaleFactor, center.x, center.y);
        mMatrix[7].postRotate(180 * rotation / (float) Math.PI, center.x, center.y);
    }

    /**
     * Picks the return animation for the mode that just ended and reports whether one started.
     * p1–p4 are the view's corners inset by dragIconRadius, clockwise from top-left; a rotate
     * gesture matches no branch and returns false.
     */
    private boolean checkIfAnimatorStart() {
        PointF p1 = new PointF(dragIconRadius, dragIconRadius);
        PointF p2 = new PointF(getWidth() - dragIconRadius, dragIconRadius);
        PointF p3 = new PointF(getWidth() - dragIconRadius, getHeight() - dragIconRadius);
        PointF p4 = new PointF(dragIconRadius, getHeight() - dragIconRadius);

        boolean started = false;
        if (dragMiddle) {
            started = startCenterDragAnimator();
        } else if (topPressed) {
            started = startTopScaleAnimator(p1, p2, p3, p4);
        } else if (bottomPressed) {
            started = startBottomScaleAnimator(p1, p2, p3, p4);
        } else if (leftPressed) {
            started = startLeftDragAnimator(p1, p2, p3, p4);
        } else if (rightPressed) {
            started = startRightDragAnimator(p1, p2, p3, p4);
        }
        return started;
    }

    // 开始中间点的位置动画
    private boolean startCenterDragAnimator() {
        // Keeps center at least two rotate-handle radii from each edge, plus 40 dp at the bottom
        // when listener.needLimitBottom() is true. E.g. width 1080 and radius 40 allow x from 80
        // to 1000, so center.x 1050 gives needOffsetX −50.
        float needOffsetX = 0f, needOffsetY = 0f;
        // 中心超出边界时计算需要回移的偏移
        if (center.x > getWidth() - rotateIconRadius * 2)
            needOffsetX = (getWidth() - rotateIconRadius * 2 - center.x);
        else if (center.x < rotateIconRadius * 2)
            needOffsetX = (rotateIconRadius * 2 - center.x);

        if (center.y > getHeight() - rotateIconRadius * 2) {
            final int bottomMailLimit = listener != null && listener.needLimitBottom() ? ScreenUtil.dp2px(40f) : 0;
            needOffsetY = (getHeight() - rotateIconRadius * 2 - center.y - bottomMailLimit);
        } else if (center.y < rotateIconRadius * 2)
            needOffsetY = (rotateIconRadius * 2 - center.y);

        // Already within bounds: no animation and no onResetAnimFinish.
        if (needOffsetX == 0f && needOffsetY == 0f)
            return false;

        // The mean of both offsets is only a progress scale: the animator runs from 0 to
        // needOffset, and curDis / needOffset is the 0→1 fraction applied to both axes. Duration
        // is 1500 ms per middle-bitmap height, e.g. 50 px over a 300 px bitmap takes 250 ms.
        final float needOffset = (Math.abs(needOffsetX) + Math.abs(needOffsetY)) / 2f;
        centerDragAnimator = ValueAnimator.ofFloat(needOffset);
        centerDragAnimator.setDuration((int) (1500 * Math.abs(needOffset) / middleIcon.getHeight())).start();
        final float needOffsetX1 = needOffsetX;
        final float needOffsetY1 = needOffsetY;
        centerDragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Start point captured when the listener is built. Each frame targets start + fraction
            // × offset and passes calculateIconPosByDrag the difference from the current center.
            PointF p = new PointF(center.x, center.y);

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curDis = (float) animation.getAnimatedValue();
                calculateIconPosByDrag(p.x + needOffsetX1 * curDis / needOffset - center.x, p.y + needOffsetY1 * curDis / needOffset - center.y);
                invalidate();
            }
        });
        centerDragAnimator.addListener(resetAnimListener);
        return true;
    }

    /**
     * If the top anchor left the inset rectangle, shortens the middle line until the top anchor
     * reaches the point where the center→top segment meets the rectangle's edge. Duration is 1000
     * ms per current half height, e.g. 60 px outside with a 300 px half height takes 200 ms.
     */
    private boolean startTopScaleAnimator(final PointF p1, final PointF p2, final PointF p3, final PointF p4) {
        if (MathUtils.pointInRectF(p1, p2, p3, p4, centerTop)) return false;
        PointF endP = getIntersection(p1, p2, p3, p4, center, centerTop);
        final float needOffset = MathUtils.disBetweenPoints(centerTop, endP);
        if (needOffset == 0f) return false;
        topScaleAnimator = ValueAnimator.ofFloat(needOffset);
        final float v = MathUtils.disBetweenPoints(centerTop, this.center);
        topScaleAnimator.setDuration((int) (1000 * needOffset / v)).start();
        topScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float curDis = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float realTimeDis = (float) animation.getAnimatedValue();
                // The animated value is a running total from 0 to needOffset, and curDis keeps the
                // last total so each frame applies only the new step. A positive step moves the
                // top anchor toward center and shortens height by the same amount, which sets the
                // line stretch.
                height -= realTimeDis - curDis;
                calculateTopScale(realTimeDis - curDis, height / middleIcon.getHeight());
                curDis = realTimeDis;
                invalidate();
            }
        });
        topScaleAnimator.addListener(resetAnimListener);
        return true;
    }

    /**
     * Same for the bottom anchor; the negated step moves it back toward center along rotation +
     * π/2.
     */
    private boolean startBottomScaleAnimator(final PointF p1, final PointF p2, final PointF p3, final PointF p4) {
        if (MathUtils.pointInRectF(p1, p2, p3, p4, centerBottom)) return false;
        PointF endP = getIntersection(p1, p2, p3, p4, center, centerBottom);
        final float needOffset = MathUtils.disBetweenPoints(centerBottom, endP);
        if (needOffset == 0f) return false;
        bottomScaleAnimator = ValueAnimator.ofFloat(needOffset);

        final float v = MathUtils.disBetweenPoints(this.centerBottom, center);
        bottomScaleAnimator.setDuration((int) (1000 * needOffset / v)).start();
        bottomScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float curDis = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float realTimeDis = (float) animation.getAnimatedValue();
                height -= realTimeDis - curDis;
                calculateBottomScale(curDis - realTimeDis, height / middleIcon.getHeight());
                curDis = realTimeDis;
                invalidate();
            }
        });
        bottomScaleAnimator.addListener(resetAnimListener);
        return true;
    }

    /**
     * Pulls the right anchor back to the inset edge and moves the left anchor in by the same
     * distance, keeping the side lines symmetric about center.
     */
    private boolean startRightDragAnimator(final PointF p1, final PointF p2, final PointF p3, final PointF p4) {
        if (MathUtils.pointInRectF(p1, p2, p3, p4, centerRight)) return false;
        PointF endP = getIntersection(p1, p2, p3, p4, center, centerRight);
        final float needOffset = MathUtils.disBetweenPoints(centerRight, endP);
        if (needOffset == 0f) return false;
        rightDragAnimator = ValueAnimator.ofFloat(needOffset);

        final float v = MathUtils.disBetweenPoints(this.centerRight, this.center);
        rightDragAnimator.setDuration((int) (1000 * needOffset / v)).start();
        rightDragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float curDis = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float realTimeDis = (float) animation.getAnimatedValue();
                calculateRightDrag(curDis - realTimeDis);
                calculateLeftDrag(realTimeDis - curDis);
                curDis = realTimeDis;
                invalidate();
            }
        });
        rightDragAnimator.addListener(resetAnimListener);
        return true;
    }

    /**
     * Same as startRightDragAnimator, measured from the left anchor; it applies identical paired
     * steps, narrowing both sides together.
     */
    private boolean startLeftDragAnimator(final PointF p1, final PointF p2, final PointF p3, final PointF p4) {
        if (MathUtils.pointInRectF(p1, p2, p3, p4, centerLeft)) return false;
        PointF endP = getIntersection(p1, p2, p3, p4, center, centerLeft);
        final float needOffset = MathUtils.disBetweenPoints(centerLeft, endP);
        if (needOffset == 0f) return false;

        leftDragAnimator = ValueAnimator.ofFloat(needOffset);

        final float v = MathUtils.disBetweenPoints(this.centerLeft, this.center);
        leftDragAnimator.setDuration((int) (1000 * needOffset / v)).start();
        leftDragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float curDis = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float realTimeDis = (float) animation.getAnimatedValue();
                calculateLeftDrag(realTimeDis - curDis);
                calculateRightDrag(curDis - realTimeDis);
                curDis = realTimeDis;
                invalidate();
            }
        });
        leftDragAnimator.addListener(resetAnimListener);
        return true;
    }

    private boolean startRotationAnimator(final PointF p1, final PointF p2, final PointF p3, final PointF p4) {
        if (MathUtils.pointInRectF(p1, p2, p3, p4, this.centerRotate)) return false;

        float dis = MathUtils.disBetweenPoints(this.centerRotate, this.center);
        float radian = MathUtils.getAngle(this.centerRotate.x - this.center.x, this.centerRotate.y - this.center.y);
        float needRotate = getChangeRotation(p1, p2, dis, radian, 10f);

        needRotate = getChangeRotation(p2, p3, dis, radian, needRotate);
        needRotate = getChangeRotation(p3, p4, dis, radian, needRotate);
        needRotate = getChangeRotation(p4, p1, dis, radian, needRotate);

        rotationAnimator = ValueAnimator.ofFloat(needRotate);

        rotationAnimator.setDuration((int) (2000 * Math.abs(needRotate) / Math.PI)).start();
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float curChange = 0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float realTimeAngle = (float) animation.getAnimatedValue();
                calculateIconPosByRotate(realTimeAngle - curChange);
                // 更新rotation
                rotation = MathUtils.getAngle(centerRight.x - centerLeft.x, centerRight.y - centerLeft.y);
                curChange = realTimeAngle;
                invalidate();
            }
        });
        rotationAnimator.addListener(resetAnimListener);
        return true;
    }

    private float getChangeRotation(PointF p1, PointF p2, float dis, float radian1, float min) {
        float changeRotation = min;
        List<PointF> crossPoints = MathUtils.roundAndLineIntersection(p1, p2, this.center, dis);
        if (crossPoints != null) {
            for (PointF p : crossPoints) {
                float radian2 = MathUtils.getAngle(p.x - this.center.x, p.y - this.center.y);
                float curChange = radian2 - radian1;
                if (radian2 > radian1) {
                    if (2 * Math.PI - curChange < curChange) curChange = curChange - 2 * (float) Math.PI;
                } else {
                    if (2 * Math.PI + curChange < Math.abs(curChange)) curChange = curChange + 2 * (float) Math.PI;
                }
                if (Math.abs(curChange) < Math.abs(changeRotation)) {
                    changeRotation = curChange;
                }
            }
        }
        return changeRotation;
    }

    /**
     * Returns where segment p31→p32 first crosses an edge, testing p1→p2, p2→p3, p3→p4, then p4→p1
     * (top, right, bottom, left for the rectangle from checkIfAnimatorStart). If none crosses, a
     * copy of p32 is returned; its zero distance makes the caller skip the animation.
     */
    private PointF getIntersection(PointF p1, PointF p2, PointF p3, PointF p4, PointF p31, PointF p32) {
        PointF endP = null;
        if (MathUtils.segmentIntersect(p1, p2, p31, p32)) {
            endP = MathUtils.getIntersection(p1, p2, p31, p32);
        } else if (MathUtils.segmentIntersect(p2, p3, p31, p32)) {
            endP = MathUtils.getIntersection(p2, p3, p31, p32);
        } else if (MathUtils.segmentIntersect(p3, p4, p31, p32)) {
            endP = MathUtils.getIntersection(p3, p4, p31, p32);
        } else if (MathUtils.segmentIntersect(p4, p1, p31, p32)) {
            endP = MathUtils.getIntersection(p4, p1, p31, p32);
        }
        if (endP == null) endP = new PointF(p32.x, p32.y);
        return endP;
    }

    /**
     * Hit-tests firstP against the handles in priority order: middle handle with 10 px slack,
     * rotate, left, right, top, bottom. The first hit sets its flag and cancels that handle's
     * return animator so it can't fight the finger; a touch on none of them drags the whole
     * overlay.
     */
    private void checkFingerInCircle() {
        double distance = Math.sqrt(Math.pow(firstP.x - center.x, 2) + Math.pow(firstP.y - center.y, 2));
        if (distance < middleRadius + 10f) {
            cancelValueAnimator(centerDragAnimator);
            dragMiddle = true;
            return;
        }

        distance = Math.sqrt(Math.pow(firstP.x - centerRotate.x, 2) + Math.pow(firstP.y - centerRotate.y, 2));
        if (distance < rotateIconRadius) {
            cancelValueAnimator(rotationAnimator);
            dragRotate = true;
            return;
        }
        // Left and right handle centres are taken 1.2 radii outside their anchors, matching where
        // initIconPos placed those bitmaps.
        distance = Math.sqrt(Math.pow(firstP.x - centerLeft.x + 1.2f * dragIconRadius, 2) + Math.pow(firstP.y - centerLeft.y, 2));
        if (distance < dragIconRadius) {
            cancelValueAnimator(leftDragAnimator);
            leftPressed = true;
            invalidate();
            return;
        }
        distance = Math.sqrt(Math.pow(firstP.x - centerRight.x - 1.2f * dragIconRadius, 2) + Math.pow(firstP.y - centerRight.y, 2));
        if (distance < dragIconRadius) {
            cancelValueAnimator(rightDragAnimator);
            rightPressed = true;
            invalidate();
            return;
        }
        distance = Math.sqrt(Math.pow(firstP.x - centerTop.x, 2) + Math.pow(firstP.y - centerTop.y, 2));
        if (distance < dragIconRadius) {
            cancelValueAnimator(topScaleAnimator);
            topPressed = true;
            invalidate();
            return;
        }
        distance = Math.sqrt(Math.pow(firstP.x - centerBottom.x, 2) + Math.pow(firstP.y - centerBottom.y, 2));
        if (distance < dragIconRadius) {
            cancelValueAnimator(bottomScaleAnimator);
            bottomPressed = true;
            invalidate();
            return;
        }
        cancelValueAnimator(centerDragAnimator);
        dragMiddle = true;
    }

    /**
     * Recycles every bitmap and cancels all return animators. onDraw checks isRecycled, so
     * afterwards none of this view's own bitmaps are drawn; onDetachedFromWindow calls it.
     */
    @Override
    public void destroy() {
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

    /**
     * Adopts the saved matrices, anchors and rotation, and ignores null. height and the side
     * distances are not stored because they are measured again from the anchors at the next down
     * or drag.
     */
    public void setPos(SlimControlPos pos) {
        if (pos == null) {
            return;
        }
        mMatrix = pos.getMatrices();
        center = pos.getCenter();
        centerLeft = pos.getCenterLeft();
        centerTop = pos.getCenterTop();
        centerRight = pos.getCenterRight();
        centerBottom = pos.getCenterBottom();
        centerRotate = pos.getCenterRotate();
        rotation = pos.getRotation();
        invalidate();
    }

    /**
     * Copies every matrix and anchor into new objects so later changes to this view leave the
     * snapshot unchanged.
     */
    public SlimControlPos getCurrentPos() {
        Matrix[] matrixs = new Matrix[9];
        for (int i = 0; i < 9; i++) {
            matrixs[i] = new Matrix(mMatrix[i]);
        }
        PointF center = new PointF(this.center.x, this.center.y);
        PointF centerLeft = new PointF(this.centerLeft.x, this.centerLeft.y);
        PointF centerTop = new PointF(this.centerTop.x, this.centerTop.y);
        PointF centerRight = new PointF(this.centerRight.x, this.centerRight.y);
        PointF centerBottom = new PointF(this.centerBottom.x, this.centerBottom.y);
        PointF centerRotate = new PointF(this.centerRotate.x, this.centerRotate.y);
        return new SlimControlPos(matrixs, center, centerLeft, centerTop,
                centerRight, centerBottom, centerRotate, rotation);
    }

    /**
     * Width of the left line bitmap as a fraction of half the view width, e.g. 54 / (1080 / 2) =
     * 0.1; the matrices stretch the lines only vertically, so it is not scaled.
     */
    public float getLineWidth() {
        return leftIcon.getWidth() / (getWidth() / 2f);
    }

    /**
     * Draws the lines first and the handles over them, then lets the base class draw on top. With
     * guidelines hidden nothing is drawn, including the base class's part.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before init has produced the side lines.
        if (leftIcon == null || rightIcon == null || !showGuidelines) {
            return;
        }
        // Only reached once init has run, so the first draw makes initLayout run init again with
        // the view's real size, replacing the bitmaps, matrices and anchors.
        if (!initialized) {
            initLayout(getWidth(), getHeight());
        }
        if (leftIcon != null && !leftIcon.isRecycled())
            canvas.drawBitmap(leftIcon, mMatrix[5], null);
        if (rightIcon != null && !rightIcon.isRecycled())
            canvas.drawBitmap(rightIcon, mMatrix[6], null);
        if (middleIcon != null && !middleIcon.isRecycled())
            canvas.drawBitmap(middleIcon, mMatrix[7], null);
        if (dragLeft != null && !dragLeft.isRecycled())
            canvas.drawBitmap(dragLeft, mMatrix[0], null);
        if (dragRight != null && !dragRight.isRecycled())
            canvas.drawBitmap(dragRight, mMatrix[1], null);
        if (dragTop != null && !dragTop.isRecycled())
            canvas.drawBitmap(dragTop, mMatrix[2], null);
        if (dragBottom != null && !dragBottom.isRecycled())
            canvas.drawBitmap(dragBottom, mMatrix[3], null);
        if (rotateIcon != null && !rotateIcon.isRecycled())
            canvas.drawBitmap(rotateIcon, mMatrix[4], null);
        if (middleDragIcon != null && !middleDragIcon.isRecycled())
            canvas.drawBitmap(middleDragIcon, mMatrix[8], null);
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroy();
    }

    private boolean isTouchInDragIcon(float x, float y) {
        tempMatrix.reset();
        float[] point = new float[]{x, y};
        float[] mapPoint = new float[2];
        for (int i = 0; i <= 5; i++) {
            if (i == 5) {
                i = 8;
            }
            mMatrix[i].invert(tempMatrix);
            tempMatrix.mapPoints(mapPoint, point);
            if (mapPoint[0] > 0 && mapPoint[0] < dragLeft.getWidth() && mapPoint[1] > 0 && mapPoint[1] < dragLeft.getHeight()) {
                return true;
            }
        }
        return false;
    }

    private float calculateDistance(float[] startP, float[] endP) {
        double dx = startP[0] - endP[0];
        double dy = startP[1] - endP[1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The overloads without a matrix normalise the raw view coordinates with no inset.
     */
    public PointF getTranslateCenterLeft() {
        return getTranslateCenterLeft(null, 0, 0);
    }

    public PointF getTranslateCenterLeft(@Nullable Matrix imageMatrix, float offsetX, float offsetY) {
        PointF pF = centerLeft;
        return getTranslatePoint(imageMatrix, pF, offsetX, offsetY);
    }

    public PointF getTranslateCenterTop() {
        return getTranslateCenterTop(null, 0, 0);
    }

    public PointF getTranslateCenterTop(@Nullable Matrix imageMatrix, float offsetX, float offsetY) {
        PointF pF = centerTop;
        return getTranslatePoint(imageMatrix, pF, offsetX, offsetY);
    }

    public PointF getTranslateCenterRight() {
        return getTranslateCenterRight(null, 0, 0);
    }

    public PointF getTranslateCenterRight(@Nullable Matrix imageMatrix, float offsetX, float offsetY) {
        PointF pF = centerRight;
        return getTranslatePoint(imageMatrix, pF, offsetX, offsetY);
    }

    public PointF getTranslateCenterBottom() {
        return getTranslateCenterBottom(null, 0, 0);
    }

    public PointF getTranslateCenterBottom(@Nullable Matrix imageMatrix, float offsetX, float offsetY) {
        PointF pF = centerBottom;
        return getTranslatePoint(imageMatrix, pF, offsetX, offsetY);
    }

    /**
     * Optionally maps the anchor through imageMatrix, then normalises it against the view shrunk
     * by offsetX and offsetY on each side, so 0–1 means inside that area. E.g. width 1080, offsetX
     * 40 and x 540 give (540 − 40) / 1000 = 0.5. The result is a new point.
     */
    private PointF getTranslatePoint(@Nullable Matrix imageMatrix, @NonNull PointF pF, float offsetX, float offsetY) {
        if (imageMatrix != null) {
            float[] temp = {pF.x, pF.y};
            imageMatrix.mapPoints(temp);
            pF = new PointF(temp[0], temp[1]);
        }
        final PointF p = new PointF();
        p.x = ((pF.x - offsetX) / (getWidth() - offsetX * 2));
        p.y = ((pF.y - offsetY) / (getHeight() - offsetY * 2));
        return p;
    }

    /**
     * Snapshot from the most recent initIconPos, not the live layout.
     */
    public SlimControlPos getOriginalPos() {
        return originalPos;
    }

    public String getControlTag() {
        return controlTag;
    }

    public void setControlTag(String controlTag) {
        this.controlTag = controlTag;
    }

    /**
     * One-shot: the first call stores the size and runs init, which lays everything out from it;
     * later calls are ignored even if the view size changes.
     */
    public void initLayout(int width, int height) {
        if (initialized)
            return;
        initialized = true;
        this.sizeWidth = width;
        this.sizeHeight = height;
        init();
    }

    /**
     * Invalidates only on a real change. Hiding also suppresses what the base class draws, because
     * onDraw returns before super.onDraw.
     */
    public void setShowGuidelines(boolean show) {
        if (showGuidelines != show) {
            showGuidelines = show;
            invalidate();
        }
    }
}
