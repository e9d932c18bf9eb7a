/*
 * Implements ViewBinding with a LinearLayout root, returned as is from the rootView field by
 * getRoot.
 */
package com.welnolix.perfectme.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ViewImageIdentifyingBinding implements ViewBinding {
    private LinearLayout rootView;

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
