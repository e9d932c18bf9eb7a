/*
 * Binds a first-level function row: a ConstraintLayout root with a title TextView, a NewTagView,
 * icon and arrow ImageViews and a ThemedImageView badge. bind looks up the five children by ID in
 * that order, and the first that is absent aborts binding with a NullPointerException naming its
 * resource. Otherwise the root is cast and all references go to the private constructor, which
 * only stores them.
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

public final class ItemFuncL1HolderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final NewTagView tagView;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final ImageView arrowImage;

    /**
     * Declared as ThemedImageView, unlike the two plain ImageViews, so it can bind only a view of
     * that type.
     */
    @NonNull
    public final ThemedImageView badgeImage;

    private ItemFuncL1HolderBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView titleText, @NonNull NewTagView tagView,
            @NonNull ImageView iconImage, @NonNull ImageView arrowImage,
            @NonNull ThemedImageView badgeImage) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.tagView = tagView;
        this.iconImage = iconImage;
        this.arrowImage = arrowImage;
        this.badgeImage = badgeImage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemFuncL1HolderBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before every lookup, so after a break it identifies the view that was not
        // found. For example, it names the arrow image if the first three were found and that one
        // was not.
        missingId: {
            id = 2131362555;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131362684;
            NewTagView tagView = ViewBindings.findChildViewById(rootView, id);
            if (tagView == null) {
                break missingId;
            }

            id = 2131362694;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = 2131362695;
            ImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
            if (arrowImage == null) {
                break missingId;
            }

            id = 2131362707;
            // The generic lookup casts to ThemedImageView on assignment, so a plain ImageView
            // under this ID raises ClassCastException rather than the missing-view error.
            ThemedImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            return new ItemFuncL1HolderBinding((ConstraintLayout) rootView, titleText, tagView,
                    iconImage, arrowImage, badgeImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
