/*
 * Implements ViewBinding with a RelativeLayout root; getRoot returns the value held in the
 * rootView field.
 */
package com.welnolix.perfectme.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class ViewImageIdentifyControlBinding implements ViewBinding {
    private RelativeLayout rootView;

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
