package com.prilaren.jalrodex.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner over the survey while the answers are sent; it takes the touches meanwhile.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
        // Clickable, so taps on the spinner's area stop here instead of reaching the survey below.
        setClickable(true);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts hidden; show and hide only switch visibility.
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
