/*
 * Exposes a FrameLayout root through the ViewBinding contract; getRoot returns the private
 * rootView field as stored, with no child references.
 */
package com.welnolix.perfectme.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemProFeaturedTitleBinding implements ViewBinding {
    @NonNull
    private FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

}
