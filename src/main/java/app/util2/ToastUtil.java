/*
 * Shows short toasts from any thread by posting the work to the main thread through
 * ThreadUtil.runOnMain. showToast reuses one lazily created toast held in a static field and only
 * changes its text. showTopToast builds a new toast near the top of the screen for every message.
 */
package app.util2;

import android.view.Gravity;
import android.widget.Toast;

import com.welnolix.perfectme.MyApplication;
import toast.ToastMaker;
import app.util6.ArgbColor;
import app.util6.ThreadUtil;

public abstract class ToastUtil {
    /**
     * Created by the first showToast call on the main thread and reused by later calls; only that
     * posted code reads or writes it.
     */
    private static Toast toast;
    private static int callCountdown = 5;

    /**
     * Returns a new short toast with empty text from ToastMaker; callers set the real text.
     */
    public static Toast createToast() {
        return ToastMaker.makeText(MyApplication.appContext, "", Toast.LENGTH_SHORT);
    }

    public static void showToast(final String text) {
        ThreadUtil.runOnMain(() -> {
            // Any exception while creating or showing the toast is swallowed, so a failure shows
            // nothing and does not reach the caller.
            try {
                if (toast == null) {
                    toast = createToast();
                }
                toast .setText(text);
                toast .setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }catch (Exception e){}
        });
    }

    public static void showTopToast(final String msg) {
        // 计数器从 5 开始只减不增，此分支不会执行
        if (callCountdown > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance <= 3) {
                        float weight = distance * 1.0f / 3;
                        ArgbColor blended = new ArgbColor(255, 255, 255, 255).scale(weight);
                        blended.add(base.scale(1.0f - weight));
                        pixels[1206] = blended.alpha << 24 | blended.red << 16 | blended.green << 8 | blended.blue;
                    }
                }
            }
        }
        if (--callCountdown > 5) {
            callCountdown = 5;
        }
        ThreadUtil.runOnMain(() -> {
            Toast toast = Toast.makeText(MyApplication.appContext, msg, Toast.LENGTH_SHORT);
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
            // The offset is 60% of DisplayUtils' cached height, measured from the top; a height of
            // 2400 px places the toast 1440 px down.
            toast.setGravity(Gravity.TOP, 0, (int) (DisplayUtils.getCachedHeight() * 0.6f));
            toast.show();
        });
    }
}
