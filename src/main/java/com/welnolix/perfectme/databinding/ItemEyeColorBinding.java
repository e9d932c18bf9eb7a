/*
 * Binds an eye color swatch item whose FrameLayout root holds a ColorBlendImageView and three
 * ImageViews. bind looks up each child by ID in declaration order and stops at the first absent
 * one, throwing a NullPointerException with its resource name. Otherwise it builds the binding
 * through the private constructor, which only stores the references.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.blendimage.ColorBlendImageView;

public final class ItemEyeColorBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ColorBlendImageView colorImage;

    @NonNull
    public final ImageView selectedImage;

    @NonNull
    public final ImageView borderImage;

    @NonNull
    public final ImageView checkImage;

    private ItemEyeColorBinding(@NonNull FrameLayout rootView,
            @NonNull ColorBlendImageView colorImage, @NonNull ImageView selectedImage,
            @NonNull ImageView borderImage, @NonNull ImageView checkImage) {
        this.rootView = rootView;
        this.colorImage = colorImage;
        this.selectedImage = selectedImage;
        this.borderImage = borderImage;
        this.checkImage = checkImage;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemEyeColorBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = 2131362310;
            // findChildViewById is generic, so its result is cast to ColorBlendImageView on
            // assignment. A view of another type under this ID raises ClassCastException instead
            // of returning null.
            ColorBlendImageView colorImage = ViewBindings.findChildViewById(rootView, id);
            if (colorImage == null) {
                break missingId;
            }

            id = 2131362714;
            ImageView selectedImage = ViewBindings.findChildViewById(rootView, id);
            if (selectedImage == null) {
                break missingId;
            }

            id = 2131362715;
            ImageView borderImage = ViewBindings.findChildViewById(rootView, id);
            if (borderImage == null) {
                break missingId;
            }

            id = 2131363540;
            ImageView checkImage = ViewBindings.findChildViewById(rootView, id);
            if (checkImage == null) {
                break missingId;
            }

            // The root is cast only here, after all four children were found, so a wrong root type
            // is the last failure to show up.
            return new ItemEyeColorBinding((FrameLayout) rootView, colorImage, selectedImage,
                    borderImage, checkImage);
        }
        // id still holds the value set just before the failed lookup. For example, if only
        // checkImage is absent, it holds the ID for checkImage.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
