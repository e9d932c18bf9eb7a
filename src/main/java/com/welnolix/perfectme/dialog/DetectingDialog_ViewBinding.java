/*
 * Sets the DetectingDialog's single text-view field from a source view, throwing if the ID is
 * missing or the view is not a TextView, and nulls the field again in unbind.
 */
package com.welnolix.perfectme.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DetectingDialog_ViewBinding implements Unbinder {
    private DetectingDialog target;

    @UiThread
    public DetectingDialog_ViewBinding(DetectingDialog target, View source) {
        this.target = target;

        target.textView = Utils.findRequiredViewAsType(source, 2131363617, "field 'textView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DetectingDialog target = this.target;
        // Clearing target before the field means a second unbind throws instead of repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textView = null;
    }
}
