package com.welnolix.perfectme.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binding that exposes only its ConstraintLayout root; no child views are looked up or held here.
 */
public final class DialogVideoLoadingBinding implements ViewBinding {

    @NonNull
    private ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the root layout that this binding wraps.
        return rootView;
    }
}
