package com.prilaren.feedback.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from how much of the root view the window still
 * shows: a loss of more than a quarter of its height counts as an open keyboard.
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The listener stays registered for the view's lifetime; shown starts false, so an already
     * open keyboard is reported on the first layout.
     */
    private final View rootView;
    private final KeyboardListener listener;
    private boolean shown;

    public KeyboardWatcher(View rootView, KeyboardListener listener) {
        this.rootView = rootView;
        this.listener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = rootView.getRootView().getHeight();
        // A 2000 px root whose visible frame ends at 1200 gives 800, above the 500 threshold, so
        // the keyboard counts as open.
        int keyboardHeight = height - visible.bottom;
        // Only changes are reported; the many layouts while the keyboard stays put send nothing.
        if (!shown && keyboardHeight > height / 4) {
            shown = true;
            listener.onKeyboardShown(keyboardHeight);
        } else if (shown && keyboardHeight <= height / 4) {
            shown = false;
            listener.onKeyboardHidden();
        }
    }

    public interface KeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden();
    }
}
