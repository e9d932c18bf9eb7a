/*
 * Turns a horizontal LinearLayout into a pager with one page per screen width. The pager moves
 * pages by giving every child the same translationX instead of scrolling, so page i is on screen
 * when that value is -width*i. A drag is first tracked in onInterceptTouchEvent until it passes
 * the paging slop in a single locked direction, and onTouchEvent then moves the children. When the
 * finger lifts, an offset beyond 150dp animates to the neighbouring page and a smaller one springs
 * back. curTranX is the drag offset from the current page and totalTranX is the absolute
 * translation, and every move keeps totalTranX equal to the page position plus curTranX.
 */
package com.welnolix.video.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.util7.DensityUtil;

public class ScrollViewPager extends LinearLayout {
    /**
     * Only told after a page change: an animated move calls it only when the page really differs,
     * but a move without animation always calls it.
     */
    private OnPageChangedListener onPageChangedListener;
    // 0: direction not decided yet, 1: moving left, 2: moving right
    private int canScroll = 0;
    /**
     * X of the last accepted move. Intercept updates it only once a move passes canScrollH, so
     * small moves build up from the down point until they pass the slop.
     */
    private float lastX;
    private float curTranX;
    private float totalTranX;
    private int mTouchSlop;
    /**
     * Set once a drag is accepted. After that every MOVE is intercepted from the children and only
     * moves in this direction are applied.
     */
    private boolean isBeingTransLeft;
    private boolean isBeingTransRight;
    /**
     * How far the finger must drag from the current page to change pages, in pixels converted from
     * 150dp.
     */
    private int scrollRange;
    private int curItem;
    private ValueAnimator tranAnimator;

    public ScrollViewPager(Context context) {
        this(context, null);
    }

