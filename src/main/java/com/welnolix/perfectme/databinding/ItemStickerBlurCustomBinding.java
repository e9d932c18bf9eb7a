package com.welnolix.perfectme.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Exposes only the root; no child views are bound.
 */
public final class ItemStickerBlurCustomBinding implements ViewBinding {
    @NonNull
    private ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns whatever was assigned, since nothing here sets the field.
        return rootView;
    }

}
