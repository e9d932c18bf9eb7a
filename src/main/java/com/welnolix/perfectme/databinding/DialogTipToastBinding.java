package com.welnolix.perfectme.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding that exposes only its FrameLayout root; no child views are looked up or held.
 */
public final class DialogTipToastBinding implements ViewBinding {

    @NonNull
    private FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        // Returns the root layout that this binding wraps.
        return rootView;
    }
}
