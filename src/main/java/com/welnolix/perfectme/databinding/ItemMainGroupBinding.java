/*
 * Binds a group item layout to typed fields: a ConstraintLayout root holding a title TextView and
 * a nested RecyclerView. bind finds both children by resource ID and builds the instance only when
 * both exist; otherwise it throws with the missing child's name.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class ItemMainGroupBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView groupName;

    @NonNull
    public final RecyclerView itemRv;

    private ItemMainGroupBinding(@NonNull ConstraintLayout rootView, @NonNull TextView groupName,
                                 @NonNull RecyclerView itemRv) {
        this.rootView = rootView;
        this.groupName = groupName;
        this.itemRv = itemRv;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMainGroupBinding bind(@NonNull View rootView) {
        // Holds the name of the view being looked up, reported if it is missing.
        String missingId;
        // Each null lookup becomes a break, and code after the block runs only on failure.
        // Reaching the throw therefore means missingId names the first child not found, e.g.
        // "itemRv" when the title exists but the list does not.
        missingId:
        {
            missingId = "groupName";
            TextView groupName = rootView.findViewById(2131362387);
            if (groupName == null) {
                break missingId;
            }

            missingId = "itemRv";
            RecyclerView itemRv = rootView.findViewById(2131362481);
            if (itemRv == null) {
                break missingId;
            }

            return new ItemMainGroupBinding((ConstraintLayout) rootView, groupName, itemRv);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
