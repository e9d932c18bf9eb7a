/*
 * Shows messages through one static Toast that every call reuses, so a new message replaces the
 * text of the one showing. setContext or init must run first, because the toast is built from that
 * context inside the first message shown. Each show method moves to the main thread through
 * ThreadUtil.runOnMain and prints any failure instead of throwing it, and the remaining methods
 * call these under other names.
 */
package app.util6;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import toast.ToastMaker;
import app.util7.DensityUtil;

public abstract class ToastUtil {
    private static Context appContext;
    private static Toast toast;

    /** For callers that reach the static calls through an instance. */
    public static final ToastUtil instance = new ToastUtil() {
    };

    public static Toast createToast() {
        return ToastMaker.makeText(appContext, "", Toast.LENGTH_SHORT);
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void showRes(int res) {
        showResDuration(res, Toast.LENGTH_SHORT);
    }

    public static void showResDuration(final int res, final int duration) {
        ThreadUtil.runOnMain(new Runnable() { 
            
            
            @Override
            public void run() {
                try {
                    if (toast == null) {
                        toast = createToast();
                    }
                    // The duration is set on every call because the toast is shared, so a long
                    // message does not leave later short ones long.
                    toast.setDuration(duration);
                    // setText(int) looks up a string resource id; an unknown id throws, and the
                    // catch below prints it.
                    toast.setText(res);
                    toast.show();
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    public static void showText(CharSequence text) {
        showTextDuration(text, Toast.LENGTH_SHORT);
    }

    public static void dismiss(CharSequence text) {
    }

    public static void showTextDuration(final CharSequence text, final int duration) {
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    if (toast == null) {
                        toast = createToast();
                    }
                    toast.setDuration(duration);
                    toast.setText(text);
                    toast.show();

                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    public static void showTextCentered(final CharSequence text) {
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    if (toast == null) {
                        toast = createToast();
                    }
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setText(text);
                    // The gravity stays on the shared toast, so later messages from the other
                    // methods also appear at the bottom, raised by a fifth of the screen height,
                    // e.g. 400 px on a 2000 px screen.
                    toast.setGravity(Gravity.BOTTOM, 0, DensityUtil.getScreenHeight() / 5);
                    toast.show();
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    // The same toasts under the other names the callers use.

    public static void init(Context context) {
        setContext(context);
    }

    public static void show(int res) {
        showRes(res);
    }

    public static void show(CharSequence text) {
        showText(text);
    }

    public static void showResToast(int res) {
        showRes(res);
    }

    public static void showToast(CharSequence text) {
        showText(text);
    }
}
