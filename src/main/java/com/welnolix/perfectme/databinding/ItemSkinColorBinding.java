package com.welnolix.perfectme.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Exposes only the root, which is a RelativeLayout and not a ConstraintLayout.
 */
public final class ItemSkinColorBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns whatever was assigned, since nothing here sets the field.
        return rootView;
    }

}
