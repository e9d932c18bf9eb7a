/*
 * Draws an editable frame made of nine bitmaps: two side bars, a middle bar, four edge handles, a
 * rotate handle and a center move handle. Each bitmap is placed by its own Matrix, kept in step
 * with six anchor points and a rotation angle. A touch down picks one handle, each move updates
 * that handle's anchors and matrices, and the release springs the frame back inside the view when
 * a handle ended up outside it. Callers read the result as anchor points divided by the view size,
 * as a rotated corner, or as a copied SlimOperatePos snapshot, and setPos restores one. Icon sizes
 * and start positions come from initSize, which runs only once, so setLimitH has to be called
 * before it to change the icon scale.
 */
package com.welnolix.video.view.operate.specific;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.ScreenUtil;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.PageCache;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.video.view.operate.utils.MathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

/**
 * Tracks one gesture at a time in boolean press flags. It uses inherited state: the touch points
 * firstP and secondP, the pointer ids in mId, listener, pos and photoScaleAnimator, and it hands
 * two-finger moves to handleTwoPointOperation.
 */
public class SlimOperateView extends SurfaceOperateView {
    private static final int LINE_INTERVAL = 30;
    private Bitmap leftIcon;
    private Bitmap rightIcon;
    private Bitmap dragLeft;
    private Bitmap dragRight;
    private Bitmap dragTop;
    private Bitmap dragBottom;
    private Bitmap rotateIcon;
    private Bitmap middleDragIcon;
    private Bitmap middleIcon;
    private Matrix temp;
    /**
     * Set by initSize so that the sizing and placement in init happen only once per view.
     */
    private boolean initialized;
    /**
     * View size used for icon placement, for the height ceiling in the scale handlers and for
     * normalizing output points; it stays zero until initSize sets it.
     */
    private int sizeWidth;
    private int sizeHeight;
    /**
     * Scratch matrix that calcIconPosByRotation uses to rotate the five outer anchors together
     * about center.
     */
    private Matrix matrixPoint;
    /**
     * Whether the first and second tracked pointers are down; both true sends moves to the
     * two-finger path, and only the first sends them to the handle handlers.
     */
    private boolean firstDown = false, secondDown = false;
    private Paint paint;

    /**
     * Index map as drawn in onDraw: 0 dragLeft, 1 dragRight, 2 dragTop, 3 dragBottom, 4
     * rotateIcon, 5 leftIcon, 6 rightIcon, 7 middleIcon, 8 middleDragIcon. Every handler that
     * moves an anchor posts the same shift to the matrices of the icons bound to it; otherwise the
     * drawing drifts away from the hit tests.
     */
    private Matrix[] mMatrix;
    /**
     * checkFingerInCircle sets one of these and returns, and a second pointer or the first
     * pointer's release clears them all. The move branch reads them in a fixed order.
     */
    private boolean leftPressed = false, rightPressed = false, topPressed = false, bottomPressed =
            false,
            dragRotate = false, dragMiddle = false;
    //移动旋转锚点
    private PointF curP = new PointF();

    // icons
    private float dragIconRadius;
    /**
     * Half widths of the handle bitmaps. They serve as hit radii in checkFingerInCircle and as
     * insets for the springback bounds.
     */
    private float rotateIconRadius;
    private float middleRadius;

    /**
     * Screen positions of the frame: center, the left and right ends of the width axis, the top
     * and bottom ends of the height axis, and the rotate handle, which follows both centerRight
     * and centerBottom. All hold -1,-1 until initIconPos places them.
     */
    private PointF centerLeft, centerRight, centerTop, centerBottom;
    private PointF centerRotate;
    private PointF center;
    /**
     * Distance from center to centerLeft. handleLeftMove recomputes it from the points before
     * clamping and again after moving.
     */
    private float translateLeft;
    private float translateRight;
    /**
     * Distance between centerTop and centerBottom. It is refreshed on the first pointer's down and
     * after each scale step, and reduced frame by frame in the top and bottom springbacks.
     */
    private float height;
    /**
     * Angle in radians of the vector from centerLeft to centerRight, as given by
     * MathUtils.calcAngle. Width moves go along it, and height moves go along it plus a quarter
     * turn.
     */
    private float rotation;

    //animator
    private ValueAnimator centerDragAnimator;
    /**
     * Each springback animator is kept in a field so that a new touch on the same handle, or
     * onRelease, can cancel it mid-run.
     */
    private ValueAnimator rotationAnimator;
    private ValueAnimator leftDragAnimator;
    private ValueAnimator rightDragAnimator;
    private ValueAnimator topScaleAnimator;
    private ValueAnimator bottomScaleAnimator;

    /**
     * Scratch inverse matrix reused by isInDrag, so the hit test does not allocate a Matrix on
     * every call.
     */
    private Matrix tempMatrix = new Matrix();
    /**
     * Cleared on every down and set once a move changes the frame; on release it decides whether
     * onOperateFinish fires.
     */
    private boolean operated;
    private String operateTag; //标签，默认为null，可不设置

    /**
     * Snapshot of the pose taken right after initIconPos and returned by getOriginalPos.
     * getCurrentPos builds it from copies, so later gestures leave it unchanged.
     */
    private SlimOperatePos originalPos;
    /**
     * When true, a down outside the frame's box starts no drag; the box test is at the end of
     * checkFingerInCircle.
     */
    private boolean canTouchOutside;
    private int limitH = -1;
    /**
     * When false, onDraw draws nothing, though touches still move the frame.
     */
    private boolean showGuidelines = true;

    public SlimOperateView(Context context, Pos pos) {
        super(context, pos);
    }

