/*
 * Keeps one reusable Toast on a singleton, so repeated messages replace the text of the same toast
 * instead of stacking new ones. setContext must run before the first showText, because the toast
 * is built from the stored context on first use.
 */
package app.util6;

import android.content.Context;
import android.widget.Toast;

import toast.ToastMaker;

public class ToastHolder {
    private Toast toast;
    private static Context appContext;
    private ToastHolder(){}
    public static final ToastHolder instance=new ToastHolder();

    public static Toast createToast() {
        return ToastMaker.makeText(appContext, "", Toast.LENGTH_SHORT);
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public Toast getToast() {
        if (toast == null) {
            toast = createToast();
        }
        return toast;
    }
    public void showText(CharSequence text){
        // Posted to the main thread because the Toast must be created and shown there; any
        // exception, such as one from a missing context, is swallowed.
        ThreadUtil.runOnMain(() -> {
            try {
                getToast().setText(text);
                getToast().show();
            } catch (Exception ignored) {
            }
        });
    }
}
