/*
 * Dims the whole window except for holes cut around the target views, draws a single line of tip
 * text next to an anchor view, and decides on each tap whether to close. Callers describe each
 * hole with Builder, add it, and may set a tip and an outside-touch listener; show() then attaches
 * the overlay to the decor view and starts the pulse, and dismiss() cancels the pulse and detaches
 * the overlay. Both onDraw and onTouchEvent recompute each hole through holeOf, so holes follow
 * the targets' current screen positions and the current pulse value.
 */
package com.welnolix.perfectme.view.guide;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One-time guide laid over the whole window: dims the screen except around the highlighted views
 * and shows a tip beside its anchor. A tap on a highlight closes the guide; other taps go to the
 * outside-touch listener, which keeps the guide open by returning true.
 */
public class GuideOverlay extends View {

    /**
     * Circle turns the hole into a square whose side is the larger of the two scaled sizes, and
     * onDraw draws it as a circle.
     */
    public enum HighlightShape {Rectangle, Circle}

    public interface OnOutsideTouchListener {
        boolean onTouch(float x, float y);
    }

    /** A highlighted view and how its hole is drawn. */
    public static class HighlightTarget {
        /**
         * Must be set before show, because holeOf reads this view's screen location and size on
         * every draw and tap.
         */
        View target;
        HighlightShape shape = HighlightShape.Rectangle;
        /**
         * A scale of 1 matches the target's size; for example, 1.2 on a 100px-wide target gives a
         * 120px-wide hole.
         */
        float widthScale = 1f, heightScale = 1f;
        boolean roundCorners, animated, repeat, cancelable = true, everywhereCancelable = true;
        long duration = 1000L;
    }

    public static class Builder {
        /**
         * Every setter changes this one instance and build returns it, so calls made after build
         * still change the built target.
         */
        private final HighlightTarget t = new HighlightTarget();

        public Builder setTarget(View target, HighlightShape shape) {
            t.target = target;
            t.shape = shape;
            return this;
        }

        /** Hole width as a multiple of the target's width. */
        public Builder setHorizontalPadding(float scale) {
            t.widthScale = scale;
            return this;
        }

        /** Hole height as a multiple of the target's height. */
        public Builder setVerticalPadding(float scale) {
            t.heightScale = scale;
            return this;
        }

        public Builder setHighlightScale(float scale) {
            t.widthScale = scale;
            t.heightScale = scale;
            return this;
        }

        /** Rounds the rectangle's corners to half its height. */
        public Builder setCircleRadius() {
            t.roundCorners = true;
            return this;
        }

        /** The hole pulses once. */
        public Builder setAnimated() {
            t.animated = true;
            return this;
        }

        /** The hole keeps pulsing while the guide shows. */
        public Builder setRepeatAnimation(boolean repeat) {
            t.repeat = repeat;
            // Turning repeat on also turns on the animation; turning it off leaves animated as it
            // was.
            t.animated |= repeat;
            return this;
        }

        public Builder setAnimationDuration(long duration) {
            t.duration = duration;
            return this;
        }

        /** Whether a tap on the highlight closes the guide. */
        public Builder setCancelable(boolean cancelable) {
            t.cancelable = cancelable;
            return this;
        }

        /** Whether a tap that the outside listener does not take closes the guide. */
        public Builder setEverywhereCancelable(boolean everywhereCancelable) {
            t.everywhereCancelable = everywhereCancelable;
            return this;
        }

        public HighlightTarget build() {
            return t;
        }
    }

    private final Activity activity;
    /**
     * Taps test the holes in insertion order, and the first hole that contains the tap decides the
     * outcome.
     */
    private final List<HighlightTarget> highlights = new ArrayList<>();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint tipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String tip;
    private int tipPosition;
    private View tipAnchor;
    private OnOutsideTouchListener outsideTouch;
    /**
     * There is only one animator, so the first animated highlight's duration and repeat setting
     * drive the pulse.
     */
    private ValueAnimator animator;
    /**
     * holeOf multiplies every hole by this value, not only the hole of the animated highlight.
     */
    private float pulse = 1f;
    /**
     * Reused buffer for screen positions, so drawing and touch handling need no new array for the
     * target.
     */
    private final int[] location = new int[2];

    public GuideOverlay(Activity activity) {
        super(activity);
        this.activity = activity;
        maskPaint.setColor(Color.parseColor("#B3000000"));
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextAlign(Paint.Align.CENTER);
        // 14sp is converted to pixels with the display metrics at construction time.
        setTipTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
    }