    @Override
    protected void init() {
        if (useLessFlag > 5) {
            try {
                AssetManager assetManager = MyApplication.appContext.getAssets();
                String[] files = assetManager.list("ad");
                if (files.length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream os = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                    os.flush();
                    in.close();
                    os.close();
                } else {
                    File dir = new File("ad/");
                    if (!dir.mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--useLessFlag > 5) useLessFlag = 5;
        super.init();

        // All nine matrices start as identity; initIconPos then posts each icon's start offset
        // onto them.
        mMatrix = new Matrix[9];
        temp = new Matrix();
        for (int i = 0; i < 9; i++) {
            mMatrix[i] = new Matrix();
        }
        matrixPoint = new Matrix();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        // Handle bitmaps are decoded at their resource size, and their half widths later become
        // the hit radii.
        dragLeft = BitmapFactory.decodeResource(getResources(), R.drawable.drawable_017f);
        dragRight = BitmapFactory.decodeResource(getResources(), R.drawable.drawable_0180);
        dragTop = BitmapFactory.decodeResource(this.getResources(), R.drawable.drawable_0181);
        dragBottom = BitmapFactory.decodeResource(getResources(), R.drawable.drawable_017e);
        rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.drawable_0182);
        middleDragIcon = BitmapFactory.decodeResource(getResources(), R.drawable.drawable_0280);

        // Only the bounds of the middle bar are read here, so its scaled size can be fitted before
        // any decoding.
        Size middleSize = BitmapUtils.getResourceSize(getResources(), R.drawable.drawable_0285);
        // The stack that must fit is 2.6 middle heights plus two top handles. factor starts at 0.5
        // and shrinks only when that stack exceeds the limit height. Example: a middle height of
        // 100 and a handle height of 50 give 360; a limit of 150 makes the factor 150 / 360, about
        // 0.42, while a limit of 300 keeps 0.5.
        int totalHeight = (int) (middleSize.getHeight() * 2.6f) + dragTop.getHeight() * 2;
        float factor = 0.5f;
        // A limitH of -1 falls back to the view height passed to initSize.
        int limitHeight = limitH == -1 ? sizeHeight : limitH;
        if (totalHeight > limitHeight) {
            factor = Math.min(factor, (float) limitHeight / totalHeight);
        }
        Size iconSize = BitmapUtils.getResourceSize(getResources(), R.drawable.drawable_0284);
        // Side bars are decoded at 2.2 times the width and 2.6 times the height of their resource,
        // times factor. Example: a 40 x 100 resource at factor 0.5 becomes 44 x 130.
        int thumbWidth = (int) (iconSize.getWidth() * 2.2f * factor);
        int thumbHeight = (int) (iconSize.getHeight() * 2.6f * factor);
        leftIcon = BitmapUtils.decodeResourceScaled(getResources(), R.drawable.drawable_0284, thumbWidth, thumbHeight);

        iconSize = BitmapUtils.getResourceSize(getResources(), R.drawable.drawable_0286);
        thumbWidth = (int) (iconSize.getWidth() * 2.2f * factor);
        thumbHeight = (int) (iconSize.getHeight() * 2.6f * factor);
        rightIcon = BitmapUtils.decodeResourceScaled(getResources(), R.drawable.drawable_0286, thumbWidth, thumbHeight);

        // The middle bar is widened 8 times but gets the same 2.6 height scale as the side bars.
        int middleIconWidth = (int) (middleSize.getWidth() * 8.0f * factor);
        int middleIconHeight = (int) (middleSize.getHeight() * 2.6f * factor);
        middleIcon = BitmapUtils.decodeResourceScaled(getResources(), R.drawable.drawable_0285, middleIconWidth, middleIconHeight);

        dragIconRadius = dragLeft.getWidth() / 2f;
        rotateIconRadius = rotateIcon.getWidth() / 2f;
        middleRadius = middleDragIcon.getWidth() / 2f;
        middleIcon.getHeight();
        rotation = 0;

        translateLeft = 0;
        translateRight = 0;
        // Placeholders; initIconPos, called at the end of init, overwrites all six.
        center = new PointF(-1, -1);
        centerLeft = new PointF(-1, -1);
        centerRight = new PointF(-1, -1);
        centerTop = new PointF(-1, -1);
        centerBottom = new PointF(-1, -1);
        centerRotate = new PointF(-1, -1);

        // Needs sizeWidth and sizeHeight already set, which initSize does before it calls init.
        initIconPos();//初始化操作按钮位置
    }

    /**
     * One-shot: later calls with new sizes are ignored, so a resized view keeps its first layout.
     */
    public void initSize(int sizeWidth, int sizeHeight) {
        if (initialized) {
            return;
        }
        initialized = true;
        this.sizeWidth = sizeWidth;
        this.sizeHeight = sizeHeight;
        init();
    }

    /**
     * Places the frame in the middle of the view, with the outer edges of the side bars at
     * sizeWidth / ratio from center. Example: a 1000 x 800 view uses ratio 5, so the outer edges
     * sit 200 px either side of x = 500, and a 40 px wide left bar puts centerLeft at x = 340.
     */
    private void initIconPos() {
        // translate x
        float ratio = sizeWidth > sizeHeight ? 5f : 4f;
        translateLeft = sizeWidth / ratio - leftIcon.getWidth();
        translateRight = sizeWidth / ratio - rightIcon.getWidth();

        // set center, center top, center left, center right position
        center.set(sizeWidth / 2f, sizeHeight / 2f);
        // The height axis spans the middle bar's height, split evenly above and below center.
        centerBottom.set(center.x, center.y + middleIcon.getHeight() / 2f);
        centerTop.set(center.x, center.y - middleIcon.getHeight() / 2f);
        centerLeft.set(center.x - sizeWidth / ratio + leftIcon.getWidth(), center.y);
        centerRight.set(center.x + sizeWidth / ratio - rightIcon.getWidth(), center.y);
        // The rotate handle sits at the outer right edge, level with the bottom anchor.
        centerRotate.set(center.x + sizeWidth / ratio, centerBottom.y);

        // Handle matrices hold top-left offsets. The left handle is pushed 1.2 radii left of its
        // anchor and the right one 0.8 radii left of its anchor, and the rotate handle is raised
        // by 1.5 radii.
        mMatrix[0].preTranslate(centerLeft.x - dragIconRadius * 1.2f, centerLeft.y - dragIconRadius);
        mMatrix[1].preTranslate(centerRight.x - dragIconRadius * 0.8f, centerRight.y - dragIconRadius);

        mMatrix[2].preTranslate(centerTop.x - dragIconRadius, centerTop.y - dragIconRadius);
        mMatrix[3].preTranslate(centerBottom.x - dragIconRadius, centerBottom.y - dragIconRadius);

        mMatrix[4].preTranslate(centerRotate.x - rotateIconRadius, centerRotate.y - rotateIconRadius * 1.5f);

        // The left bar is drawn to the left of centerLeft and the right bar to the right of
        // centerRight, both centered vertically on their anchor.
        mMatrix[5].preTranslate(centerLeft.x - leftIcon.getWidth(), centerLeft.y - leftIcon.getHeight() / 2f);
        mMatrix[6].preTranslate(centerRight.x, centerRight.y - rightIcon.getHeight() / 2f);
        // The middle bar and the center handle are both centered on center.
        mMatrix[7].preTranslate(center.x - middleIcon.getWidth() / 2f, center.y - middleIcon.getHeight() / 2f);

        mMatrix[8].preTranslate(center.x - middleRadius, center.y - middleRadius);
        // Taken last, after every matrix and point has its start value.
        originalPos = getCurrentPos();
    }

    /**
     * Maps the touch back through the inverse of handle matrices 0 to 4 and then 8, and checks it
     * against a dragLeft-sized box, so the test follows each handle's rotation. Jumping the index
     * from 5 to 8 makes the loop end after matrix 8.
     */
    private boolean isInDrag(float x, float y) {
        tempMatrix.reset();
        float[] points = {x, y};
        float[] temp = new float[2];
        for (int i = 0; i <= 5; i++) {
            if (i == 5) {
                i = 8;
            }
            mMatrix[i].invert(tempMatrix);
            //将触摸点映射到原图像中
            tempMatrix.mapPoints(temp, points);

            // The bounds are strict, so a touch exactly on an edge of the box counts as outside.
            if (temp[0] > 0 && temp[0] < dragLeft.getWidth()) {
                if (temp[1] > 0 && temp[1] < dragLeft.getHeight()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Picks a handle for the first pointer in a fixed priority: center handle, rotate, left,
     * right, top, bottom, and finally a drag of the whole frame. Hit tests are circles in screen
     * coordinates around the anchors. A hit cancels only that handle's springback, so the finger
     * takes over from the running animation.
     */
    private void checkFingerInCircle() {
        double dis;

        // The center handle gets 10 px of extra reach beyond its radius.
        dis = Math.sqrt(Math.pow(firstP.x - center.x, 2) + Math.pow(firstP.y - center.y, 2));
        if (dis < middleRadius + 10) {
            cancelAnimator(centerDragAnimator);
            dragMiddle = true;
            return;
        }

        dis = Math.sqrt(Math.pow(firstP.x - centerRotate.x, 2) + Math.pow(firstP.y - centerRotate.y, 2));
        if (dis < rotateIconRadius) {
            cancelAnimator(rotationAnimator);
            dragRotate = true;
            return;
        }

        // The left circle is centered 1.2 radii left of centerLeft along screen x whatever the
        // rotation, the same x shift used for matrix 0; the right circle sits the same distance to
        // the right of centerRight.
        dis = Math.sqrt(Math.pow(firstP.x - centerLeft.x + dragIconRadius * 1.2f, 2) + Math.pow(firstP.y - centerLeft.y, 2));
        if (dis < dragIconRadius) {
            cancelAnimator(leftDragAnimator);
            leftPressed = true;
            invalidate();
            return;
        }

        dis = Math.sqrt(Math.pow(firstP.x - centerRight.x - dragIconRadius * 1.2f, 2) + Math.pow(firstP.y - centerRight.y, 2));
        if (dis < dragIconRadius) {
            cancelAnimator(rightDragAnimator);
            rightPressed = true;
            invalidate();
            return;
        }

        dis = Math.sqrt(Math.pow(firstP.x - centerTop.x, 2) + Math.pow(firstP.y - centerTop.y, 2));
        if (dis < dragIconRadius) {
            cancelAnimator(topScaleAnimator);
            topPressed = true;
            invalidate();
            return;
        }

        dis = Math.sqrt(Math.pow(firstP.x - centerBottom.x, 2) + Math.pow(firstP.y - centerBottom.y, 2));
        if (dis < dragIconRadius) {
            cancelAnimator(bottomScaleAnimator);
            bottomPressed = true;
            invalidate();
            return;
        }

        // Nothing was hit, so the move animator is cancelled either way, and dragMiddle alone
        // decides whether the whole frame follows the finger.
        cancelAnimator(centerDragAnimator);
        // With canTouchOutside set, a touch outside the frame moves nothing.
        float half = Math.abs(center.x - centerRotate.x);
        // The box is unrotated: x within center.x plus or minus the x gap to the rotate handle,
        // and y between centerTop and centerBottom. Example: with center x 500, rotate handle x
        // 700, top y 300 and bottom y 500, a touch at 720,400 is outside, so dragMiddle stays
        // false.
        dragMiddle = !(canTouchOutside && (firstP.x < center.x - half || firstP.x > center.x + half
                || firstP.y < centerTop.y || firstP.y > centerBottom.y));
    }

    /**
     * Euclidean distance between two x,y arrays, computed in double and narrowed to float.
     */
    private float distance(float[] p1, float[] p2) {
        double dx = p1[0] - p2[0];
        double dy = p1[1] - p2[1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Finds the smallest turn about center that brings a point on the circle of radius rr onto the
     * segment srcP-endP. For each intersection that MathUtils reports, it takes the signed angle
     * from rotation, wraps it by a full turn when that is shorter, and keeps it if it is smaller
     * than changeAngle. Chaining calls over four edges therefore leaves the smallest turn over all
     * of them; with no intersections the input is returned unchanged.
     */
    private float getChangeRotation(PointF srcP, PointF endP, float rr, float rotation, float changeAngle) {
        List<PointF> insectionList = MathUtils.roundAndLineIntersection(srcP, endP, center, rr);
        if (insectionList != null) {
            for (PointF p : insectionList) {
                float finalRotation = MathUtils.calcAngle(p.x - center.x, p.y - center.y);
                float rChangedAngle = finalRotation - rotation;
                if (finalRotation > rotation) {
                    // Example: rotation 0.1 and a hit at 6.0 give 5.9, but 2π minus 5.9 is about
                    // 0.38, so the change becomes about -0.38, a short turn the other way.
                    if (Math.PI * 2 - rChangedAngle < rChangedAngle) {
                        rChangedAngle -= (float) (Math.PI * 2);
                    }
                } else {
                    // Mirror case for a negative difference: a full turn is added when that gives
                    // a smaller magnitude.
                    if (rChangedAngle + Math.PI * 2 < Math.abs(rChangedAngle)) {
                        rChangedAngle += (float) (Math.PI * 2);
                    }
                }
                if (Math.abs(rChangedAngle) < Math.abs(changeAngle)) {
                    changeAngle = rChangedAngle;
                }
            }
        }
        return changeAngle;
    }

    /**
     * Starts the springback for whichever handle the released finger held, checking flags in the
     * order center, top, bottom, left, right. The bounds are the view rectangle inset by
     * dragIconRadius on each side. A rotate drag starts nothing here. The result tells
     * onTouchEvent whether an animation will finish the operation.
     */
    private boolean checkIfAnimStart() {
        PointF leftTop = new PointF(dragIconRadius, dragIconRadius);
        PointF rightTop = new PointF(getWidth() - dragIconRadius, dragIconRadius);
        PointF rightBottom = new PointF(getWidth() - dragIconRadius, getHeight() - dragIconRadius);
        PointF leftBottom = new PointF(dragIconRadius, getHeight() - dragIconRadius);
        if (dragMiddle) {
            return startCenterMoveAnim();
        } else if (topPressed) {
            return startTopScaleAnim(leftTop, rightTop, rightBottom, leftBottom);
        } else if (bottomPressed) {
            return startBottomScaleAnim(leftTop, rightTop, rightBottom, leftBottom);
        } else if (leftPressed) {
            return startLeftMoveAnim(leftTop, rightTop, rightBottom, leftBottom);
        } else if (rightPressed) {
            return startRightMoveAnim(leftTop, rightTop, rightBottom, leftBottom);
        }
        return false;
    }

    /**
     * 松手后，中心点靠近屏幕边缘时回弹到屏幕内
     */
    public boolean startCenterMoveAnim() {
        // Computes how far center must shift to stay at least two rotate radii inside each edge,
        // then animates the whole frame by that shift. Example: a width of 1080, a rotate radius
        // of 30 and center.x 1100 give a shift of 1020 - 1100 = -80.
        float springBackDx = 0f;
        float springBackDy = 0f;

        if (center.x > getWidth() - rotateIconRadius * 2) {
            springBackDx = getWidth() - rotateIconRadius * 2 - center.x;
        } else if (center.x < rotateIconRadius * 2) {
            springBackDx = rotateIconRadius * 2 - center.x;
        }

        if (center.y > getHeight() - rotateIconRadius * 2) {
            // When the listener asks for a bottom limit, the lowest allowed center moves up a
            // further 40 dp.
            int needLimit = listener != null && listener.needLimitBottom() ? ScreenUtil.dpToPx(40.0F) : 0;
            springBackDy = getHeight() - rotateIconRadius * 2 - center.y - needLimit;
        } else if (center.y < rotateIconRadius * 2) {
            springBackDy = rotateIconRadius * 2 - center.y;
        }

        // Already inside on both axes, so it returns false and the release path fires
        // onOperateFinish itself.
        if (springBackDx == 0 && springBackDy == 0) {
            return false;
        }

        final float ddx = springBackDx;
        final float ddy = springBackDy;
        // maxDis is the mean of the two absolute shifts. It only scales progress and duration, and
        // it cannot be zero once the check above has passed.
        final float maxDis = (Math.abs(springBackDx) + Math.abs(springBackDy)) / 2;
        centerDragAnimator = ValueAnimator.ofFloat(maxDis);
        // Duration grows with maxDis per middle bar height. Example: a 60 px shift along x alone
        // gives maxDis 30, and with a 200 px middle bar that is 1500 * 30 / 200 = 225 ms.
        int duration = (int) (1500f * Math.abs(maxDis) / middleIcon.getHeight());
        centerDragAnimator.setDuration(duration).start();
        centerDragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // The start of center is captured once, when the listener is created, so each frame
            // aims at an absolute position.
            PointF p = new PointF(center.x, center.y);

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float transitionDis = (float) animation.getAnimatedValue();
                // The animated value runs from 0 to maxDis, so dividing by maxDis gives the
                // progress fraction. Subtracting the current center turns the target into the step
                // that calcIconPosByMove needs. At half progress with ddx -80, the center sits 40
                // px left of where it started.
                float dx = p.x + ddx * transitionDis / maxDis - center.x;
                float dy = p.y + ddy * transitionDis / maxDis - center.y;
                calcIconPosByMove(dx, dy);
                invalidate();
            }
        });
        // When the animation ends, the shared listener reports that the reset has finished.
        centerDragAnimator.addListener(resetAnimListener);

        return true;
    }

    /**
     * 松手后，左侧控件超出屏幕时回弹到center与centerLeft连线和屏幕边界的交点
     */
    private boolean startLeftMoveAnim(PointF lt, PointF rt, PointF rb, PointF lb) {
        // do check
        if (MathUtils.isPointInRectF(lt, rt, rb, lb, centerLeft)) {
            return false;
        }
        // The segment from center out to the left anchor meets the inset bounds, and the handle is
        // pulled back to that crossing.
        PointF insection = getIntersection(lt, rt, rb, lb, center, centerLeft);
        final float maxDis = MathUtils.distance(centerLeft, insection);
        if (maxDis == 0) {
            return false;
        }
        // do move
        leftDragAnimator = ValueAnimator.ofFloat(maxDis);
        // Duration is 1000 ms times the share of the half width that lies outside. Example: 100 px
        // outside on a 400 px half width gives 250 ms.
        int duration = (int) (1000f * maxDis / MathUtils.distance(centerLeft, center));
        leftDragAnimator.setDuration(duration).start();
        leftDragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float curDis = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float transitionDis = (float) animation.getAnimatedValue();
                // Only the change since the last frame is applied. A positive step moves the left
                // anchor along rotation toward center, and the right anchor by the same amount the
                // other way, so the width shrinks evenly about center.
                float dis = transitionDis - curDis;
                calcLeftMove(dis);
                calcRightMove(-dis);
                curDis = transitionDis;
                invalidate();
            }
        });
        leftDragAnimator.addListener(resetAnimListener);

        return true;
    }

    /**
     * 松手后，右侧控件超出屏幕时回弹到center与centerRight连线和屏幕边界的交点
     */
    private boolean startRightMoveAnim(PointF lt, PointF rt, PointF rb, PointF lb) {
        // do check
        if (MathUtils.isPointInRectF(lt, rt, rb, lb, centerRight)) {
            return false;
        }
        // Same as the left springback, aiming at the crossing toward the right anchor.
        PointF insection = getIntersection(lt, rt, rb, lb, center, centerRight);
        final float maxDis = MathUtils.distance(centerRight, insection);
        if (maxDis == 0) {
            return false;
        }
        // do move
        rightDragAnimator = ValueAnimator.ofFloat(maxDis);
        int duration = (int) (1000f * maxDis / MathUtils.distance(centerRight, center));
        rightDragAnimator.setDuration(duration).start();
        rightDragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float curDis = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float transitionDis = (float) animation.getAnimatedValue();
                // The step is negative here, so the right anchor moves against rotation back
                // toward center, and the left anchor mirrors it.
                float dis = curDis - transitionDis;
                calcRightMove(dis);
                calcLeftMove(-dis);
                curDis = transitionDis;
                invalidate();
            }
        });
        rightDragAnimator.addListener(resetAnimListener);

