/*
 * Exposes a ConstraintLayout as the root view of this binding, and getRoot returns that stored
 * field as it stands.
 */
package com.welnolix.perfectme.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemHairBinding implements ViewBinding {
    @NonNull
    private ConstraintLayout rootView;



    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
