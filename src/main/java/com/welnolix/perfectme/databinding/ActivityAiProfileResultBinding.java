/*
 * Gives typed access to the views of one inflated layout whose root is a ConstraintLayout,
 * implementing ViewBinding so callers reach the root through getRoot. Both inflate overloads
 * funnel into bind, and callers that already hold the inflated view can call bind directly. bind
 * looks up fifteen required children by resource ID in a fixed order. It throws a
 * NullPointerException naming the first one that is absent, and only when all are present does it
 * call the private constructor. As a result, no field of a built instance is null and none is
 * reassigned afterwards.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityAiProfileResultBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot; bind supplies it by casting the bound view
     * itself rather than looking it up as a child.
     */
    private final ConstraintLayout rootView;

    /**
     * Each public field is set once from bind's lookup of the matching ID, so callers may use it
     * without a null check.
     */
    public final ConstraintLayout contentLayout;
    public final Group group;
    public final ImageView ivFirst;
    public final ImageView ivSecond;
    public final ImageView ivThree;
    public final ImageView ivTwo;
    public final RecyclerView rv;
    public final TextView tvFirst;
    public final TextView tvSecond;
    public final TextView tvThree;
    public final TextView tvTwo;
    public final TextView tvFour;
    public final TextView tvSeven;
    public final TextView tvSix;
    public final View line;

    /**
     * Private so that bind is the only way in, which is what guarantees every argument has already
     * been checked for null.
     */
    private ActivityAiProfileResultBinding(
            final ConstraintLayout rootView,
            final ConstraintLayout contentLayout,
            final Group group,
            final ImageView ivFirst,
            final ImageView ivSecond,
            final ImageView ivThree,
            final ImageView ivTwo,
            final RecyclerView rv,
            final TextView tvFirst,
            final TextView tvSecond,
            final TextView tvThree,
            final TextView tvTwo,
            final TextView tvFour,
            final TextView tvSeven,
            final TextView tvSix,
            final View line
    ) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.group = group;
        this.ivFirst = ivFirst;
        this.ivSecond = ivSecond;
        this.ivThree = ivThree;
        this.ivTwo = ivTwo;
        this.rv = rv;
        this.tvFirst = tvFirst;
        this.tvSecond = tvSecond;
        this.tvThree = tvThree;
        this.tvTwo = tvTwo;
        this.tvFour = tvFour;
        this.tvSeven = tvSeven;
        this.tvSix = tvSix;
        this.line = line;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityAiProfileResultBinding inflate(final LayoutInflater layoutInflater) {
        // Inflates with no parent, so no parent LayoutParams are generated from the root's layout_
        // attributes; use the three-argument form when a parent is known.
        return inflate(layoutInflater, null, false);
    }

    public static ActivityAiProfileResultBinding inflate(
            final LayoutInflater inflater,
            final ViewGroup parent,
            final boolean attachToParent
    ) {
        // Always passes false here, even when attaching: with true, LayoutInflater returns the
        // parent instead of the new root, and bind needs the layout's own root. Passing the parent
        // still lets the inflater build LayoutParams from the root's layout_ attributes.
        final View root = inflater.inflate(2131558438, parent, false);
        if (attachToParent) {
            // Attaching happens manually instead; if attachToParent is true while parent is null,
            // this call throws a NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityAiProfileResultBinding bind(final View rootView) {
        // id always holds the ID of the lookup in progress and is updated just before it, so when
        // a lookup yields null the exception below reports that view. For example, if
        // contentLayout and group are found but ivFirst is not, id is 2131362754 when the chain
        // falls through.
        int id = 2131362277;
        // findChildViewById returns null for an absent ID. Its generic result is cast to the
        // variable's type on assignment, so a view of another class under this ID raises
        // ClassCastException instead of reaching the null check.
        final ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, 2131362277);
        if (contentLayout != null) {
            id = 2131362586;
            final Group group = ViewBindings.findChildViewById(rootView, 2131362586);
            if (group != null) {
                id = 2131362754;
                final ImageView ivFirst = ViewBindings.findChildViewById(rootView, 2131362754);
                if (ivFirst != null) {
                    id = 2131362905;
                    final ImageView ivSecond = ViewBindings.findChildViewById(rootView, 2131362905);
                    if (ivSecond != null) {
                        id = 2131362932;
                        final ImageView ivThree = ViewBindings.findChildViewById(rootView, 2131362932);
                        if (ivThree != null) {
                            id = 2131363268;
                            final ImageView ivTwo = ViewBindings.findChildViewById(rootView, 2131363268);
                            if (ivTwo != null) {
                                id = 2131363453;
                                final RecyclerView rv = ViewBindings.findChildViewById(rootView, 2131363453);
                                if (rv != null) {
                                    id = 2131363753;
                                    final TextView tvFirst = ViewBindings.findChildViewById(rootView, 2131363753);
                                    if (tvFirst != null) {
                                        id = 2131363969;
                                        final TextView tvSecond = ViewBindings.findChildViewById(rootView, 2131363969);
                                        if (tvSecond != null) {
                                            id = 2131363970;
                                            final TextView tvThree = ViewBindings.findChildViewById(rootView, 2131363970);
                                            if (tvThree != null) {
                                                id = 2131364001;
                                                final TextView tvTwo = ViewBindings.findChildViewById(rootView, 2131364001);
                                                if (tvTwo != null) {
                                                    id = 2131364003;
                                                    final TextView tvFour = ViewBindings.findChildViewById(rootView, 2131364003);
                                                    if (tvFour != null) {
                                                        id = 2131364049;
                                                        final TextView tvSeven = ViewBindings.findChildViewById(rootView, 2131364049);
                                                        if (tvSeven != null) {
                                                            id = 2131364060;
                                                            final TextView tvSix = ViewBindings.findChildViewById(rootView, 2131364060);
                                                            if (tvSix != null) {
                                                                id = 2131364167;
                                                                final View line = ViewBindings.findChildViewById(rootView, 2131364167);
                                                                if (line != null) {
                                                                    // Reached only after all fifteen checks pass. The
                                                                    // root cast succeeds only when the bound view is a
                                                                    // ConstraintLayout; any other root type throws
                                                                    // ClassCastException even though every child was
                                                                    // found.
                                                                    return new ActivityAiProfileResultBinding(
                                                                            (ConstraintLayout) rootView,
                                                                            contentLayout,
                                                                            group,
                                                                            ivFirst,
                                                                            ivSecond,
                                                                            ivThree,
                                                                            ivTwo,
                                                                            rv,
                                                                            tvFirst,
                                                                            tvSecond,
                                                                            tvThree,
                                                                            tvTwo,
                                                                            tvFour,
                                                                            tvSeven,
                                                                            tvSix,
                                                                            line
                                                                    );
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached whenever any lookup returned null. getResourceName turns the int into its
        // package:type/entry form, so the message names the missing view readably.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id))
        );
    }
}
