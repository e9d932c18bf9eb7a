/*
 * Frame layout that measures each child with a height spec of 0, which is MeasureSpec UNSPECIFIED,
 * so children may take any height they ask for.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NoLimitVerticalView extends FrameLayout {
    public NoLimitVerticalView(Context context) {
        super(context);
    }

    public NoLimitVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Width and the used space still follow the parent; only the height limit is dropped.
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, 0, heightUsed);
    }
}
