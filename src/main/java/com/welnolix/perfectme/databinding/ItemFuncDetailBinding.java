/*
 * Binds a function detail card: a ConstraintLayout root with a NetImageView cover, a FrameLayout
 * container and a name TextView. bind finds the three children by ID in that order and passes them
 * with the cast root to the private constructor. If any child is absent, it throws a
 * NullPointerException naming the first one.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.NetImageView;

public final class ItemFuncDetailBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final NetImageView coverImage;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final TextView nameText;

    private ItemFuncDetailBinding(@NonNull ConstraintLayout rootView,
            @NonNull NetImageView coverImage, @NonNull FrameLayout container,
            @NonNull TextView nameText) {
        this.rootView = rootView;
        this.coverImage = coverImage;
        this.container = container;
        this.nameText = nameText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemFuncDetailBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block lets any failed lookup jump straight to the error path, with id still
        // set to the missing view's ID.
        missingId: {
            id = 2131363086;
            NetImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = 2131363263;
            // container is typed only as FrameLayout, so the cast also accepts any FrameLayout
            // subclass under this ID.
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = 2131363797;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            // The root cast happens after all lookups, so it can fail with ClassCastException only
            // when every child exists.
            return new ItemFuncDetailBinding((ConstraintLayout) rootView, coverImage, container,
                    nameText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
