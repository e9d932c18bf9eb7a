/*
 * Binds a video list row rooted in a ConstraintLayout and exposes a NewYearPurchaseButton, a
 * RecyclerView, a title and a title bar. It resolves the same four ids, in the same order, as
 * ViewThemeNewyearListItemBinding, so one layout structure can serve either binding as long as its
 * root is a ConstraintLayout. bind is the only factory, and getRoot returns the bound root.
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

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.theme.ui.newyear.NewYearPurchaseButton;

public final class ViewThemeNewyearVideoListItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final NewYearPurchaseButton purchaseButton;

    @NonNull
    public final RecyclerView recycler;

    @NonNull
    public final TextView title;

    @NonNull
    public final ImageView titleBar;

    private ViewThemeNewyearVideoListItemBinding(@NonNull ConstraintLayout rootView,
                                                 @NonNull NewYearPurchaseButton purchaseButton,
                                                 @NonNull RecyclerView recycler,
                                                 @NonNull TextView title,
                                                 @NonNull ImageView titleBar) {
        this.rootView = rootView;
        this.purchaseButton = purchaseButton;
        this.recycler = recycler;
        this.title = title;
        this.titleBar = titleBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewThemeNewyearVideoListItemBinding bind(@NonNull View rootView) {
        // Tracks the id being searched, so the error path after the labeled block knows which view
        // was missing.
        int id;
        missingId:
        {
            id = R.id.purchase_btn;
            // findChildViewById returns null when nothing beneath the root carries this id, and
            // that null sends control straight to the exception.
            NewYearPurchaseButton purchaseButton = ViewBindings.findChildViewById(rootView, id);
            if (purchaseButton == null) {
                break missingId;
            }

            id = R.id.rec;
            RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
            if (recycler == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The title bar is checked last, so it is reported only when the three earlier
            // children are all present.
            id = R.id.title_bar;
            ImageView titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            // The constructor is private, so this call is the only place an instance is created; a
            // root that is not a ConstraintLayout fails at the cast.
            return new ViewThemeNewyearVideoListItemBinding((ConstraintLayout) rootView,
                    purchaseButton, recycler, title, titleBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
