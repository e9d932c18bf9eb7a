/*
 * Binds fourteen children of a ConstraintLayout root, among them a ConstraintLayout Group, a
 * DebugTextView, a CollectAnimView and a MatrixImageView, into public final fields. The
 * constructor is private, so bind is the only way to build an instance. It looks the ids up in
 * ascending order, and each lookup is nested inside the success of the one before. When all
 * fourteen succeed, bind casts the root and constructs the binding. At the first null it leaves
 * the labeled block and throws a NullPointerException with that id's resource name. getRoot
 * returns the root given to bind.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.themeskin.ThemedImageView;
import com.welnolix.perfectme.view.CollectAnimView;
import com.welnolix.perfectme.view.DebugTextView;
import com.welnolix.perfectme.view.MatrixImageView;

public final class ItemStickerMatrixBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CollectAnimView collectAnim;

    @NonNull
    public final ImageView badge;

    /**
     * Bound like any other child, so bind fails unless a view is found under id 2131363199.
     */
    @NonNull
    public final DebugTextView debugText;

    @NonNull
    public final ImageView checkmark;

    @NonNull
    public final ImageView cover;

    @NonNull
    public final ImageView lock;

    @NonNull
    public final ImageView overlay;

    @NonNull
    public final ThemedImageView primaryIcon;

    @NonNull
    public final ThemedImageView secondaryIcon;

    /**
     * Group is a View subclass, so the same child lookup finds it under id 2131362684.
     */
    @NonNull
    public final Group group;

    @NonNull
    public final ThemedImageView icon;

    @NonNull
    public final MatrixImageView matrixImage;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final TextView label;

    /**
     * Eight ImageView-like and three ThemedImageView parameters accept one another's arguments
     * wherever the types match, so the order in the call from bind must match this list. A swap
     * compiles silently.
     */
    private ItemStickerMatrixBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cover,
            @NonNull Group group, @NonNull ThemedImageView icon, @NonNull TextView label,
            @NonNull MatrixImageView matrixImage, @NonNull CollectAnimView collectAnim,
            @NonNull ImageView badge, @NonNull ImageView overlay, @NonNull DebugTextView debugText,
            @NonNull ImageView checkmark, @NonNull ImageView lock,
            @NonNull ThemedImageView primaryIcon, @NonNull ThemedImageView secondaryIcon,
            @NonNull TextView subtitle) {
        this.rootView = rootView;
        this.cover = cover;
        this.group = group;
        this.icon = icon;
        this.label = label;
        this.matrixImage = matrixImage;
        this.collectAnim = collectAnim;
        this.badge = badge;
        this.overlay = overlay;
        this.debugText = debugText;
        this.checkmark = checkmark;
        this.lock = lock;
        this.primaryIcon = primaryIcon;
        this.secondaryIcon = secondaryIcon;
        this.subtitle = subtitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemStickerMatrixBinding bind(@NonNull View rootView) {
        // Tracks the id being looked up, so the throw reports the first missing child. icon and
        // label use the consecutive ids 2131362685 and 2131362686, so if icon is found and label
        // is not, the message names 2131362686.
        int id;
        missingId: {
            id = 2131362399;
            ImageView cover = ViewBindings.findChildViewById(rootView, id);
            if (cover != null) {
                id = 2131362684;
                Group group = ViewBindings.findChildViewById(rootView, id);
                if (group != null) {
                    id = 2131362685;
                    ThemedImageView icon = ViewBindings.findChildViewById(rootView, id);
                    if (icon != null) {
                        id = 2131362686;
                        TextView label = ViewBindings.findChildViewById(rootView, id);
                        if (label != null) {
                            id = 2131362701;
                            MatrixImageView matrixImage = ViewBindings.findChildViewById(rootView, id);
                            if (matrixImage != null) {
                                id = 2131362772;
                                CollectAnimView collectAnim = ViewBindings.findChildViewById(rootView, id);
                                if (collectAnim != null) {
                                    id = 2131363075;
                                    ImageView badge = ViewBindings.findChildViewById(rootView, id);
                                    if (badge != null) {
                                        id = 2131363189;
                                        ImageView overlay = ViewBindings.findChildViewById(rootView, id);
                                        if (overlay != null) {
                                            id = 2131363199;
                                            DebugTextView debugText = ViewBindings.findChildViewById(rootView, id);
                                            if (debugText != null) {
                                                id = 2131363272;
                                                ImageView checkmark = ViewBindings.findChildViewById(rootView, id);
                                                if (checkmark != null) {
                                                    id = 2131363539;
                                                    ImageView lock = ViewBindings.findChildViewById(rootView, id);
                                                    if (lock != null) {
                                                        id = 2131363540;
                                                        ThemedImageView primaryIcon = ViewBindings.findChildViewById(rootView, id);
                                                        if (primaryIcon != null) {
                                                            id = 2131363543;
                                                            ThemedImageView secondaryIcon = ViewBindings.findChildViewById(rootView, id);
                                                            if (secondaryIcon != null) {
                                                                id = 2131363710;
                                                                TextView subtitle = ViewBindings.findChildViewById(rootView, id);
                                                                if (subtitle != null) {
                                                                    // The cast is reached only after all fourteen
                                                                    // lookups succeed; a root that is not a
                                                                    // ConstraintLayout throws ClassCastException here.
                                                                    return new ItemStickerMatrixBinding((ConstraintLayout) rootView,
                                                                            cover, group, icon, label, matrixImage, collectAnim,
                                                                            badge, overlay, debugText, checkmark, lock,
                                                                            primaryIcon, secondaryIcon, subtitle);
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
            // Only a null lookup reaches this point; it exits to the throw below.
            break missingId;
        }
        // id still holds the failing lookup, and its resource name becomes the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
