/*
 * Keeps one process-wide overlay TextView. attach adds it to the WindowManager once, updateDisplay
 * rewrites its text, and detach removes it so that a later attach can build a fresh one. Calls
 * made before attach or after detach change nothing.
 */
package com.prilaren.googleanalysis.debug.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The debug float window FloatViewService shows over other apps: one text line that each "display"
 * broadcast replaces.
 */
public class FloatWindowManager {
    private static final FloatWindowManager INSTANCE = new FloatWindowManager();
    private WindowManager windowManager;
    private TextView textView;

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    /**
     * The null check makes repeated attach calls do nothing instead of adding a second overlay
     * view.
     */
    public void attach(Context context) {
        if (textView != null) {
            return;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0x99000000);
        // The overlay window type needs the app's draw-over-other-apps permission, and the
        // not-focusable and not-touchable flags let key and touch input pass to whatever lies
        // underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager.addView(textView, params);
    }

    public void updateDisplay(String display) {
        if (textView != null) {
            textView.setText(display);
        }
    }

    public void detach() {
        if (textView != null) {
            windowManager.removeView(textView);
            // Clearing the field is what lets attach run again and makes updateDisplay do nothing
            // in the meantime.
            textView = null;
        }
    }
}
