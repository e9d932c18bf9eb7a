/*
 * Binds an item layout to typed references for its text label, network image, mask image and video
 * container, with a ConstraintLayout root. The static bind method looks up each child by resource
 * ID in a fixed order. It calls the private constructor only once all four are found, so every
 * public field of a built instance is non-null.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.view.NetImageView;

public final class ItemMainDisplayBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final NetImageView img;

    @NonNull
    public final ImageView mask;

    @NonNull
    public final TextView name;

    @NonNull
    public final FrameLayout videoHolder;

    private ItemMainDisplayBinding(@NonNull ConstraintLayout rootView, @NonNull TextView name, @NonNull NetImageView img, @NonNull ImageView mask, @NonNull FrameLayout videoHolder) {
        this.rootView = rootView;
        this.name = name;
        this.img = img;
        this.mask = mask;
        this.videoHolder = videoHolder;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Runs the lookups in order, and the first one that returns null breaks out of the labeled
     * block, skipping the return, so the exception names that child. For example, if the image
     * view is absent, missingId holds "img" and the message ends with it.
     */
    @NonNull
    public static ItemMainDisplayBinding bind(@NonNull View rootView) {
        // Holds the name of the view being looked up, reported if it is missing.
        String missingId;
        missingId: {
            missingId = "id";
            TextView name = rootView.findViewById(2131362455);
            if (name == null) {
                break missingId;
            }

            missingId = "img";
            NetImageView img = rootView.findViewById(2131362463);
            if (img == null) {
                break missingId;
            }

            missingId = "mask";
            ImageView mask = rootView.findViewById(2131362769);
            if (mask == null) {
                break missingId;
            }

            missingId = "videoHolder";
            FrameLayout videoHolder = rootView.findViewById(2131363640);
            if (videoHolder == null) {
                break missingId;
            }

            // Reached only after all four lookups succeed; a root that is not a ConstraintLayout
            // fails here with ClassCastException instead.
            return new ItemMainDisplayBinding((ConstraintLayout) rootView, name, img, mask,
                videoHolder);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
