/*
 * Binds fourteen children of a FrameLayout root into public final fields, among them a nested
 * ConstraintLayout, a CollectAnimView, a MatrixImageView and a plain View. The constructor is
 * private, so bind is the only way to create an instance. It walks fourteen nested lookups in
 * ascending id order, and the constructor runs only when every one of them returned a view. The
 * first missing child stops the walk and is reported by resource name in a NullPointerException,
 * and later ids are never queried. getRoot returns the same FrameLayout that was given to bind.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.themeskin.ThemedImageView;
import com.welnolix.perfectme.view.CollectAnimView;
import com.welnolix.perfectme.view.MatrixImageView;

public final class ItemStickerMakeupBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Found under id 2131362399. ItemStickerMakeupCollectionBinding and ItemStickerMatrixBinding
     * look up the same id under other field names, which does not clash because each lookup
     * searches only below its own root.
     */
    @NonNull
    public final ImageView background;

    @NonNull
    public final CollectAnimView collectAnim;

    @NonNull
    public final ImageView badge;

    @NonNull
    public final ImageView checkmark;

    @NonNull
    public final ImageView lock;

    @NonNull
    public final ImageView star;

    /**
     * A nested ConstraintLayout child found under id 2131363387, separate from the FrameLayout
     * root.
     */
    @NonNull
    public final ConstraintLayout layout;

    @NonNull
    public final ImageView mark;

    @NonNull
    public final ThemedImageView primaryIcon;

    @NonNull
    public final ThemedImageView secondaryIcon;

    /**
     * Typed as plain View, so bind accepts a view of any class under id 2131363613.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final MatrixImageView matrixImage;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final TextView title;

    /**
     * Six ImageView and two TextView parameters sit side by side, so a reordered argument compiles
     * yet wires fields to the wrong views. Keep the call in bind in step with this parameter
     * order.
     */
    private ItemStickerMakeupBinding(@NonNull FrameLayout rootView, @NonNull ImageView background,
            @NonNull MatrixImageView matrixImage, @NonNull CollectAnimView collectAnim,
            @NonNull ImageView badge, @NonNull ImageView checkmark, @NonNull ImageView lock,
            @NonNull ImageView star, @NonNull ConstraintLayout layout, @NonNull ImageView mark,
            @NonNull ThemedImageView primaryIcon, @NonNull ThemedImageView secondaryIcon,
            @NonNull View divider, @NonNull TextView title, @NonNull TextView subtitle) {
        this.rootView = rootView;
        this.background = background;
        this.matrixImage = matrixImage;
        this.collectAnim = collectAnim;
        this.badge = badge;
        this.checkmark = checkmark;
        this.lock = lock;
        this.star = star;
        this.layout = layout;
        this.mark = mark;
        this.primaryIcon = primaryIcon;
        this.secondaryIcon = secondaryIcon;
        this.divider = divider;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemStickerMakeupBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so it equals the missing child's id when the
        // throw runs. For example, if every lookup through lock succeeds but nothing is found
        // under 2131363272, id stays 2131363272 and the message names star's resource.
        int id;
        missingId: {
            id = 2131362399;
            ImageView background = ViewBindings.findChildViewById(rootView, id);
            if (background != null) {
                id = 2131362701;
                MatrixImageView matrixImage = ViewBindings.findChildViewById(rootView, id);
                if (matrixImage != null) {
                    id = 2131362772;
                    CollectAnimView collectAnim = ViewBindings.findChildViewById(rootView, id);
                    if (collectAnim != null) {
                        id = 2131362896;
                        ImageView badge = ViewBindings.findChildViewById(rootView, id);
                        if (badge != null) {
                            id = 2131363075;
                            ImageView checkmark = ViewBindings.findChildViewById(rootView, id);
                            if (checkmark != null) {
                                id = 2131363189;
                                ImageView lock = ViewBindings.findChildViewById(rootView, id);
                                if (lock != null) {
                                    id = 2131363272;
                                    ImageView star = ViewBindings.findChildViewById(rootView, id);
                                    if (star != null) {
                                        id = 2131363387;
                                        ConstraintLayout layout = ViewBindings.findChildViewById(rootView, id);
                                        if (layout != null) {
                                            id = 2131363539;
                                            ImageView mark = ViewBindings.findChildViewById(rootView, id);
                                            if (mark != null) {
                                                id = 2131363540;
                                                ThemedImageView primaryIcon = ViewBindings.findChildViewById(rootView, id);
                                                if (primaryIcon != null) {
                                                    id = 2131363543;
                                                    ThemedImageView secondaryIcon = ViewBindings.findChildViewById(rootView, id);
                                                    if (secondaryIcon != null) {
                                                        id = 2131363613;
                                                        View divider = ViewBindings.findChildViewById(rootView, id);
                                                        if (divider != null) {
                                                            id = 2131363710;
                                                            TextView title = ViewBindings.findChildViewById(rootView, id);
                                                            if (title != null) {
                                                                id = 2131363802;
                                                                TextView subtitle = ViewBindings.findChildViewById(rootView, id);
                                                                if (subtitle != null) {
                                                                    // The cast runs only after all fourteen lookups
                                                                    // succeed, so a root that is not a FrameLayout
                                                                    // raises ClassCastException here instead of the
                                                                    // NullPointerException below.
                                                                    return new ItemStickerMakeupBinding((FrameLayout) rootView,
                                                                            background, matrixImage, collectAnim, badge, checkmark,
                                                                            lock, star, layout, mark, primaryIcon, secondaryIcon,
                                                                            divider, title, subtitle);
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
                        }
                    }
                }
            }
            // Reached only when some lookup returned null; it leaves the labeled block so that the
            // throw below runs.
            break missingId;
        }
        // Builds the message from the resource name of id, which after the break is the first id
        // whose lookup failed.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