    public void addHighlight(HighlightTarget target) {
        highlights.add(target);
    }

    /** Tip text beside the anchor: position 2 puts it above the anchor, anything else below. */
    public void setTip(String text, int position, View anchor) {
        tip = text;
        tipPosition = position;
        tipAnchor = anchor;
    }

    public void setTipTextSize(int unit, float size) {
        tipPaint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
    }

    public void setOnOutsideTouch(OnOutsideTouchListener listener) {
        outsideTouch = listener;
    }

    /**
     * Added as a match-parent child of the decor view, so it covers the whole window and receives
     * its touches.
     */
    public void show() {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (HighlightTarget h : highlights) {
            if (!h.animated) continue;
            // The pulse goes from 1 to 1.15 and back to 1, so each hole grows by up to 15% and
            // then returns to its size.
            animator = ValueAnimator.ofFloat(1f, 1.15f, 1f);
            animator.setDuration(h.duration);
            if (h.repeat) animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(a -> {
                pulse = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
            // Stops at the first animated highlight, so later animated highlights add no animator
            // of their own.
            break;
        }
    }

    public void dismiss() {
        // After cancel the pulse keeps the last value it reached.
        if (animator != null) animator.cancel();
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }

    /**
     * Converts the target's screen center into this view's coordinates, then scales the
     * half-sizes. Example: a target at screen position (100, 200), 80x40 in size, with the overlay
     * at (0, 0) and scales and pulse all 1, gives the rect (100, 200, 180, 240); as a Circle it
     * gives (100, 180, 180, 260).
     */
    private RectF holeOf(HighlightTarget h) {
        h.target.getLocationOnScreen(location);
        int[] own = new int[2];
        getLocationOnScreen(own);
        float cx = location[0] - own[0] + h.target.getWidth() / 2f;
        float cy = location[1] - own[1] + h.target.getHeight() / 2f;
        float hw = h.target.getWidth() * h.widthScale * pulse / 2f;
        float hh = h.target.getHeight() * h.heightScale * pulse / 2f;
        if (h.shape == HighlightShape.Circle) hw = hh = Math.max(hw, hh);
        return new RectF(cx - hw, cy - hh, cx + hw, cy + hh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        // With EVEN_ODD, each shape inside the full-view rectangle is left unfilled; where two
        // holes overlap, the overlap is masked again.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        for (HighlightTarget h : highlights) {
            RectF r = holeOf(h);
            if (h.shape == HighlightShape.Circle) {
                path.addCircle(r.centerX(), r.centerY(), r.width() / 2f, Path.Direction.CW);
            } else {
                // Half the height as the corner radius gives a pill-shaped hole.
                float radius = h.roundCorners ? r.height() / 2f : 0f;
                path.addRoundRect(r, radius, radius, Path.Direction.CW);
            }
        }
        canvas.drawPath(path, maskPaint);
        if (tip != null && tipAnchor != null) {
            tipAnchor.getLocationOnScreen(location);
            int[] own = new int[2];
            getLocationOnScreen(own);
            float x = location[0] - own[0] + tipAnchor.getWidth() / 2f;
            float gap = tipPaint.getTextSize();
            // y is the text baseline. Above: half the anchor's height above its top, minus one
            // text-size gap. Below: one and a half heights under its top (half a height under its
            // bottom), plus two gaps.
            float y = tipPosition == 2
                    ? location[1] - own[1] - tipAnchor.getHeight() / 2f - gap
                    : location[1] - own[1] + tipAnchor.getHeight() * 1.5f + gap * 2f;
            // Keeps the centered text inside the view's width. If the text is wider than the view,
            // the max wins, so the text starts at x = 0.
            x = Math.max(tipPaint.measureText(tip) / 2f, Math.min(getWidth() - tipPaint.measureText(tip) / 2f, x));
            canvas.drawText(tip, x, y, tipPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed so nothing under the overlay gets it, but only an ACTION_UP is
        // acted on.
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        for (HighlightTarget h : highlights) {
            if (holeOf(h).contains(event.getX(), event.getY())) {
                if (h.cancelable) dismiss();
                // A tap inside a hole is consumed even when that hole is not cancelable.
                return true;
            }
        }
        // A true result from the listener keeps the guide open.
        if (outsideTouch != null && outsideTouch.onTouch(event.getX(), event.getY())) return true;
        boolean close = true;
        // Closes only if every highlight allows it; with no highlights close stays true, so any
        // tap closes the guide.
        for (HighlightTarget h : highlights) close &= h.everywhereCancelable;
        if (close) dismiss();
        return true;
    }
}