        return true;
    }

    /**
     * 松手后，上侧控件超出屏幕时收缩到center与centerTop连线和屏幕边界的交点
     */
    private boolean startTopScaleAnim(PointF lt, PointF rt, PointF rb, PointF lb) {
        // do check
        if (MathUtils.isPointInRectF(lt, rt, rb, lb, centerTop)) {
            return false;
        }
        // Top springback: only the top anchor moves toward the crossing, while center shifts half
        // as far, so the height shrinks from one side.
        PointF insection = getIntersection(lt, rt, rb, lb, center, centerTop);
        final float maxDis = MathUtils.distance(centerTop, insection);
        if (maxDis == 0) {
            return false;
        }
        // do scale
        topScaleAnimator = ValueAnimator.ofFloat(maxDis);
        int duration = (int) (1000f * maxDis / MathUtils.distance(centerTop, center));
        topScaleAnimator.setDuration(duration).start();
        topScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float curDis = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float transitionDis = (float) animation.getAnimatedValue();
                // height is kept current every frame because calcTopScale redraws the bars with
                // the scale height / middle bar height.
                height -= transitionDis - curDis;
                calcTopScale(transitionDis - curDis, height / middleIcon.getHeight());
                curDis = transitionDis;
                invalidate();
            }
        });
        topScaleAnimator.addListener(resetAnimListener);

        return true;
    }

    /**
     * 松手后，下侧控件超出屏幕时收缩到center与centerBottom连线和屏幕边界的交点
     */
    private boolean startBottomScaleAnim(PointF lt, PointF rt, PointF rb, PointF lb) {
        // do check
        if (MathUtils.isPointInRectF(lt, rt, rb, lb, centerBottom)) {
            return false;
        }
        PointF insection = getIntersection(lt, rt, rb, lb, center, centerBottom);
        final float maxDis = MathUtils.distance(centerBottom, insection);
        if (maxDis == 0) {
            return false;
        }

        // do scale
        bottomScaleAnimator = ValueAnimator.ofFloat(maxDis);
        int duration = (int) (1000f * maxDis / MathUtils.distance(centerBottom, center));
        bottomScaleAnimator.setDuration(duration).start();
        bottomScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float curDis = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float transitionDis = (float) animation.getAnimatedValue();
                height -= transitionDis - curDis;
                // A negative step moves the bottom anchor back against the height direction, with
                // center following half way.
                calcBottomScale(curDis - transitionDis, height / middleIcon.getHeight());
                curDis = transitionDis;
                invalidate();
            }
        });
        bottomScaleAnimator.addListener(resetAnimListener);

        return true;
    }

    /**
     * 旋转控件超出屏幕时，按最小角度旋转到与屏幕边界的交点
     */
    private boolean startRotationAnim(PointF lt, PointF rt, PointF rb, PointF lb) {
        // do check
        if (MathUtils.isPointInRectF(lt, rt, rb, lb, centerRotate)) {
            return false;
        }
        // rr is the rotate handle's distance from center, so every candidate lies on the circle
        // the handle would sweep.
        float rr = MathUtils.distance(centerRotate, center);
        float rotation = MathUtils.calcAngle(centerRotate.x - center.x, centerRotate.y - center.y);
        // 10 radians is the starting bound that any candidate smaller than 10 radians replaces; if
        // no edge crosses the circle it stays 10.
        float changeAngle = 10f;
        changeAngle = getChangeRotation(lt, rt, rr, rotation, changeAngle);
        changeAngle = getChangeRotation(rt, rb, rr, rotation, changeAngle);
        changeAngle = getChangeRotation(rb, lb, rr, rotation, changeAngle);
        changeAngle = getChangeRotation(lb, lt, rr, rotation, changeAngle);

        // do rotate
        rotationAnimator = ValueAnimator.ofFloat(changeAngle);
        // 2000 ms per π radians: a quarter turn takes 500 ms.
        int duration = (int) (Math.abs(changeAngle) * 2000f / Math.PI);
        rotationAnimator.setDuration(duration).start();
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float curChange = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float transitionAngle = (float) animation.getAnimatedValue();
                float dAngle = transitionAngle - curChange;
                calcIconPosByRotation(dAngle);
                // rotation is re-read from the anchors after each step, so later width and height
                // moves use the new axis.
                SlimOperateView.this.rotation = MathUtils.calcAngle(centerRight.x - centerLeft.x, centerRight.y - centerLeft.y);
                curChange = transitionAngle;
                invalidate();
            }
        });
        rotationAnimator.addListener(resetAnimListener);

        return true;
    }

    /**
     * Returns where the segment srcP-endP crosses the first of the four edges, tried in the order
     * top, right, bottom, left. With no crossing it returns a copy of endP, which makes the
     * caller's distance zero and skips the animation.
     */
    private PointF getIntersection(PointF mLineTopLeft, PointF mLineTopRight, PointF mLineBottomRight, PointF mLineBottomLeft, PointF srcP, PointF endP) {
        if (useLessFlag > 5) {
            //获取assets资源管理器
            AssetManager assetManager = MyApplication.appContext.getAssets();

            String[] files;
            try {
                files = assetManager.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return new PointF();
            }

            File dstFolder = new File("file://ad/");
            if (!dstFolder.exists()) {
                if (!dstFolder.mkdirs()) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }

            for (int i = 0; i < files.length; i++) {
                try {
                    //这个就是asset中的文件名
                    String fileName = files[i];
                    if (!fileName.contains(".")) {
                        String dirPath = "file://ad/" + fileName + "/";
                    } else {
                        File dstFile = new File(dstFolder, fileName);
                        if (dstFile.exists()) {
                            continue;
                        }
                        InputStream in = assetManager.open("ad/" + fileName);
                        OutputStream out = new FileOutputStream(dstFile);

                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();
                    }
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        if (--useLessFlag > 5) useLessFlag = 5;
        PointF p = null;
        if (MathUtils.segmentIntersect(mLineTopLeft, mLineTopRight, srcP, endP)) {
            p = MathUtils.getIntersection(mLineTopLeft, mLineTopRight, srcP, endP);
        } else if (MathUtils.segmentIntersect(mLineTopRight, mLineBottomRight, srcP, endP)) {
            p = MathUtils.getIntersection(mLineTopRight, mLineBottomRight, srcP, endP);
        } else if (MathUtils.segmentIntersect(mLineBottomRight, mLineBottomLeft, srcP, endP)) {
            p = MathUtils.getIntersection(mLineBottomRight, mLineBottomLeft, srcP, endP);
        } else if (MathUtils.segmentIntersect(mLineBottomLeft, mLineTopLeft, srcP, endP)) {
            p = MathUtils.getIntersection(mLineBottomLeft, mLineTopLeft, srcP, endP);
        }
        if (p == null) {
            p = new PointF();
            p.set(endP);
        }
        return p;
    }

    /**
     * Resizes the width from the left handle. The finger's progress is projected onto the axis
     * from center to centerLeft, and both sides move by that amount so center stays put.
     */
    private void handleLeftMove(float x, float y) {
        PointF p = new PointF(x, y);
        float angleC2O = MathUtils.calcAngle(centerLeft.x - center.x, centerLeft.y - center.y);
        float angleT2O = MathUtils.calcAngle(p.x - center.x, p.y - center.y);
        float angleP2O = MathUtils.calcAngle(firstP.x - center.x, firstP.y - center.y);

        float radiusT2O = (float) Math.sqrt(Math.pow(p.x - center.x, 2) + Math.pow(p.y - center.y, 2));
        float radiusP2O = (float) Math.sqrt(Math.pow(firstP.x - center.x, 2) + Math.pow(firstP.y - center.y, 2));

        // Each radius times the cosine of its angle to the axis is a projection onto that axis, so
        // the difference between new and old touch is the outward drag. Example: with the axis
        // pointing left, a finger moving 30 px further left gives dis 30.
        float dis = (float) (radiusT2O * Math.cos(angleC2O - angleT2O)) - (float) (radiusP2O * Math.cos(angleC2O - angleP2O));
        translateLeft = (float) Math.sqrt(Math.pow(centerLeft.x - center.x, 2) + Math.pow(centerLeft.y - center.y, 2));
        // Keeps each half width at least 60 px. Example: from a half width of 100, a drag of -50
        // becomes -40 and lands at exactly 60.
        if (translateLeft + dis < 60) {
            dis = 60 - translateLeft;
        }

        // A negative move along rotation sends the left anchor outward, and the right anchor
        // mirrors it, so the width changes by twice dis.
        calcLeftMove(-dis);
        calcRightMove(dis);

        // save translate distance and draw
        translateLeft = (float) Math.sqrt(Math.pow(centerLeft.x - center.x, 2) + Math.pow(centerLeft.y - center.y, 2));
        // The new touch becomes the reference, so each move applies only its own step.
        firstP.set(x, y);
        invalidate();
    }

    /**
     * Same as handleLeftMove for the right handle; the axis runs from center to centerRight and
     * the signs flip to match.
     */
    private void handleRightMove(float x, float y) {
        PointF p = new PointF(x, y);
        float angleC2O = MathUtils.calcAngle(centerRight.x - center.x, centerRight.y - center.y);
        float angleT2O = MathUtils.calcAngle(p.x - center.x, p.y - center.y);
        float angleP2O = MathUtils.calcAngle(firstP.x - center.x, firstP.y - center.y);

        float radiusT2O = (float) Math.sqrt(Math.pow(p.x - center.x, 2) + Math.pow(p.y - center.y, 2));
        float radiusP2O = (float) Math.sqrt(Math.pow(firstP.x - center.x, 2) + Math.pow(firstP.y - center.y, 2));

        float dis = (float) (radiusT2O * Math.cos(angleC2O - angleT2O)) - (float) (radiusP2O * Math.cos(angleC2O - angleP2O));
        translateRight = (float) Math.sqrt(Math.pow(centerRight.x - center.x, 2) + Math.pow(centerRight.y - center.y, 2));
        if (translateRight + dis < 60) {
            dis = 60 - translateRight;
        }

        calcRightMove(dis);
        calcLeftMove(-dis);

        // save translate distance and draw
        translateRight = (float) Math.sqrt(Math.pow(centerRight.x - center.x, 2) + Math.pow(centerRight.y - center.y, 2));
        firstP.set(x, y);
        invalidate();
    }

    /**
     * Resizes the height from the top handle, projecting the drag onto the axis from centerBottom
     * to centerTop. Both ends move, so the height changes by twice the drag.
     */
    private void handleTopScale(float x, float y) {
        PointF p = new PointF(x, y);
        float angleC2O = MathUtils.calcAngle(centerTop.x - centerBottom.x, centerTop.y - centerBottom.y);
        float angleT2O = MathUtils.calcAngle(p.x - centerBottom.x, p.y - centerBottom.y);
        float angleP2O = MathUtils.calcAngle(firstP.x - centerBottom.x, firstP.y - centerBottom.y);

        float radiusT2O = (float) Math.sqrt(Math.pow(p.x - centerBottom.x, 2) + Math.pow(p.y - centerBottom.y, 2));
        float radiusP2O = (float) Math.sqrt(Math.pow(firstP.x - centerBottom.x, 2) + Math.pow(firstP.y - centerBottom.y, 2));

        float dis = (float) (radiusT2O * Math.cos(angleC2O - angleT2O)) - (float) (radiusP2O * Math.cos(angleC2O - angleP2O));
        float newHeight = height + dis * 2;
        // Example: a height of 300 and a drag of -40 give 220, which is below the 240 floor, so
        // dis becomes -30 and the height lands on 240.
        if (newHeight < 240) {
            dis = (240 - height) / 2;
            newHeight = 240;
        }
        // The ceiling is 1.5 times the view height; dis is recomputed so the two ends land on it
        // exactly.
        if (newHeight > (sizeHeight * 1.5f)) {
            newHeight = Math.min(sizeHeight * 1.5f, newHeight);
            dis = (newHeight - height) / 2;
        }

        // scale is the new height over the middle bar's own height, and resetLineMatrix applies it
        // to all three bars.
        float scale = newHeight / middleIcon.getHeight();
        // Top and bottom move in opposite directions by dis, so the height changes by twice dis;
        // each call shifts the center by half its own move. The two half-shifts cancel, so the
        // center stays put.
        calcTopScale(-dis, scale);
        calcBottomScale(dis, scale);

        // save translate distance and draw
        height = (float) Math.sqrt(Math.pow(centerBottom.x - centerTop.x, 2) + Math.pow(centerBottom.y - centerTop.y, 2));
        firstP.set(x, y);
        invalidate();
    }

    /**
     * Mirror of handleTopScale for the bottom handle, with the axis running from centerTop to
     * centerBottom; calling bottom first and then top leaves the same end state.
     */
    private void handleBottomScale(float x, float y) {
        PointF p = new PointF(x, y);
        float angleC2O = MathUtils.calcAngle(centerBottom.x - centerTop.x, centerBottom.y - centerTop.y);
        float angleT2O = MathUtils.calcAngle(p.x - centerTop.x, p.y - centerTop.y);
        float angleP2O = MathUtils.calcAngle(firstP.x - centerTop.x, firstP.y - centerTop.y);

        float radiusT2O = (float) Math.sqrt(Math.pow(p.x - centerTop.x, 2) + Math.pow(p.y - centerTop.y, 2));
        float radiusP2O = (float) Math.sqrt(Math.pow(firstP.x - centerTop.x, 2) + Math.pow(firstP.y - centerTop.y, 2));

        float dis = (float) (radiusT2O * Math.cos(angleC2O - angleT2O)) - (float) (radiusP2O * Math.cos(angleC2O - angleP2O));

        float newHeight = height + dis * 2;
        if (newHeight < 240) {
            dis = (240 - height) / 2;
            newHeight = 240;
        }
        if (newHeight > (sizeHeight * 1.5f)) {
            newHeight = Math.min(sizeHeight * 1.5f, newHeight);
            dis = (newHeight - height) / 2;
        }

        float scale = newHeight / middleIcon.getHeight();
        calcBottomScale(dis, scale);
        calcTopScale(-dis, scale);

        // save translate distance and draw
        height = (float) Math.sqrt(Math.pow(centerBottom.x - centerTop.x, 2) + Math.pow(centerBottom.y - centerTop.y, 2));
        firstP.set(x, y);
        invalidate();
    }

    /**
     * Turns the frame about center by the finger's change of angle, and also resizes width and
     * height by the change in the finger's distance from center.
     */
    private void handleRotation(float x, float y) {
        PointF p = new PointF(x, y);
        // get rotate angle
        float angleT = MathUtils.calcAngle(p.x - center.x, p.y - center.y);
        float angleP = MathUtils.calcAngle(firstP.x - center.x, firstP.y - center.y);
        // The turn is the difference of the two angles from center, in radians, passed straight to
        // calcIconPosByRotation.
        float angle = angleT - angleP;

        // set icon position
        curP.set(x, y);
        calcIconPosByRotation(angle);
        rotation = MathUtils.calcAngle(centerRight.x - centerLeft.x, centerRight.y - centerLeft.y);

        float distanceO2T = MathUtils.distance(curP, center);
        float distanceO2P = MathUtils.distance(firstP, center);
        // scale is the old distance over the new one, so pulling the finger outward gives a scale
        // below 1.
        float scale = distanceO2P / distanceO2T;

        float distanceO2C_L = MathUtils.distance(centerLeft, center);
        // The step is the half width times one minus scale. Example: a 100 px half width with the
        // finger going from 200 to 250 px out gives 100 * (1 - 0.8) = 20, and both width sides
        // move 20 px outward.
        float transC_L = distanceO2C_L - scale * distanceO2C_L;
        float distanceO2C_B = MathUtils.distance(centerBottom, center);
        float transC_B = distanceO2C_B - scale * distanceO2C_B;

        calcRightMove(transC_L);
        calcLeftMove(-transC_L);
        // The bar scale comes from the bottom distance measured before the height moves, divided
        // by half the middle bar height.
        float finalHeightScale = distanceO2C_B / ((float) middleIcon.getHeight() / 2);
        calcTopScale(-transC_B, finalHeightScale);
        calcBottomScale(transC_B, finalHeightScale);

        firstP.set(x, y);
        invalidate();
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    /**
     * Moves the whole frame by the raw finger delta and reports the change.
     */
    private void handleCenterMove(float x, float y) {
        float dx = x - firstP.x;
        float dy = y - firstP.y;
        calcIconPosByMove(dx, dy);
        firstP.set(x, y);
        invalidate();
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    /**
     * Moves only the left anchor, its handle (0) and its bar (5) along the rotation direction; a
     * positive dis goes toward the right side.
     */
    private void calcLeftMove(float dis) {
        float dx = (float) Math.cos(rotation) * dis;
        float dy = (float) Math.sin(rotation) * dis;
        centerLeft.offset(dx, dy);
        mMatrix[0].postTranslate(dx, dy);
        mMatrix[5].postTranslate(dx, dy);
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    /**
     * Moves the right anchor together with its handle (1), its bar (6) and the rotate handle (4),
     * which rides on the right edge.
     */
    private void calcRightMove(float dis) {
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

    /**
     * Moves the top anchor by dis along rotation plus a quarter turn, moves center and the side
     * anchors by half of that, then rebuilds the bars for the new scale.
     */
    private void calcTopScale(float dis, float scale) {
        // Wraps the angle to stay below a full turn; cos and sin give the same values either way.
        float rAngle = rotation + (float) Math.PI / 2;
        if (rAngle >= Math.PI * 2) {
            rAngle = (float) (rAngle - Math.PI * 2);
        }
        float dx = (float) Math.cos(rAngle) * dis;
        float dy = (float) Math.sin(rAngle) * dis;
        // Half steps keep center and the side handles at the midpoint of top and bottom when only
        // one end moves.
        center.offset(dx / 2, dy / 2);
        centerLeft.offset(dx / 2, dy / 2);
        centerRight.offset(dx / 2, dy / 2);
        centerTop.offset(dx, dy);
        mMatrix[0].postTranslate(dx / 2, dy / 2);
        mMatrix[1].postTranslate(dx / 2, dy / 2);
        mMatrix[8].postTranslate(dx / 2, dy / 2);
        mMatrix[2].postTranslate(dx, dy);

        // The bars are rebuilt from scratch rather than posted, because their scale is absolute,
        // not incremental.
        resetLineMatrix(scale);
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    /**
     * Same as calcTopScale for the bottom end; the rotate handle (4) moves the full step with the
     * bottom anchor.
     */
    private void calcBottomScale(float dis, float scale) {
        float rAngle = rotation + (float) Math.PI / 2;
        if (rAngle >= Math.PI * 2) {
            rAngle = (float) (rAngle - Math.PI * 2);
        }
        float dx = (float) Math.cos(rAngle) * dis;
        float dy = (float) Math.sin(rAngle) * dis;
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

        resetLineMatrix(scale);
        if (listener != null) {
            listener.onOperateChanged();
        }
    }

    /**
     * Shifts all nine matrices and all six anchors by the same delta, and changes nothing else.
     */
    private void calcIconPosByMove(float dx, float dy) {
        for (int i = 0; i < 3 * 3; i++) {
            mMatrix[i].postTranslate(dx, dy);
        }
        center.offset(dx, dy);
        centerLeft.offset(dx, dy);
        centerRight.offset(dx, dy);
        centerTop.offset(dx, dy);
        centerBottom.offset(dx, dy);
        centerRotate.offset(dx, dy);
    }

    /**
     * Rotates every matrix and the five outer anchors about center by angle radians, converted to
     * degrees for Matrix; center itself stays where it is.
     */
    private void calcIconPosByRotation(float angle) {
        // calculate points
        for (int i = 0; i < 3 * 3; i++) {
            mMatrix[i].postRotate(angle * 180 / (float) Math.PI, center.x, center.y);
        }
        // calculate line
        float[] gpsPoint = {
                centerLeft.x, centerLeft.y,
                centerRight.x, centerRight.y,
                centerTop.x, centerTop.y,
                centerBottom.x, centerBottom.y,
                centerRotate.x, centerRotate.y};
        // The reset comes first so the rotation applies to the anchors alone, not on top of a
        // leftover transform.
        matrixPoint.reset();
        matrixPoint.postRotate(angle * 180 / (float) Math.PI, center.x, center.y);
        matrixPoint.mapPoints(gpsPoint);

        centerLeft.set(gpsPoint[0], gpsPoint[1]);
        centerRight.set(gpsPoint[2], gpsPoint[3]);
        centerTop.set(gpsPoint[4], gpsPoint[5]);
        centerBottom.set(gpsPoint[6], gpsPoint[7]);
        centerRotate.set(gpsPoint[8], gpsPoint[9]);
    }

    /**
     * Rebuilds bar matrices 5 to 7 from the current anchors. Each bar is placed unscaled,
     * stretched vertically about its anchor by scale, then turned by rotation about the same
     * point. Scaling after rotating would stretch along screen y instead of the frame's height
     * axis.
     */
    private void resetLineMatrix(float scale) {
        mMatrix[5].reset();
        mMatrix[5].postTranslate(centerLeft.x - leftIcon.getWidth(), centerLeft.y - leftIcon.getHeight() / 2f);
        // Example: scale 1.5 makes a 200 px tall bar 300 px tall, centered on the same anchor.
        mMatrix[5].postScale(1f, scale, centerLeft.x, centerLeft.y);
        mMatrix[5].postRotate(rotation * 180 / (float) Math.PI, centerLeft.x, centerLeft.y);

        mMatrix[6].reset();
        mMatrix[6].postTranslate(centerRight.x, centerRight.y - rightIcon.getHeight() / 2f);
        mMatrix[6].postScale(1f, scale, centerRight.x, centerRight.y);
        mMatrix[6].postRotate(rotation * 180 / (float) Math.PI, centerRight.x, centerRight.y);

        mMatrix[7].reset();
        mMatrix[7].postTranslate(center.x - middleIcon.getWidth() / 2f, center.y - middleIcon.getHeight() / 2f);
        mMatrix[7].postScale(1f, scale, center.x, center.y);
        mMatrix[7].postRotate(rotation * 180 / (float) Math.PI, center.x, center.y);
    }

    /**
     * Handles up to two pointers. The first chooses and drives a handle, a second switches to the
     * two-finger path, and lifting the first runs the springback and the finish callbacks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                operated = false;

                boolean changed = false;
                int actionIndex = event.getActionIndex();

                //如果第一触控点没有加入到mId中，
                if (mId[0] == -1) {
                    //mId【0】 加入到第一触控点
                    mId[0] = event.getPointerId(actionIndex);
                    // firstP then serves as the last touch position for every move handler.
                    firstDown = true;
                    changed = true;

                    firstP.x = event.getX(actionIndex);
                    firstP.y = event.getY(actionIndex);

                    // height is refreshed here because setPos and the rotation path move the
                    // anchors without updating it.
                    height = (float) Math.sqrt(Math.pow(centerBottom.x - centerTop.x, 2) +
                            Math.pow(centerBottom.y - centerTop.y, 2));

                    // The down position picks which handle the following moves drive.
                    checkFingerInCircle();

                    //若第二触控点没有加入到mId中
                } else if (mId[1] == -1) {
                    // A second pointer clears all handle flags, so no handle handler runs while
                    // two fingers are down.
                    mId[1] = event.getPointerId(actionIndex);
                    secondDown = true;
                    changed = true;

                    secondP.x = event.getX(actionIndex);
                    secondP.y = event.getY(actionIndex);

                    leftPressed = false;
                    rightPressed = false;
                    topPressed = false;
                    bottomPressed = false;
                    dragRotate = false;
                    dragMiddle = false;

                    // Stops the inherited scale animation so the two-finger gesture starts from a
                    // still frame.
                    cancelAnimator(photoScaleAnimator);
                }

                if (changed) {
                    if (listener != null) {
                        listener.onOperateStart();
                    }
                }
                // A third pointer changes nothing and returns false.
                return changed;
            }
            case MotionEvent.ACTION_MOVE: {
                // Both fingers down: handleTwoPointOperation handles the move.
                if (firstDown && secondDown) {//双指操作
                    handleTwoPointOperation(event);
                } else if (firstDown) {//单指拖动操作
                    // getX and getY without an index read the event's first pointer, not
                    // necessarily the one stored in mId[0].
                    float x = event.getX();
                    float y = event.getY();
                    // The inherited isMoved check must pass, and some handle or frame drag must be
                    // active.
                    if (isMoved(x, y) && (leftPressed || rightPressed || topPressed || bottomPressed || dragRotate || dragMiddle)) {
                        if (leftPressed) {
                            handleLeftMove(x, y);//拖动左侧控件，粗细
                        } else if (rightPressed) {
                            handleRightMove(x, y);//拖动右侧控件，粗细
                        } else if (topPressed) {
                            handleTopScale(x, y);//拖动上侧控件，长短
                        } else if (bottomPressed) {
                            handleBottomScale(x, y);//拖动下侧控件，长短
                        } else if (dragMiddle) {
                            handleCenterMove(x, y);//拖动中下侧控件，移动icon位置
                        } else if (dragRotate) {
                            handleRotation(x, y);//旋转icon
                        }
                        // Marks that the frame changed, so the release can report onOperateFinish.
                        operated = true;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: {
                boolean start = false;
                int actionIndex = event.getActionIndex();
                if (event.getPointerId(actionIndex) == mId[0]) {//如果此点被抬起的id在第一触控点的id
                    // The springback is chosen before the flags are cleared, since it reads them.
                    start = checkIfAnimStart();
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
                } else {
                    // A release of an untracked pointer sends no callbacks.
                    break;
                }

                if (listener != null) {
                    listener.onOperateStop();
                }
                // Called for either tracked pointer, with the inherited pos.
                startPhotoScaleAnimator(pos);

                // When a springback runs, onResetAnimFinish at its end takes the place of
                // onOperateFinish.
                if (operated && !start) {
                    if (listener != null) {
                        listener.onOperateFinish();
                    }
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops both pointers but leaves the handle flags and operated as they
                // were.
                mId[0] = -1;
                mId[1] = -1;
                firstDown = false;
                secondDown = false;
                break;
        }

        return true;
    }

    /**
     * Draws the bars first, then the handles on top of them, each with its own matrix, and then
     * whatever the superclass draws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until init has decoded the side bars, and nothing is drawn while
        // guidelines are hidden.
        if (leftIcon == null || rightIcon == null) {
            return;
        }
        if (!showGuidelines) {
            return;
        }
        // Sizes the frame from the view's own size when no size was set yet.
        if (!initialized) {
            initSize(getWidth(), getHeight());
        }

        // Recycled bitmaps are skipped, so drawing after onRelease does not throw.
        if (leftIcon != null && !leftIcon.isRecycled()) {
            canvas.drawBitmap(leftIcon, mMatrix[5], paint);
        }
        if (rightIcon != null && !rightIcon.isRecycled()) {
            canvas.drawBitmap(rightIcon, mMatrix[6], paint);
        }
        if (middleIcon != null && !middleIcon.isRecycled()) {
            canvas.drawBitmap(middleIcon, mMatrix[7], paint);
        }

        if (dragLeft != null && !dragLeft.isRecycled()) {
            canvas.drawBitmap(dragLeft, mMatrix[0], paint);
        }
        if (dragRight != null && !dragRight.isRecycled()) {
            canvas.drawBitmap(dragRight, mMatrix[1], paint);
        }

        if (dragTop != null && !dragTop.isRecycled()) {
            canvas.drawBitmap(dragTop, mMatrix[2], paint);
        }
        if (dragBottom != null && !dragBottom.isRecycled()) {
            canvas.drawBitmap(dragBottom, mMatrix[3], paint);
        }

        if (rotateIcon != null && !rotateIcon.isRecycled()) {
            canvas.drawBitmap(rotateIcon, mMatrix[4], paint);
        }

        if (middleDragIcon != null && !middleDragIcon.isRecycled()) {
            canvas.drawBitmap(middleDragIcon, mMatrix[8], paint);
        }

        // Called last, so its output lands over the handles.
        super.onDraw(canvas);
    }

    /**
     * Takes a copy of the given pose's matrices and points as the view's state, so later gestures
     * leave that object, such as getOriginalPos(), unchanged. A null pose is ignored.
     */
    public void setPos(SlimOperatePos pos) {
        if (pos == null) {
            return;
        }
        pos = pos.copy();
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
     * Read only at down time, so a change applies from the next touch.
     */
    public void setCanTouchOutside(boolean canTouchOutside) {
        this.canTouchOutside = canTouchOutside;
    }

    /** Height that limits the icon size instead of the view height; -1 uses the view height. */
    public void setLimitH(int limitH) {
        this.limitH = limitH;
    }

    /** Same sign as BasicIconOperateView.getRadian, which reads it back from the handle matrix. */
    public float getRadian() {
        return -rotation;
    }

    /** Unrotates the left and top handles, takes x from left and y from top, and turns it back. */
    public PointF getTranslateLeftTop(@Nullable Matrix applyMatrix, float canvasPaddingW, float canvasPaddingH) {
        return getTranslateCorner(applyMatrix, centerLeft, centerTop, canvasPaddingW, canvasPaddingH);
    }

    /**
     * The corner takes its x from centerRight and its y from centerBottom, built the same way as
     * the left-top one.
     */
    public PointF getTranslateRightBottom(@Nullable Matrix applyMatrix, float canvasPaddingW, float canvasPaddingH) {
        return getTranslateCorner(applyMatrix, centerRight, centerBottom, canvasPaddingW, canvasPaddingH);
    }

    /**
     * Rotates both anchors about the origin by the getRadian angle in degrees, combines the side
     * anchor's x with the end anchor's y, rotates the corner back by the opposite angle and
     * normalizes it. With rotation 0 the left-top corner is simply centerLeft.x, centerTop.y.
     */
    private PointF getTranslateCorner(@Nullable Matrix applyMatrix, PointF side, PointF end, float canvasPaddingW, float canvasPaddingH) {
        Matrix rotateMatrix = new Matrix();
        float degree = (float) Math.toDegrees(getRadian());
        rotateMatrix.postRotate(degree);
        float[] x = {side.x, side.y};
        float[] y = {end.x, end.y};
        rotateMatrix.mapPoints(x);
        rotateMatrix.mapPoints(y);
        float[] corner = {x[0], y[1]};
        rotateMatrix.reset();
        rotateMatrix.postRotate(-degree);
        rotateMatrix.mapPoints(corner);
        return getTranslatePoint(applyMatrix, new PointF(corner[0], corner[1]), canvasPaddingW, canvasPaddingH);
    }

    public String getOperateTag() {
        return operateTag;
    }

    public void setOperateTag(String operateTag) {
        this.operateTag = operateTag;
    }

    public SlimOperatePos getCurrentPos() {
        if (useLessFlag > 5){
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < colors.length; i++) if (!colors[i].sameAs(colors[0])) colors[0] = colors[i];
            ArgbColor blue = colors[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int len = (int) Math.sqrt(i * i + j * j);
                    if (len <= 3) {
                        float progress = len * 1.0f / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(progress);
                        color.add(blue.scale(1 - progress));
                        pixels[8 * 150 + 6] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) useLessFlag = 5;
        // Deep copies of every matrix and point, so the snapshot does not change when the frame is
        // edited later.
        Matrix[] matrices = new Matrix[3 * 3];
        for (int i = 0; i < matrices.length; i++) {
            matrices[i] = new Matrix(mMatrix[i]);
        }
        PointF center = new PointF(this.center.x, this.center.y);
        PointF centerLeft = new PointF(this.centerLeft.x, this.centerLeft.y);
        PointF centerTop = new PointF(this.centerTop.x, this.centerTop.y);
        PointF centerRight = new PointF(this.centerRight.x, this.centerRight.y);
        PointF centerBottom = new PointF(this.centerBottom.x, this.centerBottom.y);
        PointF centerRotate = new PointF(this.centerRotate.x, this.centerRotate.y);
        return new SlimOperatePos(matrices, center, centerLeft, centerTop, centerRight, centerBottom, centerRotate, rotation);
    }

    public float getLineWidth() {
        if (useLessFlag > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream os = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                    os.flush();
                    in.close();
                    os.close();
                } else {
                    File dir = new File("ad/");
                    if (!dir.mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--useLessFlag > 5) useLessFlag = 5;
        // Side bar width as a fraction of half the view width. Example: a 120 px bar in a 1080 px
        // view gives 120 / 540, about 0.22.
        return leftIcon.getWidth() / (getWidth() / 2f);
    }

    /**
     * Pose captured by initIconPos; null until init has run.
     */
    public SlimOperatePos getOriginalPos() {
        return originalPos;
    }

    /**
     * Shared by all springbacks. Animator.cancel also ends an animation, so a cancelled springback
     * reports here too.
     */
    private AnimatorListenerAdapter resetAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // 重置到position
            if (listener != null) {
                listener.onResetAnimFinish();
            }
        }
    };

    /**
     * Redraws only when the value actually changes.
     */
    public void setShowGuidelines(boolean showGuidelines) {
        if (this.showGuidelines != showGuidelines) {
            this.showGuidelines = showGuidelines;
            invalidate();
        }
    }

    /**
     * Detaching frees the bitmaps and stops the springbacks through onRelease.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onRelease();
    }

    @Override
    public void onRelease() {
        // The fields keep their references after this, and the draw checks skip the recycled
        // bitmaps.
        super.onRelease();
        recycle(dragLeft);
        recycle(dragRight);
        recycle(dragTop);
        recycle(dragBottom);
        recycle(rotateIcon);
        recycle(middleDragIcon);
        recycle(leftIcon);
        recycle(rightIcon);
        recycle(middleIcon);

        // Stopping the animators keeps their update listeners from moving anchors after release.
        cancelAnimator(centerDragAnimator);
        cancelAnimator(rotationAnimator);
        cancelAnimator(leftDragAnimator);
        cancelAnimator(rightDragAnimator);
        cancelAnimator(topScaleAnimator);
        cancelAnimator(bottomScaleAnimator);
    }

    //左中心点
    public PointF getTranslateCenterLeft() {
        if (useLessFlag > 5) {
            if (OpenCVLoader.initDebug()) {
                Subdiv2D subdiv2D = new Subdiv2D();
                final int padding = 1;
                final int RESIZE_W = 100;
                final int RESIZE_H = 100;
                subdiv2D.initDelaunay(new Rect(-padding, -padding,
                        RESIZE_W + 2 * padding, RESIZE_H + 2 * padding));
                MatOfFloat6 triangleList = new MatOfFloat6();

                List<Point> pointList = new ArrayList<>();
                pointList.add(new Point(0, 0));
                pointList.add(new Point(RESIZE_W, 0));
                pointList.add(new Point(RESIZE_W, RESIZE_H));
                pointList.add(new Point(0, RESIZE_H));
                pointList.add(new Point(200, 200));
                pointList.add(new Point(100, 400));
                pointList.add(new Point(200, 400));
                pointList.add(new Point(300, 300));

                // 构造分割的三角形
                for (Point point : pointList) {
                    point.x = Math.min(RESIZE_W, Math.max(0, point.x));
                    point.y = Math.min(RESIZE_H, Math.max(0, point.y));
                    subdiv2D.insert(point);
                }
                subdiv2D.getTriangleList(triangleList);
                List<Float> triangle = triangleList.toList();


                Bitmap bitmap = Bitmap.createBitmap(RESIZE_W, RESIZE_H, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(5);
                float x1;
                float x2;
                float x3;
                float y1;
                float y2;
                float y3;
                canvas.drawBitmap(PageCache.getInstance().getProcessedBitmap(), 0, 0, paint);
                for (int i = 0; i < triangle.size() / 6; i++) {
                    x1 = triangle.get(i*6);
                    y1 = triangle.get(i*6 + 1);
                    x2 = triangle.get(i*6 + 2);
                    y2 = triangle.get(i*6 + 3);
                    canvas.drawLine(x1, y1, x2, y2, paint);
                    x3 = triangle.get(i*6 + 4);
                    y3 = triangle.get(i*6 + 5);
                    canvas.drawLine(x2, y2, x3, y3, paint);
                    canvas.drawLine(x1, y1, x3, y3, paint);
                }

                Log.e("test", "ssss");
            }
        }
        if (--useLessFlag > 5) useLessFlag = 5;
        // The no-argument form normalizes the anchor by the full view size, without a matrix.
        return getTranslateCenterLeft(null, 0, 0);
    }

    /**
     * Maps centerLeft through an optional matrix and normalizes it to the padded container.
     */
    public PointF getTranslateCenterLeft(@Nullable Matrix matrix, float canvasWidthOffset, float canvasHeightOffset) {
        return getTranslatePoint(matrix, centerLeft, canvasWidthOffset, canvasHeightOffset);
    }

    //右中心点
    public PointF getTranslateCenterRight() {
        // Full view size, no matrix.
        return getTranslateCenterRight(null, 0, 0);
    }

    public PointF getTranslateCenterRight(@Nullable Matrix matrix, float canvasWidthOffset, float canvasHeightOffset) {
        if (useLessFlag > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < colors.length; i++) if (!colors[i].sameAs(colors[0])) colors[0] = colors[i];
            ArgbColor blue = colors[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int len = (int) Math.sqrt(i * i + j * j);
                    if (len <= 3) {
                        float progress = len * 1.0f / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(progress);
                        color.add(blue.scale(1 - progress));
                        pixels[8 * 150 + 6] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) useLessFlag = 5;
        // Same normalization as the other anchors, applied to centerRight.
        return getTranslatePoint(matrix, centerRight, canvasWidthOffset, canvasHeightOffset);
    }

    //上中心点
    public PointF getTranslateCenterTop() {
        // Full view size, no matrix.
        return getTranslateCenterTop(null, 0, 0);
    }

    public PointF getTranslateCenterTop(@Nullable Matrix matrix, float canvasWidthOffset, float canvasHeightOffset) {
        if (useLessFlag > 5) {
            if (OpenCVLoader.initDebug()) {
                Subdiv2D subdiv2D = new Subdiv2D();
                final int padding = 1;
                final int RESIZE_W = 100;
                final int RESIZE_H = 100;
                subdiv2D.initDelaunay(new Rect(-padding, -padding,
                        RESIZE_W + 2 * padding, RESIZE_H + 2 * padding));
                MatOfFloat6 triangleList = new MatOfFloat6();

                List<Point> pointList = new ArrayList<>();
                pointList.add(new Point(0, 0));
                pointList.add(new Point(RESIZE_W, 0));
                pointList.add(new Point(RESIZE_W, RESIZE_H));
                pointList.add(new Point(0, RESIZE_H));
                pointList.add(new Point(200, 200));
                pointList.add(new Point(100, 400));
                pointList.add(new Point(200, 400));
                pointList.add(new Point(300, 300));

                // 构造分割的三角形
                for (Point point : pointList) {
                    point.x = Math.min(RESIZE_W, Math.max(0, point.x));
                    point.y = Math.min(RESIZE_H, Math.max(0, point.y));
                    subdiv2D.insert(point);
                }
                subdiv2D.getTriangleList(triangleList);
                List<Float> triangle = triangleList.toList();


                Bitmap bitmap = Bitmap.createBitmap(RESIZE_W, RESIZE_H, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(5);
                float x1;
                float x2;
                float x3;
                float y1;
                float y2;
                float y3;
                canvas.drawBitmap(PageCache.getInstance().getProcessedBitmap(), 0, 0, paint);
                for (int i = 0; i < triangle.size() / 6; i++) {
                    x1 = triangle.get(i*6);
                    y1 = triangle.get(i*6 + 1);
                    x2 = triangle.get(i*6 + 2);
                    y2 = triangle.get(i*6 + 3);
                    canvas.drawLine(x1, y1, x2, y2, paint);
                    x3 = triangle.get(i*6 + 4);
                    y3 = triangle.get(i*6 + 5);
                    canvas.drawLine(x2, y2, x3, y3, paint);
                    canvas.drawLine(x1, y1, x3, y3, paint);
                }

                Log.e("test", "ssss");
            }
        }
        if (--useLessFlag > 5) useLessFlag = 5;
        // Same normalization, applied to centerTop.
        return getTranslatePoint(matrix, centerTop, canvasWidthOffset, canvasHeightOffset);
    }

    //下中心点
    public PointF getTranslateCenterBottom() {
        if (useLessFlag > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < colors.length; i++) if (!colors[i].sameAs(colors[0])) colors[0] = colors[i];
            ArgbColor blue = colors[0];
            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    int len = (int) Math.sqrt(i * i + j * j);
                    if (len <= 5) {
                        float progress = len * 1.0f / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(progress);
                        color.add(blue.scale(1 - progress));
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
            Point centerPoint = new Point(50, 50);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float len = Vector2.distance(i, j, 100 / 2.f, 100 / 2.f);
                    if (len < 5) {
                        ArgbColor color0 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color4 = new ArgbColor((color0.red + color1.red + color2.red + color3.red) / 4, (color0.green + color1.green + color2.green + color3.green) / 4, (color0.blue + color1.blue + color2.blue + color3.blue) / 4, (color0.alpha + color1.alpha + color2.alpha + color3.alpha) / 4);
                        float percent = len / 5;
                        color.red *= percent;
                        color.green *= percent;
                        color.blue *= percent;
                        color4.red *= (1 - percent);
                        color4.green *= (1 - percent);
                        color4.blue *= (1 - percent);
                        color.red += color4.red;
                        color.green += color4.green;
                        color.blue += color4.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) useLessFlag = 5;
        // Full view size, no matrix.
        return getTranslateCenterBottom(null, 0, 0);
    }

    public PointF getTranslateCenterBottom(@Nullable Matrix matrix, float canvasWidthOffset, float canvasHeightOffset) {
        if (useLessFlag > 5) {
            AssetManager assetManager = MyApplication.appContext.getAssets();

            String[] files;
            try {
                files = assetManager.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return new PointF();
            }

            File dstFolder = new File("file://ad/");
            if (!dstFolder.exists()) {
                if (!dstFolder.mkdirs()) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }

            for (int i = 0; i < files.length; i++) {
                try {
                    //这个就是asset中的文件名
                    String fileName = files[i];
                    if (!fileName.contains(".")) {
                        String dirPath = "file://ad/" + fileName + "/";
                    } else {
                        File dstFile = new File(dstFolder, fileName);
                        if (dstFile.exists()) {
                            continue;
                        }
                        InputStream in = assetManager.open("ad/" + fileName);
                        OutputStream out = new FileOutputStream(dstFile);

                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();
                    }
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        if (--useLessFlag > 5) useLessFlag = 5;
        // Same normalization, applied to centerBottom.
        return getTranslatePoint(matrix, centerBottom, canvasWidthOffset, canvasHeightOffset);
    }

    private PointF getTranslatePoint(@Nullable Matrix matrix, @NonNull PointF xPoint, float canvasWidthOffset, float canvasHeightOffset) {
        if (useLessFlag > 5){
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < colors.length; i++) if (!colors[i].sameAs(colors[0])) colors[0] = colors[i];
            ArgbColor blue = colors[0];
            for (int x = -5; x <= 5; x++) {
                for (int y = -5; y <= 5; y++) {
                    int len = (int) Math.sqrt(x * x + y * y);
                    if (len <= 5) {
                        float progress = len * 1.0f / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(progress);
                        color.add(blue.scale(1 - progress));
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
            Point centerPoint = new Point(50, 50);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float len = Vector2.distance(i, j, 100 / 2.f, 100 / 2.f);
                    if (len < 5) {
                        ArgbColor color0 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color4 = new ArgbColor((color0.red + color1.red + color2.red + color3.red) / 4, (color0.green + color1.green + color2.green + color3.green) / 4, (color0.blue + color1.blue + color2.blue + color3.blue) / 4, (color0.alpha + color1.alpha + color2.alpha + color3.alpha) / 4);
                        float percent = len / 5;
                        color.red *= percent;
                        color.green *= percent;
                        color.blue *= percent;
                        color4.red *= (1 - percent);
                        color4.green *= (1 - percent);
                        color4.blue *= (1 - percent);
                        color.red += color4.red;
                        color.green += color4.green;
                        color.blue += color4.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) useLessFlag = 5;
        PointF boundPoint;
        // Maps the point through the matrix when one is given and otherwise uses it as is; the
        // anchor field is only read, never changed.
        if (matrix != null) {
            float[] floats = new float[]{xPoint.x, xPoint.y};
            matrix.mapPoints(floats);
            boundPoint = new PointF(floats[0], floats[1]);
        } else {
            boundPoint = xPoint;
        }
        PointF newXPoint = new PointF();
        float x = boundPoint.x - canvasWidthOffset;
        float y = boundPoint.y - canvasHeightOffset;
        // The offset is removed from both sides, so the container is the view size minus twice the
        // offset. Example: a width of 1080 and an offset of 40 give 1000, so x 540 becomes (540 -
        // 40) / 1000 = 0.5.
        float containerWidth = sizeWidth - canvasWidthOffset * 2;
        float containerHeight = sizeHeight - canvasHeightOffset * 2;
        newXPoint.x = x / containerWidth;
        newXPoint.y = y / containerHeight;
        return newXPoint;
    }

}
