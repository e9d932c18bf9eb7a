/*
 * Binds ten children of a ConstraintLayout root: an arrow, badge, cover, overlay and thumbnail as
 * ImageView, two ThemedImageView, a MatrixImageView, a plain View and a TextView. The constructor
 * is private, so bind is the only route to an instance. It looks the ids up in ascending order,
 * builds the binding only when every lookup returned a view, and otherwise throws a
 * NullPointerException naming the first id that was not found. getRoot returns the root that was
 * passed to bind.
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

public final class ItemStickerMakeupCollectionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView arrow;

    @NonNull
    public final ImageView badge;

    @NonNull
    public final ImageView cover;

    @NonNull
    public final ThemedImageView icon;

    @NonNull
    public final ImageView overlay;

    @NonNull
    public final ThemedImageView themedIcon;

    @NonNull
    public final ImageView thumbnail;

    /**
     * Plain View type, so any view class under id 2131363613 satisfies the lookup.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final MatrixImageView matrixImage;

    @NonNull
    public final TextView label;

    /**
     * Five ImageView and two ThemedImageView parameters are interchangeable to the compiler, so
     * the argument order in bind must follow this list exactly.
     */
    private ItemStickerMakeupCollectionBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView arrow, @NonNull ImageView badge, @NonNull ImageView cover,
            @NonNull ThemedImageView icon, @NonNull ImageView overlay,
            @NonNull ThemedImageView themedIcon, @NonNull ImageView thumbnail,
            @NonNull View divider, @NonNull MatrixImageView matrixImage, @NonNull TextView label) {
        this.rootView = rootView;
        this.arrow = arrow;
        this.badge = badge;
        this.cover = cover;
        this.icon = icon;
        this.overlay = overlay;
        this.themedIcon = themedIcon;
        this.thumbnail = thumbnail;
        this.divider = divider;
        this.matrixImage = matrixImage;
        this.label = label;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemStickerMakeupCollectionBinding bind(@NonNull View rootView) {
        // Carries the id of the current lookup into the throw. For example, if arrow is found but
        // nothing exists under 2131362399, the message names that id and the remaining eight
        // lookups are skipped.
        int id;
        missingId: {
            id = 2131362045;
            ImageView arrow = ViewBindings.findChildViewById(rootView, id);
            if (arrow != null) {
                id = 2131362399;
                ImageView badge = ViewBindings.findChildViewById(rootView, id);
                if (badge != null) {
                    id = 2131362701;
                    MatrixImageView matrixImage = ViewBindings.findChildViewById(rootView, id);
                    if (matrixImage != null) {
                        id = 2131362801;
                        ImageView cover = ViewBindings.findChildViewById(rootView, id);
                        if (cover != null) {
                            id = 2131363218;
                            ThemedImageView icon = ViewBindings.findChildViewById(rootView, id);
                            if (icon != null) {
                                id = 2131363272;
                                ImageView overlay = ViewBindings.findChildViewById(rootView, id);
                                if (overlay != null) {
                                    id = 2131363540;
                                    ThemedImageView themedIcon = ViewBindings.findChildViewById(rootView, id);
                                    if (themedIcon != null) {
                                        id = 2131363543;
                                        ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
                                        if (thumbnail != null) {
                                            id = 2131363613;
                                            View divider = ViewBindings.findChildViewById(rootView, id);
                                            if (divider != null) {
                                                id = 2131363710;
                                                TextView label = ViewBindings.findChildViewById(rootView, id);
                                                if (label != null) {
                                                    // Cast only after all ten children are found, so a
                                                    // root of another type fails here with
                                                    // ClassCastException.
                                                    return new ItemStickerMakeupCollectionBinding((ConstraintLayout) rootView,
                                                            arrow, badge, cover, icon, overlay, themedIcon, thumbnail,
                                                            divider, matrixImage, label);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only on a null lookup, because success returns above; it jumps to the throw.
            break missingId;
        }
        // The resource name of id, which is the first failed lookup, goes into the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
