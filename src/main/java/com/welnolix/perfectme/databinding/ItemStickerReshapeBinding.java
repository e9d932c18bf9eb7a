/*
 * Binds eight children of a ConstraintLayout root, among them a NewTagView, a MatrixImageView,
 * three ImageView, two ThemedImageView and a TextView. The constructor is private, so bind is the
 * only way to create one. bind queries the ids in ascending order, starting with the NewTagView,
 * and constructs the binding only when every lookup returned a view. The first lookup that returns
 * null ends binding with a NullPointerException carrying that id's resource name, and later ids
 * are not queried. getRoot returns the root that bind received.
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
import com.welnolix.perfectme.view.MatrixImageView;
import com.welnolix.perfectme.view.NewTagView;

public final class ItemStickerReshapeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView badge;

    @NonNull
    public final ThemedImageView icon;

    @NonNull
    public final ImageView image;

    @NonNull
    public final ThemedImageView secondaryIcon;

    @NonNull
    public final MatrixImageView matrixImage;

    @NonNull
    public final ImageView overlay;

    @NonNull
    public final TextView label;

    /**
     * First child looked up in bind, under id 2131362684, so a layout without it fails before any
     * other lookup.
     */
    @NonNull
    public final NewTagView tag;

    /**
     * The parameter order differs from the field declaration order, and image, badge and overlay
     * share one type, as do icon and secondaryIcon. Arguments must follow this list, because a
     * swap still compiles.
     */
    private ItemStickerReshapeBinding(@NonNull ConstraintLayout rootView, @NonNull NewTagView tag,
            @NonNull MatrixImageView matrixImage, @NonNull ImageView image,
            @NonNull ImageView badge, @NonNull ImageView overlay,
            @NonNull ThemedImageView icon, @NonNull ThemedImageView secondaryIcon,
            @NonNull TextView label) {
        this.rootView = rootView;
        this.badge = badge;
        this.icon = icon;
        this.image = image;
        this.secondaryIcon = secondaryIcon;
        this.matrixImage = matrixImage;
        this.overlay = overlay;
        this.label = label;
        this.tag = tag;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemStickerReshapeBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup. For example, if tag and matrixImage are found but
        // nothing exists under 2131363189, the exception names that id.
        int id;
        missingId: {
            id = 2131362684;
            NewTagView tag = ViewBindings.findChildViewById(rootView, id);
            if (tag != null) {
                id = 2131362701;
                MatrixImageView matrixImage = ViewBindings.findChildViewById(rootView, id);
                if (matrixImage != null) {
                    id = 2131363189;
                    ImageView image = ViewBindings.findChildViewById(rootView, id);
                    if (image != null) {
                        id = 2131363272;
                        ImageView badge = ViewBindings.findChildViewById(rootView, id);
                        if (badge != null) {
                            id = 2131363539;
                            ImageView overlay = ViewBindings.findChildViewById(rootView, id);
                            if (overlay != null) {
                                id = 2131363540;
                                ThemedImageView icon = ViewBindings.findChildViewById(rootView, id);
                                if (icon != null) {
                                    id = 2131363543;
                                    ThemedImageView secondaryIcon = ViewBindings.findChildViewById(rootView, id);
                                    if (secondaryIcon != null) {
                                        id = 2131363710;
                                        TextView label = ViewBindings.findChildViewById(rootView, id);
                                        if (label != null) {
                                            // Casts the root only after all eight children are
                                            // found, so another root type raises
                                            // ClassCastException here.
                                            return new ItemStickerReshapeBinding((ConstraintLayout) rootView, tag, matrixImage,
                                                    image, badge, overlay, icon, secondaryIcon, label);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when a lookup returned null; it leaves the labeled block for the throw.
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
