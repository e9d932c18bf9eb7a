/*
 * Binds the six children of a grid-item layout under a ConstraintLayout root: a border image, a
 * FrameLayout holder, the main image, a replay icon, a placeholder image and a try button. bind
 * resolves them in a fixed order and builds the holder only when all six exist. Otherwise it
 * throws an exception naming the first absent child. The field names differ from several IDs, so
 * the lookups in bind are the reference for which view fills which field.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

public final class ViewThemeXmasItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView border;

    @NonNull
    public final FrameLayout holder;

    /**
     * Filled from R.id.img.
     */
    @NonNull
    public final ImageView image;

    /**
     * Filled from R.id.iv_replay.
     */
    @NonNull
    public final ImageView replayIcon;

    @NonNull
    public final ImageView placeholder;

    /**
     * Filled from R.id.try_btn; it is typed as an ImageView, not a Button, so only ImageView
     * methods are reachable through this field.
     */
    @NonNull
    public final ImageView tryButton;

    private ViewThemeXmasItemBinding(@NonNull ConstraintLayout rootView,
                                     @NonNull ImageView border, @NonNull FrameLayout holder, @NonNull ImageView image,
                                     @NonNull ImageView replayIcon, @NonNull ImageView placeholder,
                                     @NonNull ImageView tryButton) {
        this.rootView = rootView;
        this.border = border;
        this.holder = holder;
        this.image = image;
        this.replayIcon = replayIcon;
        this.placeholder = placeholder;
        this.tryButton = tryButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewThemeXmasItemBinding bind(@NonNull View rootView) {
        // Tracks the ID being searched, so a null result leaves it pointing at the missing child.
        int id;
        missingId:
        {
            id = R.id.border;
            ImageView border = (ImageView) ViewBindings.findChildViewById(rootView, R.id.border);
            if (border != null) {
                id = R.id.holder;
                // The holder is cast to FrameLayout; a different container type under R.id.holder
                // throws ClassCastException here.
                FrameLayout holder = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.holder);
                if (holder != null) {
                    id = R.id.img;
                    ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, R.id.img);
                    if (image != null) {
                        id = R.id.iv_replay;
                        ImageView replayIcon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_replay);
                        if (replayIcon != null) {
                            id = R.id.placeholder;
                            ImageView placeholder = (ImageView) ViewBindings.findChildViewById(rootView, R.id.placeholder);
                            if (placeholder != null) {
                                id = R.id.try_btn;
                                ImageView tryButton = (ImageView) ViewBindings.findChildViewById(rootView, R.id.try_btn);
                                if (tryButton != null) {
                                    // Every one of the six lookups succeeded, and the root must
                                    // itself be a ConstraintLayout for this cast.
                                    return new ViewThemeXmasItemBinding((ConstraintLayout) rootView, border, holder, image, replayIcon, placeholder, tryButton);
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        // For example, if iv_replay is absent, id is R.id.iv_replay, and placeholder and try_btn
        // are never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
