/*
 * Base Dialog that sets its window up for full-screen, edge-to-edge display and guards show and
 * dismiss. The constructor applies the window flags right away. show and dismiss skip a call that
 * would repeat the current state or act on an Activity that is destroyed or finishing. Both catch
 * any Throwable and log it instead. Subclasses use getText and getFormattedText to read string
 * resources.
 */
package com.welnolix.perfectme.dialog.question;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

public class FullScreenDialog extends Dialog {

    /**
     * Chooses which set of system UI flags applyWindowFlags uses. The constructor has already
     * called applyWindowFlags, so changing this field later only takes effect if applyWindowFlags
     * runs again.
     */
    protected boolean immersive = true;

    public FullScreenDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        applyWindowFlags();
    }

    /**
     * Used by show and dismiss to check the Activity's lifecycle. A context that is not an
     * Activity skips that check.
     */
    private Context context;

    protected void applyWindowFlags() {
        Window window = getWindow();
        if (window != null) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );

            // Zero padding and a transparent decor background let the content fill the whole
            // window.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            // Cutout mode exists from Android P (API 28) on; short-edges mode lets content extend
            // into the display cutout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }

            // Both branches set immersive sticky and full-screen layout; only immersive=true also
            // hides the navigation bar.
            window.getDecorView().setSystemUiVisibility(immersive
                    ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
    }

    @Override
    public void dismiss() {
        // Returns without doing anything if the dialog is not showing or the Activity is destroyed
        // or finishing, when removing the window could fail.
        try {
            if (!isShowing()) {
                return;
            }
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
            }

            super.dismiss();
        } catch (Throwable e) {
            Log.e("出错了", "show: " + e);
        }
    }

    @Override
    public void show() {
        try {
            // Calling show twice has no effect, and neither does calling it while the Activity is
            // going away.
            if (isShowing()) {
                return;
            }
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
            }

            super.show();
        } catch (Throwable e) {
            Log.e("出错了", "show: " + e);
        }
    }

    protected String getText(@StringRes int strRes) {
        return getContext().getString(strRes);
    }

    /**
     * Hands formatArgs to Context.getString, which puts them into the resource's format
     * specifiers.
     */
    protected String getFormattedText(@StringRes int strRes, Object... formatArgs) {
        return getContext().getString(strRes, formatArgs);
    }
}
