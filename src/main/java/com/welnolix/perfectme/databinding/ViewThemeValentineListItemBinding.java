/*
 * Holds typed references to the four children of a list-item layout whose root is a
 * ConstraintLayout: a purchase button, a RecyclerView, a title TextView and a title-bar image. The
 * static bind method looks up each child by ID under the given root. It creates the holder only
 * when all four are found, so callers can use every field without null checks. When any child is
 * missing, bind throws an exception naming that child's resource instead.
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

public final class ViewThemeValentineListItemBinding implements ViewBinding {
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

    private ViewThemeValentineListItemBinding(@NonNull ConstraintLayout rootView,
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
    public static ViewThemeValentineListItemBinding bind(@NonNull View rootView) {
        // Set to each ID just before its lookup, so after a failed lookup it still holds the ID of
        // the child that was absent.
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
                            // Reached only when all four lookups succeed; the root cast throws
                            // ClassCastException if the supplied view is not a ConstraintLayout.
                            return new ViewThemeValentineListItemBinding((ConstraintLayout) rootView, purchaseButton, recyclerView, titleText, titleBar);
                        }
                    }
                }
            }
            // A null from any lookup falls through the nested ifs to here, which leaves the block
            // and goes on to build the error.
            break missingId;
        }
        // For example, if purchase_btn is found but rec is not, id still equals R.id.rec, so the
        // message names rec and not a later child.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
