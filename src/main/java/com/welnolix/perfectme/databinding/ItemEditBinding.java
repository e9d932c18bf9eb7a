/*
 * Holds typed references to the views of one edit item layout, so callers can reach them without
 * repeated lookups. The static bind method finds each required child by ID in a fixed order and
 * casts the passed root to ConstraintLayout. It then hands everything to the private constructor,
 * which only stores the references. Callers read the children through the final public fields and
 * the root through getRoot.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.themeskin.ThemedImageView;
import com.welnolix.perfectme.view.NewTagView;

public final class ItemEditBinding implements ViewBinding {
    /**
     * Kept private, so callers reach it only through getRoot, as the ViewBinding interface
     * expects.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ThemedImageView themedImage;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final NewTagView tagView;

    @NonNull
    public final ImageView badgeImage;

    @NonNull
    public final TextView titleText;

    private ItemEditBinding(@NonNull ConstraintLayout rootView, @NonNull ThemedImageView themedImage,
            @NonNull ImageView iconImage, @NonNull ConstraintLayout contentLayout,
            @NonNull NewTagView tagView, @NonNull ImageView badgeImage,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.themedImage = themedImage;
        this.iconImage = iconImage;
        this.contentLayout = contentLayout;
        this.tagView = tagView;
        this.badgeImage = badgeImage;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemEditBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before it searches. A break out of this labelled block therefore
        // leaves id holding the first required view that was not found, and the code after the
        // block turns it into the error message.
        missingId: {
            id = 2131362826;
            ThemedImageView themedImage = ViewBindings.findChildViewById(rootView, id);
            if (themedImage == null) {
                break missingId;
            }

            id = 2131362933;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            // contentLayout is not looked up: it is the root itself cast to ConstraintLayout, so
            // contentLayout and getRoot return the same object. id is not updated here, so a root
            // of another type ends in a ClassCastException, not the missing-view message.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = 2131363185;
            NewTagView tagView = ViewBindings.findChildViewById(rootView, id);
            if (tagView == null) {
                break missingId;
            }

            id = 2131363275;
            ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = 2131364047;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            return new ItemEditBinding((ConstraintLayout) rootView, themedImage, iconImage,
                    contentLayout, tagView, badgeImage, titleText);
        }
        // Reached only through a break. getResourceName turns the numeric id into its resource
        // name, so a missing tagView, for example, is reported by name rather than as a raw
        // integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
