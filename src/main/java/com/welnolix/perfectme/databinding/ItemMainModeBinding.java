/*
 * Binds a mode item layout to its ImageView and TextView, with the root cast to ConstraintLayout.
 * Unlike the numeric lookups in sibling bindings, bind resolves both children through the imported
 * R.id constants, so its result depends on the R class that import names.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import butterknife.R;

public final class ItemMainModeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView img;

    @NonNull
    public final TextView text;

    private ItemMainModeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView img, @NonNull TextView text) {
        this.rootView = rootView;
        this.img = img;
        this.text = text;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMainModeBinding bind(@NonNull View rootView) {
        // Holds the name of the view being looked up, reported if it is missing.
        String missingId;
        missingId: {
            missingId = "img";
            ImageView img = rootView.findViewById(R.id.img);
            if (img == null) {
                break missingId;
            }

            missingId = "text";
            TextView text = rootView.findViewById(R.id.text);
            if (text == null) {
                break missingId;
            }

            // Reached only when both lookups succeed; a root that is not a ConstraintLayout fails
            // here with ClassCastException rather than the missing-view exception.
            return new ItemMainModeBinding((ConstraintLayout) rootView, img, text);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
