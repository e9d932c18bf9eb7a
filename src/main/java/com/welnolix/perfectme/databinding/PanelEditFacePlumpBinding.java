/*
 * Holds final references to an inflated panel's views, including a BidirectionalSeekBar and a
 * RecyclerView. Instances come only from bind, which takes a root the caller has already inflated.
 * bind casts the root into contentLayout, resolves eight children by id, and constructs the object
 * only when all of them are found. Otherwise the first missing id becomes a NullPointerException
 * naming that resource.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.BidirectionalSeekBar;

public final class PanelEditFacePlumpBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Refers to the root itself, not to a separate child view.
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
    public final View divider;

    @NonNull
    public final TextView label2;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final BidirectionalSeekBar seekBar;

    /**
     * Private and unchecked; bind is the sole caller and has already confirmed that every view is
     * non-null.
     */
    private PanelEditFacePlumpBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentLayout, @NonNull ImageView icon1, @NonNull ImageView icon2, @NonNull ImageView icon3, @NonNull ImageView icon4, @NonNull View divider, @NonNull TextView label2, @NonNull RecyclerView recyclerView, @NonNull BidirectionalSeekBar seekBar) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.icon3 = icon3;
        this.icon4 = icon4;
        this.divider = divider;
        this.label2 = label2;
        this.recyclerView = recyclerView;
        this.seekBar = seekBar;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * rootView must be a ConstraintLayout. The cast happens first, so a root of the wrong type
     * throws ClassCastException before any lookup.
     */
    @NonNull
    public static PanelEditFacePlumpBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;
            // id tracks the view being looked up, so a break reports it; for example, if the four
            // icons and the divider resolve but label2 does not, id is 2131363262.
            id = 2131363257;
            ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
            if (icon1 == null) {
                break missingId;
            }
            id = 2131363258;
            ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
            if (icon2 == null) {
                break missingId;
            }
            id = 2131363259;
            ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
            if (icon3 == null) {
                break missingId;
            }
            id = 2131363260;
            ImageView icon4 = ViewBindings.findChildViewById(rootView, id);
            if (icon4 == null) {
                break missingId;
            }
            id = 2131363261;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }
            id = 2131363262;
            TextView label2 = ViewBindings.findChildViewById(rootView, id);
            if (label2 == null) {
                break missingId;
            }
            // The ids need not be consecutive; only their order here decides which one is reported
            // when several are missing.
            id = 2131363436;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }
            id = 2131363506;
            // The generic lookup result is cast on assignment, so a view of another class under
            // this id throws ClassCastException here.
            BidirectionalSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }
            // Reached only after all eight lookups succeed; the second cast of the root fills
            // rootView, the same object as contentLayout.
            return new PanelEditFacePlumpBinding((ConstraintLayout) rootView, contentLayout, icon1, icon2, icon3, icon4, divider, label2, recyclerView, seekBar);
        }
        // getResourceName throws Resources.NotFoundException if the id is unknown; otherwise its
        // name is appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
