/*
 * Base for dialogs that bracket each showing for a ScreenCompatActivity host: cancelCompat runs
 * before super.show() and resetResources after super.dismiss(). Other contexts skip both calls.
 * getContentContainer exposes BaseDialog's container as the parent that subclasses inflate
 * against.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.view.ViewGroup;

import com.welnolix.video.activity.ScreenCompatActivity;

import app.dialog.BaseDialog;

public abstract class ScreenCompatDialog extends BaseDialog {

    private final Context context;

    public ScreenCompatDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ScreenCompatDialog(Context context, boolean cancellable) {
        super(context, cancellable);
        this.context = context;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (context instanceof ScreenCompatActivity) {
            ((ScreenCompatActivity) context).resetResources();
        }
    }

    protected ViewGroup getContentContainer() {
        return container;
    }

    @Override
    public void show() {
        if (context instanceof ScreenCompatActivity) {
            ((ScreenCompatActivity) context).cancelCompat();
        }
        super.show();
    }
}
