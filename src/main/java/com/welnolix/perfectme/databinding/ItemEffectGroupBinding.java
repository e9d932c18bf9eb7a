/*
 * Binds a group header layout made of a ConstraintLayout root that holds a title TextView and an
 * UnderlineView. bind finds both children by ID, in that order, and passes them with the cast root
 * to the private constructor. The first child that is missing stops binding with a
 * NullPointerException naming its resource.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.UnderlineView;

public final class ItemEffectGroupBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final UnderlineView underlineView;

    private ItemEffectGroupBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
            @NonNull UnderlineView underlineView) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.underlineView = underlineView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemEffectGroupBinding bind(@NonNull View rootView) {
        int id;
        // Setting id before each lookup lets the code after this block report exactly which child
        // was absent.
        missingId: {
            id = 2131362577;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131363541;
            UnderlineView underlineView = ViewBindings.findChildViewById(rootView, id);
            if (underlineView == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a ConstraintLayout, and it
            // runs only after both children were found.
            return new ItemEffectGroupBinding((ConstraintLayout) rootView, titleText, underlineView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
