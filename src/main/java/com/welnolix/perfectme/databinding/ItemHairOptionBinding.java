/*
 * Binds a hair style option item: a ConstraintLayout root holding a content layout, a Group,
 * several ImageViews including a MatrixImageKtView preview, and two plain views for divider and
 * selection. inflate builds the layout without attaching it, optionally adds it to the parent and
 * calls bind. bind looks up the nine children by ID in declaration order. It either returns a
 * binding holding all of them or throws a NullPointerException naming the first that is missing.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.MatrixImageKtView;

public final class ItemHairOptionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Found by ID among the root's children, so it must exist as a separate view from the root.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final Group groupMask;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final MatrixImageKtView previewImage;

    @NonNull
    public final ImageView ivDone;

    @NonNull
    public final ImageView ivImagePlaceholder;

    @NonNull
    public final ImageView arrowImage;

    @NonNull
    public final View dividerView;

    @NonNull
    public final View ivSelect;

    private ItemHairOptionBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout contentLayout, @NonNull Group groupMask,
            @NonNull ImageView iconImage, @NonNull MatrixImageKtView previewImage,
            @NonNull ImageView ivDone, @NonNull ImageView ivImagePlaceholder,
            @NonNull ImageView arrowImage, @NonNull View dividerView,
            @NonNull View ivSelect) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.groupMask = groupMask;
        this.iconImage = iconImage;
        this.previewImage = previewImage;
        this.ivDone = ivDone;
        this.ivImagePlaceholder = ivImagePlaceholder;
        this.arrowImage = arrowImage;
        this.dividerView = dividerView;
        this.ivSelect = ivSelect;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemHairOptionBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent, boolean attachToParent) {
        // Passing false keeps inflate returning the inflated root rather than parent, while parent
        // still supplies layout params for it.
        View root = inflater.inflate(R.layout.item_hair_option, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after an optional addView, so a failed bind leaves the view attached to
        // parent.
        return bind(root);
    }

    @NonNull
    public static ItemHairOptionBinding bind(@NonNull View rootView) {
        int id;
        // With nine required lookups, id tracks the one in progress. On a break only the first
        // missing view is named, even if later ones are also absent.
        missingId: {
            id = 2131362250;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = 2131362574;
            // groupMask is a ConstraintLayout Group, which is also found as a view by ID and
            // must be present.
            Group groupMask = ViewBindings.findChildViewById(rootView, id);
            if (groupMask == null) {
                break missingId;
            }

            id = 2131362788;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = 2131362827;
            // previewImage must be a MatrixImageKtView. The generic result is cast on assignment,
            // so another view type here throws ClassCastException.
            MatrixImageKtView previewImage = ViewBindings.findChildViewById(rootView, id);
            if (previewImage == null) {
                break missingId;
            }

            id = 2131362828;
            ImageView ivDone = ViewBindings.findChildViewById(rootView, id);
            if (ivDone == null) {
                break missingId;
            }

            id = 2131362838;
            // ivImagePlaceholder is required like the rest, so a layout without it fails bind.
            ImageView ivImagePlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (ivImagePlaceholder == null) {
                break missingId;
            }

            id = 2131362905;
            ImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
            if (arrowImage == null) {
                break missingId;
            }

            id = 2131364138;
            // dividerView and ivSelect are plain Views, so any view type under their IDs
            // passes.
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = 2131364143;
            View ivSelect = ViewBindings.findChildViewById(rootView, id);
            if (ivSelect == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after all nine children exist, and the
            // constructor then stores them unchanged.
            return new ItemHairOptionBinding((ConstraintLayout) rootView, contentLayout,
                    groupMask, iconImage, previewImage, ivDone, ivImagePlaceholder, arrowImage,
                    dividerView, ivSelect);
        }
        // id holds the last assigned value, which is the ID of the lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
