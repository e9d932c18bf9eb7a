/*
 * All content is built in code: one centred vertical column holding the spinner, the message and a
 * cancel text that starts gone. Only the two-argument constructor exists, the one that layout
 * inflation calls.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * Loading overlay of the AI screens: a spinner, a message under it and a cancel button. It takes
 * the touches while shown.
 */
public class AigcProgressLoadingView extends FrameLayout {
    private final TextView messageView;
    private final TextView cancelView;

    public AigcProgressLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Because the overlay is clickable, it consumes the taps that reach it, so views beneath
        // it get none while it is visible.
        setClickable(true);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.addView(new ProgressBar(context));
        messageView = new TextView(context);
        column.addView(messageView);
        cancelView = new TextView(context);
        // This is the platform's own cancel string, so no app resource is needed.
        cancelView.setText(android.R.string.cancel);
        cancelView.setVisibility(GONE);
        column.addView(cancelView);
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setMessageRes(@StringRes int resId) {
        messageView.setText(resId);
    }

    /**
     * The cancel button shows once an action is set.
     */
    public void setCancelAction(Runnable action) {
        // Each call replaces the previous action, and nothing hides the button again once it is
        // shown.
        cancelView.setOnClickListener(v -> action.run());
        cancelView.setVisibility(VISIBLE);
    }
}
