/*
 * Binds a hair color swatch: a ConstraintLayout root with a color ImageView and a selection view.
 * inflate creates the layout and delegates to bind. bind finds both children by ID, casts the root
 * and builds the binding, or throws a NullPointerException naming the first child it could not
 * find.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

public final class ItemHairColorBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView colorImage;

    @NonNull
    public final View viewSelect;

    private ItemHairColorBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView colorImage, @NonNull View viewSelect) {
        this.rootView = rootView;
        this.colorImage = colorImage;
        this.viewSelect = viewSelect;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemHairColorBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false returns the layout's own root instead of the parent,
        // which is the view bind needs. parent is still passed so that the root gets layout params
        // generated by the parent.
        View root = inflater.inflate(R.layout.item_hair_color, parent, false);
        // Attaching happens before bind, so if bind throws, the new view is already in parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemHairColorBinding bind(@NonNull View rootView) {
        int id;
        // Setting id before each lookup lets the error path name the missing child.
        missingId: {
            id = 2131362827;
            ImageView colorImage = ViewBindings.findChildViewById(rootView, id);
            if (colorImage == null) {
                break missingId;
            }

            id = 2131364152;
            // viewSelect is only typed as View, so any view type under this ID is accepted.
            View viewSelect = ViewBindings.findChildViewById(rootView, id);
            if (viewSelect == null) {
                break missingId;
            }

            return new ItemHairColorBinding((ConstraintLayout) rootView, colorImage,
                    viewSelect);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
