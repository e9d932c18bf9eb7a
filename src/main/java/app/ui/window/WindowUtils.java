/*
 * Writes the given display-cutout mode into the window layout parameters; the field exists from
 * API 28.
 */
package app.ui.window;

import android.view.WindowManager;

public abstract class WindowUtils {
    public static void setCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }
}
