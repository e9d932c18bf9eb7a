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

/**
 * Binding for a hair option item: a content layout, a constraint Group and several image and plain
 * views under a ConstraintLayout root.
 */
public final class ItemHairOptionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final Group optionGroup;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final MatrixImageKtView previewImage;

    @NonNull
    public final ImageView checkImage;

    @NonNull
    public final ImageView lockImage;

    @NonNull
    public final ImageView arrowImage;

    @NonNull
    public final View dividerView;

    @NonNull
    public final View highlightView;

    private ItemHairOptionBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout contentLayout, @NonNull Group optionGroup,
            @NonNull ImageView iconImage, @NonNull MatrixImageKtView previewImage,
            @NonNull ImageView checkImage, @NonNull ImageView lockImage,
            @NonNull ImageView arrowImage, @NonNull View dividerView,
            @NonNull View highlightView) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.optionGroup = optionGroup;
        this.iconImage = iconImage;
        this.previewImage = previewImage;
        this.checkImage = checkImage;
        this.lockImage = lockImage;
        this.arrowImage = arrowImage;
        this.dividerView = dividerView;
        this.highlightView = highlightView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemHairOptionBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view as this layout's root so bind searches the right
        // tree; addView then attaches it when asked.
        View root = inflater.inflate(R.layout.item_hair_option, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemHairOptionBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = 2131362250;
            // contentLayout is a child found by ID, unlike bindings where the root itself doubles
            // as the content layout.
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = 2131362574;
            // optionGroup is a ConstraintLayout Group, which is also found as a view by ID and
            // must be present.
            Group optionGroup = ViewBindings.findChildViewById(rootView, id);
            if (optionGroup == null) {
                break missingId;
            }

            id = 2131362788;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = 2131362827;
            // previewImage must be a MatrixImageKtView; another image view type under this ID
            // fails the cast.
            MatrixImageKtView previewImage = ViewBindings.findChildViewById(rootView, id);
            if (previewImage == null) {
                break missingId;
            }

            id = 2131362828;
            ImageView checkImage = ViewBindings.findChildViewById(rootView, id);
            if (checkImage == null) {
                break missingId;
            }

            id = 2131362838;
            ImageView lockImage = ViewBindings.findChildViewById(rootView, id);
            if (lockImage == null) {
                break missingId;
            }

            id = 2131362905;
            ImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
            if (arrowImage == null) {
                break missingId;
            }

            id = 2131364138;
            // dividerView and highlightView are plain Views, so any view type under their IDs
            // passes.
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = 2131364143;
            View highlightView = ViewBindings.findChildViewById(rootView, id);
            if (highlightView == null) {
                break missingId;
            }

            return new ItemHairOptionBinding((ConstraintLayout) rootView, contentLayout,
                    optionGroup, iconImage, previewImage, checkImage, lockImage, arrowImage,
                    dividerView, highlightView);
        }
        // Turns the failed ID into its resource name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
