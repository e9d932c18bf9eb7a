/*
 * A main-thread Handler carries every toast, so callers on worker threads can show one. The
 * context set by setContext is read when the posted code runs, not when show is called.
 */
package com.welnolix.perfectme.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows short toasts from any thread; setContext must run first (MyApplication.initApp).
 */
public class ToastHelper {

    public static final ToastHelper instance = new ToastHelper();

    public static final ToastHelper INSTANCE = instance;

    private static Context context;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void setContext(Context c) {
        context = c;
    }

    public void showText(CharSequence text) {
        handler.post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    public void showTextRes(int res) {
        // The text is looked up on the calling thread before posting, so the context must already
        // be set when this runs.
        showText(context.getText(res));
    }

    public static void show(CharSequence text) {
        instance.showText(text);
    }

    public static void showToast(CharSequence text) {
        instance.showText(text);
    }

    /** The same short toast, shown near the top of the screen. */
    public static void showTopToast(CharSequence text) {
        instance.handler.post(() -> {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            // The toast sits 200 px below the top edge, centred horizontally.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
            toast.show();
        });
    }
}
