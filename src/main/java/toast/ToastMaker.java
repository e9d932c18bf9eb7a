package toast;

import android.content.Context;
import android.widget.Toast;

/** Builds the app's toasts (the one shared Toast that ToastUtil reuses). */
public abstract class ToastMaker {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
