/*
 * Exposes a ConstraintLayout as the ViewBinding root; getRoot returns whatever the rootView field
 * currently holds.
 */
package com.welnolix.perfectme.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ViewFuncL3Binding implements ViewBinding {
    private ConstraintLayout rootView;

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
