/*
 * Full-screen opaque white cover whose centred text and exit action are supplied on each call to
 * show.
 */
package com.prilaren.jalrodex.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Covers the survey after submitting with the text to show then; a tap leaves.
 */
public class ResultView extends FrameLayout {

    private final TextView textView;

    public ResultView(Context context) {
        super(context);
        setBackgroundColor(0xFFFFFFFF);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void show(String text, ExitListener listener) {
        textView.setText(text);
        // Each show call replaces the previous click listener, so only the latest ExitListener
        // runs; with a null listener, taps do nothing.
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onExit();
            }
        });
        setVisibility(VISIBLE);
    }

    public interface ExitListener {
        void onExit();
    }
}
