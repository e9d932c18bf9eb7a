/*
 * Implements ViewBinding with a single ConstraintLayout field, rootView, which getRoot returns
 * directly; the class declares no other fields or factory methods.
 */
package com.welnolix.perfectme.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ViewThemeSpringFesEmptyItemBinding implements ViewBinding {
    @NonNull
    private ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
