/*
 * Implements ViewBinding for a list item whose root view is a ConstraintLayout.
 */
package com.welnolix.perfectme.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemNormalVipFuncBinding implements ViewBinding {

    @NonNull
    private ConstraintLayout rootView;

    /**
     * Returns the stored root typed as ConstraintLayout, narrowing the View return type declared
     * by ViewBinding.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
