/*
 * Exposes a ConstraintLayout as the root view of this binding, and getRoot returns that stored
 * field to whoever asks.
 */
package com.welnolix.perfectme.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemHdBinding implements ViewBinding {
    @NonNull
    private ConstraintLayout rootView;



    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
