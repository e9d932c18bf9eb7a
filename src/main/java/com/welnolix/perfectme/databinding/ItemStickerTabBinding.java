package com.welnolix.perfectme.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Exposes only the RelativeLayout root; no child views are bound.
 */
public final class ItemStickerTabBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns whatever was assigned, since nothing here sets the field.
        return rootView;
    }

}