    public ScrollViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration conf = ViewConfiguration.get(context);
        mTouchSlop = conf.getScaledPagingTouchSlop();
        scrollRange = DensityUtil.dpToPx(150.0F);
    }

    /**
     * Rejects a move shorter than the slop, a move against the locked direction, and a move that
     * would pull the first page right or the last page left past its rest position. Example:
     * curItem 0, curTranX 0, x +20 gives 0+20 > 0, so it returns false.
     */
    private boolean canScrollH(float x) {
        if (Math.abs(x) < mTouchSlop || canScroll == 0) {
            return false;
        }
        if ((x < 0 && canScroll != 1) || (x > 0 && canScroll != 2)) {
            return false;
        }
        if (x > 0 && curItem == 0 && curTranX + x > 0) {
            return false;
        } else
            //noinspection RedundantIfStatement
            if (x <= 0 && curItem == getChildCount() - 1 && curTranX + x < 0) {
                return false;
            }
        return true;
    }

    private void clearDataWhenUp() {
        lastX = 0;
        isBeingTransRight = false;
        isBeingTransLeft = false;
        canScroll = 0;
    }

    /**
     * Page positions depend on the current width, so they must be worked out again whenever the
     * size changes.
     */
    private float getItemTranX(int item) {
        return -getItemW() * item;
    }

    private int getItemW() {
        return getWidth();
    }

    /**
     * Reads the translation the children really have, so an animation can start from wherever a
     * drag or an earlier animation left them.
     */
    private float getNowTranXByView() {
        if (getChildCount() != 0) {
            return getChildAt(0).getTranslationX();
        }
        return 0;
    }

    /**
     * A full page width takes 300ms, scaled linearly. Example: width 1080 and distance 540 give
     * 150ms.
     */
    private long getTransAnimDuration(float dis) {
        int itemW = getItemW();
        return (long) (Math.abs(dis) / itemW * 300);
    }

    private void resetOriItem() {
        tranToItemWithAnim(curItem);
    }

    /**
     * The target is clamped to a valid page, so setCurItem(-3) lands on page 0.
     */
    private void tranToItemWithAnim(int newItem) {
        newItem = Math.max(0, Math.min(newItem, getChildCount() - 1));
        float from = getNowTranXByView();
        final int finalNewItem = newItem;
        float to = getItemTranX(newItem);
        tranAnimator = ValueAnimator.ofFloat(from,
                to).setDuration(getTransAnimDuration(to - from));
        tranAnimator.setInterpolator(new LinearInterpolator());
        tranAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame keeps curTranX relative to the old page until the end listener moves
                // curItem.
                totalTranX = (float) animation.getAnimatedValue();
                curTranX = totalTranX - getItemTranX(curItem);
                transAllChildView();
            }
        });
        tranAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // This compares with the old curItem before it is replaced, so the listener is not
                // called when springing back to the same page.
                if (curItem != finalNewItem && onPageChangedListener != null) {
                    onPageChangedListener.onPageSelected(finalNewItem);
                }
                curItem = finalNewItem;
                curTranX = 0;
                totalTranX = to;
                clearDataWhenUp();
            }
        });
        tranAnimator.start();
    }

    /**
     * Calls the listener even when newItem equals curItem, which happens on every size change.
     */
    private void tranToItemWithoutAnim(int newItem) {
        totalTranX = getItemTranX(newItem);
        transAllChildView();
        curItem = newItem;
        curTranX = 0;
        if (onPageChangedListener != null) {
            onPageChangedListener.onPageSelected(newItem);
        }
    }

    private void transAllChildView() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(totalTranX);
        }
    }

    /**
     * Offsets past the first or last page are clamped to 0, then any offset is clamped to one page
     * width. Example: width 1000, curItem 1, curTranX -900 and dx -200 give -1100, clamped to
     * -1000, so totalTranX is -2000.
     */
    private void updateCurTranX(float dx) {
        curTranX += dx;
        if (dx > 0) {
            if (curItem == 0) {
                curTranX = Math.min(0, curTranX);
            }
        } else {
            if (curItem == getChildCount() - 1) {
                curTranX = Math.max(0, curTranX);
            }
        }
        curTranX = Math.min(getItemW(), Math.max(-getItemW(), curTranX));
        totalTranX = getItemTranX(curItem) + curTranX;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                clearDataWhenUp();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Passing 0 instead of widthUsed measures each child against the full parent width,
        // ignoring earlier siblings, so each child can take a whole page.
        super.measureChildWithMargins(child, parentWidthMeasureSpec, 0, parentHeightMeasureSpec, heightUsed);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE &&
                (isBeingTransLeft || isBeingTransRight)) {
            return true;
        }
        if (super.onInterceptTouchEvent(ev)) {
            return true;
        }
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = x - this.lastX;
                if (Math.abs(dx) > 0) {
                    if (canScroll == 0) {
                        canScroll = dx < 0 ? 1 : 2;
                    }
                    if (canScrollH(dx)) {
                        lastX = x;
                        isBeingTransLeft = dx < 0;
                        isBeingTransRight = dx > 0;
                        // Not taken on this event; the flags just set make the next MOVE get
                        // intercepted.
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                clearDataWhenUp();
                break;
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        tranToItemWithoutAnim(curItem);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = x - this.lastX;
                // Sets the direction lock for touches that reach here directly because no child
                // took the DOWN event.
                if (Math.abs(dx) > 0 && canScroll == 0) {
                    canScroll = dx < 0 ? 1 : 2;
                }
                if (isBeingTransRight) {
                    if (dx > 0) {
                        updateCurTranX(dx);
                        transAllChildView();
                        lastX = x;
                    }
                    // A move against the locked direction is used up without moving anything and
                    // without updating lastX, so the drag only changes again once the finger
                    // passes its last recorded point.
                    return true;
                }
                if (isBeingTransLeft) {
                    if (dx < 0) {
                        updateCurTranX(dx);
                        transAllChildView();
                        lastX = x;
                    }
                    return true;
                }
                if (!canScrollH(dx)) {
                    break;
                }
                isBeingTransLeft = dx < 0;
                isBeingTransRight = dx > 0;
                updateCurTranX(dx);
                transAllChildView();
                lastX = x;
                return true;
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                // Returning true on DOWN is what makes the view receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (Math.abs(curTranX) > 0) {
                    // A positive offset means the pages were pulled right, which shows the
                    // previous page. Example: with scrollRange 450px, an offset of 500 goes to
                    // curItem-1 and 300 springs back.
                    if (curTranX > scrollRange) {
                        tranToItemWithAnim(curItem - 1);
                    } else if (curTranX < -scrollRange) {
                        tranToItemWithAnim(curItem + 1);
                    } else {
                        resetOriItem();
                    }
                } else {
                    clearDataWhenUp();
                }
                break;
        }
        return false;
    }

    /**
     * Animates by default.
     */
    public void setCurItem(int newItem) {
        setCurItem(newItem, true);
    }

    public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
        this.onPageChangedListener = onPageChangedListener;
    }

    public void setCurItem(int newItem, boolean anim) {
        if (anim) {
            tranToItemWithAnim(newItem);
        } else {
            tranToItemWithoutAnim(newItem);
        }
    }

    public interface OnPageChangedListener {
        void onPageSelected(int position);
    }
}
