/*
 * Holds final references to the views of one inflated panel layout, so callers reach them without
 * repeated lookups. The static inflate builds the view tree from a layout resource and hands it to
 * bind. bind checks each required child by id and calls the private constructor only after all of
 * them are found, so an instance never carries a null field. The first id that fails to resolve is
 * reported by name in a NullPointerException.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PanelEditCurveBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Same object as rootView: bind casts the root view into this field rather than looking up a
     * child.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ImageView icon1;

    @NonNull
    public final ImageView icon2;

    @NonNull
    public final ImageView icon3;

    @NonNull
    public final ImageView icon4;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ConstraintLayout layout2;

    @NonNull
    public final ImageView icon5;

    @NonNull
    public final ImageView icon6;

    @NonNull
    public final TextView label2;

    @NonNull
    public final View divider;

    /**
     * Private, so instances come only from bind, which has already verified that each argument is
     * non-null; the constructor just stores them.
     */
    private PanelEditCurveBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentLayout, @NonNull ImageView icon1, @NonNull ImageView icon2, @NonNull ImageView icon3, @NonNull ImageView icon4, @NonNull RecyclerView recyclerView, @NonNull ConstraintLayout layout2, @NonNull ImageView icon5, @NonNull ImageView icon6, @NonNull TextView label2, @NonNull View divider) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.icon3 = icon3;
        this.icon4 = icon4;
        this.recyclerView = recyclerView;
        this.layout2 = layout2;
        this.icon5 = icon5;
        this.icon6 = icon6;
        this.label2 = label2;
        this.divider = divider;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with attachToRoot false so that parent, when given, supplies layout params without
     * the view being added; the view is attached with addView only if requested. Passing true for
     * attachToParent with a null parent fails at addView with a NullPointerException.
     */
    @NonNull
    public static PanelEditCurveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131558831, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up each child in rootView's subtree in a fixed order; throws ClassCastException at
     * once if rootView is not a ConstraintLayout, before any lookup runs.
     */
    @NonNull
    public static PanelEditCurveBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;
            // id is set before each lookup, so on a break it still holds the id that was not
            // found; for example, if icon1 and icon2 resolve but icon3 does not, id is 2131362340
            // when control leaves the block.
            id = 2131362338;
            ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
            if (icon1 == null) {
                break missingId;
            }
            id = 2131362339;
            ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
            if (icon2 == null) {
                break missingId;
            }
            id = 2131362340;
            ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
            if (icon3 == null) {
                break missingId;
            }
            id = 2131362341;
            ImageView icon4 = ViewBindings.findChildViewById(rootView, id);
            if (icon4 == null) {
                break missingId;
            }
            id = 2131362342;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }
            id = 2131362343;
            ConstraintLayout layout2 = ViewBindings.findChildViewById(rootView, id);
            if (layout2 == null) {
                break missingId;
            }
            id = 2131362344;
            ImageView icon5 = ViewBindings.findChildViewById(rootView, id);
            if (icon5 == null) {
                break missingId;
            }
            id = 2131362345;
            ImageView icon6 = ViewBindings.findChildViewById(rootView, id);
            if (icon6 == null) {
                break missingId;
            }
            id = 2131362346;
            TextView label2 = ViewBindings.findChildViewById(rootView, id);
            if (label2 == null) {
                break missingId;
            }
            id = 2131362347;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }
            // Reached only when all ten lookups succeed; the root is cast again to fill the
            // rootView field.
            return new PanelEditCurveBinding((ConstraintLayout) rootView, contentLayout, icon1, icon2, icon3, icon4, recyclerView, layout2, icon5, icon6, label2, divider);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message,
        // and throws Resources.NotFoundException if these resources do not know the id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
