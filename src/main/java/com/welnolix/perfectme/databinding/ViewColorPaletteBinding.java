/*
 * Binds a layout whose ConstraintLayout root holds seven required child views, including a custom
 * HSVLayer and HSVSeekBar, and exposes them as public final fields. inflate builds the tree and
 * hands it to bind; bind finds each child by id in declaration order and constructs the binding
 * only when all are present. A missing child stops the search at once and raises a
 * NullPointerException carrying that child's resource name, so no instance ever holds a null
 * field.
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

import com.welnolix.perfectme.view.panel.color.HSVLayer;
import com.welnolix.perfectme.view.panel.color.HSVSeekBar;

public final class ViewColorPaletteBinding implements ViewBinding {
    /**
     * Same object getRoot returns; bind casts the passed root to ConstraintLayout to fill it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final ImageView ivColor;

    @NonNull
    public final ImageView ivTrash;

    @NonNull
    public final HSVLayer layerHsv;

    @NonNull
    public final HSVSeekBar sbAlpha;

    @NonNull
    public final ImageView sbClose;

    @NonNull
    public final TextView tvTitle;

    private ViewColorPaletteBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBack,
            @NonNull ImageView ivColor, @NonNull ImageView ivTrash, @NonNull HSVLayer layerHsv,
            @NonNull HSVSeekBar sbAlpha, @NonNull ImageView sbClose, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.ivBack = ivBack;
        this.ivColor = ivColor;
        this.ivTrash = ivTrash;
        this.layerHsv = layerHsv;
        this.sbAlpha = sbAlpha;
        this.sbClose = sbClose;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewColorPaletteBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is given only for layout parameters; attaching is done separately below and
        // requires a non-null parent.
        View root = inflater.inflate(2131558885, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewColorPaletteBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required child that is missing.
        int id;
        // The labeled block lets every failure share one error path: each check stores its id and
        // breaks, e.g. a missing sbAlpha sets id to 2131363227 and skips sbClose and tvTitle
        // entirely.
        missingId: {
            ImageView ivBack = ViewBindings.findChildViewById(rootView, 2131362043);
            if (ivBack == null) {
                id = 2131362043;
                break missingId;
            }

            ImageView ivColor = ViewBindings.findChildViewById(rootView, 2131363224);
            if (ivColor == null) {
                id = 2131363224;
                break missingId;
            }

            ImageView ivTrash = ViewBindings.findChildViewById(rootView, 2131363225);
            if (ivTrash == null) {
                id = 2131363225;
                break missingId;
            }

            HSVLayer layerHsv = ViewBindings.findChildViewById(rootView, 2131363226);
            if (layerHsv == null) {
                id = 2131363226;
                break missingId;
            }

            HSVSeekBar sbAlpha = ViewBindings.findChildViewById(rootView, 2131363227);
            if (sbAlpha == null) {
                id = 2131363227;
                break missingId;
            }

            ImageView sbClose = ViewBindings.findChildViewById(rootView, 2131363228);
            if (sbClose == null) {
                id = 2131363228;
                break missingId;
            }

            TextView tvTitle = ViewBindings.findChildViewById(rootView, 2131363229);
            if (tvTitle == null) {
                id = 2131363229;
                break missingId;
            }

            // The cast to ConstraintLayout throws ClassCastException if the root is another type,
            // even when every child was found.
            return new ViewColorPaletteBinding((ConstraintLayout) rootView, ivBack, ivColor,
                    ivTrash, layerHsv, sbAlpha, sbClose, tvTitle);
        }
        // Only reached through a break, so id is always assigned here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
