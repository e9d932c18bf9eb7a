/*
 * Holds final references to a panel's views, among them four icons, a RecyclerView, a
 * BidirectionalSeekBar, a divider and a TextView. inflate creates the view tree from a layout
 * resource and passes it to bind. bind treats the root as contentLayout and resolves eight
 * children by id in a fixed order. The private constructor runs only when all are present;
 * otherwise the first missing id is named in a NullPointerException.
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

import com.welnolix.perfectme.view.BidirectionalSeekBar;

public final class PanelEditSelectiveBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Same object as rootView, taken from the cast root in bind rather than from a lookup.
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

    /**
     * If the view under its id is not a BidirectionalSeekBar, the assignment in bind throws
     * ClassCastException.
     */
    @NonNull
    public final BidirectionalSeekBar seekBar;

    @NonNull
    public final View divider;

    @NonNull
    public final TextView label2;

    /**
     * Private; bind is the sole caller and passes only views it has already found, so no field is
     * null.
     */
    private PanelEditSelectiveBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentLayout, @NonNull ImageView icon1, @NonNull ImageView icon2, @NonNull ImageView icon3, @NonNull ImageView icon4, @NonNull RecyclerView recyclerView, @NonNull BidirectionalSeekBar seekBar, @NonNull View divider, @NonNull TextView label2) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.icon3 = icon3;
        this.icon4 = icon4;
        this.recyclerView = recyclerView;
        this.seekBar = seekBar;
        this.divider = divider;
        this.label2 = label2;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without attaching, so parent can still provide layout params, and then calls
     * addView only if attachToParent is true; a null parent in that case throws
     * NullPointerException.
     */
    @NonNull
    public static PanelEditSelectiveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131558843, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a ConstraintLayout. The cast comes first, so a wrong root type throws
     * ClassCastException before any lookup.
     */
    @NonNull
    public static PanelEditSelectiveBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;
            // id is set ahead of each lookup so a break reports the missing view; for example, if
            // the four icons and recyclerView resolve but seekBar does not, id is 2131363553.
            id = 2131363548;
            ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
            if (icon1 == null) {
                break missingId;
            }
            id = 2131363549;
            ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
            if (icon2 == null) {
                break missingId;
            }
            id = 2131363550;
            ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
            if (icon3 == null) {
                break missingId;
            }
            id = 2131363551;
            ImageView icon4 = ViewBindings.findChildViewById(rootView, id);
            if (icon4 == null) {
                break missingId;
            }
            id = 2131363552;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }
            id = 2131363553;
            BidirectionalSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }
            id = 2131363554;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }
            id = 2131363950;
            TextView label2 = ViewBindings.findChildViewById(rootView, id);
            if (label2 == null) {
                break missingId;
            }
            // Reached only after all eight lookups succeed; the second cast of the root fills
            // rootView, the same object as contentLayout.
            return new PanelEditSelectiveBinding((ConstraintLayout) rootView, contentLayout, icon1, icon2, icon3, icon4, recyclerView, seekBar, divider, label2);
        }
        // getResourceName supplies the package:type/entry name for the message, and throws
        // Resources.NotFoundException if the id is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
