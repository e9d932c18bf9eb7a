/*
 * Binds a small banner item, a background image and a name text under a ConstraintLayout root.
 * bind returns the holder when both children exist, and otherwise throws with the resource name of
 * the first one missing.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

public final class ViewValentineBannerClassItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView background;

    @NonNull
    public final TextView nameText;

    private ViewValentineBannerClassItemBinding(@NonNull ConstraintLayout rootView,
                                                @NonNull ImageView background, @NonNull TextView nameText) {
        this.rootView = rootView;
        this.background = background;
        this.nameText = nameText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewValentineBannerClassItemBinding bind(@NonNull View rootView) {
        // Holds the ID being searched, so the exception can report which child was missing.
        int id;
        missingId:
        {
            id = R.id.bg;
            ImageView background = (ImageView) ViewBindings.findChildViewById(rootView, R.id.bg);
            if (background != null) {
                id = R.id.name;
                // Filled from R.id.name; the field is nameText.
                TextView nameText = (TextView) ViewBindings.findChildViewById(rootView, R.id.name);
                if (nameText != null) {
                    // Both children found; the root must be a ConstraintLayout, or the cast throws
                    // ClassCastException.
                    return new ViewValentineBannerClassItemBinding((ConstraintLayout) rootView, background, nameText);
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        // For example, when bg is absent, id is still R.id.bg, and name is never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
