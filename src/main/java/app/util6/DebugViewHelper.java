/*
 * Adds a debug button to an activity's window and reads screen size. Both add methods inflate the
 * same layout and place it under the status bar at the top of the decor view. A click opens a
 * DebugDialog for that activity. They only do this when Flags.INTEGER_DEFAULT equals
 * Flags.INTEGER_TRUE. The screen-size methods query the default display through
 * MyApplication.appContext.
 */
package app.util6;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.dialog.DebugDialog;

import app.attribute.Flags;

public class DebugViewHelper {
    private static Context appContext;

    public static final DebugViewHelper INSTANCE = new DebugViewHelper();

    private DebugViewHelper() {

    }

    public static void addDebugButton(Activity activity){
        // The button is added only when these two flag values match; otherwise the call does
        // nothing.
        if (Flags.INTEGER_DEFAULT == Flags.INTEGER_TRUE){
            View rootView = activity.getWindow().getDecorView();
            // The decor view is expected to be a ViewGroup so the button can be added as a child
            // above the content.
            if (rootView instanceof ViewGroup){
                View debugButton = LayoutInflater.from(activity).inflate(R.layout.layout_debug_button, null);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                // The top margin equals the status bar height, so the button sits just below the
                // status bar.
                layoutParams.topMargin = app.util7.DensityUtil.getStatusBarHeight(activity);
                ((ViewGroup)rootView).addView(debugButton, layoutParams);
                debugButton.setOnClickListener(v -> {
                    new DebugDialog(activity).show();
                });
            }
        }
    }
    /**
     * Same as addDebugButton, but with the choice of aligning to the end edge instead of the
     * horizontal centre.
     */
    public static void addDebugButtonAligned(Activity activity,boolean debugBtnOnRight){
        if (Flags.INTEGER_DEFAULT == Flags.INTEGER_TRUE){
            View rootView = activity.getWindow().getDecorView();
            if (rootView instanceof ViewGroup){
                View debugButton = LayoutInflater.from(activity).inflate(R.layout.layout_debug_button, null);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if(debugBtnOnRight) {
                    layoutParams.gravity = Gravity.END;
                }else {
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                }
                layoutParams.topMargin = app.util7.DensityUtil.getStatusBarHeight(activity);
                ((ViewGroup)rootView).addView(debugButton, layoutParams);
                debugButton.setOnClickListener(v -> {
                    new DebugDialog(activity).show();
                });
            }
        }
    }
    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }
    /**
     * Returns a new DisplayMetrics filled from the default display each call, so the values follow
     * the current display state.
     */
    public static DisplayMetrics getDisplayMetrics() {
        WindowManager wm = (WindowManager) MyApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics;
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static void setContext(Context context) {
        appContext = context;
    }
}
