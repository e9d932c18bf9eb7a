/*
 * Dialog base class that configures its window for full-screen display at construction: the
 * fullscreen flag, zero decor padding, a transparent background, short-edge cutout layout on
 * Android P and later, and immersive-sticky system UI flags. show and dismiss do nothing when the
 * dialog is already in the target state or its Activity is finishing or destroyed. Any Throwable
 * from either call is logged rather than propagated.
 */
package app.ui.window;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class FullScreenDialog extends Dialog {
    protected boolean fullscreen;
    private Context context;

    /**
     * setupWindow runs from this constructor, so a subclass override executes before the
     * subclass's own fields are initialised.
     */
    public FullScreenDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.fullscreen = true;
        this.context = context;
        setupWindow();
    }

    protected void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.getDecorView().setBackgroundColor(0);
            // The cutout mode field and its constant exist only from API level 28, hence the
            // version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                WindowUtils.setCutoutMode(layoutParams
                        , WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                window.setAttributes(layoutParams);
            }
            // When fullscreen is true the navigation bar is also hidden. When it is false, layout
            // still extends under the bars but the navigation bar stays visible.
            window
                    .getDecorView()
                    .setSystemUiVisibility(fullscreen
                            ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void dismiss() {
        // Any Throwable from the checks or from super.dismiss is logged and swallowed.
        try {
            if (isShowing()) {
                // Returns without dismissing when the host Activity is finishing or destroyed. A
                // context that is not an Activity goes straight to super.dismiss.
                if (context instanceof Activity && (((Activity) context).isDestroyed() || ((Activity) context).isFinishing())) {
                    return;
                } else {
                    super.dismiss();
                }
            }
        } catch (Throwable throwable) {
            Log.e("出错了", "show: "+throwable );
        }

    }

    @Override
    public void show() {
        try {
            if (!isShowing()) {
                if (context instanceof Activity && (((Activity) context).isDestroyed() || ((Activity) context).isFinishing())) {
                    return;
                } else {
                    super.show();
                }
            }
        } catch (Throwable throwable) {
            Log.e("出错了", "show: "+throwable );
        }
    }
}
