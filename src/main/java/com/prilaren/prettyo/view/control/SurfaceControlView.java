/*
 * Turns one- and two-finger touches into pan and zoom changes on a shared PosInfo, in a space
 * where the view spans -1 to 1 on each axis. onTouchEvent puts up to two pointer IDs into the
 * slots of mId and records their points in firstP and secondP. Each move then runs either
 * makeDoubleOperation, which pans and scales together, or makeSingleDrag when single-finger
 * dragging is enabled. Both paths store the new points after a step, so each move applies only the
 * change since the previous one. On release, a zoom below 1 is animated back to 1 around
 * scaleCenter.
 */
package com.prilaren.prettyo.view.control;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * base class of Custom Surface Control View;
 */
public class SurfaceControlView extends View {
    /**
     * Drag and pinch change posInfo only while this is non-null; with no listener those steps just
     * log.
     */
    protected SurfaceControlListener listener;

    /**
     * both represent two finger touched down conditions
     */
    protected boolean firstDown = false;
    protected boolean secondDown = false;
    /**
     * Pixel distance a lone finger must travel from firstP before makeSingleDrag runs, so smaller
     * jitter is ignored.
     */
    protected static final int MIN_INTERVAL = 2;

    /*pointer ID*/
    protected int[] mId = {-1, -1};
    /**
     * These hold the pointer positions from the last applied step, not from touch down, because
     * makeDoubleScale and makeSingleDrag overwrite them after every move.
     */
    protected PointF firstP, secondP; /*points that represent the first and second down point*/

    /**
     * When false, a lone moving finger changes nothing and only two-finger gestures act.
     */
    protected boolean singleDrag = false;

    protected static final int INI_NUMBER = -1;

    /**
     * Set from the finger midpoint on each two-finger move and shifted by that move's pan. The
     * release animation reads it again, so zoom-back pivots where the last pinch was.
     */
    protected PointF scaleCenter;  /*represent the center point that used to zoom.NOTE: this point is a scale not a real point*/
    /**
     * Kept in a field so destroy can cancel it.
     */
    protected ValueAnimator photoScaleAnimator;  // scale image when finger up

    protected PosInfo posInfo;

    /**
     * The constructor does not call init, so firstP, secondP and scaleCenter stay null until init
     * runs. onTouchEvent and the drag methods dereference them.
     */
    public SurfaceControlView(Context context, PosInfo posInfo) {
        super(context);
        this.posInfo = posInfo;
    }

    protected void init() {
        firstP = new PointF(-100, -100);
        secondP = new PointF(-100, -100);
        scaleCenter = new PointF(-100, -100);
    }

    /*recycle bitmap if not recycled*/
    protected void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    protected void cancelValueAnimator(ValueAnimator valueAnimator) {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }

    /**
     * -1 marks a slot as free, and each down event fills the first free slot. firstDown and
     * secondDown are left as they are.
     */
    public void resetPointId() {
        mId[0] = -1;
        mId[1] = -1;
    }

    public void setSingleDrag(boolean singleDrag) {
        this.singleDrag = singleDrag;
    }

    public void setControlListener(SurfaceControlListener listener) {
        this.listener = listener;
    }

