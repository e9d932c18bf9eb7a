/*
 * Row of text tabs in a FrameLayout, with a translucent indicator bar behind them and a sliding
 * thumb marking the selected tab. Positions are computed from fixed dp sizes: each tab is tabWidth
 * wide, with half a gap on each side. A touch release picks the label whose centre is nearest the
 * finger and animates the thumb there. selectIndex and label alpha change only when the 200 ms
 * animation ends, and touches are ignored while it runs. setItems rebuilds the labels and places
 * the thumb without animation.
 */
package com.welnolix.perfectme.camera.view;

import app.util2.ViewGeometry;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import com.welnolix.perfectme.R;

import app.util7.DensityUtil;

public class CameraTabSlideView extends FrameLayout {

    private int tabWidth;
    private int tabGap;
    private int thumbWidth;
    private List<String> items;
    private List<TextView> labelViews;
    private View indicatorView;
    private View thumbView;
    private int selectIndex;
    private boolean animating;
    private int backgroundRes;
    private int labelColor;

    public CameraTabSlideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Left edge of a tab: each earlier tab adds tabWidth, and each tab up to this one adds half a
     * gap. In dp this gives 15 for tab 0, 80 for tab 1 and 145 for tab 2.
     */
    private int tabStart(int tabIndex) {
        return tabWidth * tabIndex + (tabGap/2) * (tabIndex + 1);
    }

    /**
     * Centres the 80 dp thumb on the 50 dp tab, so the thumb overhangs 15 dp on each side: tab 0
     * gives 15 + 25 - 40 = 0, and tab 1 gives 65.
     */
    private int thumbLeftFor(int tabIndex) {
        return tabStart(tabIndex) + tabWidth/2 - thumbWidth/2;
    }

    /**
     * Each label is tabGap tall, the same height as the indicator and the thumb, and is added to
     * labelViews so touch lookup and alpha updates can find it.
     */
    private TextView createLabel(int tabIndex) {
        TextView label = new TextView(getContext());
        label.setTextColor(labelColor);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(12);
        labelViews.add(label);
        LayoutParams lp = new LayoutParams(tabWidth, tabGap);
        lp.leftMargin = tabStart(tabIndex);
        addView(label, lp);
        return label;
    }

    /**
     * Releases outside the view, as judged by ViewGeometry.isOutside, are ignored. Because the
     * comparison uses >=, a tie keeps the lower index, and an empty label list resolves to tab 0.
     */
    private void selectNearestTab(MotionEvent e) {
        final float x = e.getX();
        if (ViewGeometry.isOutside(this, x, e.getY())) {
            return;
        }
        int tabIndex = 0;
        int mindx = Integer.MAX_VALUE;
        for (int i = 0; i < labelViews.size(); i++) {
            View v = labelViews.get(i);
            int dx = (int) Math.abs(x - (v.getLeft() + v.getWidth() / 2f));
            if (dx >= mindx) {
                continue;
            }
            mindx = dx;
            tabIndex = i;
        }
        animateTo(selectIndex, tabIndex);
    }

    /**
     * The lists must exist before setUseWhiteMode, which loops over labelViews. That call runs
     * before either view exists, which is why it null-checks them. The indicator starts 0 wide
     * until updateLabels sizes it, and the thumb is added after it so it draws on top.
     */
    private void init() {
        items = new ArrayList<>();
        labelViews = new ArrayList<>();
        tabWidth = DensityUtil.dp(50);
        tabGap = DensityUtil.dp(30);
        thumbWidth = DensityUtil.dp(80);
        setUseWhiteMode(false);

        indicatorView = new View(getContext());
        indicatorView.setAlpha(0.7f);
        indicatorView.setBackgroundResource(backgroundRes);
        addView(indicatorView, 0, tabGap);

        thumbView = new View(getContext());
        thumbView.setBackgroundResource(backgroundRes);
        addView(thumbView, thumbWidth, tabGap);
    }

    /**
     * Returns without any change when from equals to. Each frame moves the thumb's leftMargin
     * between the two thumb positions, and selectIndex takes the new value only in onAnimationEnd.
     */
    private void animateTo(int from, int to) {
        if (from == to) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(thumbLeftFor(from), thumbLeftFor(to));
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(va -> {
            LayoutParams lp = (LayoutParams) thumbView.getLayoutParams();
            lp.leftMargin = (int) va.getAnimatedValue();
            thumbView.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                selectIndex = to;
                updateLabelAlpha();
            }
        });
        animator.start();
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Returning true keeps this view receiving the gesture, so ACTION_UP arrives. While animating
     * it returns false and the gesture is not taken.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (animating) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectNearestTab(e);
                break;
        }
        return true;
    }

    /**
     * Trims extra labels from the end, reuses the rest and creates any missing ones. The indicator
     * then spans every tab plus half a gap at both ends: 3 tabs give 3*50 + 15*4 = 210 dp.
     */
    private void updateLabels() {
        while (labelViews.size() > items.size()) {
            TextView v = labelViews.remove(labelViews.size() - 1);
            removeView(v);
        }
        for (int i = 0; i < items.size(); i++) {
            String text = items.get(i);
            TextView v;
            if (i < labelViews.size()) {
                v = labelViews.get(i);
            } else {
                v = createLabel(i);
            }
            v.setText(text);
        }
        indicatorView.getLayoutParams().width = tabWidth * labelViews.size() + (tabGap/2) * (labelViews.size() + 1);
        indicatorView.requestLayout();
    }

    private void updateLabelAlpha() {
        for (int i = 0; i < labelViews.size(); i++) {
            TextView v = labelViews.get(i);
            v.setAlpha(selectIndex == i ? 1f : 0.6f);
        }
    }

    /**
     * Places the thumb at once, without animation, for the current selectIndex.
     */
    private void updateThumbPosition() {
        LayoutParams thumbLp = (LayoutParams) thumbView.getLayoutParams();
        thumbLp.leftMargin = thumbLeftFor(selectIndex);
        thumbView.requestLayout();
    }

    public void setSelectCallback(SelectCallback callback) {
    }

    /**
     * selectIndex is kept as it was, so the labels and thumb are laid out for the old index
     * against the new items.
     */
    public void setItems(List<String> items) {
        this.items = items;
        updateLabels();
        updateLabelAlpha();
        updateThumbPosition();
        requestLayout();
    }

    /**
     * Animated, and with no range check: an index past the last tab still moves the thumb by the
     * same formula.
     */
    public void setSelectIndex(int index) {
        animateTo(selectIndex, index);
    }

    /**
     * Updates views that already exist. Labels made later pick up labelColor in createLabel, and
     * views made later take backgroundRes in init.
     */
    public void setUseWhiteMode(boolean use) {
        backgroundRes = use ? R.drawable.shape_camera_tab_view_thumb_white : R.drawable.shape_camera_tab_view_thumb_black;
        labelColor = use ? 0xff443f42 : 0xffffffff;
        if (indicatorView != null) {
            indicatorView.setBackgroundResource(backgroundRes);
        }
        if (thumbView != null) {
            thumbView.setBackgroundResource(backgroundRes);
        }
        for (TextView v : labelViews) {
            v.setTextColor(labelColor);
        }
    }

    public interface SelectCallback {
    }
}
