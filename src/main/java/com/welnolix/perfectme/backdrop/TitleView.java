/*
 * Row of title children with an underline indicator that slides between them as pages scroll. The
 * indicator is added as one extra child and is kept last, so that the other child indices line up
 * with page positions. It is moved only by translationX from its bottom-start anchor. When a
 * scroll comes to rest on a page, that page's title child is marked selected.
 */
package com.welnolix.perfectme.backdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.welnolix.perfectme.view.UnderlineView;

import app.util7.DensityUtil;

public class TitleView extends ConstraintLayout {


    private int selectedIndex = -1;

    private UnderlineView indicator;

    public TitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initIndicator();
    }

    private void initIndicator() {
        indicator = new UnderlineView(getContext());
        indicator.setSelected(true);
        Constraints.LayoutParams lp =
                new Constraints.LayoutParams(DensityUtil.dpToPx(23.33f), DensityUtil.dpToPx(2.67f));
        // Anchors the indicator at the bottom-start of this layout, so its horizontal place comes
        // entirely from translationX.
        lp.bottomToBottom = getId();
        lp.startToStart = getId();
        addView(indicator, lp);
    }

    public void onPageScrolled(int position, float offset) {
        if (position < 0 || position >= getChildCount() - 1) {
            // 此时左右页面位置为null,忽略
            return;
        }
        View indicator = getChildAt(getChildCount() - 1);
        // bringChildToFront moves the indicator to the end of the child list, which shifts any
        // titles added after it back to indices that match page positions.
        if (indicator != this.indicator) {
            bringChildToFront(this.indicator);
        }
        // The indicator's centre moves between the centres of child position and child position+1.
        // Centres at 50 and 150 with offset 0.4 give 90, and then half the indicator width is
        // subtracted.
        float indicatorX = computeIndicatorX(position, offset);
        this.indicator.setTranslationX(indicatorX);

        float tmp = Math.abs(offset);
        // An offset this close to zero means the pager is resting on position, and only then is
        // the selection updated.
        if (tmp < 0.0005) {
            updateSelection(position);
        }
    }

    private void updateSelection(int selectionIndex) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != indicator) {
                child.setSelected(selectionIndex == i);
            }
        }
    }

    private float computeIndicatorX(int position, float offset) {
        float startX = getChildAt(position).getX() +
                getChildAt(position).getWidth() / 2f;
        float endX = getChildAt(position + 1).getX() +
                getChildAt(position + 1).getWidth() / 2f;
        return startX + (endX - startX) * offset -
                indicator.getWidth() / 2f;
    }
}
