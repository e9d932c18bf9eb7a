/*
 * Draws a half-transparent full-screen mask over an activity's decor view, cuts out one
 * transparent hole for each registered target, and routes taps on the mask. Builder turns a view's
 * on-screen location or a rectangle into a target, addHighlight adds it, and onDraw paints the
 * mask color into an offscreen layer and erases each shape with a DST_OUT paint. Tip views tagged
 * "tips" are placed beside a bounds rectangle through margins from the parent's top-start corner.
 * show attaches the view; dismiss detaches it, clears the targets and notifies the DetachListener.
 * Layout listeners shift target coordinates or tip margins when an observed view moves.
 */
package com.welnolix.perfectme.view.mask;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.util7.DensityUtil;

public class HighlightView extends ConstraintLayout {
    /**
     * Selects how a target's x, y, width and height are read: Rectangle and Oval treat x, y as the
     * top-left corner, while Circle treats them as the center and width as the diameter.
     */
    public enum Shape {
        Rectangle,
        Circle,
        Oval
    }

    private Activity activity;
    private boolean showing = false;
    /**
     * Drawn in insertion order and scanned in the same order on touch; dismiss clears it, so
     * targets must be added again before a later show.
     */
    protected final List<HighlightTarget> highlights = new ArrayList<>(5);
    private Paint paint;
    /**
     * Black at alpha 0x80, filled over the whole view before the holes are cut.
     */
    private final int maskColor = Color.parseColor("#80000000");
    private ValueAnimator pulseAnimator;
    private ObjectAnimator fadeAnimator;
    private DetachListener detachListener;
    // 是否在DOWN事件出发点击和穿透点击
    private boolean touchEnabled = true;
    // 是否绘制 HighlightView 的像素，不影响View显示
    private boolean drawEnabled = true;
    private TouchInterceptor touchInterceptor;
    /**
     * Wall-clock millis set by show; delayed targets measure against it, and -1 means show has not
     * run yet.
     */
    private long showStartTime  = -1;

    /**
     * Geometry and behavior of one cut-out, in the mask's coordinates; bounds keeps the source
     * rectangle so Builder can recenter after a width or height change. cornerRadius uses -1 for a
     * default of 10% of width and -2 for half the shorter side, as resolved by cornerRadius().
     */
    public static class HighlightTarget {
        public float x;
        public float y;
        public float width;
        public float height;
        public RectF bounds;
        public Shape shape = Shape.Rectangle;
        public float cornerRadius = -1;
        public float scale = 1;
        public float scaleX = 1;
        public float scaleY = 1;
        public boolean clickable = true;
        public boolean dismissOnClick = true;
        public boolean passThrough = false;
        public boolean delayed = false;
        public long delayMillis = 0;
        public View targetView;
    }

    /**
     * The -1 resource id tells setUp to inflate no child layout.
     */
    public HighlightView(Activity onto) {
        this(onto, -1);
    }

    public HighlightView(Activity onto, int viewRes) {
        super(onto);
        activity = onto;
        setUp(onto, viewRes);
    }

