/*
 * Wraps an inflated item view so callers reach its root FrameLayout and its two child views
 * without repeated lookups. The static bind method looks up both children by ID, throws
 * NullPointerException naming the first one missing, and only then builds the instance.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.view.NetImageView;

import com.welnolix.perfectme.R;

/**
 * Binding holding the root FrameLayout, the container that the main banner pager positions, and
 * the network image inside it.
 */
public final class ItemImageBinding implements ViewBinding {
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final NetImageView image;
    @NonNull
    private final FrameLayout rootView;

    private ItemImageBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
                             @NonNull NetImageView image) {
        this.rootView = rootView;
        this.container = container;
        this.image = image;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * The root must be a FrameLayout or the cast throws.
     */
    @NonNull
    public static ItemImageBinding bind(@NonNull View rootView) {
        // Lookups run in this order, so if both views are absent the exception names container,
        // not image.
        FrameLayout container = (FrameLayout) rootView.findViewById(R.id.container);
        if (container == null) {
            throw new NullPointerException("Missing required view with ID: ".concat("container"));
        }
        NetImageView image = (NetImageView) rootView.findViewById(R.id.image);
        if (image != null) {
            // The root is cast only after both lookups succeed, so a missing child is reported
            // before a non-FrameLayout root raises ClassCastException.
            return new ItemImageBinding((FrameLayout) rootView, container, image);
        }
        throw new NullPointerException("Missing required view with ID: ".concat("image"));
    }
}
