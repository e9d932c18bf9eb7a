/*
 * Gives typed access to seven child views of a layout whose root is a ConstraintLayout, so callers
 * resolve them by id only once. The static bind method is the only way to get an instance: it
 * looks up each child beneath the given root in a fixed order, then passes the full set to the
 * private constructor. getRoot returns that same root for attaching to a parent or reusing. A
 * missing child makes bind throw instead of returning a partly filled binding.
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

import com.welnolix.perfectme.R;

public final class ViewThemeNewyearItemBinding implements ViewBinding {
    /**
     * Private and reached only through getRoot; its type is ConstraintLayout because bind casts
     * the incoming root to that class.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView border;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final FrameLayout holder;

    @NonNull
    public final ImageView img;

    @NonNull
    public final ImageView ivReplay;

    @NonNull
    public final ImageView placeholder;

    @NonNull
    public final TextView tryButton;

    private ViewThemeNewyearItemBinding(@NonNull ConstraintLayout rootView,
                                        @NonNull ImageView border,
                                        @NonNull ConstraintLayout container,
                                        @NonNull FrameLayout holder,
                                        @NonNull ImageView img,
                                        @NonNull ImageView ivReplay,
                                        @NonNull ImageView placeholder,
                                        @NonNull TextView tryButton) {
        this.rootView = rootView;
        this.border = border;
        this.container = container;
        this.holder = holder;
        this.img = img;
        this.ivReplay = ivReplay;
        this.placeholder = placeholder;
        this.tryButton = tryButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewThemeNewyearItemBinding bind(@NonNull View rootView) {
        // After a break, id still holds the lookup that failed, and that is the id the error
        // message reports.
        int id;
        // Each failed lookup breaks out of this labeled block to the error path below; only a
        // complete set of seven views reaches the return.
        missingId:
        {
            // Lookups run in this order, so the first missing one wins: if border and img are both
            // absent, only border is named.
            id = R.id.border;
            ImageView border = ViewBindings.findChildViewById(rootView, id);
            if (border == null) {
                break missingId;
            }

            id = R.id.container;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.holder;
            FrameLayout holder = ViewBindings.findChildViewById(rootView, id);
            if (holder == null) {
                break missingId;
            }

            id = R.id.img;
            ImageView img = ViewBindings.findChildViewById(rootView, id);
            if (img == null) {
                break missingId;
            }

            id = R.id.iv_replay;
            ImageView ivReplay = ViewBindings.findChildViewById(rootView, id);
            if (ivReplay == null) {
                break missingId;
            }

            id = R.id.placeholder;
            ImageView placeholder = ViewBindings.findChildViewById(rootView, id);
            if (placeholder == null) {
                break missingId;
            }

            id = R.id.try_btn;
            TextView tryButton = ViewBindings.findChildViewById(rootView, id);
            if (tryButton == null) {
                break missingId;
            }

            // The cast requires the bound root itself to be a ConstraintLayout; any other view
            // type fails here with ClassCastException even when every child was found.
            return new ViewThemeNewyearItemBinding((ConstraintLayout) rootView, border, container,
                    holder, img, ivReplay, placeholder, tryButton);
        }
        // getResourceName returns the full package:type/entry form, so a missing try button gives
        // a message ending in com.welnolix.perfectme:id/try_btn.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
