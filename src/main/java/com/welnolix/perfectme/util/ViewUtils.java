package com.welnolix.perfectme.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util6.RecyclerViewUtils;

/**
 * Small view helpers of the screens.
 */
public class ViewUtils {

    public static void setVisible(View view, boolean visible) {
        // GONE, not INVISIBLE, so a hidden view gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Clips the view to its bounds with rounded corners of the given radius in pixels. */
    public static void setRoundOutline(View view, int radius) {
        RecyclerViewUtils.setRoundedOutline(view, radius);
    }

    /** False once the view's activity is finishing or destroyed. */
    public static boolean isViewAlive(View view) {
        return RecyclerViewUtils.isActivityAlive(view);
    }

    /**
     * Gives all the text views the width of the widest, measured from their current text, so
     * they line up.
     */
    public static void matchMaxWidth(TextView... views) {
        // With no views passed, nothing is changed.
        int max = 0;
        for (TextView view : views) {
            // The text is measured on one line and the horizontal padding is added: 101.2 px of
            // text plus 2 × 8 px padding gives 102 + 16 = 118.
            max = Math.max(max, (int) Math.ceil(view.getPaint().measureText(view.getText().toString()))
                    + view.getPaddingLeft() + view.getPaddingRight());
        }
        for (TextView view : views) {
            // The views need layout params already, which means they are attached to a parent;
            // otherwise this throws.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = max;
            view.setLayoutParams(lp);
        }
    }
}
