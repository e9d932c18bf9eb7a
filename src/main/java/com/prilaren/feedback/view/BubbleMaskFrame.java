package com.prilaren.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The chat bubble around an image message; setRatio sizes the bubble for an image of that
 * width/height ratio, at most maxSize on its longer side.
 */
public class BubbleMaskFrame extends FrameLayout {

    public int bubbleWidth;
    public int bubbleHeight;
    private final int maxSize;

    public BubbleMaskFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 150 dp in pixels, e.g. 300 at density 2.
        maxSize = (int) (150 * context.getResources().getDisplayMetrics().density);
    }

    public void setRatio(double ratio) {
        // Zero or negative ratios size the bubble as a square.
        if (ratio <= 0) {
            ratio = 1;
        }
        // With maxSize 300, ratio 1.5 gives 300 x 200 and ratio 0.5 gives 150 x 300.
        if (ratio >= 1) {
            bubbleWidth = maxSize;
            bubbleHeight = (int) (maxSize / ratio);
        } else {
            bubbleHeight = maxSize;
            bubbleWidth = (int) (maxSize * ratio);
        }
        requestLayout();
    }
}
