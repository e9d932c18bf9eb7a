/*
 * Gives typed access to a list item made of a ConstraintLayout root with four required children: a
 * purchase button, a RecyclerView, a title text and a title-bar image. bind resolves the children
 * one at a time, in a fixed order, under the given root. It returns a fully populated holder, or
 * stops at the first child it cannot find and throws an exception carrying that child's resource
 * name.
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
import com.welnolix.perfectme.theme.ui.valentine.ValentinePurchaseButton;

public final class ViewThemeValentineVideoListItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ValentinePurchaseButton purchaseButton;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView titleBar;

    private ViewThemeValentineVideoListItemBinding(@NonNull ConstraintLayout rootView,
                                                   @NonNull ValentinePurchaseButton purchaseButton, @NonNull RecyclerView recyclerView,
                                                   @NonNull TextView titleText, @NonNull ImageView titleBar) {
        this.rootView = rootView;
        this.purchaseButton = purchaseButton;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
        this.titleBar = titleBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewThemeValentineVideoListItemBinding bind(@NonNull View rootView) {
        // Updated just before each lookup so that, on failure, it identifies exactly which
        // required child was absent.
        int id;
        missingId:
        {
            id = R.id.purchase_btn;
            ValentinePurchaseButton purchaseButton = (ValentinePurchaseButton) ViewBindings.findChildViewById(rootView,
                    R.id.purchase_btn);
            if (purchaseButton != null) {
                id = R.id.rec;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.rec);
                if (recyclerView != null) {
                    id = R.id.title;
                    TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.title);
                    if (titleText != null) {
                        id = R.id.title_bar;
                        ImageView titleBar = (ImageView) ViewBindings.findChildViewById(rootView, R.id.title_bar);
                        if (titleBar != null) {
                            // Only reached when all four children exist; the root itself must be a
                            // ConstraintLayout, or the cast throws ClassCastException.
                            return new ViewThemeValentineVideoListItemBinding((ConstraintLayout) rootView, purchaseButton, recyclerView, titleText, titleBar);
                        }
                    }
                }
            }
            // Any failed lookup ends up here, with id still naming the view that was not found.
            break missingId;
        }
        // If rec were the missing child, this resolves R.id.rec to its full resource name and puts
        // it in the message; later IDs such as title are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
