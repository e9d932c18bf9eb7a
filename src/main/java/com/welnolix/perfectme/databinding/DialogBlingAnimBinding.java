/*
 * Exposes a FrameLayout as this dialog binding's root view, returned unchanged by getRoot from the
 * rootView field.
 */
package com.welnolix.perfectme.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogBlingAnimBinding implements ViewBinding {
    @NonNull
    private FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
