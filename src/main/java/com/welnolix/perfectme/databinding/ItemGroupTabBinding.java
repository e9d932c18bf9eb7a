/*
 * Binds a group tab item whose RelativeLayout root doubles as tabLayout and contains one title
 * TextView. bind looks up only that TextView, so it alone can trigger the missing-view
 * NullPointerException.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemGroupTabBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout tabLayout;

    @NonNull
    public final TextView titleText;

    private ItemGroupTabBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout tabLayout, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemGroupTabBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // tabLayout is the root itself, not a child, so it and getRoot return the same object.
            // A root of another type throws ClassCastException before id is ever set.
            RelativeLayout tabLayout = (RelativeLayout) rootView;

            id = 2131363945;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            return new ItemGroupTabBinding((RelativeLayout) rootView, tabLayout, titleText);
        }
        // Reachable only when the title lookup fails, at which point id holds that lookup's ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
