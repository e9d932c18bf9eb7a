/*
 * Wraps an inflated SeekBar with a movable thumb image, a value label and optional hints, to edit
 * either a signed value around a centre or a plain value starting at 0. In bidirectional mode the
 * inner max is 200 and the centre 100. Positive values live in the secondary progress with the
 * primary pinned at the centre; zero and negative values live in the primary with the secondary
 * pinned, so the fill grows outward from the middle. The view intercepts every touch, maps x to
 * progress itself and reports to a SeekBarListener. setProgressInternal then moves the thumb and
 * label through updateThumbPosition.
 */
package com.welnolix.perfectme.view;

import android.animation.Animator;
import app.ui2.HintPopup;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import app.util2.ViewGeometry;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.StyleableIds;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.LogUtil;
import com.welnolix.perfectme.util.ViewUtils;

/**
 * 双向内部seekBar,技术的seekbar max + 中间的固定宽度，向左侧移动。来模拟负值
 */

public class BidirectionalSeekBar extends RelativeLayout {


    //触摸事件从外面的当前View传递进来，需要把保存坐标系的转换
    private SeekBar seekBar;
    /**
     * Placed over the bar by changing its leftMargin in updateThumbPosition.
     */
    private ImageView thumbView;
    private TextView valueText;
    private View hintView;
    private View centerLine;
    //双向
    private boolean bidirectional;
    /**
     * Progress drawable taken from the layout attribute; 0 keeps the drawable set in the layout.
     */
    private int drawableRes;
    private boolean showGlobalHint;
    private boolean showHintView;
    private ObjectAnimator animator;
    /**
     * Raised by every fade start and every hint show. A fade's end callback acts only if its
     * captured token is still current, which also neutralises the end callback fired when
     * cancelAnimator cancels a fade.
     */
    private int animToken;
    /**
     * True while off-window, so pending fade end callbacks skip touching views.
     */
    private boolean detached;
    private HintPopup hintPopup;
    private boolean useDrawable;
    /**
     * Reused buffer for getLocationInWindow, allocated on the first popup placement.
     */
    private int[] location;

    /**
     * Horizontal inset in px of the track inside the inner SeekBar, applied on both sides and
     * computed once when the class loads.
     */
    private static final int
            sideMargin = DensityUtil.dp2px(15);
    /**
     * True from an accepted down event until the final up or a cancel; exposed through isTouching.
     */
    private boolean touching = false;
    /** When set, horizontal scroll checks use the plain View answer instead of the progress limits. */
    private boolean useSuperScroll;

    public BidirectionalSeekBar(Context context) {
        this(context, null);
    }

    /**
     * Creates the popup lazily and only for an Activity context; callers must handle it staying
     * null.
     */
    private void ensureHintPopup() {
        if (hintPopup == null && getContext() instanceof Activity) {
            hintPopup = new HintPopup((Activity) getContext());
        }
    }

