/*
 * View binding for a layout with a RelativeLayout root; getRoot simply returns the stored rootView
 * field.
 */
package com.welnolix.perfectme.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityGladjustBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
