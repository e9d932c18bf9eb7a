/*
 * Binds a retouch item layout to typed references: a ConstraintLayout root with an image, a name
 * label and a second image field named pro. bind resolves the three children by resource ID in
 * that order and returns a binding only when every lookup succeeds.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemRetouchItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView img;

    @NonNull
    public final TextView name;

    @NonNull
    public final ImageView pro;

    private ItemRetouchItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView img,
            @NonNull TextView name, @NonNull ImageView pro) {
        this.rootView = rootView;
        this.img = img;
        this.name = name;
        this.pro = pro;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups run in the order img, name, pro, and the first null one exits the labeled block so
     * the NullPointerException message carries its name, e.g. "pro" when only the last view is
     * absent. No partly filled binding is returned.
     */
    @NonNull
    public static ItemRetouchItemBinding bind(@NonNull View rootView) {
        // Holds the name of the view being looked up, reported if it is missing.
        String missingId;
        missingId: {
            missingId = "img";
            ImageView img = rootView.findViewById(2131362463);
            if (img == null) {
                break missingId;
            }

            missingId = "name";
            TextView name = rootView.findViewById(2131362846);
            if (name == null) {
                break missingId;
            }

            missingId = "pro";
            ImageView pro = rootView.findViewById(2131362929);
            if (pro == null) {
                break missingId;
            }

            return new ItemRetouchItemBinding((ConstraintLayout) rootView, img, name, pro);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