    /**
     * Fades the popup to transparent over 500 ms and dismisses it at the end, unless the view
     * detached or a newer show or fade took over in the meantime.
     */
    private void fadeOutHintPopup() {
        int curToken = ++animToken;
        ensureHintPopup();
        if (this.hintPopup == null) {
            return;
        }
        View target = this.hintPopup.getView();
        animator = ObjectAnimator.ofFloat(target, "alpha", target.getAlpha(), 0.0f);
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (detached || curToken != animToken) {
                    return;
                }
                hintPopup.dismiss();
                animator = null;
            }
        });
        animator.start();
    }

    /**
     * The same fade for the inline hint, which ends INVISIBLE rather than GONE, so its space in
     * the layout stays reserved.
     */
    private void fadeOutHintView() {
        int curToken = ++animToken;
        View target = hintView;
        animator = ObjectAnimator.ofFloat(target, "alpha", target.getAlpha(), 0.0f);
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (detached || curToken != animToken) {
                    return;
                }
                hintView.setVisibility(INVISIBLE);
                animator = null;
            }
        });
        animator.start();
    }

    public BidirectionalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns the raw inner-bar position: the secondary value when it sits above the centre,
     * otherwise the primary. For example, bidirectional +30 is stored as secondary 130 and returns
     * 130, while -40 is primary 60 and returns 60.
     */
    private int getAbsoluteProgress() {
        int middle = getMiddle();
        int progress = seekBar.getSecondaryProgress();
        if (progress > middle) {
            return progress;
        } else {
            return seekBar.getProgress();
        }
    }

    //相对的中心点,默认0
    private int getMiddle() {
        return bidirectional ? (int) (seekBar.getMax() / 2.0f) : 0;
    }

    public BidirectionalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, false);
    }

    /**
     * Reads the styleable attributes by index (0 bidirectional, 1 drawable, 2 global hint, 3
     * inline hint) before initViews, which depends on drawableRes and bidirectional. A true
     * useDrawable argument forces bidirectional mode.
     */
    public BidirectionalSeekBar(Context context, AttributeSet attrs, boolean useDrawable) {
        super(context, attrs);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.BidirectionalSeekBar, 0, 0);
        bidirectional = array.getBoolean(0, false);
        showHintView = array.getBoolean(3, false);
        drawableRes = array.getResourceId(1, 0);
        showGlobalHint = array.getBoolean(2, false);
        array.recycle();

        this.bidirectional = this.bidirectional || useDrawable;
        initViews();
    }

    /**
     * The layout must provide every id looked up here. applyMode sets the inner max before any
     * progress is read.
     */
    private void initViews() {
        RelativeLayout.inflate(getContext(), R.layout.view_bidirectional_seek_bar, this);
        seekBar = findViewById(R.id.bi_seek_bar);
        touchArea = findViewById(R.id.touch_area);

        valueText = findViewById(R.id.bi_seek_bar_text);
        thumbView = findViewById(R.id.bi_seek_bar_thumb);
        hintView = findViewById(R.id.bi_seek_bar_hint);
        centerLine = findViewById(R.id.bi_seek_bar_center_line);

        seekBar.setEnabled(true);
        if (drawableRes != 0) {
            seekBar.setProgressDrawable(getResources().getDrawable(drawableRes, null));
        }
        applyMode(bidirectional);
        // Before the first layout the bar width is 0 and the thumb can't be placed, so the
        // position is computed once the width first becomes non-zero.
        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int newWidth = right - left;
            int oldWidth = oldRight - oldLeft;
            if (oldWidth == 0 && newWidth != 0) updateThumbPosition();
        });
    }

    /**
     * Maps the raw progress to a left margin. The track is the bar width minus both insets, and
     * the thumb left is track × raw / max + inset − 15 dp. With width 330 px, inset 15 px and raw
     * 130 of 200 at density 1, that gives 195 + 15 − 15 = 195 px.
     */
    private void updateThumbPosition() {
        float offset = sideMargin;
        float width = seekBar.getWidth() - offset * 2;
        float progressRatio = getAbsoluteProgress() * 1.0f / seekBar.getMax();
        float thumbLeft = width * progressRatio;

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) thumbView.getLayoutParams();
        layoutParams.leftMargin = (int) (thumbLeft + offset - dpToPx(15));
        layoutParams.rightMargin = DensityUtil.dp2px(0);

        thumbView.setLayoutParams(layoutParams);

        // The label shows the signed value in bidirectional mode and the raw one otherwise, with a
        // plus sign before positive values: +30, -40, 0.
        final int value = bidirectional ? this.getProgress() : getAbsoluteProgress();
        String valueStr = (value > 0 ? "+" : "") + value;
        this.valueText.setText(valueStr);
        // The popup text is copied from valueText, so it must be placed after the label update.
        if (showGlobalHint) {
            updateHintPopupPosition();
        }

    }

    private void hideHintPopup() {
        if (null != hintPopup) {
            hintPopup.show();
        }
    }

    /**
     * Bumps the token before cancelling, so the cancelled fade's end callback is ignored. It then
     * shows the inline hint fully opaque, or the popup when only the global hint is enabled.
     */
    private void showHint() {
        if (showHintView) {
            animToken++;
            cancelAnimator();
            hintView.setVisibility(VISIBLE);
            hintView.setAlpha(1.0f);
        } else if (showGlobalHint) {
            animToken++;
            cancelAnimator();
            ensureHintPopup();
            if (hintPopup != null) {
                hintPopup.getView().setVisibility(VISIBLE);
                hintPopup.getView().setAlpha(1.0f);
                updateHintPopupPosition();
            }
        }

    }

    /**
     * Anchors the popup at the thumb's horizontal centre and top in window coordinates. The x is
     * this view's window x plus the thumb's left margin plus half the thumb width; the y is the
     * window y plus the thumb's y.
     */
    private void updateHintPopupPosition() {
        ensureHintPopup();
        if (hintPopup != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) thumbView.getLayoutParams();
            if (null == location) {
                location = new int[2];
            }
            getLocationInWindow(location);
            hintPopup.setOffset(location[0] + layoutParams.leftMargin + thumbView.getWidth() / 2.0f, location[1] + thumbView.getY()).show();
            hintPopup.setText(valueText.getText().toString());
        }
    }

    /**
     * Cancelling fires the animator's end callback; both callers first bump the token or set
     * detached, so that callback returns early.
     */
    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Rounds to the nearest px: 15 dp at density 2.625 is 39.375, which plus 0.5 truncates to 39.
     */
    private int dpToPx(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Converts a raw bar position to the signed value. fromTouch false keeps setProgressInternal
     * from notifying, since onTouchEvent reports the change itself.
     */
    private void setAbsoluteProgress(int progress) {
        setProgressInternal(progress - getMiddle(), false);
    }

    /**
     * Answers scrolling parents asking whether this bar takes a horizontal drag; a zero direction
     * is treated like left.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (useSuperScroll) {
            return super.canScrollHorizontally(direction);
        }
        if (direction <= 0) {
            return canScrollLeft();
        } else if (direction > 0) {
            return canScrollRight();
        }
        return true;
    }

    private boolean canScrollRight() {
        if (bidirectional && getProgress() > -100) {
            return true;
        } else if (!bidirectional && getProgress() > 0) {
            return true;
        }
        return false;
    }

    private boolean canScrollLeft() {
        return getProgress() < 100;
    }

    public int getAbsoluteMax() {
        return seekBar.getMax();
    }

    /**
     * Range of the signed value: 100 for a bidirectional bar with a max of 200, the full max
     * otherwise.
     */
    public int getMax() {
        return bidirectional ? (int) (seekBar.getMax() / 2.0f) : seekBar.getMax();
    }

    /**
     * Derives the signed value from the split storage. Secondary 130 with centre 100 gives 30;
     * secondary at the centre with primary 60 gives -40. In one-way mode the centre is 0, so the
     * raw value comes back.
     */
    public int getProgress() {
        int middle = getMiddle();
        int progress = seekBar.getSecondaryProgress();
        if (progress > middle) {
            return progress - middle;
        } else {
            return seekBar.getProgress() - middle;
        }
    }

    public int getSeekBarMax() {
        return seekBar.getMax();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    /**
     * The detached flag is set before cancelAnimator, so the end callback it triggers returns
     * early. When ViewUtils.isViewAlive reports the thumb alive, the popup is dismissed and
     * dropped, and ensureHintPopup builds a fresh one later.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        cancelAnimator();
        hintView.setVisibility(INVISIBLE);
        if (ViewUtils.isViewAlive(thumbView) && hintPopup != null) {
            hintPopup.dismiss();
            hintPopup = null;
        }
    }

    private View touchArea;

    /**
     * Every touch reaches here because onInterceptTouchEvent claims them all. A down event outside
     * touchArea returns false, so the rest of that gesture isn't delivered. An accepted gesture
     * sets the progress on every event, reports it with fromUser true and returns true.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float[] points = new float[]{event.getX(), event.getY()};
            // Converts the point into touchArea coordinates before the bounds test.
            ViewGeometry.convertPointBetweenViews(points, this, touchArea);
            if (!ViewGeometry.isPointInView(touchArea, points[0], points[1])) return false;
            touching = true;
            if (listener != null) {
                listener.onTouchStart(this);
            }
        }
        // x is measured from the track start and clamped to the range 0 to the bar width; a bar
        // left of 20, an inset of 15 and a touch at 185 give 150.
        final float clickX = Math.max(0, Math.min(seekBar.getWidth(), event.getX() - seekBar.getLeft() - sideMargin));
        final float clickX2 = Math.min(seekBar.getWidth(), clickX);
        final int progress = progressFromX(clickX2);
        setAbsoluteProgress(
                progress
        );
        LogUtil.log("dev 2022/10/19", "onTouchEvent: " + progress);
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), true);
        }
        // Only the final up or a cancel ends the touch; a secondary pointer going up keeps it
        // going.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            touching = false;
            if (listener != null) {
                listener.onTouchEnd(this);
            }
        }

        // A down event shows the hint; up or cancel fades whichever hint kind is enabled, with the
        // inline hint taking precedence.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showHint();
            hideHintPopup();

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (showHintView) {
                fadeOutHintView();
            } else if (showGlobalHint) {
                fadeOutHintPopup();
            }
        }
        return true;
    }

    /**
     * Dismisses the popup whenever this view or an ancestor turns INVISIBLE or GONE.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (hintPopup != null && (visibility == View.INVISIBLE || visibility == View.GONE)) {
            hintPopup.dismiss();
        }
    }

    /**
     * Scales x over the inset track to the inner max: 150 px of a 300 px track at max 200 gives
     * 100, the centre, which is signed 0. The int cast truncates.
     */
    private int progressFromX(float clickX) {
        int progress = (int) (clickX / (seekBar.getWidth() - sideMargin * 2) * seekBar.getMax());
        return progress;
    }

    /**
     * applyMode runs first to change the inner max, and the flag is set second so getMiddle uses
     * the new centre when updateThumbPosition redraws. The stored inner positions aren't rescaled
     * here.
     */
    public void setBidirectional(boolean isBidirectional) {
        if (bidirectional == isBidirectional) {
            return;
        }
        applyMode(isBidirectional);
        bidirectional = isBidirectional;
        updateThumbPosition();
    }

    /**
     * The centre line shows only in bidirectional mode without the alternate drawable.
     */
    private void applyMode(boolean isBidirectional) {
        if (isBidirectional) {
            seekBar.setMax(200);
        } else {
            seekBar.setMax(100);
        }
        centerLine.setVisibility(isBidirectional && !useDrawable ? VISIBLE : INVISIBLE);
    }

    public void setProgress(int progress) {
        setProgressInternal(progress, true);
    }

    /**
     * Writes both inner values so that at most one side leaves the centre. Signed 30 in
     * bidirectional mode sets primary 100 and secondary 130; -40 sets primary 60 and secondary
     * 100. The listener gets fromUser false, and only when fromTouch is true; then the thumb and
     * label move.
     */
    public void setProgressInternal(int progress, boolean fromTouch) {
        int middle = getMiddle();
        int absolute = progress + middle;
        if (absolute > middle) {
            if (seekBar.getProgress() == middle) {
                // step off the value first so setting it always counts as a change
                seekBar.setProgress(middle - 1);
            }
            seekBar.setProgress(middle);

            // The same step-off applies to the secondary value.
            if (seekBar.getSecondaryProgress() == absolute) {
                seekBar.setSecondaryProgress(absolute - 1);
            }
            seekBar.setSecondaryProgress(absolute);
        } else {

            if (seekBar.getProgress() == absolute) {
                seekBar.setProgress(absolute - 1);
            }
            seekBar.setProgress(absolute);

            if (seekBar.getSecondaryProgress() == middle) {
                seekBar.setSecondaryProgress(middle - 1);
            }
            seekBar.setSecondaryProgress(middle);
        }
        seekBar.invalidate();

        if (listener != null && fromTouch) {
            listener.onProgressChanged(this, progress, false);
        }
        updateThumbPosition();
    }

    /**
     * Claims every event, including those starting on children, so onTouchEvent alone handles
     * dragging.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    public void setUseSuperScroll(boolean useSuperScroll) {
        this.useSuperScroll = useSuperScroll;
    }

    /**
     * Changes the inner max directly; getMiddle and getMax follow it, but applyMode resets it to
     * 200 or 100.
     */
    public void setSeekBarMax(int max) {
        seekBar.setMax(max);
    }

    /**
     * Does nothing before inflation. It reapplies the mode for the centre line, then swaps in the
     * chosen progress drawable with the old drawable's bounds, since a freshly loaded drawable
     * starts with empty bounds.
     */
    public void setUseDrawable(boolean useDrawable) {
        if (seekBar == null) {
            return;
        }
        this.useDrawable = useDrawable;
        applyMode(bidirectional);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), useDrawable ? R.drawable.seekbar_new : R.drawable.seekbar_new_dot, null);
        if (seekBar.getProgressDrawable() == drawable) {
            return;
        }
        Rect bounds = seekBar.getProgressDrawable().getBounds();
        seekBar.setProgressDrawable(drawable);
        seekBar.getProgressDrawable().setBounds(bounds);
    }


    //拖动进度条相关回调
    public interface SeekBarListener {
        //拖动时回调
        void onTouchStart(BidirectionalSeekBar seekBar);

        void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser);

        //拖动结束回调
        void onTouchEnd(BidirectionalSeekBar seekBar);

        /**
         * Both default methods hand the decision to SeekBarPolicy, passing this listener.
         */
        default boolean allowSeek() {
            return app.ui2.SeekBarPolicy.allowSeek(this);
        }

        default boolean blockSeek() {
            return app.ui2.SeekBarPolicy.blockSeek(this);
        }
    }

    public void setSeekBarListener(SeekBarListener listener) {
        this.listener = listener;
    }

    public boolean isTouching() {
        return touching;
    }

    private SeekBarListener listener;

    public void setShowGlobalHint(boolean showGlobalHint) {
        this.showGlobalHint = showGlobalHint;
    }

}