    /**
     * Decides the outcome of a DOWN event: true consumes it, false lets it reach views below.
     * Targets are checked in list order, and the first delayed target ends the scan: it dismisses
     * once delayMillis have passed since show, otherwise the tap is only swallowed. A hit on a
     * non-pass-through target invokes the target view's click and, with dismissOnClick, removes
     * the mask; otherwise the event is not consumed. A tap no target claims goes to the
     * interceptor, which gets raw screen coordinates and dismisses on true.
     */
    private boolean handleTouch(MotionEvent event) {
        if (highlights != null) {
            for (HighlightTarget target : highlights) {
                if (target.delayed) {
                    // Example: show at 1000 ms with delayMillis 1500; a tap at 2000 ms gives delta
                    // 500 and is only consumed, while a tap at 2600 ms gives delta 1600 and
                    // dismisses.
                    long delta = System.currentTimeMillis() - showStartTime;
                    if (delta >= target.delayMillis) {
                        dismiss();
                    }
                    return true;
                }

                if (isHit(target, event.getX(), event.getY()) && !target.passThrough) {
                    if (target.targetView != null && target.clickable) {
                        target.targetView.callOnClick();
                        if (target.dismissOnClick) {
                            dismiss();
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        if (touchInterceptor != null && touchInterceptor.test(event.getRawX(), event.getRawY())) {
            dismiss();
        }
        return true;
    }

    private void clearHighlights() {
        if (highlights != null) {
            highlights.clear();
        }
    }

    /**
     * Rounds to the nearest pixel: 17 dp at density 2.75 gives 46.75 + 0.5 = 47.25, truncated to
     * 47.
     */
    private int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }

    /**
     * Erases one shape from the mask layer with the DST_OUT paint, so only the paint's alpha
     * matters, not its color.
     */
    private void drawHighlight(Canvas canvas, HighlightTarget target) {
        switch (target.shape) {
            case Rectangle: {
                float radius = cornerRadius(target);

                // The rectangle shrinks or grows about its center by scale: width 200 at scale 0.9
                // gives an inset of 10, so the drawn edges are x + 10 and x + 190.
                float vInset = (target.width - target.width * target.scale) * 0.5f;
                float hInset = (target.height - target.height * target.scale) * 0.5f;
                canvas.drawRoundRect(target.x + vInset, target.y + hInset, target.x + target.width - vInset, target.y + target.height - hInset, radius, radius, paint);
            }
            break;
            case Circle: {
                // Radius is half of width times scale; height is not read for circles.
                float radius = target.width * 0.5f * target.scale;
                canvas.drawCircle(target.x, target.y, radius, paint);
            }
            break;
            case Oval: {
                // The oval fills the box x, y, width, height as stored.
                RectF rect = new RectF(target.x, target.y, target.x + target.width, target.y + target.height);
                canvas.drawOval(rect, paint);
            }
            break;
        }
    }

    /**
     * Resolves the radius sentinels: -1 gives 10% of width (300 becomes 30), and -2 gives half the
     * shorter side (300×80 becomes 40, a pill). Any other non-negative value is used as pixels,
     * and other negative values give 0.
     */
    public static float cornerRadius(HighlightTarget target) {
        if (target.cornerRadius == -1) {
            return target.width * 0.1f;
        } else if (target.cornerRadius == -2) {
            return Math.min(target.width, target.height) / 2.0f;
        } else if (target.cornerRadius >= 0) {
            return target.cornerRadius;
        }
        return 0;
    }

    /**
     * Inflates the optional layout as children of this view, then prepares the erasing paint.
     * setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default.
     */
    private void setUp(Context ctx, int viewIdRes) {
        if (viewIdRes != -1) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            inflater.inflate(viewIdRes, this);
        }

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        paint.setXfermode(xfermode);
        setWillNotDraw(false);
        setClickable(true);
    }

    /**
     * Fills a single HighlightTarget through chained setters, and build returns that same
     * instance, so one Builder yields one target. offset, scaleWidth and scaleHeight act on the
     * values that setBounds or setTarget wrote, so call them afterwards; a later setBounds or
     * setTarget overwrites them.
     */
    public static class Builder {
        private final HighlightTarget target = new HighlightTarget();

        /**
         * Recenters the resized target on the center of the stored bounds, which must already be
         * set by setBounds or setTarget. Example: bounds from 100 to 300 and width scaled from 200
         * to 260 give centerX 200 and x = 70.
         */
        private void centerAtRect(HighlightTarget target) {
            RectF bounds = target.bounds;
            float centerX = bounds.width() / 2 + bounds.left;
            float centerY = bounds.height() / 2 + bounds.top;
            switch (target.shape) {
                case Rectangle:
                case Oval: {
                    target.x = centerX - target.width / 2;
                    target.y = centerY - target.height / 2;
                }
                break;
                case Circle: {
                    target.x = centerX;
                    target.y = centerY;
                }
                break;
            }
        }

        public Builder setDelayed(boolean delayed) {
            target.delayed = delayed;
            return this;
        }

        public Builder setDismissOnClick(boolean dismissOnClick) {
            target.dismissOnClick = dismissOnClick;
            return this;
        }

        public Builder setDelayMillis(long delayMillis) {
            target.delayMillis = delayMillis;
            return this;
        }

        /**
         * Stores the -2 sentinel, so cornerRadius() returns half the shorter side.
         */
        public Builder setFullRoundCorners() {
            target.cornerRadius = -2;
            return this;
        }

        public HighlightTarget build() {
            return target;
        }

        /**
         * When targetView is laid out at a new position, the registered listener adds the position
         * change to the target's x and y. The listener holds the target weakly.
         */
        public Builder bindLayout(View targetView) {
            targetView.addOnLayoutChangeListener(new LayoutChangeListener(target));
            return this;
        }

        /**
         * Shifts only the stored position; bounds is unchanged, so a later scaleWidth or
         * scaleHeight recenters on the original bounds and drops the offset.
         */
        public Builder offset(float dx, float dy) {
            target.x += dx;
            target.y += dy;
            return this;
        }

        public Builder setBounds(RectF rect, Shape shape) {
            target.shape = shape;
            applyRect(rect, target);
            return this;
        }

        public Builder setCornerRadius(float pixels) {
            target.cornerRadius = pixels;
            return this;
        }

        /**
         * Read only when drawing Rectangle and Circle shapes; hit testing uses the unscaled width
         * and height.
         */
        public Builder setScale(float scale) {
            target.scale = scale;
            return this;
        }

        /**
         * Multiplies the current width, so repeated calls compound (200 × 1.2 × 1.2 = 288), then
         * recenters on bounds.
         */
        public Builder scaleWidth(float scaleX) {
            target.scaleX = scaleX;
            target.width = target.width * scaleX;
            centerAtRect(target);
            return this;
        }

        public Builder scaleHeight(float scaleY) {
            target.height = target.height * scaleY;
            centerAtRect(target);
            return this;
        }

        public Builder setTarget(View targetView, Shape shape) {
            applyView(targetView, shape, target);
            return this;
        }
    }

    /**
     * Converts a rectangle into geometry for the shape already set on the target, and keeps a
     * reference to the given RectF. For Circle the diameter is the longer side and x, y become the
     * center: bounds 40×100 at (10, 20) give width and height 100 and center (30, 70).
     */
    private static void applyRect(RectF bounds, HighlightTarget target) {
        target.bounds = bounds;
        switch (target.shape) {
            case Rectangle:
            case Oval:
                target.x = bounds.left;
                target.y = bounds.top;
                target.width = bounds.width();
                target.height = bounds.height();
                break;
            case Circle:
                float width = Math.max(bounds.width(), bounds.height());
                target.width = target.height = width;
                float x = bounds.left + bounds.width() / 2;
                float y = bounds.top + bounds.height() / 2;
                target.x = x;
                target.y = y;
                break;
        }
    }

    /**
     * Uses getLocationOnScreen coordinates directly as mask coordinates for drawing and hit
     * testing. The view must already be laid out, or its width and height read as 0.
     */
    private static void applyView(View targetView, Shape shape, HighlightTarget target) {
        int[] pos = new int[2];
        targetView.getLocationOnScreen(pos);
        float x = pos[0];
        float y = pos[1];
        RectF bounds = new RectF(x, y, x + targetView.getWidth(), y + targetView.getHeight());
        target.shape = shape;
        target.targetView = targetView;
        applyRect(bounds, target);
    }

    public HighlightView addHighlight(HighlightTarget target) {
        highlights.add(target);
        return this;
    }

    /**
     * Moves the first view tagged "tips" by dp converted to pixels. Index 0 moves it left, 1
     * right, 2 up and 3 down; other indexes change no margin but still reapply the params.
     */
    public HighlightView adjustTipMargin(int positionIdx, float dp) {
        View tipsView = findViewWithTag("tips");
        if (tipsView == null) {
            return this;
        }
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) tipsView.getLayoutParams();

        int pxOffset = DensityUtil.dpToPx(dp);
        switch (positionIdx) {
            case 0:
                lp.leftMargin -= pxOffset;
                break;
            case 1:
                lp.leftMargin += pxOffset;
                break;
            case 2:
                lp.topMargin -= pxOffset;
                break;
            case 3:
                lp.topMargin += pxOffset;
                break;
        }
        tipsView.setLayoutParams(lp);
        return this;
    }

    /**
     * 提示文本
     *
     * @param positionIdx 0left,  1right, 2top, 3bottom
     */
    public HighlightView addTip(String text, int positionIdx, RectF bounds) {
        // Builds a white, centered, padded TextView and leaves placement to placeTip.
        TextView tipsView = new TextView(getContext());
        tipsView.setTextColor(Color.WHITE);
        tipsView.setTextSize(14);
        tipsView.setTag("tips");
        tipsView.setText(text);
        tipsView.setGravity(Gravity.CENTER);
        tipsView.setPadding(dpToPx(17), dpToPx(12), dpToPx(17), dpToPx(12));
        return placeTip(tipsView, positionIdx, bounds);
    }

    /**
     * 提示文本
     */
    public HighlightView addTipToView(String text, int positionIdx, View clipTargetView) {
        // Builds bounds from the view's screen position the same way applyView does, so the tip
        // lines up with a target made from that view.
        int[] pos = new int[2];
        clipTargetView.getLocationOnScreen(pos);
        float x = pos[0];
        float y = pos[1];
        RectF bounds = new RectF(x, y, x + clipTargetView.getWidth(), y + clipTargetView.getHeight());
        return addTip(text, positionIdx, bounds);
    }

    /**
     * 自定义Tips View
     */
    public HighlightView placeTip(View tipView, int positionIdx, RectF bounds) {
        // Measures with UNSPECIFIED so the tip reports its natural size, which is needed before
        // layout to offset it by its own width or height.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tipView.measure(w, w);
        int width = tipView.getMeasuredWidth();
        int height = tipView.getMeasuredHeight();
        int[] desPos = new int[]{(int) bounds.left, (int) bounds.top};

        int targetCenterX = (int) (desPos[0] + bounds.width() / 2f);
        int targetCenterY = (int) (desPos[1] + bounds.height() / 2f);

        // Margins count from the parent's start and top edges, so they act as absolute positions
        // in the mask. For index 0, bounds left 300, center y 500 and a 120×40 tip give leftMargin
        // 180 and topMargin 480, putting the tip's right edge on the target's left edge. Other
        // indexes leave both margins at 0.
        ConstraintLayout.LayoutParams lps = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lps.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        lps.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        if (positionIdx == 0) { //  LEFT
            lps.leftMargin = (int) desPos[0] - width;
            lps.topMargin = targetCenterY - height / 2;
        } else if (positionIdx == 1) { //  RIGHT
            lps.leftMargin = (int) (desPos[0] + bounds.width());
            lps.topMargin = targetCenterY - height / 2;
        } else if (positionIdx == 2) { // TOP
            lps.leftMargin = targetCenterX - width / 2;
            lps.topMargin = (int) desPos[1] - height;
        } else if (positionIdx == 3) { // BOTTOM
            lps.leftMargin = targetCenterX - width / 2;
            lps.topMargin = (int) (desPos[1] + bounds.height());
        }
        tipView.setTag("tips");
        addView(tipView, lps);
        return this;
    }

    /**
     * 自定义Tips View
     */
    public HighlightView placeTipOnView(View tipsView, int positionIdx, View clipTargetView) {
        int[] pos = new int[2];
        clipTargetView.getLocationOnScreen(pos);
        float x = pos[0];
        float y = pos[1];
        RectF bounds = new RectF(x, y, x + clipTargetView.getWidth(), y + clipTargetView.getHeight());
        return placeTip(tipsView, positionIdx, bounds);
    }

    /**
     * Adds this view to the decor view so it fills it. The showing flag stops a second add, and
     * the timestamp starts the wait for delayed targets.
     */
    public HighlightView show() {
        if (showing) {
            return this;
        }

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        showStartTime = System.currentTimeMillis();
        return this;
    }

    /**
     * Does not check showing, so each call removes the view, empties the targets and notifies the
     * listener.
     */
    public void dismiss() {
        showing = false;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.removeView(this);
        clearHighlights();
        if (detachListener != null) {
            detachListener.onDetach();
        }
    }

    /**
     * Cancels the animators and drops their listeners, so they stop referencing this view after
     * removal; the null checks cover animators that were never set.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator.removeAllListeners();
            fadeAnimator.removeAllUpdateListeners();
            fadeAnimator = null;
        }
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator.removeAllListeners();
            pulseAnimator.removeAllUpdateListeners();
            pulseAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Returns without drawing when drawEnabled is false, which leaves the children visible. The
     * mask and holes go into a saveLayer layer so DST_OUT erases only mask pixels, and
     * restoreToCount then composites that layer. Children such as tips draw after onDraw, on top
     * of the mask.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!drawEnabled) {
            return;
        }
        if (highlights == null) {
            canvas.drawColor(maskColor);
            return;
        }
        int count = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        {
            canvas.drawColor(maskColor);
            for (HighlightTarget target : highlights) {
                drawHighlight(canvas, target);
            }
        }
        canvas.restoreToCount(count);
    }


    /**
     * Only DOWN goes to handleTouch. If it returns false, Android sends the rest of that gesture
     * elsewhere; with touch disabled every event is refused, so it reaches views behind the mask.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return handleTouch(event);
        }
        return true;
    }

    /**
     * Converts the target to its top-left corner first, since Circle stores its center. Targets
     * whose width plus height is under 10% of this view's width get their left and top edges moved
     * out by half that sum: on a 1080 px wide view, a 40×40 target has sum 80 and ratio about
     * 0.074, so extend is 40.
     */
    protected boolean isHit(HighlightTarget target, float x, float y) {
        float left = target.x;
        float top;
        if (target.shape == Shape.Circle) {
            left = left - target.width * 0.5f;
            top = target.y - target.height * 0.5f;
        } else {
            top = target.y;
        }

        float extend = 0.0f;
        if (getWidth() > 0) {
            float maxSize = (target.width + target.height);
            if (maxSize / getWidth() < 0.1f) {
                extend = maxSize * 0.5f; // 小区域时向四周扩大点击区域
            }
        }
        left -= extend;
        top -= extend;

        float right = left + target.width + extend;
        float bottom = top + target.height + extend;
        return left <= x && right >= x && y >= top && y <= bottom;
    }

    /**
     * Gets the raw screen coordinates of a DOWN event no target claimed; returning true dismisses
     * the mask.
     */
    public interface TouchInterceptor {
        boolean test(float x, float y);
    }

    /**
     * Called at the end of dismiss, after the view is removed and the targets are cleared.
     */
    public interface DetachListener {
        void onDetach();
    }

    /**
     * Moves either one target or the tips view by the change in the observed view's left and top.
     * Each constructor fills one weak reference and leaves the other empty, so only one branch
     * acts. The weak references stop the listener, which stays on the observed view, from keeping
     * the target or the mask alive.
     */
    public static class LayoutChangeListener implements View.OnLayoutChangeListener {
        private final WeakReference<HighlightTarget> highlightRef; // Builder持有的
        private final WeakReference<HighlightView> viewRef; // 整个HighlightView

        public LayoutChangeListener(HighlightTarget target) {
            this.highlightRef = new WeakReference<>(target);
            this.viewRef = new WeakReference<>(null);
        }

        public LayoutChangeListener(HighlightView highlightView) {
            this.viewRef = new WeakReference<>(highlightView);
            this.highlightRef = new WeakReference<>(null);
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            HighlightTarget target = highlightRef.get();
            if (target != null) {
                // Only movement counts: a resize from (0,0,100,100) to (0,0,200,200) gives deltas
                // of 0, while moving left from 0 to 50 shifts x by 50.
                int changeX = left - oldLeft;
                int changeY = top - oldTop;
                target.x += changeX;
                target.y += changeY;
            }

            HighlightView highlightView = viewRef.get();
            if (highlightView != null) {
                // Only the first view tagged "tips" moves, even if several tips were added.
                View tipView = highlightView.findViewWithTag("tips");
                if (tipView != null) {
                    ConstraintLayout.LayoutParams tipLayoutParams = (ConstraintLayout.LayoutParams) tipView.getLayoutParams();

                    if (tipLayoutParams == null) {
                        return;
                    }
                    int changeX = left - oldLeft;
                    int changeY = top - oldTop;
                    tipLayoutParams.leftMargin += changeX;
                    tipLayoutParams.topMargin += changeY;

                    tipView.setLayoutParams(tipLayoutParams);
                }
            }
        }
    }

    public HighlightView setDetachListener(DetachListener listener) {
        detachListener = listener;
        return this;
    }

    public HighlightView setTouchInterceptor(TouchInterceptor interceptor) {
        this.touchInterceptor = interceptor;
        return this;
    }

    /**
     * Ties the tip margins to viewOnLayout's position, as bindLayout does for a target's
     * coordinates.
     */
    public HighlightView observeLayout(View viewOnLayout) {
        viewOnLayout.addOnLayoutChangeListener(new LayoutChangeListener(this));
        return this;
    }
}
