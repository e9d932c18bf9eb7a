/*
 * Wraps Dialog so that show and dismiss do nothing when the dialog is already in the target state
 * or when its Activity context is finishing or destroyed. Anything either call throws is logged
 * and swallowed rather than rethrown.
 */
package com.prilaren.galsator.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import androidx.annotation.StyleRes;

public class SafeDialog extends Dialog {

    /**
     * Kept so the Activity state can be checked before each show or dismiss; a context that is not
     * an Activity skips that check.
     */
    private Context context;

    public SafeDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }


    @Override
    public void dismiss() {
        try {
            if (!isShowing()) return;
            if (context instanceof Activity) {
                Activity a = (Activity) context;
                if (a.isDestroyed() || a.isFinishing()) {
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
            if (isShowing()) return;
            if (context instanceof Activity) {
                Activity a = (Activity) context;
                if (a.isDestroyed() || a.isFinishing()) {
                    return;
                }
            }

            super.show();

        } catch (Throwable e) {
            Log.e("出错了", "show: " + e);
        }
    }
}
