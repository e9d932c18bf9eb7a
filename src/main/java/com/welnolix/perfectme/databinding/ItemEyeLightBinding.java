/*
 * Binds an eye light option item: a FrameLayout root with a glow image, a MatrixImageView preview,
 * a border image and a check image. bind resolves the four children by ID one after another and
 * builds the binding only when all of them are present. Any absence ends in a NullPointerException
 * carrying that view's resource name.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.MatrixImageView;

public final class ItemEyeLightBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView glowImage;

    @NonNull
    public final MatrixImageView lightImage;

    @NonNull
    public final ImageView borderImage;

    @NonNull
    public final ImageView checkImage;

    private ItemEyeLightBinding(@NonNull FrameLayout rootView, @NonNull ImageView glowImage,
            @NonNull MatrixImageView lightImage, @NonNull ImageView borderImage,
            @NonNull ImageView checkImage) {
        this.rootView = rootView;
        this.glowImage = glowImage;
        this.lightImage = lightImage;
        this.borderImage = borderImage;
        this.checkImage = checkImage;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemEyeLightBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block acts as an early exit: break skips the return, and id keeps the ID of
        // the lookup that failed.
        missingId: {
            id = 2131362714;
            ImageView glowImage = ViewBindings.findChildViewById(rootView, id);
            if (glowImage == null) {
                break missingId;
            }

            id = 2131362826;
            // lightImage must be a MatrixImageView. The generic lookup casts on assignment, so a
            // plain ImageView here would throw ClassCastException.
            MatrixImageView lightImage = ViewBindings.findChildViewById(rootView, id);
            if (lightImage == null) {
                break missingId;
            }

            id = 2131363272;
            ImageView borderImage = ViewBindings.findChildViewById(rootView, id);
            if (borderImage == null) {
                break missingId;
            }

            id = 2131363540;
            ImageView checkImage = ViewBindings.findChildViewById(rootView, id);
            if (checkImage == null) {
                break missingId;
            }

            return new ItemEyeLightBinding((FrameLayout) rootView, glowImage, lightImage,
                    borderImage, checkImage);
        }
        // getResourceName resolves id through the root's Resources, so the message shows the
        // resource name of the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
