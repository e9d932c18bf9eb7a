/*
 * Draws a comparison slider: leftBitmap fills the image area up to the handle at currentX, and
 * rightBitmap fills it from the handle on, each cropped by the same fraction, with a line and the
 * handle bitmap on top. initImages must run after layout, because it uses the view size to
 * letterbox the image and set the handle limits. It also restores the handle from
 * SplashGuideActivity.pageOffsets and may start a sweeping hint. Touches near the handle drag it,
 * and the listener hears every position change and every drag start or stop.
 */
package com.welnolix.perfectme.view.touch;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.activity.SplashGuideActivity;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.Vector2;

public class SplashTouchView extends View {
    private PositionListener listener;
    /**
     * Index into SplashGuideActivity's per-page arrays.
     */
    private int sliderIndex;

    //  固定的偏移量
    private final int handleOffset = DensityUtil.dpToPx(50);

    /**
     * Handle x in view pixels, held between minX and maxX while dragging.
     */
    public float currentX;
    private Paint paint;

    private boolean isDragging;
    private Bitmap handleBitmap;
    public float maxX;
    public float minX;
    public float imageWidth;
    public float imageHeight;
    /**
     * Letterbox margins; after initImages, one of offsetX and offsetY is always zero.
     */
    public float offsetX;
    public float offsetY;

    /**
     * Counts the sweeps started and is never reset, so the chain stops after the third.
     */
    private int animationCount = 0;
    private ValueAnimator animator;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;

    private Rect rightSrcRect;
    private Rect leftSrcRect;
    private RectF rightDstRect;
    private RectF leftDstRect;


    public SplashTouchView(Context context) {
        super(context);
    }

    public SplashTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until initImages has created paint and the handle.
        if (paint != null && handleBitmap != null) {
            int usedWidth = (int) (getWidth() - offsetX * 2);
            // The split in source pixels is the handle's fraction across the image area; for
            // example, offsetX 0, width 1000, currentX 250 and a 1200px bitmap give 300.
            int leftRight = (int) (leftBitmap.getWidth() * ((currentX - offsetX) / usedWidth));
            rightSrcRect.set(leftRight, 0, rightBitmap.getWidth(), leftBitmap.getHeight());
            leftSrcRect.set(0, 0, leftRight, leftBitmap.getHeight());
            leftDstRect.set(offsetX, offsetY, currentX, getHeight() - offsetY);
            rightDstRect.set(currentX + DensityUtil.dpToPx(2), offsetY, getWidth() - offsetX, getHeight() - offsetY);

            canvas.drawBitmap(leftBitmap, leftSrcRect, leftDstRect, null);
            canvas.drawBitmap(rightBitmap, rightSrcRect, rightDstRect, null);

            canvas.drawLine(currentX, offsetY, currentX, getHeight() - offsetY, paint);
            // The handle is centred on the line at mid-height, matching the hit test in
            // startDragIfTouched.
            canvas.drawBitmap(handleBitmap, currentX - handleBitmap.getWidth() / 2f, getHeight() / 2f - handleBitmap.getHeight() / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startDragIfTouched(event.getX(), event.getY());
                // A down away from the handle goes to View's default handling, whose result
                // decides whether the rest of the gesture reaches this view.
                if (isDragging) {
                    moveHandle(event.getX(), event.getY());
                    break;
                } else {
                    return super.onTouchEvent(event);
                }
            case MotionEvent.ACTION_MOVE:
                // moveHandle ignores moves unless a drag is under way.
                moveHandle(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    // Only a real drag saves the position, which initImages later restores.
                    SplashGuideActivity.pageOffsets[sliderIndex] = currentX;
                }
                isDragging = false;
                // The listener hears that the drag ended on every up, even when no drag happened.
                listener.onDragStateChanged(false);
                break;
        }
        invalidate();
        return true;
    }

    private void startDragIfTouched(float touchX, float touchY) {
        if (handleBitmap == null) {
            return;
        }
        // The hit area is a circle around the handle centre with a radius of half the handle width
        // plus 20dp.
        float distance = Vector2.distance(touchX, touchY, currentX, getHeight() / 2f);
        if (distance < handleBitmap.getWidth() / 2f + DensityUtil.dpToPx(20)) {
            isDragging = true;
            if (animator != null) {
                animator.cancel();
            }
            listener.onDragStateChanged(true);
        }

    }

