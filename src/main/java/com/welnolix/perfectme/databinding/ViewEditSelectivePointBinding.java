/*
 * Binds a ConstraintLayout-rooted layout holding an icon, two text views and a divider, exposing
 * each as a public final field. inflate creates the tree and passes it to bind, which looks up the
 * four children in order and builds the binding only if all exist; otherwise it throws
 * NullPointerException naming the first missing id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewEditSelectivePointBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivIcon;

    @NonNull
    public final TextView tvPro;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final View vDivider;

    private ViewEditSelectivePointBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView ivIcon, @NonNull TextView tvPro, @NonNull TextView tvTitle,
            @NonNull View vDivider) {
        this.rootView = rootView;
        this.ivIcon = ivIcon;
        this.tvPro = tvPro;
        this.tvTitle = tvTitle;
        this.vDivider = vDivider;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewEditSelectivePointBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach set to false so parent contributes layout parameters; a true
        // attachToParent needs a non-null parent for addView.
        View root = inflater.inflate(2131558887, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewEditSelectivePointBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required child that is missing.
        int id;
        // Checks run in field order, so with tvPro and vDivider both absent the error names
        // 2131362325 and vDivider is never searched for.
        missingId: {
            ImageView ivIcon = ViewBindings.findChildViewById(rootView, 2131362043);
            if (ivIcon == null) {
                id = 2131362043;
                break missingId;
            }

            TextView tvPro = ViewBindings.findChildViewById(rootView, 2131362325);
            if (tvPro == null) {
                id = 2131362325;
                break missingId;
            }

            TextView tvTitle = ViewBindings.findChildViewById(rootView, 2131362365);
            if (tvTitle == null) {
                id = 2131362365;
                break missingId;
            }

            View vDivider = ViewBindings.findChildViewById(rootView, 2131363602);
            if (vDivider == null) {
                id = 2131363602;
                break missingId;
            }

            // Reached only when all four lookups returned views; the root is cast, so a root that
            // is not a ConstraintLayout throws ClassCastException here.
            return new ViewEditSelectivePointBinding((ConstraintLayout) rootView, ivIcon, tvPro,
                    tvTitle, vDivider);
        }
        // id is assigned on every path into this line, since only a break leads here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