    /**
     * Afterwards, drag and pinch no longer change posInfo and no callbacks fire.
     */
    public void destroy() {
        if (this.listener != null) {
            this.listener = null;
        }

        cancelValueAnimator(photoScaleAnimator);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            // Only two pointers are tracked, so a third press finds both slots taken and returns
            // false. On the second press firstP is re-read from the first pointer's current
            // position, so both reference points come from the same moment.
            case MotionEvent.ACTION_POINTER_DOWN: {  // more than two touch point pressed down,only use 2
                int indexRecord = event.getActionIndex();  // point index
                boolean flag = false;
                if (mId[0] == -1) {    // first time touch down
                    mId[0] = event.getPointerId(indexRecord);
                    flag = true;
                    firstDown = true;
                    firstP.set(event.getX(indexRecord), event.getY(indexRecord));
                } else if (mId[1] == -1) {
                    mId[1] = event.getPointerId(indexRecord);
                    flag = true;
                    secondDown = true;
                    int firstIndex = event.findPointerIndex(mId[0]);
                    if (firstIndex != -1) {
                        firstP.set(event.getX(firstIndex), event.getY(firstIndex));
                    }
                    secondP.x = event.getX(indexRecord);
                    secondP.y = event.getY(indexRecord);
                }
                // Fires once per tracked pointer, so a two-finger gesture reports it twice.
                if (flag && listener != null) {
                    listener.onOperateStart();
                }
                return flag;
            }

            case MotionEvent.ACTION_MOVE: {
                // Two-finger handling takes priority, and the single drag runs only while just the
                // first slot is down. The no-argument getX and getY read pointer index 0.
                if (firstDown && secondDown) {
                    if (mId[0] != -1 && mId[1] != -1) {
                        makeDoubleOperation(event);
                    }
                } else if (firstDown && singleDrag) {   /*one finger move*/
                    if (hasMoved(event.getX(), event.getY())) {
                        makeSingleDrag(event.getX(), event.getY(), posInfo);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                int indexReleased = event.getActionIndex();
                // Releasing a tracked pointer frees only its own slot; an untracked pointer frees
                // neither.
                if (event.getPointerId(indexReleased) == mId[0]) {
                    firstDown = false;
                    mId[0] = -1;
                } else if (event.getPointerId(indexReleased) == mId[1]) {
                    secondDown = false;
                    mId[1] = -1;
                }
                if (listener != null) {
                    listener.onOperateFinish();
                }
                // Runs on every up, even while one finger is still down; it returns early unless
                // scale is below 1.
                startPhotoScaleAnimator(posInfo);
                break;
            }

            // Cancel clears tracking without calling onOperateFinish and without the zoom-back
            // animation.
            case MotionEvent.ACTION_CANCEL: {
                resetPointId();
                firstDown = false;
                secondDown = false;
                break;
            }
        }
        // The event is consumed for every action except down events that find no free slot.
        return true;
    }

    /**
     * make this two operation together,start with down one,finish with up one;
     * <p>
     * all in all,we ensure making drag operation and scale separately;
     */
    protected void makeDoubleOperation(MotionEvent event) {
        // findPointerIndex gives -1 for an ID missing from the event, and getX then throws
        // IllegalArgumentException. The catch skips the step, but the listener is still notified.
        try {
             /*find indexes of first and second point*/
            int previousIndex = event.findPointerIndex(mId[0]);
            int currentIndex = event.findPointerIndex(mId[1]);

            /*two finger's move point*/
            float firstX = event.getX(previousIndex);
            float firstY = event.getY(previousIndex);
            float secondX = event.getX(currentIndex);
            float secondY = event.getY(currentIndex);

            // Maps the finger midpoint into -1..1: with width 1000 and fingers at x 300 and 900,
            // (1200 - 1000) / 1000 = 0.2. y uses the same formula without a sign flip, so it grows
            // downward.
            scaleCenter.x = (firstX + secondX - getWidth()) / getWidth();
            scaleCenter.y = (firstY + secondY - getHeight()) / getHeight();

            // Drag must run first, because makeDoubleScale overwrites firstP and secondP, which
            // the drag needs to measure each finger's movement.
            makeDoubleDrag(firstX, firstY, secondX, secondY, posInfo);/*dealScaleAndMove part*/
            makeDoubleScale(firstX, firstY, secondX, secondY, posInfo);/*dealScaleAndMove part*/
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onOperateChanged();  /*draw for both situation*/
            listener.onSurfaceChanged();
        }
    }

    /**
     * handle drag function in the case of two finger pressed and move;
     */
    protected void makeDoubleDrag(float firstX, float firstY, float secondX, float secondY, PosInfo posInfo) {
        float dx1 = firstX - firstP.x;/*move distance of first finger*/
        float dy1 = firstY - firstP.y;
        float dx2 = secondX - secondP.x; /*move distance of second finger*/
        float dy2 = secondY - secondP.y;

        float deltaX, deltaY;
        // An axis pans only when both fingers moved the same way on it, and then by the first
        // finger's amount. dx1 = 10 with dx2 = 6 gives deltaX 10, while dx1 = 10 with dx2 = -4 is
        // a pinch and gives 0.
        deltaX = dx1 * dx2 > 0 ? dx1 : 0;
        deltaY = dy1 * dy2 > 0 ? dy1 : 0;

        if (listener != null && posInfo != null) {
            float tmpX, tmpY;
            // Converts pixels to half-view units with y flipped upward: 10 px across a 1000 px
            // wide view gives 0.02.
            tmpX = deltaX * 2.f / getWidth();
            tmpY = -deltaY * 2.f / getHeight();

            // take the screen as conversion coordinates
            posInfo.changeTranslate(tmpX, tmpY);

            // The pivot moves with the pan before makeDoubleScale reads it in the same move.
            scaleCenter.x += tmpX;
            scaleCenter.y += tmpY;
        } else {
            Log.d("SurfaceControlViewLog", "makeDoubleDrag : there's no listener available.");
        }
    }

    /**
     * handle scale function in the case of two finger pressed and move;
     */
    protected void makeDoubleScale(float firstX, float firstY, float secondX, float secondY, PosInfo posInfo) {
        float lastDistance = (float) Math.sqrt(Math.pow((secondP.x - firstP.x), 2) + Math.pow((secondP.y - firstP.y), 2)); /*previous two points distance*/
        float curDistance = (float) Math.sqrt(Math.pow(firstX - secondX, 2) + Math.pow(firstY - secondY, 2)); /*current two points distance*/
        // Turns the change in finger spread, relative to view height, into a factor. Spreads of
        // 400 then 440 px at height 2000 give 40 / 2000 + 1 = 1.02, and pinching in gives less
        // than 1.
        float deltaScale = (curDistance - lastDistance) / getHeight() + 1.f;
        if (listener != null && posInfo != null) {
            float curX = 0f;
            float curY = 0f;

            // curY is negated, matching the downward y of scaleCenter.
            curX += posInfo.getTranslateX();
            curY -= posInfo.getTranslateY();

            // handle scale
            posInfo.changeScale(deltaScale);

            /*make drag in the scaling process to ensure that the center point of scale is scale-center point*/
            float dx;
            dx = curX - scaleCenter.x;

            float tmpX, tmpY;
            // Shifts translation by its distance from the pivot times the scale change: translateX
            // 0, pivot 0.2 and factor 1.02 give (0 - 0.2) * 0.02 = -0.004.
            tmpX = dx * (deltaScale - 1.f);
            tmpY = (scaleCenter.y - curY) * (deltaScale - 1.f);
            posInfo.changeTranslate(tmpX, tmpY);
        } else {
            Log.d("SurfaceControlViewLog", "makeDoubleScale : there's no listener available.");
        }

        // Stored even without a listener, so the next move measures from this step.
        firstP.set(firstX, firstY);
        /*set secondPoint as fresh to start the next circle*/
        secondP.set(secondX, secondY);
    }

    /**
     * handle drag in single finger touch move;
     */
    protected void makeSingleDrag(float curX, float curY, PosInfo posInfo) {
        /*get move distance*/
        float dx = curX - firstP.x;
        float dy = curY - firstP.y;

        if (listener != null && posInfo != null) {
            // Uses the same pixel-to-half-view conversion as makeDoubleDrag, applied to the full
            // offset from firstP.
            posInfo.changeTranslate(dx * 2 / getWidth(), -dy * 2 / getHeight());
        } else {
            Log.d("SurfaceControlViewLog", "makeSingleDrag : there's no listener available.");
        }

        // Later moves are relative to this point, and hasMoved also measures from it, so each step
        // must exceed 2 px.
        firstP.set(curX, curY);
        if (listener != null) {
            listener.onOperateChanged();
            listener.onSurfaceChanged();
        }
    }

    protected boolean hasMoved(float newX, float newY) {
        float dis = MathUtils.disBetweenPoints(firstP, new PointF(newX, newY));
        return dis > MIN_INTERVAL;
    }

    /**
     * Checks the posInfo field but then reads the parameter; onTouchEvent passes the field, so
     * there they are the same object.
     */
    protected void startPhotoScaleAnimator(final PosInfo posInfo) {
        if (this.posInfo == null) {
            return;
        }

        /*current scale*/
        final float curScale = posInfo.getScale();

        /*only animate back when zoomed out*/
        if (curScale >= 1) {
            return;
        }

        // The duration scales with the missing zoom: scale 0.6 gives delta 0.4 and 400 ms.
        float scaleDelta = 1 - curScale;
        photoScaleAnimator = ValueAnimator.ofFloat(scaleDelta);
        photoScaleAnimator.setDuration((int) (1000 * scaleDelta)).start();
        photoScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (SurfaceControlView.this.posInfo != null) {
                    float curX = 0f;
                    float curY = 0f;
                    curX += posInfo.getTranslateX();
                    curY -= posInfo.getTranslateY();
                    // Each frame moves from the current scale to curScale + value, so the pivot
                    // correction uses the ratio between frames, not the total change.
                    float lastScale = posInfo.getScale();
                    float newScale = curScale + value;
                    posInfo.setScale(newScale);

                    /*move along scale center*/
                    float dx = curX - scaleCenter.x;

                    // The same pivot shift as makeDoubleScale with factor newScale / lastScale:
                    // going from 0.8 to 0.84 gives 1.05, so the offset is 5% of the distance to
                    // the pivot.
                    float offX = dx * (newScale / lastScale - 1);
                    float offY = (scaleCenter.y - curY) * (newScale / lastScale - 1);

                    posInfo.changeTranslate(offX, offY);
                }
                if (listener != null) {
                    listener.onSurfaceChanged();

                }
            }
        });
    }

    /**
     * Converts view pixels to -1..1 with y pointing up: in a 1000 x 2000 view, (750, 500) becomes
     * (0.5, 0.5).
     */
    public PointF getTranslatePoint(PointF screenPoint) {
        PointF res = new PointF();
        res.x = (screenPoint.x - getWidth() / 2.f) / (getWidth() / 2.f);
        res.y = (getHeight() / 2.f - screenPoint.y) / (getHeight() / 2.f);
        return res;
    }

    /**
     * This class calls only onOperateStart, onOperateChanged, onOperateFinish and
     * onSurfaceChanged. It never calls onResetAnimFinish, onOperateStop or needLimitBottom.
     */
    public interface SurfaceControlListener {
        void onResetAnimFinish();

        void onOperateStart();

        void onOperateFinish();

        void onOperateChanged();

        void onOperateStop();

        void onSurfaceChanged();

        boolean needLimitBottom();
    }
}