    private void moveHandle(float x, float y) {
        if (isDragging) {
            // Clamping keeps the split inside the image area and at least handleOffset from its
            // edges.
            currentX = x;
            if (currentX < minX) currentX = minX;
            if (currentX > maxX) currentX = maxX;
            listener.onPositionChanged((int) currentX, (int) offsetY);
        }
        invalidate();
    }

    public void initImages(int index, Bitmap srcBit, Bitmap leftBitmap, Bitmap rightBitmap, PositionListener positionListener) {
        setLayerType(LAYER_TYPE_HARDWARE, null);
        listener = positionListener;
        this.sliderIndex = index;

        this.handleBitmap = srcBit;

        rightSrcRect = new Rect();
        leftSrcRect = new Rect();
        rightDstRect = new RectF();
        leftDstRect = new RectF();

        imageWidth = rightBitmap.getWidth();
        imageHeight = rightBitmap.getHeight();
        // A wider image fills the width with bars above and below; otherwise it fills the height
        // with bars at the sides. For example, a 1000x500 image in a 1000x1000 view gives offsetY
        // 250.
        if (imageWidth / imageHeight > getWidth() / (float) getHeight()) {
            offsetX = 0;
            offsetY = (getHeight() - imageHeight / imageWidth * getWidth()) / 2f;
            minX = handleOffset;
            maxX = getWidth() - handleOffset;
        } else {
            offsetX = (getWidth() - imageWidth / imageHeight * getHeight()) / 2f;
            offsetY = 0;
            minX = offsetX + handleOffset;
            maxX = getWidth() - offsetX - handleOffset;
        }

        paint = new Paint();
        paint.setStrokeWidth(DensityUtil.dpToPx(3));
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // In both branches getWidth() - minX equals maxX, so an unvisited page starts with the
        // handle at the right limit.
        if (!SplashGuideActivity.pageVisited[index]) {
            currentX = getWidth() - minX;
        }
        // A saved offset takes precedence; -1 means none was saved.
        if (SplashGuideActivity.pageOffsets[index] != -1) {
            currentX = SplashGuideActivity.pageOffsets[index];
        }
        positionListener.onPositionChanged((int) currentX, (int) offsetY);
        // Bitmaps are scaled down only after the sizes above are read; onDraw crops by fractions,
        // so the scaled sizes still line up.
        this.leftBitmap = BitmapUtils.scaleToFitSafe(leftBitmap, 1200, 1600);
        this.rightBitmap = BitmapUtils.scaleToFitSafe(rightBitmap, 1200, 1600);

        invalidate();
        // Only the first page plays the hint, sweeping from the start position toward minX.
        if (index == 0 && !SplashGuideActivity.pageVisited[index]) {
            startAnimation((int) currentX, (int) minX);
        }
    }

    /**
     * Sweeps the handle to the target over 1s, then bounces back toward the opposite limit until
     * three sweeps have run. Cancelling on touch stops the chain, because onAnimationEnd starts
     * no further sweep while the handle is being dragged.
     */
    public void startAnimation(float from, float to) {
        Log.e("initAnimation", from + "," + to);

        if (listener != null) {
            // Marking the page visited means a later initImages won't reset the handle or replay
            // the hint.
            SplashGuideActivity.pageVisited[sliderIndex] = true;
            animationCount++;
            animator = ValueAnimator.ofInt((int) from, (int) to);
            animator.setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    currentX = value;
                    listener.onPositionChanged((int) currentX, (int) offsetY);
                    // Each frame also saves the position, so leaving mid-sweep restores it there.
                    SplashGuideActivity.pageOffsets[sliderIndex] = currentX;
                    invalidate();
                }
            });
            animator.start();

            // The listener is added after start() but still gets the end callback, which fires a
            // second later.
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animationCount == 3 || isDragging) return;
                    // The next sweep starts where this one stopped and heads for the opposite
                    // limit; for example, after reaching minX it goes to maxX.
                    startAnimation(currentX, to == maxX ? minX : maxX);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Recycles all three bitmaps and drops the references; onDraw then draws nothing because
     * handleBitmap is null.
     */
    public void recycleBitmaps() {
        if (handleBitmap != null) {
            handleBitmap.recycle();
            leftBitmap.recycle();
            rightBitmap.recycle();

            leftBitmap = null;
            rightBitmap = null;
            handleBitmap = null;
        }
    }

    /**
     * Receives the handle's x, with the top letterbox margin as y, on every move, and is told when
     * a drag starts or stops.
     */
    public interface PositionListener {
        void onPositionChanged(int x, int y);

        void onDragStateChanged(boolean isDragging);
    }

}
