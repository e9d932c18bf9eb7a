/*
 * Binds a layout whose root is a FrameLayout and that exposes no child views, so binding is only a
 * null check and a cast.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class ViewCollectGuideBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private ViewCollectGuideBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewCollectGuideBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so parent can supply layout parameters; parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(2131558884, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewCollectGuideBinding bind(@NonNull View rootView) {
        // No child lookup touches rootView here, so without this check a null root would be cast
        // and stored silently.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ViewCollectGuideBinding((FrameLayout) rootView);
    }
}
