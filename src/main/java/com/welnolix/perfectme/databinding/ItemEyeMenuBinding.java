/*
 * Binds an eye menu row with a ConstraintLayout root, icon and arrow ImageViews, a title TextView
 * and a badge ImageView. bind searches the root's children by ID in a fixed order and returns a
 * new binding once all four are found. The private constructor only stores the references, so
 * every field is non-null after a successful bind.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemEyeMenuBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final ImageView arrowImage;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView badgeImage;

    private ItemEyeMenuBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconImage,
            @NonNull ImageView arrowImage, @NonNull TextView titleText,
            @NonNull ImageView badgeImage) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.arrowImage = arrowImage;
        this.titleText = titleText;
        this.badgeImage = badgeImage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemEyeMenuBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in field order, so if several views are absent, only the first one is named
        // in the thrown exception.
        missingId: {
            id = 2131362707;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = 2131362789;
            ImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
            if (arrowImage == null) {
                break missingId;
            }

            id = 2131363172;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131364175;
            ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            // Because the root is cast here, a root that is not a ConstraintLayout fails with
            // ClassCastException rather than with the missing-view message.
            return new ItemEyeMenuBinding((ConstraintLayout) rootView, iconImage, arrowImage,
                    titleText, badgeImage);
        }
        // Reached only after a break, so id always names a view that findChildViewById did not
        // find.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
