/*
 * Binds a panel holding three HSLSeekbar controls along with TextViews, icons, a RecyclerView, a
 * divider and a nested ConstraintLayout. inflate creates the view tree from a layout resource and
 * delegates to bind. bind uses the root as contentLayout and resolves sixteen children by id in a
 * fixed order. Construction happens only after every lookup succeeds, so all public fields are
 * non-null. Otherwise the first unresolved id is reported by name in a NullPointerException.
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

import com.welnolix.perfectme.tone.HSLSeekbar;

public final class PanelEditHslBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Same object as rootView; bind assigns the cast root here instead of looking up a child.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final HSLSeekbar seekBar1;

    @NonNull
    public final TextView label1;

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
    public final View divider;

    @NonNull
    public final HSLSeekbar seekBar2;

    @NonNull
    public final TextView label2;

    /**
     * A ConstraintLayout found by id, so unlike contentLayout it is a view distinct from the root.
     */
    @NonNull
    public final ConstraintLayout layout2;

    @NonNull
    public final ImageView icon5;

    @NonNull
    public final ImageView icon6;

    @NonNull
    public final TextView label3;

    @NonNull
    public final HSLSeekbar seekBar3;

    @NonNull
    public final TextView label4;

    /**
     * Private; only bind constructs instances, after checking each of the sixteen children for
     * null, and the constructor stores them without further checks.
     */
    private PanelEditHslBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentLayout, @NonNull HSLSeekbar seekBar1, @NonNull TextView label1, @NonNull ImageView icon1, @NonNull ImageView icon2, @NonNull ImageView icon3, @NonNull ImageView icon4, @NonNull RecyclerView recyclerView, @NonNull View divider, @NonNull HSLSeekbar seekBar2, @NonNull TextView label2, @NonNull ConstraintLayout layout2, @NonNull ImageView icon5, @NonNull ImageView icon6, @NonNull TextView label3, @NonNull HSLSeekbar seekBar3, @NonNull TextView label4) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.seekBar1 = seekBar1;
        this.label1 = label1;
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.icon3 = icon3;
        this.icon4 = icon4;
        this.recyclerView = recyclerView;
        this.divider = divider;
        this.seekBar2 = seekBar2;
        this.label2 = label2;
        this.layout2 = layout2;
        this.icon5 = icon5;
        this.icon6 = icon6;
        this.label3 = label3;
        this.seekBar3 = seekBar3;
        this.label4 = label4;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes false to the inflater so that a non-null parent only provides layout params, then
     * adds the view itself when attachToParent is true. That case requires a non-null parent, or
     * addView throws NullPointerException.
     */
    @NonNull
    public static PanelEditHslBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131558838, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a ConstraintLayout; the cast runs before any lookup, so a wrong root type
     * throws ClassCastException instead of a missing-view error.
     */
    @NonNull
    public static PanelEditHslBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;
            // id is updated before each lookup so a break reports the right view; for example, if
            // seekBar1 and label1 resolve but icon1 does not, id is 2131362638 at the break.
            id = 2131362603;
            HSLSeekbar seekBar1 = ViewBindings.findChildViewById(rootView, id);
            if (seekBar1 == null) {
                break missingId;
            }
            id = 2131362604;
            TextView label1 = ViewBindings.findChildViewById(rootView, id);
            if (label1 == null) {
                break missingId;
            }
            id = 2131362638;
            ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
            if (icon1 == null) {
                break missingId;
            }
            id = 2131362639;
            ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
            if (icon2 == null) {
                break missingId;
            }
            id = 2131362640;
            ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
            if (icon3 == null) {
                break missingId;
            }
            id = 2131362641;
            ImageView icon4 = ViewBindings.findChildViewById(rootView, id);
            if (icon4 == null) {
                break missingId;
            }
            id = 2131362642;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }
            id = 2131362643;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }
            id = 2131362949;
            HSLSeekbar seekBar2 = ViewBindings.findChildViewById(rootView, id);
            if (seekBar2 == null) {
                break missingId;
            }
            id = 2131362950;
            TextView label2 = ViewBindings.findChildViewById(rootView, id);
            if (label2 == null) {
                break missingId;
            }
            // Lookups search the root's whole subtree, so views inside nested containers such as
            // this one are found directly from rootView.
            id = 2131363307;
            ConstraintLayout layout2 = ViewBindings.findChildViewById(rootView, id);
            if (layout2 == null) {
                break missingId;
            }
            id = 2131363308;
            ImageView icon5 = ViewBindings.findChildViewById(rootView, id);
            if (icon5 == null) {
                break missingId;
            }
            id = 2131363309;
            ImageView icon6 = ViewBindings.findChildViewById(rootView, id);
            if (icon6 == null) {
                break missingId;
            }
            id = 2131363310;
            TextView label3 = ViewBindings.findChildViewById(rootView, id);
            if (label3 == null) {
                break missingId;
            }
            id = 2131363470;
            // The generic result is cast to HSLSeekbar on assignment, so a view of another class
            // under this id throws ClassCastException rather than breaking out.
            HSLSeekbar seekBar3 = ViewBindings.findChildViewById(rootView, id);
            if (seekBar3 == null) {
                break missingId;
            }
            id = 2131363471;
            TextView label4 = ViewBindings.findChildViewById(rootView, id);
            if (label4 == null) {
                break missingId;
            }
            // Reached only when all sixteen lookups succeed; the root is cast again to fill
            // rootView.
            return new PanelEditHslBinding((ConstraintLayout) rootView, contentLayout, seekBar1, label1, icon1, icon2, icon3, icon4, recyclerView, divider, seekBar2, label2, layout2, icon5, icon6, label3, seekBar3, label4);
        }
        // getResourceName supplies the package:type/entry name of the failing id, or throws
        // Resources.NotFoundException if the id is not known.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
