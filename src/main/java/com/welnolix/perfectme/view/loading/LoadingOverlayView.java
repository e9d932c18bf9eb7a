/*
 * A full-size overlay that shows a centered ProgressBar. While it is visible, being clickable
 * makes it consume touches meant for the views under it.
 */
package com.welnolix.perfectme.view.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

/**
 * A spinner laid over content while something loads; it takes the touches while shown and starts
 * hidden.
 */
public class LoadingOverlayView extends FrameLayout {

    public LoadingOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public boolean isShowing() {
        // Reflects only this view's own visibility, not whether a parent is shown.
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
