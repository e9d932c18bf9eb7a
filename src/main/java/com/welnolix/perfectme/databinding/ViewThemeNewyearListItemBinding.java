/*
 * Binds a list row whose root is a ConstraintLayout and holds a custom NewYearPurchaseButton, a
 * RecyclerView, a title text and a title bar image. bind finds these four children under the root
 * and hands them to the private constructor, and getRoot returns the root for the caller or
 * adapter to attach. When a child is missing, bind puts its resource name in a
 * NullPointerException.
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

public final class ViewThemeNewyearListItemBinding implements ViewBinding {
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

    private ViewThemeNewyearListItemBinding(@NonNull ConstraintLayout rootView,
                                            @NonNull NewYearPurchaseButton purchaseButton,
                                            @NonNull RecyclerView recycler, @NonNull TextView title,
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
    public static ViewThemeNewyearListItemBinding bind(@NonNull View rootView) {
        // Set before every lookup so that, once control leaves the block early, it names the child
        // that could not be found.
        int id;
        missingId:
        {
            // The purchase button is looked up first, so a row that lacks both it and the
            // RecyclerView is reported as missing purchase_btn.
            id = R.id.purchase_btn;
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

            id = R.id.title_bar;
            ImageView titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            // Reached only when all four lookups succeeded; the root must itself be a
            // ConstraintLayout or the cast throws.
            return new ViewThemeNewyearListItemBinding((ConstraintLayout) rootView, purchaseButton,
                    recycler, title, titleBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
