/*
 * Implements ViewBinding with a FrameLayout root, which getRoot returns straight from its rootView
 * field.
 */
package com.welnolix.perfectme.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ViewFakeMainTopBinding implements ViewBinding {
    private FrameLayout rootView;

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
