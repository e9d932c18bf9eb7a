/*
 * Binds a purchase button layout made of a background image and a text view inside a
 * ConstraintLayout. inflate builds the layout from view_theme_newyear_purchase_btn and passes the
 * result through bind, which checks that both children exist and wraps them. bind can also be
 * called on a view inflated elsewhere.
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

import com.welnolix.perfectme.R;

public final class ViewThemeNewyearPurchaseBtnBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView background;

    @NonNull
    public final TextView text;

    private ViewThemeNewyearPurchaseBtnBinding(@NonNull ConstraintLayout rootView,
                                               @NonNull ImageView background,
                                               @NonNull TextView text) {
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
    public static ViewThemeNewyearPurchaseBtnBinding inflate(@NonNull LayoutInflater inflater,
                                                             @Nullable ViewGroup parent,
                                                             boolean attachToParent) {
        // Inflating with attachToRoot false makes inflate return the layout's own root instead of
        // the parent, and that root is the view bind needs; attaching is then done by hand.
        View root = inflater.inflate(R.layout.view_theme_newyear_purchase_btn, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Freshly inflated views also go through bind, so the same missing-child check applies to
        // both entry points.
        return bind(root);
    }

    @NonNull
    public static ViewThemeNewyearPurchaseBtnBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.bg;
            ImageView background = ViewBindings.findChildViewById(rootView, id);
            if (background == null) {
                break missingId;
            }

            id = R.id.text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            return new ViewThemeNewyearPurchaseBtnBinding((ConstraintLayout) rootView, background,
                    text);
        }
        // The failed id is turned into its resource name for the message, for example one ending
        // in id/text when only the text view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
