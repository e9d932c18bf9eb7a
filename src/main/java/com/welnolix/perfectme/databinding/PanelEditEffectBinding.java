/*
 * Binds the views of an already inflated panel layout into final fields. bind is the only factory,
 * so the caller supplies the root view. bind resolves fifteen children by id in a fixed order and
 * passes them, together with the root, to the private constructor, so a returned object holds no
 * null field. Here contentLayout is a looked-up child and layout1 is the root itself. The first id
 * that fails to resolve is turned into its resource name and thrown as a NullPointerException.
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

import com.welnolix.perfectme.effect.LayerAdjusterView;

public final class PanelEditEffectBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Found by id in the root's subtree, so unlike layout1 it is a view distinct from rootView.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final LayerAdjusterView adjuster;

    @NonNull
    public final ImageView icon1;

    /**
     * Same object as rootView, assigned from the cast root in bind.
     */
    @NonNull
    public final ConstraintLayout layout1;

    @NonNull
    public final RecyclerView recyclerView1;

    @NonNull
    public final ImageView icon2;

    @NonNull
    public final ImageView icon3;

    @NonNull
    public final ImageView icon4;

    @NonNull
    public final ImageView icon5;

    @NonNull
    public final RecyclerView recyclerView2;

    @NonNull
    public final View divider1;

    @NonNull
    public final ImageView icon6;

    @NonNull
    public final ImageView icon7;

    @NonNull
    public final View divider2;

    @NonNull
    public final RecyclerView recyclerView3;

    @NonNull
    public final TextView label3;

    /**
     * Private, so the only way to get an instance is bind, which has checked every argument for
     * null before calling; the constructor only stores them.
     */
    private PanelEditEffectBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentLayout, @NonNull LayerAdjusterView adjuster, @NonNull ImageView icon1, @NonNull ConstraintLayout layout1, @NonNull RecyclerView recyclerView1, @NonNull ImageView icon2, @NonNull ImageView icon3, @NonNull ImageView icon4, @NonNull ImageView icon5, @NonNull RecyclerView recyclerView2, @NonNull View divider1, @NonNull ImageView icon6, @NonNull ImageView icon7, @NonNull View divider2, @NonNull RecyclerView recyclerView3, @NonNull TextView label3) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.adjuster = adjuster;
        this.icon1 = icon1;
        this.layout1 = layout1;
        this.recyclerView1 = recyclerView1;
        this.icon2 = icon2;
        this.icon3 = icon3;
        this.icon4 = icon4;
        this.icon5 = icon5;
        this.recyclerView2 = recyclerView2;
        this.divider1 = divider1;
        this.icon6 = icon6;
        this.icon7 = icon7;
        this.divider2 = divider2;
        this.recyclerView3 = recyclerView3;
        this.label3 = label3;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * rootView must be a ConstraintLayout. The cast into layout1 comes after the first three
     * lookups, so if one of those fails, the missing-view error is raised before the cast can
     * throw ClassCastException.
     */
    @NonNull
    public static PanelEditEffectBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // Each id is written before its lookup, so a break leaves id naming the view not
            // found; for example, with contentLayout and adjuster present but icon1 absent, id
            // stays 2131362110 when the block is left.
            id = 2131361869;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }
            id = 2131361876;
            // findChildViewById is generic, so if the view under this id is not a
            // LayerAdjusterView, this assignment throws ClassCastException rather than the
            // missing-view error.
            LayerAdjusterView adjuster = ViewBindings.findChildViewById(rootView, id);
            if (adjuster == null) {
                break missingId;
            }
            id = 2131362110;
            ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
            if (icon1 == null) {
                break missingId;
            }
            // This is not a lookup: id is left as the previous value. A root that is not a
            // ConstraintLayout fails here with ClassCastException.
            ConstraintLayout layout1 = (ConstraintLayout) rootView;
            id = 2131362433;
            RecyclerView recyclerView1 = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView1 == null) {
                break missingId;
            }
            id = 2131362434;
            ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
            if (icon2 == null) {
                break missingId;
            }
            id = 2131362435;
            ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
            if (icon3 == null) {
                break missingId;
            }
            id = 2131362436;
            ImageView icon4 = ViewBindings.findChildViewById(rootView, id);
            if (icon4 == null) {
                break missingId;
            }
            id = 2131362437;
            ImageView icon5 = ViewBindings.findChildViewById(rootView, id);
            if (icon5 == null) {
                break missingId;
            }
            id = 2131362438;
            RecyclerView recyclerView2 = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView2 == null) {
                break missingId;
            }
            id = 2131362439;
            View divider1 = ViewBindings.findChildViewById(rootView, id);
            if (divider1 == null) {
                break missingId;
            }
            id = 2131362440;
            ImageView icon6 = ViewBindings.findChildViewById(rootView, id);
            if (icon6 == null) {
                break missingId;
            }
            id = 2131362441;
            ImageView icon7 = ViewBindings.findChildViewById(rootView, id);
            if (icon7 == null) {
                break missingId;
            }
            id = 2131362442;
            View divider2 = ViewBindings.findChildViewById(rootView, id);
            if (divider2 == null) {
                break missingId;
            }
            // The last two ids lie far above the preceding run, but only their position in this
            // sequence matters: when several views are missing, the earliest one checked is the
            // one reported.
            id = 2131363392;
            RecyclerView recyclerView3 = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView3 == null) {
                break missingId;
            }
            id = 2131363891;
            TextView label3 = ViewBindings.findChildViewById(rootView, id);
            if (label3 == null) {
                break missingId;
            }
            // Reached only after all fifteen lookups succeed; the root is cast once more for
            // rootView, so rootView and layout1 end up as the same object.
            return new PanelEditEffectBinding((ConstraintLayout) rootView, contentLayout, adjuster, icon1, layout1, recyclerView1, icon2, icon3, icon4, icon5, recyclerView2, divider1, icon6, icon7, divider2, recyclerView3, label3);
        }
        // getResourceName gives the package:type/entry form of the id for the message, and throws
        // Resources.NotFoundException instead if the id is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
