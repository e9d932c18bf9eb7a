/*
 * Binds a two-child purchase-button layout, a background image and an outlined text, under a
 * ConstraintLayout root. A caller may wrap an existing view with bind, or create
 * view_theme_xmas_purchase_btn with inflate, which then passes the new view to bind. bind throws
 * an exception naming the first child it cannot find.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.OutlineTextView;

public final class ViewThemeXmasPurchaseBtnBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView background;

    @NonNull
    public final OutlineTextView text;

    private ViewThemeXmasPurchaseBtnBinding(@NonNull ConstraintLayout rootView,
                                            @NonNull ImageView background, @NonNull OutlineTextView text) {
        this.rootView = rootView;
        this.background = background;
        this.text = text;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewThemeXmasPurchaseBtnBinding bind(@NonNull View rootView) {
        // Holds the ID being searched, so the exception can name whichever child was missing.
        int id;
        missingId:
        {
            id = R.id.bg;
            ImageView background = (ImageView) ViewBindings.findChildViewById(rootView, R.id.bg);
            if (background != null) {
                id = R.id.text;
                OutlineTextView text = (OutlineTextView) ViewBindings.findChildViewById(rootView, R.id.text);
                if (text != null) {
                    // Both children found; the root cast needs a ConstraintLayout.
                    return new ViewThemeXmasPurchaseBtnBinding((ConstraintLayout) rootView, background, text);
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        // For example, if bg exists but text does not, the message names R.id.text.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ViewThemeXmasPurchaseBtnBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only to create fitting layout params; the view stays detached until
        // addView runs below.
        View root = inflater.inflate(R.layout.view_theme_xmas_purchase_btn, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The returned binding's root is the inflated view, attached to parent only when
        // attachToParent was true.
        return bind(root);
    }
}
