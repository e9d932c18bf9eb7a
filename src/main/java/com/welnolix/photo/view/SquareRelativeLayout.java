package com.welnolix.photo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Album cell root: a RelativeLayout whose height follows its width.
 */
public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec also serves as the height spec, so layout_height is ignored and the cell
        // stays square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
