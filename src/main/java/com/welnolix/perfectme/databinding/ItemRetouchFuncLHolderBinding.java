/*
 * Exposes a ConstraintLayout root through the ViewBinding contract; getRoot returns the private
 * rootView field as stored, and no child views are bound.
 */
package com.welnolix.perfectme.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemRetouchFuncLHolderBinding implements ViewBinding {
    @NonNull
    private ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

}
