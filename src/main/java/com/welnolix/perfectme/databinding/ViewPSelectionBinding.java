/*
 * Holds a RelativeLayout root and hands it out through the ViewBinding contract, with getRoot
 * returning the stored field directly.
 */
package com.welnolix.perfectme.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewPSelectionBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
