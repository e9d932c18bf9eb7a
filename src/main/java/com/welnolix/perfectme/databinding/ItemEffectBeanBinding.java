/*
 * Implements ViewBinding for an item layout by handing back its stored ConstraintLayout root.
 */
package com.welnolix.perfectme.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemEffectBeanBinding implements ViewBinding {

    @NonNull
    private ConstraintLayout rootView;

    /**
     * Covariant override narrows the interface's View return to ConstraintLayout, so callers need
     * no cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
